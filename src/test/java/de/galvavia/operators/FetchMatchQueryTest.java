package de.galvavia.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.galvavia.GalvaViaFixture;
import de.galvavia.GalvaViaImpl;
import de.galvavia.exception.FulltextSearchException;
import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.ParseException;
import de.galvavia.export.java.AggregatedCorrespondence;
import de.galvavia.export.java.Correspondence;
import de.galvavia.export.java.ObjectInstance;

/**
 * Fetching, mapping, attribute matching, queries and search as script operators on the example sources:
 * DBLP (MariaDB), ACM (XML file), GS (eXist). $fmD, $fmA, $fmG hold all publications of each source.
 * Objects are named by their id value after the last '/', pairs as domain=range [confidence].
 */
public class FetchMatchQueryTest
{
	/**
	 * One engine serves every test of the class, and its script variables outlive each test. Every
	 * test reads $fmD, $fmA and $fmG as they are set here.
	 */
	private static GalvaViaImpl galvaVia;

	@BeforeClass
	public static void start() throws Exception
	{
		galvaVia = GalvaViaFixture.start();
		// year > 0 holds for every publication, so these three variables hold each source entire.
		run("$fmD := queryInstances(`Publication@DBLP`, `year > 0`); $fmA := queryInstances(`Publication@ACM`, `year > 0`);"
			+ "$fmG := queryInstances(`Publication@GS`, `year > 0`);");
	}

	@AfterClass
	public static void shutdown() throws Exception
	{
		galvaVia.shutdown();
	}

	/** runs a script with ` for " */
	private static void run(String script) throws Exception
	{
		// Every backtick becomes a double quote, so a script written here cannot contain a literal
		// backtick.
		galvaVia.executeScript(script.replace('`', '"'));
	}

	private static String key(ObjectInstance o)
	{
		String id = o.getIdAttributeValue();
		// Takes the id from just after its last '/', e.g. "journals/cacm/Codd70" gives "Codd70".
		// An id without '/' is kept whole, because lastIndexOf yields -1.
		return id.substring(id.lastIndexOf('/') + 1);
	}

	/** the objects of a variable, in their order */
	private static List<String> list(String var) throws Exception
	{
		List<String> result = new ArrayList<String>();
		// Keeps the result's order so that sort results can be checked. Callers wrap the list in
		// set() where order does not matter.
		for (ObjectInstance o : galvaVia.getObjectInstances(var).objectInstances)
			result.add(key(o));
		return result;
	}

	/** the correspondences of a variable, in their order, with the confidence rounded to 3 places */
	private static List<String> pairs(String var, boolean confidence) throws Exception
	{
		List<String> result = new ArrayList<String>();
		for (Correspondence c : galvaVia.getMappingResult(var).correspondences)
			result.add(key(c.getInputObject()) + "=" + key(c.getOutputObject())
				+ (confidence ? " " + Math.round(c.getConfidence() * 1000) / 1000f : ""));
		return result;
	}

	/**
	 * A sorted set, so results compare regardless of the order they arrive in, and duplicates
	 * count once.
	 */
	private static TreeSet<String> set(Collection<String> values)
	{
		return new TreeSet<String>(values);
	}

	private static TreeSet<String> set(String... values)
	{
		return set(Arrays.asList(values));
	}

	@Test
	public void fetchesFromTheSqlXmlFileAndXmlDatabaseSources() throws Exception
	{
		// Empties the cache first, so the instance mappings counted below hold only the objects
		// fetched in this test.
		galvaVia.emptyCache();
		// fmN packs three counts as digits, DBLP * 100 + ACM * 10 + GS: 4, 4 and 3 give 443. Each
		// count must stay below 10.
		run("$fmD2 := queryInstances(`Publication@DBLP`, `year > 1975`); $fmA2 := queryInstances(`Publication@ACM`, `year > 1975`);"
			+ "$fmG2 := queryInstances(`Publication@GS`, `year > 2000`); getInstances($fmD2); getInstances($fmA2); getInstances($fmG2);"
			+ "$fmN := count(loadMapResult(`DBLP_PublicationInstances`)) * 100 + count(loadMapResult(`ACM_PublicationInstances`)) * 10"
			+ " + count(loadMapResult(`GS_PublicationInstances`)); $fmL := count(loadInstances(`Publication@GS`));"
			+ "$fmQL := queryInstances(`Publication@DBLP`, [`year < 1971`, `venue = 'VLDB'`]);");
		assertEquals(set("SelingerACLP79", "Chen76", "MadhavanBR01", "RahmB01"), set(list("fmD2")));
		assertEquals(set("320440", "582099", "672191", "1327492"), set(list("fmA2")));
		assertEquals(set("gs-cupid", "gs-survey", "gs-mapreduce"), set(list("fmG2")));
		assertEquals(443, galvaVia.getInteger("fmN")); // each object mapped to itself by its instance mapping
		assertEquals(4, galvaVia.getInteger("fmL")); // all of GS is cached
		// A list of conditions yields the objects that meet any of them: Codd70 by year and
		// MadhavanBR01 by venue.
		assertEquals(set("Codd70", "MadhavanBR01"), set(list("fmQL")));
		try
		{
			// Author@DBLP has no query mapping, so this fails when executed, not when parsed.
			run("$fmX := queryInstances(`Author@DBLP`, `name = 'Erhard Rahm'`);");
			fail();
		}
		catch (OperatorExecutionException e)
		{
			assertTrue(e.getMessage().contains("Could not find query mapping"));
		}
	}

