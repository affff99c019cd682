package de.galvavia.repository.api;

import de.galvavia.exception.IncompleteRepositoryInitializationContainer;
import de.galvavia.exception.RepositoryInitializationException;
import de.galvavia.repository.xml.SourceMappingModelElement;
import de.galvavia.repository.xml.SourceMappingModelElementList;
import de.galvavia.utils.DatabaseHandler;
import de.galvavia.utils.array.StringArray;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Offers methods for the maintenance of all source mapping models defined 
 * in the repository.
 * 
 * @see SourceMappingModelElement
 *
 */
public class SourceMappingModelHandler
{
	/**
	 * Name of the initial source mapping model, which contains all mapping relations found in the repository.
	 */
	public static final String SOURCE_MAPPING_MODEL_COMPLETE = "complete";
	
	private DatabaseHandler dbHandler;
	
	/**
	 * Creates a new {@link SourceMappingModelHandler}, making use of the specified DatabaseHandler as a reference to a relational database.
	 * 
	 * @param dbHandler the database that stores the source mapping model data
	 */
	public SourceMappingModelHandler(DatabaseHandler dbHandler)
	{
		this.dbHandler = dbHandler;
	}
	
	/* Initialization and management methods */
	
	/**
	 * Inserts a new source mapping model into the repository. If the source mapping model
	 * already exists, nothing is done and the number of affected models is {@code 0}. A {@link NullPointerException} 
	 * is thrown, if no model name is provided.
	 * 
	 * @param modelName the name of the source mapping model to be inserted
	 * @param isLoaded determines, if the source mapping model is marked as loaded (1 -> true, 0 -> false)
	 * @return the number of inserted models
	 * @throws SQLException 
	 */
	private int insertSourceMappingModel(String modelName, int isLoaded)
	throws SQLException
	{
        // An empty name throws like null. Because existence is checked first, a repeated name
        // returns 0 and keeps the stored is_loaded flag.
        if(modelName != null && !modelName.equals("")) 
        {
            if(this.containsSourceMappingModel(modelName) == true) 
            {
                //source mapping model exists already, do nothing
                return 0;
            }
            //generate insertion statement
            String sqlQuery = "insert into rep_smm" +
                                " (smm_name, is_loaded)" +
                               " values (?,?)";
            PreparedStatement pStmt = this.dbHandler.prepareStatement(sqlQuery);
            pStmt.setString(1, modelName);
            pStmt.setInt(2, isLoaded);
            //execute insertion
            int affectedRows = pStmt.executeUpdate();
            pStmt.close();
            return affectedRows;
        }
        throw new NullPointerException(""+
    		"SourceMappingModelHandler.insertSourceMappingModel(): " + 
    		"Could not resolve the model name.");
	}
	
	/**
	 * Inserts relations between a source mapping model and mappings into the repository.
	 * A {@link NullPointerException} is thrown, if the mapping name list or model name is {@code null}.
	 * 
	 * @param modelName the name of the source mapping model to be referenced
	 * @param mappingNameList a list of names of the mappings to be referenced
	 * @return number of inserted relations
	 * @throws SQLException 
	 */
	private int insertSourceMappingModelMappingRelation(String modelName, StringArray mappingNameList)
	throws SQLException
	{
		if(modelName == null || modelName.equals(""))
			throw new NullPointerException(""+
				"SourceMappingModelHandler.insertSourceMappingModelMappingRelation(): " + 
				"Could not resolve the model name.");
		//check input
		if(mappingNameList == null)
			throw new NullPointerException(""+
			"SourceMappingModelHandler.insertSourceMappingModelMappingRelation(): " + 
			"Could not resolve the mapping name list.");
		
        int affectedRows = 0;
        // The not exists clause skips pairs that are already linked, so a repeated mapping name
        // adds no second relation row. An unknown mapping or model name inserts nothing.
        String sqlQuery = "insert into rep_smm_map_rel" +
                              "(map_id,smm_id) " +
                           "select map_id, smm_id " +
                           "from rep_mapping a, rep_smm b " +
                           "where a.map_name=? and b.smm_name=? " +
                           "and not exists (select * from rep_smm_map_rel c where a.map_id=c.map_id and b.smm_id=c.smm_id)";
        
        PreparedStatement pStmt = this.dbHandler.prepareStatement(sqlQuery);
        for(int i=0; i < mappingNameList.size(); i++) 
        {
        	pStmt.setString(1, mappingNameList.get(i));
        	pStmt.setString(2, modelName);
        	pStmt.execute();
        	// Counts one per list entry executed, not the rows the statement inserted, so the
        	// result can be larger than the number of new relations.
        	affectedRows++;
        }
        pStmt.close();
        return affectedRows;
	}
	
