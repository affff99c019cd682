package de.galvavia.repository.api;

import de.galvavia.exception.IncompleteRepositoryInitializationContainer;
import de.galvavia.model.LdsDescription;
import de.galvavia.repository.xml.LogicalSourceElement;
import de.galvavia.repository.xml.LogicalSourceElementList;
import de.galvavia.utils.DatabaseHandler;
import de.galvavia.utils.array.StringArray;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Offers methods for the creation, maintenance and retrieval of all sources
 * defined in the repository. This handler is used to handle physical and
 * logical sources which are referenced within the source mapping model.
 *
 */
public class SourceHandler
{
	private DatabaseHandler dbHandler;
	
	/**
	 * Creates and initializes a new {@link SourceHandler}, making use of the
	 * given database handler.
	 * 
	 * @param dbHandler the database handler used by the {@link SourceHandler}
	 */
	public SourceHandler(DatabaseHandler dbHandler)
	{
		this.dbHandler = dbHandler;
	}
	
	/**
	 * Binds each value as a string to the placeholders in order, so values[0] fills the first "?".
	 * The statement is closed in every case, including when binding or execution throws. Returns
	 * the row count reported by the driver.
	 */
	private int executeUpdate(String sqlQuery, String... values)
	throws SQLException
	{
		PreparedStatement pStmt = this.dbHandler.prepareStatement(sqlQuery);
		try
		{
			for(int i = 0; i < values.length; i++)
				pStmt.setString(i + 1, values[i]);
			return pStmt.executeUpdate();
		}
		finally
		{
			pStmt.close();
		}
	}
	
	/**
	 * Inserts the given physical source into the repository. If the physical 
	 * source already exists, nothing is done. A {@link NullPointerException} 
	 * is thrown, if no physical source name is specified.
	 * 
	 * @param sourceName the name of the physical source to be inserted
	 * @return the number of inserted physical sources
	 * @throws SQLException 
	 * @throws NullPointerException 
	 */
	public int insertPhysicalSource(String sourceName)
	throws SQLException, NullPointerException
	{
        // An empty name is rejected the same way as null, with a NullPointerException, and the
        // list variant catches exactly that type.
        if(sourceName != null && !sourceName.equals("")) 
        {
            // The existence check makes a repeated name return 0 instead of adding a second row.
            // The check and the insert run as two separate statements.
            if(this.containsPhysicalSource(sourceName) == true) 
            {
                //physical source exists already, do nothing
                return 0;
            }
            //generate insertion statement
            String sqlQuery = "insert into rep_pds" +
                                " (source_name)" +
                                " values (?)";
            //execute insertion
            return this.executeUpdate(sqlQuery, sourceName);
        }
        throw new NullPointerException("NullPointerException: Could not resolve the physical source name to be inserted.");
	}
   
	/**
	 * Inserts the given list of physical sources into the repository. 
	 * Duplicated physical sources are ignored. Physical sources that could not be
	 * inserted are collected in the given {@link IncompleteRepositoryInitializationContainer}.
	 * 
	 * @param sourceNameList the list of physical source names to be inserted
	 * @param errorContainer an exception container, which will collect exceptions concerning of elements of {@code sourceNameList}
	 * @return the number of inserted physical sources
	 * @throws NullPointerException 
	 */
	public int insertPhysicalSources(StringArray sourceNameList, IncompleteRepositoryInitializationContainer errorContainer)
	throws NullPointerException
	{
		//check input
		if(sourceNameList == null)
					throw new NullPointerException();
		
        int affectedRows = 0;
        
        //insert physical sources one by one
        for(int i = 0; i < sourceNameList.size(); i++) 
        {
        	// Each name is tried on its own, so a failure is recorded and the loop goes on. The
        	// method itself only throws for a null list. errorContainer is only used when an entry
        	// fails.
        	try 
        	{
        		// Only rows actually inserted are counted, so names that already exist add 0.
        		affectedRows += this.insertPhysicalSource(sourceNameList.get(i));
			}
        	catch (NullPointerException e) 
        	{
        		errorContainer.addRevisedSource(sourceNameList.get(i), "N/A", "Could not insert the physical source into the repository.");
			}
        	catch (SQLException e) 
        	{
        		errorContainer.addRevisedSource(sourceNameList.get(i), "N/A", "Could not insert the physical source into the repository due to a database error. " + e.toString());
			}
        }
        return affectedRows;
	}
 
