package de.galvavia.utils.importer.xmldb;

import de.galvavia.utils.FileHandler;

import java.util.Objects;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xmldb.api.base.XMLDBException;

/**
 * The SAX content handler that splits an XML file into documents on the object
 * root path, merges them and imports them into the XML database.
 */
public class XMLFileDBImportSAXContentHandler implements ContentHandler {

    /** the XML path to the unique object root node */
    private int hc_objectRootPath;

    /** the XML path to the unique identifier node */
    private int hc_uniqueIdentifierPath;

    /** the name of the attribute holding the unique identifier */
    private String uniqueIdentifierAttr;

    /** a flag indicating whether the unique attribute could be used as document identifier*/
    private boolean useAttributeAsDocumentIdentifier;

    /** a flag indicating whether to skip entries outside the object root node */
    private boolean skipEntries;

    /** the SAX element stack holding the current SAX state/element */
    private Stack<String> tagStack;

    /** the currently fetched next element state text characters */
    private String elementText;

    /* the identifier term for the current xml document */
    private String documentId;

    /** the number of documents to be merged into large xml document */
    private int maxDocumentCounter;

    /** the current number of processed documents */
    private int currentDocCounter;

    /** the target XMLDB-database Handler */
    private XMLDatabaseImportHandler xmlImpHandler;
    
    /** flag for output buffer/file */
    private boolean isFileOutput;
    
    /** the buffer holding the current xml content */
    private StringBuffer buf;
    
    /** the temporary file for creating stream resource when using file as output */
    private FileHandler tempOutputFile;
    
    /** the file to holding the rejected xml documents */
    private FileHandler reject_file;
    
    /** the file holding the import error log */
    private FileHandler log_file;
    
    /** the source name */
    private String sourceName;
    
    /** start time counter */
    private long startTime;
    
    /** end time counter */
    private long endTime;

    /**
     * Public constructor<br />
     * Create the XMLDB-database resources for the given object root path.
     *
     * @param sourceName          the source name used for the log and reject file names
     * @param objectRootPath      the XPath to the object root node (without attribute)
     * @param impHandler          the importer database handler for access to XMLDB
     * @param identifierXPath     the path to the unique identifier within the document
     * @param numberOfMergedDocuments the number of documents to be merged into large xml document
     * @param isFileOutput        the flag for creating huge memory buffer or store the result in temporary file
     */
    public XMLFileDBImportSAXContentHandler (String sourceName, String objectRootPath, XMLDatabaseImportHandler impHandler, 
            String identifierXPath, int numberOfMergedDocuments, boolean isFileOutput)
    {
        // set the importer database handler for access to XMLDB
    	this.sourceName = sourceName;
        this.xmlImpHandler  = impHandler;

        // calculate hashCode for root and unique-identifier node path
        this.hc_objectRootPath = objectRootPath.hashCode();
        // Only hashes are kept. Each element path built in startElement and endElement, in the
        // form "/a/b/c", is compared against them.
        this.hc_uniqueIdentifierPath = identifierXPath.hashCode();
        // A null attribute and a false flag make endElement take the identifier from the element
        // text.
        this.uniqueIdentifierAttr = null;
        this.useAttributeAsDocumentIdentifier = false;
        this.maxDocumentCounter = numberOfMergedDocuments;
        // isFileOutput chooses between collecting a bundle in buf and streaming it into a
        // temporary file.
        this.isFileOutput = isFileOutput;
        
    } // end constructor
    