	/**
	 * Inserts relations between a source mapping model and logical sources into the repository. During this process, all mappings connected to
	 * the logical source will be added. A {@link NullPointerException} is thrown, if one of the parameter lists or the model name is {@code null}.
	 * 
	 * 
	 * @param modelName the name of the model to be referenced
	 * @param objectTypeNameList a list of object type names
	 * @param physicalSourceNameList a list of physical source names
	 * @return the number of inserted relations
	 * @throws SQLException 
	 */
	private int insertSourceMappingModelLdsRelation(String modelName, StringArray objectTypeNameList, StringArray physicalSourceNameList)
	throws SQLException
	{
		if(modelName == null || modelName.equals(""))
			throw new NullPointerException(""+
				"SourceMappingModelHandler.insertSourceMappingModelLdsRelation(): " + 
				"Could not resolve the model name.");
		//check input
		if(objectTypeNameList == null)
			throw new NullPointerException(""+
			"SourceMappingModelHandler.insertSourceMappingModelLdsRelation(): " + 
			"Could not resolve the object type name list as part of the logical source list.");
		if(physicalSourceNameList == null)
			throw new NullPointerException(""+
			"SourceMappingModelHandler.insertSourceMappingModelLdsRelation(): " + 
			"Could not resolve the physical source name list as part of the logical source list.");
		
        int affectedRows = 0;
        // The two branches pick mappings that read from or write to the logical source. Union
        // merges them, so a mapping that uses the same logical source on both sides yields one
        // row.
        String sqlQuery = "insert into rep_smm_map_rel" +
							     "(map_id,smm_id) " +
							  "select map_id, smm_id " +
							  "from rep_mapping a, rep_lds b, rep_obj_type c, rep_pds d, rep_smm e " +
							  "where a.input_lds_id=b.lds_id and b.obj_type_id=c.obj_type_id and b.pds_id=d.pds_id and c.obj_type_name=? and d.source_name=? and e.smm_name=? " +
							  "and not exists (select * from rep_smm_map_rel f where a.map_id=f.map_id and e.smm_id=f.smm_id) " +
							  "union " +
							  "select map_id, smm_id " +
							  "from rep_mapping a, rep_lds b, rep_obj_type c, rep_pds d, rep_smm e " +
							  "where a.output_lds_id=b.lds_id and b.obj_type_id=c.obj_type_id and b.pds_id=d.pds_id and c.obj_type_name=? and d.source_name=? and e.smm_name=? " +
							  "and not exists (select * from rep_smm_map_rel f where a.map_id=f.map_id and e.smm_id=f.smm_id) " ;
        
        PreparedStatement pStmt = this.dbHandler.prepareStatement(sqlQuery);
        // The lists are parallel: entry i of objectTypeNameList pairs with entry i of
        // physicalSourceNameList. The source list must be at least as long, and any extra entries
        // in it are ignored.
        for(int i=0; i < objectTypeNameList.size(); i++) 
        {
        	pStmt.setString(1, objectTypeNameList.get(i)); 		//input object type name
        	pStmt.setString(2, physicalSourceNameList.get(i)); 	//input physical source name
        	pStmt.setString(3, modelName); 						//model name
        	pStmt.setString(4, objectTypeNameList.get(i)); 		//output object type name
        	pStmt.setString(5, physicalSourceNameList.get(i)); 	//output physical source name
        	pStmt.setString(6, modelName); 						//model name
        	pStmt.execute();
        	affectedRows++;
        }
        pStmt.close();
        return affectedRows;
	}
	
