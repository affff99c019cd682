package de.galvavia.mapping.xml;

import de.galvavia.exception.MappingExecutionException;
import de.galvavia.exception.MappingInitializationException;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.model.MappingDescription;
import de.galvavia.utils.DatabaseConnectionData;
import de.galvavia.utils.XMLDatabaseHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;

/**
 * Implements a mapping using XML DB.
 *
 */
public class MappingXMLDB extends MappingXML {


	/** Database handler. */
	private XMLDatabaseHandler dbHandler;

	/**
	 * Constructs the MappingXMLDB object.
	 * @param MappingDescription  mapDesc: Data structure for mapping description.
	 */
	public MappingXMLDB(MappingDescription mapDesc) throws MappingInitializationException {

		// The superclass constructor runs first; the four connection properties below are read
		// through getPropertyByName once it has finished.
		super(mapDesc);

		DatabaseConnectionData dbConData = new DatabaseConnectionData();
		dbConData.setDatabaseDriver(getPropertyByName("Driver"));
		dbConData.setDatabaseUrl(getPropertyByName("Url"));
		dbConData.setDatabaseUser(getPropertyByName("User"));
		dbConData.setDatabasePw(getPropertyByName("PassWord"));

		try {
			this.dbHandler = new XMLDatabaseHandler(dbConData);
		} catch (Exception e) {
			// Any failure while connecting, of whatever type, surfaces here with only its message;
			// the original exception and its stack trace are not kept.
			throw new MappingInitializationException("MappingInitializationException: Can't initialize XML mapping " + mapDescr.mappingName + ". " + e.getMessage());
		}
	}

