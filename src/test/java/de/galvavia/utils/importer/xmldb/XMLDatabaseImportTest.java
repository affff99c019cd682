package de.galvavia.utils.importer.xmldb;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.galvavia.utils.DatabaseConnectionData;
import de.galvavia.utils.FileHandler;

/**
 * The XML database tools on the embedded eXist (-Dexist.home, see the pom): the example file split into
 * bundles of 3 records in the collection "importer" once for all tests.
 */
public class XMLDatabaseImportTest {

	private static XMLDatabaseImportHandler imp;

	@BeforeClass
	public static void split() throws Exception
	{
		imp = new XMLDatabaseImportHandler(new DatabaseConnectionData("org.exist.xmldb.DatabaseImpl", "xmldb:exist:///db", "admin", ""));
		imp.deleteCollection("importer");
		new XMLFileDBImportSAXParser(new FileHandler("importer/publications.xml"), imp, "importer")
			.splitAndInsert("/dblp/article", "/dblp/article", "key", 3);
	}

	@AfterClass
	public static void shutdown() throws Exception
	{
		new File("importer_import.log").delete();
		new File("importer_rejected.xml").delete();
		if (imp != null)
			imp.dbHandler.closeDatabaseConnection();
	}

	private String query(String xquery) throws Exception
	{
		return imp.dbHandler.getXMLResultStream(imp.dbHandler.executeXQuery(xquery)).toString();
	}

	@Test
	public void splitAndInsertStoresEveryRecordWithLastPartialBundle() throws Exception
	{
		assertEquals("2\n", query("count(collection('/db/importer')/Resource)"));
		assertEquals("journals/dke/BergerK03 journals/dke/BergerW06 journals/is/Keller04 journals/tods/Wolf05\n",
			query("string-join(for $k in collection('/db/importer')/Resource/article/@key order by $k return string($k), ' ')"));
		assertEquals(0, new File("importer_rejected.xml").length());
	}

	@Test
	public void insertXMLDocumentStoresWholeFile() throws Exception
	{
		imp.deleteCollection("importer-whole");
		new XMLFileDBImportParser(new FileHandler("importer/publications.xml"), imp).insertXMLDocument("importer-whole", "publications.xml");
		assertEquals("5 Script-driven data integration.\n",
			query("let $d := doc('/db/importer-whole/publications.xml')/dblp return concat(count($d/*), ' ', $d/inproceedings/title)"));
		// the file's line breaks stay: in a text and between an element's name and its attribute
		File notes = File.createTempFile("notes", ".xml");
		Files.writeString(notes.toPath(), "<notes>\n<note id=\"1\">first line\nsecond line</note>\n<note\nid=\"2\">two</note>\n</notes>\n");
		new XMLFileDBImportParser(new FileHandler(notes.getPath()), imp).insertXMLDocument("importer-whole", "notes.xml");
		notes.delete();
		assertEquals("first line\nsecond line|2\n", query("let $n := doc('/db/importer-whole/notes.xml')//note return concat($n[1], '|', $n[2]/@id)"));
	}

	@Test
	public void exporterWritesQueryResultsOfListedIds() throws Exception
	{
		XMLDBQueryExporter exporter = new XMLDBQueryExporter("importer/xmldb.ini");
		exporter.readInQueryInstances("importer/ids.txt");
		exporter.setXQuery("collection('/db/importer')//article[matches(@key, '^([[Elements]])$')]/title/string()");
		File out = File.createTempFile("export", ".txt");
		exporter.exportXQueryMatchResult(out.getPath());
		assertEquals("Matching product catalogs with instance data.\nObject matching on the web.\n",
			new String(Files.readAllBytes(out.toPath())));
		out.delete();
	}
}
