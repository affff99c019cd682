/*
 * Sets up the whole mapping layer once for the class. It fills the GS XML collection and copies
 * the example source descriptions into a temp folder. It adds test.xml with a Java matcher, a bulk
 * SQL mapping and a bulk XML database mapping, and writes an ini whose Path points to that folder.
 * The tests run mappings through mapExec or the handler and read results back through objectDB and
 * opsDB. All tests share the static fields and one cache, which start empties once.
 */
package de.galvavia.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.galvavia.TestConfig;
import de.galvavia.export.ObjectDB;
import de.galvavia.export.java.Correspondence;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.log.PerformanceLogger;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.operators.Aggregation;
import de.galvavia.operators.MappingExecution;
import de.galvavia.operators.OperatorDB;
import de.galvavia.operators.Query;
import de.galvavia.operators.SetManipulation;
import de.galvavia.properties.PropertyIniReader;
import de.galvavia.repository.ExecutionPlanner;
import de.galvavia.repository.RepositoryHandler;
import de.galvavia.utils.ClassResolver;
import de.galvavia.utils.DatabaseConnectionData;
import de.galvavia.utils.XMLDatabaseHandler;
import de.galvavia.utils.importer.xmldb.XMLFileDBImporter;

/**
 * What the script operators do not show of the mapping layer (run through MappingExecution as GalvaViaImpl builds it):
 * the cache modes at row level, a bulk SQL mapping with a confidence column, a bulk XML database mapping, values put
 * into queries and a Java matcher. The sources are the example's plus a description of the matcher and the bulk mappings
 * in a temp folder; the eXist collection of GS is filled from the example's file first.
 */
public class MappingHandlerTest
{
	private static CacheDB cache;
	private static ObjectDB objectDB;
	private static MappingHandler mapHandler;
	private static OperatorDB opsDB;
	private static Query query;
	private static MappingExecution mapExec;

