/*
 * Runs DocumentCounter.main with System.out redirected to a buffer, then checks the printed record
 * count and the usage text.
 */
package de.galvavia.utils.importer.xmldb;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DocumentCounterTest {

	private String run(String... args)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush sends each print straight into the buffer, and the finally block restores the
		// real System.out even if main throws.
		System.setOut(new PrintStream(buf, true));
		try
		{
			DocumentCounter.main(args);
		}
		finally
		{
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void countsRecordElementsOnPathAndPrintsUsage()
	{
		// endsWith allows other lines to be printed first; the example file has 4 records on
		// /dblp/article.
		assertTrue(run("importer/publications.xml", "/dblp/article").endsWith(
			"importer/publications.xml contains 4 nodes on level /dblp/article\n"));
		assertTrue(run("-h").startsWith("usage: DocumentSplitCounter"));
	}
}
