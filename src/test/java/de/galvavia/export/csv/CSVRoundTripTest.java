/*
 * Feeds CSVImporter three inputs that must each fail: a reader whose read throws IOException, a
 * CSV whose header has no range= column, and one whose confidence is the word high. Each failure
 * must surface as DataImportException.
 */
package de.galvavia.export.csv;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;

import de.galvavia.exception.DataImportException;
import de.galvavia.export.ExportFixture;

public class CSVRoundTripTest
{
	@Test
	public void importErrorsBecomeDataImportExceptions() throws Exception
	{
		ExportFixture f = new ExportFixture();
		CSVImporter imp = new CSVImporter(f.objectDB, f.cache);
		Reader broken = new Reader()
		{
			public int read(char[] buf, int off, int len) throws IOException
			{
				throw new IOException("broken");
			}

			public void close()
			{
			}
		};
		for (Reader in : new Reader[] { broken, new StringReader("RtPub;key;RtAuthor;name;conf;occ\nRtA;a1;RtC;x;1;1\n"),
			new StringReader("RtPub;key;range=RtAuthor;name;conf;occ\nRtA;a1;RtC;x;high;1\n") })
		{
			try
			{
				imp.importMappingResultFromCSV(in);
				// fail() throws an AssertionError, which the catch below does not take, so an
				// input that imports without an error fails the test.
				fail();
			}
			catch (DataImportException e)
			{
				// expected: I/O failure, no range column, confidence not a number
			}
		}
	}
}
