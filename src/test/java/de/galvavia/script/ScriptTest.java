/*
 * Runs scripts through one GalvaViaImpl shared by the whole class, created after the GS data has
 * been imported into the XML database. Its listener records every assignment, operator and input
 * prompt, notes the execution status at each operator start, and answers input prompts on its own.
 * The tests cover evaluation, procedures and modules, console output, parse errors, and the life
 * cycle of variables in memory and in the cache database. Variables persist across tests in the
 * shared instance, so each test uses its own name prefix.
 */
package de.galvavia.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.galvavia.GalvaViaImpl;
import de.galvavia.TestConfig;
import de.galvavia.exception.ParseException;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.export.java.AggregatedObjects;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.mapping.CacheDB;
import de.galvavia.utils.importer.xmldb.XMLFileDBImporter;

public class ScriptTest {

	private static GalvaViaImpl galvaVia;

	// what the script told its listener
	private static List<String> events = new ArrayList<String>();

	// the execution status when the last operator started
	private static String statusAtOperator;

	@BeforeClass
	public static void start() throws Exception
	{
		// The import runs before the engine is created, so the GS data exists when scripts query
		// it.
		XMLFileDBImporter.importDocument("importer/xmldb.ini", "galvavia/gs", "data/gs.xml");
		galvaVia = new GalvaViaImpl(TestConfig.ini(), new ScriptExecListener()
		{
			public void onVariableAssignment(String varName, String varType)
			{
				events.add(varName + " " + varType);
			}

			public void onBeforeOperatorExecution(String opName)
			{
				events.add(opName);
				statusAtOperator = galvaVia.getExecStatus();
			}

			// the user answers each label with its default and a "!"
			public String[] inputData(String[] labels, String[] values)
			{
				events.add(String.join(",", labels));
				String[] answers = new String[values.length];
				for (int i = 0; i < values.length; i++)
					answers[i] = values[i] + "!";
				return answers;
			}

			public ObjectInstances inputData(String title, ObjectInstances objects)
			{
				return objects;
			}

			public MappingResult inputData(String title, MappingResult map)
			{
				return map;
			}

			public AggregatedObjects inputData(String title, AggregatedObjects objects)
			{
				return objects;
			}
		});
	}

	@AfterClass
	public static void shutdown() throws Exception
	{
		galvaVia.shutdown();
	}

	/** Expressions, loops, conditions, procedures (local and from ScriptDir), modules, print and input. */
	@Test
	public void scriptsRunTheirConstructs() throws Exception
	{
		// The loop adds 0+2+4+6+8, leaving s_sum 20 and s_i 5, so "not 20 < 20" prints "big: 20"
		// and the else branch prints 20/5 as "4.0". Concatenation works left to right once a
		// string is involved, so "a" + 3 + "b" + 1 + 2 gives "a3b12".
		String script = "$s_i := 0;\n$s_sum := 0;\n"
			+ "while $s_i < 5 and $s_sum >= 0 do $s_sum := $s_sum + $s_i * 2; $s_i := $s_i + 1; end;\n"
			+ "if not $s_sum < 20 then print(\"big: \" + $s_sum); else print(\"small\"); end;\n"
			+ "if $s_i == 3 or $s_i > 9 then print(\"no\"); else print($s_sum / $s_i); end;\n"
			+ "$s_f := 1.5 * 2 - 1;\n$s_text := \"a\" + (1 + 2) + \"b\" + 1 + 2;\n"
			+ "[$s_min, $s_max] := script(bounds, $s_i, 2);\n"
			+ "$s_twice := execProc(\"twice\", 4);\n"
			+ "execMod(\"report\");\n"
			+ "[$s_a, $s_b] := input(\"first\", \"1\", \"second\", \"2\");\n"
			+ "procedure twice($n) execMod(\"report\"); return $n * 2; end\n"
			+ "procedure report print(\"report \" + $s_min); end\n";
		// Only report is listed. It is the procedure named by execMod, while twice is called
		// through execProc.
		assertArrayEquals(new String[] { "report" }, galvaVia.getScriptModules(script));
		galvaVia.clearConsoleMessages();
		galvaVia.executeScript(script);
		assertEquals(5, galvaVia.getInteger("s_i"));
		assertEquals(20, galvaVia.getInteger("s_sum"));
		assertEquals(2.0f, galvaVia.getFloat("s_f"), 0);
		assertEquals("a3b12", galvaVia.getString("s_text"));
		assertEquals(2, galvaVia.getInteger("s_min"));
		assertEquals(5, galvaVia.getInteger("s_max"));
		assertEquals(8, galvaVia.getInteger("s_twice"));
		assertEquals("1!", galvaVia.getString("s_a"));
		assertEquals("2!", galvaVia.getString("s_b"));
		// "s_b S" is the assignment event with its type, "first,second" is the joined prompt
		// labels, and "input" is the operator start.
		assertTrue(events.toString(), events.containsAll(Arrays.asList("first,second", "s_b S", "input")));
		galvaVia.executeModule("report");
		// The three "report 2" lines come from twice, from the execMod call, and from
		// executeModule, which can still read s_min after the script ends.
		assertArrayEquals(new String[] { "big: 20", "4.0", "report 2", "report 2", "report 2" }, galvaVia.getConsoleMessages());

		// "-1" is a signed number: a value follows a value; "?" may not stand in a string. Nothing runs.
		String[][] errors = { { "$e_a := 1;\n$e_b := $e_a-1;", "line 2, column 13" }, { "$e_a := 1; print(\"why?\");", "line 1, column 22" } };
		for (String[] error : errors)
		{
			try
			{
				galvaVia.executeScript(error[0]);
				fail(error[0]);
			}
			catch (ParseException e)
			{
				assertTrue(e.getMessage(), e.getMessage().contains(error[1]));
			}
		}
		assertFalse(Arrays.asList(galvaVia.getAllVariablesInteger()).contains("e_a"));
	}

