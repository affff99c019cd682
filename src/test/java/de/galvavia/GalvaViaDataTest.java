package de.galvavia;

import static de.galvavia.export.ExportFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.galvavia.exception.WrongTypeException;
import de.galvavia.export.java.AggregatedCorrespondence;
import de.galvavia.export.java.AggregatedMappingResult;
import de.galvavia.export.java.AggregatedObject;
import de.galvavia.export.java.AggregatedObjects;
import de.galvavia.export.java.Correspondence;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.ExportFixture;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.LdsDescription;
import de.galvavia.model.MappingDescription;
import de.galvavia.model.OperatorDescription;
import de.galvavia.script.VariableDB;
import de.galvavia.script.VariableHandler;

/**
 * Data out and in through GalvaViaImpl: variables made by a script on the example data (DBLP publications of
 * 2001, their authors, their same ACM publication, aggregated) read as Java objects, XML and CSV and set again.
 */
public class GalvaViaDataTest
{
	private static final String CUPID = "conf/vldb/MadhavanBR01", SURVEY = "journals/vldb/RahmB01",
		CUPID_DBLP = "DBLP{pubkey=" + CUPID + ", title=Generic Schema Matching with Cupid, venue=VLDB, year=2001}",
		SURVEY_DBLP = "DBLP{pubkey=" + SURVEY + ", title=A Survey of Approaches to Automatic Schema Matching, venue=VLDB J., year=2001}",
		AUTHORS = "[C>Erhard Rahm 1.0 1, C>Jayant Madhavan 1.0 1, C>Philip A. Bernstein 1.0 1, S>Erhard Rahm 1.0 1, S>Philip A. Bernstein 1.0 1]"
			.replace("S>", SURVEY + ">");
	private static GalvaViaImpl g;

	@BeforeClass
	public static void start() throws Exception
	{
		g = GalvaViaFixture.start();
		g.executeScript("$apiP := queryInstances(\"Publication@DBLP\", \"year > 2000\");"
			+ "$apiC := queryInstances(\"Publication@DBLP\", \"venue = 'VLDB'\");"
			+ "$apiA := map($apiP, DBLP_PublicationAuthors); $apiS := map($apiP, DBLP_ACM_PublicationSame);"
			+ "$apiG := aggregate([$apiP], [$apiS]); $apiK := aggregate([$apiC], [$apiS]);"
			+ "$apiN := aggregate([$apiA], [$apiS]); $apiT := aggregate([$apiS]); $apiI := count($apiP);"
			+ "$apiF := aggregate($apiP); setAttr(&apiF, \"label\", \"concat([DBLP.venue], '-', [DBLP.year])\");"
			+ "$apiH := aggregate([$apiA], [$apiS]); groupAttr(&apiH, \"n\", \"count([DBLP.name])\");");
		// one author of the Cupid paper with a confidence and an occurrence of our own
		MappingResult one = new MappingResult("Publication", "DBLP", "pubkey", "Author", "DBLP", "name");
		for (Correspondence c : g.getMappingResult("apiA").correspondences)
			if (ids(c.getOutputObject()).startsWith("J"))
				one.addPair(c.getInputObject(), c.getOutputObject(), 0.59f, 2);
		g.setMappingResult("apiM", one);
	}

	@AfterClass
	public static void shutdown() throws Exception
	{
		g.shutdown();
	}

	/** Ids of an object or of the members of an aggregated object. */
	private static String ids(Object o)
	{
		if (o instanceof ObjectInstance)
			return ((ObjectInstance) o).getIdAttributeValue();
		TreeSet<String> ids = new TreeSet<String>();
		for (ObjectInstance m : ((AggregatedObject) o).objectInstances)
			ids.add(m.getIdAttributeValue());
		return String.join("+", ids);
	}