	/**
	 * Inserts the given logical source into the repository. If the logical 
	 * source already exists, nothing is done. A {@link NullPointerException} 
	 * is thrown, if no physical source name or object type name is 
	 * specified.
	 * 
	 * @param sourceName the name of the physical source which is part of the to be inserted logical source
	 * @param objectTypeName the name of the object type which is part of the to be inserted logical source
     * @param displayPattern the value for the display name pattern of the to be inserted logical source
	 * @return the number of inserted logical sources
	 * @throws SQLException 
	 * @throws NullPointerException 
	 */
	public int insertLogicalSource(String sourceName, String objectTypeName, String displayPattern)
	throws SQLException, NullPointerException
	{
		String sqlQuery;
        int affectedRows = 0;
  
        if(sourceName == null || sourceName.equals(""))
        	throw new NullPointerException("NullPointerException: Could not resolve the physical source name to insert the logical source.");
        if(objectTypeName == null || objectTypeName.equals(""))
        	throw new NullPointerException("NullPointerException: Could not resolve the object type name to insert the logical source.");
		if(this.containsLogicalSource(sourceName, objectTypeName) == true) 
		{
			//do nothing, logical source already exists
			return affectedRows; 
		}
		// An empty display pattern is treated as absent. The display column is then left out of
		// the insert, so this method never writes an empty string into it.
		if(displayPattern == null || displayPattern.equals("")) 
		{
			// The ids are looked up by name in an insert-select. If the physical source or the
			// object type is not in the repository, the select is empty and 0 is returned without
			// an error.
			sqlQuery = "insert into rep_lds (pds_id,obj_type_id)" + 
			        " select pds_id,obj_type_id" + 
			        " from rep_pds a,rep_obj_type b" +
			        " where a.source_name=?" + 
			        " and b.obj_type_name=?";
			affectedRows = this.executeUpdate(sqlQuery, sourceName, objectTypeName);
		}
		else 
		{
			sqlQuery = "insert into rep_lds (pds_id,obj_type_id,display)" + 
					        " select pds_id,obj_type_id,? " + 
					        "from rep_pds a,rep_obj_type b " +
					        "where a.source_name=? " + 
					        "and b.obj_type_name=?";
			// displayPattern is bound first because its placeholder comes first, in the select
			// list, before the two names in the where clause.
			affectedRows = this.executeUpdate(sqlQuery, displayPattern, sourceName, objectTypeName);
		}
		return affectedRows;
	}
	
	/**
	 * Inserts the given list of logical sources into the repository. Duplicated logical sources are ignored. 
	 * Logical sources that could not be inserted are collected in the given {@link IncompleteRepositoryInitializationContainer}.
	 * 
	 * @param ldsList the list of logical sources to be inserted
	 * @param errorContainer an exception container, which will collect exceptions concerning of elements of {@code ldsList}
	 * @return the number of inserted logical sources
	 * @throws NullPointerException 
	 */
	public int insertLogicalSources(LogicalSourceElementList ldsList, IncompleteRepositoryInitializationContainer errorContainer)
	throws NullPointerException
	{
		LogicalSourceElement element;
		int affectedRows = 0;
		if(ldsList == null)
			throw new NullPointerException();
		
		for(int i=0; i < ldsList.size(); i++) 
		{
			element = ldsList.get(i);
			// A failing element is recorded under the key "physicalSource/objectType" and the loop
			// continues with the next element.
			try 
			{
				affectedRows += this.insertLogicalSource(element.getPhysicalSourceName(), element.getObjectTypeName(), element.getDisplayPattern());
			}
			catch (NullPointerException e) 
			{
				errorContainer.addRevisedSource(element.getPhysicalSourceName() +"/"+ element.getObjectTypeName(), "N/A", "Could not insert the logical source into the repository.");
			}
			catch (SQLException e) 
			{
				errorContainer.addRevisedSource(element.getPhysicalSourceName() +"/"+ element.getObjectTypeName(), "N/A", "Could not insert the logical source into the repository due to a database error. " + e.toString());
			}
		}
		return affectedRows;
	}
	