    /**
     * Public constructor<br />
     * Create the XMLDB-database resources for the given object root path.
     *
     * @param sourceName          the source name used for the log and reject file names
     * @param objectRootPath      the XPath to the object root node (without attribute)
     * @param impHandler          the importer database handler for access to XMLDB
     * @param identifierXPath     the path to the node holding the unique identifier attribute
     * @param identifierAttribute the name of the attribute to be used as identifier
     * @param numberOfMergedDocuments the number of documents to be merged into large xml document
     * @param isFileOutput        the flag for creating huge memory buffer or store the result in temporary file
     */
    public XMLFileDBImportSAXContentHandler (String sourceName, String objectRootPath, XMLDatabaseImportHandler impHandler, 
            String identifierXPath, String identifierAttribute, int numberOfMergedDocuments, boolean isFileOutput)
    {
        // set the importer database handler for access to XMLDB
    	this.sourceName = sourceName;
        this.xmlImpHandler  = impHandler;

        // calculate hashCode for root and unique-identifier node path
        this.hc_objectRootPath = objectRootPath.hashCode();
        this.hc_uniqueIdentifierPath = identifierXPath.hashCode();
        this.uniqueIdentifierAttr = identifierAttribute;
        // With the flag set, startElement reads the identifier from the attribute instead of the
        // element text.
        this.useAttributeAsDocumentIdentifier = true;
        this.maxDocumentCounter = numberOfMergedDocuments;
        this.isFileOutput = isFileOutput;
        
    } // end constructor

    public void setDocumentLocator (Locator locator)
    {
    } // end setDocumentLocator()

    /**
     * All per-parse state is created here, so each parse starts with empty buffers, a zero counter
     * and newly created reject and log files.
     */
    public void startDocument()
            throws SAXException
    {
        // initiate element state
        this.tagStack = new Stack<String>();
        this.buf = new StringBuffer();
        // The reject and log files go in the working directory and are named after sourceName.
        this.reject_file = new FileHandler("./" + this.sourceName + "_rejected.xml");
        reject_file.createOutputFile();
        this.log_file = new FileHandler("./" + this.sourceName + "_import.log");
        log_file.createOutputFile();

        // reset counter
        currentDocCounter = 0;

        // set skip state
        skipEntries = true;
        System.out.println("number of merged documents " + this.maxDocumentCounter);
        System.out.print("start importing XML document ");
        startTime = System.currentTimeMillis();
    } // end startDocument()

    public void endDocument()
            throws SAXException
    {
        // check for last database import action
        if(this.isFileOutput && currentDocCounter != 0) {
        	// store the last, partial bundle of documents
        	tempOutputFile.fileWriterHandler.print("</Resource>");
        	// The temporary file is closed before import so that its content is complete on disk.
        	tempOutputFile.closeOutputFile();
        	// documentId here belongs to the last document of the partial bundle. It is used only
        	// for reject entries.
        	importFile (documentId, tempOutputFile);
        }
        // In file mode buf is emptied after every document. This branch therefore fires only in
        // buffer mode with a partial bundle. importData adds the closing </Resource> itself.
        if(buf.length() != 0) {
            importData (documentId, buf);
        }
        // The reject and log files are closed only after the last imports, because those imports
        // may still write to them.
        reject_file.closeOutputFile();
        log_file.closeOutputFile();
        endTime = System.currentTimeMillis();
        System.out.println("\nimport process finished in " + ((endTime - startTime)/1000) + " seconds");

    } // end endDocument()

    public void processingInstruction (String target, String data)
            throws SAXException
    {
        // processing instructions are ignored
    } // end processingInstruction()

    public void startPrefixMapping (String prefix, String uri)
    {
    } // end startPrefixMapping()

    public void endPrefixMapping (String prefix)
    {
    } // end endPrefixMapping()

