package de.galvavia.repository.api;

import de.galvavia.repository.graph.MappingPath;
import de.galvavia.repository.graph.MappingVertex;
import de.galvavia.utils.DatabaseHandler;
import de.galvavia.utils.array.StringArray;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The api interface for handling operations on mapping paths
 */
public class MappingPathHandler {
	/**
	 * Shared with the caller, which owns the connection; this class only builds and runs
	 * statements through it.
	 */
	private DatabaseHandler dbHandler;
	
	public MappingPathHandler(DatabaseHandler dbHandler) {
		this.dbHandler = dbHandler;
	}
    
	/**
     * Inserts a single edge of a mapping path into the repository.
     * 
     * @param int mappingPathId
     * @param String startObjectTypeName
     * @param String startSourceName
     * @param String endObjectTypeName
     * @param String endSourceName
     * @param String mappingName
     * @param int pathPosition
     * @param int isSameMappingPath
     * @return the number of inserted records
     * @throws SQLException
     * @throws NullPointerException
     */
	public int insertMappingPathEdge(int mappingPathId, String startObjectTypeName, String startSourceName, String endObjectTypeName, String endSourceName, String mappingName, int pathPosition, int isSameMappingPath) throws SQLException, NullPointerException {
		// check for errorneous arguements
		if(startObjectTypeName == null || startObjectTypeName.equals("")) {
			throw new NullPointerException("Could not resolve the path start object type name.");
		}
		if(startSourceName == null || startSourceName.equals("")) {
			throw new NullPointerException("Could not resolve the path start source name.");
		}
		if(endObjectTypeName == null || endObjectTypeName.equals("")) {
			throw new NullPointerException("Could not resolve the path end object type name.");
		}
		if(endSourceName == null || endSourceName.equals("")) {
			throw new NullPointerException("Could not resolve the path end source name.");
		}
		if(mappingName == null || mappingName.equals("")) {
			throw new NullPointerException("Could not resolve the mapping name.");
		}
		// Zero is a valid position and marks the first edge of a path. Range errors are reported
		// as NullPointerException so addMappingPath's rollback also covers them.
		if(pathPosition < 0) {
			throw new NullPointerException("The mapping position whithin the path is out of range.");
		}
		// Out-of-range flags are stored as 0 rather than rejected, so is_same_path only ever holds
		// 0 or 1.
		if(isSameMappingPath < 0 || isSameMappingPath > 1) {
			isSameMappingPath = 0;
		}
		
		// create and execute the sql query
		String sqlQuery = "insert into rep_map_path (map_path_id,start_lds_id,end_lds_id,map_id,is_same_path,map_pos) " +
						  "select "+mappingPathId+",a.lds_id,b.lds_id,c.map_id,"+isSameMappingPath+","+pathPosition+" " +
						  "from rep_lds a,rep_lds b,rep_mapping c,rep_obj_type d," +
						  "rep_obj_type e,rep_pds f,rep_pds g " +
						  "where a.obj_type_id=d.obj_type_id " +
						  "and a.pds_id=f.pds_id " +
						  "and b.obj_type_id=e.obj_type_id " +
						  "and b.pds_id=g.pds_id " +
						  "and d.obj_type_name='"+escapeSql(startObjectTypeName)+"' " +
						  "and f.source_name='"+escapeSql(startSourceName)+"' " +
						  "and e.obj_type_name='"+escapeSql(endObjectTypeName)+"' " +
						  "and g.source_name='"+escapeSql(endSourceName)+"' " +
						  "and c.map_name='"+escapeSql(mappingName)+"' ";
		
		// Insert-select: if any of the five names matches no row, nothing is inserted and 0 is
		// returned without an error. Every edge row stores the path's overall start and end
		// logical sources, not the edge's own endpoints.
		return this.dbHandler.executeDml(sqlQuery);
	}
	
	
	/**
     * Adds a mapping path to the repository.
     * 
     * @param MappingPath path
     * @param boolean isSameMappingPath
     * @return the number of inserted records
     * @throws SQLException
     * @throws NullPointerException
     */
	public int addMappingPath(MappingPath path, boolean isSameMappingPath) throws SQLException, NullPointerException {
		// check for erroneous argument (could be null)
		if(path == null) {
			throw new NullPointerException("Could not resolve the mapping path.");
		}
		
		int affectedRows = 0;
		
		// get a new mapping path id
		int id = this.getNewMappingPathId();
		
		// get source and target mapping vertices
		MappingVertex startVertex = path.getEdge(0).getMappingInputVertex();
		// The start is the input vertex of the first edge and the end is the output vertex of the
		// last edge. Every edge inserted below records these same two endpoints.
		MappingVertex endVertex   = path.getEdge(path.getPathLength()-1).getMappingOutputVertex();
			
		// Only a NullPointerException triggers the delete below. A SQLException propagates without
		// removing the edges already inserted under this id.
		try {
			for(int i=0; i<path.getPathLength(); i++) {
				// The loop index doubles as map_pos, so the stored positions run 0..length-1 in
				// path order; getSameMappingPaths reads edges back in that order.
				affectedRows += this.insertMappingPathEdge(id, startVertex.getObjectTypeName(), startVertex.getSourceName(), endVertex.getObjectTypeName(), endVertex.getSourceName(), path.getEdge(i).getMappingName(), i, isSameMappingPath?1:0);
			}
		}
		// remove the edges inserted so far, so that no partial mapping path remains
		catch(NullPointerException npe) {
			this.dbHandler.executeDml("delete from rep_map_path where map_path_id="+id);
			// Rethrown after cleanup so importMappingPath can skip this path and continue.
			throw npe;
		}
		
		return affectedRows;
	}
	
	
	/**
     * Adds all (same) mapping paths contained in the passed list to
	 * the repository. 
     * 
     * @param List paths
     * @param boolean isSameMappingPath
     * @return the number of inserted records
     * @throws SQLException
     */	
	public int importMappingPath(List paths, boolean isSameMappingPath) throws SQLException {
		int affectedRows = 0;
		
		// Each element is cast to MappingPath and gets its own new id. A failing path contributes
		// 0 and leaves no rows behind.
		for(int i=0; i<paths.size(); i++) {
			try {
				affectedRows += addMappingPath((MappingPath) paths.get(i), isSameMappingPath);
			 }
			// skip paths that could not be resolved; no mapping path will be inserted for them
			catch(NullPointerException npe) {
			}
		}
		return affectedRows;
	}
	
	
	/**
     * Deletes all mapping paths from the repository. 
     * 
     * @return the number of deleted records
     * @throws SQLException
     */
	public int deleteMappingPaths() throws SQLException {
		String sqlQuery = "delete from rep_map_path";
		return this.dbHandler.executeDml(sqlQuery);
	}
	
	
	/**
     * Deletes mapping paths by their same mapping path property from the repository. 
     * 
     * @param boolean isSameMappingPath
     * @return the number of deleted records
     * @throws SQLException
     */
	public int deleteMappingPaths(boolean isSameMappingPath) throws SQLException {
		// Uses the same 1/0 encoding that insertMappingPathEdge stores.
		String sqlQuery = "delete from rep_map_path where is_same_path="+(isSameMappingPath?1:0);
		return this.dbHandler.executeDml(sqlQuery);
	}
		
		
	/**
     * Returns a List object containing all same mapping
	 * paths between the given object type in the respective 
	 * sources. Each argument that is set (neither null nor empty)
	 * is used as a filter. 
     * 
     * @param String objectTypeName
	 * @param String startSourceName
	 * @param String endSourceName
     * @return an List object
     * @throws SQLException
     */
	public List getSameMappingPaths(String objectTypeName, String startSourceName, String endSourceName) throws SQLException {
		// Both logical sources are joined to the same object type e, so only paths whose start and
		// end share one object type can match, and only those flagged is_same_path=1.
		String sqlQuery = "select b.map_name, a.map_path_id " +
						  "from rep_map_path a,rep_mapping b,rep_lds c,rep_lds d,rep_obj_type e," +
						  "rep_pds f,rep_pds g " +
						  "where a.map_id=b.map_id and a.start_lds_id=c.lds_id and a.end_lds_id=d.lds_id " +
						  "and c.obj_type_id=e.obj_type_id and d.obj_type_id=e.obj_type_id " +
						  "and c.pds_id=f.pds_id and d.pds_id=g.pds_id " +
						  "and a.is_same_path=1 ";
		
		// A null or empty argument adds no filter, so passing three nulls returns every same
		// mapping path.
		if(objectTypeName != null && !objectTypeName.equals("")) {
			sqlQuery += "and e.obj_type_name='"+escapeSql(objectTypeName)+"' ";
		}
		if(startSourceName != null && !startSourceName.equals("")) {
			sqlQuery += "and f.source_name='"+escapeSql(startSourceName)+"' ";
		}
		if(endSourceName != null && !endSourceName.equals("")) {
			sqlQuery += "and g.source_name='"+escapeSql(endSourceName)+"' ";
		}
		// Sorting by id and then position keeps each path's edges together and in order; the
		// grouping loop below depends on this.
		sqlQuery += "order by a.map_path_id,a.map_pos asc";
		
		ResultSet rs = this.dbHandler.executeSelect(sqlQuery);
		
		List<StringArray> pathList = new ArrayList<StringArray>();
		StringArray path = new StringArray();
		// -1 means no row has been read yet. Ids from getNewMappingPathId start at 1, so -1 never
		// equals a real id.
		int pathId = -1;
		while(rs.next()) {
			// A change of id closes the current path. Example: rows (m1,1),(m2,1),(m3,2) give
			// [[m1,m2],[m3]].
			if(pathId != rs.getInt(2) && pathId != -1) {
				pathList.add(path);
				path = new StringArray();
			}
			pathId = rs.getInt(2);
			path.add(rs.getString(1));
		}
		// With no rows, nothing is added, so the result is an empty list rather than a list
		// holding one empty path.
		if(pathId != -1) {
			pathList.add(path);
		}
		
		
		this.dbHandler.closeStatement(rs);
		return pathList;
	}
	
	
	/**
     * Returns a new mapping path id based on the existing
	 * ids in the repository.
     * 
     * @return an int object
     * @throws SQLException
     */
	private int getNewMappingPathId() throws SQLException {
		String sqlQuery = "select max(map_path_id) from rep_map_path";
		ResultSet rs = this.dbHandler.executeSelect(sqlQuery);
		// max() over an empty table is SQL NULL, which getInt reads as 0, so the first id handed
		// out is 1.
		int id = 0;
		if(rs.next()) {
			id = rs.getInt(1);
		}
		this.dbHandler.closeStatement(rs);
		id++;
		
		return id;
	}
	
	
	// doubles single quotes so the value can be used inside a quoted sql string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