	/**
	 * Inserts relations between a source mapping model and physical sources into the repository. During this process, all logical sources of 
	 * the physical source will be added and in turn all mappings connected to the logical sources. 
	 * A {@link NullPointerException} is thrown, if the physical source name list or model name is {@code null}.
	 * 
	 * @param modelName the name of the model to be referenced
	 * @param physicalSourceNameList a list of physical source names
	 * @return the number of inserted relations
	 * @throws SQLException 
	 */
	private int insertSourceMappingModelPdsRelation(String modelName, StringArray physicalSourceNameList)
	throws SQLException
	{
		if(modelName == null || modelName.equals(""))
			throw new NullPointerException(""+
				"SourceMappingModelHandler.insertSourceMappingModelPdsRelation(): " + 
				"Could not resolve the model name.");
		//check input
		if(physicalSourceNameList == null)
			throw new NullPointerException(""+
			"SourceMappingModelHandler.insertSourceMappingModelPdsRelation(): " + 
			"Could not resolve the mapping name list.");
		
        int affectedRows = 0;
        // Works like the logical source relation, but matches every logical source of the physical
        // source through pds_id, with no object type filter.
        String sqlQuery = "insert into rep_smm_map_rel" +
                              "(map_id,smm_id) " +
                              "select map_id, smm_id " +
                              "from rep_mapping a, rep_lds b, rep_pds c, rep_smm d " +
                              "where a.input_lds_id=b.lds_id and b.pds_id=c.pds_id and c.source_name=? and d.smm_name=? " + 
                              "and not exists (select * from rep_smm_map_rel e where a.map_id=e.map_id and d.smm_id=e.smm_id) " +
                              "union " +
                              "select map_id, smm_id " +
                              "from rep_mapping a, rep_lds b, rep_pds c, rep_smm d " +
                              "where a.output_lds_id=b.lds_id and b.pds_id=c.pds_id and c.source_name=? and d.smm_name=? " + 
                              "and not exists (select * from rep_smm_map_rel e where a.map_id=e.map_id and d.smm_id=e.smm_id) ";
        
        PreparedStatement pStmt = this.dbHandler.prepareStatement(sqlQuery);
        for(int i=0; i < physicalSourceNameList.size(); i++) 
        {
        	pStmt.setString(1, physicalSourceNameList.get(i)); //input physical source name
        	pStmt.setString(2, modelName); 						//model name
        	pStmt.setString(3, physicalSourceNameList.get(i)); //output physical source name
        	pStmt.setString(4, modelName); 						//model name
        	pStmt.execute();
        	affectedRows++;
        }
        pStmt.close();
        return affectedRows;
	}
	
	/**
	 * Inserts relations between the initial source mapping model and all mappings of the repository into the repository.
	 * 
	 * @return the number of inserted relations
	 * @throws SQLException 
	 */
	private int insertCompleteSourceMappingModelRelation()
	throws SQLException
	{
		// Every mapping is paired with the single "complete" model row. If that model does not
		// exist, the select is empty and nothing is inserted.
		String sqlQuery = "insert into rep_smm_map_rel(map_id,smm_id) " +
				"select map_id, smm_id from rep_mapping a, rep_smm b where b.smm_name='"+ SOURCE_MAPPING_MODEL_COMPLETE +"' " +
				"and not exists (select * from rep_smm_map_rel c where a.map_id=c.map_id and b.smm_id=c.smm_id)" ;
		return this.dbHandler.executeDml(sqlQuery);
	}
	
