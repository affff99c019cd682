package de.galvavia.mapping.xml;

import de.galvavia.exception.MappingExecutionException;
import de.galvavia.exception.MappingInitializationException;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.model.MappingDescription;
import de.galvavia.utils.FileHandler;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.Configuration;
import net.sf.saxon.query.DynamicQueryContext;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.query.XQueryExpression;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;

/**
 * Implements a mapping using XML Files.
 *
 */
public class MappingXMLFile extends MappingXML {


	/** File handler.*/
	private FileHandler fileHandler;

	/**
	 * Constructs the MappingXMLFile object.
	 * 
	 * @param MappingDescription mapDesc: Data structure for mapping description.
	 */
	public MappingXMLFile(MappingDescription mapDesc) throws MappingInitializationException {

		super(mapDesc);

		String fileNameLoc = "";

		if (super.queryPattern.contains("doc(\"")) {

			// Takes the text between the first doc(" and the next double quote. For example, a
			// pattern containing doc("data/items.xml")//item gives data/items.xml. Only the first
			// doc call counts, and a single-quoted doc('...') is not recognised.
			fileNameLoc = super.queryPattern.substring(super.queryPattern.indexOf("doc(\"") + "doc(\"".length()).split("\"")[0];

			// An empty name comes from doc("") or from a pattern that ends right after doc(",
			// because split then returns a single empty string.
			if ((fileNameLoc == null) || (fileNameLoc.equals(""))) {
				throw new MappingInitializationException("MappingInitializationException: Can't initialize XML file mapping " + mapDescr.mappingName + ". No file name specified.");
			}

		} else {
			throw new MappingInitializationException("MappingXMLFile: Can't initialize XML file mapping " + mapDescr.mappingName + ". Could not extract the file name location from query pattern.");
		}

		// Initializing the file handler

		this.fileHandler = new FileHandler(fileNameLoc);

		// Initialization fails only when the file can neither be read nor be made available by
		// createInputFile. A file that cannot be read always gets a createInputFile attempt first.
		if ((!this.fileHandler.canRead()) && (!this.fileHandler.createInputFile())) {
			throw new MappingInitializationException("MappingInitializationException: Can't initialize XML file mapping " + mapDescr.mappingName + ". Can not read from file '" + this.fileHandler.getAbsolutePathName() + "'.");
		}
	}