    public void startElement (String nameSpaceURI, String localName, String rawName, Attributes atts)
            throws SAXException
    {
        // put current SAX element into stack
        tagStack.push(rawName);

        int i;

        // create text buffer for element values
        this.elementText = "";

        // calculate the current xml path
        String currentXmlPath = "/" + this.tagStack.
                                    toString().
                                    replace('[', ' ').
                                    replace(']', ' ').
                                    trim().
                                    replaceAll(", ", "/");
        // A stack [a, b] prints as "[a, b]", which becomes "/a/b". The element just pushed is part
        // of the path.
        int hc_currentXmlPath = currentXmlPath.hashCode();

        // check if SAX element is object root
        // start appending text to document block
        if (hc_currentXmlPath == this.hc_objectRootPath) {
        	// Copying starts at the object root. Its ancestors are never written.
        	skipEntries = false;
        	// The <Resource> wrapper opens only for the first document of a bundle. Later
        	// documents in the bundle are appended inside it.
        	if(currentDocCounter == 0) {
        		buf = new StringBuffer();
        		buf.append("<Resource>");
        	}
        }
        
        // check if SAX element is unique identifier
        if (this.useAttributeAsDocumentIdentifier && hc_currentXmlPath == this.hc_uniqueIdentifierPath) {
            // This runs before the skip check, so a matching element outside the object root also
            // sets the identifier. SAX returns null when the attribute is absent.
            documentId = atts.getValue(this.uniqueIdentifierAttr);
        }
        
        // skip elements outside the object root node
        if(skipEntries) {
        	// Skipped elements were still pushed, so paths stay correct; only output is
        	// suppressed.
        	return;
        }
        
        // open tag
        buf.append("<").append(rawName);

        // append all attributes
        for (i = 0; i < atts.getLength(); i++) {
        	// Attributes with a null or empty local name are left out.
        	String attrName = atts.getLocalName(i);
        	if (attrName != null && !attrName.equals("")) {
        		String attrValue = atts.getValue(attrName);
        		// replace markup characters within the attribute value
        		attrValue = attrValue.
                        replaceAll("&lt;", "[").
                        replaceAll("&gt;", "]").
                        replaceAll("<", "[").
                        replaceAll(">", "]").
                        replaceAll("&", "+").
                        replaceAll("&quot;", "\'").
                		replaceAll("\"", "\'");
        		
                // The parser has already decoded entities, so < > & and " are literal here. They
                // are replaced so the value fits inside double quotes: a<b & "c" is written as a[b
                // + 'c'.
                buf.append(" ").append(attrName).append("=\"").append(attrValue).append("\"");
        	}
        }
        buf.append(">");

    } // end startElement()

    public void endElement (String nameSpaceURI, String localName, String rawName)
            throws SAXException
    {
        String s;
        int hc_currentXmlPath;

        // check if we are at the right position in the document
        String currentXmlPath = "/" +
            this.tagStack.toString().replace('[', ' ').replace(']', ' ').trim().replaceAll(", ", "/");
      // The path is computed before the pop at the end, so it includes the closing element itself.
      hc_currentXmlPath = currentXmlPath.hashCode();

        // replace markup characters within the element text
        s = this.elementText.
                    trim().
                    replaceAll("&lt;", "[").
                    replaceAll("&gt;", "]").
                    replaceAll("<", "[").
                    replaceAll(">", "]").
                    replaceAll("&", "+").
                    replaceAll("&quot;", "\'").
                    replaceAll("\"", "\'");

        // Cleared so the parent element does not also receive this element's text.
        this.elementText = "";

        // only data appended if it is a valid node path
        if(!skipEntries) {
        	// The element text is written just before its closing tag.
        	buf.append(s).append("<").append("/").append(rawName).append(">");
        }
        
        // check if SAX element is unique identifier
        if (!this.useAttributeAsDocumentIdentifier && hc_currentXmlPath == this.hc_uniqueIdentifierPath) {
           // The identifier is the trimmed and replaced text. It is taken even when the element
           // lies outside the object root.
           documentId = s;
        }

        // check if we are at the end of the document
        if (hc_currentXmlPath == this.hc_objectRootPath) {
        	// reset skip state
        	skipEntries = true;
        	
        	// create temporary output file in case of using file as buffer
        	if(this.isFileOutput && currentDocCounter == 0) {
        		// The file is named after the hash of the current identifier. Objects.hashCode
        		// gives 0 for null, which makes "0.xml".
        		String fileName = String.valueOf(Objects.hashCode(documentId)) + ".xml";
        		tempOutputFile = new FileHandler("./" +  fileName);
        		tempOutputFile.createOutputFile();
        	}
        	
        	// merge actual xml document into temorary file
        	if(this.isFileOutput) {
        		// The document is appended to the file and buf is emptied, so memory holds one
        		// document at a time.
        		tempOutputFile.fileWriterHandler.print(buf);
        		// re-create output buffer 
        		buf = new StringBuffer();
        	}
        	
         	// check for limit of current documents to be imported into XML database
        	if(++currentDocCounter == this.maxDocumentCounter) {
        		// Resetting the counter makes the next object root open a new <Resource>. With a
        		// limit of 3, documents 1–3 form one resource and 4–6 the next.
        		currentDocCounter = 0;
        		
        		// buffer re-use or data caching in file
        		if(!this.isFileOutput) {
        			// import current dataset into XML database as single resource
        			importData (documentId, buf);
        			// A fresh buffer lets endDocument see it as empty when no partial bundle is
        			// left.
        			buf = new StringBuffer();
        		}
        		else {
        			// finalize xml document tag
        			tempOutputFile.fileWriterHandler.print("</Resource>");
        			// close file writer
        			tempOutputFile.closeOutputFile();
        			// import XML file to database
        			importFile (documentId, tempOutputFile);
        		}        		 
        	}
        } // end closing document object
        
 		// remove actual SAX element from stack
 		tagStack.pop();
        
    } // end endElement()

