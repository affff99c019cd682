package de.galvavia.repository;

import de.galvavia.exception.IncompleteRepositoryInitializationContainer;
import de.galvavia.exception.InvalidObjectTypeHierarchyException;
import de.galvavia.exception.MappingGraphInitializationException;
import de.galvavia.exception.MappingGraphOperationException;
import de.galvavia.exception.ModelInitializationException;
import de.galvavia.exception.RepositoryInitializationException;
import de.galvavia.exception.RepositoryOperationException;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.CorrespondenceDescription;
import de.galvavia.model.LdsDescription;
import de.galvavia.model.MappingDescription;
import de.galvavia.properties.PropertyFileReader;
import de.galvavia.properties.PropertyIniReader;
import de.galvavia.repository.api.AttributeHandler;
import de.galvavia.repository.api.CorrespondenceHandler;
import de.galvavia.repository.api.MappingHandler;
import de.galvavia.repository.api.MappingPathHandler;
import de.galvavia.repository.api.MappingTypeHandler;
import de.galvavia.repository.api.ObjectTypeHandler;
import de.galvavia.repository.api.SourceHandler;
import de.galvavia.repository.api.SourceMappingModelHandler;
import de.galvavia.repository.graph.MappingGraphHandler;
import de.galvavia.utils.DatabaseHandler;
import de.galvavia.utils.array.StringArray;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The RepositoryHandler is responsible for initializing the repository tables in the
 * database as well as for adding/removing/editing the data in the corresponding tables.
 * The data to be inserted into the tables has be provided as an XML-based source description.
 * The initialization procedure comprises several steps:
 * <ol>
 * <li>Parsing the source descriptions and the object type hierarchy</li>
 * <li>Checking for any errors within the source description (using a corresponding validator)
 *     and logging those errors whereas the erroneous objects/relations are not taken into account.</li>
 * <li>Importing the data from the source description (i.e. inserting the data into the database)</li>
 * </ol>
 */
public class RepositoryHandler 
{ 

	// attributes
	/**
	 * The database handler allows access to the database. 
	 */
	public DatabaseHandler dbHandler;

	/**
	 * The source path of source (logical sources, physical sources, mappings, AttributeCorrespondences)
	 * descriptions to be read from the file system.
	 */
	protected String sourcePath;
	
	/**
	 * Name of the object type hierarchy file, taken from the "ObjectTypeHierarchy" key of the
	 * "sources" section. It is handed to SourceDescriptionReader together with sourcePath.
	 */
	protected String objTypeHierFileName;

	/**
	 * List of SQL statements for creating the repository database schema.
	 */
	protected ArrayList<String> sqlCreateSchema;

	// methods


	/**
	 * Setup new RepositoryHandler instance and read its configuration
	 *
	 * @param   cache CacheDB
	 * @param   configFile String
	 * @exception  RepositoryInitializationException
	 */
	public  RepositoryHandler( CacheDB cache, String configFile) throws RepositoryInitializationException
	{

		// The repository shares the database handler of the given cache, so repository tables are
		// read and written through the same handler as the cache.
		this.dbHandler = cache.dbHandler;
		 // get prepared SQL statements for creating database schema
		this.sqlCreateSchema = new ArrayList<String>();
			

		Properties sourceProps  = new Properties();
		try
		{
			// Only the "sources" section of the ini file is used; it supplies the "Path" and
			// "ObjectTypeHierarchy" keys read below.
			sourceProps = (new PropertyIniReader(configFile)).getSection("sources");
			
			// split sql create and static insert sequenze in statements array
			// for statement execution
			String[] sqlDrop = (new PropertyFileReader("/de/galvavia/repository/config/drop.sql")).getContent().split(";");
			// Each script is split on every ";" so each piece runs as its own statement, which
			// means no statement may contain a semicolon inside a string literal or body. The
			// piece after the last ";" is usually only whitespace and is skipped by the blank
			// check below. For example, "DROP A;DROP B;\n" gives "DROP A", "DROP B" and "\n", and
			// only the first two are kept.
			String[] sqlCreate = (new PropertyFileReader("/de/galvavia/repository/config/create.sql")).getContent().split(";");

			// put drop and create statements into ArrayList
			int count = 0;
			// Drop statements are queued before create statements, so running the list removes the
			// existing schema before recreating it. Swapping the two loops would make the create
			// statements run against tables that still exist.
			for(count = 0 ; count < sqlDrop.length; count++)
			{
				if (sqlDrop[count] != null)
					if (!sqlDrop[count].trim().equals(""))
						this.sqlCreateSchema.add(sqlDrop[count]);
			}	
			for(count = 0 ; count < sqlCreate.length; count++)
			{
				if (sqlCreate[count] != null)
					if (!sqlCreate[count].trim().equals(""))
						this.sqlCreateSchema.add(sqlCreate[count]);
			}

		}
		catch(Exception e)
		{
			// Any failure is wrapped here, including a missing ini file, a missing section or a
			// missing SQL resource. No partial schema list is ever used, because the constructor
			// does not complete.
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not read property file.\n" +
					e.toString());
		}
		
		
		
