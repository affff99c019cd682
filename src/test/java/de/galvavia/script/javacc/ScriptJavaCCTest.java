/*
 * Checks the ScriptJavaCC parser against expected trees. trees.txt is split on "===== " into
 * sections, each holding an input file name on its first line and then that file's tree. Every
 * input is parsed, dumped in the same text form, and compared with its whole section.
 */
package de.galvavia.script.javacc;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

import de.galvavia.properties.PropertyFileReader;

public class ScriptJavaCCTest {

	private static final String DIR = "/de/galvavia/script/javacc/";

	/**
	 * Writes one line per node, containing the node's toString, with each child indented one space
	 * more than its parent, in depth-first order.
	 */
	private static void dump(SimpleNode node, String prefix, StringBuilder out)
	{
		out.append(prefix).append(node).append('\n');
		for (int i = 0; i < node.jjtGetNumChildren(); i++)
			dump((SimpleNode) node.jjtGetChild(i), prefix + " ", out);
	}

	/** Each example script (a *.ifs file through Procedure()) parses into the tree of trees.txt. */
	@Test
	public void examplesParseIntoTheTreesParserCCWalks() throws Exception
	{
		String[] trees = new PropertyFileReader(DIR + "trees.txt").getContent().split("===== ");
		// Starts at 1 because the text before the first separator belongs to no section.
		for (int i = 1; i < trees.length; i++)
		{
			String name = trees[i].substring(0, trees[i].indexOf('\n'));
			ScriptJavaCC parser = new ScriptJavaCC(new StringReader(new PropertyFileReader(DIR + name).getContent()));
			// The dump begins with the name line because the expected section text also starts
			// with it.
			StringBuilder tree = new StringBuilder(name + "\n");
			// Files ending in ".ifs" are parsed from Procedure(); all others are parsed from
			// Script().
			dump(name.endsWith(".ifs") ? parser.Procedure() : parser.Script(), "", tree);
			assertEquals(trees[i], tree.toString());
		}
	}
}