	/**
	 * Replaces the name of the specified physical source, if it exists.
	 * A {@link NullPointerException} is thrown, if one of the input 
	 * parameters is {@code null}.
	 * 
	 * @param oldSourceName the name of the physical source that exists in the repository
	 * @param newSourceName the new name of the physical source
	 * @return the number of updated physical sources
	 * @throws SQLException 
	 * @throws NullPointerException 
	 */
	public int updateSourceName(String oldSourceName, String newSourceName)
	throws SQLException, NullPointerException
	{
		// Returns 0 when no physical source has oldSourceName.
		if(oldSourceName == null || oldSourceName.equals(""))
			throw new NullPointerException("NullPointerException: Could not resolve the physical source name to be replaced.");
		if(newSourceName == null || newSourceName.equals(""))
			throw new NullPointerException("NullPointerException: Could not resolve the physical source name to be replaced with.");
		
        //generate update statement
        String sqlQuery = "update rep_pds set source_name =?" +
                            " where source_name=?";
        //execute update
        return this.executeUpdate(sqlQuery, newSourceName, oldSourceName);
	}
	
	/**
	 * Deletes the given physical source from the repository. If no such 
	 * physical source exists in the repository, nothing is done. This method 
	 * will have no influence on any resolved logical sources! A {@link NullPointerException} 
	 * will be thrown, if the name of the physical source is {@code null}.
	 * 
	 * @param sourceName the name of the physical source that is to be deleted
	 * @return the number of deleted physical sources
	 * @throws SQLException 
	 * @throws NullPointerException 
	 */
	public int deletePhysicalSource(String sourceName)
	throws SQLException, NullPointerException
	{
		// Logical sources that reference this physical source keep their pds_id. To remove them,
		// deleteLogicalSources(String) must run first, because it resolves the id through this
		// row.
		if(sourceName == null || sourceName.equals(""))
			throw new NullPointerException("NullPointerException: Could not resolve the physical source name to be deleted.");
		
		//generate delete statement
        String sqlQuery = "delete from rep_pds" +
                        " where source_name=?";
        //execute delete
        return this.executeUpdate(sqlQuery, sourceName);
	}
	
	/**
	 * Deletes all physical sources currently found in the repository. This 
	 * method will have no influence on any resolved logical sources!
	 * 
	 * @return the number of deleted sources
	 * @throws SQLException 
	 */
	public int deletePhysicalSources()
	throws SQLException 
	{
		//generate delete statement
		String sqlQuery = "delete from rep_pds";
        //execute delete
        return this.dbHandler.executeDml(sqlQuery);
	}
    
	/**
	 * Deletes the given logical source from the repository. If no such 
	 * logical source exists in the repository, nothing is done. A {@link NullPointerException} 
	 * will be thrown, if one of the input parameters is {@code null}.
	 * 
	 * @param sourceName the name of the physical source referenced by the logical source
	 * @param objectTypeName the name of the object type referenced by the logical source
	 * @return the number of deleted logical sources
	 * @throws SQLException 
	 * @throws NullPointerException 
	 */
	public int deleteLogicalSource(String sourceName, String objectTypeName)
	throws SQLException, NullPointerException
	{
		// The subquery yields the id pair, and the delete matches both columns at once. If either
		// name is unknown, no pair is found and nothing is deleted.
		if(sourceName == null || sourceName.equals(""))
			throw new NullPointerException("NullPointerException: Could not resolve the physical source name to delete the logical source.");
		if(objectTypeName == null || objectTypeName.equals(""))
			throw new NullPointerException("NullPointerException: Could not resolve the object type name to delete the logical source.");
		//generate delete statement
        String sqlQuery = "delete from rep_lds where (pds_id,obj_type_id) = (" +
        				" select pds_id,obj_type_id" +
        				" from rep_pds a,rep_obj_type b" +
        				" where a.source_name=?" +
        				" and b.obj_type_name=?)";
        //execute delete
        return this.executeUpdate(sqlQuery, sourceName, objectTypeName);
	}
	
	/**
	 * Deletes all logical sources currently found in the repository. This method will not affect any referenced physical sources.
	 * 
	 * @return the number of deleted sources
	 * @throws SQLException 
	 */
	public int deleteLogicalSources()
	throws SQLException 
	{
		String sqlQuery = "delete from rep_lds";
        //execute delete
        return this.dbHandler.executeDml(sqlQuery);
	}
	
