/*
 * Wraps one XML:DB connection. The constructor loads the driver class named in the connection
 * data, registers an instance with DatabaseManager and opens the root collection, which every
 * later query and status method reads from. Queries are compiled and run through the root
 * collection's XQueryService. The resulting ResourceSets are either concatenated into a
 * StringBuffer or streamed as SAX events into a file through a pooled serializer.
 */
package de.galvavia.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Properties;

import org.exist.util.serializer.SAXSerializer;
import org.exist.util.serializer.SerializerPool;
import org.exist.xmldb.DatabaseInstanceManager;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.CompiledExpression;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;
import org.xmldb.api.modules.XQueryService;

/**
 *
 * Utility class for handling XML database operations.
 *
 */
public class XMLDatabaseHandler  {

     private DatabaseConnectionData dbConData = null;

     private Database database = null;

     private Collection rootCol = null;

     public XMLDatabaseHandler(DatabaseConnectionData dbConData) throws ClassNotFoundException,
	InstantiationException, IllegalAccessException, XMLDBException{
	this.dbConData = dbConData;
	// Connecting inside the constructor means a driver or collection failure propagates out of
	// construction, so no handler exists without a root collection.
	createDatabaseConnection();
	}

     public DatabaseConnectionData getDatabaseConnectionData() {
	return dbConData;
	}

     public void createDatabaseConnection() throws ClassNotFoundException,
	InstantiationException, IllegalAccessException, XMLDBException {
	// Initialise database driver
	Class cl = Class.forName(dbConData.getDatabaseDriver());
	// This needs a public no-argument constructor, and the cast throws ClassCastException if the
	// named class does not implement Database.
	database = (Database)cl.newInstance();
	// Registration must come before getCollection, because DatabaseManager resolves the URL only
	// against databases already registered.
	registerDatabase(database);
	rootCol = DatabaseManager.getCollection(dbConData.getDatabaseUrl(),
		dbConData.getDatabaseUser(), dbConData.getDatabasePw());
	}

     public void registerDatabase(Database database) throws XMLDBException {
	// This eXist-specific property asks the driver to create the database if it does not exist
	// yet.
	database.setProperty("create-database", "true");
	DatabaseManager.registerDatabase(database);
	}

     public void deregisterDatabase() throws XMLDBException {
	DatabaseManager.deregisterDatabase(database);
	}

     public void closeDatabaseConnection() throws XMLDBException {
 	// The driver is deregistered before shutdown, and the shutdown service is looked up on
 	// rootCol, so a null rootCol throws NullPointerException here.
 	deregisterDatabase();
	DatabaseInstanceManager manager = (DatabaseInstanceManager)
		rootCol.getService("DatabaseInstanceManager", "1.0");
	manager.shutdown();
	}

     public boolean isDbConnectionAlive() throws XMLDBException {
	return rootCol.isOpen();
	}

     public Collection getRootCollection() {
	return rootCol;
	}

     public int getRootCollectionSize() throws XMLDBException {
	return rootCol.getChildCollectionCount();
	}

     /**
      * Returns the entire collection col as an XML string.
      * @throws XMLDBException
      */
     public String getDocumentAsString(Collection col) throws XMLDBException {
	// The property is set on the caller's collection itself, so it stays in effect for later reads
	// from that collection.
	col.setProperty/* OutputProperty */("indent", "no");
	StringBuffer buf = new StringBuffer();
	String[] ids = col.listResources();
	// Resource contents are appended back to back with no separator or enclosing element, so two
	// or more resources do not form one well-formed document.
	for(int i = 0; i < ids.length; i++) {
	     XMLResource res = (XMLResource)col.getResource(ids[i]);
	     buf.append((String)res.getContent());
	     }
	return buf.toString();
     }

     /**
      * Executes an XQuery on the current collection.
      * @throws XMLDBException
      */
     public ResourceSet executeXQuery(String xQuery) throws XMLDBException {
	// A fresh service is requested on every call, so the indent and encoding settings apply to
	// each query independently.
	XQueryService service = (XQueryService)rootCol.getService("XQueryService",
		"1.0");
	service.setProperty("indent", "yes");
	service.setProperty("encoding", "UTF-8");
	CompiledExpression compiled = service.compile(xQuery);
	return service.execute(compiled);
	}

     /**
      * Executes an XPath query on the current collection.
      * @throws XMLDBException
      */
     public ResourceSet executeXPathQuery(String xPathQuery) throws XMLDBException {
	// This is the same as executeXQuery; XPath expressions pass because the XQuery compiler
	// accepts them.
	XQueryService service = (XQueryService)rootCol.getService("XQueryService",
		"1.0");
	service.setProperty("indent", "yes");
	service.setProperty("encoding", "UTF-8");
	CompiledExpression compiled = service.compile(xPathQuery);
	return service.execute(compiled);
	}

     public StringBuffer getXMLResultStream(ResourceSet resourceSet) throws
	XMLDBException {
	StringBuffer buf = new StringBuffer();
	ResourceIterator i = resourceSet.getIterator();
	// Each resource is followed by a newline, and an empty set yields an empty buffer.
	while(i.hasMoreResources()) {
	     XMLResource resource = (XMLResource)i.nextResource();
	     buf.append((String)resource.getContent());
	     buf.append("\n");
	     }
	return buf;
	}

     /**
      * Serializes a <code>ResourceSet</code> content to a file.
      * @param result
      * @param fileNameLocation
      */
     public void printXMLResourceSet(ResourceSet result, String fileNameLocation) throws
	XMLDBException, FileNotFoundException, IOException {
	Properties outputProperties = new Properties();
	outputProperties.setProperty("indent", "yes");

	// serialize the results as SAX events to a file
	SAXSerializer serializer = (SAXSerializer)SerializerPool.getInstance()
		.borrowObject(SAXSerializer.class);
	// FileOutputStream replaces any existing file, and the writer uses the platform default
	// encoding.
	OutputStreamWriter out = new OutputStreamWriter(
		new FileOutputStream(new File(fileNameLocation)));
	serializer.setOutput(out, outputProperties);
	try {
	     // getSize returns a long, which is narrowed to int for the loop bound.
	     for(int i = 0; i < (int)result.getSize(); i++) {
		  XMLResource resource = (XMLResource)result.getResource(i);
		  resource.getContentAsSAX(serializer);
		  }
	} finally {
	     out.close();
	     }
	// return to pool to make instance available for other threads
	SerializerPool.getInstance().returnObject(serializer);
	}
}