	/** The correspondences as "domain > range confidence occurrence", sorted. */
	private static String pairs(MappingResult map)
	{
		TreeSet<String> all = new TreeSet<String>();
		for (Correspondence c : map.correspondences)
			all.add(ids(c.getInputObject()) + ">" + ids(c.getOutputObject()) + " " + c.getConfidence() + " " + c.getOccurence());
		return all.toString();
	}

	private static String pairs(AggregatedMappingResult map)
	{
		TreeSet<String> all = new TreeSet<String>();
		for (AggregatedCorrespondence c : map.correspondences)
			all.add(ids(c.getInputObject()) + ">" + ids(c.getOutputObject()) + " " + c.getConfidence() + " " + c.getOccurence());
		return all.toString();
	}

	private static TreeSet<String> lines(Object out)
	{
		return new TreeSet<String>(Arrays.asList(out.toString().split("\n")));
	}

	@Test
	public void javaObjectsOutAndIn() throws Exception
	{
		assertEquals("Publication[" + CUPID_DBLP + ", " + SURVEY_DBLP + "]", text(g.getObjectInstances("apiP")));
		assertEquals(1, g.getObjectInstances("apiP", 1, 5).size());
		assertTrue(text(g.getObjectInstances("Publication", "DBLP")).contains(CUPID));
		g.setObjectInstances("apiP2", g.getObjectInstances("apiP"));
		assertEquals(text(g.getObjectInstances("apiP")), text(g.getObjectInstances("apiP2")));

		MappingResult authors = g.getMappingResult("apiA");
		assertEquals(AUTHORS.replace("C>", CUPID + ">"), pairs(authors));
		assertEquals(2, g.getMappingResult("apiA", 3, 5).correspondences.size());
		assertEquals(2, g.getMappingResultHash("apiA").size());
		MappingResult one = g.getMappingResult("apiM");
		assertEquals("[" + CUPID + ">Jayant Madhavan 0.59 2]", pairs(one));
		assertEquals("Publication[" + CUPID_DBLP + "]Author[DBLP{name=Jayant Madhavan}]", text(one.domain()) + text(one.range()));

		AggregatedObjects groups = g.getAggregatedObjects("apiG");
		assertEquals("Publication[Publication[ACM{id=672191, title=Generic Schema Matching with Cupid, year=2001}, " + CUPID_DBLP
			+ "], Publication[" + SURVEY_DBLP + "]]", text(groups));
		assertEquals(1, g.getAggregatedObjects("apiG", 1, 5).size());
		g.setAggregatedObjects("apiG2", groups);
		assertEquals(text(groups), text(g.getAggregatedObjects("apiG2")));
		// an attribute set by setAttr: in the from/size form, as XML and CSV, and in again
		assertTrue(text(g.getAggregatedObjects("apiF", 0, 2)).contains("{label=VLDB-2001}"));
		assertTrue(g.getAggregatedObjectsXML("apiF").contains("<agg label=\"VLDB-2001\">"));
		assertTrue(g.getAggregatedObjectCSV("apiF", ";", true, false).contains(";year;label\n"));
		assertFalse(g.getAggregatedObjectCSV("apiF", ";", true, true).contains("\n;"));
		assertFalse(g.getAggregatedMappingResultCSV("apiH", ";", true, false).contains(";n;"));
		g.setAggregatedObjects("apiF2", g.getAggregatedObjects("apiF"));
		assertEquals(text(g.getAggregatedObjects("apiF")), text(g.getAggregatedObjects("apiF2")));
		// the same id value in two sources: two objects
		AggregatedObject rahm = new AggregatedObject("Author");
		for (String source : new String[] { "DBLP", "ACM" })
			rahm.add(ExportFixture.object("Author", source, "name", "name", "Erhard Rahm"));
		AggregatedObjects rahms = new AggregatedObjects("Author");
		rahms.add(rahm);
		g.setAggregatedObjects("apiR", rahms);
		assertEquals(text(rahms), text(g.getAggregatedObjects("apiR")));

		AggregatedMappingResult aggAuthors = g.getAggregatedMappingResult("apiN");
		assertEquals(AUTHORS.replace("C>", "672191+" + CUPID + ">"), pairs(aggAuthors));
		assertEquals(3, g.getAggregatedMappingResult("apiN", 2, 5).correspondences.size());
		AggregatedMappingResult aggOne = new AggregatedMappingResult("Publication", "Author");
		AggregatedCorrespondence ac = aggAuthors.correspondences.get(0);
		aggOne.addPair(ac.getInputObject(), ac.getOutputObject(), 0.5f, 3);
		aggOne.addPair(ac.getInputObject(), rahm, 1f, 1);
		g.setAggregatedMappingResult("apiN2", aggOne);
		assertEquals(text(aggOne), text(g.getAggregatedMappingResult("apiN2")));
		// a group attribute (groupAttr) in the from/size form; set again, the pairs without it
		assertTrue(text(g.getAggregatedMappingResult("apiH", 0, 1)).contains("{n="));
		g.setAggregatedMappingResult("apiH2", g.getAggregatedMappingResult("apiH"));
		assertEquals(pairs(aggAuthors), pairs(g.getAggregatedMappingResult("apiH2")));
	}