	@Test
	public void mapsTraversesAndComposesByMappingNames() throws Exception
	{
		run("$fmM := map($fmD, DBLP_PublicationAuthors); $fmT := traverse($fmD, [DBLP_ACM_PublicationSame, ACM_PublicationAuthors]);"
			+ "$fmS := traverseSame($fmD, `GS`); $fmC := compose(map($fmD, DBLP_ACM_PublicationSame), `ACM_PublicationAuthors`);"
			+ "$fmAT := count(traverse(aggregate($fmD), PublicationAuthor));");
		assertEquals(9, pairs("fmM", false).size());
		assertEquals(set("E. F. Codd", "P. Griffiths Selinger", "M. M. Astrahan", "Jayant Madhavan", "Philip A. Bernstein", "Erhard Rahm"),
			set(list("fmT")));
		assertEquals(set("gs-codd", "gs-cupid"), set(list("fmS"))); // DBLP -> ACM by equal title -> GS by equal title
		assertEquals(set("Codd70=E. F. Codd", "SelingerACLP79=P. Griffiths Selinger", "SelingerACLP79=M. M. Astrahan",
			"MadhavanBR01=Jayant Madhavan", "MadhavanBR01=Philip A. Bernstein", "MadhavanBR01=Erhard Rahm"), set(pairs("fmC", false)));
		assertEquals(7, galvaVia.getInteger("fmAT")); // the DBLP authors through the mapping type

		// Deleting with a set of objects removes only their correspondences, so 7 of the 9 stay;
		// deleting without a set removes all. With the cache off, map must give the cached pairs
		// and confidences, and afterwards the 9 pairs are stored again.
		run("deleteMapResult(queryInstances($fmD, `[year] = '1979'`), `DBLP_PublicationAuthors`);"
			+ "$fmL1 := count(loadMapResult(`DBLP_PublicationAuthors`)); deleteMapResult(`DBLP_PublicationAuthors`);"
			+ "$fmL2 := count(loadMapResult(`DBLP_PublicationAuthors`)); setCache(`off`); $fmM2 := map($fmD, DBLP_PublicationAuthors);"
			+ "setCache(`on`); $fmL3 := count(loadMapResult(`DBLP_PublicationAuthors`));");
		assertEquals(7, galvaVia.getInteger("fmL1")); // without Selinger's two authors
		assertEquals(0, galvaVia.getInteger("fmL2"));
		assertEquals(set(pairs("fmM", true)), set(pairs("fmM2", true)));
		assertEquals(9, galvaVia.getInteger("fmL3"));

		// an attribute that is null on one object and that no query uses: through an XML file and an SQL mapping
		run("$fmN := $fmD; setAttr(&fmN, `nv`, `nullif([venue], 'VLDB')`); setCache(`off`);"
			+ "$fmNX := map($fmN, DBLP_ACM_PublicationSame); $fmNS := map($fmN, DBLP_PublicationAuthors); setCache(`on`); deleteAttribute($fmN, `nv`);");
		assertEquals(3, pairs("fmNX", false).size());
		assertEquals(9, pairs("fmNS", false).size());
		try
		{
			// An unknown cache mode is a parse error that names setCache.
			run("setCache(`sometimes`);");
			fail();
		}
		catch (ParseException e)
		{
			assertTrue(e.getMessage().contains("setCache"));
		}
	}

