/*
 * Tests the XML database tools: splitting a file into bundles, storing whole documents, buffered
 * SAX import, query export, and reading collections back. The handler made in the class setup is
 * shared by every test. Tests that need other contents create their own collection; the rest read
 * "importer". Results come back as text from XQuery, and the class teardown removes the log and
 * rejected files of each source and closes the connection.
 */
package de.galvavia.utils.importer.xmldb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.xerces.parsers.SAXParser;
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
		// Deleting the collection first keeps a previous run's resources from adding to the
		// counts.
		imp.deleteCollection("importer");
		new XMLFileDBImportSAXParser(new FileHandler("importer/publications.xml"), imp, "importer")
			.splitAndInsert("/dblp/article", "/dblp/article", "key", 3);
	}

	@AfterClass
	public static void shutdown() throws Exception
	{
		for (String source : new String[] {"importer", "importer-memory", "importer-noid"})
		{
			// Each import writes a log and a rejected-records file named after its source
			// collection.
			new File(source + "_import.log").delete();
			new File(source + "_rejected.xml").delete();
		}
		if (imp != null)
			imp.dbHandler.closeDatabaseConnection();
	}

	private String query(String xquery) throws Exception
	{
		// The expected texts end in a line break, as the text returned here does.
		return imp.dbHandler.getXMLResultStream(imp.dbHandler.executeXQuery(xquery)).toString();
	}

	@Test
	public void splitAndInsertStoresEveryRecordWithLastPartialBundle() throws Exception
	{
		// Four article records in bundles of 3 give 2 resources, the second holding only the last
		// record.
		assertEquals("2\n", query("count(collection('/db/importer')/Resource)"));
		assertEquals("journals/dke/BergerK03 journals/dke/BergerW06 journals/is/Keller04 journals/tods/Wolf05\n",
			query("string-join(for $k in collection('/db/importer')/Resource/article/@key order by $k return string($k), ' ')"));
		// A zero length means no record was rejected; File.length also returns 0 when the file
		// does not exist.
		assertEquals(0, new File("importer_rejected.xml").length());
	}

	@Test
	public void insertXMLDocumentStoresWholeFile() throws Exception
	{
		imp.deleteCollection("importer-whole");
		new XMLFileDBImportParser(new FileHandler("importer/publications.xml"), imp).insertXMLDocument("importer-whole", "publications.xml");
		// The dblp root has 5 children: the four articles and one inproceedings, whose title is
		// checked.
		assertEquals("5 Script-driven data integration.\n",
			query("let $d := doc('/db/importer-whole/publications.xml')/dblp return concat(count($d/*), ' ', $d/inproceedings/title)"));
		// the file's line breaks stay: in a text and between an element's name and its attribute
		File notes = File.createTempFile("notes", ".xml");
		// The second note's id attribute sits on the line after the element name.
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
		// Only the titles of records listed in ids.txt are expected, so the marker in the pattern
		// must be filled with those ids.
		exporter.setXQuery("collection('/db/importer')//article[matches(@key, '^([[Elements]])$')]/title/string()");
		File out = File.createTempFile("export", ".txt");
		exporter.exportXQueryMatchResult(out.getPath());
		assertEquals("Matching product catalogs with instance data.\nObject matching on the web.\n",
			new String(Files.readAllBytes(out.toPath())));
		out.delete();
	}

	@Test
	public void memoryBufferImportsAnExactMultipleOnceAndWritesNoTemporaryFile() throws Exception
	{
		imp.deleteCollection("importer-memory");
		imp.setBaseCollection(imp.createCollection("importer-memory"));
		SAXParser parser = new SAXParser();
		// A bundle size of 2 with 4 records gives exactly 2 full bundles, with no partial one left
		// to write at the end.
		parser.setContentHandler(new XMLFileDBImportSAXContentHandler("importer-memory", "/dblp/article", imp, "/dblp/article", "key", 2, false));
		parser.parse("importer/publications.xml");
		assertEquals("2 4\n", query("let $r := collection('/db/importer-memory')/Resource return concat(count($r), ' ', count($r/article))"));
		// A zero length means nothing was rejected; the next check fails if any file named by an
		// optional minus sign and digits with ".xml" stays in the working directory.
		assertEquals(0, new File("importer-memory_rejected.xml").length());
		// the bundles' temporary files are named by the hash of a record's key
		assertEquals(0, new File(".").list((dir, name) -> name.matches("-?[0-9]+\\.xml")).length);
	}

	@Test
	public void splitAndInsertStoresRecordsWithoutIdentifierAttribute() throws Exception
	{
		imp.deleteCollection("importer-noid");
		new XMLFileDBImportSAXParser(new FileHandler("importer/publications.xml"), imp, "importer-noid")
			.splitAndInsert("/dblp/article", "/dblp/article", "doi", 3);
		assertEquals("2 4\n", query("let $r := collection('/db/importer-noid')/Resource return concat(count($r), ' ', count($r/article))"));
	}

	@Test
	public void handlerReturnsWholeCollectionAndWritesResultFile() throws Exception
	{
		// Reads the whole "importer" collection as one string; splitting on "<article " and
		// subtracting one counts the 4 records.
		String content = imp.dbHandler.getDocumentAsString(imp.dbHandler.getRootCollection().getChildCollection("importer"));
		assertEquals(4, content.split("<article ").length - 1);
		assertTrue(content.contains("Object matching on the web."));
		File out = File.createTempFile("result", ".xml");
		// year = 2005 selects only Wolf05, whose title printXMLResourceSet writes to the file.
		imp.dbHandler.printXMLResourceSet(imp.dbHandler.executeXQuery("collection('/db/importer')//article[year = 2005]/title"), out.getPath());
		assertTrue(Files.readString(out.toPath()).contains("<title>Object matching on the web.</title>"));
		out.delete();
	}
}
