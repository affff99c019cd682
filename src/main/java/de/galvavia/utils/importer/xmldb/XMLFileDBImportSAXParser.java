package de.galvavia.utils.importer.xmldb;

import de.galvavia.utils.FileHandler;

import java.io.IOException;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.SAXException;
import org.xmldb.api.base.XMLDBException;

/**
 * The SAX parser object for splitting an XML file and importing it into the XML database.
 */
public class XMLFileDBImportSAXParser {

    /** The file to be precessed */
    private FileHandler f;

	/** the importer handler for the XML database */
	private XMLDatabaseImportHandler impHandler;
	
	/** actual source name */
	private String sourceName;
    
    /**
     * Create new XMLFileDBImportSAXParser instance.
     *
     * @param f  the file handler for the file to be processed
     * @param imp the importer object for XML database
     * @param sourceName the source name and the collection name of the target collection
     */
    public XMLFileDBImportSAXParser (FileHandler f, XMLDatabaseImportHandler imp, String sourceName) {

        this.f = f;
        this.impHandler = imp;
        this.sourceName = sourceName;
    }

    /**
     * Split large XML documents into smallest article nodes using SAX object
     * Don't use any attribute values as identifier.
     *
     * @param objectRootPath  the XML path to the unique object root node
     * @param identifierPath  the XML path to the unique identifier node
     * @param numMergedDocuments the number of documents to be merged into large xml document
     * @throws java.io.IOException
     * @throws org.xml.sax.SAXException
     * @throws org.xmldb.api.base.XMLDBException
     */
    public void splitAndInsert (String objectRootPath, String identifierPath, int numMergedDocuments)
        throws IOException, SAXException, XMLDBException {

        // A null attribute selects the text-identifier constructor in the overload below.
        this.splitAndInsert(objectRootPath, identifierPath, null, numMergedDocuments);

    } // end splitAndInsert();
        
    /**
     * Split large XML documents into smallest article nodes using SAX object
     * Use attribute value as identifier.
     *
     * @param objectRootPath  the XML path to the unique object root node
     * @param identifierXPath  the XML path to the unique identifier node or attribute
     * @param identifierAttribute   the name of the attribute to be used as identifier
     * @param numMergedDocuments the number of documents to be merged into large xml document
     * @throws java.io.IOException
     * @throws org.xml.sax.SAXException
     * @throws org.xmldb.api.base.XMLDBException
     */
    public void splitAndInsert (String objectRootPath, String identifierXPath, String identifierAttribute, int numMergedDocuments)
        throws IOException, SAXException, XMLDBException {

        // The order is: configure the parser, pick the handler, create and set the collection
        // named sourceName, then parse. A failing collection create stops before the file is read.
        XMLFileDBImportSAXContentHandler contentHandler;
        
        // create the SAX parser instance
        SAXParser saxParser = new SAXParser();
        // External general and parameter entities and external DTD loading are switched off, so
        // only the given file is read.
        saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        // create appropriate SAX contentHandler for extracting files
        if (identifierAttribute == null || identifierAttribute.equals("")) {
            // An empty attribute name counts as none. File output is always on here, so bundles
            // are streamed through temporary files.
            contentHandler = new XMLFileDBImportSAXContentHandler(this.sourceName, objectRootPath, impHandler, identifierXPath, numMergedDocuments, true);
        }
        else {
            contentHandler = new XMLFileDBImportSAXContentHandler(this.sourceName, objectRootPath, impHandler, identifierXPath, identifierAttribute, numMergedDocuments, true);
        }
        
        //create new collection in XML database for record storage
        this.impHandler.setBaseCollection(this.impHandler.createCollection(this.sourceName));

        // tell SAX parser which SAX ContentHandler to use
        saxParser.setContentHandler(contentHandler);

        // start splitting process
        saxParser.parse(f.getAbsolutePathName());

    } // end splitAndInsert()

}