	/**
	 * Chen76 vs 320440: "... MODEL - TOWARD ..." (61 chars) vs "... MODEL: TOWARD ..." (60): trigrams (blank padded)
	 * 63 and 62 of which 59 common: 118/125; edit distance 2: 59/61; longest common suffix " TOWARD A UNIFIED VIEW OF DATA": 30/61.
	 */
	@Test
	public void attrMatchScoresByTrigramEditDistanceAndAffix() throws Exception
	{
		// Without an algorithm name the match is by trigram, so fmTri shows the trigram score
		// 0.944. An integer in place of the threshold keeps the best n per domain object. A
		// mapping result as the only operand is refined rather than matched anew.
		run("$fmTri := attrMatch($fmD, $fmA, 0.5, `[title]`, `[title]`); $fmEd := attrMatch($fmD, $fmA, `editdist`, 0.8, `[title]`, `[title]`);"
			+ "$fmAff := attrMatch($fmD, $fmA, `affix`, 0.4, `[title]`, `[title]`);"
			+ "$fmTop := attrMatch(queryInstances($fmD, `[year] = '2001'`), $fmA, 2, `[title]`, `[title]`);"
			+ "$fmTwo := attrMatch($fmD, $fmG, `trigram`, 0.5, `[title]`, `[title]`, `[year]`, `[year]`);"
			+ "$fmMr := attrMatch($fmTri, `editdist`, 0.97, `[title]`, `[title]`);");
		// Ends with a comma so that a fourth pair can be appended before split(",").
		String same = "Codd70=362685 1.0,SelingerACLP79=582099 1.0,MadhavanBR01=672191 1.0,";
		assertEquals(set((same + "Chen76=320440 0.944").split(",")), set(pairs("fmTri", true)));
		assertEquals(set((same + "Chen76=320440 0.967").split(",")), set(pairs("fmEd", true)));
		assertEquals(set((same + "Chen76=320440 0.492").split(",")), set(pairs("fmAff", true)));
		// The threshold of 0.97 lies above Chen76's 0.967, so only the three equal titles remain.
		assertEquals(set(same.split(",")), set(pairs("fmMr", true)));
		// the two best of each: "GENERIC SCHEMA MATCHING WITH CUPID" vs "MAPREDUCE: ..." 6/93;
		// "A SURVEY OF APPROACHES TO AUTOMATIC SCHEMA MATCHING" vs the Cupid title 34/89, vs Codd's title 10/109
		assertEquals(set("MadhavanBR01=672191 1.0", "MadhavanBR01=1327492 0.065", "RahmB01=672191 0.382", "RahmB01=362685 0.092"),
			set(pairs("fmTop", true)));
		// both attributes equal (upper case) only for three
		assertEquals(set("Codd70=gs-codd 1.0", "MadhavanBR01=gs-cupid 1.0", "RahmB01=gs-survey 1.0"), set(pairs("fmTwo", true)));
		try
		{
			// An unknown algorithm name is a parse error that names it.
			run("$fmX := attrMatch($fmD, $fmA, `soundex`, 0.5, `[title]`, `[title]`);");
			fail();
		}
		catch (ParseException e)
		{
			assertTrue(e.getMessage().contains("soundex"));
		}
	}

	/**
	 * Numbers (INT expressions) score 1 - difference / larger absolute value, equal ones (also two zeros) 1;
	 * instr(title, 'XML') is 0 for every title.
	 */
	@Test
	public void attrMatchComparesNumbers() throws Exception
	{
		// instr is 0 on both sides, so in fmZ the number pair leaves each score as by title alone.
		// The mapping in fmZm holds only the three same pairs, and each scores 1.
		run("$fmZ := attrMatch($fmD, $fmA, `editdist`, 0.8, `[title]`, `[title]`, `instr([title], 'XML')`, `instr([title], 'XML')`);"
			+ "$fmZm := attrMatch(map($fmD, DBLP_ACM_PublicationSame), `editdist`, 0.8, `instr([title], 'XML')`, `instr([title], 'XML')`);"
			+ "$fmMix := attrMatch($fmD, $fmA, `editdist`, 0.8, `[title]`, `[title]`, `[year]`, `year(concat([year], '-01-01'))`);"
			+ "$fmLen := attrMatch($fmD, $fmA, `trigram`, 0.99, `length([title])`, `length([title])`);");
		String same = "Codd70=362685 1.0,SelingerACLP79=582099 1.0,MadhavanBR01=672191 1.0";
		assertEquals(set((same + ",Chen76=320440 0.967").split(",")), set(pairs("fmZ", true)));
		assertEquals(set(same.split(",")), set(pairs("fmZm", true)));
		// a text and a number compare as texts
		assertEquals(set((same + ",Chen76=320440 0.967").split(",")), set(pairs("fmMix", true)));
		// a single number by trigram: the trigrams of its digits; 61 and 60 differ
		assertEquals(set(same.split(",")), set(pairs("fmLen", true)));
	}

