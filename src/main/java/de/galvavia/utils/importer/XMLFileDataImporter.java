package de.galvavia.utils.importer;

import de.galvavia.utils.importer.xml.Config;
import de.galvavia.utils.importer.xml.ElementAttributes;
import de.galvavia.utils.importer.xml.ImportableDatabase;
import de.galvavia.utils.importer.xml.ImportableEntity;

import java.io.CharArrayWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Dieses Programm ermöglicht Daten aus einem XML-Format in eine Datenbank aufzu-
 * nehmen.
 */
public class XMLFileDataImporter extends DefaultHandler {

	Connection conn = null;
	Hashtable xmlToDbMapping = null;
	ElementAttributes elementAttributes = new ElementAttributes();
	ArrayList currentElementStack = new ArrayList();
	public XMLFileDataImporter(Connection conn, Hashtable xmlDbMapping) {
		this.conn = conn;
		this.xmlToDbMapping = xmlDbMapping;
	}

	// =============================================
	// Node-spezifische Objekte
	// =============================================
	private ImportableEntity imen = null;
	private CharArrayWriter contents = new CharArrayWriter();

	// =============================================
	/**
	 * This method will be called when any tag is opened in the
	 * XML-file.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		// Text seen so far is dropped at every start tag, so a parent's text before its first
		// child is lost and the buffer holds only text since the latest tag.
		contents.reset();
		
		// The stack holds the local names of open elements; endElement builds the path from it and
		// then pops it.
		currentElementStack.add(localName);
		String importableEntityElementNames = Config.getString("importableEntity.elementNames");
		
		// The configured value is a regular expression matched against the whole local name; each
		// match starts a fresh entity and replaces the previous one. A missing key yields "!...!",
		// which no XML name matches.
		if (localName.matches(importableEntityElementNames)){
			// in case a new entity part is reached, create new ImEn
			imen = new ImportableEntity();
		}
		
		// go through all available attributes (an element outside the records has no ImpEn to take them)...
		for(int i=0;imen != null && i<attr.getLength();i++){
			String attributeName = attr.getLocalName(i);

			// ... if it is a named key in the importable entity, 
			// then set this to the key-field of the ImpEn
			if (attributeName.equalsIgnoreCase(Config.getString("importableEntity.keyName"))){
				// The key attribute gets an "xml_" prefix, so attribute "id" becomes column
				// "xml_id"; it is not stored as a normal value but goes into every statement of
				// the entity.
				attributeName = "xml_" + attributeName;
				imen.setKeyfield(attributeName, attr.getValue(i));
			}else
			// ... else it is a normal attribute,
			// then add it to the element-Array of the ImpEn
			{
				// Other attributes are stored under their bare name, not under an element path, so
				// the mapping must list them as "name" or "//name".
				imen.addElementAndValue(attributeName, attr.getValue(i));
				
			}
		}
	};
	
	
	// =============================================
	/**
	 * This method will be called when any tag is closed in the
	 * XML-file.
	 */
	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException 
	{
		// The root element at index 0 is left out, and the closing element is still on the stack:
		// stack [root, record, name] gives "record/name".
		String xmlElementPath = "";
		for (int i=1;i<currentElementStack.size();i++){
			xmlElementPath += (String) currentElementStack.get(i);
			if ( i != (currentElementStack.size()-1) )
				xmlElementPath += "/";
		}
		
		// Pop only after the path is built, or the closing element would be missing from it.
		currentElementStack.remove(currentElementStack.size()-1);
		
		//first save contents in imen
		String importableEntityElementNames = Config.getString("importableEntity.elementNames");	
		// The entity element's own text is stored before the import. imen stays set afterwards, so
		// elements closing before the next entity starts add to the entity already imported.
		if (localName.matches(importableEntityElementNames)){			
			imen.addElementAndValue(xmlElementPath, contents.toString());
			imen.doMappedImport(this.conn, this.xmlToDbMapping);
		}else if (imen != null){			
			imen.addElementAndValue(xmlElementPath, contents.toString());
			// After a child closes the buffer is empty again, so a parent records only the text
			// after its last child, often just whitespace.
			contents.reset();
		}
		
		
		
	}; // end endElement 
	
	
	// =============================================
	/**
	 * This method will be called when any character data is encountered in the
	 * XML-file.
	 * The method may be called multiple times for the same tag with different
	 * "start" and "length" values. - It's on to the programmer to seek for the
	 * separate information to handle.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		// Appending joins the pieces of one text run that the parser delivers in several calls.
		contents.write(ch, start, length);		
	}; // end characters (SAX)




	public ImportableEntity getImportableEntity(){
		return this.imen;
	}


	// =============================================
	/**
	 * This is the main method to run. It expects no arguments.
	 */
	public static void main(String[] argv) {

		// XMLReaderFactory.createXMLReader reads this property, so it must be set before doImport
		// runs.
		System.setProperty("org.xml.sax.driver", Config.getString("xmlparser.driver"));
		ImportableDatabase dbs = new ImportableDatabase(Config.getString("database.path"));
		
		// Each step opens its own connection; the preprocessing SQL runs before any row is
		// imported.
		preProcess(dbs);
		doImport(dbs);
		postProcess(dbs);

	}; // end main


	public static void preProcess(ImportableDatabase dbs){
		dbs.sqlBulkProcessing(Config.getString("database.path"), "sql.preprocessing.part");
	}

	public static void doImport(ImportableDatabase dbs){
		long time1 = System.currentTimeMillis();

		System.out.print("Parsing XML and importing data ...");
		// fetch mapping-configuration
		Hashtable xmlToDbMapping = null;
		try (FileInputStream propFile = new FileInputStream(
					Config.getString("xmlToDbMapping"))) {
			// The later lookups use Hashtable get and containsKey, which ignore these
			// System-property defaults; only entries from the file take effect.
			Properties importMapping = new Properties(System.getProperties());

			importMapping.load(propFile);
			xmlToDbMapping = (Hashtable) importMapping.clone();
		} catch (FileNotFoundException fnfe){
			fnfe.printStackTrace(System.err);

		}catch (IOException ioe){
			ioe.printStackTrace(System.err);
		}
		Connection conn = dbs.getConn(Config.getString("database.path"));

		// the database-connection and the XML file are closed at the end, also after an error
		try (conn; FileReader xmlFile = new FileReader(Config.getString("xml.path"))) {
			XMLReader xr = XMLReaderFactory.createXMLReader();

			// do not resolve external entities, if the parser supports it
			try {
				// A parser that rejects these features keeps its own defaults, and the parse still
				// goes on.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException featureNotSupported) {
				// parser does not support these features
			}

			// create Handler for XML file
			XMLFileDataImporter xim = new XMLFileDataImporter(conn, xmlToDbMapping);

			// Set the ContentHandler...
			xr.setContentHandler(xim);
			// parse the file from filesystem and import to database
			xr.parse(new InputSource(xmlFile));
		} catch (Exception e) {
			// Rows of entities imported before an error have already been executed and are not
			// undone here.
			e.printStackTrace();
		}
		
		
		long time2 = System.currentTimeMillis();
		System.out.println("\nfinished after [ms]:" + (time2-time1));

	}
	
	public static void postProcess(ImportableDatabase dbs){
		System.out.print("Postprocessing ...");
		dbs.sqlBulkProcessing(Config.getString("database.path"), "sql.postprocessing.part");
	}
	
}; // end class XMLFileDataImporter
