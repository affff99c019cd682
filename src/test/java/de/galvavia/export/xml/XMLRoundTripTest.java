package de.galvavia.export.xml;

import static de.galvavia.export.ExportFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import de.galvavia.export.ExportFixture;
import de.galvavia.export.ObjectDB;

public class XMLRoundTripTest
{
	@Test
	public void allFourKindsComeBackEqualThroughXml() throws Exception
	{
		ExportFixture f = new ExportFixture();
		ObjectDB db = f.objectDB;
		XMLExporter exp = new XMLExporter(db, f.cache);
		XMLImporter imp = new XMLImporter(db, f.cache);

		StringWriter out = new StringWriter();
		exp.exportObjectInstancesToXML(f.pubIds(), out);
		assertTrue(out.toString(), out.toString().contains("<title>Tom &amp; Jerry &lt;1&gt;</title>"));
		assertEquals(text(f.pubs()), text(db.exportObjectInstances2(imp.importObjectInstancesFromXML(new StringReader(out.toString())))));

		out = new StringWriter();
		exp.exportMappingResultToXML(f.pubAuthorIds(), out);
		assertEquals(text(f.pubAuthors(), true),
			text(db.exportMappingResult2(imp.importMappingResultFromXML(new StringReader(out.toString()))), true));

		out = new StringWriter();
		exp.exportAggregatedObjectsToXML(f.pubGroupIds(), out);
		assertEquals(text(f.pubGroups()), text(db.exportAggregatedObjects2(imp.importAggregatedObjectsFromXML(new StringReader(out.toString())))));

		out = new StringWriter();
		exp.exportAggregatedMappingResultToXML(f.groupAuthorIds(), out);
		assertEquals(text(f.groupAuthors()),
			text(db.exportAggregatedMappingResult2(imp.importAggregatedMappingResultFromXML(new StringReader(out.toString())))));

		out = new StringWriter();
		exp.exportAggregatedMappingResultToXML(f.groupAuthorIds().extract(1, 2), out);
		assertEquals(2, db.exportAggregatedMappingResult2(
			imp.importAggregatedMappingResultFromXML(new StringReader(out.toString()))).correspondences.size());
	}
}