	/**
	 * Executes simple mappings for a single Object instance.
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param inputObject data structure for object description.
	 */
	public ObjectInstances executeSingleMapping(MappingDescription mapDescr, ObjectInstance inputObject) throws MappingExecutionException {

		try {

			ObjectInstances outputObjects;
			SAXParser parser;
			SingleXMLMappingContentHandler contentHandler;

			StringBuffer buf;
			StringReader reader;

			outputObjects = new ObjectInstances(mapDescr.outputObjectType, mapDescr.outputSource, mapDescr.outputIdAttribute);
			outputObjects.setIdAttribute(mapDescr.outputIdAttribute);

			// Execute query
			ResourceSet resultSet = this.dbHandler.executeXQuery(super.replaceSingleMappingPattern(inputObject.retrieveAllAttributes(), true));

			// Get XML
			buf = this.dbHandler.getXMLResultStream(resultSet);

			// An empty result returns the empty table without parsing, since a SAX parser rejects
			// a document that has no root element.
			if (buf.length() == 0) {
				return outputObjects;
			}

			// Add xml version information
			System.out.println("result:" + ((buf.length() == 0) ? "empty" : buf.toString()));
			// The declaration is inserted unconditionally, so the stream from getXMLResultStream
			// must not start with a declaration of its own. A second one would not be at the very
			// start of the document, and the parse would fail.
			buf.insert(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

			// Parse XML data
			parser = new SAXParser();
			// Do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Both features are switched off before parsing. With either one left on, a DOCTYPE
			// inside the database result could make Xerces fetch external files or URLs during the
			// parse.
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The handler fills the outputObjects table passed to it, and the table returned is
			// the one the handler hands back after parsing.
			contentHandler = new SingleXMLMappingContentHandler(outputObjects);
			parser.setContentHandler(contentHandler);
			reader = new StringReader(buf.toString());
			parser.parse(new InputSource(reader));

			// Get results
			outputObjects = contentHandler.getOutputObjectInstancesTable();

			return outputObjects;

		} catch (Exception e) {
			// Every exception, including SAX parse errors and XML:DB failures, is rewrapped with
			// only its message text.
			throw new MappingExecutionException("MappingExecutionException: Cannot execute single XML mapping. " + e.getMessage());
		}
	}

	/**
	 * Executes simple mappings for a booth ObjectInstance tables (as input and output).
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param inputObjects data structure for object description.
	 * @return a MappingResult table
	 */
	public MappingResult executeBulkMapping(MappingDescription mapDescr, ObjectInstances inputObjects) throws MappingExecutionException {

		try {

			SAXParser parser;
			BulkXMLMappingContentHandler contentHandler;

			StringBuffer buf;
			StringReader reader;

			MappingResult mapResultTable = new MappingResult(mapDescr.inputObjectType, mapDescr.inputSource, mapDescr.inputIdAttribute, mapDescr.outputObjectType, mapDescr.outputSource, mapDescr.outputIdAttribute);
			mapResultTable.mappingName = mapDescr.mappingName;

			// Execute query
			ResourceSet resultSet = this.dbHandler.executeXQuery(super.replaceBulkMappingPattern(inputObjects.retrieveAllAttributes()));

			// Get XML
			buf = this.dbHandler.getXMLResultStream(resultSet);

			if (buf.length() == 0) {
				return mapResultTable;
			}

			// Add xml version information
			System.out.println("result:" + ((buf.length() == 0) ? "empty" : buf.toString()));
			// The same rule as in executeSingleMapping applies: the result stream must not carry a
			// declaration of its own.
			buf.insert(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

			// Parse XML data
			parser = new SAXParser();
			// Do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Parsed rows are added to mapResultTable, which already carries the mapping name set
			// above.
			contentHandler = new BulkXMLMappingContentHandler(mapResultTable);
			parser.setContentHandler(contentHandler);
			reader = new StringReader(buf.toString());
			parser.parse(new InputSource(reader));

			// Get results
			mapResultTable = contentHandler.getMappingResultTable();

			return mapResultTable;

		} catch (Exception e) {
			throw new MappingExecutionException("MappingExecutionException: Cannot execute bulk XML mapping. " + e.getMessage());
		}
	}

	/**
	 * Executes a mappings for a query.
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param query string.
	 * @return an ObjectInstance table as a result of the query.
	 */
	public ObjectInstances executeQueryMapping(MappingDescription mapDescr, String query) throws MappingExecutionException {

		try {

			ObjectInstances outputObjects;
			SAXParser parser;
			SingleXMLMappingContentHandler contentHandler;

			StringBuffer buf;
			StringReader reader;

			// The query is trimmed inside the try, so a null query ends as a
			// MappingExecutionException rather than escaping as a NullPointerException.
			outputObjects = new ObjectInstances(mapDescr.outputObjectType, mapDescr.outputSource, mapDescr.outputIdAttribute);

			// Execute query
			ResourceSet resultSet = this.dbHandler.executeXQuery(super.replaceQueryMappingPattern(query.trim()));

			// Get XML
			buf = this.dbHandler.getXMLResultStream(resultSet);

			if (buf.length() == 0) {
				return outputObjects;
			}

			// Add xml version information
			buf.insert(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

			System.out.println("result:" + ((buf.length() == 0) ? "empty" : buf.toString()));

			// Parse XML data
			parser = new SAXParser();
			// Do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			contentHandler = new SingleXMLMappingContentHandler(outputObjects);
			parser.setContentHandler(contentHandler);
			reader = new StringReader(buf.toString());
			parser.parse(new InputSource(reader));

			// Get results
			outputObjects = contentHandler.getOutputObjectInstancesTable();

			return outputObjects;

		} catch (Exception e) {
			throw new MappingExecutionException("MappingExecutionException: Cannot execute query XML mapping. " + e.getMessage());
		}
	}

	/**
	 * Executes a mappings for key words.
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param keywords string.
	 * @return an ObjectInstance table as a result of the search query.
	 */
	public ObjectInstances executeSearchMapping(MappingDescription mapDescr, String keywords) throws MappingExecutionException {

		// This always throws; XML DB supports only the single, bulk and query mappings.
		throw new MappingExecutionException("MappingExecutionException: Search mapping is not supported for XML DB.");
	}

	/**
	 * Executes a matcher between two Objects.
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param leftObject ObjectInstance.
	 * @param rightObject ObjectInstance.
	 *
	 * @return a MappingResult table with the similarity value.
	 */
	public MappingResult executeSingleMatcher(MappingDescription mapDescr, ObjectInstance leftObject, ObjectInstance rightObject) throws MappingExecutionException {

		throw new MappingExecutionException("MappingExecutionException: Single matcher is not supported for XML DB.");
	}

	/**
	 * Executes a matcher between two Object instance tables from the previous mapping result.
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param mapResult a mapping result from an unfinished mapping task.
	 *
	 * Note: user should get the cutted previous mapping input table (rest input table), and add it to the result.
	 */
	public MappingResult executeBulkMatcher(MappingDescription mapDescr, MappingResult mapResult) throws MappingExecutionException {

		throw new MappingExecutionException("MappingExecutionException: Bulk matcher is not supported for XML DB.");
	}

	/**
	 * Executes a match operation to match all inputObjectInstances to all outputObjectInstances
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param inputObjectInstances array of object instances to be matched against outputObjectInstances
	 * @param outputObjectInstances array of object instances to be matched to
	 */
	public MappingResult executeBulkMatcherAll(MappingDescription mapDescr, ObjectInstances inputObjectInstances, ObjectInstances outputObjectInstances) throws MappingExecutionException {
		throw new MappingExecutionException("MappingExecutionException: Bulk matcher is not supported for XML DB.");
	}

	/**
	 * Generate query for each of the object instances according to the query generation pattern
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param inputObjectInstances array of object instances to generate queries for
	 * @return a list of generated queries
	 */
	public ArrayList<String> executeQueryGenMapping(MappingDescription mapDescr, ObjectInstances inputObjectInstances) throws MappingExecutionException {
		throw new MappingExecutionException("MappingExecutionException: Query generation is not supported for XML DB.");
	}

	/**
	 * Executes a mappings for several queries.
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param queries string.
	 * @return a hash table with as key the query and as value an ObjectInstances object which contains the query results
	 */
	public HashMap<String, ObjectInstances> executeBulkQueryMapping(MappingDescription mapDescr, ArrayList<String> queries) throws MappingExecutionException {
		throw new MappingExecutionException("MappingExecutionException: Bulk Query mapping is not supported for XML DB.");
	}

	/**
	 * Checks if the mapping is initialized.
	 *
	 * @return <true> if mapping is initialized, else <false>.
	 */
	public boolean isInitialized() throws MappingInitializationException {

		try {
			// This returns false after closeMapping without contacting the database. Otherwise the
			// connection itself is asked whether it is alive.
			return this.dbHandler != null && this.dbHandler.isDbConnectionAlive();
		} catch (XMLDBException e) {
			throw new MappingInitializationException("MappingXMLDB.isInitialized(): " + e.toString());
		}
	}

	/**
	 * Closes the mapping.
	 *
	 */
	public void closeMapping() throws MappingInitializationException {

		try {
			this.dbHandler.closeDatabaseConnection();
		} catch (XMLDBException e) {
			throw new MappingInitializationException("MappingXMLDB.closeMapping(): " + e.toString());
		}
		// The handler is cleared only after a successful close, so isInitialized then reports
		// false. If closing throws, dbHandler stays set and isInitialized still asks the
		// connection.
		this.dbHandler = null;
	}
}
