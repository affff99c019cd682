/*
 * Checks that variables kept by a VariableHandler survive a reopen. Each test builds a fresh
 * handler over a new VariableDB on the shared CacheDB, so a value read after open() must have
 * reached the cache, not just the earlier handler's memory. The first test stores one value of
 * each of seven kinds, flushes them, and checks the name lists, type codes, sizes, loaded contents
 * and deletion. The second covers a changed type, a temporary name, a write without the flag set,
 * and rejected lookups and values.
 */
package de.galvavia.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.Test;

import de.galvavia.TestConfig;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.CorrespondenceMeta;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;

public class VariableHandlerTest {

	private CacheDB cache;

	@Before
	public void emptyVariables() throws Exception
	{
		cache = new CacheDB(TestConfig.ini(), false, Logger.getLogger("test"));
		// Clears every stored variable before each test, because the assertions expect exact name
		// arrays such as {"v0"} and would fail on leftovers from an earlier run.
		open().emptyVariables();
	}

	// a new handler reads the variables from the cache, as at a restart
	private VariableHandler open() throws Exception
	{
		return new VariableHandler(new VariableDB(cache));
	}

	@Test
	public void eachTypeIsStoredListedTypedSizedLoadedAndDeleted() throws Exception
	{
		VariableHandler vars = open();
		ObjectInstancesId o = new ObjectInstancesId(3);
		o.addId(11);
		o.addId(12);
		MappingResultId mr = new MappingResultId(3, 4);
		mr.correspondences.put(new CorrespondenceIds(11, 21), new CorrespondenceMeta(0.5f, 2, -1));
		AggregatedObjectsId ao = new AggregatedObjectsId(1);
		ao.addObjectInstance(11, 1, 3);
		ao.addObjectInstance(21, 1, 4);
		ao.addObjectInstance(12, 2, 3);
		AggregatedMappingResultId amr = new AggregatedMappingResultId(ao, ao);
		amr.addCorrespondence(1, 2, 0.7f, 3);
		// The array index is also the expected type code that getVarType returns (0 for
		// ObjectInstancesId through 6 for Float), and the lists array below must keep the same
		// order.
		Object[] values = { o, mr, ao, amr, "x", 7, 1.5f };
		for (int type = 0; type < values.length; type++)
			vars.storeVariable("v" + type, values[type], true);
		// The values were stored with true, and the handler opened next sees only what reached the
		// cache, so this flush is what the later reads depend on.
		vars.storeAllVariablesToDB();

		vars = open();
		String[][] lists = { vars.getAllVariablesObjectInstances(), vars.getAllVariablesMappingResult(),
			vars.getAllVariablesAggregatedObjects(), vars.getAllVariablesAggregatedMappingResult(), vars.getAllVariablesString(),
			vars.getAllVariablesInteger(), vars.getAllVariablesFloat() };
		// Expected sizes: 2 for the ids 11 and 12 in o, 1 for the single correspondence in mr and
		// in amr, 2 for ao, and 1 for each of the string, integer and float.
		int[] sizes = { 2, 1, 2, 1, 1, 1, 1 };
		for (int type = 0; type < values.length; type++)
		{
			assertArrayEquals(new String[] { "v" + type }, lists[type]);
			assertEquals(type, vars.getVarType("v" + type));
			assertEquals(sizes[type], vars.getVarSize("v" + type));
		}
		assertEquals(o.objects, vars.loadVariableObjectInstancesId("v0").objects);
		CorrespondenceMeta meta = vars.loadVariableMappingResultId("v1").correspondences.get(new CorrespondenceIds(11, 21));
		assertEquals(0.5f, meta.confidence, 0);
		assertEquals(2, meta.occurrence);
		assertEquals(ao.same2Object, vars.loadVariableAggregatedObjectInstancesId("v2").same2Object);
		AggregatedMappingResultId amr2 = vars.loadVariableAggregatedMappingResultId("v3");
		assertEquals(ao.object2LDS, amr2.outputObjects.object2LDS);
		assertEquals(3, amr2.correspondences.get(new CorrespondenceIds(1, 2)).occurrence);
		assertEquals("x", vars.loadVariableString("v4"));
		assertEquals(7, vars.loadVariableInteger("v5"));
		assertEquals(1.5f, vars.loadVariableFloat("v6"), 0);

		// No flush follows these deletions, yet the reopened handler no longer lists v3 or v0, so
		// deleteVariable reaches the cache at once.
		vars.deleteVariable("v3");
		vars.deleteVariable("v0");
		vars = open();
		assertEquals(0, vars.getAllVariablesAggregatedMappingResult().length + vars.getAllVariablesObjectInstances().length);
		assertArrayEquals(new String[] { "v2" }, vars.getAllVariablesAggregatedObjects());

		// a second handler on the same variable database reads the variables once more
		VariableDB db = new VariableDB(cache);
		new VariableHandler(db);
		// The expected array holds a single "v2", so a second handler built on a VariableDB that
		// one handler already read neither loses nor duplicates the name.
		assertArrayEquals(new String[] { "v2" }, new VariableHandler(db).getAllVariablesAggregatedObjects());
	}

	@Test
	public void typeChangesTemporariesDirectWritesAndErrors() throws Exception
	{
		VariableHandler vars = open();
		vars.storeVariable("n", 1, true);
		// This variable is flushed with the rest, but after reopening getVarType reports it
		// unknown, so it is not kept across a reopen.
		vars.storeVariable("_stack1n", 2, true);
		vars.storeAllVariablesToDB();
		// Storing n again as a String after it was flushed as an Integer replaces its type; after
		// reopening it has type S, and loadVariableInteger throws UnknownVariableException rather
		// than a type error.
		vars.storeVariable("n", "one", true);
		vars.storeAllVariablesToDB();
		AggregatedObjectsId ao = new AggregatedObjectsId(1);
		ao.addObjectInstance(11, 1, 3);
		// Stored with false and never flushed, yet found with type AO after reopening, so this
		// call writes through directly; the handler holds a different object than ao, with
		// attrVarId set above zero.
		vars.storeVariable("ao", ao, false);
		Object stored = vars.loadVariable("ao");
		assertNotSame(ao, stored);
		assertTrue(((AggregatedObjectsId) stored).attrVarId > 0);

		vars = open();
		assertEquals(VariableDB.S, vars.getVarType("n"));
		assertEquals("one", vars.loadVariable("n"));
		assertEquals(VariableDB.AO, vars.getVarType("ao"));
		try
		{
			vars.getVarType("_stack1n");
			fail();
		}
		catch (UnknownVariableException e)
		{
		}
		try
		{
			vars.loadVariableInteger("n");
			fail();
		}
		catch (UnknownVariableException e)
		{
		}
		try
		{
			// An ArrayList is none of the seven accepted kinds, so storeVariable throws
			// WrongTypeException.
			vars.storeVariable("list", new ArrayList<String>(), true);
			fail();
		}
		catch (WrongTypeException e)
		{
		}
	}
}
