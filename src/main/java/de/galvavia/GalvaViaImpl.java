/*
 * Acts as the single entry point of the platform: initialize builds the cache database, repository
 * handler, mapping handler, execution planner, variable store, XML and CSV helpers, operators,
 * tree and script parser from one configuration file, handing each to the ones built after it. The
 * other methods delegate to those objects, so they need a completed initialize first. Most data
 * methods look up a variable's stored id through the variable handler, then export it through the
 * object database or an exporter; setters import, bind the new id to a name and persist all
 * variables. Tree methods fetch nodes by id and cast them, while fulltextSearch queries the cache
 * tables directly.
 */
package de.galvavia;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.CacheInitializationException;
import de.galvavia.exception.DataImportException;
import de.galvavia.exception.DuplicateVariableException;
import de.galvavia.exception.FulltextSearchException;
import de.galvavia.exception.IncompleteMappingHandlerInitializationException;
import de.galvavia.exception.MappingHandlerInitializationException;
import de.galvavia.exception.ModelInitializationException;
import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.ParseException;
import de.galvavia.exception.RepositoryInitializationException;
import de.galvavia.exception.RepositoryOperationException;
import de.galvavia.exception.UnknownMappingException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.exception.UserInteractionException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.export.ObjectDB;
import de.galvavia.export.csv.CSVExporter;
import de.galvavia.export.csv.CSVImporter;
import de.galvavia.export.java.AggregatedMappingResult;
import de.galvavia.export.java.AggregatedObjects;
import de.galvavia.export.java.Correspondence;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.export.xml.XMLExporter;
import de.galvavia.export.xml.XMLImporter;
import de.galvavia.log.PerformanceLogger;
import de.galvavia.mapping.CacheDB;
import de.galvavia.mapping.MappingExecutionDB;
import de.galvavia.mapping.MappingHandler;
import de.galvavia.model.LdsDescription;
import de.galvavia.model.ITreeNodeMappingType;
import de.galvavia.model.MappingDescription;
import de.galvavia.model.OperatorDescription;
import de.galvavia.model.Tree;
import de.galvavia.model.TreeNodeAggregatedObjects;
import de.galvavia.model.TreeNodeMappingType;
import de.galvavia.operators.Aggregation;
import de.galvavia.operators.Attributes;
import de.galvavia.operators.Functions;
import de.galvavia.operators.MappingExecution;
import de.galvavia.operators.Matcher;
import de.galvavia.operators.OperatorDB;
import de.galvavia.operators.Query;
import de.galvavia.operators.Search;
import de.galvavia.operators.SetManipulation;
import de.galvavia.properties.PropertyFileReader;
import de.galvavia.repository.ExecutionPlanner;
import de.galvavia.repository.RepositoryHandler;
import de.galvavia.script.ParserCC;
import de.galvavia.script.ScriptExecListener;
import de.galvavia.script.VariableDB;
import de.galvavia.script.VariableHandler;
import de.galvavia.utils.ClassResolver;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

/**
 * Implements the GalvaVia interface by holding one instance of each component; the fields below
 * stay null until initialize runs, and most of them are rebuilt on every later initialize.
 */
public class GalvaViaImpl implements GalvaVia
{

		
	/**
	 * Repository access, created only when initialize gets a null model name and reused when a
	 * model name is given, so switching models depends on an earlier full initialization.
	 */
	private RepositoryHandler reposHandler;

	/**
	 * Shared with the operator database, the mapping execution operator and the parser; it also
	 * holds the class resolver and has its mappings closed in shutdown.
	 */
	private MappingHandler mapHandler;
	private ExecutionPlanner execPlanner;

	
	/**
	 * Cache database built from the config file and passed to the repository handler, object
	 * database, variable database, importers, exporters, operator database, set operator, tree and
	 * parser; its dbHandler is what fulltextSearch queries and shutdown closes.
	 */
	private CacheDB cacheDB;
	private ObjectDB objectDB; 
	private MappingExecutionDB mapExecDB;
	private VariableDB variableDB;
	
	/**
	 * Operator database shared by the query, search, attribute and matcher operators and by the
	 * parser.
	 */
	private OperatorDB opsDB;

	/**
	 * Individual script operators, each handed to the parser when it is constructed.
	 */
	private MappingExecution opsMapExec;
	private SetManipulation opsSet;
	private Query opsQuery;
	private Search opsSearch;
	private Matcher opsMatcher;
	private Aggregation opsAgg;
	private Functions opsFunc;
	private Attributes opsAttr;
	
	/**
	 * Resolves script variable names to stored ids and scalar values; the variable-based get and
	 * set methods below all go through it.
	 */
	private VariableHandler varHandler;
	private ParserCC scriptParser;
	/**
	 * Tree of aggregated-object and mapping-type nodes, addressed by integer id from the tree
	 * methods at the end of this class.
	 */
	private Tree tree;
	
	
	/**
	 * Config file from the last initialize with a null model name; getConfigFile hides it while
	 * the object is not initialized.
	 */
	private String configFile;
	/**
	 * Set true only as the last step of initialize and false as the first step of shutdown, so a
	 * failed initialize or any shutdown leaves it false.
	 */
	private boolean initialized;
		
	/**
	 * XML and CSV exporters and importers, all of them working through the object and cache
	 * databases.
	 */
	private XMLExporter expXML;
	private XMLImporter impXML;
	private CSVExporter expCSV;
	private CSVImporter impCSV;


	/**
	 * Public logger for the initialization progress messages; the same logger is handed to
	 * CacheDB.
	 */
	public Logger galvaViaLog = Logger.getLogger(GalvaViaImpl.class.getName());

	/**
	 * Performance logger shared with the object database and the set-manipulation operator.
	 */
	public PerformanceLogger performanceLog = new PerformanceLogger("de.galvavia.log.PerformanceLogger");
	
	/**
	 * Passed to the script parser when initialize constructs it, so it must be assigned before
	 * initialize; a later assignment only reaches a parser built by the next initialize.
	 */
	public ScriptExecListener scriptEvents = null;
	
	
	/**
	* Standard constructor.
	*/
	public GalvaViaImpl(){ }
	

