package de.galvavia.utils.importer.xmldb;

import de.galvavia.utils.FileHandler;

import java.io.IOException;

import org.xmldb.api.base.XMLDBException;

/**
 * Imports a whole XML file as a single resource into the XML database.
 */
public class XMLFileDBImportParser {

	/** the file to be imported into database */
	private FileHandler f;
	
	/** the importer handler for the XML database */
	private XMLDatabaseImportHandler impHandler;
		
	/**
	 * Create new XMLFileDBImportParser instance.
	 *
	 * @param f  the file handler for the XML file to be imported
	 * @param imp the importer object for XML database
	 */
	public XMLFileDBImportParser(FileHandler f, XMLDatabaseImportHandler imp) {
				
		this.f = f;
		this.impHandler = imp;
		
	} // end constructor	
	
	/**
	 * Start import process of the local file.<br />
	 * 
	 * @param sourceName              the source name and the collection name of the target collection
	 * @param documentId              the database record identifier
	 * @throws java.io.IOException    in case of file read problem
	 * @throws org.xmldb.api.base.XMLDBException in case of XML document import errors
	 */
	public void insertXMLDocument(String sourceName, String documentId)
		throws IOException, XMLDBException
	{
		String line;
		StringBuffer buf = new StringBuffer(1000);
		long startTime, endTime;
		
		// measure start time of import process
		startTime = System.currentTimeMillis();
		System.out.println ("start importing XML document");
		// open input file for reading
		// check if input file exists
		if (!f.createInputFile()) {
			// A false result is turned into an IOException before any collection is created.
			throw new IOException ("XMLFileDBImportParser.insertXMLDocument(): Could not open the input file.");
		}

		while((line = f.fileReaderHandler.readLine()) != null) {
			// Every line ends with \n whatever the file used. The whole file is held in memory.
			buf.append(line).append('\n');
		}
		// close file reading stream
		f.closeInputFile();
		//create new collection in XML database for record storage
		this.impHandler.setBaseCollection(this.impHandler.createCollection(sourceName));
		// The collection named sourceName is created and set as base first. The whole file then
		// becomes one resource with documentId.
		this.impHandler.createXMLResource(documentId, buf.toString());

		endTime = System.currentTimeMillis();
		// Integer division truncates, so 1999 ms is shown as 1 second.
		System.out.println("import process finished in " + ((endTime - startTime)/1000) + " seconds, ");

	} // end insertXMLDocument()


} // end class
