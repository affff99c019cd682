package de.galvavia.repository.api;

import de.galvavia.exception.IncompleteRepositoryInitializationContainer;
import de.galvavia.exception.InvalidObjectTypeHierarchyException;
import de.galvavia.repository.xml.ObjectTypeNode;
import de.galvavia.repository.xml.ObjectTypeTree;
import de.galvavia.utils.DatabaseHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The api interface for handling operations on object types
 */
public class ObjectTypeHandler {
	private DatabaseHandler dbHandler;
	
	public ObjectTypeHandler(DatabaseHandler dbHandler) {
		this.dbHandler = dbHandler;
	}
    
	/**
     * Inserts a new object type into the repository if it is not yet
	 * contained. 
     * 
     * @param String objectTypeName
     * @return the number of inserted records
     * @throws SQLException
     * @throws NullPointerException
     */
	public int insertObjectType(String objectTypeName) throws SQLException, NullPointerException {
		// check for errorneous argument
		if(objectTypeName == null || objectTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve the object type name to be inserted.");
		}
		
		// check if the object type is already contained in the repository
		if(this.contains(objectTypeName)) {
			// Only the name is compared, so an existing type returns 0 whatever its parent is.
			return 0;
		}
		
		// create and execute the sql query
		String sqlQuery = "insert into rep_obj_type (obj_type_name) " +
						  "values('"+escapeSql(objectTypeName)+"')";
		
		return this.dbHandler.executeDml(sqlQuery);
	}
	
	
	/**
     * Inserts a new object type into the repository. If the parent
	 * object type is not contained within the repository, no record
	 * is inserted. If the object type is already contained with the
	 * same parent, no modifications are performed. Please note that
	 * the isA hierarchy is NOT checked for correctness. The object
	 * type is added with the passed parent type without further 
	 * checks.
     * 
     * @param String parentObjectTypeName
	 * @param String objectTypeName
     * @return the number of inserted records
     * @throws SQLException
     * @throws InvalidObjectTypeHierarchyException
     * @throws NullPointerException
     */
	public int insertObjectType(String parentObjectTypeName, String objectTypeName) throws SQLException, InvalidObjectTypeHierarchyException, NullPointerException {
		// check for errorneous argument
		if(parentObjectTypeName == null || parentObjectTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve the parent object type name to be associated.");
		}
		if(objectTypeName == null || objectTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve the object type name to be inserted.");
		}
		
		// check if the object type is already contained in the repository; do not
		// overwrite the values in this case
		if(this.contains(objectTypeName)) {
			// Both cases pass only if this exact parent link exists. A type stored without a
			// parent never matches the join in contains(name, parent), so it is rejected here as a
			// different parent.
			if(this.contains(objectTypeName,parentObjectTypeName)) {
				return 0;
			}
			else {
				// already contained by a different parent (thus rejecting this)
				throw new InvalidObjectTypeHierarchyException("InvalidObjectTypeHierarchyException: Could not insert the object"+
													    " type hierarchy due to inconsistencies to the existing hierarchy.");
			}
		}
			
		// Insert-select: if the parent name is not in rep_obj_type, nothing is inserted and 0 is
		// returned without an exception.
		String sqlQuery = "insert into rep_obj_type (obj_type_name,isa_obj_type_id) " +
						  "select '"+escapeSql(objectTypeName)+"', obj_type_id " +
						  "from rep_obj_type " +
						  "where obj_type_name = '"+escapeSql(parentObjectTypeName)+"'";
		
		return this.dbHandler.executeDml(sqlQuery);
	}
	
	
	/**
     * Inserts the object type hierarchy described by the passed 
	 * ObjectTypeTree. 
     * 
     * @param ObjectTypeTree tree
	 * @param IncompleteRepositoryInitializationContainer errorContainer
     * @return the number of inserted records
     * @throws InvalidObjectTypeHierarchyException
     * @throws NullPointerException
     */
	public int insertObjectTypeHierarchy(ObjectTypeTree tree, IncompleteRepositoryInitializationContainer errorContainer) throws InvalidObjectTypeHierarchyException, NullPointerException {
		if(tree == null) {
			throw new NullPointerException();
		}
		
		ObjectTypeNode root = tree.getRootNode();
		int affectedRows = 0;
		
		String rootName;
		
		// An artificial root is never stored itself. Its children are inserted as top-level types,
		// with rootName left null so they get no parent.
		if(tree.hasArtificialRootNode()) {
			rootName = null;
		}
		else {
			// A real root is inserted as a top-level type, together with its whole subtree.
			return this.insertObjectTypeHierarchyNode(root, null, errorContainer);
		}
		
		for(int i=0; i<root.getNumberOfChildren(); i++) {
			affectedRows += this.insertObjectTypeHierarchyNode(root.getChildren(i), rootName, errorContainer);
		}
		
		return affectedRows;
	}
	
	
	/**
     * Inserts the object type hierarchy described by the passed 
	 * subtree with the passed parent object type name.
     * 
     * @param ObjectTypeNode node
	 * @param String parentObjectTypeName
	 * @param IncompleteRepositoryInitializationContainer errorContainer
     * @return the number of inserted records
     * @throws InvalidObjectTypeHierarchyException
     */
	private int insertObjectTypeHierarchyNode(ObjectTypeNode node, String parentObjectTypeName, IncompleteRepositoryInitializationContainer errorContainer) throws InvalidObjectTypeHierarchyException {
		int affectedRows = 0;
		
		// NullPointerException and SQLException for one node are recorded, and its children are
		// still visited. InvalidObjectTypeHierarchyException is not caught: it stops the whole
		// hierarchy insert and keeps the nodes stored so far.
		try {
			// A null parent inserts the node without an isa link.
			if(parentObjectTypeName != null) {
				affectedRows += this.insertObjectType(parentObjectTypeName, node.getName());
			}
			else {
				affectedRows += this.insertObjectType(node.getName());
			}
		}
		catch(NullPointerException npe) {
			errorContainer.addRevisedObjectType("parent: "+parentObjectTypeName+"/ node: "+node.getName(), "N/A","Could not insert the logical source into the repository.");
		}
		catch(SQLException sqle) {
			errorContainer.addRevisedObjectType("parent: "+parentObjectTypeName+"/ node: "+node.getName(), "N/A","Could not insert the logical source into the repository due to a database error. "+sqle.toString());
		}
		
		// Depth-first with the parent before its children, so the parent row exists when the
		// child's insert-select looks it up. If the parent insert failed, the child insert finds
		// no parent and inserts 0 rows.
		if(node.hasChildren()) {
			for(int i=0; i<node.getNumberOfChildren(); i++) {
				affectedRows += this.insertObjectTypeHierarchyNode(node.getChildren(i), node.getName(), errorContainer);
			}
		}		
		
		return affectedRows;
	}
	
	
	/**
     * Updates the object type name within the repository by a given old
	 * object type name and the new object type name to be replaced with.
     * If the old object type name is not contained in the repository then
	 * no records will be updated.
     * 
     * @param String oldObjectTypeName
	 * @param String newObjectTypeName
     * @return the number of updated records
     * @throws SQLException
     * @throws NullPointerException
     */
	public int updateObjectTypeName(String oldObjectTypeName, String newObjectTypeName) throws SQLException, NullPointerException {
		// check for errorneous arguements
		if(oldObjectTypeName == null || oldObjectTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve the old object type name to be replaced");
		}
		if(newObjectTypeName == null || newObjectTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve the new object type name to be replaced with");
		}
		
		// Child types refer to their parent through isa_obj_type_id, not the name, so a rename
		// keeps them attached.
		String sqlQuery = "update rep_obj_type set obj_type_name ='"+escapeSql(newObjectTypeName)+"' "+
						  "where obj_type_name='"+escapeSql(oldObjectTypeName)+"'";
		
		return this.dbHandler.executeDml(sqlQuery);
	}
	
	
	/**
     * Deletes an object type record from the repository.
     * 
     * @param String objectTypeName
     * @return the number of deleted records
     * @throws SQLException
     * @throws NullPointerException
     */
	public int deleteObjectType(String objectTypeName) throws SQLException, NullPointerException {
		if(objectTypeName == null || objectTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve the new object type name to be deleted.");
		}
		
		// Deletes by name only. References from rep_lds, rep_map_type or child types are not
		// checked here.
		String sqlQuery = "delete from rep_obj_type where obj_type_name='"+escapeSql(objectTypeName)+"'";
		
		return this.dbHandler.executeDml(sqlQuery);
	}
	
	
	/**
     * Deletes all object type records from the repository.
     * 
     * @return the number of deleted records
     * @throws SQLException
     */
	public int deleteObjectTypes() throws SQLException {
		
		String sqlQuery = "delete from rep_obj_type";
		
		return this.dbHandler.executeDml(sqlQuery);
	}
	
	
	/**
     * Deletes all object type records from the repository, that are
	 * not associated with any logical sources.
     * 
     * @return the number of deleted records
     * @throws SQLException
     */
	public int deleteUnAssociatedObjectTypes() throws SQLException {
		
		// Collects the ids of object types without any logical source, then deletes them by id
		// below.
		String sqlQuery = "select obj_type_id from rep_obj_type a "+
						  "where not exists "+
						  "(select * from rep_lds b where a.obj_type_id=b.obj_type_id)";
		
		ResultSet rs = this.dbHandler.executeSelect(sqlQuery);
		
		String idList = "";
		
		while(rs.next()) {
			idList += (rs.getInt(1)+",");
		}
		
		this.dbHandler.closeStatement(rs);
		
		// proceed only if any ids to be deleted were found
		if(idList.length() == 0) { 
			return 0;
		}
		else {
			// Drops the trailing comma. Example: "4,9," becomes "4,9".
			sqlQuery = "delete from rep_obj_type where obj_type_id in ("+idList.substring(0,idList.length()-1)+")";
			return this.dbHandler.executeDml(sqlQuery);
		}
	}
	
	
	/**
     * Checks if the object type name is already contained.
     * 
     * @param String objectTypeName
     * @return true | false
     * @throws SQLException
     * @throws NullPointerException
     */
	public boolean contains(String objectTypeName) throws SQLException, NullPointerException {
		if(objectTypeName == null || objectTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve the object type name to be checked for.");
		}
		
		String sqlQuery = "select count(*) from rep_obj_type where obj_type_name='"+escapeSql(objectTypeName)+"'";
		ResultSet rs = this.dbHandler.executeSelect(sqlQuery);
		boolean contains = false;
		try {
			if(rs.next() && rs.getInt(1) != 0) {
				contains = true;
			}
		}
		finally {
			this.dbHandler.closeStatement(rs);
		}
		return contains;
	}
	
	
	/**
     * Checks if the object type is already contained with the associated
	 * parent object type name.
     * 
     * @param String objectTypeName
	 * @param String parentObjectTypeName
     * @return true | false
     * @throws SQLException
     * @throws NullPointerException
     */
	public boolean contains(String objectTypeName, String parentObjectTypeName) throws SQLException, NullPointerException {
		if(objectTypeName == null || objectTypeName.equals("")) {
			throw new NullPointerException("NullPointerException: Could not resolve the object type name to be checked for.");
		}
		
		// Without a parent, this falls back to the name-only check, so any existing type with this
		// name counts.
		if(parentObjectTypeName == null || parentObjectTypeName.equals("")) {
			return this.contains(objectTypeName);
		}
		
		// Self-join: a is the child and b is the row its isa_obj_type_id points to.
		String sqlQuery = "select count(*) from rep_obj_type a,rep_obj_type b "+
						  "where a.isa_obj_type_id=b.obj_type_id "+
						  "and a.obj_type_name='"+escapeSql(objectTypeName)+"' "+
						  "and b.obj_type_name='"+escapeSql(parentObjectTypeName)+"'";
		
		ResultSet rs = this.dbHandler.executeSelect(sqlQuery);
		boolean contains = false;
		try {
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
