/*
 * Tests the script's set operators, compose with its combining constants, aggregation steps and
 * the attribute operators setAttr, groupAttr and deleteAttribute. Each script test prefixes START,
 * which defines the DBLP publications, their author mapping, the DBLP-to-ACM same mapping and a
 * copy of it with recomputed confidences. The static helpers read a result variable back and turn
 * it into a sorted string or map: id shortens keys, meta formats confidence and occurrence, and
 * group joins the members of an aggregated object and appends one fused attribute. A single
 * GalvaViaImpl is started for the class and shared by every test.
 */
package de.galvavia.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.galvavia.GalvaViaFixture;
import de.galvavia.GalvaViaImpl;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.export.java.AggregatedCorrespondence;
import de.galvavia.export.java.AggregatedObject;
import de.galvavia.export.java.Correspondence;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.model.AggregatedObjectsId;

/**
 * Set operations, aggregation and attributes as script operators on the example's publications and authors.
 * Pairs read "domain&gt;range=confidence[/occurrence]".
 */
public class SetAggregateAttributeTest {

	/**
	 * Every test uses this one instance; variables defined by one test are still set in the next.
	 */
	private static GalvaViaImpl galvaVia;
	/** soS1: soS with the confidences ([year] - 1960) / 50, Codd .2, Selinger .38, Madhavan .82 */
	private static final String START = "$soD := queryInstances(\"Publication@DBLP\", \"year > 1900\");"
		+ "$soPA := map($soD, DBLP_PublicationAuthors); $soS := map($soD, DBLP_ACM_PublicationSame);"
		+ "$soS1 := $soS; setAttr(&soS1, \"_confidence\", \"([domain.year] - 1960) / 50\");";
	/**
	 * The three DBLP-ACM groups of soS as group() prints them: the ACM id, then the DBLP key
	 * shortened to an author name, both sorted within the group.
	 */
	private static final String S1 = "362685+Codd, 582099+Selinger, 672191+Madhavan";

	@BeforeClass
	public static void setUp() throws Exception
	{
		galvaVia = GalvaViaFixture.start();
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		galvaVia.shutdown();
	}

	/** @return the id, a DBLP key shortened to the author's name: journals/cacm/Codd70 to Codd */
	private static String id(ObjectInstance o)
	{
		// The reluctant group stops before trailing capitals and two digits, so MadhavanBR01 gives
		// Madhavan and SelingerACLP79 gives Selinger; values that do not match, such as author
		// names, are returned unchanged.
		return o.getIdAttributeValue().replaceAll(".*/(.*?)[A-Z]*\\d\\d$", "$1");
	}

	/** @return the members of a same group joined by '+', then its fused attribute attr */
	private static String group(AggregatedObject a, String attr)
	{
		// A TreeSet sorts the members, so the output does not depend on the order inside the
		// group.
		TreeSet<String> ids = new TreeSet<String>();
		String fused = "";
		// The member with an empty datasource carries the group's fused attributes and is not
		// listed as a member; with attr null nothing is appended.
		for (ObjectInstance o : a.objectInstances)
			if (o.getDatasource().isEmpty())
				fused = attr == null ? "" : " " + o.getValue(attr);
			else
				ids.add(id(o));
		return String.join("+", ids) + fused;
	}

	private static String meta(float conf, int occ)
	{
		// Rounds to three places and drops a trailing ".0", so 1.0 prints as "1"; the occurrence
		// is appended only when it is not 1, e.g. 0.91 with 2 gives "0.91/2".
		return (Math.round(conf * 1000) / 1000f + "").replaceAll("\\.0$", "") + (occ == 1 ? "" : "/" + occ);
	}

	/** @return object id -&gt; value of attr, objects without it left out */
	private static TreeMap<String, String> o(String var, String attr) throws Exception
	{
		// Keyed by the shortened id, so two objects with the same short id keep only the last
		// value.
		TreeMap<String, String> result = new TreeMap<String, String>();
		for (ObjectInstance o : galvaVia.getObjectInstances(var).objectInstances)
			if (o.getValue(attr) != null)
				result.put(id(o), o.getValue(attr));
		return result;
	}

	private static String ids(String var) throws Exception
	{
		// Only objects with a title are listed.
		return o(var, "title").keySet().toString();
	}

	private static String mr(String var) throws Exception
	{
		TreeMap<String, String> result = new TreeMap<String, String>();
		// One entry per domain>range pair; the TreeMap orders the pairs by name.
		for (Correspondence c : galvaVia.getMappingResult(var).correspondences)
			result.put(id(c.getInputObject()) + ">" + id(c.getOutputObject()), meta(c.getConfidence(), c.getOccurence()));
		return result.toString();
	}

