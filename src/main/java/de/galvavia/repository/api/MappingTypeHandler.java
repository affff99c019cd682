package de.galvavia.repository.api;

import de.galvavia.exception.IncompleteRepositoryInitializationContainer;
import de.galvavia.repository.xml.MappingTypeElement;
import de.galvavia.repository.xml.MappingTypeElementList;
import de.galvavia.utils.DatabaseHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The api interface for handling operations on mapping types
 */
public class MappingTypeHandler {
	private DatabaseHandler dbHandler;
	
	public MappingTypeHandler(DatabaseHandler dbHandler) {
		this.dbHandler = dbHandler;
	}
    
	/**
     * Inserts a new mapping type into the repository if it is not yet
	 * contained.
     * 
     * @param String mappingTypeName
	 * @param String fromObjectTypeName
	 * @param String toObjectTypeName
	 * @param int isSameMapping
     * @return the number of inserted records
     * @throws SQLException
     * @throws NullPointerException
     */
	public int insertMappingType(String mappingTypeName, String fromObjectTypeName, String toObjectTypeName, int isSameMapping) throws SQLException, NullPointerException {
		// check for errorneous arguements
		if(mappingTypeName == null || mappingTypeName.equals("")) {
			// Empty names are rejected just like null ones, and all three checks throw
			// NullPointerException, which insertMappingTypeElements catches per element.
			throw new NullPointerException("NullPointerException: Could not resolve mapping type name to be inserted");
		}
		if(fromObjectTypeName == null || fromObjectTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve input object type for mapping type '"+mappingTypeName+"' to be inserted");
		}
		if(toObjectTypeName == null || toObjectTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve output object type for mapping type '"+mappingTypeName+"' to be inserted");
		}
		
		// check if the mapping type is already contained in the repository
		if(this.contains(mappingTypeName)) {
			// Only the name is compared. An existing type with this name returns 0 even if its
			// object types or same flag differ.
			return 0;
		}
		
		// Out-of-range flags are stored as 0, so is_same_map only ever holds 0 or 1.
		if(isSameMapping < 0 || isSameMapping > 1) {
			isSameMapping = 0;
		}
		
		// create and execute the sql query
		String sqlQuery = "insert into rep_map_type (input_obj_type_id,output_obj_type_id,map_type_name,is_same_map) " +
						  "select a.obj_type_id,b.obj_type_id,'"+escapeSql(mappingTypeName)+"',"+isSameMapping+" " +
						  "from rep_obj_type a,rep_obj_type b " +
						  "where a.obj_type_name='"+escapeSql(fromObjectTypeName)+"' " +
						  "and b.obj_type_name='"+escapeSql(toObjectTypeName)+"' ";
		
		// Insert-select: if either object type name is missing from rep_obj_type, no row is
		// inserted and 0 is returned without an error.
		return this.dbHandler.executeDml(sqlQuery);
	}
	
	
	/**
     * Inserts all mapping type elements contained in the passed MappingTypeElementList
	 * into the repository if it is not yet contained.
     * 
     * @param MappingTypeElementList list
	 * @param IncompleteRepositoryInitializationContainer errorContainer
     * @return the number of inserted records
     * @throws NullPointerException
     */
	public int insertMappingTypeElements(MappingTypeElementList list, IncompleteRepositoryInitializationContainer errorContainer) throws NullPointerException {
		if(list == null) {
			throw new NullPointerException();
		}
		
		int affectedRows = 0;
			
		// Each element is tried on its own. Failures are recorded in errorContainer and the loop
		// continues, so the count covers only the successful inserts.
		for(int i=0; i<list.size(); i++) {
			MappingTypeElement element = list.get(i);
			try {
				affectedRows += this.insertMappingType(element.getMappingTypeName(), element.getFromObjectType(), element.getToObjectType(), element.isSameMapping()?1:0);
			}
			catch(NullPointerException npe) {
				errorContainer.addRevisedMappingType(element.getMappingTypeName(), "N/A","Could not insert the mapping type into the repository.");
			}
			catch(SQLException sqle) {
				errorContainer.addRevisedMappingType(element.getMappingTypeName(), "N/A","Could not insert the mapping type into the repository due to a database error. "+sqle.toString());
			}
		}
			
		return affectedRows;
	}
	
	
	/**
     * Updates the mapping type name within the repository by a given old
	 * mapping type name and the new mapping type name to be replaced with.
     * 
     * @param String oldMappingTypeName
	 * @param String newMappingTypeName
     * @return the number of updated records
     * @throws SQLException
     * @throws NullPointerException
     */
	public int updateMappingTypeName(String oldMappingTypeName, String newMappingTypeName) throws SQLException, NullPointerException {
		// check for errorneous arguements
		if(oldMappingTypeName == null || oldMappingTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve the old mapping type name to be replaced");
		}
		if(newMappingTypeName == null || newMappingTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve the new mapping type name to be replaced with");
		}
		
		// Renames every row with the old name. Unlike insertMappingType, there is no contains
		// check on the new name.
		String sqlQuery = "update rep_map_type set map_type_name='"+escapeSql(newMappingTypeName)+"' "+
						  "where map_type_name='"+escapeSql(oldMappingTypeName)+"'";
		return this.dbHandler.executeDml(sqlQuery);
	}
	
	
	/**
     * Deletes a mapping type record from the repository that is
	 * not associated with any mappings.
     * 
     * @param String mappingTypeName
     * @return the number of deleted records
     * @throws SQLException
     * @throws NullPointerException
     */
	public int deleteMappingType(String mappingTypeName) throws SQLException, NullPointerException {
		if(mappingTypeName == null || mappingTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve the mapping type name to be checked for");
		}

		// The not exists clause keeps a type that rep_mapping still references; in that case the
		// call returns 0.
		String sqlQuery = "delete from rep_map_type a where map_type_name='"+escapeSql(mappingTypeName)+"' "+
		  		   		  "and not exists ("+
		  		   		  "select * from rep_mapping b "+
		  		   		  "where a.map_type_id=b.map_type_id)";
		
		return this.dbHandler.executeDml(sqlQuery);
	}
	
	
	/**
     * Deletes all mapping type records from the repository.
     * 
     * @return the number of deleted records
     * @throws SQLException
     */
	public int deleteMappingTypes() throws SQLException {
	
		// Deletes every mapping type, including those still referenced by rep_mapping.
		String sqlQuery = "delete from rep_map_type";
		
		return this.dbHandler.executeDml(sqlQuery);
	}
	
	
	/**
     * Deletes all mapping type records for a given object type from the repository
	 * that are not associated with any mappings.
     * 
     * @param String objectTypeName
     * @return the number of deleted records
     * @throws SQLException
     * @throws NullPointerException
     */
	public int deleteMappingTypes(String objectTypeName) throws SQLException, NullPointerException {
		if(objectTypeName == null || objectTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve the object type name for which the mapping types should be deleted.");
		}
		
		// Matches the object type as either the input or the output. If the name is absent, the
		// scalar subqueries yield NULL, no comparison is true, and nothing is deleted.
		String sqlQuery = "delete from rep_map_type a "+
						  "where not exists ("+
						  "select * from rep_mapping b "+
						  "where a.map_type_id=b.map_type_id) and (input_obj_type_id = "+
						  "(select obj_type_id from rep_obj_type where obj_type_name='"+escapeSql(objectTypeName)+"') "+
						  "or output_obj_type_id = "+
						  "(select obj_type_id from rep_obj_type "+
						  "where obj_type_name='"+escapeSql(objectTypeName)+"'))";
		
		return this.dbHandler.executeDml(sqlQuery);
	}
	
	
	/**
     * Deletes all mapping type records from the repository whose
	 * input or output object type is no longer contained.
     * 
     * @return the number of deleted records
     * @throws SQLException
     */
	public int deleteUnAssociatedMappingTypes() throws SQLException {
	
		// The delete runs in two steps: first the ids whose input or output object type no longer
		// exists are collected, then they are deleted by id.
		String sqlQuery = "select map_type_id from rep_map_type a "+
						  "where not exists (select * from rep_obj_type b where a.input_obj_type_id=b.obj_type_id) "+
						  "or not exists (select * from rep_obj_type b where a.output_obj_type_id=b.obj_type_id) ";
		
		ResultSet rs = this.dbHandler.executeSelect(sqlQuery);
		
		String idList = "";
		
		// The finally block closes the statement even when reading the result fails.
		try {
			while(rs.next()) {
				idList += (rs.getInt(1)+",");
			}
		}
		finally {
			this.dbHandler.closeStatement(rs);
		}
		
		// proceed only if any ids to be deleted were found
		if(idList.length() == 0) { 
			return 0;
		}
		else {
			// Drops the trailing comma. Example: "3,7," becomes "3,7".
			sqlQuery = "delete from rep_map_type where map_type_id in ("+idList.substring(0,idList.length()-1)+")";
			return this.dbHandler.executeDml(sqlQuery);
		}
	}
	
	
	/**
     * Checks if the mapping type name is already contained.
     * 
     * @param String mappingTypeName
     * @return true | false
     * @throws SQLException
     * @throws NullPointerException
     */
	public boolean contains(String mappingTypeName) throws SQLException, NullPointerException {
		if(mappingTypeName == null || mappingTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve the mapping type name to be checked for.");
		}
		
		String sqlQuery = "select count(*) from rep_map_type where map_type_name='"+escapeSql(mappingTypeName)+"'";
		ResultSet rs = this.dbHandler.executeSelect(sqlQuery);
		boolean contains = false;
		try {
			// count(*) always yields one row; any nonzero count means the name exists at least
			// once.
			if(rs.next() && rs.getInt(1) != 0) {
				contains = true;
			}
		}
		finally {
			this.dbHandler.closeStatement(rs);
		}
		return contains;
	}
	
	
	// doubles single quotes so the value can be used inside a quoted sql string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