	@Test
	public void queriesFilterBuildJoinAndSort() throws Exception
	{
		// '{title}' and {year} are filled in from each object of the second operand. The title
		// equality is case sensitive.
		run("$fmQ1 := queryInstances($fmD, `[year] > 1975 and [venue] like 'VLDB%'`); $fmQ2 := queryInstances($fmD, $fmG, `[title] = '{title}'`);"
			+ "$fmQ3 := queryInstances(`Publication@GS`, $fmA, `title = '{title}'`);"
			+ "$fmQ4 := queryMapResult(`Publication@DBLP`, $fmG, `year = {year}`); $fmQ5 := queryMapResult($fmD, $fmG, `[year] = {year}`);"
			+ "$fmJ := joinMapResult($fmD, $fmG, `[domain.year] = [range.year]`); $fmM := attrMatch($fmD, $fmA, 0.3, `[title]`, `[title]`);"
			+ "$fmQ6 := queryMapResult($fmM, `[_confidence] < 1`); $fmQ7 := queryMapResult($fmM, `[domain.year] <> [range.year]`);"
			+ "$fmQT := queryTraverse(`Publication@DBLP`, `year < 1975`, DBLP_PublicationAuthors);"
			+ "$fmQS := queryTraverseSame(`Publication@DBLP`, `year < 1975`, `GS`);"
			+ "$fmS := sort($fmD, `[year] desc, [title]`); $fmSM := sort($fmQ6, `[_confidence] desc`);");
		assertEquals(set("MadhavanBR01", "RahmB01"), set(list("fmQ1")));
		assertEquals(set("Codd70", "MadhavanBR01"), set(list("fmQ2"))); // the survey's title differs in case
		assertEquals(set("gs-codd", "gs-cupid", "gs-mapreduce"), set(list("fmQ3")));
		// These pairs run from the GS object to the DBLP object, while joinMapResult puts DBLP on
		// the domain side.
		TreeSet<String> byYear = set("gs-codd=Codd70", "gs-cupid=MadhavanBR01", "gs-cupid=RahmB01", "gs-survey=MadhavanBR01", "gs-survey=RahmB01");
		assertEquals(byYear, set(pairs("fmQ4", false)));
		assertEquals(byYear, set(pairs("fmQ5", false)));
		assertEquals(set("Codd70=gs-codd", "MadhavanBR01=gs-cupid", "RahmB01=gs-cupid", "MadhavanBR01=gs-survey", "RahmB01=gs-survey"),
			set(pairs("fmJ", false)));
		// Of fmM, only these two pairs join publications of different years.
		assertEquals(set("Codd70=320440", "Chen76=362685"), set(pairs("fmQ7", false)));
		assertEquals(Arrays.asList("E. F. Codd"), list("fmQT"));
		assertEquals(Arrays.asList("gs-codd"), list("fmQS"));
		// Ties on year fall to the title, so RahmB01 ("A SURVEY ...") comes before MadhavanBR01,
		// both from 2001.
		assertEquals(Arrays.asList("RahmB01", "MadhavanBR01", "SelingerACLP79", "Chen76", "Codd70"), list("fmS"));
		// Checked as a list, so the descending order of confidence counts as well.
		assertEquals(Arrays.asList("Chen76=320440 0.944", "RahmB01=672191 0.382", "Chen76=362685 0.336", "Codd70=320440 0.322"),
			pairs("fmSM", true));

		// an AMR by its confidence ([year] - 1960) / 50, its fused author count n, and its confidence again
		run("$fmAm := aggregate(map($fmD, DBLP_PublicationAuthors)); setAttr(&fmAm, `_confidence`, `([domain.DBLP.year] - 1960) / 50`);"
			+ "groupAttr(&fmAm, `n`, `count([DBLP.name])`);"
			+ "$fmAq := queryMapResult($fmAm, `[_confidence] > 0.3 and [domain.n] > 1 or [_confidence] < 0.25`);");
		// The confidences are Codd70 .2, SelingerACLP79 .38, MadhavanBR01 and RahmB01 .82. "and"
		// binds before "or", so Codd70 passes by < 0.25 alone.
		TreeSet<String> groups = new TreeSet<String>();
		// The member with an empty datasource carries the fused attributes and is not a
		// publication, so it is skipped.
		for (AggregatedCorrespondence c : galvaVia.getAggregatedMappingResult("fmAq").correspondences)
			for (ObjectInstance o : c.getInputObject().objectInstances)
				if (!o.getDatasource().isEmpty())
					groups.add(key(o));
		assertEquals(set("Codd70", "SelingerACLP79", "MadhavanBR01", "RahmB01"), groups); // not Chen76: .32, one author
	}

