/*
 * Runs the XML importer against the database named by Config "database.path". main imports the
 * example file, and the resulting publication rows and author names are checked. ImportableEntity
 * writes values into the tables named by a mapping, and a SAX parse with XMLFileDataImporter as
 * content handler imports from a root that carries an attribute. The last test checks how
 * constructStatements groups values by table. All tests share one database, and each creates and
 * drops its own tables.
 */
package de.galvavia.utils.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import de.galvavia.utils.importer.xml.Config;
import de.galvavia.utils.importer.xml.ImportableDatabase;
import de.galvavia.utils.importer.xml.ImportableEntity;
import de.galvavia.utils.importer.xml.ImportableStatement;

public class XMLFileDataImporterTest {

	@Test
	public void mainFillsTablesFromExampleFileAndPostProcesses() throws Exception
	{
		try (Connection conn = DriverManager.getConnection(Config.getString("database.path")))
		{
			// the pre-processing SQL makes the tables again
			conn.createStatement().execute("DROP TABLE IF EXISTS publication, author");
			XMLFileDataImporter.main(new String[0]);
			ResultSet rs = conn.createStatement().executeQuery(
				"SELECT xml_key, type, mdate, year, authors, title FROM publication ORDER BY xml_key");
			StringBuilder rows = new StringBuilder();
			while (rs.next())
				rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3))
					.append(' ').append(rs.getInt(4)).append(' ').append(rs.getInt(5)).append('\n');
			// The fifth column, authors, is read as an integer; for the vldb record it is 3, the
			// same as the three author names checked below.
			assertEquals("conf/vldb/BergerKW04 inproceedings 2004-09-01 2004 3\n"
				+ "journals/dke/BergerK03 article 2003-05-12 2003 2\njournals/dke/BergerW06 article 2006-01-15 2006 2\n"
				+ "journals/is/Keller04 article 2004-02-20 2004 1\njournals/tods/Wolf05 article 2005-06-30 2005 1\n",
				rows.toString());
			rs = conn.createStatement().executeQuery(
				"SELECT GROUP_CONCAT(name ORDER BY name SEPARATOR ', ') FROM author WHERE xml_key = 'conf/vldb/BergerKW04'");
			rs.next();
			assertEquals("Anna Berger, Jonas Keller, Lena Wolf", rs.getString(1));
		}
	}

	@Test
	public void mappedImportStoresEachTargetsOwnValuesAlsoWithoutKeyAndClosesBulkConnection() throws Exception
	{
		try (Connection conn = DriverManager.getConnection(Config.getString("database.path")))
		{
			conn.createStatement().execute("DROP TABLE IF EXISTS test_imen");
			conn.createStatement().execute("CREATE TABLE test_imen (xml_key VARCHAR(100), path VARCHAR(20), title VARCHAR(100))");
			// the starred first target stores the path, the second one the value
			Hashtable map = new Hashtable();
			// For the element title with the value "Object matching.", the path column receives
			// "title" and the title column receives the value.
			map.put("title", "*test_imen.path, test_imen.title");
			ImportableEntity keyed = new ImportableEntity();
			// The key field fills the xml_key column with k1; the unkeyed record leaves it NULL,
			// which getString returns as null and the StringBuilder prints as "null".
			keyed.setKeyfield("xml_key", "k1");
			keyed.addElementAndValue("title", "Object matching.");
			keyed.doMappedImport(conn, map);
			// a record without the key attribute
			ImportableEntity unkeyed = new ImportableEntity();
			unkeyed.addElementAndValue("title", "No key.");
			unkeyed.doMappedImport(conn, map);
			ResultSet rs = conn.createStatement().executeQuery("SELECT xml_key, path, title FROM test_imen ORDER BY title");
			StringBuilder rows = new StringBuilder();
			while (rs.next())
				rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3)).append('\n');
			// ORDER BY title puts "No key." before "Object matching.".
			assertEquals("null title No key.\nk1 title Object matching.\n", rows.toString());
			conn.createStatement().execute("DROP TABLE test_imen");

			// the pre- and post-processing SQL leaves no connection open (the server may take a moment to end one)
			int before = openConnections(conn);
			new ImportableDatabase(Config.getString("database.path")).sqlBulkProcessing(Config.getString("database.path"), "sql.postprocessing.part");
			int open = openConnections(conn);
			// Polls up to 20 times, 100 ms apart, about two seconds in all, until the count falls
			// back to the earlier value.
			for (int wait = 0; open > before && wait < 20; wait++)
			{
				Thread.sleep(100);
				open = openConnections(conn);
			}
			assertTrue(open <= before);
		}
	}

	private int openConnections(Connection conn) throws Exception
	{
		// Counts the server sessions whose current database is galvavia_import.
		ResultSet rs = conn.createStatement().executeQuery(
			"SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = 'galvavia_import'");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void recordsOfAFileWhoseRootHasAnAttributeAreImported() throws Exception
	{
		try (Connection conn = DriverManager.getConnection(Config.getString("database.path")))
		{
			conn.createStatement().execute("DROP TABLE IF EXISTS test_root");
			conn.createStatement().execute("CREATE TABLE test_root (xml_key VARCHAR(100), title VARCHAR(100))");
			Hashtable map = new Hashtable();
			// The key "//title" maps title elements at any depth to test_root.title.
			map.put("//title", "test_root.title");
			XMLReader xr = XMLReaderFactory.createXMLReader();
			xr.setContentHandler(new XMLFileDataImporter(conn, map));
			// The root has a version attribute and a source child before the record; the article's
			// key attribute becomes xml_key and its title becomes the title, giving "k1 T".
			xr.parse(new InputSource(new StringReader("<dblp version=\"1\"><source>example</source><article key=\"k1\"><title>T</title></article></dblp>")));
			ResultSet rs = conn.createStatement().executeQuery("SELECT xml_key, title FROM test_root");
			rs.next();
			assertEquals("k1 T", rs.getString(1) + " " + rs.getString(2));
			conn.createStatement().execute("DROP TABLE test_root");
		}
	}

	@Test
	public void attributeOfAnEarlierTableJoinsItsStatement()
	{
		ArrayList statements = new ArrayList();
		ImportableEntity imen = new ImportableEntity();
		imen.setKeyfield("xml_key", "k1");
		imen.constructStatements(statements, "publication", "title", "T");
		imen.constructStatements(statements, "author", "name", "A");
		// year belongs to publication again, after author came in between.
		imen.constructStatements(statements, "publication", "year", "2004");
		// The year joins the existing publication statement instead of opening a third one, so two
		// statements remain and the first holds year "2004".
		assertEquals(2, statements.size());
		assertEquals("2004", ((ImportableStatement) statements.get(0)).getAttValues().get("year"));
	}
}