	/**
	 * Initializes at once and lets every initialization exception propagate, so a constructor that
	 * returns normally yields a fully initialized object.
	 */
	public GalvaViaImpl(String configFile) throws RepositoryInitializationException, CacheExecutionException, CacheInitializationException, RepositoryOperationException, MappingHandlerInitializationException, IncompleteMappingHandlerInitializationException, ModelInitializationException
	{
		this.initialize(configFile);
	}
	
	/**
	 * Stores the listener before initializing because initialize hands it to the script parser.
	 */
	public GalvaViaImpl(String configFile, ScriptExecListener scriptEvents) throws RepositoryInitializationException, CacheExecutionException, CacheInitializationException, RepositoryOperationException, MappingHandlerInitializationException, IncompleteMappingHandlerInitializationException, ModelInitializationException
	{
		this.scriptEvents = scriptEvents;
		this.initialize(configFile);
	}

	/**
	 * Full initialization: the null model name makes initialize build the cache and repository
	 * from the config file.
	 */
	public void initialize(String configFile) throws RepositoryInitializationException, MappingHandlerInitializationException, IncompleteMappingHandlerInitializationException, CacheExecutionException, CacheInitializationException, RepositoryOperationException
	{
		initialize(configFile, null);
	}
	
	/**
	 * With a non-null model name this only switches the repository's default model and rebuilds
	 * the components after it; a new default ClassResolver is used either way.
	 */
	public void initialize(String configFile, String modelName) throws RepositoryInitializationException, MappingHandlerInitializationException, IncompleteMappingHandlerInitializationException, CacheExecutionException, CacheInitializationException, RepositoryOperationException
       {
	    initialize(configFile, modelName, new ClassResolver()); 
	}
	
	
	/**
	* Initializes the galvaVia-object 
	* @param configFile name of ini-file which contains configurations for repository and cache
	* @throws RepositoryInitializationException
	* @throws RepositoryOperationException 
	* @throws CacheInitializationException 
	* @throws CacheExecutionException 
	* @throws IncompleteMappingHandlerInitializationException 
	* @throws MappingHandlerInitializationException 
	*/
	public void initialize(String configFile, String modelName, ClassResolver classResolver) throws RepositoryInitializationException, MappingHandlerInitializationException, IncompleteMappingHandlerInitializationException, CacheExecutionException, CacheInitializationException, RepositoryOperationException
	{

		// Logs a banner read from a classpath resource; any failure is swallowed, so a missing
		// banner does not stop initialization.
		try
		{
			galvaViaLog.info("\n" + new PropertyFileReader("/de/galvavia/config/asciiart.txt").getContent());
		}
		catch(Exception e){}

		
		// A null model name means setup from the config file; otherwise the existing cache and
		// repository are kept and only the default source mapping model changes.
		if(modelName==null)
		{
		
			this.configFile = configFile;
		
			galvaViaLog.info("repository init");
			// The cache must exist before the repository handler, which receives it in its
			// constructor.
			cacheDB = new CacheDB(configFile, false, this.galvaViaLog);
			galvaViaLog.info("cache db initiliazed");
	
	    
			reposHandler = new RepositoryHandler(cacheDB, configFile);
			galvaViaLog.info("repos handler created");
			reposHandler.init();
			galvaViaLog.info("repos handler initialized");
		}
		else
		{
			galvaViaLog.info("Reinitializing platform with model '" + modelName + "' ... ");
			try
			{
				// Needs the repository handler from an earlier initialize; a
				// ModelInitializationException is rethrown as RepositoryInitializationException
				// because this method does not declare the former.
				reposHandler.setDefaultSourceMappingModel(modelName);
			}
			catch(ModelInitializationException e)
			{
				throw new RepositoryInitializationException("RepositoryInitializationException:" + e.toString());
			}
			
		}	
		galvaViaLog.info("Modelname: " + reposHandler.getInitialSourceMappingModelName());
		


		// Runs on both paths and registers with the cache the logical source descriptions the
		// repository reports at this point.
		cacheDB.initDatasources(reposHandler.getAllLogicalSourceDescriptions());
		
		// From here every component is recreated on each call, in dependency order: the object
		// database from the cache, then the mapping execution database from both.
		objectDB = new ObjectDB(cacheDB, performanceLog);
		
        mapExecDB = new MappingExecutionDB(cacheDB, objectDB);
		

		
		galvaViaLog.info("MappingHandler init");
		// Receives the stored configFile field, which a model switch does not update, whereas the
		// parser below receives the configFile parameter.
		mapHandler = new MappingHandler(reposHandler, mapExecDB, this.configFile, classResolver);
	
		galvaViaLog.info("ExecutionPlanner init");
		execPlanner = new ExecutionPlanner(reposHandler);
		
		
		galvaViaLog.info("ImportExportDB init");
		
		galvaViaLog.info("VariableDB init");
		// Variables live in the cache database; the handler built from this store is the one
		// shared with the Attributes operator and the parser.
		variableDB = new VariableDB(cacheDB);
		varHandler = new VariableHandler(variableDB);
		
		expXML = new XMLExporter(objectDB, cacheDB);
		impXML = new XMLImporter(objectDB, cacheDB);
		expCSV = new CSVExporter(objectDB, cacheDB);
		impCSV = new CSVImporter(objectDB, cacheDB);
		
		// Set manipulation is created before the query, search, attribute and matcher operators
		// that take it, query before aggregation, and aggregation before mapping execution,
		// matching each constructor's arguments.
		galvaViaLog.info("Operators init");
		opsDB = new OperatorDB(cacheDB, mapHandler, execPlanner);
		opsSet = new SetManipulation(cacheDB, performanceLog);
		opsQuery = new Query(opsDB, opsSet);
		opsSearch = new Search(opsDB, opsSet);
		opsAttr = new Attributes(opsDB, opsSet, varHandler);
		
		opsAgg = new Aggregation(opsSet, opsQuery);
		opsMapExec = new MappingExecution(mapHandler, execPlanner, opsSet, opsAgg);
		opsMatcher = new Matcher(opsDB, opsSet);
		opsFunc = new Functions();
		// variableDB fills two constructor arguments of Tree; the mapping execution operator is
		// assigned to a public field afterwards rather than passed in.
		tree = new Tree(variableDB, cacheDB, variableDB, objectDB, opsAgg);
		tree.opsMapExec = opsMapExec;
		

		
		
		galvaViaLog.info("Parser init");
		// Built last because it takes nearly every component above, together with the listener and
		// the config file parameter.
		scriptParser = new ParserCC(varHandler, cacheDB, objectDB, mapHandler, execPlanner, opsDB, opsSet, opsMapExec, mapExecDB, opsQuery, opsSearch, opsMatcher, opsAgg, opsFunc, opsAttr, this.scriptEvents, configFile);
		
		galvaViaLog.info("Globals init");
		
		galvaViaLog.info("init end");
		
		
		initialized = true;
	}

	
	