	/**
	 * Inserts a list of source mapping models into the repository. Already existing models are ignored. 
	 * A {@link NullPointerException} is thrown if the source mapping model list is {@code null}.
	 * 
	 * @param modelList the list of models to be inserted
     * @param errorContainer an exception container, which will collect exceptions concerning of elements of {@code modelList}, can be {@code null}
     * @return the number of inserted source mapping models
	 * @throws NullPointerException
	 * @throws RepositoryInitializationException if a database error occurs
	 */
	public int insertSourceMappingModels(SourceMappingModelElementList modelList, IncompleteRepositoryInitializationContainer errorContainer)
	throws NullPointerException, RepositoryInitializationException
	{
		//check input
		if(modelList == null)
			throw new NullPointerException(""+
				"SourceMappingModelHandler.insertSourceMappingModels(): " + 
				"Could not resolve the model list.");
        
		SourceMappingModelElement element;
		int affectedRows = 0;
		
		//insert source mapping models one by one together with their relationships
		try 
		{
			for(int i=0; i < modelList.size(); i++) 
			{
				element = modelList.get(i);
				
				// The flag is stored as 1 for loaded and 0 otherwise.
				affectedRows += this.insertSourceMappingModel(element.getModelName(), element.isLoaded() == true? 1:0);
				
				// Relations are added whether the model was just inserted or already existed. The
				// return value counts only new model rows, not relations.
				if(element.hasMappings())
					this.insertSourceMappingModelMappingRelation(element.getModelName(), element.getMappingNameList());
				if(element.hasLogicalSources())
					this.insertSourceMappingModelLdsRelation(
					        element.getModelName(), element.getLogicalSourceObjectTypeNameList(), element.getLogicalSourceSourceNameList());
				if(element.hasPhysicalSources())
					this.insertSourceMappingModelPdsRelation(element.getModelName(), element.getPhysicalSourceNameList());
			}
			// Runs once after all models. If no loaded model references a mapping, the "complete"
			// model is created as loaded, or, if it exists, made the only loaded one. It is then
			// linked to every mapping. Because the relation insert skips existing pairs, repeating
			// this adds only mappings not yet linked.
			if(this.getInitialSourceMappingName() == null) {
				if(!this.containsSourceMappingModel(SOURCE_MAPPING_MODEL_COMPLETE))
					this.insertSourceMappingModel(SOURCE_MAPPING_MODEL_COMPLETE, 1);
				else
					this.setActiveSourceMappingModel(SOURCE_MAPPING_MODEL_COMPLETE);
				this.insertCompleteSourceMappingModelRelation();
			}
		} 
		catch (SQLException e)
		{
			// An SQLException from any step becomes a RepositoryInitializationException. Rows
			// written before the failure are not removed by this method.
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not insert " +
					"the source mapping models due to a database error. " + e.getMessage());
		}
		
