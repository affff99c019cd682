package de.galvavia.utils.importer.xmldb;

import de.galvavia.properties.PropertyIniReader;
import de.galvavia.utils.DatabaseConnectionData;
import de.galvavia.utils.FileHandler;

import java.util.Properties;

/**
 * Stores an XML file as one document in a collection of an XML database, e.g. the example
 * source GS in the embedded eXist:
 * <pre>XMLFileDBImporter &lt;ini-file&gt; &lt;collection&gt; &lt;xml-file&gt;</pre>
 * The ini-file gives the database in its section [database] (Driver, URL, User, Password) as for
 * XMLDBQueryExporter; the collection is created below the URL's collection when it is missing,
 * a document of the same name is replaced.
 */
public class XMLFileDBImporter {

	/**
	 * Stores the file as a document named like the file in the collection.
	 * @return the import handler, still connected
	 */
	public static XMLDatabaseImportHandler importDocument(String iniFileNameLoc, String collection, String fileNameLoc)
		throws Exception
	{
		Properties props = new PropertyIniReader(iniFileNameLoc).getSection("database");
		DatabaseConnectionData dbConData = new DatabaseConnectionData();
		dbConData.setDatabaseDriver(props.getProperty("Driver"));
		dbConData.setDatabaseUrl(props.getProperty("URL"));
		dbConData.setDatabaseUser(props.getProperty("User"));
		dbConData.setDatabasePw(props.getProperty("Password"));

		XMLDatabaseImportHandler impHandler = new XMLDatabaseImportHandler(dbConData);
		FileHandler file = new FileHandler(fileNameLoc);
		new XMLFileDBImportParser(file, impHandler).insertXMLDocument(collection, file.getFileName());
		return impHandler;
	}

	/**
	 * Imports the file and shuts the database down (an embedded database keeps the JVM alive).
	 */
	public static void main(String[] args)
	{
		if (args.length != 3) {
			System.out.println("usage: XMLFileDBImporter <ini-file> <collection> <xml-file>");
			return;
		}
		try {
			importDocument(args[0], args[1], args[2]).dbHandler.closeDatabaseConnection();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
