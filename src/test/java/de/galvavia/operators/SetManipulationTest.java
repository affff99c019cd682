/*
 * Tests SetManipulation's compose, and one error of union, on two small id mappings whose combined
 * confidences were worked out by hand. The setup opens one CacheDB and gives it arrays indexed by
 * logical source id, slot 0 left null. Every test then shares that cache and the SetManipulation
 * built on it, and the connection is closed once after all of them. The helper mr builds a mapping
 * from float rows, and conf reads one confidence back, returning -1 when the pair is absent.
 */
package de.galvavia.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.galvavia.TestConfig;
import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.log.PerformanceLogger;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.AbstractMappingResultId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.CorrespondenceMeta;
import de.galvavia.model.MappingResultId;

/**
 * The combining constants of compose on id sets worked out by hand (the set operators on the example's data:
 * SetAggregateAttributeTest). Logical sources: 1 Publication@DBLP, 2 Publication@ACM, 3 Author@DBLP.
 */
public class SetManipulationTest {

	private static CacheDB cache;
	private static SetManipulation ops;

	@BeforeClass
	public static void setUp() throws Exception
	{
		cache = new CacheDB(TestConfig.ini(), false, Logger.getAnonymousLogger());
		cache.objecttypes = new String[] { null, "Publication", "Publication", "Author" };
		cache.datasources = new String[] { null, "DBLP", "ACM", "DBLP" };
		cache.objecttypesById = new String[] { null, "Publication", "Author" };
		ops = new SetManipulation(cache, new PerformanceLogger("test"));
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		cache.dbHandler.closeDatabaseConnection();
	}

	/** pairs as {domain, range, confidence, occurrence} */
	private static MappingResultId mr(int in, int out, float[]... pairs)
	{
		// in and out are the logical source ids of the domain and the range, so mr(1, 3, ...) maps
		// Publication@DBLP to Author@DBLP.
		MappingResultId result = new MappingResultId(in, out);
		for (float[] p : pairs)
			result.correspondences.put(new CorrespondenceIds((int) p[0], (int) p[1]), new CorrespondenceMeta(p[2], (int) p[3], -1));
		return result;
	}

	private static float conf(AbstractMappingResultId m, int domain, int range)
	{
		CorrespondenceMeta meta = m.correspondences.get(new CorrespondenceIds(domain, range));
		// -1 is outside the range any combining function here yields, so an asserted value never
		// matches a dropped pair.
		return meta == null ? -1 : meta.confidence;
	}

	@Test
	public void composeWithHorizontalAndVerticalConstants() throws Exception
	{
		// x1->y1 1, x1->y2 .5, x2->y2 1, x2->y3 .5; y1->z1 .5, y2->z1 1, y3->z2 1
		MappingResultId a = mr(1, 3, new float[] { 1, 11, 1, 1 }, new float[] { 1, 12, 0.5f, 1 },
			new float[] { 2, 12, 1, 1 }, new float[] { 2, 13, 0.5f, 1 });
		MappingResultId b = mr(3, 2, new float[] { 11, 101, 0.5f, 1 }, new float[] { 12, 101, 1, 1 },
			new float[] { 13, 102, 1, 1 });
		// Averaging each path and then the paths: x1 reaches z1 via y1 as (1+.5)/2 = .75 and via
		// y2 as (.5+1)/2 = .75, so the result is .75 with occurrence 2, one for each path.
		MappingResultId c = ops.compose(a, b);                   // %AVERAGE, %AVERAGE
		assertEquals(3, c.size());
		assertEquals(0.75f, conf(c, 1, 101), 1e-6);
		assertEquals(2, c.correspondences.get(new CorrespondenceIds(1, 101)).occurrence);
		assertEquals(1f, conf(c, 2, 101), 1e-6);
		c = ops.compose(a, b, 1, 1, 1, 2, 0);                    // %MINIMUM, %MAXIMUM
		assertEquals(0.5f, conf(c, 1, 101), 1e-6);
		// Path x1-y1-z1 gives .8*1+.2*.5 = .9 and x1-y2-z1 gives .8*.5+.2*1 = .6, and the minimum
		// keeps .6.
		c = ops.compose(a, b, 5, 0.8f, 0.2f, 1, 0);              // weights [.8,.2], %MINIMUM
		assertEquals(0.6f, conf(c, 1, 101), 1e-6);
		assertEquals(0.6f, conf(c, 2, 102), 1e-6);
		// With equal weights each path gets its mean: .75 for (x1,z1), 1 for (x2,z1) and .75 for
		// (x2,z2). Only the 1 reaches the last argument of .8, so one pair survives.
		assertEquals(1, ops.compose(a, b, 5, 1, 1, 5, 0.8f).size());
		// For (x2,z1), n = 1 path, Y(x2) = {y2,y3} and Y(z1) = {y1,y2}, so 2*1/(2+2) = .5. For
		// (x2,z2), Y(z2) = {y3}, so 2/(2+1) = 2/3.
		c = ops.compose(a, b, 5, 1, 1, 23, 0);                   // %RELATIVEBOTH 2n/(|Y(x)|+|Y(z)|)
		assertEquals(0.5f, conf(c, 2, 101), 1e-6);
		assertEquals(2 / 3f, conf(c, 2, 102), 1e-6);
		// For (x1,z1), 2 shared intermediates over a union of 2 gives 1. For (x2,z1), 1 shared
		// over the union {y1,y2,y3} gives 1/3.
		c = ops.compose(a, b, 5, 1, 1, 51, 0);                   // %JACCARD
		assertEquals(1f, conf(c, 1, 101), 1e-6);
		assertEquals(1 / 3f, conf(c, 2, 101), 1e-6);
		// The values match Cohen's kappa over the 3 intermediates. For (x2,z2), observed agreement
		// is 2/3 and chance agreement is 2/3*1/3 + 1/3*2/3 = 4/9, so (2/3-4/9)/(5/9) = .4.
		c = ops.compose(a, b, 5, 1, 1, 53, 0);                   // %KAPPA; (x2,z1) -0.5 < minConf
		assertEquals(2, c.size());
		assertEquals(1f, conf(c, 1, 101), 1e-6);
		assertEquals(0.4f, conf(c, 2, 102), 1e-6);
		try {
			ops.union(a, a, 99);
			fail();
		} catch (OperatorExecutionException e) {
			assertTrue(e.getMessage().contains("unknown combining function 99"));
		}
	}
}
