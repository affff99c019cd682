/*
 * Checks how RepositoryHandler imports source descriptions into its database and what it,
 * ExecutionPlanner and the repository handlers then report. Most tests start from the shared
 * example ini. Edge cases get a temporary folder of hand-written XML and a copy of that ini with
 * its Path and ObjectTypeHierarchy lines rewritten. Every test that initializes a repository opens
 * its own connection through CacheDB and closes it at its end, and the graph tests build
 * MappingVertex and MappingEdge objects in memory without any database. Description arrays are
 * turned into sorted string sets, so assertions ignore the order in which they come back.
 */
package de.galvavia.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.junit.Test;

import de.galvavia.TestConfig;
import de.galvavia.exception.IncompleteRepositoryInitializationContainer;
import de.galvavia.exception.InvalidObjectTypeHierarchyException;
import de.galvavia.exception.ModelInitializationException;
import de.galvavia.exception.RepositoryInitializationException;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.CorrespondenceDescription;
import de.galvavia.model.LdsDescription;
import de.galvavia.model.MappingDescription;
import de.galvavia.properties.PropertyIniReader;
import de.galvavia.repository.api.CorrespondenceHandler;
import de.galvavia.repository.api.MappingPathHandler;
import de.galvavia.repository.api.ObjectTypeHandler;
import de.galvavia.repository.api.SourceMappingModelHandler;
import de.galvavia.repository.graph.MappingEdge;
import de.galvavia.repository.graph.MappingGraph;
import de.galvavia.repository.graph.MappingPath;
import de.galvavia.repository.graph.MappingVertex;

public class RepositoryHandlerTest {

	/**
	 * init runs the whole import, so the caller owns the connection and must close
	 * repository.dbHandler.
	 */
	private static RepositoryHandler init(String ini) throws Exception
	{
		RepositoryHandler repository = new RepositoryHandler(new CacheDB(ini, false, Logger.getLogger("test")), ini);
		repository.init();
		return repository;
	}

	/**
	 * Each logical source becomes type@source[idAttribute] followed by its attribute count, for
	 * example "Publication@DBLP[pubkey]4". The TreeSet sorts the entries and would merge two
	 * identical renderings into one.
	 */
	private static Set<String> lds(LdsDescription[] descriptions)
	{
		Set<String> names = new TreeSet<String>();
		for (LdsDescription d : descriptions)
			names.add(d.objectTypeName + "@" + d.sourceName + "[" + d.idAttribute + "]" + d.attributeList.size());
		return names;
	}

	private static Set<String> mappings(MappingDescription[] descriptions)
	{
		Set<String> names = new TreeSet<String>();
		for (MappingDescription d : descriptions)
			names.add(d.mappingName);
		return names;
	}

	private static Set<String> set(String... names)
	{
		return new TreeSet<String>(Arrays.asList(names));
	}