	@Test
	public void javaObjectsThroughObjectDB() throws Exception
	{
		ExportFixture f = new ExportFixture();
		// objects already stored, of two sources with the same id value: each looked up in its own source
		MappingResult both = new MappingResult("RtPub", "RtA", "key", "RtAuthor", "RtC", "name");
		both.addPair(ExportFixture.object("RtPub", "RtA", "key", "key", "both"), ExportFixture.object("RtAuthor", "RtC", "name", "name", "both"), 1f, 1);
		f.objectDB.importMappingResult2(both, true);
		assertEquals(text(both, true), text(f.objectDB.exportMappingResult2(f.objectDB.importMappingResult2(both, true, false, false)), true));

		// the hash form of an aggregated mapping result: the groups with their sameIds and group attributes, as in the list form
		AggregatedMappingResultId h = new VariableHandler(new VariableDB(f.cache)).loadVariableAggregatedMappingResultId("apiH");
		TreeSet<String> list = new TreeSet<String>(), hash = new TreeSet<String>();
		for (AggregatedCorrespondence c : f.objectDB.exportAggregatedMappingResult2(h).correspondences)
			list.add(c.getInputObject().sameId + text(c.getInputObject()) + ">" + c.getOutputObject().sameId + text(c.getOutputObject()));
		HashMap<AggregatedObject, HashSet<AggregatedCorrespondence>> hashed = f.objectDB.exportAggregatedMappingResult2Hash(h);
		for (AggregatedObject d : hashed.keySet())
			for (AggregatedCorrespondence c : hashed.get(d))
				hash.add(d.sameId + text(d) + ">" + c.getOutputObject().sameId + text(c.getOutputObject()));
		assertTrue(list.toString(), list.toString().contains("{n="));
		assertEquals(list, hash);
	}