	/**
	 * Deletes all logical sources, which reference the specified physical source. A {@link NullPointerException} will be thrown, 
	 * if the physical source name is null.
	 * 
	 * @param physicalSourceName the name of the physical source which is not to be used by any logical source anymore
	 * @return the number of deleted logical sources
	 * @throws SQLException 
	 * @throws NullPointerException 
	 */
	public int deleteLogicalSources(String physicalSourceName)
	throws SQLException, NullPointerException
	{
		// The subquery resolves the name to a pds_id, so this only works while the physical source
		// row still exists. After that row is deleted, this statement matches nothing.
		if(physicalSourceName == null || physicalSourceName.equals(""))
			throw new NullPointerException("NullPointerException: Could not resolve the physical source name to delete the logical source.");
		//generate delete statement
		String sqlQuery = "delete from rep_lds where pds_id = (select pds_id from rep_pds where source_name=?)";
		//execute delete
		return this.executeUpdate(sqlQuery, physicalSourceName);
	}
	
	/**
	 * Checks the existence of the given physical source. A {@link NullPointerException} 
	 * will be thrown, if no physical source name is specified.
	 * 
	 * @param sourceName the name of the physical source to be checked for
	 * @return {@code true}, if the physical source exists, {@code false} otherwise
	 * @throws SQLException 
	 * @throws NullPointerException 
	 */
	public boolean containsPhysicalSource(String sourceName) 
	throws SQLException, NullPointerException
	{
		// count(*) returns exactly one row, and any non-zero count means the source exists.
		if(sourceName != null && !sourceName.equals(""))
		{
			boolean containsPhysicalSource = false;
            String sqlQuery = "select count(*) from rep_pds where source_name=?";
            
            PreparedStatement pStmt = this.dbHandler.prepareStatement(sqlQuery);
            pStmt.setString(1, sourceName);
            ResultSet rs = pStmt.executeQuery();
            if(rs.next()) 
            	if(rs.getInt(1) != 0) 
            		containsPhysicalSource = true;
            this.dbHandler.closeStatement(rs);
            return containsPhysicalSource;
		}
		throw new NullPointerException("NullPointerException: Could not resolve the physical source name to be checked for.");
	}
	
	/**
	 * Checks the existence of the given logical source in the repository. 
	 * A {@link NullPointerException} will be thrown, if one of the input 
	 * parameters is {@code null}.
	 * 
	 * @param sourceName the name of the physical source which is part of the logical source to be checked for
	 * @param objectTypeName the name of the object type which is part of the logical source to be checked for
	 * @return {@code true}, if the logical source exists, {@code false} otherwise
	 * @throws SQLException 
	 * @throws NullPointerException 
	 */
	public boolean containsLogicalSource(String sourceName, String objectTypeName) 
	throws SQLException, NullPointerException
	{
		if(sourceName == null || sourceName.equals(""))
			throw new NullPointerException("NullPointerException: Could not resolve the physical source name to check the logical source.");
		if(objectTypeName == null || objectTypeName.equals(""))
			throw new NullPointerException("NullPointerException: Could not resolve the object type name to check the logical source.");
		// Names are resolved by joining rep_pds and rep_obj_type. A logical source whose physical
		// source row was deleted is therefore not found here, even though its rep_lds row remains.
		boolean containsLogicalSource = false;
		String sqlQuery = "select count(*) from rep_lds a,rep_pds b,rep_obj_type c" +
				             " where a.obj_type_id=c.obj_type_id and a.pds_id=b.pds_id" + 
				             " and b.source_name=?" + 
				             " and c.obj_type_name=?";
		
		PreparedStatement pStmt = this.dbHandler.prepareStatement(sqlQuery);
		pStmt.setString(1, sourceName);
		pStmt.setString(2, objectTypeName);
		ResultSet rs = pStmt.executeQuery();
		if(rs.next()) 
			if(rs.getInt(1) != 0) 
				containsLogicalSource = true;
		this.dbHandler.closeStatement(rs);
		return containsLogicalSource;
	}
    