	@Test
	public void importsTheExample() throws Exception
	{
		Properties sources = new PropertyIniReader(TestConfig.ini()).getSection("sources");
		SourceDescriptionReader sdr = new SourceDescriptionReader(sources.getProperty("Path"), sources.getProperty("ObjectTypeHierarchy"));
		sdr.validate(new SourceDescriptionValidator());
		// Validation of the example must report no incomplete initialization, and on failure the
		// message shows the collected details.
		assertFalse(sdr.getErrorContainer().getDetails(), sdr.getErrorContainer().isIncompleteInitialization());

		RepositoryHandler repository = init(TestConfig.ini());
		assertEquals("all", repository.getInitialSourceMappingModelName());
		assertEquals(set("all", "dblp_acm"), set(repository.getAllSourceMappingModelNames()));
		assertEquals(set("Publication@DBLP[pubkey]4", "Author@DBLP[name]1", "query@DBLP[]1", "search@DBLP[]1",
			"Publication@ACM[id]3", "Author@ACM[name]1", "query@ACM[]1", "Publication@GS[gsid]3", "query@GS[]1"),
			lds(repository.getAllLogicalSourceDescriptions()));
		assertEquals(set("DBLP_PublicationInstances", "DBLP_AuthorInstances", "DBLP_PublicationAuthors",
			"DBLP_PublicationQuery", "DBLP_PublicationSearch", "ACM_DBLP_PublicationSame", "ACM_PublicationInstances",
			"ACM_PublicationAuthors", "ACM_PublicationQuery", "DBLP_ACM_PublicationSame", "GS_ACM_PublicationSame",
			"GS_PublicationInstances", "GS_PublicationQuery", "ACM_GS_PublicationSame"),
			mappings(repository.getAllMappingDescriptions()));
		// The example defines four correspondences in total, direct and indirect together.
		assertEquals(4, repository.getCorrespondenceDescriptions().length);

		ExecutionPlanner planner = new ExecutionPlanner(repository);
		// Each planner lookup finds exactly one mapping name for its type and source.
		assertArrayEquals(new String[] { "DBLP_PublicationInstances" }, planner.getInstanceMapping("Publication", "DBLP"));
		assertArrayEquals(new String[] { "ACM_PublicationQuery" }, planner.getQueryMapping("Publication", "ACM"));
		assertArrayEquals(new String[] { "DBLP_PublicationSearch" }, planner.getSearchMapping("Publication", "DBLP"));
		assertArrayEquals(new String[] { "DBLP_PublicationAuthors" }, planner.getMappingsByType("DBLP", "PublicationAuthor"));
		repository.dbHandler.closeDatabaseConnection();
	}

	@Test
	public void comparesNewMappingDescriptions()
	{
		assertTrue(new MappingDescription("m").equals(new MappingDescription("m")));
		// A description built without a name does not equal a named one, while two with the same
		// name are equal.
		assertFalse(new MappingDescription().equals(new MappingDescription("m")));
	}

	@Test
	public void findsSameMappingPaths() throws Exception
	{
		RepositoryHandler repository = init(TestConfig.ini());
		ExecutionPlanner planner = new ExecutionPlanner(repository);
		// DBLP has no same mapping straight to GS, so the single path goes through ACM in two
		// steps.
		assertArrayEquals(new String[][] { { "DBLP_ACM_PublicationSame", "ACM_GS_PublicationSame" } },
			planner.getSameMappingPaths("Publication", "DBLP", "GS"));
		assertArrayEquals(new String[][] { { "ACM_DBLP_PublicationSame" } }, planner.getSameMappingPaths("Publication", "ACM", "DBLP"));
		// Null source and target match every source, giving six same-mapping paths for
		// Publication.
		assertEquals(6, planner.getSameMappingPaths("Publication", null, null).length);
		repository.dbHandler.closeDatabaseConnection();
	}

	@Test
	public void switchesTheSourceMappingModel() throws Exception
	{
		RepositoryHandler repository = init(TestConfig.ini());
		repository.setDefaultSourceMappingModel("dblp_acm");
		assertEquals("dblp_acm", repository.getInitialSourceMappingModelName());
		Set<String> names = mappings(repository.getAllMappingDescriptions());
		// The dblp_acm model lists 10 of the 14 mappings and leaves out those involving GS, along
		// with GS's logical source.
		assertEquals(10, names.size());
		assertFalse(names.contains("ACM_GS_PublicationSame"));
		assertFalse(lds(repository.getAllLogicalSourceDescriptions()).contains("Publication@GS[gsid]3"));
		try
		{
			// Switching to an unknown model must throw and leave the previous model selected.
			repository.setDefaultSourceMappingModel("nothing");
			fail();
		}
		catch (ModelInitializationException e)
		{
			assertEquals("dblp_acm", repository.getInitialSourceMappingModelName());
		}
		repository.dbHandler.closeDatabaseConnection();
	}