	@Test
	public void xmlOutAndIn() throws Exception
	{
		g.setObjectInstancesXML("apiXP", new StringReader(g.getObjectInstancesXML("apiP")));
		assertEquals(text(g.getObjectInstances("apiP")), text(g.getObjectInstances("apiXP")));
		StringWriter out = new StringWriter();
		g.getObjectInstancesXML("apiP", 1, 1, out);
		g.setObjectInstancesXML("apiXP", new StringReader(out.toString()));
		assertEquals(1, g.getObjectInstances("apiXP").size());
		out = new StringWriter();
		g.getObjectInstancesXML("Publication", "DBLP", out);
		assertTrue(out.toString().contains("<pubkey>" + CUPID + "</pubkey>"));

		String xml = g.getMappingResultXML("apiM");
		assertTrue(xml, xml.contains("<DBLP conf=\"0.59\" occ=\"2\"><name>Jayant Madhavan</name></DBLP>"));
		g.setMappingResultXML("apiXM", new StringReader(xml.replace("><", ">\n  <"))); // indented
		assertEquals(text(g.getMappingResult("apiM"), true), text(g.getMappingResult("apiXM"), true));
		// a confidence and an occurrence on the first pair only: the others have 1.0 and 1
		xml = g.getMappingResultXML("apiA").replace(" conf=\"1.00\" occ=\"1\"", "");
		g.setMappingResultXML("apiXC", new StringReader(xml.replaceFirst("<DBLP><name>", "<DBLP conf=\"0.5\" occ=\"2\"><name>")));
		ArrayList<String> meta = new ArrayList<String>();
		for (Correspondence c : g.getMappingResult("apiXC").correspondences)
			meta.add(c.getConfidence() + " " + c.getOccurence());
		meta.sort(null);
		assertEquals("[0.5 2, 1.0 1, 1.0 1, 1.0 1, 1.0 1]", meta.toString());
		out = new StringWriter();
		g.getMappingResultXML("apiA", 1, 2, out);
		g.setMappingResultXML("apiXA", new StringReader(out.toString()));
		assertEquals(2, g.getMappingResult("apiXA").correspondences.size());

		g.setAggregatedObjectsXML("apiXG", new StringReader(g.getAggregatedObjectsXML("apiG")));
		assertEquals(text(g.getAggregatedObjects("apiG")), text(g.getAggregatedObjects("apiXG")));
		out = new StringWriter();
		g.getAggregatedObjectsXML("apiG", 0, 1, out);
		g.setAggregatedObjectsXML("apiXG", new StringReader(out.toString()));
		assertEquals(1, g.getAggregatedObjects("apiXG").size());

		g.setAggregatedMappingResultXML("apiXN", new StringReader(g.getAggregatedMappingResultXML("apiN").replace("><", ">\n  <")));
		assertEquals(text(g.getAggregatedMappingResult("apiN")), text(g.getAggregatedMappingResult("apiXN")));
		out = new StringWriter();
		g.getAggregatedMappingResultXML("apiN", 1, 3, out);
		g.setAggregatedMappingResultXML("apiXN", new StringReader(out.toString()));
		assertEquals(3, g.getAggregatedMappingResult("apiXN").correspondences.size());
	}