		// Properties.getProperty returns null when the key is absent, so a missing "Path" or
		// "ObjectTypeHierarchy" only shows up later, when init parses the sources.
		this.sourcePath = sourceProps.getProperty("Path");
		
		this.objTypeHierFileName = sourceProps.getProperty("ObjectTypeHierarchy");	

	}

	/**
	 * Prepares a repository (for the first time usage or after a cleanup) by initializing the repository tables
	 * in the database as well as for by adding/removing/editing the data. The data to be inserted into the
	 * tables has be provided as an XML-based source description.
	 * @throws de.galvavia.exception.RepositoryInitializationException
	 */   
	public void init() throws RepositoryInitializationException 
	{

		// create database schema
		createDatabaseSchema();
			 
		// clean up the database
		cleanUpRepository();
		

		try
		{		        	
			// initialize source description reader and validator
			System.out.println("\r\nRepository Import\r\n----------------" );
			System.out.print("Start parsing ...");

			// Parsing happens in the constructor of the reader, so a missing or unreadable source
			// path fails here, before any validation or import.
			SourceDescriptionReader sdr     = new SourceDescriptionReader(this.sourcePath, this.objTypeHierFileName);
			
			System.out.println(" finished");

			System.out.print("Start validating ..."  );
			SourceDescriptionValidator sdv  = new SourceDescriptionValidator();

			// validate/check the source descriptions within the data files
			sdr.validate(sdv);		

			// get the Container of (non-fatal) errors caused by the content of the data files
			// (e.g. duplicate or redundant relations between objects)
			IncompleteRepositoryInitializationContainer errorContainer = sdr.getErrorContainer();
			
			System.out.println(" finished");

			// The import steps below follow the table dependencies. Object and mapping types come
			// first, then physical sources, then logical sources and attributes, then mappings,
			// then source mapping models, and correspondences come last. Each step needs the rows
			// inserted by the steps before it.
			System.out.println("Start importing ...");
			
			// import the object type hierarchy as it is required by the domain model table
			importObjectTypeHierarchy(sdr, errorContainer);
			
			// import the set of mapping types as it is required by the domain model table
			importMappingTypes(sdr, errorContainer);
						
			// import the list of physical sources as they are required by the logical source table
			importPhysicalSources(sdr, errorContainer);
			
			// import the list of logical sources as well as corresponding attributes
			importLogicalSources(sdr, errorContainer);
						
			// import the mapping relations
			importMappings(sdr, errorContainer);
			
			// import the source mapping models and the active predefined source mapping
			importSourceMappingModels(sdr, errorContainer);
			
			
			
			// import the attribute correspondences for each of the available mappings
			importCorrespondences(sdr, errorContainer);			
			
			System.out.println("Import finished");

			System.out.print("Start precomputing mapping paths ...");
			// This runs only after all imports because it reads the same mappings of the initial
			// source mapping model, and that model is written by importSourceMappingModels.
			// Calling it earlier would build paths from an empty or stale set.
			importSameMappingPaths();

			System.out.println(" finished");
			
			// Errors collected in the container do not stop the import. The objects they refer to
			// are left out, and the errors are only reported here, on the console and in the log
			// at INFO level.
			if (errorContainer.isIncompleteInitialization())
			{
				System.out.println(errorContainer.getSummary());
				System.out.println(errorContainer.getDetails());
				
				// write those exceptions into a log file
				Logger.getLogger(this.getClass().getName()).info(errorContainer.getSummary());
				Logger.getLogger(this.getClass().getName()).info(errorContainer.getDetails());
			}
		
		}
		catch(RepositoryInitializationException | RepositoryOperationException e)
		{
			System.out.println(e);

			// write those exceptions into a log file
			Logger.getLogger(this.getClass().getName()).info("RepositoryInitializationException: " + e.toString() );
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not initialize the " +
					"repository. " + e.getMessage());
		}
		
	}

	/**
	 * Returns the list of all available mapping names with regard to the currently active source
	 * mapping model.
	 * @return a String array containing all available mapping names
	 * @throws de.galvavia.exception.RepositoryOperationException
	 */
	public String[] getAllMappingNames() throws RepositoryOperationException 
	{
		
		
		// The no-argument variants below query the database twice: first for the initial model
		// name, then for the data of that model. If the first query fails, its exception
		// propagates unchanged.
		return getAllMappingNames( getInitialSourceMappingModelName() );
	}
	
	/**
	 * Returns the list of all available mapping names for the specified source mapping model.
	 * @param modelName the name of the source mapping model
	 * @return a String array containing all the available mapping names for the source mapping model
	 * @throws de.galvavia.exception.RepositoryOperationException
	 */
	public String[] getAllMappingNames(String modelName) throws RepositoryOperationException 
	{
		try
		{
			MappingHandler mHandler = new MappingHandler(this.dbHandler);
			ArrayList<String> mappingList = mHandler.getAllMappingNames(modelName);
			// The result array is sized exactly to the list, so an empty result yields a
			// zero-length array, not null.
			return mappingList.toArray(new String[mappingList.size()]);
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve the mapping name " +
					"list due to a database error (SQL Error). " + e.toString());
		}
		
	}
	
	/**
	 * Returns the list of descriptions of all available mappings with regard to the currently active source
	 * mapping model.
	 * @return a MappingDescription array containing all available mappings
	 * @throws de.galvavia.exception.RepositoryOperationException
	 */
	public  MappingDescription[] getAllMappingDescriptions() throws RepositoryOperationException 
	{

		
		return getAllMappingDescriptions( getInitialSourceMappingModelName() );
	}
	
	/**
	 * Returns the list of descriptions of all available mappings for the specified source mapping model.
	 * @param modelName the name of the source mapping model
	 * @return a MappingDescription array containing all available mappings
	 * @throws de.galvavia.exception.RepositoryOperationException
	 */
	public  MappingDescription[] getAllMappingDescriptions(String modelName) throws RepositoryOperationException 
	{
		try
		{
			MappingHandler mHandler = new MappingHandler(this.dbHandler);
			ArrayList<MappingDescription> mappingList = mHandler.getAllMappingDescriptions(modelName);
			return mappingList.toArray(new MappingDescription[mappingList.size()]);
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve the description " +
					"list of all mappings due to a database error (SQL Error). " + e.toString());
		}
		
	}
	
	/**
	 * Returns the set of all same mappings for the currently active source mapping model.
	 * @return an array of MappingDescription objects 
	 * @throws de.galvavia.exception.RepositoryOperationException
	 */
	public  MappingDescription[] getSameMappingDescriptions() throws RepositoryOperationException 
	{

		
		return getSameMappingDescriptions( getInitialSourceMappingModelName() );
	}
	
	/**
	 * Returns the set of all same mappings for a source mapping model.
	 * @param modelName the name of the source mapping model
	 * @return an array of MappingDescription objects 
	 * @throws de.galvavia.exception.RepositoryOperationException
	 */
	public  MappingDescription[] getSameMappingDescriptions(String modelName) throws RepositoryOperationException 
	{
		try
		{
			MappingHandler mHandler = new MappingHandler(this.dbHandler);
			ArrayList<MappingDescription> mappingList = mHandler.getSameMappingDescriptions(modelName);
			return mappingList.toArray(new MappingDescription[mappingList.size()]);
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve the description " +
					"list of the same mappings due to a database error (SQL Error). " + 
					e.toString());
		}
		
	}

	/**
	 * Returns the list of all available descriptions of associated logical sources
	 * @return an array of LdsDescription objects
	 * @throws de.galvavia.exception.RepositoryOperationException
	 */
	public  LdsDescription[] getAllLogicalSourceDescriptions() throws RepositoryOperationException 
	{

		
		return getAllLogicalSourceDescriptions( getInitialSourceMappingModelName() );
	}
	
	/**
	 * Returns the list of all available descriptions of associated logical sources for a source mapping model
	 * @param modelName the name of the source mapping model
	 * @return an array of LdsDescription objects
	 * @throws de.galvavia.exception.RepositoryOperationException
	 */
	public  LdsDescription[] getAllLogicalSourceDescriptions(String modelName) throws RepositoryOperationException 
	{
		try
		{
			SourceHandler sHandler = new SourceHandler(this.dbHandler);
			ArrayList<LdsDescription> sourceList = sHandler.getAllLdsDescriptions(modelName);
			return sourceList.toArray(new LdsDescription[sourceList.size()]);
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve " +
					"the description list of the logical sources. " + e.getMessage());
		}
		
	}


	/**
	 * Figures out the type (i.e. interentity, intraentity) of the given mapping.
	 * @param mappingName String
	 * @throws de.galvavia.exception.RepositoryOperationException
	 * @return String
	 */
	public  String getMappingType(String mappingName) throws RepositoryOperationException 
	{
		try
		{
			MappingHandler mHandler = new MappingHandler(this.dbHandler);
			return mHandler.getMappingType(mappingName);
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve the mapping " +
					"type due to a database error (SQL Error). " + e.toString());
		}
		
	}

	/**
	 * Figures out the execution properties (i.e quering, crawling, downloading)
	 * of the given mapping.
	 * @param mappingName String
	 * @throws de.galvavia.exception.RepositoryOperationException
	 * @return String
	 */
	public  String getMappingExecProp(String mappingName) throws RepositoryOperationException 
	{
		try
		{
			MappingHandler mHandler = new MappingHandler(this.dbHandler);
			return mHandler.getMappingExecutionProp(mappingName);
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve the mapping " +
					"execution properties due to a database error (SQL Error). " + e.toString());
		}
		
	}
	/**
	 * This method checks if the given mapping have a bulk mapping property.
	 * @param mappingName String
	 * @throws de.galvavia.exception.RepositoryOperationException
	 * @return boolean
	 */
	public  boolean isBulkMapping(String mappingName) throws RepositoryOperationException 
	{
		try
		{
			MappingHandler mHandler = new MappingHandler(this.dbHandler);
			return mHandler.isBulkMapping(mappingName);
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve the mapping " +
					"property 'isBulkMapping' due to a database error (SQL Error). " + e.toString());
		}
		
	}
	/**
	 * When querying for instances of a given object type, it is necessary to find all mappings that provide
	 * instances of the object type. Therefore the method returns all available instance mapping names for a 
	 * given object type.
	 * @param objectTypeName String
	 * @param sourceName String
	 * @throws de.galvavia.exception.RepositoryOperationException
	 * @return String []
	 */
	public  String[] getInstanceMappings(String objectTypeName, String sourceName) throws RepositoryOperationException 
	{
		
		try
		{
			MappingHandler mHandler = new MappingHandler(this.dbHandler);
			return mHandler.getInstanceMappings(objectTypeName, sourceName);
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve the instance " +
					"mappings due to a database error (SQL Error). " + e.toString());
		}
		
	}

	/**
	 * Returns all query mappings for an object type and a common component of the domain name
	 * @param objectTypeName String
	 * @param sourceName String
	 * @throws de.galvavia.exception.RepositoryOperationException
	 * @return String []
	 */
	public  String[] getQueryMappings(String objectTypeName, String sourceName) throws RepositoryOperationException 
	{
		try
		{
			MappingHandler mHandler = new MappingHandler(this.dbHandler);
			return mHandler.getQueryMappings(objectTypeName, sourceName);
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve the query " +
					"mappings due to a database error (SQL Error). " + e.toString());
		}
		
	}

	/**
	 * Returns all search mappings for an object type and a source
	 * @param objectTypeName String
	 * @param sourceName String
	 * @throws de.galvavia.exception.RepositoryOperationException
	 * @return String []
	 */
	public  String[] getSearchMappings(String objectTypeName, String sourceName) throws RepositoryOperationException 
	{
		try
		{
			MappingHandler mHandler = new MappingHandler(this.dbHandler);
			return mHandler.getSearchMappings(objectTypeName, sourceName);
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve the search " +
					"mappings due to a database error (SQL Error). " + e.toString());
		}
		
	}

	/**
	 * This method is responsible for retrieving the same-mapping paths for the given object type from the repository.
	 * @param objectTypeName String
	 * @param startSourceName String
	 * @param endSourceName String
	 * @throws de.galvavia.exception.RepositoryOperationException
	 * @return the mapping paths, one String array per path
	 */    
	public  String[][] getSameMappingPaths(String objectTypeName, String startSourceName, String endSourceName)
	throws RepositoryOperationException 
	{

		try
		{
			
			MappingPathHandler mpHandler = new MappingPathHandler(this.dbHandler);
			// Every element of the returned list must be a StringArray; any other type would make
			// the cast below throw ClassCastException. The result is a jagged array because paths
			// can differ in length. For example, two paths of lengths 2 and 3 give rows of 2 and 3
			// names.
			List l = mpHandler.getSameMappingPaths(objectTypeName, startSourceName, endSourceName);
			String[][] resultArray = new String[l.size()][]; 

			for(int i = 0; i < l.size(); i++)
			{
				resultArray[i] = ((StringArray)l.get(i)).getArray(); 
			}    
			return resultArray;
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve the same" +
					" mapping paths due to a database error. " + e.getMessage());
		}
	}

	/**
	 * Retrieves all the mappings of a certain type from a domain
	 * @param sourceName String
	 * @param mappingTypeName String
	 * @throws de.galvavia.exception.RepositoryOperationException
	 * @return String []
	 */
	public  String[] getMappingsByType(String sourceName, String mappingTypeName) throws RepositoryOperationException 
	{
		try
		{
			MappingHandler mHandler = new MappingHandler(this.dbHandler);
			return mHandler.getMappingsByType(sourceName, mappingTypeName);
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve the mappings due to a database error). "
					+ e.getMessage());
		}
		
	}


	/**
	 * Returns the descriptions of all the available attribute correspondences.
	 * @return an array of CorrespondenceDescription objects
	 * @throws de.galvavia.exception.RepositoryOperationException
	 */    
	public  CorrespondenceDescription[] getCorrespondenceDescriptions() throws RepositoryOperationException 
	{
		
		try
		{
			CorrespondenceHandler cHandler = new CorrespondenceHandler(this.dbHandler);
			return cHandler.getAllCorrespondenceDescriptions();	
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve " +
					"the attribute correspondences due to a database error. " + e.getMessage());
		}
		
	}
	
	/**
	 * Returns the names of all source mapping models.
	 * @return a string array of source mapping model names
	 * @throws de.galvavia.exception.RepositoryOperationException
	 */  
	public  String[] getAllSourceMappingModelNames() throws RepositoryOperationException 
	{
		
		try
		{
			SourceMappingModelHandler smmHandler = new SourceMappingModelHandler(this.dbHandler);
			return smmHandler.getAllSourceMappingModelNames();	
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve " +
					"the source mapping model names due to a database error. " + e.getMessage());
		}
		
	}
	
	/**
	 * Returns the name of the initial source mapping model.
	 * @return the name of the initial source mapping model
	 * @throws de.galvavia.exception.RepositoryOperationException
	 */
	public  String getInitialSourceMappingModelName() throws RepositoryOperationException 
	{
		
		try
		{
			SourceMappingModelHandler smmHandler = new SourceMappingModelHandler(this.dbHandler);
			return smmHandler.getInitialSourceMappingName();	
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not retrieve " +
					"the initial source mapping model name due to a database error. " + e.getMessage());
		}
		
	}
	
	
	/**
	 * Defines the source mapping model to be used for all operation not referring to a specific source mapping.
	 * @param modelName the name of the source mapping model to be used
	 * @throws de.galvavia.exception.RepositoryOperationException
	 */
	public  void setDefaultSourceMappingModel(String modelName) 
	throws RepositoryOperationException, ModelInitializationException
	{
		
		try
		{
			SourceMappingModelHandler smmHandler = new SourceMappingModelHandler(this.dbHandler);
			// A return value of -1 means the model could not be activated and is turned into a
			// ModelInitializationException; every other value is treated as success. A database
			// error is reported separately as RepositoryOperationException.
			if( smmHandler.setActiveSourceMappingModel(modelName) == -1 )
				throw new ModelInitializationException("ModelInitializationException: The source mapping model " +
						modelName + " could not be initialized.");
		}
		catch(SQLException e)
		{
			throw new RepositoryOperationException("RepositoryOperationException: Could not update the initial " +
						"source mapping model due to a database error. " + e.getMessage());
		}
		
	}




	// private helper methods
	//-------------------------------------------------------------------------------------------------------

	/**
	 * This method is responsible for the importing the physical sources into the repository.
	 * @param sdr SourceDescriptionReader
	 * @param errorContainer container collecting non-fatal import errors
	 * @throws de.galvavia.exception.RepositoryInitializationException
	 * @return <code>true</code> if the import was successful
	 */
	private boolean importPhysicalSources(
			SourceDescriptionReader sdr, IncompleteRepositoryInitializationContainer errorContainer)
	throws RepositoryInitializationException {

		System.out.print("-- Importing physical sources ... ");

		try
		{ 
			// send the list of physical sources as it is to the source handler for performing the corresponding database operations
			SourceHandler sHandler = new SourceHandler(this.dbHandler);
			// A NullPointerException from the reader or the handler is caught below and turned
			// into an initialization error. Other runtime exceptions are not caught and pass
			// through init unchanged.
			sHandler.insertPhysicalSources(sdr.getPhysicalSourceList(), errorContainer);

			System.out.println("OK");
			return true;
		}
		// if source handler does not get the physical source list
		catch(NullPointerException e)
		{
			System.out.println("Error");
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not resolve " +
					"the list of physical sources to be inserted. " +
					e.getMessage());
		}

	}

	/**
	 * This method is responsible for importing the object type hierarchy into the repository.
	 * @param sdr SourceDescriptionReader
	 * @param errorContainer container collecting non-fatal import errors
	 * @throws de.galvavia.exception.RepositoryInitializationException
	 * @return <code>true</code> if the import was successful
	 */
	private boolean importObjectTypeHierarchy(
			SourceDescriptionReader sdr, IncompleteRepositoryInitializationContainer errorContainer)
	throws RepositoryInitializationException {

		System.out.print("-- Importing object type hierarchy ... ");

		try
		{
			// send the tree of object types as it is to the object type handler for performing the corresponding database operations
			ObjectTypeHandler otHandler = new ObjectTypeHandler(this.dbHandler);
			// InvalidObjectTypeHierarchyException is fatal, unlike the entries collected in
			// errorContainer. It aborts the whole import.
			otHandler.insertObjectTypeHierarchy(sdr.getObjectTypeHierarchy(), errorContainer);

			System.out.println("OK");
			return true;
		}
		// if ObjectType handler does not get the ObjectTypeElement
		catch(NullPointerException e)
		{
			System.out.println("Error");
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not resolve " +
					"the tree of object types to be inserted. " 
					+ e.getMessage());
		}
		// if the hierarchy conflicts with the existing data in the repository
		catch(InvalidObjectTypeHierarchyException e)
		{
			System.out.println("Error");
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not insert the object type " +
					"hierarchy due to hierarchy inconsistencies to the existing data in the repository. " +
					e.getMessage());
		}

	}

	/**
	 * This method is responsible for the importing the mapping types into the repository.
	 * @param sdr SourceDescriptionReader
	 * @param errorContainer container collecting non-fatal import errors
	 * @throws de.galvavia.exception.RepositoryInitializationException
	 * @return <code>true</code> if the import was successful
	 */
	private boolean importMappingTypes(
			SourceDescriptionReader sdr, IncompleteRepositoryInitializationContainer errorContainer)
	throws RepositoryInitializationException {

		System.out.print("-- Importing mapping types ... ");

		try
		{
			// send the list of mapping types as it is to the mapping type handler for performing the corresponding database operations
			MappingTypeHandler mtHandler = new MappingTypeHandler(this.dbHandler);
			mtHandler.insertMappingTypeElements(sdr.getMappingTypeElementList(), errorContainer);

			System.out.println("OK");
			return true;
		}
		// if mapping type handler does not get the list of mapping types
		catch(NullPointerException e)
		{
			System.out.println("Error");
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not resolve " +
					"the list of mapping types to be inserted. " 
					+ e.getMessage());
		}

	}

	/**
	 * This method is responsible for the importing the logical sources into the repository.
	 * @param sdr SourceDescriptionReader
	 * @param errorContainer container collecting non-fatal import errors
	 * @throws de.galvavia.exception.RepositoryInitializationException
	 * @return <code>true</code> if the import was successful
	 */
	private boolean importLogicalSources(
			SourceDescriptionReader sdr, IncompleteRepositoryInitializationContainer errorContainer)
	throws RepositoryInitializationException {

		System.out.print("-- Importing logical sources and corresponding attributes ... ");

		try
		{
			// send the list of logical source as it is to the source handler for performing the corresponding database operations
			SourceHandler sHandler = new SourceHandler(this.dbHandler);
			AttributeHandler aHandler = new AttributeHandler(this.dbHandler);

			// source handler needs to be called before attribute handler as the constraint of
			// having an attribute being asscociated to a valid logical source is applied
			sHandler.insertLogicalSources(sdr.getLogicalSourceElementList(), errorContainer);
			// Attributes are read from the same logical source element list, so a logical source
			// rejected by the source handler must not leave attributes that refer to it.
			aHandler.insertAttributes(sdr.getLogicalSourceElementList(), errorContainer);

			System.out.println("OK");
			return true;
		}
		// if source handler does not get the list of logical sources
		catch(NullPointerException e)
		{
			System.out.println("Error");
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not resolve " +
					"the list of logical source to be inserted. " 
					+ e.getMessage());
		}

	}

	/**
	 * This method is responsible for importing the mappings into the repository.
	 * @param sdr SourceDescriptionReader
	 * @param errorContainer container collecting non-fatal import errors
	 * @throws de.galvavia.exception.RepositoryInitializationException
	 * @return <code>true</code> if the import was successful
	 */
	private boolean importMappings(SourceDescriptionReader sdr, IncompleteRepositoryInitializationContainer errorContainer)
	throws RepositoryInitializationException {
		System.out.print("-- Importing mappings ... ");

		try
		{

			MappingHandler mHandler = new MappingHandler(this.dbHandler);

			// mapping handler needs to be called after mapping type handler as it requires the mapping type list
			// for the consistency check
			mHandler.insertMappings(sdr.getMappingTypeElementList(), errorContainer);

			System.out.println("OK");
			return true;
		}
		// if mapping handler does not get the list of mappings
		catch(NullPointerException e)
		{
			System.out.println("Error");
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not resolve " +
					"the list of mappings to be inserted. " 
					+ e.getMessage());
		}
	}

	/**
	 * This method is responsible for importing the source mapping models into the repository.
	 * @param sdr SourceDescriptionReader
	 * @param errorContainer container collecting non-fatal import errors
	 * @throws de.galvavia.exception.RepositoryInitializationException
	 * @return <code>true</code> if the import was successful
	 */
	private boolean importSourceMappingModels(SourceDescriptionReader sdr, IncompleteRepositoryInitializationContainer errorContainer)
	throws RepositoryInitializationException {
		System.out.print("-- Importing predefined source mapping models ... ");
		
		try
		{
			System.out.println("OK");
			SourceMappingModelHandler smmHandler = new SourceMappingModelHandler(this.dbHandler);
			smmHandler.insertSourceMappingModels(sdr.getSourceMappingModelList(), errorContainer);
			return true;
		}
		// if source mapping model handler does not get the list of source mapping models
		catch(NullPointerException e)
		{
			System.out.println("Error");
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not resolve " +
					"the list of mappings to be inserted. " 
					+ e.getMessage());
		}
		
	}

	/**
	 * This method is responsible for importing the attribute relations into the repository.
	 * @param sdr SourceDescriptionReader
	 * @param errorContainer container collecting non-fatal import errors
	 * @throws de.galvavia.exception.RepositoryInitializationException
	 * @return <code>true</code> if the import was successful
	 */
	private boolean importCorrespondences(SourceDescriptionReader sdr, IncompleteRepositoryInitializationContainer errorContainer)
	throws RepositoryInitializationException {
		System.out.print("-- Importing attribute correspondences ... ");

		try
		{

			CorrespondenceHandler cHandler = new CorrespondenceHandler(this.dbHandler);
			
			// send the list of attribute correspondences 
			cHandler.insertAttributeCorrespondences(sdr.getCorrespondenceList(), errorContainer);

			System.out.println("OK");
			return true;
		}
		// if correspondence handler does not get the list of attribute relations
		catch(NullPointerException e)
		{
			System.out.println("Error");
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not resolve " +
					"the list of attribute correspondences to be inserted. " 
					+ e.getMessage());
		}

	}

	
	
	/**
	 * Reads all the same mapping descriptions and computes transitive closure for these mappings. The mapping 
	 * paths are inserted into the repository.
	 * @throws de.galvavia.exception.RepositoryInitializationException
	 */
	public void importSameMappingPaths() throws RepositoryInitializationException, RepositoryOperationException 
	{
		// The paths are built from the same mappings of the initial source mapping model only. A
		// RepositoryOperationException from reading them is declared and propagates unwrapped.
		try
		{
			// get all same mapping descriptions
			MappingGraphHandler mgHandler = 
				new MappingGraphHandler(getSameMappingDescriptions());

			// compute the same mapping path for all disconnected graphs
			List l = mgHandler.getGraphPaths();

			// push the resulting list of same mapping paths to the 
			// mapping path handler

			MappingPathHandler mpHandler = new MappingPathHandler(this.dbHandler);

			mpHandler.importMappingPath(l, true);
		}
		catch(MappingGraphInitializationException e)
		{
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not initialize the " +
					"mapping graph. " + e.toString());
		}
		catch(MappingGraphOperationException e)
		{
			throw new RepositoryInitializationException("RepositoryInitializationException: An error occured while " +
					"performing a mapping graph operation. " + e.getMessage());
		}
		catch(SQLException e)
		{
			throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
		}
		// if mapping path handler does not get the list of mapping paths
		catch(NullPointerException e)
		{
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not resolve the list " +
					"of mapping paths to be inserted. " + e.getMessage());
		}

	}
	

