package de.galvavia.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.TreeMap;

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

/**
 * Set operations, aggregation and attributes as script operators on the example: DBLP publications Codd70,
 * Chen76, SelingerACLP79, MadhavanBR01, RahmB01 and their authors; DBLP_ACM_PublicationSame finds the ACM
 * publications 362685 (Codd70), 582099 (SelingerACLP79), 672191 (MadhavanBR01) by equal titles.
 * Ids are shortened to the part after the last '/', pairs read "domain&gt;range=confidence/occurrence".
 */
public class SetAggregateAttributeTest {

	private static GalvaViaImpl galvaVia;
	private static final String START = "$soD := queryInstances(\"Publication@DBLP\", \"year > 1900\");"
		+ "$soPA := map($soD, DBLP_PublicationAuthors); $soS := map($soD, DBLP_ACM_PublicationSame);"
		+ "$soS1 := $soS; setAttr(&soS1, \"_confidence\", \"([domain.year] - 1960) / 50\");";
	private static final String S1 = "362685+Codd70, 582099+SelingerACLP79, 672191+MadhavanBR01";
	private static final String AUTHORS = "{Chen76=1, Codd70=1, MadhavanBR01=3, RahmB01=2, SelingerACLP79=2}";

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

	private static String id(ObjectInstance o)
	{
		return o.getIdAttributeValue().substring(o.getIdAttributeValue().lastIndexOf('/') + 1);
	}

	/** @return the members of a same group joined by '+', and its fused attribute attr after a blank */
	private static String group(AggregatedObject a, String attr)
	{
		TreeMap<String, String> ids = new TreeMap<String, String>();
		String fused = "";
		for (ObjectInstance o : a.objectInstances)
			if (o.getDatasource().isEmpty())
				fused = attr == null ? "" : " " + o.getValue(attr);
			else
				ids.put(id(o), "");
		return String.join("+", ids.keySet()) + fused;
	}

	private static String meta(float conf, int occ)
	{
		return Math.round(conf * 1000) / 1000f + "/" + occ;
	}

	/** @return object id -&gt; value of attr (objects without it left out) */
	private static TreeMap<String, String> o(String var, String attr) throws Exception
	{
		TreeMap<String, String> result = new TreeMap<String, String>();
		for (ObjectInstance o : galvaVia.getObjectInstances(var).objectInstances)
			if (o.getValue(attr) != null)
				result.put(id(o), o.getValue(attr));
		return result;
	}

	private static TreeMap<String, String> mr(String var) throws Exception
	{
		TreeMap<String, String> result = new TreeMap<String, String>();
		for (Correspondence c : galvaVia.getMappingResult(var).correspondences)
			result.put(id(c.getInputObject()) + ">" + id(c.getOutputObject()), meta(c.getConfidence(), c.getOccurence()));
		return result;
	}

	private static String ao(String var, String attr) throws Exception
	{
		TreeMap<String, String> result = new TreeMap<String, String>();
		for (AggregatedObject a : galvaVia.getAggregatedObjects(var).objects)
			result.put(group(a, attr), "");
		return result.keySet().toString();
	}

	/** @return pairs of same groups, the domain group with its fused attribute attr */
	private static TreeMap<String, String> amr(String var, String attr) throws Exception
	{
		TreeMap<String, String> result = new TreeMap<String, String>();
		for (AggregatedCorrespondence c : galvaVia.getAggregatedMappingResult(var).correspondences)
			result.put(group(c.getInputObject(), attr) + ">" + group(c.getOutputObject(), null), meta(c.getConfidence(), c.getOccurence()));
		return result;
	}

