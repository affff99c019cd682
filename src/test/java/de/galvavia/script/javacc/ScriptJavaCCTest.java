package de.galvavia.script.javacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.Test;

import de.galvavia.properties.PropertyFileReader;

public class ScriptJavaCCTest {

	private static final String DIR = "/de/galvavia/script/javacc/";

	private static void dump(SimpleNode node, String prefix, StringBuilder out)
	{
		out.append(node.toString(prefix)).append('\n');
		for (int i = 0; i < node.jjtGetNumChildren(); i++)
			dump((SimpleNode) node.jjtGetChild(i), prefix + " ", out);
	}

	/** Each example script (a *.ifs file through Procedure()) parses into the tree of trees.txt. */
	@Test
	public void examplesParseIntoTheTreesParserCCWalks() throws Exception
	{
		String[] trees = new PropertyFileReader(DIR + "trees.txt").getContent().split("===== ");
		for (int i = 1; i < trees.length; i++)
		{
			String name = trees[i].substring(0, trees[i].indexOf('\n'));
			ScriptJavaCC parser = new ScriptJavaCC(new StringReader(new PropertyFileReader(DIR + name).getContent()));
			StringBuilder tree = new StringBuilder(name + "\n");
			dump(name.endsWith(".ifs") ? parser.Procedure() : parser.Script(), "", tree);
			assertEquals(trees[i], tree.toString());
		}
	}

	/** Syntax and lexical errors tell the line and column. */
	@Test
	public void errorsReportTheirPosition() throws Exception
	{
		try
		{
			new ScriptJavaCC(new StringReader("$a := 1;\n$b := $a-1;")).Script();
			fail();
		}
		catch (ParseException e)
		{
			// "-1" is a signed FLOAT token, so a value follows a value
			assertEquals(2, e.currentToken.next.beginLine);
			assertEquals(9, e.currentToken.next.beginColumn);
			assertTrue(e.getMessage(), e.getMessage().contains("<FLOAT> \"-1 \"\" at line 2, column 9"));
		}
		try
		{
			new ScriptJavaCC(new StringReader("print(\"why?\");")).Script();
			fail();
		}
		catch (TokenMgrError e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("line 1, column 11"));
		}
	}
}
