/*
 * Stores, renames, deletes and reads mapping rows in the rep_mapping table through a shared
 * DatabaseHandler, joining mapping types, object types, logical sources (rep_lds) and physical
 * sources (rep_pds) to turn names into ids. Both inserts resolve their foreign keys inside one
 * insert-select, so names that do not match insert nothing instead of failing. insertMappings
 * walks an XML-derived list of mapping types and their elements, calls the first insertMapping
 * overload for each element and records per-element failures in an error container. The read
 * methods build their SQL by appending optional "and" clauses and bind the matching parameters in
 * the same order, and getMappingDescriptions is shared by the two description lookups.
 */
package de.galvavia.repository.api;

import de.galvavia.exception.IncompleteRepositoryInitializationContainer;
import de.galvavia.model.MappingDescription;
import de.galvavia.repository.xml.MappingElement;
import de.galvavia.repository.xml.MappingElementList;
import de.galvavia.repository.xml.MappingTypeElementList;
import de.galvavia.utils.DatabaseHandler;
import de.galvavia.utils.array.StringArray;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class MappingHandler {
	
	/**
	 * The only state of the class; every method prepares or runs its SQL through this handler.
	 */
	private DatabaseHandler dbHandler;
	
	/**
	 * No null check is made, so a null handler only shows up as a NullPointerException on the
	 * first method that touches the database.
	 */
	public MappingHandler(DatabaseHandler dbHandler){
		this.dbHandler=dbHandler;
	}
	

	/**This method is to insert all mappings for the input and output source pair, the mapping type must fit to the mapping type belonging to
	 * the object mapping of the corresponding input and output object type, only the mapping names are compared.
	 * @param inputSourceName
	 * @param outputSourceName
	 * @param mappingTypeName
	 * @param mappingName
	 * @param mappingClass
	 * @param requiresInputId
	 * @param isOnlyOutputId
	 * @param execType
	 * @param isBulkMapping
	 * @param isMatchAll
	 * @param mappingCall
	 * @param safePointSize
	 * @return
	 * @throws SQLException
	 */
	public int insertMapping(String inputSourceName, String outputSourceName, String mappingTypeName, String mappingName, String mappingClass, int requiresInputId, int isOnlyOutputId, String execType, int isBulkMapping, int isMatchAll, String mappingCall, int safePointSize) throws SQLException{
		// Null and empty strings are both rejected with a NullPointerException, which is why
		// insertMappings catches that exception per element; isMatchAll and safePointSize are not
		// checked at all.
		if(inputSourceName==null || inputSourceName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the input source to insert the mapping.");
		}
		if(outputSourceName==null || outputSourceName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the output source to insert the mapping.");
		}
		if(mappingTypeName==null || mappingTypeName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the mapping type name to insert the mapping.");
		}
		if(mappingName==null || mappingName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the mapping name to be inserted.");
		}
		if(mappingClass==null || mappingClass.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the mapping class to be inserted.");
		}
		if(execType==null || execType.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the mapping binding to insert the mapping.");
		}
		if(mappingCall==null || mappingCall.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the mapping call to insert the mapping.");
		}
		// A mapping name already present makes the method return 0 without inserting, the same
		// result as names that fail to resolve, so callers cannot tell the two cases apart; a
		// SQLException from the lookup propagates.
		if(contains(mappingName)){
			return 0;
		}
		// The three flags are forced into the 0..1 range, any other value becoming 0, for example
		// 2 or -1 turns into 0; isMatchAll is passed through unchanged.
		if(requiresInputId<0 || requiresInputId>1){
			requiresInputId=0;
		}
		if(isOnlyOutputId<0 || isOnlyOutputId>1){
			isOnlyOutputId=0;
		}
		if(isBulkMapping<0 || isBulkMapping>1){
			isBulkMapping=0;
		}
		// The select joins the mapping type to its input and output object types, their logical
		// sources and those sources' physical sources, filtered by type name and both source
		// names; if any name does not match, the select yields no row and nothing is inserted, and
		// if an object type has several logical sources in one physical source, one row per
		// combination is inserted.
		String sqlQuery="insert into rep_mapping "
						+"(map_type_id,input_lds_id,"
						+"output_lds_id,is_only_id,"
						+"is_id_output,map_name,"
						+"map_class,exec_type,"
						+"is_bulk_map,is_match_all,map_call,safe_point_size) "
						+"select a.map_type_id,d.lds_id,"
						+"e.lds_id,?,?,?,?,?,?,?,?,? "
						+"from rep_map_type a,rep_obj_type b,"
						+"rep_obj_type c,rep_lds d,rep_lds e,"
						+"rep_pds f,rep_pds g "
						+"where a.input_obj_type_id=b.obj_type_id "
						+"and b.obj_type_id=d.obj_type_id "
						+"and d.pds_id=f.pds_id "
						+"and a.output_obj_type_id=c.obj_type_id "
						+"and c.obj_type_id=e.obj_type_id "
						+"and e.pds_id=g.pds_id "
						+"and a.map_type_name= ? "
						+"and f.source_name= ? "
						+"and g.source_name= ? ";
		// The first nine parameters fill the selected value list in column order, and parameters
		// 10 to 12 fill the three where filters, so the type name goes to index 10, the input
		// source to 11 and the output source to 12.
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		pStmt.setInt(1, requiresInputId);
		pStmt.setInt(2, isOnlyOutputId);
		pStmt.setString(3, mappingName);
		pStmt.setString(4, mappingClass);
		pStmt.setString(5, execType);
		pStmt.setInt(6, isBulkMapping);
		pStmt.setInt(7, isMatchAll);
		pStmt.setString(8, mappingCall);
		pStmt.setInt(9, safePointSize);
		pStmt.setString(10, mappingTypeName);
		pStmt.setString(11, inputSourceName);
		pStmt.setString(12, outputSourceName);
		// The finally block closes the statement whether executeUpdate returns or throws; the
		// returned count is the number of rows the insert-select produced.
		try{
			return pStmt.executeUpdate();
		} finally {
			pStmt.close();
		}
	}
	
	/**Inserts a mapping to repository. This method automatically appends the mapping to the corresponding
	 * object mapping of it. This method requires explicitly input and output object types, instead of the 
	 * mapping's type name. The mapping also requires the mapping name to be unique.
	 * @param inputSourceName
	 * @param outputSourceName
	 * @param fromObjectTypeName
	 * @param toObjectTypeName
	 * @param mappingName
	 * @param mappingClass
	 * @param requiresOnlyId
	 * @param isOnlyOutputId
	 * @param execType
	 * @param isBulkMapping
	 * @param isMatchAll
	 * @param mappingCall
	 * @param safePointSize
	 * @return
	 * @throws SQLException
	 * @throws NullPointerException
	 */
	public int insertMapping(String inputSourceName, String outputSourceName, String fromObjectTypeName, String toObjectTypeName, String mappingName, String mappingClass, int requiresOnlyId, int isOnlyOutputId, String execType, int isBulkMapping, int isMatchAll, String mappingCall, int safePointSize) throws SQLException, NullPointerException{
		//Checking the parameters.
		if(inputSourceName==null || inputSourceName.equals("")){
			// Unlike the first overload, this one chooses the mapping type by the names of its
			// input and output object types rather than by the mapping type name, and the same
			// null-or-empty rule applies to every string argument.
			throw new NullPointerException("NullPointerException: Could not resolve the input source to insert the mapping.");
		}
		if(outputSourceName==null || outputSourceName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the output source to insert the mapping.");
		}
		if(fromObjectTypeName==null || fromObjectTypeName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the input object type name to insert the mapping.");
		}
		if(toObjectTypeName==null || toObjectTypeName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the output object type name to insert the mapping.");
		}
		if(mappingName==null || mappingName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the mapping name to be inserted.");
		}
		if(mappingClass==null || mappingClass.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the mapping class to be inserted.");
		}
		if(execType==null || execType.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the mapping binding to insert the mapping.");
		}
		if(mappingCall==null || mappingCall.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the mapping call to insert the mapping.");
		}
		//If there is a mapping with the same mapping name, don't do anything.
		if(contains(mappingName)){
			// Same duplicate rule as the other overload: an existing mapping name yields 0 and no
			// insert.
			return 0;
		}
		// Flags outside 0..1 become 0; isMatchAll is not clamped.
		if(requiresOnlyId<0 || requiresOnlyId>1){
			requiresOnlyId=0;
		}
		if(isOnlyOutputId<0 || isOnlyOutputId>1){
			isOnlyOutputId=0;
		}
		if(isBulkMapping<0 || isBulkMapping>1){
			isBulkMapping=0;
		}
		//Inserting the actual mapping.
		String sqlQuery="insert into rep_mapping "
						+"(map_type_id,input_lds_id,"
						+"output_lds_id,is_only_id,"
						+"is_id_output,map_name,"
						+"map_class,exec_type,"
						+"is_bulk_map,is_match_all,"
						+"map_call,safe_point_size) "
						+"select a.map_type_id,d.lds_id,"
						+"e.lds_id,?,?,?,?,?,?,?,?,? "
						+"from rep_map_type a,rep_obj_type b,"
						+"rep_obj_type c,rep_lds d,rep_lds e,"
						+"rep_pds f,rep_pds g "
						+"where a.input_obj_type_id=b.obj_type_id "
						+"and b.obj_type_id=d.obj_type_id "
						+"and d.pds_id=f.pds_id "
						+"and a.output_obj_type_id=c.obj_type_id "
						+"and c.obj_type_id=e.obj_type_id "
						+"and e.pds_id=g.pds_id "
						+"and b.obj_type_name= ? "
						+"and c.obj_type_name= ? "
						+"and f.source_name= ? "
						+"and g.source_name= ?";
		// With the type found through object type names b and c, several mapping types linking the
		// same pair of object types would each produce a row, all carrying the same mapping name;
		// parameters 10 to 13 are the from type, to type, input source and output source, in that
		// order.
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		pStmt.setInt(1, requiresOnlyId);
		pStmt.setInt(2, isOnlyOutputId);
		pStmt.setString(3, mappingName);
		pStmt.setString(4, mappingClass);
		pStmt.setString(5, execType);
		pStmt.setInt(6, isBulkMapping);
		pStmt.setInt(7, isMatchAll);
		pStmt.setString(8, mappingCall);
		pStmt.setInt(9, safePointSize);
		pStmt.setString(10, fromObjectTypeName);
		pStmt.setString(11, toObjectTypeName);
		pStmt.setString(12, inputSourceName);
		pStmt.setString(13, outputSourceName);
		// The count is 0 when any of the four names fails to resolve through the joins.
		int i=pStmt.executeUpdate();
		pStmt.close();
		return i;
	}
	
	/**Insert a list of mappings from a XML configuration file. The down casted generic mappings reside here in the mapping elements.
	 * @param typeList
	 * @param errorContainer
	 * @return
	 * @throws NullPointerException
	 */
	public int insertMappings(MappingTypeElementList typeList, IncompleteRepositoryInitializationContainer errorContainer) throws NullPointerException{
		// Only the type list is checked; each element's own problems are collected rather than
		// thrown.
		if(typeList==null){
			throw new NullPointerException("NullPointerException: Could not resolve the mapping type list.");
		}
		int affectedRows=0;
		// The outer loop runs over mapping types and the inner loop over that type's elements, so
		// every element is inserted under the name of the type that contains it.
		for(int i=0;i<typeList.size();i++){
			MappingElementList elementList=typeList.get(i).getMappingElementList();
			for(int j=0;j<elementList.size();j++){
				//A single mapping.
				MappingElement element=elementList.get(j);
				// Booleans from the element are turned into 1 or 0 for the int flags; the returned
				// counts are summed, with duplicates and unresolved names adding 0 silently, so
				// two types with three and two elements where one element is a duplicate and one
				// has an empty class return 3 and leave one entry in the container.
				try{
					affectedRows+=this.insertMapping(element.getMappingInputSource(), 
							element.getMappingOutputSource(), 
							typeList.get(i).getMappingTypeName(), 
							element.getMappingName(),
							element.getMappingClass(), 
							element.requiresOnlyId()?1:0, 
							element.isOutputOnlyId()?1:0, 
							element.getMappingResourceElement().getMappingExecutionType(), 
							element.getMappingResourceElement().isBulkObjectMapping()?1:0, 
							element.isMatchAll()?1:0,
							element.getMappingResourceElement().getMappingCall(), 
							element.getSafePointSize());
				} catch (SQLException e1) {
					// A database error is recorded against the mapping and type names with "N/A"
					// as the third value and the loop goes on with the next element, so one
					// failing mapping does not stop the rest.
					errorContainer.addRevisedMapping(element.getMappingName(), 
							typeList.get(i).getMappingTypeName(), 
							"N/A", 
							"Could not insert the mapping into the repository due to a database error. "+e1.toString());
				} catch(NullPointerException e2){
					// A NullPointerException raised anywhere while building the call, in the
					// argument getters as well as in the parameter checks, is caught here and
					// recorded the same way.
					errorContainer.addRevisedMapping(element.getMappingName(), 
							typeList.get(i).getMappingTypeName(), 
							"N/A", 
							"Could not insert the mapping into the repository. "+e2.toString());
				}
			}
		}
		return affectedRows;
	}
	
	/**Updates the mapping name for the corresponding mapping name.
	 * @param oldMappingName
	 * @param newMappingName
	 * @return The amount of affected database rows
	 * @throws SQLException A database error occurred, for further investigations see the exception message.
	 * @throws NullPointerException Either the new or the old mapping name is null or empty.
	 */
	public int updateMappingName(String oldMappingName, String newMappingName) throws SQLException,NullPointerException{
		// Both names must be non-null and non-empty; the update touches every row carrying the old
		// name and returns that count, 0 when the old name is absent.
		if(oldMappingName==null || oldMappingName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the old mapping name to to be replaced.");
		}
		if(newMappingName==null || newMappingName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the new mapping name to be replaced with.");
		}
		String sqlQuery="update rep_mapping "
						+"set map_name= ? "
						+"where map_name= ?";
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		pStmt.setString(1, newMappingName);
		pStmt.setString(2, oldMappingName);
		int i=pStmt.executeUpdate();
		pStmt.close();
		return i;
	}
	
	/**
	 * Removes every row of rep_mapping; the statement has no parameters, so it goes through the
	 * handler's plain DML call instead of a prepared statement.
	 */
	public int deleteMappings() throws SQLException{
		String sqlQuery="delete from rep_mapping";
		return dbHandler.executeDml(sqlQuery);
	}
	
	/**
	 * Deletes every row with this name and returns how many went.
	 */
	public int deleteMapping(String mappingName) throws SQLException{
		if(mappingName==null || mappingName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the mapping name to be deleted.");
		}
		String sqlQuery="delete from rep_mapping "
						+"where map_name= ?";
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		pStmt.setString(1, mappingName);
		int i=pStmt.executeUpdate();
		pStmt.close();
		return i;
	}
	
	/**
	 * Deletes each mapping whose input or whose output logical source belongs to the named
	 * physical source; the name is bound twice, once per subquery, so a mapping from source A to
	 * source B is removed by deleteMappings("A") and by deleteMappings("B") alike.
	 */
	public int deleteMappings(String sourceName) throws SQLException{
		if(sourceName==null || sourceName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the physical source name to delete corresponding mappings.");
		}
		String sqlQuery="delete from rep_mapping "
						+"where input_lds_id in "
						+"(select lds_id "
						+"from rep_lds a,rep_pds b "
						+"where a.pds_id=b.pds_id "
						+"and b.source_name= ?) "
						+"or output_lds_id in "
						+"(select lds_id "
						+"from rep_lds a,rep_pds b "
						+"where a.pds_id=b.pds_id "
						+"and b.source_name= ?)";
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		pStmt.setString(1, sourceName);
		pStmt.setString(2, sourceName);
		int i=pStmt.executeUpdate();
		pStmt.close();
		return i;
	}
	
	/**
	 * An empty name throws rather than answering false; the insert methods check their names
	 * first, so they never reach that case.
	 */
	public boolean contains(String mappingName) throws SQLException,NullPointerException{
		if(mappingName==null || mappingName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the mapping name to be check for.");
		}
		String sqlQuery="select count(*) from rep_mapping where map_name= ?";
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		pStmt.setString(1, mappingName);
		ResultSet rs=pStmt.executeQuery();
		boolean contains=false;
		// A count query returns one row, and any count other than 0, including counts above 1 from
		// duplicate names, means the name is present.
		if(rs.next()){
			if(rs.getInt(1)!=0){
				contains=true;
			}
		}
		rs.close();
		pStmt.close();
		return contains;
	}
	
	/**
	 * Returns null when no mapping has that name; if several rows match, the first row the
	 * database returns wins.
	 */
	public String getMappingType(String mappingName) throws SQLException,NullPointerException{
		if(mappingName==null || mappingName.equals("")){
			throw new NullPointerException("NullPointerException: Could not resolve the mapping name to receive the mapping type.");
		}
		String sqlQuery="select map_type_name "
						+"from rep_mapping a,rep_map_type b "
						+"where a.map_type_id=b.map_type_id "
						+"and a.map_name= ?";
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		pStmt.setString(1, mappingName);
		ResultSet rs=pStmt.executeQuery();
		String mappingType=null;
		if(rs.next()){
			mappingType=rs.getString(1);
		}
		rs.close();
		pStmt.close();
		return mappingType;
	}
	
	/**
	 * Returns the stored map_call value, and unlike its neighbours it answers a null or empty name
	 * with null instead of throwing; null also means no mapping matched.
	 */
	public String getMappingExecutionProp(String mappingName) throws SQLException{
		if(mappingName==null || mappingName.equals("")){
			return null;
		}
		String sqlQuery="select map_call from rep_mapping where map_name= ?";
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		pStmt.setString(1, mappingName);
		ResultSet rs=pStmt.executeQuery();
		String mappingExecProp=null;
		if(rs.next()){
			mappingExecProp=rs.getString(1);
		}
		rs.close();
		pStmt.close();
		return mappingExecProp;
	}
	
	/**
	 * Names are found through the relation table linking mappings to the model, so an unknown
	 * model gives an empty list and a mapping linked to the model twice is listed twice.
	 */
	public ArrayList<String> getAllMappingNames(String modelName) throws SQLException,NullPointerException{
		if(modelName==null || modelName.equals("")){
			throw new NullPointerException("MappingHandler.getAllMappingNames(): Could not receive the source mapping model name.");
		}
		String sqlQuery="select map_name "
						+"from rep_mapping a, rep_smm_map_rel b, rep_smm c "
						+"where a.map_id=b.map_id "
						+"and b.smm_id=c.smm_id "
						+"and c.smm_name= ?";
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		pStmt.setString(1, modelName);
		ResultSet rs=pStmt.executeQuery();
		ArrayList<String> mappingNameList=new ArrayList<String>();
		while(rs.next()){
			mappingNameList.add(rs.getString(1));
		}
		rs.close();
		pStmt.close();
		return mappingNameList;
	}
	
	/**This method is to receive detailed information about a mapping. 
	 * @param filter A SQL add-on to filter specific parts of it.
	 * @param modelName
	 * @return
	 * @throws SQLException
	 * @throws NullPointerException
	 */
	private ArrayList<MappingDescription> getMappingDescriptions(String filter, String modelName) throws SQLException,NullPointerException{
		// The base query pairs each mapping of the model with the key attributes (is_key=1) of
		// both its input and output logical sources; a mapping lacking a key attribute on either
		// side is dropped by the inner joins, and several keys give one row per key combination.
		if(modelName==null || modelName.equals("")){
			throw new NullPointerException("MappingHandler.getMappingDescriptions(): Could not receive the source mapping model name.");
		}
		String sqlQuery="select a.map_name,"
						+"b.map_type_name,"
						+"b.is_same_map,"
						+"a.is_only_id,"
						+"a.is_id_output,"
						+"a.is_bulk_map,"
						+"a.is_match_all,"
						+"e.source_name,"
						+"c.obj_type_name,"
						+"j.attr_name,"
						+"f.source_name,"
						+"d.obj_type_name,"
						+"i.attr_name,"
						+"a.map_class,"
						+"a.exec_type,"
						+"a.map_call,"
						+"a.safe_point_size "
						+"from rep_mapping a,"
						+"rep_map_type b,"
						+"rep_obj_type c,"
						+"rep_obj_type d,"
						+"rep_pds e,"
						+"rep_pds f,"
						+"rep_lds g,"
						+"rep_lds h,"
						+"rep_attribute i,"
						+"rep_attribute j,"
						+"rep_smm_map_rel k,"
						+"rep_smm l "
						+"where a.map_type_id=b.map_type_id "
						+"and a.input_lds_id=g.lds_id "
						+"and a.output_lds_id=h.lds_id "
						+"and g.obj_type_id=c.obj_type_id "
						+"and h.obj_type_id=d.obj_type_id "
						+"and g.pds_id=e.pds_id "
						+"and h.pds_id=f.pds_id "
						+"and g.lds_id=j.lds_id "
						+"and j.is_key=1 "
						+"and h.lds_id=i.lds_id "
						+"and i.is_key=1 "
						+"and k.map_id=a.map_id "
						+"and k.smm_id=l.smm_id "
						+"and l.smm_name= ? ";
		// The filter is appended raw after the model-name placeholder, so it must begin with a
		// clause such as "and ..." or "union all ..." that continues that statement.
		if(filter!=null){
			sqlQuery=sqlQuery+filter;
		}
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		//Every parameter of the statement and its filter is the model name.
		int parameterIndex=0;
		// Every '?' in the final text, filter included, is bound to the model name in order, so
		// the filter may use placeholders only for the model name; for getAllMappingDescriptions
		// this binds four parameters, for getSameMappingDescriptions one.
		for(int i=0;i<sqlQuery.length();i++){
			if(sqlQuery.charAt(i)=='?'){
				pStmt.setString(++parameterIndex, modelName);
			}
		}
		ResultSet rs=pStmt.executeQuery();
		ArrayList<MappingDescription> mappingDescriptionList=new ArrayList<MappingDescription>();
		//The mapping description containing various information.
		MappingDescription md;
		// Columns are read by position and must match the select list and every union branch; the
		// flags become true only for the exact value 1, so a stored 2 reads as false, and column
		// 10 is the input key attribute while column 13 is the output one.
		while(rs.next()){
			//Receiving all information from within the result set.
			md=new MappingDescription(rs.getString(1));
			md.mappingType=rs.getString(2);
			md.isSameMapping=(rs.getInt(3)==1?true:false);
			md.requiresOnlyId=(rs.getInt(4)==1?true:false);
			md.isIdOutputOnly=(rs.getInt(5)==1?true:false);
			md.isBulkMapping=(rs.getInt(6)==1?true:false);
			md.isMatchAll=(rs.getInt(7)==1?true:false);
			//Setting up input parameters.
			md.inputSource=rs.getString(8);
			md.inputObjectType=rs.getString(9);
			md.inputIdAttribute=rs.getString(10);
			//Setting up output parameters.
			md.outputSource=rs.getString(11);
			md.outputObjectType=rs.getString(12);
			md.outputIdAttribute=rs.getString(13);
			//Setting up mapping params.
			md.mappingClass=rs.getString(14);
			md.executionType=rs.getString(15);
			md.mappingCall=rs.getString(16);
			md.safePointSize=rs.getInt(17);
			mappingDescriptionList.add(md);
		}
		rs.close();
		pStmt.close();
		return mappingDescriptionList;
	}
	
	/**This method is to receive detailed information about all mappings of a mapping model, including the mappings of query and search objects.
	 * @param modelName
	 * @return
	 * @throws SQLException
	 * @throws NullPointerException
	 */
	public ArrayList<MappingDescription> getAllMappingDescriptions(String modelName) throws SQLException,NullPointerException{
		// The extension adds three branches to the key-on-both-sides base query: mappings whose
		// input type is 'query', keyed only on the output side with an empty input key; those
		// whose output type is 'query', keyed only on the input side with an empty output key; and
		// those whose input type is 'search', keyed on the output side with an empty input key.
		if(modelName==null || modelName.equals("")){
			throw new NullPointerException("MappingHandler.getAllMappingDescriptions(): Could not receive the source mapping model name.");
		}
		//All classes of mappings that are related to internal query and search objects.
		String queryExtension="union all select a.map_name,"
								+"b.map_type_name,"
								+"b.is_same_map,"
								+"a.is_only_id,"
								+"a.is_id_output,"
								+"a.is_bulk_map,"
								+"a.is_match_all,"
								+"e.source_name,"
								+"c.obj_type_name,"
								+"'',"
								+"f.source_name,"
								+"d.obj_type_name,"
								+"i.attr_name,"
								+"a.map_class,"
								+"a.exec_type,"
								+"a.map_call,"
								+"a.safe_point_size "
								+"from rep_mapping a,"
								+"rep_map_type b,"
								+"rep_obj_type c,"
								+"rep_obj_type d,"
								+"rep_pds e,"
								+"rep_pds f,"
								+"rep_lds g,"
								+"rep_lds h,"
								+"rep_attribute i,"
								+"rep_smm_map_rel j,"
								+"rep_smm k "
								+"where a.map_type_id=b.map_type_id "
								+"and a.input_lds_id=g.lds_id "
								+"and a.output_lds_id=h.lds_id "
								+"and g.obj_type_id=c.obj_type_id "
								+"and h.obj_type_id=d.obj_type_id "
								+"and g.pds_id=e.pds_id "
								+"and h.pds_id=f.pds_id "
								+"and i.is_key=1 "
								+"and (c.obj_type_name='query' "
								+"and h.lds_id=i.lds_id)  "
								+"and a.map_id=j.map_id "
								+"and j.smm_id=k.smm_id "
								+"and k.smm_name= ? "
								+"union all "
								+"select a.map_name,"
								+"b.map_type_name,"
								+"b.is_same_map,"
								+"a.is_only_id,"
								+"a.is_id_output,"
								+"a.is_bulk_map,"
								+"a.is_match_all,"
								+"e.source_name,"
								+"c.obj_type_name,"
								+"i.attr_name,"
								+"f.source_name,"
								+"d.obj_type_name,"
								+"'',"
								+"a.map_class,"
								+"a.exec_type,"
								+"a.map_call,"
								+"a.safe_point_size "
								+"from rep_mapping a,"
								+"rep_map_type b,"
								+"rep_obj_type c,"
								+"rep_obj_type d,"
								+"rep_pds e,"
								+"rep_pds f,"
								+"rep_lds g,"
								+"rep_lds h,"
								+"rep_attribute i,"
								+"rep_smm_map_rel j,"
								+"rep_smm k "
								+"where a.map_type_id=b.map_type_id "
								+"and a.input_lds_id=g.lds_id "
								+"and a.output_lds_id=h.lds_id "
								+"and g.obj_type_id=c.obj_type_id "
								+"and h.obj_type_id=d.obj_type_id "
								+"and g.pds_id=e.pds_id "
								+"and h.pds_id=f.pds_id "
								+"and i.is_key=1 "
								+"and (d.obj_type_name='query' "
								+" and g.lds_id=i.lds_id) "
								+"and a.map_id=j.map_id "
								+"and j.smm_id=k.smm_id "
								+"and k.smm_name= ? "
								+"union all "
								+"select a.map_name,"
								+"b.map_type_name,"
								+"b.is_same_map,"
								+"a.is_only_id,"
								+"a.is_id_output,"
								+"a.is_bulk_map,"
								+"a.is_match_all,"
								+"e.source_name,"
								+"c.obj_type_name,"
								+"'',"
								+"f.source_name,"
								+"d.obj_type_name,"
								+"i.attr_name,"
								+"a.map_class,"
								+"a.exec_type,"
								+"a.map_call,"
								+"a.safe_point_size "
								+"from rep_mapping a,"
								+"rep_map_type b,"
								+"rep_obj_type c,"
								+"rep_obj_type d,"
								+"rep_pds e,"
								+"rep_pds f,"
								+"rep_lds g,"
								+"rep_lds h,"
								+"rep_attribute i,"
								+"rep_smm_map_rel j,"
								+"rep_smm k "
								+"where a.map_type_id=b.map_type_id "
								+"and a.input_lds_id=g.lds_id "
								+"and a.output_lds_id=h.lds_id "
								+"and g.obj_type_id=c.obj_type_id "
								+"and h.obj_type_id=d.obj_type_id "
								+"and g.pds_id=e.pds_id "
								+"and h.pds_id=f.pds_id "
								+"and h.lds_id=i.lds_id "
								+"and i.is_key=1 "
								+"and c.obj_type_name='search' "
								+"and a.map_id=j.map_id "
								+"and j.smm_id=k.smm_id "
								+"and k.smm_name= ? ";
		// Because union all keeps duplicates, a query or search mapping that also has keys on both
		// sides is returned once by the base query and again by its branch.
		return getMappingDescriptions(queryExtension,modelName);
	}
	
	/**This method is to get all same mappings of a mapping model.
	 * @param modelName
	 * @return
	 * @throws SQLException
	 * @throws NullPointerException
	 */
	public ArrayList<MappingDescription> getSameMappingDescriptions(String modelName) throws SQLException,NullPointerException{
		if(modelName==null || modelName.equals("")){
			throw new NullPointerException("MappingHandler.getSameMappingDescriptions(): Could not receive the source mapping model name.");
		}
		// Restricts the base query to mapping types flagged is_same_map=1; the query and search
		// branches are not added here, so such mappings appear only if both sides have key
		// attributes.
		return getMappingDescriptions("and b.is_same_map=1",modelName);
	}
	
	/**
	 * False both when no mapping has the name and when the stored flag is anything but 1.
	 */
	public boolean isBulkMapping(String mappingName) throws SQLException{
		if(mappingName==null || mappingName.equals("")){
			throw new NullPointerException("MappingHandler.isBulkMapping(): The mapping name is null or empty.");
		}
		String sqlQuery="select is_bulk_map "
						+"from rep_mapping "
						+"where map_name= ?";
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		pStmt.setString(1, mappingName);
		ResultSet rs=pStmt.executeQuery();
		boolean isBulkMapping=false;
		if(rs.next()){
			isBulkMapping=(rs.getInt(1)==1?true:false);
		}
		rs.close();
		pStmt.close();
		return isBulkMapping;
	}
	
	/**Receives all instance id mappings, optionally restricted to an object type and a source.
	 * @param objectTypeName
	 * @param sourceName
	 * @return
	 * @throws SQLException
	 */
	public String[] getInstanceMappings(String objectTypeName, String sourceName) throws SQLException{
		// Selects same-map mappings of class 'id' whose input and output logical source are the
		// same row and that are not marked as id output; the type and source filters are each
		// added only when their argument is non-null and non-empty.
		String sqlQuery="select map_name "
						+"from rep_mapping a,"
						+"rep_map_type b,"
						+"rep_obj_type c,"
						+"rep_lds d,"
						+"rep_pds e "
						+"where a.map_type_id=b.map_type_id "
						+"and a.input_lds_id=a.output_lds_id "
						+"and a.output_lds_id=d.lds_id "
						+"and d.pds_id=e.pds_id "
						+"and d.obj_type_id=c.obj_type_id "
						+"and b.is_same_map=1 "
						+"and a.map_class='id' "
						+"and a.is_id_output=0 ";
		// The list holds the bound values in the order their clauses are appended, so index i+1
		// always matches its placeholder; with only sourceName given, one clause is added and the
		// source is bound at index 1.
		ArrayList<String> params=new ArrayList<String>();
		if(objectTypeName!=null && !objectTypeName.equals("")){
			sqlQuery=sqlQuery+"and c.obj_type_name= ? ";
			params.add(objectTypeName);
		}
		if(sourceName!=null && !sourceName.equals("")){
			sqlQuery=sqlQuery+"and e.source_name= ? ";
			params.add(sourceName);
		}
		// Names are collected in result order and returned through getArray; no rows gives
		// whatever getArray yields for an empty collection.
		StringArray s=new StringArray();
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		for(int i=0;i<params.size();i++){
			pStmt.setString(i+1, params.get(i));
		}
		ResultSet rs=pStmt.executeQuery();
		while(rs.next()){
			s.add(rs.getString(1));
		}
		rs.close();
		pStmt.close();
		return s.getArray();
	}
	
	/**Receives all mappings for query objects.
	 * @param objectTypeName
	 * @param sourceName
	 * @return
	 * @throws SQLException
	 */
	public String[] getQueryMappings(String objectTypeName, String sourceName) throws SQLException{
		// Both logical sources must lie in the same physical source, the input type must be
		// 'query' and the class 'query'; objectTypeName filters the output object type, not the
		// input, and sourceName filters that shared physical source.
		String sqlQuery="select map_name "
						+"from rep_mapping a,"
						+"rep_map_type b,"
						+"rep_obj_type c,"
						+"rep_obj_type d,"
						+"rep_lds e,"
						+"rep_lds f,"
						+"rep_pds g "
						+"where a.map_type_id=b.map_type_id "
						+"and a.input_lds_id=e.lds_id "
						+"and a.output_lds_id=f.lds_id "
						+"and e.pds_id=f.pds_id "
						+"and f.pds_id=g.pds_id "
						+"and e.obj_type_id=c.obj_type_id "
						+"and f.obj_type_id=d.obj_type_id "
						+"and c.obj_type_name='query' "
						+"and b.is_same_map=1 "
						+"and a.map_class='query' ";
		ArrayList<String> params=new ArrayList<String>();
		if(objectTypeName!=null && !objectTypeName.equals("")){
			sqlQuery=sqlQuery+"and d.obj_type_name= ? ";
			params.add(objectTypeName);
		}
		if(sourceName!=null && !sourceName.equals("")){
			sqlQuery=sqlQuery+"and g.source_name= ? ";
			params.add(sourceName);
		}
		StringArray s=new StringArray();
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		for(int i=0;i<params.size();i++){
			pStmt.setString(i+1, params.get(i));
		}
		ResultSet rs=pStmt.executeQuery();
		while(rs.next()){
			s.add(rs.getString(1));
		}
		rs.close();
		pStmt.close();
		return s.getArray();
	}
	
	public String[] getSearchMappings(String objectTypeName, String sourceName) throws SQLException{
		// Mirrors getQueryMappings with 'search' in place of 'query' for the input object type and
		// the mapping class; the optional filters again apply to the output type and the shared
		// source.
		String sqlQuery="select map_name "
						+"from rep_mapping a,"
						+"rep_map_type b,"
						+"rep_obj_type c,"
						+"rep_obj_type d,"
						+"rep_lds e,"
						+"rep_lds f,"
						+"rep_pds g "
						+"where a.map_type_id=b.map_type_id "
						+"and a.input_lds_id=e.lds_id "
						+"and a.output_lds_id=f.lds_id "
						+"and e.pds_id=f.pds_id "
						+"and f.pds_id=g.pds_id "
						+"and e.obj_type_id=c.obj_type_id "
						+"and f.obj_type_id=d.obj_type_id "
						+"and c.obj_type_name='search' "
						+"and b.is_same_map=1 "
						+"and a.map_class='search' ";
		ArrayList<String> params=new ArrayList<String>();
		if(objectTypeName!=null && !objectTypeName.equals("")){
			sqlQuery=sqlQuery+"and d.obj_type_name= ? ";
			params.add(objectTypeName);
		}
		if(sourceName!=null && !sourceName.equals("")){
			sqlQuery=sqlQuery+"and g.source_name= ? ";
			params.add(sourceName);
		}
		StringArray s=new StringArray();
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		for(int i=0;i<params.size();i++){
			pStmt.setString(i+1, params.get(i));
		}
		ResultSet rs=pStmt.executeQuery();
		while(rs.next()){
			s.add(rs.getString(1));
		}
		rs.close();
		pStmt.close();
		return s.getArray();
	}
	
	public String[] getMappingsByType(String sourceName, String mappingTypeName) throws SQLException{
		// The source filter is matched against the input logical source only, so a mapping into
		// the named source from another source is not returned; with both arguments null or empty,
		// every mapping name comes back.
		String sqlQuery="select map_name "
						+"from rep_mapping a,"
						+"rep_map_type b,"
						+"rep_lds c,"
						+"rep_pds d "
						+"where a.map_type_id=b.map_type_id "
						+"and a.input_lds_id=c.lds_id "
						+"and c.pds_id=d.pds_id ";
		ArrayList<String> params=new ArrayList<String>();
		if(sourceName!=null && !sourceName.equals("")){
			sqlQuery=sqlQuery+"and d.source_name= ? ";
			params.add(sourceName);
		}
		if(mappingTypeName!=null && !mappingTypeName.equals("")){
			sqlQuery=sqlQuery+"and b.map_type_name= ? ";
			params.add(mappingTypeName);
		}
		StringArray s=new StringArray();
		PreparedStatement pStmt=dbHandler.prepareStatement(sqlQuery);
		for(int i=0;i<params.size();i++){
			pStmt.setString(i+1, params.get(i));
		}
		ResultSet rs=pStmt.executeQuery();
		while(rs.next()){
			s.add(rs.getString(1));
		}
		rs.close();
		pStmt.close();
		return s.getArray();
	}

}