	@BeforeClass
	public static void start() throws Exception
	{
		// The GS collection is filled first, so the eXist mappings, including GS_PublicationBulk,
		// find the publications they query.
		XMLFileDBImporter.importDocument("importer/xmldb.ini", "galvavia/gs", "data/gs.xml");

		File sources = Files.createTempDirectory("galvavia-mapping").toFile();
		// Every file of the example's sources folder is copied, so the temp folder holds the
		// example descriptions next to test.xml.
		for (File f : new File(new PropertyIniReader(TestConfig.ini()).getSection("sources").getProperty("Path")).listFiles())
			Files.copy(f.toPath(), new File(sources, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.writeString(new File(sources, "test.xml").toPath(), "<SourceDescription><Source name='Test'>"
			+ "<MappingType name='PublicationMatch' fromObjectType='Publication' toObjectType='Publication'>"
			+ "<Mapping name='ACM_DBLP_TitleMatch' inputSource='ACM' outputSource='DBLP' mappingClass='matcher'>"
			+ "<MappingResource executionType='java'>Class=de.galvavia.mapping.TitleMatcher</MappingResource>"
			+ "</Mapping></MappingType>"
			// a bulk SQL mapping: the confidence of the first author 1, of the second 0.5, of the third unknown
			+ "<MappingType name='PublicationAuthorRank' fromObjectType='Publication' toObjectType='Author'>"
			+ "<Mapping name='DBLP_PublicationAuthorsRanked' inputSource='DBLP' outputSource='DBLP' mappingClass='id'>"
			+ "<MappingResource executionType='sql' isBulkMapping='true'>Driver=com.mysql.cj.jdbc.Driver;"
			+ "URL=jdbc:mysql://localhost:3306/galvavia_example?useSSL=false&amp;allowPublicKeyRetrieval=true;User=galvavia;Password=galvavia;"
			+ "QueryPattern=SELECT w.pubkey, w.name, r.c AS _confidence FROM writes w JOIN (SELECT 1 AS pos, 1.0 AS c UNION "
			+ "SELECT 2, 0.5 UNION SELECT 3, NULL) r ON r.pos = w.pos WHERE w.pubkey IN ([pubkey])</MappingResource>"
			+ "</Mapping></MappingType>"
			// a bulk XML database mapping: the range object's elements inside a wrapper element
			+ "<MappingType name='PublicationBulk' fromObjectType='Publication' toObjectType='Publication'>"
			+ "<Mapping name='GS_PublicationBulk' inputSource='GS' outputSource='GS' mappingClass='id'>"
			+ "<MappingResource executionType='xmldb' isBulkMapping='true'><![CDATA[Driver=org.exist.xmldb.DatabaseImpl;"
			+ "Url=xmldb:exist:///db/galvavia/gs;User=admin;PassWord=;QueryPattern=for $p in collection('/db/galvavia/gs')//publication"
			+ " where matches(string($p/gsid), [gsid]) return <MappingResult><gsid>{$p/gsid/text()}</gsid><range>{$p/gsid, $p/title}</range>"
			+ "</MappingResult>]]></MappingResource>"
			+ "</Mapping></MappingType></Source></SourceDescription>");
		File ini = new File(sources, "galvavia.ini");
		// (?m) makes ^ and $ match at each line, so only the Path= line is rewritten. Backslashes
		// are turned into slashes because replaceAll reads a backslash in the replacement as an
		// escape.
		Files.writeString(ini.toPath(), Files.readString(new File(TestConfig.ini()).toPath())
			.replaceAll("(?m)^Path=.*$", "Path=" + sources.getPath().replace("\\", "/")));

		cache = new CacheDB(ini.getPath(), false, Logger.getLogger("test"));
		RepositoryHandler repository = new RepositoryHandler(cache, ini.getPath());
		repository.init();
		// The data sources come from the descriptions the repository read in the temp folder.
		cache.initDatasources(repository.getAllLogicalSourceDescriptions());
		PerformanceLogger log = new PerformanceLogger("test");
		objectDB = new ObjectDB(cache, log);
		MappingExecutionDB mapExecDB = new MappingExecutionDB(cache, objectDB);
		// The cache is emptied so that results stored by an earlier run are not read back, and the
		// first map2 of each test executes the mapping.
		mapExecDB.emptyCache();
		mapHandler = new MappingHandler(repository, mapExecDB, ini.getPath(), new ClassResolver());
		ExecutionPlanner planner = new ExecutionPlanner(repository);
		opsDB = new OperatorDB(cache, mapHandler, planner);
		SetManipulation opsSet = new SetManipulation(cache, log);
		query = new Query(opsDB, opsSet);
		// mapExec and opsDB share mapHandler and the cache, so results stored by a mapping run can
		// be loaded and deleted through opsDB.
		mapExec = new MappingExecution(mapHandler, planner, opsSet, new Aggregation(opsSet, query));
	}

	@AfterClass
	public static void shutdown() throws Exception
	{
		// start can fail before mapHandler is assigned, hence the null check.
		if (mapHandler != null)
			mapHandler.closeAllMappings();
		// The eXist connection is closed at the database root, after the mappings are closed.
		new XMLDatabaseHandler(new DatabaseConnectionData("org.exist.xmldb.DatabaseImpl", "xmldb:exist:///db", "admin", ""))
			.closeDatabaseConnection();
	}

	private static Set<String> set(String... values)
	{
		return new TreeSet<String>(Arrays.asList(values));
	}

	/** The pairs of a mapping result as domain=range values, read from the cache */
	private static Set<String> pairs(MappingResultId mapResult, String domainAttribute, String rangeAttribute) throws Exception
	{
		// A TreeSet lets the result equal set(...) whatever the order, and it collapses repeated
		// pairs.
		Set<String> result = new TreeSet<String>();
		for (Correspondence c : objectDB.exportMappingResult2(mapResult).correspondences)
			result.add(c.getInputObject().getValue(domainAttribute) + "=" + c.getOutputObject().getValue(rangeAttribute));
		return result;
	}

	@Test
	public void bulkSqlMappingReadsTheConfidenceColumn() throws Exception
	{
		Set<String> ranked = new TreeSet<String>();
		// The pattern joins a rank table that gives position 1 confidence 1.0, position 2 0.5 and
		// position 3 NULL. The expected set has two authors at 1.0 and one at 0.5, so the row
		// whose confidence column is NULL comes back with 1.0.
		for (Correspondence c : objectDB.exportMappingResult2(mapExec.map2(query.queryInstances("Publication", "DBLP",
			"pubkey = 'conf/vldb/MadhavanBR01'"), new Object[] { "DBLP_PublicationAuthorsRanked" })).correspondences)
			ranked.add(c.getOutputObject().getValue("name") + " " + c.getConfidence());
		assertEquals(set("Erhard Rahm 1.0", "Jayant Madhavan 1.0", "Philip A. Bernstein 0.5"), ranked);
	}

	/** count and highest id of the cached results of a mapping */
	private static String rows(String mapName) throws Exception
	{
		// The count shows whether rows were added. A higher highest mr_id with an equal count
		// shows that the rows were deleted and written again.
		ResultSet rs = cache.dbHandler.executeSelect("select count(*), max(mr_id) from mapresult where mr_mappingid_fk = "
			+ mapHandler.getMapping(mapName).mappingId);
		rs.first();
		String result = rs.getInt(1) + " " + rs.getInt(2);
		rs.close();
		return result;
	}

	@Test
	public void cacheModesReadAgainReplaceOrAddResults() throws Exception
	{
		// year > 2000 selects the two DBLP publications whose five author pairs are expected
		// below.
		ObjectInstancesId pubs = query.queryInstances("Publication", "DBLP", "year > 2000");
		Object[] authors = new Object[] { "DBLP_PublicationAuthors" };
		Set<String> expected = set("conf/vldb/MadhavanBR01=Erhard Rahm", "conf/vldb/MadhavanBR01=Jayant Madhavan",
			"conf/vldb/MadhavanBR01=Philip A. Bernstein", "journals/vldb/RahmB01=Erhard Rahm", "journals/vldb/RahmB01=Philip A. Bernstein");
		try
		{
			assertEquals(expected, pairs(mapExec.map2(pubs, authors), "pubkey", "name"));
			String cached = rows("DBLP_PublicationAuthors");
			// A second run in the current mode must give the same pairs without touching the rows:
			// count and highest id stay equal.
			assertEquals(expected, pairs(mapExec.map2(pubs, authors), "pubkey", "name"));
			assertEquals(cached, rows("DBLP_PublicationAuthors"));

			// Mode 2 must leave the count unchanged but raise the highest id, which shows that the
			// old rows were replaced.
			mapExec.setCache(2); // off: runs again and replaces
			assertEquals(expected, pairs(mapExec.map2(pubs, authors), "pubkey", "name"));
			String[] off = rows("DBLP_PublicationAuthors").split(" "), on = cached.split(" ");
			assertEquals(on[0], off[0]);
			assertTrue(Integer.parseInt(off[1]) > Integer.parseInt(on[1]));

			mapExec.setCache(3); // add: runs again and adds
			assertEquals(expected, pairs(mapExec.map2(pubs, authors), "pubkey", "name"));
			// Mode 3 must add exactly the five pairs again, taking the count from 5 to 10 above
			// the replaced state, while the pair set stays the same.
			assertEquals(Integer.parseInt(off[0]) + 5, Integer.parseInt(rows("DBLP_PublicationAuthors").split(" ")[0]));
		}
		finally
		{
			// The mode is set back to 1 even when an assertion fails, so later tests do not run in
			// mode 2 or 3.
			mapExec.setCache(1);
		}

		// a parameter keys results of its own
		mapExec.map2(pubs, new Object[] { "DBLP_PublicationAuthors" + MappingHandler.MAPPARAMSEP + "p" });
		assertEquals(5, opsDB.loadMappingResult("DBLP_PublicationAuthors" + MappingHandler.MAPPARAMSEP + "p").size());
		opsDB.deleteMappingResult(pubs, "DBLP_PublicationAuthors");
		assertEquals(0, opsDB.loadMappingResult("DBLP_PublicationAuthors").size());
		assertEquals(0, opsDB.loadMappingResult("DBLP_PublicationAuthors" + MappingHandler.MAPPARAMSEP + "p").size());
	}

	@Test
	public void javaMatcherMatchesPairsOnce() throws Exception
	{
		// year > 0 takes every publication of each source, so the matcher compares all ACM against
		// all DBLP publications.
		ObjectInstancesId acm = query.queryInstances("Publication", "ACM", "year > 0");
		ObjectInstancesId dblp = query.queryInstances("Publication", "DBLP", "year > 0");
		Set<String> expected = set("320440=journals/tods/Chen76", "362685=journals/cacm/Codd70", "582099=conf/sigmod/SelingerACLP79",
			"672191=conf/vldb/MadhavanBR01");
		assertEquals(expected, pairs(mapExec.match(acm, dblp, "ACM_DBLP_TitleMatch"), "id", "pubkey"));
		// The matcher's static call count is read after the first match. An equal count after the
		// second match shows the pairs came from the cache and the matcher was not called again.
		int calls = TitleMatcher.calls;
		assertEquals(expected, pairs(mapExec.match(acm, dblp, "ACM_DBLP_TitleMatch"), "id", "pubkey"));
		assertEquals(calls, TitleMatcher.calls);
		assertEquals(expected, pairs(opsDB.loadMappingResult("ACM_DBLP_TitleMatch"), "id", "pubkey")); // not the rejected pairs
	}

	/** Publication objects of a source, each with one value of the attribute */
	private static ObjectInstances objects(String source, String attribute, String... values)
	{
		// The single attribute is also the id attribute, so each object's id value is the value
		// given.
		ObjectInstances result = new ObjectInstances("Publication", source, attribute);
		for (String value : values)
		{
			HashMap<String, String> attributes = new HashMap<String, String>();
			attributes.put(attribute, value);
			result.add(new ObjectInstance("Publication", source, attribute, attributes));
		}
		return result;
	}

	/** the id values of the range objects that a mapping finds for the objects */
	private static Set<String> range(String mapName, ObjectInstances objects) throws Exception
	{
		Set<String> result = new TreeSet<String>();
		// The mapping is run directly through the handler's Mapping, not through mapExec.
		for (Correspondence c : mapHandler.getMapping(mapName).executeIdMapping(objects).correspondences)
			result.add(c.getOutputObject().getIdAttributeValue());
		return result;
	}

	@Test
	public void singleMappingsPutValuesLiterallyIntoTheirQueries() throws Exception
	{
		// Next to one real title, the values carry an apostrophe, an ampersand, a dollar sign
		// before a digit and a backslash. A regex replacement would read the last two as a group
		// reference and an escape. Each mapping must return only the object for the real title.
		String[] titles = { "A Relational Model of Data for Large Shared Data Banks", "Codd's Model", "Data & Knowledge", "US$1 in C:\\Data" };
		assertEquals(set("gs-codd"), range("ACM_GS_PublicationSame", objects("ACM", "title", titles))); // eXist, quoted by the mapping
		assertEquals(set("362685"), range("DBLP_ACM_PublicationSame", objects("DBLP", "title", titles))); // XML file, quoted by the pattern
		assertEquals(set("journals/cacm/Codd70"), range("ACM_DBLP_PublicationSame", objects("ACM", "title", titles))); // SQL
	}

	@Test
	public void bulkXmlMappingReadsIndentedResultsAndPutsValuesLiterally() throws Exception
	{
		// gs-$1 checks that $ is substituted into [gsid] as it stands; only gs-codd matches, so
		// there is one correspondence.
		MappingResult result = mapHandler.getMapping("GS_PublicationBulk").executeIdMapping(objects("GS", "gsid", "gs-codd", "gs-$1"));
		assertEquals(1, result.correspondences.size());
		// The range object takes the child elements of the range wrapper as its attributes,
		// although the result comes back indented.
		Correspondence c = result.correspondences.get(0);
		assertEquals("gs-codd", c.getInputObject().getValue("gsid"));
		assertEquals(set("gsid", "title"), new TreeSet<String>(c.getOutputObject().attributes.keySet())); // no blank "range"
		assertEquals("gs-codd", c.getOutputObject().getValue("gsid"));
	}
}