/**
 * Removes everything stored for one source. Rows are deleted in reverse dependency order:
 * correspondence data first, then attributes, mappings, logical sources and finally the physical
 * source. The correspondence calls take no source name, so all attribute correspondences are
 * removed, not only those of this source. Each step aborts on its first failure, and the steps
 * already done are not undone here.
 */
public void cleanSourceMappingModel( String sourceName) throws RepositoryInitializationException
{
	System.out.println("Repository Cleaning" );
	System.out.println("-------------------" );
	System.out.print("-- Cleaning the source mapping model ... ");
	
	// delete all attribute correspondences and related data
	try
	{
		// Expression relations go first, then expressions, then the correspondences themselves, so
		// that no row still refers to one being deleted.
		CorrespondenceHandler cHandler = new CorrespondenceHandler(this.dbHandler);
		cHandler.deleteAttributeExpressionRelations();
		cHandler.deleteExpressions();
		cHandler.deleteAttributeCorrespondences();
	}
	catch(Exception e)
	{
		throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
	}
	
	
	// delete the attributes of the source
	try
	{
		AttributeHandler aHandler = new AttributeHandler(this.dbHandler);
		aHandler.deleteAttributes(sourceName);
	}
	catch(Exception e)
	{
		throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
	}
	
	// delete the mappings of the source
	try
	{
		MappingHandler mHandler = new MappingHandler(this.dbHandler);
		mHandler.deleteMappings(sourceName);
	}
	catch(Exception e)
	{
		throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
	}
	
	// delete the logical sources of the source
	SourceHandler sHandler;
	// sHandler is declared outside the try so that the same handler can delete the physical source
	// below. The catch always throws, so sHandler is definitely assigned when it is used again.
	try
	{
		sHandler = new SourceHandler(this.dbHandler);
		sHandler.deleteLogicalSources(sourceName);
	}
	catch(Exception e)
	{
		throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
	}

	// delete the physical source
	try
	{
		sHandler.deletePhysicalSource(sourceName);
	}
	catch(Exception e)
	{
		throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
	}
	

	System.out.println(" finished");
}	
	