	@Test
	public void csvOutAndIn() throws Exception
	{
		StringWriter out = new StringWriter();
		g.getObjectInstancesCSV("apiP", out);
		g.setObjectInstancesCSV("apiCP", new StringReader(out.toString()));
		assertEquals(text(g.getObjectInstances("apiP")), text(g.getObjectInstances("apiCP")));
		out = new StringWriter();
		g.getObjectInstancesCSV("apiP", new ArrayList<String>(Arrays.asList("year")), out);
		assertEquals(lines("Publication;pubkey;year\nDBLP;" + CUPID + ";2001\nDBLP;" + SURVEY + ";2001"), lines(out));
		out = new StringWriter();
		g.getObjectInstancesCSV("apiP", 1, 1, out);
		assertEquals(2, lines(out).size());
		out = new StringWriter();
		g.getObjectInstancesCSV("apiP", 0, 1, new ArrayList<String>(), out);
		assertEquals(2, lines(out).size());
		assertEquals(lines("DBLP," + CUPID + "\nDBLP," + SURVEY), lines(g.getObjectInstancesCSV("apiP", ",", false, true)));

		for (String map : new String[] { "apiA", "apiM" })
		{
			out = new StringWriter();
			g.getMappingResultCSV(map, out);
			g.setMappingResultCSV("apiCA", new StringReader(out.toString()));
			assertEquals(text(g.getMappingResult(map), true), text(g.getMappingResult("apiCA"), true));
		}
		// lines ended by CR LF and a blank line at the end
		g.setMappingResultCSV("apiCA", new StringReader(out.toString().replace("\n", "\r\n") + "\r\n"));
		assertEquals(text(g.getMappingResult("apiM"), true), text(g.getMappingResult("apiCA"), true));
		out = new StringWriter();
		g.getMappingResultCSV("apiA", 2, 2, out);
		assertEquals(3, lines(out).size());
		out = new StringWriter();
		g.getMappingResultCSV("apiS", new ArrayList<String>(Arrays.asList("venue")), new ArrayList<String>(Arrays.asList("year")), out);
		assertEquals("Publication;pubkey;venue;range=Publication;id;year;conf;occ\nDBLP;" + CUPID + ";VLDB;ACM;672191;2001;1.00;1\n",
			out.toString());
		out = new StringWriter();
		g.getMappingResultCSV("apiA", 0, 1, new ArrayList<String>(), new ArrayList<String>(), out);
		assertEquals(2, lines(out).size());
		assertEquals("DBLP|" + CUPID + "|DBLP|Jayant Madhavan|0.59|2\n", g.getMappingResultCSV("apiM", "|", false, true));

		assertEquals(lines("Publication;agg;pubkey;id;title;venue;year\nDBLP;1;" + CUPID
			+ ";;Generic Schema Matching with Cupid;VLDB;2001\nACM;1;;672191;Generic Schema Matching with Cupid;;2001"),
			lines(g.getAggregatedObjectCSV("apiK", ";", true, false)));
		assertEquals("Publication;agg;pubkey;range=Publication;agg;id;conf;occ\nDBLP;1;" + CUPID + ";ACM;1;672191;1.00;1\n",
			g.getAggregatedMappingResultCSV("apiT", ";", true, true));
	}

	@Test
	public void information() throws Exception
	{
		assertEquals(46, g.getAllOperators().length);
		OperatorDescription first = g.getAllOperatorDescriptions()[0];
		assertEquals("getInstances O|MR|AO|AMR getInstances(O|MR|AO|AMR x)", first.getOperatorName() + " " + first.getSignature());
		TreeSet<String> mappings = new TreeSet<String>();
		for (MappingDescription d : g.getAllMappings())
			mappings.add(d.mappingName + " " + d.inputObjectType + "@" + d.inputSource + ">" + d.outputObjectType + "@" + d.outputSource);
		assertTrue(mappings.toString(), mappings.contains("DBLP_PublicationAuthors Publication@DBLP>Author@DBLP"));
		TreeSet<String> sources = new TreeSet<String>();
		for (LdsDescription d : g.getAllLDSDescriptions())
			sources.add(d.objectTypeName + "@" + d.sourceName + " " + d.idAttribute);
		assertTrue(sources.toString(), sources.containsAll(Arrays.asList("Publication@DBLP pubkey", "Publication@ACM id", "Author@ACM name")));
		assertEquals(Arrays.asList("all", "dblp_acm"), Arrays.asList(g.getAllSourceMappingModels()));
		assertEquals("finished", g.getExecStatus());
		assertEquals(TestConfig.ini(), g.getConfigFile());

		assertEquals("[pubkey, title, venue, year]", Arrays.toString(g.getVarAttributes("apiP")));
		assertEquals("[name]", Arrays.toString(g.getVarAttributes("apiA", false)));
		assertEquals("[ACM.id, ACM.title, ACM.year, DBLP.pubkey, DBLP.title, DBLP.venue, DBLP.year]", Arrays.toString(g.getVarAttributes("apiG")));
		assertEquals("[DBLP.pubkey, DBLP.title, DBLP.venue, DBLP.year]", Arrays.toString(g.getVarAttributes("apiT")));
		assertEquals("[ACM.id, ACM.title, ACM.year]", Arrays.toString(g.getVarAttributes("apiT", false)));
		try
		{
			g.getVarAttributes("apiI");
			fail();
		}
		catch (WrongTypeException e)
		{
			// attributes only of O, MR, AO and AMR
		}
	}
}