	@Test
	public void reportsAFaultyDescriptionAndImportsTheRest() throws Exception
	{
		File dir = Files.createTempDirectory("galvavia-repository").toFile();
		File sources = new File(dir, "sources");
		sources.mkdir();
		// one root type (Publication) with a subtype; Author is unknown
		Files.writeString(new File(sources, "types.xml").toPath(),
			"<H><ObjectType name='Publication'><ObjectType name='Article'/></ObjectType></H>");
		// S1 declares Author, which the hierarchy lacks, and the mapping S1_NoResource has no
		// MappingResource. These are the two faults validation must report.
		Files.writeString(new File(sources, "s1.xml").toPath(), "<SourceDescription><Source name='S1'><ObjectTypeList>"
			+ "<ObjectType name='Author'><Attribute name='name' isKeyAttribute='true'/></ObjectType>"
			+ "<ObjectType name='Article'><Attribute name='id' isKeyAttribute='true'/><Attribute name='title'/></ObjectType>"
			+ "</ObjectTypeList><MappingType name='ArticleSame' fromObjectType='Article' toObjectType='Article' isSameMapping='true'>"
			+ "<Mapping name='S1_NoResource' inputSource='S1' outputSource='S1' mappingClass='id'/>"
			+ "<Mapping name='S1_Articles' inputSource='S1' outputSource='S1' mappingClass='id'>"
			+ "<MappingResource executionType='sql'>QueryPattern=SELECT 1</MappingResource></Mapping>"
			+ "</MappingType></Source></SourceDescription>");
		// In (?m) mode ^ and $ match at each line, so only the Path and ObjectTypeHierarchy lines
		// are replaced. Backslashes become slashes because replaceAll reads a backslash in its
		// replacement as an escape.
		String ini = new String(Files.readAllBytes(new File(TestConfig.ini()).toPath()))
			.replaceAll("(?m)^Path=.*$", "Path=" + sources.getPath().replace("\\", "/"))
			.replaceAll("(?m)^ObjectTypeHierarchy=.*$", "ObjectTypeHierarchy=types.xml");
		File iniFile = new File(dir, "galvavia.ini");
		Files.writeString(iniFile.toPath(), ini);

		SourceDescriptionReader sdr = new SourceDescriptionReader(sources.getPath(), "types.xml");
		sdr.validate(new SourceDescriptionValidator());
		String details = sdr.getErrorContainer().getDetails();
		assertTrue(details, details.contains("Logical source Author@S1") && details.contains("Mapping S1_NoResource"));
		// Two lines means exactly one message for each faulty element, and none for the valid
		// mapping and Article.
		assertEquals(2, details.split("\n").length);

		RepositoryHandler repository = init(iniFile.getPath());
		// The import drops both faulty elements and keeps the rest: S1_Articles, and Article with
		// its two attributes.
		assertArrayEquals(new String[] { "S1_Articles" }, repository.getAllMappingNames());
		assertEquals(set("Article@S1[id]2"), lds(repository.getAllLogicalSourceDescriptions()));
		repository.dbHandler.closeDatabaseConnection();
	}

	// an ini of the example whose sources are the given files (name, content) in a folder of their own
	private static String sourcesIni(String... files) throws Exception
	{
		File dir = Files.createTempDirectory("galvavia-repository").toFile();
		File sources = new File(dir, "sources");
		sources.mkdir();
		// files alternates file names and contents, so an odd count fails with an index error at
		// files[i + 1].
		for (int i = 0; i < files.length; i += 2)
			Files.writeString(new File(sources, files[i]).toPath(), files[i + 1]);
		String ini = new String(Files.readAllBytes(new File(TestConfig.ini()).toPath()))
			.replaceAll("(?m)^Path=.*$", "Path=" + sources.getPath().replace("\\", "/"))
			.replaceAll("(?m)^ObjectTypeHierarchy=.*$", "ObjectTypeHierarchy=types.xml");
		File iniFile = new File(dir, "galvavia.ini");
		Files.writeString(iniFile.toPath(), ini);
		return iniFile.getPath();
	}