    public void characters (char ch[], int start, int length)
            throws SAXException
    {
        // SAX may deliver one text node in several chunks, so the pieces are concatenated.
        this.elementText = this.elementText + new String(ch, start, length);
    } // end characters()

    /**
     * Ignorable whitespace is dropped and never reaches the output.
     */
    public void ignorableWhitespace (char ch[], int start, int length)
            throws SAXException
    {
        // ignorable whitespace is ignored
    } // end ignorableWhitespace()

    public void skippedEntity (String name)
            throws SAXException
    {
        // skipped entities are ignored
    } // end skippedEntity()
    
    /**
     * Import data into XMLDB database. In case of errors a rejected file should be
     * written with additional info.
     * 
     * @param documentId                the identifier of the current document
     * @param buf                       the xml content to be imported
     */
    private void importData(String documentId, StringBuffer buf) {
        try {
        	// This closes the <Resource> opened in startElement for the bundle's first document.
        	buf.append("</Resource>");
        	// The resource id is always null. documentId only labels entries in the reject file.
        	this.xmlImpHandler.createXMLResource(null, buf.toString());
        	System.out.print(".");
        }
        catch (XMLDBException e) {
        	// A failed bundle is not rethrown. Its content goes to the reject file, the message to
        	// the log, and parsing continues.
        	reject_file.fileWriterHandler.append("Document ID: ").append(documentId).append("\n\n");
        	reject_file.fileWriterHandler.append(buf).append("\n\n\n");
         	log_file.fileWriterHandler.append("E R R O R\n").append(e.getLocalizedMessage()).append("\n");
        }   	
    }
    
    /**
     * Import file into XMLDB database. In case of errors a rejected file should be
     * written with additional info.
     * 
     * @param documentId                the identifier of the current document
     * @param f                         the file to be imported
     */
    private void importFile(String documentId, FileHandler f) {
        try {
        	this.xmlImpHandler.createXMLResource(null, f.fileHandler);
        	System.out.print(".");
        	// The temporary file is deleted only after a successful store. On failure it stays on
        	// disk and its name is written to the reject file.
        	f.deleteFile();
        }
        catch (XMLDBException e) {
        	reject_file.fileWriterHandler.append("Document ID: ").append(documentId).append("\n\n");
        	reject_file.fileWriterHandler.append(f.getFileName()).append("\n\n\n");
         	log_file.fileWriterHandler.append("E R R O R\n").append(e.getLocalizedMessage()).append("\n");
        }   	
    }
        
} // end class