	/**
	 * Retrieves a list of all logical source descriptions found in the given
	 * source mapping model.
	 * 
	 * @param modelName the name of the source mapping model of which all logical sources are to be resolved
	 * @return a list of logical source descriptions found in the given model
	 * @throws SQLException 
	 */
    public ArrayList<LdsDescription> getAllLdsDescriptions(String modelName) 
    throws SQLException
    {
    	if(modelName == null || modelName.equals(""))
    		throw new NullPointerException("SourceHandler.getAllLdsDescriptions(): Could not resolve the source mapping model name.");
    	
    	// The query has two branches. The first returns one row per attribute of each logical
    	// source that is input or output of a mapping in the model. The second returns one row
    	// with an empty attribute name and is_key 0 for such sources that have no attributes. The
    	// not exists clause keeps the branches disjoint, so union all adds no duplicates.
    	LdsDescription ldsDesc;
    	StringArray attrList;
    	ArrayList<LdsDescription> descriptionList;
    	
    	//generate query
        String sqlQuery = "select distinct source_name,obj_type_name,display,attr_name,is_key" +
		      " from rep_pds a,rep_lds b,rep_obj_type c,rep_attribute d,rep_mapping e,rep_smm_map_rel f,rep_smm g" +
		      " where a.pds_id=b.pds_id and c.obj_type_id=b.obj_type_id and b.lds_id=d.lds_id" +
		      " and e.map_id=f.map_id and f.smm_id=g.smm_id and g.smm_name=?" + 
		      " and (b.lds_id=e.input_lds_id or b.lds_id=e.output_lds_id)" +
              " union all " + 
              "select distinct source_name,obj_type_name,display,'',0 " +
              "from rep_pds a,rep_lds b,rep_obj_type c," +
              "rep_mapping d,rep_smm_map_rel e,rep_smm f " +
              "where a.pds_id=b.pds_id " +
              "and c.obj_type_id=b.obj_type_id " +
              "and (b.lds_id=d.input_lds_id or b.lds_id=d.output_lds_id) " +
              "and d.map_id=e.map_id " +
              "and e.smm_id=f.smm_id " +
              "and f.smm_name=? " +
              "and not exists (select * from rep_attribute d " + 
              				"where b.lds_id=d.lds_id) " +
              //order the rows, so that the rows of each logical source are adjacent
              "order by source_name,obj_type_name";
    	
        //initialize data structure to host description objects
    	ldsDesc = new LdsDescription();
		attrList = new StringArray();
		descriptionList = new ArrayList<LdsDescription>();
    	PreparedStatement pStmt = this.dbHandler.prepareStatement(sqlQuery);
    	// The model name is bound twice, once for each branch.
    	pStmt.setString(1, modelName);
    	pStmt.setString(2, modelName);
    	ResultSet rs = pStmt.executeQuery();
    	// Rows arrive sorted by source and object type, so a change in either name closes the
    	// current description. The placeholder built before the loop has an empty sourceName and
    	// is never added. Example: rows (S,A,id,1), (S,A,name,0), (T,B,'',0) give S/A with
    	// attributes [id, name] and identity attribute id, then T/B with the single attribute ''.
    	while(rs.next())
    	{
    		//check, if the current object has a new description
			if(!ldsDesc.sourceName.equals(rs.getString(1))
			|| !ldsDesc.objectTypeName.equals(rs.getString(2)))
    		{
				//before creating a new description, add the previous description to the list
				if(!ldsDesc.sourceName.equals("")) 
				{
					ldsDesc.attributeList = attrList;
					descriptionList.add(ldsDesc);
				}
				
				//initialize new description
				ldsDesc = 
					new LdsDescription(rs.getString(1),		//source name
									   rs.getString(2),		//object type name
									   rs.getString(3));	//display pattern
				attrList = new StringArray();
				
    		}
			// Every row adds its attribute, including the empty name from the second branch. A
			// source without attributes therefore ends up with a one-element list.
			attrList.add(rs.getString(4)); //attribute name
			if(rs.getInt(5) == 1) 
				ldsDesc.setIdAttribute(rs.getString(4)); //identity attribute
    	}
    	rs.close();
    	pStmt.close();
		
    	//add the last description, if there is one
    	if(!ldsDesc.sourceName.equals(""))
    	{
    		ldsDesc.attributeList = attrList;
    		descriptionList.add(ldsDesc);
    	}
		
    	return descriptionList;
    }
}