	/**
	 * Checks the flag first so possibly null components are not dereferenced, then requires the
	 * cache and repository to report initialized before asking whether the mappings are.
	 */
	public boolean isInitialized() throws CacheInitializationException, RepositoryInitializationException, MappingHandlerInitializationException
	{
		if(initialized==false)
			return false;
		
		if(cacheDB.isInitialized() && reposHandler.isInitialized())
		{
			return mapHandler.isMappingsInitialized();
		}
		else
		{
			return false;
		}
	}
	
	
	public void shutdown() throws CacheInitializationException, RepositoryInitializationException, MappingHandlerInitializationException
       {
		// Cleared first, so the object reports uninitialized even if closing a connection below
		// fails.
		initialized= false;
		try 
		{ 
		    // An SQLException while closing the cache connection is rethrown before the repository
		    // is reached, so in that case the repository connection and mappings are left open.
		    if(cacheDB!=null)
		    {
			// test connection before closing it
			if(cacheDB.dbHandler.isDbConnectionsAlive())
			    cacheDB.dbHandler.closeDatabaseConnection();
		    }
		} catch(SQLException e) { throw new CacheInitializationException(e.toString()); }
		try 
		{ 
		    // Same check-then-close sequence for the repository connection, wrapped as
		    // RepositoryInitializationException.
		    if(reposHandler!=null)
		    {
			// test connection before closing it
			if(reposHandler.dbHandler.isDbConnectionsAlive())
			    reposHandler.dbHandler.closeDatabaseConnection();
		    }
		} catch(SQLException e) { throw new RepositoryInitializationException(e.toString()); }

		// Mappings are closed last, after both connections.
		if(mapHandler!=null)
			mapHandler.closeAllMappings();
		
		// Asks the JVM to run finalizers of objects pending finalization.
		System.runFinalization();
		
	}
	
	
	
	
	
