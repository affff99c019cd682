package de.galvavia.export.csv;

import static de.galvavia.export.ExportFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import de.galvavia.exception.DataImportException;
import de.galvavia.export.ExportFixture;
import de.galvavia.export.ObjectDB;

public class CSVRoundTripTest
{
	@Test
	public void allFourKindsComeBackEqualThroughCsv() throws Exception
	{
		ExportFixture f = new ExportFixture();
		ObjectDB db = f.objectDB;
		CSVExporter exp = new CSVExporter(db, f.cache);
		CSVImporter imp = new CSVImporter(db, f.cache);

		StringWriter out = new StringWriter();
		exp.exportObjectInstancesToCSV(f.pubIds(), out);
		assertEquals(text(f.pubs()), text(db.exportObjectInstances2(imp.importObjectInstancesFromCSV(new StringReader(out.toString())))));

		out = new StringWriter();
		exp.exportMappingResultToCSV(f.pubAuthorIds(), out);
		assertEquals(text(f.pubAuthors(), true),
			text(db.exportMappingResult2(imp.importMappingResultFromCSV(new StringReader(out.toString()))), true));

		out = new StringWriter();
		exp.exportAggregatedObjectsToCSV(f.pubGroupIds(), ";", true, false, out);
		assertEquals(text(f.pubGroups()), text(db.exportAggregatedObjects2(imp.importAggregatedObjectsFromCSV(new StringReader(out.toString())))));

		out = new StringWriter();
		exp.exportAggregatedMappingResultToCSV(f.groupAuthorIds(), ";", true, false, out);
		assertEquals(text(f.groupAuthors()),
			text(db.exportAggregatedMappingResult2(imp.importAggregatedMappingResultFromCSV(new StringReader(out.toString())))));

		out = new StringWriter();
		exp.exportMappingResultToCSV(f.pubAuthorIds().extract(1, 2), out);
		assertEquals(2, db.exportMappingResult2(imp.importMappingResultFromCSV(new StringReader(out.toString()))).correspondences.size());
	}

	@Test
	public void separatorTitleIdOnlyAndAttributeChoiceShapeTheRows() throws Exception
	{
		ExportFixture f = new ExportFixture();
		CSVExporter exp = new CSVExporter(f.objectDB, f.cache);

		StringWriter out = new StringWriter();
		exp.exportObjectInstancesToCSV(f.pubIds(), ",", false, true, out);
		assertEquals(Arrays.asList("RtA,a1", "RtA,a2", "RtA,a3"), sorted(out));

		out = new StringWriter();
		exp.exportObjectInstancesToCSV(f.pubIds().extract(0, 1), new ArrayList<String>(Arrays.asList("year")), out);
		assertEquals("RtPub;key;year", out.toString().split("\n")[0]);

		out = new StringWriter();
		exp.exportMappingResultToCSV(f.pubAuthorIds(), ";", true, true, out);
		assertEquals(Arrays.asList("RtA;a1;RtC;\"Bob;B\";0.50;2", "RtA;a1;RtC;Ann <A>;0.75;1", "RtA;a2;RtC;Ann <A>;1.00;1",
			"RtPub;key;range=RtAuthor;name;conf;occ"), sorted(out));

		out = new StringWriter();
		exp.exportAggregatedObjectsToCSV(f.pubGroupIds(), ";", true, true, out);
		assertEquals(Arrays.asList("RtA;1;a1;", "RtA;2;a2;", "RtB;1;;b1", "RtPub;agg;key;id"), sorted(out));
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

	private List<String> sorted(StringWriter out)
	{
		List<String> lines = new ArrayList<String>(Arrays.asList(out.toString().split("\n")));
		Collections.sort(lines);
		return lines;
	}
}