/**
 * This method is responsible for the cleanup of the mapping types and the object type
 * with the given name.
 * @param objectTypeName the name of the object type
 * @throws de.galvavia.exception.RepositoryInitializationException
 */
public void cleanUpDomainModel(String objectTypeName) throws RepositoryInitializationException 
{
	System.out.println("Repository Cleaning" );
	System.out.println("-------------------" );
	System.out.print("-- Cleaning the domain model of unassociated objects ... ");		

	
	// delete the mapping types of the object type
	try
	{
		// Mapping types of the object type are deleted before the object type itself, because they
		// are tied to it.
		MappingTypeHandler mtHandler = new MappingTypeHandler(this.dbHandler);
		mtHandler.deleteMappingTypes(objectTypeName);
	}
	catch(Exception e)
	{
		throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
	}
	
	// delete the object type
	try
	{
		ObjectTypeHandler otHandler = new ObjectTypeHandler(this.dbHandler);
		otHandler.deleteObjectType(objectTypeName);
	}
	catch(Exception e)
	{
		throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
	}	

	System.out.println(" finished");
}

/**
 * Removes only domain model entries that nothing refers to any more: object types without a
 * logical source and mapping types without a mapping. Unlike the overload above, it takes no name
 * and leaves referenced entries in place.
 */