	public static void main(String[] args)
	{
		try
		{
			// Initializes from galvavia.ini and shuts down again, which exercises the whole
			// startup; any exception is only printed.
			new GalvaViaImpl("galvavia.ini").shutdown();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	// ---------------------------------------
	// //// Class Loader methods ////
	// ---------------------------------------
	
	/**
	* Sets the class resolver that is responsible to load all neccessary classes
     * for executing mappings and script commands.
     * @param resolver
     */
	public void setClassResolver(ClassResolver resolver){
	    // Delegates to the mapping handler, so it works only after initialize and replaces the
	    // resolver passed to initialize.
	    mapHandler.setClassResolver(resolver);
	}
	
	/**
	* Returns the ClassResolver that is used to load all neccessary classes at runtime.
     * @return the used class resolver
     */
	public ClassResolver getClassResolver(){
	    // Reads the resolver back from the mapping handler rather than from a field of this class.
	    return mapHandler.getClassResolver();
	}
	
	
	
	
	
	
	
	// ---------------------------------------
    // //// Finalize methods ////
    // ---------------------------------------

    @Override
      protected void finalize() throws Throwable
    {
	super.finalize();
    }
		
		
	
	
	// ---------------------------------------
	// //// Script execution methods ////
	// ---------------------------------------

	public String[] getScriptModules(String script) throws ParseException
	{
		return scriptParser.getScriptModules(script);
	}
	
	public void executeScript(String script) throws UnknownVariableException, ParseException,  OperatorExecutionException, UnknownSourceException, UnknownMappingException, WrongTypeException, DuplicateVariableException, CacheExecutionException, UserInteractionException
	{
		// The parser shares the variable handler with the getters below, which read variables back
		// by name.
		scriptParser.executeScript(script);
	}
	
	public void executeModule(String module) throws UnknownVariableException, ParseException,  OperatorExecutionException, UnknownSourceException, UnknownMappingException, WrongTypeException, DuplicateVariableException, CacheExecutionException, UserInteractionException
	{
		scriptParser.executeModule(module);
	}
	
	
	// ---------------------------------------
	// //// Access methods for controling data in workspace ////
	// ---------------------------------------
	
	
	public void emptyCache() throws CacheExecutionException
	{
		// Empties the cache through the mapping execution database; variables are cleared
		// separately by emptyVariables.
		mapExecDB.emptyCache();
	}
	
	
        public void emptyVariables() throws CacheExecutionException
        {
                varHandler.emptyVariables();
        }
 	

	public String[] getAllVariablesObjectInstances()
	{
		// Lists the variables of one type as reported by the variable handler; the methods below
		// do the same for the other types.
		return varHandler.getAllVariablesObjectInstances();
		
	}
	
	public String[] getAllVariablesMappingResult()
	{
		return varHandler.getAllVariablesMappingResult();
		
	}
	
	public String[] getAllVariablesAggregatedObjects()
	{
		return varHandler.getAllVariablesAggregatedObjects();
	}

	public String[] getAllVariablesAggregatedMappingResult()
	{
		return varHandler.getAllVariablesAggregatedMappingResult();
	}

	public String[] getAllVariablesFloat()
	{
		return varHandler.getAllVariablesFloat();
	}

	public String[] getAllVariablesInteger()
	{
		return varHandler.getAllVariablesInteger();
	}
	
	public String[] getAllVariablesString()
	{
		return varHandler.getAllVariablesString();
	}
	
	
	
	// ---------------------------------------
	// //// Access methods for informations ////
	// ---------------------------------------
	
	
	public String[] getAllOperators()
	{
		// Operator listings come from the parser, mappings from the mapping handler, and logical
		// sources and models from the repository.
		return scriptParser.getAllOperators();
	}
	
	public OperatorDescription[] getAllOperatorDescriptions()
	{
		return scriptParser.getAllOperatorDescriptions();
	}
	
	public MappingDescription[] getAllMappings()
	{
		return mapHandler.getAllMappings();
	}
	
	public LdsDescription[] getAllLDSDescriptions() throws RepositoryOperationException
	{
		return reposHandler.getAllLogicalSourceDescriptions();
	}
	
	
	public String[] getAllSourceMappingModels() throws RepositoryOperationException
	{
		return reposHandler.getAllSourceMappingModelNames();
	}
	
	public String getActiveSourceMappingModel() throws RepositoryOperationException
	{
		// Reports the same name that initialize logs as the model name.
		return reposHandler.getInitialSourceMappingModelName();
	}
	
	
	
	// ---------------------------------------
	// //// Access methods for data ////
	// ---------------------------------------
	
	
	/*
	 * Java export.
	 */
	
	public ObjectInstances getObjectInstances(String varName) throws UnknownVariableException, CacheExecutionException
	{
		 // Loads the variable's stored id and converts the set it identifies into Java objects
		 // through the object database.
		 return objectDB.exportObjectInstances2(varHandler.loadVariableObjectInstancesId(varName));
	}
	public ObjectInstances getObjectInstances(String objectType, String dataSource) throws UnknownVariableException, CacheExecutionException, UnknownSourceException, OperatorExecutionException
	{
		 // Reads instances of an object type from a data source through the operator database,
		 // with no variable involved.
		 return objectDB.exportObjectInstances2(opsDB.loadObjectInstances(objectType, dataSource));
	}
	public ObjectInstances getObjectInstances(String varName, int from, int size) throws UnknownVariableException, CacheExecutionException
	{
		 // extract(from, size) narrows the loaded set before export, so only that window is
		 // converted.
		 return objectDB.exportObjectInstances2(varHandler.loadVariableObjectInstancesId(varName).extract(from, size));
	}
	
	
	
	public void setObjectInstances(String varName, ObjectInstances obj) throws CacheExecutionException, UnknownSourceException, DuplicateVariableException
	{
		// Imports into the cache first, then binds the returned id to the name and persists all
		// variables, so the stored variables include the new one.
		varHandler.storeVariableObjectInstancesId(varName, objectDB.importObjectInstances2(obj, true));
		varHandler.storeAllVariablesToDB();
	}
	

	
	
	/*
	 * XML export.
	 */
	
	public void getObjectInstancesXML(String varName, Writer out) throws IOException, XMLStreamException, CacheExecutionException, UnknownVariableException
	{
            // Writes the variable's objects as XML into the caller's writer.
            expXML.exportObjectInstancesToXML(varHandler.loadVariableObjectInstancesId(varName), out);
	}
	public void getObjectInstancesXML(String objectType, String dataSource, Writer out) throws IOException, XMLStreamException, CacheExecutionException, UnknownVariableException, UnknownSourceException, OperatorExecutionException
	{
            // Same XML export, but for instances loaded from a data source through the operator
            // database.
            expXML.exportObjectInstancesToXML(opsDB.loadObjectInstances(objectType, dataSource), out);
	}
	public void getObjectInstancesXML(String varName, int from, int size, Writer out) throws IOException, XMLStreamException, CacheExecutionException, UnknownVariableException
	{
            expXML.exportObjectInstancesToXML(varHandler.loadVariableObjectInstancesId(varName).extract(from, size), out);
	}
	
	
	
	public void setObjectInstancesXML(String varName, Reader in) throws CacheExecutionException, UnknownSourceException, DuplicateVariableException, XMLStreamException
	{
		// Same import, bind and persist order as setObjectInstances, with the id produced by the
		// XML importer.
		varHandler.storeVariableObjectInstancesId(varName, impXML.importObjectInstancesFromXML(in));
		varHandler.storeAllVariablesToDB();
	}
	
	
	
	
	/*
	 * CSV export.
	 */
	
     public void getObjectInstancesCSV(String varName, Writer out) throws IOException, CacheExecutionException, UnknownVariableException
     {
         // Exports every attribute; the overload below restricts the columns to the given
         // attribute list.
         expCSV.exportObjectInstancesToCSV(varHandler.loadVariableObjectInstancesId(varName), out); 
     }

	public void getObjectInstancesCSV(String varName, ArrayList<String> attr, Writer out) throws IOException, CacheExecutionException, UnknownVariableException
	{
        expCSV.exportObjectInstancesToCSV(varHandler.loadVariableObjectInstancesId(varName), attr, out); 
	}

     public void getObjectInstancesCSV(String varName, int from, int size, Writer out) throws IOException, CacheExecutionException, UnknownVariableException
     {
         expCSV.exportObjectInstancesToCSV(varHandler.loadVariableObjectInstancesId(varName).extract(from, size), out); 
     }
	
	public void getObjectInstancesCSV(String varName, int from, int size, ArrayList<String> attr, Writer out) throws IOException, CacheExecutionException, UnknownVariableException
	{
        // Combines the window from extract with the attribute column list.
        expCSV.exportObjectInstancesToCSV(varHandler.loadVariableObjectInstancesId(varName).extract(from, size), attr, out); 
	}

	
	public void setObjectInstancesCSV(String varName, Reader in) throws CacheExecutionException, UnknownSourceException, DuplicateVariableException, DataImportException
	{
		// Same import, bind and persist order, with the id produced by the CSV importer.
		varHandler.storeVariableObjectInstancesId(varName, impCSV.importObjectInstancesFromCSV(in));
		varHandler.storeAllVariablesToDB();
	}
	
	
	
	
	/*
	 * Java export.
	 */

	public MappingResult getMappingResult(String varName) throws UnknownVariableException, CacheExecutionException
	{
		// Mapping-result variables use their own id lookup and export call on the object database.
		return objectDB.exportMappingResult2(varHandler.loadVariableMappingResultId(varName));
	}
	
	public HashMap<ObjectInstance,HashSet<Correspondence>> getMappingResultHash(String varName) throws UnknownVariableException, CacheExecutionException
	{
		// Returns the correspondences grouped by object instance as a map instead of a
		// MappingResult.
		return objectDB.exportMappingResult2Hash(varHandler.loadVariableMappingResultId(varName));
	}
	
	
	public MappingResult getMappingResult(String varName, int from, int size) throws UnknownVariableException, CacheExecutionException
	{
		return objectDB.exportMappingResult2(varHandler.loadVariableMappingResultId(varName).extract(from, size));
	}
	

	public void setMappingResult(String varName, MappingResult map) throws CacheExecutionException, UnknownSourceException, DuplicateVariableException
	{
		// Imports the mapping result, binds the returned id to the name and persists all
		// variables.
		varHandler.storeVariableMappingResultId(varName, objectDB.importMappingResult2(map, true));
		varHandler.storeAllVariablesToDB();
	}
		

	
	
	
	/*
	 * XML export.
	 */
	
	
	public void getMappingResultXML(String varName, Writer out) throws IOException, XMLStreamException, UnknownVariableException, CacheExecutionException
	{
            // Writes the mapping result as XML into the caller's writer.
            expXML.exportMappingResultToXML(varHandler.loadVariableMappingResultId(varName), out);
	}
	public void getMappingResultXML(String varName, int from, int size, Writer out) throws IOException, XMLStreamException, UnknownVariableException, CacheExecutionException
	{
            expXML.exportMappingResultToXML(varHandler.loadVariableMappingResultId(varName).extract(from, size), out);
	}

	
	public void setMappingResultXML(String varName, Reader in) throws CacheExecutionException, UnknownSourceException, DuplicateVariableException, XMLStreamException
	{
		// XML import, then binding and persisting as in the other setters.
		varHandler.storeVariableMappingResultId(varName, impXML.importMappingResultFromXML(in));
		varHandler.storeAllVariablesToDB();
	}
	
	
	
	
	/*
	 * CSV export.
	 */
	
	
	public void getMappingResultCSV(String varName, Writer out) throws IOException, UnknownVariableException, CacheExecutionException
	{
            expCSV.exportMappingResultToCSV(varHandler.loadVariableMappingResultId(varName), out);
	}
	public void getMappingResultCSV(String varName, int from, int size, Writer out) throws IOException, UnknownVariableException, CacheExecutionException
	{
            expCSV.exportMappingResultToCSV(varHandler.loadVariableMappingResultId(varName).extract(from, size), out);
	}
	
    public void getMappingResultCSV(String varName, ArrayList<String> domainAttr, ArrayList<String> rangeAttr, Writer out) throws IOException, UnknownVariableException, CacheExecutionException
    {
        // Separate attribute lists choose the columns for the domain side and the range side.
        expCSV.exportMappingResultToCSV(varHandler.loadVariableMappingResultId(varName), domainAttr, rangeAttr, out);
    }
    public void getMappingResultCSV(String varName, int from, int size, ArrayList<String> domainAttr, ArrayList<String> rangeAttr, Writer out) throws IOException, UnknownVariableException, CacheExecutionException
    {
        expCSV.exportMappingResultToCSV(varHandler.loadVariableMappingResultId(varName).extract(from, size), domainAttr, rangeAttr, out); 
    }
	
	public void setMappingResultCSV(String varName, Reader in) throws CacheExecutionException, UnknownSourceException, DuplicateVariableException, DataImportException
	{
		// CSV import, then binding and persisting as in the other setters.
		varHandler.storeVariableMappingResultId(varName, impCSV.importMappingResultFromCSV(in));
		varHandler.storeAllVariablesToDB();
	}
	
	
	
		
	/*
	 * Java export.
	 */
	
	public AggregatedObjects getAggregatedObjects(String varName) throws UnknownVariableException, CacheExecutionException
	{
		// Aggregated-object variables use their own id lookup and export call.
		return objectDB.exportAggregatedObjects2(varHandler.loadVariableAggregatedObjectInstancesId(varName));
	}
	public AggregatedObjects getAggregatedObjects(String varName, int from, int size) throws UnknownVariableException, CacheExecutionException
	{
		return objectDB.exportAggregatedObjects2(varHandler.loadVariableAggregatedObjectInstancesId(varName).extract(from, size));
	}

	public void setAggregatedObjects(String varName, AggregatedObjects obj) throws CacheExecutionException, UnknownSourceException, DuplicateVariableException
	{
		// Imports the aggregated objects, binds the returned id to the name and persists all
		// variables.
		varHandler.storeVariableAggregatedObjectInstancesId(varName, objectDB.importAggregatedObjects(obj, true));
		varHandler.storeAllVariablesToDB();
	}
	
	

	
	/*
	 * XML methods.
	 */
	
	public void getAggregatedObjectsXML(String varName, Writer out) throws UnknownVariableException, CacheExecutionException, IOException, XMLStreamException
	{
		// Writes the aggregated objects as XML into the caller's writer.
		expXML.exportAggregatedObjectsToXML(varHandler.loadVariableAggregatedObjectInstancesId(varName), out);
	}
	public void getAggregatedObjectsXML(String varName, int from, int size, Writer out) throws UnknownVariableException, CacheExecutionException, IOException, XMLStreamException
	{
		expXML.exportAggregatedObjectsToXML(varHandler.loadVariableAggregatedObjectInstancesId(varName).extract(from, size), out);
	}

        	
	public void setAggregatedObjectsXML(String varName, Reader in) throws CacheExecutionException, UnknownSourceException, DuplicateVariableException, XMLStreamException
	{
		// XML import of aggregated objects, then binding and persisting.
		varHandler.storeVariableAggregatedObjectInstancesId(varName, impXML.importAggregatedObjectsFromXML(in));
		varHandler.storeAllVariablesToDB();
	}
	
	
	/*
	 * Java methods.
	 */
	
	public AggregatedMappingResult getAggregatedMappingResult(String varName) throws UnknownVariableException, CacheExecutionException
	{
		// Aggregated mapping results use their own id lookup and export call.
		return objectDB.exportAggregatedMappingResult2(varHandler.loadVariableAggregatedMappingResultId(varName));
	}
	public AggregatedMappingResult getAggregatedMappingResult(String varName, int from, int size) throws UnknownVariableException, CacheExecutionException
	{
		return objectDB.exportAggregatedMappingResult2(varHandler.loadVariableAggregatedMappingResultId(varName).extract(from, size));
	}
	

	public void setAggregatedMappingResult(String varName, AggregatedMappingResult map) throws UnknownVariableException, CacheExecutionException, DuplicateVariableException, UnknownSourceException
	{
		// Imports the aggregated mapping result, binds its id to the name and persists all
		// variables.
		varHandler.storeVariableAggregatedMappingResultId(varName, objectDB.importAggregatedMappingResult2(map, true));
		varHandler.storeAllVariablesToDB();
	}
	
	
	
	/*
	 * XML methods.
	 */
	
	
	public void getAggregatedMappingResultXML(String varName, Writer out) throws UnknownVariableException, CacheExecutionException, XMLStreamException, IOException 
	{
		expXML.exportAggregatedMappingResultToXML(varHandler.loadVariableAggregatedMappingResultId(varName), out);
	}
	public void getAggregatedMappingResultXML(String varName, int from, int size, Writer out) throws UnknownVariableException, CacheExecutionException, XMLStreamException, IOException 
	{
		expXML.exportAggregatedMappingResultToXML(varHandler.loadVariableAggregatedMappingResultId(varName).extract(from, size), out);
	}

	
	public void setAggregatedMappingResultXML(String varName, Reader in) throws CacheExecutionException, UnknownSourceException, DuplicateVariableException, XMLStreamException 
	{
		// XML import of an aggregated mapping result, then binding and persisting.
		varHandler.storeVariableAggregatedMappingResultId(varName, impXML.importAggregatedMappingResultFromXML(in));
		varHandler.storeAllVariablesToDB();
	}
		
	
	
	/*
	 * Java methods.
	 */
	
	public int getInteger(String varName) throws UnknownVariableException, CacheExecutionException
	{
		// Scalar variables are loaded as values rather than as ids of stored sets.
		return varHandler.loadVariableInteger(varName);
	}

	public float getFloat(String varName) throws UnknownVariableException, CacheExecutionException
	{
		return varHandler.loadVariableFloat(varName);
	}

	public String getString(String varName) throws UnknownVariableException, CacheExecutionException
	{
		return varHandler.loadVariableString(varName);
	}

		
	
	
	public void clearConsoleMessages()
	{
		scriptParser.clearConsoleMessages();
	}
	
	public String[] getConsoleMessages()
	{
		return scriptParser.getConsoleMessages();
	}
	
	
	public int getVarType(String varName) throws UnknownVariableException
	{
		// Returns one of the VariableDB type codes that getVarAttributes2 switches on.
		return varHandler.getVarType(varName);
	}
	
	public int getVarSize(String varName) throws UnknownVariableException, CacheExecutionException
	{
               return varHandler.getVarSize(varName);
	}
	
	public long getVarLastChanged(String varName) throws UnknownVariableException
	{
               return varHandler.getVarLastChanged(varName);
	}
	
	
	public String[] getVarAttributes(String varName) throws  UnknownVariableException, CacheExecutionException, WrongTypeException
	{
		// Copies the list into a String array sized exactly to it.
		ArrayList<String> result = getVarAttributes2(varName);
		return result.toArray(new String[result.size()]);
	}
	public String[] getVarAttributes(String varName, boolean domain) throws  UnknownVariableException, CacheExecutionException, WrongTypeException
	{
		ArrayList<String> result = getVarAttributes2(varName, domain);
		return result.toArray(new String[result.size()]);
	}
	
		
	public ArrayList<String> getVarAttributes2(String varName) throws  UnknownVariableException, CacheExecutionException, WrongTypeException
	{
		// Defaults the flag to true; it only affects mapping-result types.
		return getVarAttributes2(varName, true);
	}
	
	public ArrayList<String> getVarAttributes2(String varName, boolean domain) throws  UnknownVariableException, CacheExecutionException, WrongTypeException
	{
		
		// The flag is passed on only for mapping results and aggregated mapping results;
		// object-instance and aggregated-object variables ignore it.
		switch(this.getVarType(varName))
		{
			case VariableDB.O: // object instances
					return objectDB.getAllAttributes2(varHandler.loadVariableObjectInstancesId(varName));
	
			case VariableDB.MR: // mapping result
				return objectDB.getAllAttributes2(varHandler.loadVariableMappingResultId(varName), domain);
		 
			case VariableDB.AO: // aggregated objects
					return objectDB.getAllAttributes2(varHandler.loadVariableAggregatedObjectInstancesId(varName));
		
			case VariableDB.AMR: // aggregated mapping result
				return objectDB.getAllAttributes2(varHandler.loadVariableAggregatedMappingResultId(varName), domain);
		
			// Any other type code, such as the scalar types, has no attributes and is rejected.
			default:
				throw new WrongTypeException("WrongTypeException: Attributes could be only returned for variables of type OI|MR|AO|AMR.");
		}
	}
	
	
	
	
	/**
	 * Prints free, maximum and total heap, requests garbage collection, then prints the three
	 * figures again for comparison.
	 */
	public void dummy()
	{
		Runtime r = Runtime.getRuntime();
		long freeMem = r.freeMemory();
		long maxMem = r.maxMemory();
		long totMem = r.totalMemory();
		// Each figure is whole millions of bytes, a dot, then the byte count modulo 100000:
		// 12,345,678 bytes prints as 12.45678 MB.
		System.out.println(" free memory: " + (freeMem/1000000) + "." + (freeMem%100000) + " MB ");
		System.out.println("  max memory: " + (maxMem/1000000) + "." + (maxMem%100000) + " MB ");
		System.out.println("total memory: " + (totMem/1000000) + "." + (totMem%100000) + " MB ");
		System.out.print("Call garbage collector ... ");
		r.gc();
		System.out.println("done");
		freeMem = r.freeMemory();
		maxMem = r.maxMemory();
		totMem = r.totalMemory();
		System.out.println(" free memory: " + (freeMem/1000000) + "." + (freeMem%100000) + " MB ");
		System.out.println("  max memory: " + (maxMem/1000000) + "." + (maxMem%100000) + " MB ");
		System.out.println("total memory: " + (totMem/1000000) + "." + (totMem%100000) + " MB ");
	}
	

	public String getExecStatus()
	{
		// Reads the parser's public status field directly.
		return scriptParser.execStatus;
	}
	
	
	public String getConfigFile()
	{
		// Returns null while not initialized, including after shutdown.
		return initialized ? configFile : null;
	}


	/**
	 * Each tree method looks the node up by id and casts it to the node type it expects; an id of
	 * another node type fails with ClassCastException.
	 */
	@Override
	public void aggregateSameTreeNode(int node, String datasource)
			throws OperatorExecutionException {
		((TreeNodeAggregatedObjects) tree.getNodeById(node)).aggregateSame(datasource);
	}


	@Override
	public void createRoot(String var) throws UnknownVariableException,
			OperatorExecutionException, WrongTypeException,
			CacheExecutionException {
		// Makes the named variable the aggregated objects at the root of the tree.
		tree.setRootAggregatedObjects(var);
	}


	/**
	 * Deletion is delegated to the aggregated-object node itself.
	 */
	@Override
	public void deleteTreeNode(int node) {
		((TreeNodeAggregatedObjects) tree.getNodeById(node)).delete();
	}


	/**
	 * Only mapping-type nodes can be executed.
	 */
	@Override
	public void executeTreeNode(int node) throws OperatorExecutionException,
			WrongTypeException {
		((TreeNodeMappingType) tree.getNodeById(node)).execute();
	}


	@Override
	public ObjectInstances fulltextSearch(String query, boolean useFulltextIndex)
			throws FulltextSearchException {
		// the cached objects that hold each word of the query in one of their attribute values
		String[] words = (query == null ? "" : query).trim().split("\\s+");
		// trim and a whitespace split give one entry per term, so "  red  car " becomes red and
		// car; a null, empty or blank query yields a single empty string, which is rejected.
		if (words[0].length() == 0)
			throw new FulltextSearchException("FulltextSearchException: The query is empty.");
		// Selects one row per attribute of each candidate object, joined with its logical source,
		// object type and data source; "where 1" lets each word clause begin with "and".
		String sql = "select obj_id, ot_name, ds_name, lds_attributename, obj_attributeidvalue, attr_name, attr_value from object"
			+ " join lds on (obj_ldsid_fk = lds_id) join objecttype on (lds_objecttypeid_fk = ot_id)"
			+ " join datasource on (lds_datasourceid_fk = ds_id) join attribute on (attr_objectid_fk = obj_id) where 1";
		// One exists clause per word, all required, so an object matches only if each word occurs
		// in some attribute value, not necessarily the same one; two words give two clauses and
		// two parameters.
		for (int i = 0; i < words.length; i++)
			sql += " and exists (select 1 from attribute w where w.attr_objectid_fk = obj_id and "
				+ (useFulltextIndex ? "match (w.attr_value) against (? in boolean mode))" : "w.attr_value like ?)");
		// Collects the matches; the three constructor arguments are left null.
		ObjectInstances result = new ObjectInstances(null, null, null);
		// try-with-resources closes the statement, and with it the result set, also when binding
		// or reading fails.
		try (PreparedStatement stmt = cacheDB.dbHandler.prepareStatement(sql + " order by obj_id"))
		{
			for (int i = 0; i < words.length; i++)
				stmt.setString(i + 1, useFulltextIndex ? words[i] : "%" + words[i] + "%");
			ResultSet rs = stmt.executeQuery();
			ObjectInstance obj = null;
			while (rs.next())
			{
				// Rows arrive ordered by object id, so a new id starts a new instance and equal
				// ids keep adding attributes: rows (7, color, red) and (7, kind, car) build one
				// instance with two values.
				if (obj == null || obj.objectId != rs.getInt(1))
				{
					obj = new ObjectInstance(rs.getString(2), rs.getString(3), rs.getString(4));
					obj.objectId = rs.getInt(1);
					obj.setIdAttributeValue(rs.getString(5));
					result.add(obj);
				}
				obj.setValue(rs.getString(6), rs.getString(7));
			}
		}
		catch (SQLException e)
		{
			// SQL failures surface as FulltextSearchException carrying the query text and the
			// driver message.
			throw new FulltextSearchException("FulltextSearchException: Could not search the cache for '" + query + "'. " + e);
		}
		return result;
	}


	@Override
	public String getAggregatedMappingResultCSV(String varName, String separator,
			boolean titleIncluded, boolean onlyPrimaryAttributeIdValues)
			throws UnknownVariableException, CacheExecutionException {
		// Writes into an in-memory buffer and returns its text; IOException is rethrown as
		// CacheExecutionException, so callers see only the declared variable and cache exceptions.
		StringWriter out = new StringWriter();
		try
		{
			expCSV.exportAggregatedMappingResultToCSV(varHandler.loadVariableAggregatedMappingResultId(varName), separator, titleIncluded, onlyPrimaryAttributeIdValues, out);
		}
		catch (IOException e)
		{
			throw new CacheExecutionException("CacheExecutionException: Could not export variable " + varName + " as CSV. " + e);
		}
		return out.toString();

	}


	@Override
	public String getAggregatedMappingResultXML(String varName)
			throws UnknownVariableException, CacheExecutionException {
		StringWriter out = new StringWriter();
		try
		{
			// Reuses the writer-based overload; its IOException and XMLStreamException are wrapped
			// in CacheExecutionException.
			getAggregatedMappingResultXML(varName, out);
		}
		catch (IOException | XMLStreamException e)
		{
			throw new CacheExecutionException("CacheExecutionException: Could not export variable " + varName + " as XML. " + e);
		}
		return out.toString();

	}


	@Override
	public String getAggregatedObjectCSV(String varName, String separator,
			boolean titleIncluded, boolean onlyPrimaryAttributeIdValue)
			throws UnknownVariableException, CacheExecutionException {
		StringWriter out = new StringWriter();
		try
		{
			// Same buffered CSV export for aggregated objects, with the separator, title and
			// id-only options passed through.
			expCSV.exportAggregatedObjectsToCSV(varHandler.loadVariableAggregatedObjectInstancesId(varName), separator, titleIncluded, onlyPrimaryAttributeIdValue, out);
		}
		catch (IOException e)
		{
			throw new CacheExecutionException("CacheExecutionException: Could not export variable " + varName + " as CSV. " + e);
		}
		return out.toString();

	}


	@Override
	public String getAggregatedObjectsXML(String varName)
			throws UnknownVariableException, CacheExecutionException {
		StringWriter out = new StringWriter();
		try
		{
			// Reuses the writer-based XML overload and wraps its I/O and stream errors.
			getAggregatedObjectsXML(varName, out);
		}
		catch (IOException | XMLStreamException e)
		{
			throw new CacheExecutionException("CacheExecutionException: Could not export variable " + varName + " as XML. " + e);
		}
		return out.toString();

	}


	@Override
	public TreeNodeAggregatedObjects getInstancesTreeNode(int node)
			throws OperatorExecutionException {
		TreeNodeAggregatedObjects aoNode = (TreeNodeAggregatedObjects) tree.getNodeById(node);
		// getInstances is called on the node before the node itself is returned; its return value
		// is not used here.
		aoNode.getInstances();
		return aoNode;
	}


	@Override
	public String getMappingResultCSV(String varName, String separator,
			boolean titleIncluded, boolean onlyIdValues)
			throws UnknownVariableException, CacheExecutionException {
		StringWriter out = new StringWriter();
		try
		{
			// Buffered CSV export of a mapping result, with the same exception wrapping as the
			// other string exports.
			expCSV.exportMappingResultToCSV(varHandler.loadVariableMappingResultId(varName), separator, titleIncluded, onlyIdValues, out);
		}
		catch (IOException e)
		{
			throw new CacheExecutionException("CacheExecutionException: Could not export variable " + varName + " as CSV. " + e);
		}
		return out.toString();

	}


	@Override
	public String getMappingResultXML(String varName)
			throws UnknownVariableException, CacheExecutionException {
		StringWriter out = new StringWriter();
		try
		{
			// Reuses the writer-based XML overload for mapping results.
			getMappingResultXML(varName, out);
		}
		catch (IOException | XMLStreamException e)
		{
			throw new CacheExecutionException("CacheExecutionException: Could not export variable " + varName + " as XML. " + e);
		}
		return out.toString();

	}


	@Override
	public String getObjectInstancesCSV(String varName, String separator,
			boolean titleIncludes, boolean onlyIdValue)
			throws UnknownVariableException, CacheExecutionException {
		StringWriter out = new StringWriter();
		try
		{
			// Buffered CSV export of object instances with the separator, title and id-only
			// options.
			expCSV.exportObjectInstancesToCSV(varHandler.loadVariableObjectInstancesId(varName), separator, titleIncludes, onlyIdValue, out);
		}
		catch (IOException e)
		{
			throw new CacheExecutionException("CacheExecutionException: Could not export variable " + varName + " as CSV. " + e);
		}
		return out.toString();

	}


	@Override
	public String getObjectInstancesXML(String varName)
			throws UnknownVariableException, CacheExecutionException {
		StringWriter out = new StringWriter();
		try
		{
			// Reuses the writer-based XML overload for object instances.
			getObjectInstancesXML(varName, out);
		}
		catch (IOException | XMLStreamException e)
		{
			throw new CacheExecutionException("CacheExecutionException: Could not export variable " + varName + " as XML. " + e);
		}
		return out.toString();

	}


	@Override
	public TreeNodeMappingType[] getTreeNodeAggregatedObjectsChildren(
			int nodeId) {
		TreeNodeAggregatedObjects aoNode = (TreeNodeAggregatedObjects) tree.getNodeById(nodeId);
		// Children are copied by index into an array sized from the node's count of mapping-type
		// nodes.
		TreeNodeMappingType[] children = new TreeNodeMappingType[aoNode.getNumberOfMappingTypeNodes()];
		for (int i = 0; i < children.length; i++)
			children[i] = aoNode.getMappingTypeNode(i);
		return children;
	}


	@Override
	public TreeNodeAggregatedObjects[] getTreeNodeMappingTypeChildren(
			int nodeId) {
		// the tree itself (node 0) holds the root's aggregated object nodes
		ITreeNodeMappingType mtNode = (ITreeNodeMappingType) tree.getNodeById(nodeId);
		// The interface cast accepts any node implementing it; the array is sized from its count
		// and filled by index.
		TreeNodeAggregatedObjects[] children = new TreeNodeAggregatedObjects[mtNode.getNumberOfAggregatedObjectNodes()];
		for (int i = 0; i < children.length; i++)
			children[i] = mtNode.getAggregatedObjectNode(i);
		return children;
	}


	@Override
	public void unionTreeNode(int[] nodes) throws OperatorExecutionException,
			WrongTypeException {
		// Looks up every id first; an empty array fails at aoNodes[0] with
		// ArrayIndexOutOfBoundsException.
		TreeNodeAggregatedObjects[] aoNodes = new TreeNodeAggregatedObjects[nodes.length];
		for (int i = 0; i < nodes.length; i++)
			aoNodes[i] = (TreeNodeAggregatedObjects) tree.getNodeById(nodes[i]);
		// The first node performs the union and receives the whole array, itself included.
		aoNodes[0].union(aoNodes);
	}




}