	private static String ao(String var, String attr) throws Exception
	{
		TreeSet<String> result = new TreeSet<String>();
		for (AggregatedObject a : galvaVia.getAggregatedObjects(var).objects)
			result.add(group(a, attr));
		return result.toString();
	}

	private static TreeMap<String, String> amr(String var, String attr) throws Exception
	{
		TreeMap<String, String> result = new TreeMap<String, String>();
		// The domain group shows attr, the range group only its members.
		for (AggregatedCorrespondence c : galvaVia.getAggregatedMappingResult(var).correspondences)
			result.put(group(c.getInputObject(), attr) + ">" + group(c.getOutputObject(), null), meta(c.getConfidence(), c.getOccurence()));
		return result;
	}

	@Test
	public void setOperationsOnObjectsAndMappingResults() throws Exception
	{
		// soS2 maps only papers after 1975, so Codd's pair appears only in soS1.
		galvaVia.executeScript(START + "$soS2 := map(queryInstances(\"Publication@DBLP\", \"year > 1975\"), DBLP_ACM_PublicationSame);"
			+ "$soU := union($soS1, $soS2); $soUmin := union($soS1, $soS2, %MINIMUM); $soUw := union($soS1, $soS2, 0.75, 0.25);"
			+ "$soI := intersect($soS1, $soS2, %MAXIMUM); $soDf := diff($soS1, $soS2); $soO1 := intersect(range($soS1), range($soS2));"
			+ "$soO2 := diff($soD, domain($soS2)); $soO3 := union(domain($soS2), queryInstances(\"Publication@DBLP\", \"year < 1971\"));");
		// soS2: Selinger and Madhavan with 1
		assertEquals("{Codd>362685=0.2, Madhavan>672191=0.91/2, Selinger>582099=0.69/2}", mr("soU"));
		// Under %MINIMUM a pair missing from one input counts as 0, so Codd gets min(0.2, 0) = 0
		// while Madhavan gets min(0.82, 1).
		assertEquals("{Codd>362685=0, Madhavan>672191=0.82/2, Selinger>582099=0.38/2}", mr("soUmin"));
		// The weights scale each input: Madhavan 0.75 * 0.82 + 0.25 * 1 = 0.865, and Codd, only in
		// soS1, gets 0.75 * 0.2 = 0.15.
		assertEquals("{Codd>362685=0.15, Madhavan>672191=0.865/2, Selinger>582099=0.535/2}", mr("soUw"));
		// Only pairs found in both inputs remain, each with the larger confidence, 1.
		assertEquals("{Madhavan>672191=1/2, Selinger>582099=1/2}", mr("soI"));
		// Codd's pair is the one soS1 has and soS2 lacks.
		assertEquals("{Codd>362685=0.2}", mr("soDf"));
		assertEquals("[582099, 672191]", ids("soO1"));
		// Removing soS2's domain (Selinger, Madhavan) from all five papers leaves Chen, Codd and
		// Rahm.
		assertEquals("[Chen, Codd, Rahm]", ids("soO2"));
		assertEquals("[Codd, Madhavan, Selinger]", ids("soO3"));

		// Operands of different object types raise WrongTypeException, whose message names both
		// types.
		for (String[] op : new String[][] { { "union($soD, $soO1)", "(Publication@DBLP vs. Publication@ACM)" },
				{ "intersect(aggregate($soD, $soS), aggregate(range($soPA)))", "(Publication@DBLP,ACM vs. Author@DBLP)" } })
			try {
				galvaVia.executeScript("$soX := " + op[0] + ";");
				fail();
			} catch (WrongTypeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(op[1]));
			}
	}

	@Test
	public void composeWithCombiningConstants() throws Exception
	{
		galvaVia.executeScript(START + "$soDG := compose($soS, ACM_GS_PublicationSame);"
			+ "$soW := compose($soS1, inverse($soS), [0.75, 0.25], %MAXIMUM);"
			+ "$soCo := compose($soPA, inverse($soPA), %AVERAGE, %COUNT);"
			+ "$soJa := compose($soPA, inverse($soPA), %MAXIMUM, %JACCARD, 0.7);"
			+ "$soACo := compose(aggregate($soPA), inverse(aggregate($soPA)), %AVERAGE, %COUNT);"
			+ "$soLv := map(queryInstances(\"Publication@DBLP\", \"venue = 'VLDB J.'\"), DBLP_PublicationAuthors);"
			+ "$soARr := compose(aggregate($soLv), inverse(aggregate($soPA)), %AVERAGE, %RELATIVERIGHT);");
		// Only Codd's and Cupid's ACM objects have a partner in ACM_GS_PublicationSame, so
		// Selinger drops out.
		assertEquals("{Codd>gs-codd=1, Madhavan>gs-cupid=1}", mr("soDG"));
		// .75 * soS1 + .25 * 1
		assertEquals("{Codd>Codd=0.4, Madhavan>Madhavan=0.865, Selinger>Selinger=0.535}", mr("soW"));
		// common authors: Madhavan has 3, Rahm 2 of them, Selinger 2, Codd and Chen 1
		String self = "{Chen>Chen=1, Codd>Codd=1, Madhavan>Madhavan=";
		assertEquals(self + "3/3, Madhavan>Rahm=2/2, Rahm>Madhavan=2/2, Rahm>Rahm=2/2, Selinger>Selinger=2/2}", mr("soCo"));
		// Composing the aggregated forms gives the same pairs, confidences and occurrences as
		// composing the plain mappings.
		assertEquals(mr("soCo"), amr("soACo", null).toString());
		// Y(Madhavan) counts all 3 of its authors, also Jayant Madhavan, whom the left side does not reach
		assertEquals("{Rahm>Madhavan=0.667/2, Rahm>Rahm=1/2}", amr("soARr", null).toString());
		// Jaccard 2/3 of the two papers is below 0.7
		assertEquals(self + "1/3, Rahm>Rahm=1/2, Selinger>Selinger=1/2}", mr("soJa"));
	}

	@Test
	public void setOperationsOnAggregatedObjectsAndMappingResults() throws Exception
	{
		galvaVia.executeScript(START + "$soAg := aggregate($soD, $soS); $soAi := intersect($soAg, aggregate($soD));"
			+ "$soAd := diff($soAg, aggregate($soD)); $soGa := aggregate($soPA);"
			+ "$soGb := aggregate(map(queryInstances(\"Publication@DBLP\", \"year > 2000\"), DBLP_PublicationAuthors));"
			+ "$soMu := union($soGa, $soGb); $soMi := intersect($soGa, $soGb); $soMd := diff($soGa, $soGb);"
			+ "$soRed := deleteRedundant(union(group($soPA, %GROUPLEFT), $soGa));"
			+ "$soN := count(union($soAg, aggregate(queryInstances(\"Publication@ACM\", \"year > 1900\")))) * 100 + count(range($soRed));");
		// Each DBLP paper is grouped with its ACM partner; Chen and Rahm have none and stay alone.
		assertEquals("[" + S1 + ", Chen, Rahm]", ao("soAg", null));
		// Only the single-paper groups of Chen and Rahm are equal in both operands.
		assertEquals("[Chen, Rahm]", ao("soAi", null));
		assertEquals("[" + S1 + "]", ao("soAd", null));
		// union: no group of the 5 ACM publications equals one of soAg; range: 5 author groups
		assertEquals(1005, galvaVia.getInteger("soN"));
		// Author pairs of the 2001 papers are in soGa and soGb, hence occurrence 2 in the union.
		String two = "Madhavan>Erhard Rahm=1/2, Madhavan>Jayant Madhavan=1/2, Madhavan>Philip A. Bernstein=1/2, "
			+ "Rahm>Erhard Rahm=1/2, Rahm>Philip A. Bernstein=1/2";
		String one = "Chen>Peter P. Chen=1, Codd>E. F. Codd=1, ";
		String sel = "Selinger>Morton M. Astrahan=1, Selinger>Patricia G. Selinger=1";
		assertEquals("{" + one + two + ", " + sel + "}", amr("soMu", null).toString());
		assertEquals("{" + two + "}", amr("soMi", null).toString());
		assertEquals("{" + one + sel + "}", amr("soMd", null).toString());
		// single authors lie within the group of their paper; Codd's and Chen's are both
		assertEquals("{Chen>Peter P. Chen=1/2, Codd>E. F. Codd=1/2, Madhavan>Erhard Rahm+Jayant Madhavan+Philip A. Bernstein=1, "
			+ "Rahm>Erhard Rahm+Philip A. Bernstein=1, Selinger>Morton M. Astrahan+Patricia G. Selinger=1}", amr("soRed", null).toString());
	}

	@Test
	public void aggregation() throws Exception
	{
		galvaVia.executeScript(START + "$soA := queryInstances(\"Publication@ACM\", \"year > 1900\");"
			+ "$soAg := aggregate([$soD, $soA], $soS1, 0.3); $soAs := aggregateStep(aggregate($soA), inverse($soS1));"
			+ "$soDis := disAggregate($soAs, \"DBLP\"); $soSl := aggregateStep(aggregate($soPA), $soS, 1);"
			+ "$soMr := disAggregate(aggregateStep(aggregate(inverse($soPA)), $soS, 0), \"DBLP\", \"ACM\");"
			+ "$soMl := disAggregate(aggregateStep(aggregate($soPA), aggregate($soS), 1), \"ACM\", \"DBLP\"); $soGr := group($soPA, %GROUPRIGHT);"
			+ "$soP3 := map(queryInstances(\"Publication@DBLP\", \"year < 1980\"), DBLP_PublicationAuthors);"
			+ "$soC := cardinality($soS) * 1000 + cardinality($soP3) * 100 + cardinality(inverse($soP3)) * 10 + cardinality($soPA);"
			+ "$soN := count($soD) * 100 + count($soSl); $soMin := min(count($soAg), count($soGr), 9); $soMax := max(count($soGr), 7.5);"
			+ "$soA1 := aggregate($soD); $soA2 := aggregate($soA1, $soS); $soM1 := aggregate($soPA); $soM2 := aggregate($soM1, $soS);"
			+ "$soAr := aggregate($soA, $soS1, 0.3);");
		// Codd (.2 < .3) stays apart; soS1 keeps its confidences
		assertEquals("[1327492, 320440, 362685, 582099+Selinger, 672191+Madhavan, Chen, Codd, Rahm]", ao("soAg", null));
		// Aggregating with soS1 leaves the variable's own confidences untouched.
		assertEquals("{Codd>362685=0.2, Madhavan>672191=0.82, Selinger>582099=0.38}", mr("soS1"));
		// the range side's objects take their partners too
		assertEquals("[1327492, 320440, 362685, 582099+Selinger, 672191+Madhavan]", ao("soAr", null));
		// a single AO or AMR operand stays as it was
		assertEquals("[Chen, Codd, Madhavan, Rahm, Selinger]", ao("soA1", null));
		// The copied AMR keeps the confidence 1 of an author pair.
		assertEquals("1", amr("soM1", null).get("Madhavan>Jayant Madhavan"));
		// a step adds each group grown by its partner
		assertEquals("[1327492, 320440, 362685, 362685+Codd, 582099, 582099+Selinger, 672191, 672191+Madhavan]", ao("soAs", null));
		// Disaggregating to DBLP keeps the DBLP members of the grown groups only.
		assertEquals("[Codd, Madhavan, Selinger]", ids("soDis"));
		assertEquals("{362685>E. F. Codd=1, 582099>Morton M. Astrahan=1, 582099>Patricia G. Selinger=1, "
			+ "672191>Erhard Rahm=1, 672191>Jayant Madhavan=1, 672191>Philip A. Bernstein=1}", mr("soMl"));
		assertEquals("{E. F. Codd>362685=1, Erhard Rahm>672191=1, Jayant Madhavan>672191=1, Morton M. Astrahan>582099=1, "
			+ "Patricia G. Selinger>582099=1, Philip A. Bernstein>672191=1}", mr("soMr"));
		// Grouping by range joins the two papers that share Erhard Rahm into one domain group.
		assertEquals("1", amr("soGr", null).get("Madhavan+Rahm>Erhard Rahm"));
		// 1:1, 1:N, N:1, N:M; 9 author pairs and 6 of the grown groups (Codd 1, Selinger 2, Madhavan 3)
		assertEquals(1234, galvaVia.getInteger("soC"));
		// 5 publications times 100, plus 15 for soSl.
		assertEquals(515, galvaVia.getInteger("soN"));
		// soAg has 8 groups, so the minimum of 7 comes from soGr, which is also why max with 7.5
		// yields 7.5.
		assertEquals(7, galvaVia.getInteger("soMin"));
		assertEquals(7.5f, galvaVia.getFloat("soMax"), 0);
	}

	@Test
	public void threeEqualGroupsFuseIntoTheOneKept()
	{
		// three same groups of the same two objects: both dropped groups name the kept one
		AggregatedObjectsId ao = new AggregatedObjectsId(1);
		for (int sameId = 1; sameId <= 3; sameId++)
			for (int objectId = 10; objectId <= 11; objectId++)
				ao.addObjectInstance(objectId, sameId, 1);
		// Duplicates are only looked for here, after all three groups are filled.
		ao.deleteDuplicateSameGroups();
		// Of the three equal groups, same id 3 is the one left.
		assertEquals("[3]", ao.same2Object.keySet().toString());
		assertEquals("{1=3, 2=3}", ao.fusedSameIds.toString());
	}

	@Test
	public void attributes() throws Exception
	{
		// soLabel is set only on the papers before 1977, and the author count is grouped per
		// publication of soPA.
		galvaVia.executeScript(START + "$soL := queryInstances(\"Publication@DBLP\", \"year < 1977\");"
			+ "setAttr(&soL, \"soLabel\", \"concat([venue], ' ', [year])\"); groupAttr(&soPA, \"soAuthors\", \"count([name])\");"
			+ "$soAg := aggregate($soD, $soS); setAttr(&soAg, \"venue\", \"[DBLP.venue]\"); setAttr(&soAg, \"vy\", \"concat([venue], '/', [ACM.year])\");"
			+ "setAttr(&soAg, \"eq\", \"[DBLP.year] = [ACM.year]\"); $soAc := aggregate($soS1); setAttr(&soAc, \"_confidence\", \"0.4\");"
			+ "$soAm := aggregate($soPA, $soS); setAttr(&soAm, \"_confidence\", \"([domain.DBLP.year] - 1960) / 50\");"
			+ "groupAttr(&soAm, \"n\", \"count([DBLP.name])\"); $soAmc := aggregate($soAm); $soAh := aggregate($soPA, $soS); setAttr(&soAh, \"_confidence\", \"[_confidence] / 4\");");
		// The label set through soL is read back through soD, and only Chen and Codd carry it.
		assertEquals("{Chen=TODS 1976, Codd=CACM 1970}", o("soD", "soLabel").toString());
		assertEquals("{Chen=1, Codd=1, Madhavan=3, Rahm=2, Selinger=2}", o("soD", "soAuthors").toString());
		// Chen and Rahm have no ACM member, so a value built from ACM.year is null for them.
		assertEquals("[362685+Codd CACM, 582099+Selinger SIGMOD, 672191+Madhavan VLDB, Chen TODS, Rahm VLDB J.]", ao("soAg", "venue"));
		assertEquals("[362685+Codd CACM/1970, 582099+Selinger SIGMOD/1979, 672191+Madhavan VLDB/2001, Chen null, Rahm null]", ao("soAg", "vy"));
		// each source's year its own
		assertEquals("[362685+Codd 1, 582099+Selinger 1, 672191+Madhavan 1, Chen null, Rahm null]", ao("soAg", "eq"));
		assertEquals("{Codd>362685=0.2, Madhavan>672191=0.82, Selinger>582099=0.38}", mr("soS1"));
		// ([DBLP year] - 1960) / 50; n: author pairs of the publication
		TreeMap<String, String> am = amr("soAm", "n");
		assertEquals("0.2", am.get("362685+Codd 1>E. F. Codd"));
		assertEquals("0.82", am.get("672191+Madhavan 3>Jayant Madhavan"));
		assertEquals("0.32", am.get("Chen 1>Peter P. Chen"));
		assertEquals(am, amr("soAmc", "n")); // the copy keeps the group attributes
		// Dividing by 4 gives 0.25 for every pair, so every prior confidence was 1.
		assertEquals("[0.25]", new TreeSet<String>(amr("soAh", null).values()).toString());

		galvaVia.executeScript("deleteAttribute($soD, \"soAuthors\"); deleteAttribute($soL, \"soLabel\");"
			+ "$soG := queryInstances(\"Publication@GS\", \"year > 2005\"); deleteAttribute($soG);");
		// Both deleted attributes are gone from soD, read through soD even though soLabel was
		// deleted through soL.
		assertEquals("{}{}", o("soD", "soAuthors").toString() + o("soD", "soLabel"));
		// The other attributes remain; all five papers still have a title.
		assertEquals(5, o("soD", "title").size());
		// deleteAttribute with no name leaves only the id attribute gsid.
		assertEquals("{gs-mapreduce=gs-mapreduce}{}", o("soG", "gsid").toString() + o("soG", "title"));
		// With the cache off, getInstances fetches the object again from its source, so year is
		// back.
		galvaVia.executeScript("setCache(\"off\"); $soG := getInstances($soG); setCache(\"on\");");
		assertEquals("{gs-mapreduce=2008}", o("soG", "year").toString());
	}
}