		return affectedRows;
	}
	
	/**
	 * Deletes source mapping models within the repository based on a specified filter. Null value references will be ignored.
	 * 
	 * @param conditions the conditions to filter the delete statement
	 * @return number of deleted models
	 * @throws SQLException 
	 */
	private int deleteSourceMappingModels(String conditions)
	throws SQLException
	{
		int affectedRows = 0;
		String sqlQuery = "delete from rep_smm ";
		// Removes relation rows whose model is gone. This must run after the model delete, because
		// before it every relation still has its model.
		String sqlQueryRel = "delete from rep_smm_map_rel a where not exists (select * from rep_smm b where a.smm_id=b.smm_id)";
		
		// conditions is appended verbatim after "delete from rep_smm ", so it must be a complete
		// SQL tail such as a where clause. Null deletes every model.
		if(conditions != null)
			sqlQuery += conditions;
		
		affectedRows = this.dbHandler.executeDml(sqlQuery);
		this.dbHandler.executeDml(sqlQueryRel);
		return affectedRows;
	}
	
	/**
	 * Deletes all source mapping models within the repository.
	 * 
	 * @return the number of deleted source mapping models
	 * @throws SQLException 
	 */
	public int deleteAllSourceMappingModels()
	throws SQLException
	{
		return this.deleteSourceMappingModels(null);
	}
	
	/**
	 * Updates the source mapping model so, that the specified source mapping model will be marked as active.
	 * 
	 * @param modelName the name of the source mapping model to be marked as {@code active}
	 * @return the number of updated source mapping models, or {@code -1}, if the specified source mapping model does not exist
	 * @throws SQLException
	 */
	public int setActiveSourceMappingModel(String modelName)
	throws SQLException, NullPointerException
	{
		//check input
		if(modelName == null || modelName.equals(""))
			throw new NullPointerException(""+
				"SourceMappingModelHandler.setActiveSourceMappingModel(): " + 
				"Could not receive the source mapping model name.");
		// Returns -1 before touching any flag, so an unknown name leaves the current loaded model
		// unchanged.
		if(!this.containsSourceMappingModel(modelName)) return -1;
		
		// Clearing every flag first leaves only the named model loaded afterwards.
		String sqlUpdate = "update rep_smm set is_loaded=0";
		this.dbHandler.executeDml(sqlUpdate);
	
		sqlUpdate = "update rep_smm set is_loaded=1 where smm_name=?";
		PreparedStatement pStmt = this.dbHandler.prepareStatement(sqlUpdate);
		pStmt.setString(1, modelName);
		int affectedRows = pStmt.executeUpdate();
		pStmt.close();
		return affectedRows;
	}
	
	/* Query methods */
	
	/**
	 * Checks, if source mapping model exists within the repository.
	 * 
	 * @param modelName the source mapping model name
	 * @return {@code true}, if source mapping model exists, {@code false} otherwise
	 * @throws SQLException 
	 */
	public boolean containsSourceMappingModel(String modelName)
	throws SQLException, NullPointerException
	{
		//check input
		if(modelName == null || modelName.equals(""))
			throw new NullPointerException(""+
				"SourceMappingModelHandler.containsSourceMappingModel(): " + 
				"Could not resolve the model name.");
		boolean containsModel = false;
		
		//generate query
		String sqlQuery = "select count(*) from rep_smm" +
				             " where smm_name=?";
		//execute query
		PreparedStatement pStmt = this.dbHandler.prepareStatement(sqlQuery);
		pStmt.setString(1, modelName);
		ResultSet rs = pStmt.executeQuery();
		// count(*) returns one row, and any non-zero count means the model exists.
		if(rs.next()) 
			if(rs.getInt(1) != 0) 
				containsModel = true;
		this.dbHandler.closeStatement(rs);
		return containsModel;
	}

	/**
	 * Returns a list of source mapping model names existing within the repository.
	 * 
	 * @return a list of names of all source mapping models in the repository
	 * @throws SQLException 
	 */
	public String[] getAllSourceMappingModelNames()
	throws SQLException
	{
		// Only models linked to at least one existing mapping are listed. A model without
		// relations is left out.
		StringArray smmList = new StringArray();
		//generate query
		String sqlQuery = "select distinct smm_name" +
				" from rep_smm a,rep_smm_map_rel b, rep_mapping c" +
				" where a.smm_id=b.smm_id and b.map_id=c.map_id";
		//execute query
		ResultSet rs = this.dbHandler.executeSelect(sqlQuery);
		while(rs.next())
			smmList.add(rs.getString(1));
		
		return smmList.getArray();
	}
	
	/**
	 * Returns the name of the initial source mapping model. The initial source mapping model is the greatest name among the
	 * active source mapping models (i.e. {@code is_loaded}=1) that reference at least one mapping.
	 * 
	 * @return the name of the initial source mapping model or {@code null}, if no active source mapping model exists
	 * @throws SQLException
	 */
	public String getInitialSourceMappingName() 
	throws SQLException
	{
		String defaultSmm = null;
		// max() without group by always returns one row, holding null when no loaded model
		// references a mapping, so the result is then null. With loaded models "a" and "b" both
		// linked to mappings, "b" is returned.
		String sqlQuery = "select max(smm_name) " +
				"from rep_smm a,rep_smm_map_rel b, rep_mapping c " +
				"where a.smm_id=b.smm_id and b.map_id=c.map_id and a.is_loaded=1" ;
		ResultSet rs = this.dbHandler.executeSelect(sqlQuery);
		while(rs.next()) 
			defaultSmm = rs.getString(1);
		return defaultSmm;
	}
}
