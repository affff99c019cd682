package de.galvavia.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.galvavia.TestConfig;
import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.log.PerformanceLogger;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.AbstractMappingResultId;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.CorrespondenceMeta;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;

/**
 * The set operators on id sets worked out by hand. Logical sources: 1 Publication@DBLP, 2 Publication@ACM,
 * 3 Author@DBLP; object types: 1 Publication, 2 Author.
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
		MappingResultId result = new MappingResultId(in, out);
		for (float[] p : pairs)
			result.correspondences.put(new CorrespondenceIds((int) p[0], (int) p[1]), new CorrespondenceMeta(p[2], (int) p[3], -1));
		return result;
	}

	/** groups as {sameId, objectId, ...}, objects from lds 1 unless >= 100 (lds 2) */
	private static AggregatedObjectsId ao(int type, int[]... groups)
	{
		AggregatedObjectsId result = new AggregatedObjectsId(type);
		for (int[] g : groups)
			for (int i = 1; i < g.length; i++)
				result.addObjectInstance(g[i], g[0], g[i] >= 100 ? 2 : type == 2 ? 3 : 1);
		return result;
	}

	private static float conf(AbstractMappingResultId m, int domain, int range)
	{
		CorrespondenceMeta meta = m.correspondences.get(new CorrespondenceIds(domain, range));
		return meta == null ? -1 : meta.confidence;
	}

	private static HashSet<Integer> set(Integer... ids)
	{
		return new HashSet<Integer>(Arrays.asList(ids));
	}

	@Test
	public void objectSetsAndWrongTypesNamingTheSources() throws Exception
	{
		ObjectInstancesId a = new ObjectInstancesId(1, set(1, 2, 3)), b = new ObjectInstancesId(1, set(2, 3, 4));
		assertEquals(set(1, 2, 3, 4), ops.union(a, b).objects);
		assertEquals(set(2, 3), ops.intersect(a, b).objects);
		assertEquals(set(1), ops.diff(a, b).objects);
		assertEquals(set(1, 2, 3), a.objects);
		try {
			ops.union(a, new ObjectInstancesId(2));
			fail();
		} catch (WrongTypeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("(Publication@DBLP vs. Publication@ACM)"));
		}
		try {
			ops.compose(mr(1, 3), mr(2, 3));
			fail();
		} catch (WrongTypeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("(Author@DBLP vs. Publication@ACM)"));
		}
		try {
			ops.union(ao(1, new int[] { 1, 1, 100 }), ao(2, new int[] { 1, 7 }));
			fail();
		} catch (WrongTypeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("(Publication@DBLP,ACM vs. Author@DBLP)"));
		}
	}

	@Test
	public void mappingResultsCombineConfidences() throws Exception
	{
		MappingResultId a = mr(1, 3, new float[] { 1, 10, 0.8f, 1 }, new float[] { 2, 20, 0.6f, 1 });
		MappingResultId b = mr(1, 3, new float[] { 1, 10, 0.4f, 3 }, new float[] { 3, 30, 1, 1 });
		MappingResultId u = ops.union(a, b);                     // weighted by occurrence
		assertEquals(3, u.size());
		assertEquals(0.5f, conf(u, 1, 10), 1e-6);
		assertEquals(4, u.correspondences.get(new CorrespondenceIds(1, 10)).occurrence);
		assertEquals(0.6f, conf(u, 2, 20), 1e-6);
		u = ops.union(a, b, 1);                                  // %MINIMUM, missing counts 0
		assertEquals(0.4f, conf(u, 1, 10), 1e-6);
		assertEquals(0f, conf(u, 3, 30), 1e-6);
		assertEquals(1f, conf(ops.union(a, b, 18), 3, 30), 1e-6); // %MERGEMAXIMUM
		u = ops.union(a, b, 0.75f, 0.25f);
		assertEquals(0.7f, conf(u, 1, 10), 1e-6);
		assertEquals(0.25f, conf(u, 3, 30), 1e-6);
		MappingResultId i = ops.intersect(a, b, 2);               // %MAXIMUM
		assertEquals(1, i.size());
		assertEquals(0.8f, conf(i, 1, 10), 1e-6);
		assertEquals(0.5f, conf(ops.intersect(a, b), 1, 10), 1e-6);
		MappingResultId d = ops.diff(a, b);
		assertEquals(1, d.size());
		assertEquals(0.6f, conf(d, 2, 20), 1e-6);
		MappingResultId inv = ops.inverse(a);
		assertEquals(3, inv.inputLDSId);
		assertEquals(0.8f, conf(inv, 10, 1), 1e-6);
		assertEquals(set(10, 20), ops.range(a).objects);
		assertEquals(0.8f, conf(a, 1, 10), 1e-6);                // inputs unchanged
		try {
			ops.union(a, b, 99);
			fail();
		} catch (OperatorExecutionException e) {
			assertTrue(e.getMessage().contains("unknown combining function 99"));
		}
	}

	@Test
	public void composeWithHorizontalAndVerticalConstants() throws Exception
	{
		// x1->y1 1, x1->y2 .5, x2->y2 1, x2->y3 .5; y1->z1 .5, y2->z1 1, y3->z2 1
		MappingResultId a = mr(1, 3, new float[] { 1, 11, 1, 1 }, new float[] { 1, 12, 0.5f, 1 },
			new float[] { 2, 12, 1, 1 }, new float[] { 2, 13, 0.5f, 1 });
		MappingResultId b = mr(3, 2, new float[] { 11, 101, 0.5f, 1 }, new float[] { 12, 101, 1, 1 },
			new float[] { 13, 102, 1, 1 });
		MappingResultId c = ops.compose(a, b);                   // %AVERAGE, %AVERAGE
		assertEquals(3, c.size());
		assertEquals(0.75f, conf(c, 1, 101), 1e-6);
		assertEquals(2, c.correspondences.get(new CorrespondenceIds(1, 101)).occurrence);
		assertEquals(1f, conf(c, 2, 101), 1e-6);
		c = ops.compose(a, b, 1, 1, 1, 2, 0);                    // %MINIMUM, %MAXIMUM
		assertEquals(0.5f, conf(c, 1, 101), 1e-6);
		c = ops.compose(a, b, 5, 0.8f, 0.2f, 1, 0);              // weights [.8,.2], %MINIMUM
		assertEquals(0.6f, conf(c, 1, 101), 1e-6);
		assertEquals(0.6f, conf(c, 2, 102), 1e-6);
		assertEquals(1, ops.compose(a, b, 5, 1, 1, 5, 0.8f).size());
		c = ops.compose(a, b, 5, 1, 1, 23, 0);                   // %RELATIVEBOTH 2n/(|Y(x)|+|Y(z)|)
		assertEquals(0.5f, conf(c, 2, 101), 1e-6);
		assertEquals(2 / 3f, conf(c, 2, 102), 1e-6);
		c = ops.compose(a, b, 5, 1, 1, 51, 0);                   // %JACCARD
		assertEquals(1f, conf(c, 1, 101), 1e-6);
		assertEquals(1 / 3f, conf(c, 2, 101), 1e-6);
		c = ops.compose(a, b, 5, 1, 1, 53, 0);                   // %KAPPA; (x2,z1) -0.5 < minConf
		assertEquals(2, c.size());
		assertEquals(1f, conf(c, 1, 101), 1e-6);
		assertEquals(0.4f, conf(c, 2, 102), 1e-6);
	}

	@Test
	public void aggregatedObjectsMatchEqualGroups() throws Exception
	{
		AggregatedObjectsId a = ao(1, new int[] { 1, 1, 2 }, new int[] { 2, 3 });
		AggregatedObjectsId b = ao(1, new int[] { 1, 3 }, new int[] { 2, 4, 5 });
		AggregatedObjectsId u = ops.union(a, b);
		assertEquals(3, u.size());
		assertEquals(set(4, 5), u.same2Object.get(u.object2Same.get(4).iterator().next()));
		AggregatedObjectsId i = ops.intersect(a, b);
		assertEquals(set(2), i.same2Object.keySet());
		assertEquals(set(1), ops.diff(a, b).same2Object.keySet());
	}

	@Test
	public void aggregatedMappingResults() throws Exception
	{
		// L: {1}->{10,11} .8, {2}->{12} .6; R with other same ids: {1}->{10,11} .4 (occurrence 3), {2}->{10,11} 1
		AggregatedMappingResultId l = new AggregatedMappingResultId(ao(1, new int[] { 1, 1 }, new int[] { 2, 2 }),
			ao(2, new int[] { 1, 10, 11 }, new int[] { 2, 12 }));
		l.addCorrespondence(1, 1, 0.8f, 1);
		l.addCorrespondence(2, 2, 0.6f, 1);
		AggregatedMappingResultId r = new AggregatedMappingResultId(ao(1, new int[] { 5, 2 }, new int[] { 6, 1 }),
			ao(2, new int[] { 7, 12 }, new int[] { 8, 10, 11 }));
		r.addCorrespondence(6, 8, 0.4f, 3);
		r.addCorrespondence(5, 8, 1, 1);
		AggregatedMappingResultId u = ops.union(l, r);
		assertEquals(3, u.size());
		assertEquals(2, u.inputObjects.size());
		assertEquals(0.5f, conf(u, 1, 1), 1e-6);
		assertEquals(1f, conf(u, 2, 1), 1e-6);
		AggregatedMappingResultId i = ops.intersect(l, r);
		assertEquals(1, i.size());
		assertEquals(0.5f, conf(i, 1, 1), 1e-6);
		assertEquals(set(1), i.inputObjects.same2Object.keySet());
		assertEquals(0.6f, conf(ops.diff(l, r), 2, 2), 1e-6);
		AggregatedMappingResultId c = ops.compose(l, ops.inverse(r));
		assertEquals(2, c.size());                               // {1}->{1}, {1}->{2}
		assertEquals(0.6f, conf(c, 1, 6), 1e-6);
		assertEquals(0.9f, conf(c, 1, 5), 1e-6);

		// {1}->{10}, {1,2}->{10,11}, {1}->{10,11}: the first and the last lie within the second
		AggregatedMappingResultId red = new AggregatedMappingResultId(ao(1, new int[] { 1, 1 }, new int[] { 2, 1, 2 }),
			ao(2, new int[] { 1, 10 }, new int[] { 2, 10, 11 }));
		red.addCorrespondence(1, 1, 1, 1);
		red.addCorrespondence(2, 2, 1, 1);
		red.addCorrespondence(1, 2, 1, 1);
		AggregatedMappingResultId kept = ops.deleteRedundant2(red);
		assertEquals(set(2), kept.inputObjects.same2Object.keySet());
		assertEquals(1f, conf(kept, 2, 2), 1e-6);
		assertEquals(1, kept.size());
	}
}
