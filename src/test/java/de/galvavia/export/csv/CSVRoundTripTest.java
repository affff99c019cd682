package de.galvavia.export.csv;

import static de.galvavia.export.ExportFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import de.galvavia.exception.DataImportException;
import de.galvavia.export.ExportFixture;
import de.galvavia.export.ObjectDB;

public class CSVRoundTripTest
{
	@Test
	public void aggregatedKindsAndQuotedValuesComeBackEqualThroughCsv() throws Exception
	{
		ExportFixture f = new ExportFixture();
		ObjectDB db = f.objectDB;
		CSVExporter exp = new CSVExporter(db, f.cache);
		CSVImporter imp = new CSVImporter(db, f.cache);

		StringWriter out = new StringWriter();
		exp.exportAggregatedObjectsToCSV(f.pubGroupIds(), ";", true, false, out);
		assertEquals(text(f.pubGroups()), text(db.exportAggregatedObjects2(imp.importAggregatedObjectsFromCSV(new StringReader(out.toString())))));

		out = new StringWriter();
		exp.exportAggregatedMappingResultToCSV(f.groupAuthorIds(), ";", true, false, out);
		assertEquals(text(f.groupAuthors()),
			text(db.exportAggregatedMappingResult2(imp.importAggregatedMappingResultFromCSV(new StringReader(out.toString())))));
	}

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
				fail();
			}
			catch (DataImportException e)
			{
				// expected: I/O failure, no range column, confidence not a number
			}
		}
	}
}