	/** A module called with execMod ends at its return; the calling script runs on and is still running. */
	@Test
	public void execModReturnsToTheRunningScript() throws Exception
	{
		galvaVia.clearConsoleMessages();
		galvaVia.executeScript("execMod(\"early\");\n$s_after := 1;\nprint(\"after\");\n"
			+ "procedure early print(\"early\"); return 0; print(\"never\"); end\n");
		assertEquals(1, galvaVia.getInteger("s_after"));
		// The last operator to start is the print after the module returned, and it still sees
		// "running".
		assertEquals("running", statusAtOperator);
		assertArrayEquals(new String[] { "early", "after" }, galvaVia.getConsoleMessages());
	}

	/** Variables of each kind a script leaves: listed, typed, sized, deleted, stored mid-script, emptied; the cache emptied. */
	@Test
	public void variablesAreListedTypedStoredAndEmptied() throws Exception
	{
		// A separate cache connection reads what reached the database, independently of the
		// engine's variables in memory.
		CacheDB cache = new CacheDB(TestConfig.ini(), false, Logger.getLogger("test"));
		// This removes variables left by earlier tests in the shared instance, so the listings
		// below contain only this script's variables.
		galvaVia.emptyVariables();
		long before = System.currentTimeMillis();
		try
		{
			// The unknown operator is reported only after the statements before it have run,
			// unlike a syntax error. This is why v_late exists below.
			galvaVia.executeScript("$v_pubs := queryInstances(\"Publication@DBLP\", \"year > 2000\");\n$v_s := \"x\";\n$v_f := 2.5;\n"
				+ "$v_gone := 1;\n$v_i := 7;\nstoreVariables();\ndeleteVariable(\"v_gone\");\n$v_late := 1;\nnosuch(1);");
			fail();
		}
		catch (ParseException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("unknown operator nosuch"));
		}
		assertArrayEquals(new String[] { "v_pubs" }, galvaVia.getAllVariablesObjectInstances());
		assertArrayEquals(new String[] { "v_s" }, galvaVia.getAllVariablesString());
		assertArrayEquals(new String[] { "v_f" }, galvaVia.getAllVariablesFloat());
		assertArrayEquals(new String[] { "v_i", "v_late" }, galvaVia.getAllVariablesInteger());
		assertEquals(0, galvaVia.getAllVariablesMappingResult().length + galvaVia.getAllVariablesAggregatedObjects().length
			+ galvaVia.getAllVariablesAggregatedMappingResult().length);
		assertEquals(VariableDB.O, galvaVia.getVarType("v_pubs"));
		assertEquals(2, galvaVia.getVarSize("v_pubs"));
		assertEquals(VariableDB.F, galvaVia.getVarType("v_f"));
		assertEquals(2.5f, galvaVia.getFloat("v_f"), 0);
		assertEquals("x", galvaVia.getString("v_s"));
		assertEquals(7, galvaVia.getInteger("v_i"));
		long changed = galvaVia.getVarLastChanged("v_i");
		// The timestamp is in milliseconds and must lie between the start of the test and now.
		assertTrue(changed >= before && changed <= System.currentTimeMillis());
		try
		{
			galvaVia.getVarType("v_gone");
			fail();
		}
		catch (UnknownVariableException e)
		{
		}
		// the cache holds what storeVariables wrote, less what was deleted, not what came after it
		VariableHandler stored = new VariableHandler(new VariableDB(cache));
		assertArrayEquals(new String[] { "v_i" }, stored.getAllVariablesInteger());
		assertArrayEquals(new String[] { "v_pubs" }, stored.getAllVariablesObjectInstances());

		// queryInstances left rows in the queryresult table, which emptyCache must remove.
		assertTrue(count(cache, "queryresult") > 0);
		galvaVia.emptyCache();
		assertEquals(0, count(cache, "queryresult"));
		galvaVia.emptyVariables();
		assertEquals(0, galvaVia.getAllVariablesObjectInstances().length + galvaVia.getAllVariablesInteger().length);
		// emptyVariables also clears the variables stored in the cache, not only those in memory.
		assertEquals(0, new VariableHandler(new VariableDB(cache)).getAllVariablesInteger().length);
	}

	private static int count(CacheDB cache, String table) throws Exception
	{
		// The count query always returns exactly one row, which first() selects before the value
		// is read.
		ResultSet rs = cache.dbHandler.executeSelect("select count(*) from " + table);
		rs.first();
		return rs.getInt(1);
	}
}
