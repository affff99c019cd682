package de.galvavia.utils.importer.xmldb;

import de.galvavia.utils.FileHandler;

import java.io.IOException;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.SAXException;

/**
 * The SAX parser object for use by the DocumentCounter object.
 */
public class DocumentCountSaxParser
{
    /** The file to be precessed */
    private FileHandler f;

    /**
     * Create new DocumentCountSaxParser instance
     *
     * @param f the file to work on
     */
    public DocumentCountSaxParser (FileHandler f)
    {
        this.f = f;
    }// end constructor

    /**
     * Count the total number of nodes on the given path in the XML file
     *
     * @param objectRootPath the XPath expression to the unique document root node
     * @return int
     * @throws java.io.IOException
     * @throws org.xml.sax.SAXException
     */
    public int countNodes(String objectRootPath)
        throws IOException, SAXException {

        // create SAX object for counting document nodes
        SAXParser saxParser = new SAXParser();
        // External general and parameter entities and external DTD loading are switched off, so
        // only the given file is read during the count.
        saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The handler counts nodes that match objectRootPath. Its count is read only after parse
        // has returned.
        DocumentCountContentHandler contentHandler = new DocumentCountContentHandler(objectRootPath);

        // set SAX object for counting document nodes
        saxParser.setContentHandler(contentHandler);

        // start counting
        saxParser.parse(f.getAbsolutePathName());

        // return total count
        return contentHandler.getNumberOfDocuments();
    }

}