	@Test
	public void searchesThroughASearchMappingTheCacheAndTheFulltextIndex() throws Exception
	{
		// Space-separated keywords match any one of them, while AND needs both: "Cupid Relational"
		// finds three and "Schema AND Survey" finds one.
		run("$fmS1 := searchInstances(`Publication@DBLP`, `Schema`); $fmS2 := searchInstances(`Publication@DBLP`, `Schema AND Survey`);"
			+ "$fmS3 := searchInstances(`Publication@DBLP`, `Cupid Relational`); $fmS4 := searchInstances($fmD, `rahm`);"
			+ "$fmS5 := searchInstances($fmD, `rahm`, map($fmD, DBLP_PublicationAuthors));"
			+ "$fmS6 := searchInstances($fmD, `relational AND selinger`, map($fmD, DBLP_PublicationAuthors));"
			+ "$fmS7 := searchInstances(aggregate($fmD, map($fmD, DBLP_ACM_PublicationSame)), `1970`);");
		assertEquals(set("MadhavanBR01", "RahmB01"), set(list("fmS1")));
		assertEquals(set("RahmB01"), set(list("fmS2")));
		assertEquals(set("Codd70", "SelingerACLP79", "MadhavanBR01"), set(list("fmS3")));
		assertEquals(set("RahmB01"), set(list("fmS4"))); // in the pubkey
		assertEquals(set("RahmB01", "MadhavanBR01"), set(list("fmS5"))); // and an author of Cupid
		assertEquals(set("SelingerACLP79"), set(list("fmS6")));
		assertEquals(1, galvaVia.getAggregatedObjects("fmS7").size()); // Codd70 with 362685
		assertEquals(2, galvaVia.getAggregatedObjects("fmS7").getAggregatedObject(0).size());

		// words with the index, parts of words without
		assertEquals(set("ACM 672191", "DBLP MadhavanBR01", "GS gs-cupid"), fulltext("Cupid", true));
		assertEquals(fulltext("Cupid", true), fulltext("Cupid", false));
		assertEquals(set("ACM 672191", "DBLP MadhavanBR01", "DBLP RahmB01", "GS gs-cupid"), fulltext("Schema Matching", true));
		// With the index only whole words match, so the fragment "Mod" finds nothing. Without the
		// index it matches inside words.
		assertEquals(set(), fulltext("Mod", true));
		assertEquals(set("ACM 362685", "ACM 320440", "DBLP Codd70", "DBLP Chen76", "GS gs-codd"), fulltext("Mod", false));
		try
		{
			// A query of blanks only throws rather than returning an empty result.
			galvaVia.fulltextSearch(" ", false);
			fail();
		}
		catch (FulltextSearchException e)
		{
		}
	}

	@Test
	public void searchMappingTakesKeywordsAsWritten() throws Exception
	{
		// Keywords reach the search mapping as written. A leading AND, a doubled space, '$' or an
		// apostrophe must not break the query, and Cupid is found each time.
		run("$fmK1 := searchInstances(`Publication@DBLP`, `AND Cupid`); $fmK2 := searchInstances(`Publication@DBLP`, `Cupid  Relational`);"
			+ "$fmK3 := searchInstances(`Publication@DBLP`, `Cupid US$`); $fmK4 := searchInstances(`Publication@DBLP`, `Cupid Codd's`);");
		assertEquals(set("MadhavanBR01"), set(list("fmK1"))); // no dangling AND
		assertEquals(set("Codd70", "SelingerACLP79", "MadhavanBR01"), set(list("fmK2"))); // no empty keyword between the spaces
		assertEquals(set("MadhavanBR01"), set(list("fmK3")));
		assertEquals(set("MadhavanBR01"), set(list("fmK4")));
	}

	private static TreeSet<String> fulltext(String query, boolean index) throws Exception
	{
		// Entries read "source key", e.g. "DBLP MadhavanBR01".
		TreeSet<String> result = new TreeSet<String>();
		for (ObjectInstance o : galvaVia.fulltextSearch(query, index).objectInstances)
			result.add(o.getDatasource() + " " + key(o));
		return result;
	}
}