	private static void wrongType(String script, String sources) throws Exception
	{
		try {
			galvaVia.executeScript(script);
			fail();
		} catch (WrongTypeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(sources));
		}
	}

	@Test
	public void setOperationsOnObjectsAndMappingResults() throws Exception
	{
		galvaVia.executeScript(START + "$soS2 := map(queryInstances(\"Publication@DBLP\", \"year > 1975\"), DBLP_ACM_PublicationSame);"
			+ "$soU := union($soS1, $soS2); $soUmin := union($soS1, $soS2, %MINIMUM); $soUmm := union($soS1, $soS2, %MERGEMAXIMUM);"
			+ "$soUw := union($soS1, $soS2, 0.75, 0.25); $soI := intersect($soS1, $soS2, %MAXIMUM); $soDf := diff($soS1, $soS2);"
			+ "$soInv := inverse($soS1); $soO1 := intersect(range($soS1), range($soS2)); $soO2 := diff($soD, domain($soS2));"
			+ "$soO3 := union(domain($soS2), queryInstances(\"Publication@DBLP\", \"year < 1971\"));");
		// ([year] - 1960) / 50: Codd70 .2, SelingerACLP79 .38, MadhavanBR01 .82; soS2 holds the last two with 1
		assertEquals("{Codd70>362685=0.2/1, MadhavanBR01>672191=0.91/2, SelingerACLP79>582099=0.69/2}", mr("soU").toString());
		assertEquals("{Codd70>362685=0.0/1, MadhavanBR01>672191=0.82/2, SelingerACLP79>582099=0.38/2}", mr("soUmin").toString());
		assertEquals("{Codd70>362685=0.2/1, MadhavanBR01>672191=1.0/2, SelingerACLP79>582099=1.0/2}", mr("soUmm").toString());
		assertEquals("{Codd70>362685=0.15/1, MadhavanBR01>672191=0.865/2, SelingerACLP79>582099=0.535/2}", mr("soUw").toString());
		assertEquals("{MadhavanBR01>672191=1.0/2, SelingerACLP79>582099=1.0/2}", mr("soI").toString());
		assertEquals("{Codd70>362685=0.2/1}", mr("soDf").toString());
		assertEquals("{362685>Codd70=0.2/1, 582099>SelingerACLP79=0.38/1, 672191>MadhavanBR01=0.82/1}", mr("soInv").toString());
		assertEquals("[582099, 672191]", o("soO1", "title").keySet().toString());
		assertEquals("[Chen76, Codd70, RahmB01]", o("soO2", "title").keySet().toString());
		assertEquals("[Codd70, MadhavanBR01, SelingerACLP79]", o("soO3", "title").keySet().toString());

		wrongType("$soX := union($soD, queryInstances(\"Publication@ACM\", \"year > 1900\"));", "(Publication@DBLP vs. Publication@ACM)");
		wrongType("$soX := intersect(aggregate($soD, $soS), aggregate(range($soPA)));", "(Publication@DBLP,ACM vs. Author@DBLP)");
	}

	@Test
	public void composeWithCombiningConstants() throws Exception
	{
		galvaVia.executeScript(START + "$soDG := compose($soS, ACM_GS_PublicationSame);"
			+ "$soW := compose($soS1, inverse($soS), [0.75, 0.25], %MAXIMUM);"
			+ "$soCo := compose($soPA, inverse($soPA), %AVERAGE, %COUNT);"
			+ "$soRl := compose($soPA, inverse($soPA), %MINIMUM, %RELATIVELEFT);"
			+ "$soJa := compose($soPA, inverse($soPA), %MAXIMUM, %JACCARD, 0.7);"
			+ "$soACo := compose(aggregate($soPA), inverse(aggregate($soPA)), %AVERAGE, %COUNT);");
		assertEquals("{Codd70>gs-codd=1.0/1, MadhavanBR01>gs-cupid=1.0/1}", mr("soDG").toString());
		// .75 * ([year] - 1960) / 50 + .25 * 1
		assertEquals("{Codd70>Codd70=0.4/1, MadhavanBR01>MadhavanBR01=0.865/1, SelingerACLP79>SelingerACLP79=0.535/1}", mr("soW").toString());
		// co-authors: MadhavanBR01 has 3 authors, RahmB01 2 of them, SelingerACLP79 2, Codd70 and Chen76 1
		String self = "Chen76>Chen76=1.0/1, Codd70>Codd70=1.0/1, MadhavanBR01>MadhavanBR01=";
		assertEquals("{" + self + "3.0/3, MadhavanBR01>RahmB01=2.0/2, RahmB01>MadhavanBR01=2.0/2, RahmB01>RahmB01=2.0/2, "
			+ "SelingerACLP79>SelingerACLP79=2.0/2}", mr("soCo").toString());
		assertEquals(mr("soCo").toString(), amr("soACo", null).toString());
		assertEquals("{" + self + "1.0/3, MadhavanBR01>RahmB01=0.667/2, RahmB01>MadhavanBR01=1.0/2, RahmB01>RahmB01=1.0/2, "
			+ "SelingerACLP79>SelingerACLP79=1.0/2}", mr("soRl").toString());
		// Jaccard 2/3 of the two papers drops below 0.7
		assertEquals("{" + self + "1.0/3, RahmB01>RahmB01=1.0/2, SelingerACLP79>SelingerACLP79=1.0/2}", mr("soJa").toString());
	}

	@Test
	public void setOperationsOnAggregatedObjectsAndMappingResults() throws Exception
	{
		galvaVia.executeScript(START + "$soA := queryInstances(\"Publication@ACM\", \"year > 1900\"); $soAg := aggregate($soD, $soS);"
			+ "$soAu := union($soAg, aggregate($soA)); $soAi := intersect($soAg, aggregate($soD)); $soAd := diff($soAg, aggregate($soD));"
			+ "$soGa := aggregate($soPA); $soGb := aggregate(map(queryInstances(\"Publication@DBLP\", \"year > 2000\"), DBLP_PublicationAuthors));"
			+ "$soMu := union($soGa, $soGb); $soMi := intersect($soGa, $soGb); $soMd := diff($soGa, $soGb);"
			+ "$soRed := deleteRedundant(union(group($soPA, %GROUPLEFT), $soGa)); $soInv := inverse($soMd); $soRng := range($soRed);");
		assertEquals("[" + S1 + ", Chen76, RahmB01]", ao("soAg", null));
		assertEquals("[1327492, 320440, 362685, 362685+Codd70, 582099, 582099+SelingerACLP79, 672191, 672191+MadhavanBR01, Chen76, RahmB01]", ao("soAu", null));
		assertEquals("[Chen76, RahmB01]", ao("soAi", null));
		assertEquals("[" + S1 + "]", ao("soAd", null));
		String two = "MadhavanBR01>Erhard Rahm=1.0/2, MadhavanBR01>Jayant Madhavan=1.0/2, MadhavanBR01>Philip A. Bernstein=1.0/2, "
			+ "RahmB01>Erhard Rahm=1.0/2, RahmB01>Philip A. Bernstein=1.0/2";
		String one = "Chen76>Peter P. Chen=1.0/1, Codd70>E. F. Codd=1.0/1, ";
		String sel = "SelingerACLP79>Morton M. Astrahan=1.0/1, SelingerACLP79>Patricia G. Selinger=1.0/1";
		assertEquals("{" + one + two + ", " + sel + "}", amr("soMu", null).toString());
		assertEquals("{" + two + "}", amr("soMi", null).toString());
		assertEquals("{" + one + sel + "}", amr("soMd", null).toString());
		assertTrue(amr("soInv", null).containsKey("Morton M. Astrahan>SelingerACLP79"));
		// the single authors lie within the groups of their papers; Codd and Chen are both
		assertEquals("{Chen76>Peter P. Chen=1.0/2, Codd70>E. F. Codd=1.0/2, MadhavanBR01>Erhard Rahm+Jayant Madhavan+Philip A. Bernstein=1.0/1, "
			+ "RahmB01>Erhard Rahm+Philip A. Bernstein=1.0/1, SelingerACLP79>Morton M. Astrahan+Patricia G. Selinger=1.0/1}", amr("soRed", null).toString());
		assertEquals("[E. F. Codd, Erhard Rahm+Jayant Madhavan+Philip A. Bernstein, Erhard Rahm+Philip A. Bernstein, "
			+ "Morton M. Astrahan+Patricia G. Selinger, Peter P. Chen]", ao("soRng", null));
	}

	@Test
	public void aggregation() throws Exception
	{
		galvaVia.executeScript(START + "$soA := queryInstances(\"Publication@ACM\", \"year > 1900\");"
			+ "$soAg := aggregate([$soD, $soA], $soS1, 0.3); $soAs := aggregateStep(aggregate($soA), inverse($soS1));"
			+ "$soDis := disAggregate($soAs, \"DBLP\"); $soSl := aggregateStep(aggregate($soPA), $soS, 1);"
			+ "$soMl := disAggregate($soSl, \"ACM\", \"DBLP\"); $soMr := disAggregate(aggregateStep(aggregate(inverse($soPA)), $soS, 0), \"DBLP\", \"ACM\");"
			+ "$soSa := aggregateStep(aggregate($soPA), aggregate($soS), 1); $soGr := group($soPA, %GROUPRIGHT);"
			+ "$soP3 := map(queryInstances(\"Publication@DBLP\", \"year < 1980\"), DBLP_PublicationAuthors);"
			+ "$soC := cardinality($soS) * 1000 + cardinality($soP3) * 100 + cardinality(inverse($soP3)) * 10 + cardinality($soPA);"
			+ "$soN := count($soD) * 10000 + count($soSl) * 100 + count($soSa); $soMin := min(count($soAg), count($soGr), 9); $soMax := max(count($soGr), 7.5);");
		// with confidence 0.3 Codd70 (0.2) stays apart from 362685; the same mapping keeps its confidences
		assertEquals("[1327492, 320440, 362685, 582099+SelingerACLP79, 672191+MadhavanBR01, Chen76, Codd70, RahmB01]", ao("soAg", null));
		assertEquals("{Codd70>362685=0.2/1, MadhavanBR01>672191=0.82/1, SelingerACLP79>582099=0.38/1}", mr("soS1").toString());
		// a step keeps the groups and adds each one grown by its partner
		assertEquals("[1327492, 320440, 362685, 362685+Codd70, 582099, 582099+SelingerACLP79, 672191, 672191+MadhavanBR01]", ao("soAs", null));
		assertEquals("[Codd70, MadhavanBR01, SelingerACLP79]", o("soDis", "title").keySet().toString());
		String acm = "362685>E. F. Codd=1.0/1, 582099>Morton M. Astrahan=1.0/1, 582099>Patricia G. Selinger=1.0/1, "
			+ "672191>Erhard Rahm=1.0/1, 672191>Jayant Madhavan=1.0/1, 672191>Philip A. Bernstein=1.0/1";
		assertEquals("{" + acm + "}", mr("soMl").toString());
		assertEquals("{E. F. Codd>362685=1.0/1, Erhard Rahm>672191=1.0/1, Jayant Madhavan>672191=1.0/1, Morton M. Astrahan>582099=1.0/1, "
			+ "Patricia G. Selinger>582099=1.0/1, Philip A. Bernstein>672191=1.0/1}", mr("soMr").toString());
		assertEquals("1.0/1", amr("soGr", null).get("MadhavanBR01+RahmB01>Erhard Rahm"));
		assertEquals(1234, galvaVia.getInteger("soC"));
		assertEquals(51515, galvaVia.getInteger("soN"));
		assertEquals(7, galvaVia.getInteger("soMin"));
		assertEquals(7.5f, galvaVia.getFloat("soMax"), 0);
	}

	@Test
	public void attributes() throws Exception
	{
		galvaVia.executeScript(START + "$soL := queryInstances(\"Publication@DBLP\", \"year < 1977\");"
			+ "setAttr(&soL, \"soLabel\", \"concat([venue], ' ', [year])\"); groupAttr(&soPA, \"soAuthors\", \"count([name])\");"
			+ "$soAg := aggregate($soD, $soS); setAttr(&soAg, \"venue\", \"[DBLP.venue]\"); setAttr(&soAg, \"vy\", \"concat([venue], '/', [ACM.year])\");"
			+ "$soAm := aggregate($soPA, $soS); setAttr(&soAm, \"_confidence\", \"([domain.DBLP.year] - 1960) / 50\");"
			+ "groupAttr(&soAm, \"n\", \"count([DBLP.name])\"); $soAh := aggregate($soPA, $soS); setAttr(&soAh, \"_confidence\", \"[_confidence] / 4\");");
		assertEquals("{Chen76=TODS 1976, Codd70=CACM 1970}", o("soD", "soLabel").toString());
		assertEquals(AUTHORS, o("soD", "soAuthors").toString());
		assertEquals("[362685+Codd70 CACM, 582099+SelingerACLP79 SIGMOD, 672191+MadhavanBR01 VLDB, Chen76 TODS, RahmB01 VLDB J.]", ao("soAg", "venue"));
		assertEquals("[362685+Codd70 CACM/1970, 582099+SelingerACLP79 SIGMOD/1979, 672191+MadhavanBR01 VLDB/2001, Chen76 null, RahmB01 null]", ao("soAg", "vy"));
		// confidence ([year of the DBLP publication] - 1960) / 50, the number of author correspondences fused to the publication
		TreeMap<String, String> am = amr("soAm", "n");
		assertEquals(9, am.size());
		assertEquals("0.2/1", am.get("362685+Codd70 1>E. F. Codd"));
		assertEquals("0.38/1", am.get("582099+SelingerACLP79 2>Morton M. Astrahan"));
		assertEquals("0.82/1", am.get("672191+MadhavanBR01 3>Jayant Madhavan"));
		assertEquals("0.32/1", am.get("Chen76 1>Peter P. Chen"));
		assertEquals("0.82/1", am.get("RahmB01 2>Erhard Rahm"));
		assertEquals("[0.25/1]", new java.util.TreeSet<String>(amr("soAh", null).values()).toString());

		galvaVia.executeScript("deleteAttribute($soD, \"soAuthors\"); deleteAttribute($soL, \"soLabel\");"
			+ "$soG := queryInstances(\"Publication@GS\", \"year > 2005\"); deleteAttribute($soG);");
		assertEquals("{}", o("soD", "soAuthors").toString() + o("soD", "soLabel").toString().substring(2));
		assertEquals(5, o("soD", "title").size());
		assertEquals("{gs-mapreduce=gs-mapreduce}", o("soG", "gsid").toString() + o("soG", "title").toString().substring(2));
		galvaVia.executeScript("setCache(\"off\"); $soG := getInstances($soG); setCache(\"on\");");
		assertEquals("{gs-mapreduce=2008}", o("soG", "year").toString());
	}
}
