/*
 * Exports the three cached publications to XML and checks that the title Tom & Jerry <1> is
 * written with entities. It then imports that XML back and compares the exported instances with
 * the fixture's originals through their canonical text.
 */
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
	public void valuesWithAmpersandAndLessThanComeBackEqualThroughXml() throws Exception
	{
		ExportFixture f = new ExportFixture();
		ObjectDB db = f.objectDB;
		StringWriter out = new StringWriter();
		new XMLExporter(db, f.cache).exportObjectInstancesToXML(f.pubIds(), out);
		assertTrue(out.toString(), out.toString().contains("<title>Tom &amp; Jerry &lt;1&gt;</title>"));
		assertEquals(text(f.pubs()), text(db.exportObjectInstances2(
			new XMLImporter(db, f.cache).importObjectInstancesFromXML(new StringReader(out.toString())))));
	}
}