	@Test
	public void importsTheMappingTypesAfterASourceWithoutName() throws Exception
	{
		// An empty <Source/> sits between the first source and a MappingType placed directly under
		// SourceDescription, and the later mapping must still be imported.
		String ini = sourcesIni("types.xml", "<H><ObjectType name='Article'/></H>",
			"s1.xml", "<SourceDescription><Source name='S1'><ObjectTypeList>"
			+ "<ObjectType name='Article'><Attribute name='id' isKeyAttribute='true'/></ObjectType>"
			+ "</ObjectTypeList><MappingType name='ArticleSame' fromObjectType='Article' toObjectType='Article' isSameMapping='true'>"
			+ "<Mapping name='S1_Articles' inputSource='S1' outputSource='S1' mappingClass='id'>"
			+ "<MappingResource executionType='sql'>QueryPattern=SELECT 1</MappingResource></Mapping>"
			+ "</MappingType></Source><Source/>"
			+ "<MappingType name='ArticleCited' fromObjectType='Article' toObjectType='Article'>"
			+ "<Mapping name='S1_ArticlesCited' inputSource='S1' outputSource='S1' mappingClass='id'>"
			+ "<MappingResource executionType='sql'>QueryPattern=SELECT 2</MappingResource></Mapping>"
			+ "</MappingType></SourceDescription>");
		RepositoryHandler repository = init(ini);
		assertEquals(set("S1_Articles", "S1_ArticlesCited"), set(repository.getAllMappingNames()));
		repository.dbHandler.closeDatabaseConnection();
	}

	@Test
	public void reportsAnInitializationThatFails() throws Exception
	{
		// the hierarchy file types.xml is missing
		String ini = sourcesIni("s1.xml", "<SourceDescription/>");
		// The handler is built by hand rather than through init, so the exception init throws can
		// be caught, and finally still closes the connection.
		RepositoryHandler repository = new RepositoryHandler(new CacheDB(ini, false, Logger.getLogger("test")), ini);
		try
		{
			repository.init();
			fail();
		}
		catch (RepositoryInitializationException e)
		{
			// The message must name the missing hierarchy file, so the cause is visible.
			assertTrue(e.getMessage(), e.getMessage().contains("types.xml"));
		}
		finally
		{
			repository.dbHandler.closeDatabaseConnection();
		}
	}

	@Test
	public void rejectsAnObjectTypeUnderASecondParent() throws Exception
	{
		RepositoryHandler repository = init(TestConfig.ini());
		ObjectTypeHandler otHandler = new ObjectTypeHandler(repository.dbHandler);
		try
		{
			// The hierarchy check must reject this insert, and the catch confirms the rejected
			// insert left no relation that contains can see.
			otHandler.insertObjectType("Publication", "Author");
			fail();
		}
		catch (InvalidObjectTypeHierarchyException e)
		{
			assertFalse(otHandler.contains("Author", "Publication"));
		}
		finally
		{
			repository.dbHandler.closeDatabaseConnection();
		}
	}

	@Test
	public void connectsTheVerticesOfAMappingPath() throws Exception
	{
		MappingVertex dblp = new MappingVertex("Publication", "DBLP");
		MappingVertex acm = new MappingVertex("Publication", "ACM");
		MappingVertex gs = new MappingVertex("Publication", "GS");
		MappingEdge dblpAcm = new MappingEdge(dblp, acm, "DBLP_ACM_PublicationSame", "PublicationSame", true, false, false);
		MappingEdge acmGs = new MappingEdge(acm, gs, "ACM_GS_PublicationSame", "PublicationSame", true, false, false);
		MappingGraph graph = new MappingGraph();
		graph.addEdge(dblpAcm);
		graph.addEdge(acmGs);
		MappingPath path = new MappingPath();
		path.add(dblpAcm);
		path.add(acmGs);
		// isConnecting holds only when the path's first edge starts at the given start vertex and
		// its last edge ends at the given end vertex. Starting from ACM fails because the path
		// begins at DBLP.
		assertTrue(graph.isConnecting("Publication", "DBLP", "Publication", "GS", path));
		assertFalse(graph.isConnecting("Publication", "ACM", "Publication", "GS", path));
	}