public void cleanUpDomainModel() throws RepositoryInitializationException 
{
	System.out.println("Repository Cleaning" );
	System.out.println("-------------------" );
	System.out.print("-- Cleaning the domain model of unassociated objects ... ");		

	// delete object type not attached to any logical source
	try
	{
		ObjectTypeHandler otHandler = new ObjectTypeHandler(this.dbHandler);
		// Object types are removed before mapping types in this method, the reverse of the named
		// overload above.
		otHandler.deleteUnAssociatedObjectTypes();
	}
	catch(Exception e)
	{
		throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
	}
	
	// delete mapping types not attached to any mapping
	try
	{
		MappingTypeHandler mtHandler = new MappingTypeHandler(this.dbHandler);
		mtHandler.deleteUnAssociatedMappingTypes();
	}
	catch(Exception e)
	{
		throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
	}
	

	System.out.println(" finished");
}

	/**
	 * This method is called to cleanup the repository. All the sources, phsical and logical, 
	 * all the mappings and attributes as well as the domain model are removed from the repository.
	 * @throws de.galvavia.exception.RepositoryInitializationException
	 */
	public void cleanUpRepository() throws RepositoryInitializationException 
	{
		// This wipes the source mapping model and the domain model. Attributes go before mappings,
		// mappings before logical sources, and logical sources before physical sources; only then
		// are object types and mapping types removed. The calls shown here do not touch
		// correspondences, source mapping models or materialized mapping paths. Each step aborts
		// on its first failure and leaves earlier deletions in place.
		System.out.println("Repository Cleaning" );
		System.out.println("-------------------" );
		System.out.print("-- Cleaning the source mapping model ... ");
		
		// delete all attributes
		try
		{
			AttributeHandler aHandler = new AttributeHandler(this.dbHandler);
			aHandler.deleteAttributes();
		}
		catch(Exception e)
		{
			throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
		}
		
		// delete all mappings
		try
		{
			MappingHandler mHandler = new MappingHandler(this.dbHandler);
			mHandler.deleteMappings();
		}
		catch(Exception e)
		{
			throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
		}
		
		// delete all logical sources
		SourceHandler sHandler;
		try
		{
			sHandler = new SourceHandler(this.dbHandler);
			sHandler.deleteLogicalSources();
		}
		catch(Exception e)
		{
			throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
		}
		
		// delete all physical sources
		try
		{
			sHandler.deletePhysicalSources();
		}
		catch(Exception e)
		{
			throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
		}		

		System.out.println(" finished");	

		
		// The domain model is cleared only after every source, mapping and attribute is gone,
		// since those rows refer to object and mapping types.
		System.out.print("-- Cleaning the domain model ... ");		

		// delete object types
		try
		{
			ObjectTypeHandler otHandler = new ObjectTypeHandler(this.dbHandler);
			otHandler.deleteObjectTypes();
		}
		catch(Exception e)
		{
			throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
		}

		// delete mapping types
		try
		{
			MappingTypeHandler mtHandler = new MappingTypeHandler(this.dbHandler);
			mtHandler.deleteMappingTypes();
		}
		catch(Exception e)
		{
			throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
		}
		
		

		System.out.println(" finished");
	}	
		
		
	

	/**
	 * Deletes all materialized mapping paths.
	 * @throws de.galvavia.exception.RepositoryInitializationException
	 */
	public void cleanMaterializedMappingPaths()
	throws RepositoryInitializationException {

		try
		{
			// Only the precomputed paths are deleted. The same mappings stay, so
			// importSameMappingPaths can rebuild the paths from them.
			MappingPathHandler mpHandler = new MappingPathHandler(dbHandler);
			mpHandler.deleteMappingPaths();
		}
		catch(Exception e)
		{
			throw new RepositoryInitializationException("RepositoryInitializationException: " + e.getMessage());
		}

	}

	//-------------------------------------------------------------------------------------------------------

	/**
	 * This method checks if the repository has been initialized so far
	 * @throws de.galvavia.exception.RepositoryInitializationException
	 * @return <code>true</code> if the repository is initialized, otherwise <code>false</code>.
	 */
	public boolean isInitialized()
	throws RepositoryInitializationException {

		try
		{
			// This reports only whether the database connections are alive. It does not check
			// whether the repository tables exist or hold any data.
			return this.dbHandler.isDbConnectionsAlive();
		}
		catch(SQLException e)
		{
			throw new RepositoryInitializationException("RepositoryHandler.isInitialized(): " + e.toString());
		}

	}

	//-------------------------------------------------------------------------------------------------------
	/**
	 * This method is responsible for creating the database schema.
	 * @throws de.galvavia.exception.RepositoryInitializationException
	 */
	private void createDatabaseSchema()
	throws RepositoryInitializationException {

		// Runs the drop and create statements queued by the constructor, in that order. Any
		// failure is wrapped, so a partly built schema can remain.
		try
		{       
			//create database schema
			this.dbHandler.executeDml(this.sqlCreateSchema.toArray(new String[this.sqlCreateSchema.size()]));

		}
		catch(Exception e)
		{
			throw new RepositoryInitializationException("RepositoryInitializationException: Can't create repository database schema.\n" +
					e.getMessage());
		}
	}

	
}