	/**
	 * Executes a mappings for a query.
	 *
	 * @param mapDesc data structure for mapping description.
	 * @param query string.
	 * @return an ObjectInstance table as a result of the query.
	 */
	public ObjectInstances executeQueryMapping(MappingDescription mapDesc, String query) throws MappingExecutionException {

		try {

			ObjectInstances outputObjects;
			SAXParser parser;
			SingleXMLMappingContentHandler contentHandler;

			StringBuffer buf = new StringBuffer();
			StringReader reader;

			Configuration conf;
			StaticQueryContext staticQuery;
			XQueryExpression xExpression;

			// Set output objects
			outputObjects = new ObjectInstances(mapDescr.outputObjectType, mapDescr.outputSource, mapDescr.outputIdAttribute);

			// Execute query using SAXON
			conf = new Configuration();
			staticQuery = new StaticQueryContext(conf);
			// Relative doc() paths in the query resolve against the process working directory.
			// Started in directory D, doc("data/items.xml") reads D/data/items.xml.
			staticQuery.setBaseURI(new File(".").toURI().toString());
			// A new Configuration is built and the query compiled on every call; nothing is kept
			// between calls.
			xExpression = staticQuery.compileQuery(super.replaceQueryMappingPattern(query.trim()));

			StringWriter resultStringWriter = new StringWriter();
			StreamResult strResult = new StreamResult(resultStringWriter);

			// Null output properties leave serialization to Saxon's defaults, so the result may or
			// may not begin with an XML declaration. The check below handles both cases.
			xExpression.run(new DynamicQueryContext(conf), strResult, null);


			// Get XML
			buf = resultStringWriter.getBuffer();

			// An empty result skips parsing and returns the empty table, because SAX cannot parse
			// a document with no root element.
			if (buf.length() == 0) {
				return outputObjects;
			}

			// The declaration is prepended only when it is absent, because a second declaration
			// after the first would make the parse fail.
			if (!buf.toString().startsWith("<?xml")) {
				// Add xml version information
				buf.insert(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			}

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
			throw new MappingExecutionException("MappingExecutionException: Cannot execute query XML file mapping. " + e.getMessage());
		}
	}

	/**
	 * Executes simple mappings for a single Object instance.
	 *
	 * @param mapDesc data structure for mapping description.
	 * @param inputObject data structure for object description.
	 */
	public ObjectInstances executeSingleMapping(MappingDescription mapDesc, ObjectInstance inputObject) throws MappingExecutionException {

		try {

			ObjectInstances outputObjects;
			SAXParser parser;
			SingleXMLMappingContentHandler contentHandler;

			StringBuffer buf = new StringBuffer();
			StringReader reader;

			Configuration conf;
			StaticQueryContext staticQuery;
			XQueryExpression xExpression;

			// Set output objects
			outputObjects = new ObjectInstances(mapDescr.outputObjectType, mapDescr.outputSource, mapDescr.outputIdAttribute);

			// Execute query
			conf = new Configuration();
			staticQuery = new StaticQueryContext(conf);
			staticQuery.setBaseURI(new File(".").toURI().toString());
			// The pattern encloses the values in quotes itself: write their &, ' and " as entity references
			String[][] attributes = inputObject.retrieveAllAttributes();
			// & is replaced first so that the entities written afterwards are not escaped a second
			// time. For example, O'Neil & "Co" becomes O&apos;Neil &amp; &quot;Co&quot;. XQuery
			// string literals decode these predefined entity references, so the query sees the
			// value as it was. A null value becomes the text null.
			for (int i = 0; i < attributes[1].length; i++)
				attributes[1][i] = String.valueOf(attributes[1][i]).replace("&", "&amp;").replace("'", "&apos;").replace("\"", "&quot;");
			xExpression = staticQuery.compileQuery(super.replaceSingleMappingPattern(attributes, false));

			StringWriter resultStringWriter = new StringWriter();
			StreamResult strResult = new StreamResult(resultStringWriter);

			xExpression.run(new DynamicQueryContext(conf), strResult, null);

			// Get XML
			buf = resultStringWriter.getBuffer();

			if (buf.length() == 0) {
				return outputObjects;
			}

			if (!buf.toString().startsWith("<?xml")) {
				// Add xml version information
				buf.insert(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			}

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
			// The single mapping reports the same message text as executeQueryMapping.
			throw new MappingExecutionException("MappingExecutionException: Cannot execute query XML file mapping. " + e.getMessage());
		}
	}

	/**
	 * Executes simple mappings for a booth ObjectInstance tables (as input and output).
	 *
	 * @param mapDesc data structure for mapping description.
	 * @param inputObjects data structure for object description.
	 * @return a MappingResult table
	 */
	public MappingResult executeBulkMapping(MappingDescription mapDesc, ObjectInstances inputObjects) throws MappingExecutionException {

		try {

			SAXParser parser;
			BulkXMLMappingContentHandler contentHandler;

			StringBuffer buf = new StringBuffer();
			StringReader reader;

			Configuration conf;
			StaticQueryContext staticQuery;
			XQueryExpression xExpression;

			MappingResult mapResultTable = new MappingResult(mapDescr.inputObjectType, mapDescr.inputSource, mapDescr.inputIdAttribute, mapDescr.outputObjectType, mapDescr.outputSource, mapDescr.outputIdAttribute);
			mapResultTable.mappingName = mapDescr.mappingName;

			// Execute query
			conf = new Configuration();
			staticQuery = new StaticQueryContext(conf);
			staticQuery.setBaseURI(new File(".").toURI().toString());
			// Attribute values are substituted as returned, without the entity escaping that
			// executeSingleMapping applies.
			xExpression = staticQuery.compileQuery(super.replaceBulkMappingPattern(inputObjects.retrieveAllAttributes()));

			StringWriter resultStringWriter = new StringWriter();
			StreamResult strResult = new StreamResult(resultStringWriter);

			xExpression.run(new DynamicQueryContext(conf), strResult, null);

			// Get XML
			buf = resultStringWriter.getBuffer();

			if (buf.length() == 0) {
				return mapResultTable;
			}

			if (!buf.toString().startsWith("<?xml")) {
				// Add xml version information
				buf.insert(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			}

			System.out.println("result:" + ((buf.length() == 0) ? "empty" : buf.toString()));

			// Parse XML data
			parser = new SAXParser();
			// Do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			contentHandler = new BulkXMLMappingContentHandler(mapResultTable);
			parser.setContentHandler(contentHandler);
			reader = new StringReader(buf.toString());
			parser.parse(new InputSource(reader));

			// Get results
			mapResultTable = contentHandler.getMappingResultTable();

			return mapResultTable;

		} catch (Exception e) {
			throw new MappingExecutionException("MappingExecutionException: Cannot execute bulk XML file mapping. " + e.getMessage());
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

		// This always throws; XML files support only the single, bulk and query mappings.
		throw new MappingExecutionException("MappingExecutionException: Search mapping is not supported for XML file.");
	}

	/**
	 * Executes a matcher between two Objects.
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param leftObject ObjectInstance.
	 * @param rightObject ObjectInstance.
	 * @return a MappingResult table with the similarity value.
	 */
	public MappingResult executeSingleMatcher(MappingDescription mapDescr, ObjectInstance leftObject, ObjectInstance rightObject) throws MappingExecutionException {

		throw new MappingExecutionException("MappingExecutionException: Single matcher is not supported for XML file.");
	}

	/**
	 * Executes a matcher between two ObjectInstance tables (one from the previous mapping result).
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param mapResult mapping result of the previous mapping task.
	 *
	 * Note: user should get the cutted previous mapping input table (rest input table), and add it to the result.
	 */
	public MappingResult executeBulkMatcher(MappingDescription mapDescr, MappingResult mapResult) throws  MappingExecutionException {

		throw new MappingExecutionException("MappingExecutionException: Bulk matcher is not supported for XML file.");
	}

	/**
	 * Executes a match operation to match all inputObjectInstances to all outputObjectInstances
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param inputObjectInstances array of object instances to be matched against outputObjectInstances
	 * @param outputObjectInstances array of object instances to be matched to
	 */
	public MappingResult executeBulkMatcherAll(MappingDescription mapDescr, ObjectInstances inputObjectInstances, ObjectInstances outputObjectInstances) throws MappingExecutionException {
		throw new MappingExecutionException("MappingExecutionException: Bulk matcher is not supported for XML file.");
	}

	/**
	 * Generate query for each of the object instances according to the query generation pattern
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param inputObjectInstances array of object instances to generate queries for
	 * @return a list of generated queries
	 */
	public ArrayList<String> executeQueryGenMapping(MappingDescription mapDescr, ObjectInstances inputObjectInstances) throws MappingExecutionException {
		throw new MappingExecutionException("MappingExecutionException: Query generation is not supported for XML file.");
	}

	/**
	 * Executes a mappings for several queries.
	 *
	 * @param mapDescr data structure for mapping description.
	 * @param queries string.
	 * @return a hash table with as key the query and as value an ObjectInstances object which contains the query results
	 */
	public HashMap<String, ObjectInstances> executeBulkQueryMapping(MappingDescription mapDescr, ArrayList<String> queries) throws MappingExecutionException {
		throw new MappingExecutionException("MappingExecutionException: Bulk Query mapping is not supported for XML file.");
	}

	/**
	 * Closes the mapping.
	 *
	 */
	public void closeMapping() throws MappingInitializationException {

		// The fileHandler field itself is not cleared here.
		this.fileHandler.closeInputFile();
	}

	/**
	 * Checks if the mapping is initialized.
	 *
	 * @return <true> if mapping is initialized, else <false>.
	 */
	public boolean isInitialized() throws MappingInitializationException {

		// This reports only whether the inner fileHandler reference is set; the file is neither
		// read nor checked.
		if (this.fileHandler.fileHandler != null) {
			return true;
		} else {
			return false;
		}
	}
}