	@Test
	public void reportsOnlyASameMappingOfOneSourceAsInstanceMapping() throws Exception
	{
		MappingVertex dblp = new MappingVertex("Publication", "DBLP");
		MappingVertex acm = new MappingVertex("Publication", "ACM");
		// a same mapping between two sources that needs only ids is used for matching
		assertFalse(new MappingEdge(acm, dblp, "ACM_DBLP_PublicationSame", "PublicationSame", true, true, false).isInstanceMapping());
		// Unlike the ACM-to-DBLP edge, this edge starts and ends at the same vertex, DBLP, and
		// counts as an instance mapping.
		assertTrue(new MappingEdge(dblp, dblp, "DBLP_PublicationInstances", "PublicationSame", true, true, false).isInstanceMapping());
	}

	// a source with the logical source Article (id, title, year) and, with a target source, an indirect correspondence to it
	// (else a same mapping of its own)
	private static String articleSource(String source, String target)
	{
		// With a target, the source gets no mapping of its own, only an indirect correspondence
		// with evidence .8 over title and year. That is why the target source must be generated
		// with null.
		return "<SourceDescription><Source name='" + source + "'><ObjectTypeList><ObjectType name='Article'>"
			+ "<Attribute name='id' isKeyAttribute='true'/><Attribute name='title'/><Attribute name='year'/></ObjectType></ObjectTypeList>"
			+ (target == null ? "<MappingType name='ArticleSame' fromObjectType='Article' toObjectType='Article' isSameMapping='true'>"
				+ "<Mapping name='" + source + "_Articles' inputSource='" + source + "' outputSource='" + source + "' mappingClass='id'>"
				+ "<MappingResource executionType='sql'>QueryPattern=SELECT 1</MappingResource></Mapping></MappingType>" : "<CorrespondenceSet fromObjectType='Article' toObjectType='Article'>"
				+ "<Correspondence inputSource='" + source + "' outputSource='" + target + "' isDirect='false' isEqual='true' evidence='0.8'>"
				+ "<FromLdsExpression>[title] ([year])</FromLdsExpression><ToLdsExpression>[title] ([year])</ToLdsExpression>"
				+ "</Correspondence></CorrespondenceSet>")
			+ "</Source></SourceDescription>";
	}

	@Test
	public void listsEachAttributeOfAnIndirectCorrespondenceOnce() throws Exception
	{
		RepositoryHandler repository = init(TestConfig.ini());
		CorrespondenceDescription[] descriptions = new CorrespondenceHandler(repository.dbHandler).getIndirectCorrespondenceDescriptions();
		assertEquals(1, descriptions.length);
		assertEquals(set("title", "year"), set(descriptions[0].fromLdsAttributeList.getArray()));
		// Two entries on each side show that title and year are not repeated, which the set
		// comparison alone would hide.
		assertEquals(2, descriptions[0].fromLdsAttributeList.size());
		assertEquals(2, descriptions[0].toLdsAttributeList.size());
		repository.dbHandler.closeDatabaseConnection();
	}

