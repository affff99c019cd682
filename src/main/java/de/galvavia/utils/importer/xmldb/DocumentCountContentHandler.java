package de.galvavia.utils.importer.xmldb;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX content handler for use by the DocumentCountSaxParser object.
 * Counts the elements on the object root path, written as the splitter
 * (XMLFileDBImportSAXContentHandler) writes it: "/" and the element names joined by "/".
 */
public class DocumentCountContentHandler extends DefaultHandler {

    /** the XML path to the object root node */
    private String objectRootPath;

    /** the SAX element stack holding the current SAX state/element */
    private Stack<String> tagStack = new Stack<String>();

    /** the number of object root nodes found */
    private int numberOfDocuments = 0;

    /**
     * Create new DocumentCountContentHandler instance
     *
     * @param objectRootPath the XPath expression to the unique document root node
     */
    public DocumentCountContentHandler(String objectRootPath)
    {
        this.objectRootPath = objectRootPath;
    }

    public void startElement(String nameSpaceURI, String localName, String rawName, Attributes atts)
            throws SAXException
    {
        tagStack.push(rawName);
        if (("/" + String.join("/", tagStack)).equals(objectRootPath)) {
            numberOfDocuments++;
        }
    }

    public void endElement(String nameSpaceURI, String localName, String rawName)
            throws SAXException
    {
        tagStack.pop();
    }

    /**
     * @return the number of object root nodes counted
     */
    public int getNumberOfDocuments()
    {
        return numberOfDocuments;
    }
}