	@Test
	public void keepsEachCorrespondenceWholeAndListsNoneWhereNoneMatch() throws Exception
	{
		// S1 and S2 both point to S3, so the two correspondences share S3's side and must still
		// come back as two separate descriptions.
		RepositoryHandler repository = init(sourcesIni("types.xml", "<H><ObjectType name='Article'/></H>",
			"s1.xml", articleSource("S1", "S3"), "s2.xml", articleSource("S2", "S3"), "s3.xml", articleSource("S3", null)));
		CorrespondenceHandler handler = new CorrespondenceHandler(repository.dbHandler);
		// both correspondences share the expression of S3
		CorrespondenceDescription[] descriptions = handler.getAllCorrespondenceDescriptions();
		// On failure the message shows the descriptions that were returned.
		assertEquals(Arrays.toString(descriptions), 2, descriptions.length);
		// no direct correspondence
		assertEquals(0, handler.getDirectCorrespondenceDescriptions().length);
		repository.dbHandler.closeDatabaseConnection();
	}

	@Test
	public void listsNoSameMappingPathWhereNoneMatchesAndLeavesNoPartOfAPath() throws Exception
	{
		RepositoryHandler repository = init(TestConfig.ini());
		ExecutionPlanner planner = new ExecutionPlanner(repository);
		// Author has no same mappings in the example, so the planner returns an empty array.
		assertEquals(0, planner.getSameMappingPaths("Author", null, null).length);
		// a path whose second edge names no mapping
		MappingVertex dblp = new MappingVertex("Publication", "DBLP");
		MappingVertex acm = new MappingVertex("Publication", "ACM");
		MappingPath path = new MappingPath();
		path.add(new MappingEdge(dblp, acm, "DBLP_ACM_PublicationSame", "PublicationSame"));
		path.add(new MappingEdge(acm, new MappingVertex("Publication", "GS"), "", "PublicationSame"));
		// The second edge carries an empty mapping name. The planner must still return only the
		// complete existing path, with neither the broken path nor its first edge added as a path
		// of its own.
		new MappingPathHandler(repository.dbHandler).importMappingPath(Arrays.asList(path), true);
		assertArrayEquals(new String[][] { { "DBLP_ACM_PublicationSame", "ACM_GS_PublicationSame" } },
			planner.getSameMappingPaths("Publication", "DBLP", "GS"));
		repository.dbHandler.closeDatabaseConnection();
	}

	@Test
	public void listsNoLogicalSourceForAModelWithoutMappings() throws Exception
	{
		RepositoryHandler repository = init(TestConfig.ini());
		// A model name that does not exist yields an empty array rather than an error.
		assertEquals(0, repository.getAllLogicalSourceDescriptions("nothing").length);
		repository.dbHandler.closeDatabaseConnection();
	}

	@Test
	public void insertsTheModelsAgainWithoutDuplicatesAndReportsADatabaseError() throws Exception
	{
		Properties sources = new PropertyIniReader(TestConfig.ini()).getSection("sources");
		SourceDescriptionReader sdr = new SourceDescriptionReader(sources.getProperty("Path"), sources.getProperty("ObjectTypeHierarchy"));
		sdr.validate(new SourceDescriptionValidator());
		RepositoryHandler repository = init(TestConfig.ini());
		SourceMappingModelHandler handler = new SourceMappingModelHandler(repository.dbHandler);
		handler.insertSourceMappingModels(sdr.getSourceMappingModelList(), new IncompleteRepositoryInitializationContainer());
		// Inserting the same models into the initialized repository leaves dblp_acm at 10
		// mappings, so nothing is duplicated.
		assertEquals(10, repository.getAllMappingNames("dblp_acm").length);
		// The connection is closed before the second insert, so its database calls fail, and the
		// failure must arrive as a RepositoryInitializationException.
		repository.dbHandler.closeDatabaseConnection();
		try
		{
			handler.insertSourceMappingModels(sdr.getSourceMappingModelList(), new IncompleteRepositoryInitializationContainer());
			fail();
		}
		catch (Exception e)
		{
			// Catching Exception broadly lets any other exception type reach this assertion, which
			// then shows its text.
			assertTrue(e.toString(), e instanceof RepositoryInitializationException);
		}
	}
}
