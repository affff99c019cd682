package de.galvavia.operators;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.DuplicateVariableException;
import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.mapping.CacheDB;
import de.galvavia.mapping.MappingHandler;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.repository.ExecutionPlanner;
import de.galvavia.script.VariableHandler;
import de.galvavia.utils.DatabaseHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class contains methods to set attributes of objects and correspondences.
 * 
 */
public class Attributes {

	// handlers of the source, mapping and cache repositories
	private TypeChecker typeChecker;
	private MappingHandler mapHandler;
	private ExecutionPlanner execPlanner;
	private SetManipulation opsSet;
	private OperatorDB opsDB;
	private CacheDB cache;
	private DatabaseHandler dbHandler;
	private VariableHandler varHandler;

	/**
	 * Creates a new attribute operators handler.
	 * 
	 * @param opsDB
	 *            repository for DB operators
	 * @param opsSet
	 *            repository for operators on object sets
	 * @param varHandler
	 *            repository for all variables
	 */
	public Attributes(OperatorDB opsDB, SetManipulation opsSet, VariableHandler varHandler) {
		// All repositories except the variable handler are taken from opsDB, so both operate on
		// the same cache and database handler.
		this.opsDB = opsDB;
		this.execPlanner = opsDB.execPlanner;
		this.mapHandler = opsDB.mapHandler;
		this.opsSet = opsSet;
		this.cache = opsDB.cache;
		// This must follow the cache assignment, because the database handler is read from that
		// cache.
		this.dbHandler = cache.dbHandler;
		this.varHandler = varHandler;
		this.typeChecker = new TypeChecker(cache);
	}

	// escapes a value for use inside a quoted SQL string literal
	private static String escapeSql(String text) {
		if (text == null) return null;
		// Null passes through as null; otherwise backslashes are doubled and single quotes
		// doubled, e.g. it's becomes it''s and a\b becomes a\\b.
		return text.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Adds or replaces one attribute for a set of objects or correspondences.
	 * 
	 * @param varName
	 *            name of an ObjectInstances, AggregatedObjectsId,
	 *            MappingResultId, or AggregatedMappingResultId variable
	 * @param attributeName
	 *            name of the new/modified attribute
	 * @param value
	 *            new value of the attribute as a function over the corresponding
	 *            sources
	 * @throws UnknownVariableException
	 *             if the variable is unknown
	 * @throws WrongTypeException
	 *             if the variable type is something else than ObjectInstancesId,
	 *             AggregatedObjectsId, MappingResultId, or
	 *             AggregatedMappingResultId
	 * @throws DuplicateVariableException
	 *             if a new variable is created which already exists
	 * @throws CacheExecutionException 
	 * @throws UnknownSourceException 
	 * @throws OperatorExecutionException 
	 */
	public void setAttr2(String varName, String attributeName, String value)
			throws UnknownVariableException, WrongTypeException, DuplicateVariableException, 
			CacheExecutionException, OperatorExecutionException, UnknownSourceException {
		Object varValue = varHandler.loadVariable(varName);
		
		// this allows to use an extent as an alias for all its objects
		// essentially, a new variable is created for all objects of the
		// extent which is stored in the database
		if (varValue instanceof AggregatedObjectsId) {
			// Storing and reloading under the same name means the dispatch below acts on the type
			// the store left for that name, not on the one first loaded.
			varHandler.storeVariable(varName, varValue, false);
			varValue = varHandler.loadVariable(varName);
		}
		
		// process the operator depending on the variable type
		if (varValue instanceof ObjectInstancesId)
			setAttr2((ObjectInstancesId)varValue, attributeName, value);
		else if (varValue instanceof MappingResultId)
			setAttr2((MappingResultId)varValue, attributeName, value, varName);
		else if (varValue instanceof AggregatedObjectsId)
			setAttr2((AggregatedObjectsId)varValue, attributeName, value);
		else if (varValue instanceof AggregatedMappingResultId)
			setAttr2((AggregatedMappingResultId)varValue, attributeName, value, 
					varName);
		else throw new WrongTypeException("WrongTypeException: Operator setAttr2 " +
				"can only be applied for MR, AO, and AMR.");
	}
	
	/**
	 * Adds or replaces one attribute for a set of objects.
	 * 
	 * @param objects
	 *            object set
	 * @param attributeName
	 *            name of the new/modified attribute
	 * @param value
	 *            new value of the attribute as a function over the corresponding
	 *            sources
	 * @throws OperatorExecutionException 
	 */
	public void setAttr2(ObjectInstancesId objects, String attributeName, 
			String value) throws OperatorExecutionException {

		// An empty set does nothing; this also keeps the delete below from getting an empty IN
		// list.
		if (objects.size() == 0) return;
		
		try {			
			// store the object => returnvarId of object is updated
			opsDB.storeObjectInstances(objects, 0, true);

			// sqlStmt[1] is the value expression placed in the select list and sqlStmt[0] the rest
			// of the query after it; the value is evaluated on the domain side.
			String[] sqlStmt = opsDB.buildQuery(value, "domain", false, null, 0);
	
			StringBuffer sql = new StringBuffer();
			sql.append("insert ignore into attribute ");
			sql.append("(attr_objectid_fk, attr_name, attr_value) ");
			// The attribute name is embedded as a quoted literal, hence escaped; the value is
			// embedded as an SQL expression, not as a literal.
			sql.append("select opmr_inputobjectid_fk, '" + escapeSql(attributeName) + "', " + 
					sqlStmt[1] + " " + sqlStmt[0]);
	
			// store the result in the database
			String[] execSQL = new String[2];
			// Old values of this attribute for exactly these objects are deleted first, so the
			// insert that follows replaces them; insert ignore skips rows whose key already exists
			// instead of failing.
			execSQL[0] = "delete from attribute where attr_name = '" + escapeSql(attributeName) + 
				"' and attr_objectid_fk in (" + objects.getIdList() + ")";
			execSQL[1] = sql.toString();
			// Both statements go to the handler together, delete before insert.
			dbHandler.executeDml(execSQL);
		}
		catch (SQLException e) {
			throw new OperatorExecutionException("Operator setAttr: Could not " +
					"execute query.\n" + e.toString());
		}
		catch (UnknownSourceException e) {
			throw new OperatorExecutionException("Operator setAttr: " +
					"UnknownSourceException.\n" + e.toString());
		}
	}
	
	/**
	 * Adds or replaces one attribute for a set of correspondences.
	 * 
	 * @param mapResult
	 *            mapping result
	 * @param attributeName
	 *            name of the new/modified attribute ('_confidence' or '_occurence')
	 * @param value
	 *            new value of the attribute as a function over the corresponding
	 *            sources
	 * @param varName
	 * 				name of the variable to which the result will be assigned
	 * @throws OperatorExecutionException 
	 * @throws UnknownSourceException 
	 * @throws CacheExecutionException 
	 * @throws DuplicateVariableException 
	 */
	public void setAttr2(MappingResultId mapResult, String attributeName, String value,
			String varName) throws OperatorExecutionException, UnknownSourceException, 
			DuplicateVariableException, CacheExecutionException {

		if (mapResult.correspondences.size() == 0) return;
		try {
			// The store flags come from case-insensitive tokens in the value; "[_JD" has no
			// closing bracket, so any token with that prefix sets its flag.
			String valueUp = value.toUpperCase();
			opsDB.storeMappingResult(mapResult, 0, true, valueUp.contains("[_JD"), 
				valueUp.contains("[_NOOFMATCHES]"), valueUp.contains("[_TOP]"));

			// Built after the store, so the query reads the mapping result just stored.
			String[] sqlStmt = opsDB.buildQuery(value, null, false, null, 0);

			// Only these two names are accepted, ignoring case; "_occurence" must be spelled with
			// a single r.
			if (!attributeName.equalsIgnoreCase("_confidence") &&
				!attributeName.equalsIgnoreCase("_occurence"))
			throw new OperatorExecutionException("Operator setAttr: Only confidence " +
					"or occurence (instead of" + attributeName + ") can be set for MR.");
			
			StringBuffer sql = new StringBuffer();
			// Columns go to the conversion below as input, output, confidence, occurence, mapping
			// result id; only the chosen column is replaced by the computed expression, the other
			// keeps its stored value.
			sql.append("select opmr_inputobjectid_fk, opmr_outputobjectid_fk, ");
			sql.append((attributeName.equalsIgnoreCase("_confidence")?sqlStmt[1]:"opmr_confidence") + ", ");
			sql.append((attributeName.equalsIgnoreCase("_occurence")?sqlStmt[1]:"opmr_occurence"));
			sql.append(", opmr_mapresultid_fk ");
			sql.append(sqlStmt[0]);
			
			ResultSet sqlResult = dbHandler.executeSelect(sql.toString());
			// The result is a new mapping result with the original input and output sources; it
			// replaces the variable, and the attribute tables are not written.
			MappingResultId result = cache.convertResultsetToMappingResultId(sqlResult, 
					mapResult.inputLDSId, mapResult.outputLDSId);
			dbHandler.closeStatement(sqlResult);
			// store result in variable
			varHandler.storeVariableMappingResultId(varName, result);
		}
		catch (SQLException e) {
			throw new OperatorExecutionException("Operator setAttr: Could not " +
					"execute query.\n" + e.toString());
		}
	}	

	private void setAttr2(AggregatedObjectsId aggObjects, String attributeName, String value) 
			throws OperatorExecutionException {
		
		// Empty sets return before the storage check, so an unstored empty AO is not an error.
		if (aggObjects.size() == 0) return;
		// A negative attrVarId marks an AO with no database copy; fused attributes are keyed by
		// this id.
		if (aggObjects.attrVarId < 0) 
			throw new OperatorExecutionException("OperatorExecutionException: AO " +
					"must be stored in database.");
	
		try {			
			// store the object => returnvarId of object is updated
			opsDB.storeAggregatedObjects(aggObjects, 0, true);

			String[] objecttypes = new String[1];
			objecttypes[0] = cache.objecttypesById[aggObjects.objecttypeId];
			String[] sqlStmt = opsDB.buildQuery(value, "domain", false, objecttypes, 
					aggObjects.attrVarId);
	
			StringBuffer sql = new StringBuffer();
			sql.append("insert ignore into attribute_fused ");
			sql.append("(attr_varid_fk, attr_sameid_fk, attr_name, attr_value) ");
			// Grouping by same id yields one row per aggregated object, so the value expression
			// must reduce its member objects to a single value.
			sql.append("select " + aggObjects.attrVarId + 
				", opmr_inputsameid_fk, '" + escapeSql(attributeName) + "', " + 
				sqlStmt[1] + " " + sqlStmt[0] + " group by opmr_inputsameid_fk");
	
			// store the result in the database
			String[] execSQL = new String[2];
			// The delete is scoped to this variable id, so the same attribute on other AO
			// variables is left alone.
			execSQL[0] = "delete from attribute_fused where attr_varid_fk = " +
				aggObjects.attrVarId + " and attr_name = '" + escapeSql(attributeName) + 
				"' and attr_sameid_fk in (" + aggObjects.getSameIdList() + ")";
			execSQL[1] = sql.toString();
			dbHandler.executeDml(execSQL);
		}
		catch (SQLException e) {
			throw new OperatorExecutionException("Operator setAttr: Could not " +
					"execute query.\n" + e.toString());
		}
		catch (UnknownSourceException e) {
			throw new OperatorExecutionException("Operator setAttr: " +
					"UnknownSourceException.\n" + e.toString());
		}
	}	
	
	private void setAttr2(AggregatedMappingResultId aggMapResult, String attributeName,
			String value, String varName) throws DuplicateVariableException, 
			CacheExecutionException, OperatorExecutionException, UnknownSourceException {

		// The name is checked before the empty test, so a wrong name is rejected even for an empty
		// result.
		if (!attributeName.equalsIgnoreCase("_confidence") &&
				!attributeName.equalsIgnoreCase("_occurence"))
			throw new OperatorExecutionException("Operator setAttr2: Only confidence " +
					"or occurence (instead of " + attributeName + ") can be set " +
					"for AMR.");
		
		if (aggMapResult.size() == 0) return;

		// a constant value is set directly without the database; otherwise
		// the value is computed via SQL
		try {
			// If the value parses as a number, every correspondence gets it in memory and the
			// database is not used; e.g. "0.8" sets all confidences to 0.8. The input object
			// itself is changed and stored under varName.
			if (attributeName.equalsIgnoreCase("_confidence")) {
				float floatValue = Float.valueOf(value);
				for (CorrespondenceIds corr : aggMapResult.correspondences.keySet())
					aggMapResult.correspondences.get(corr).confidence = floatValue;
			}
			else {
				// Integer parsing rejects "1.5", so a fractional occurrence falls through to the
				// SQL path below.
				int intValue = Integer.valueOf(value);
				for (CorrespondenceIds corr : aggMapResult.correspondences.keySet())
					aggMapResult.correspondences.get(corr).occurrence = intValue;
			}
			// store result in variable
			varHandler.storeVariableAggregatedMappingResultId(varName, aggMapResult);
		}
		catch (NumberFormatException e) {
			// Any value that does not parse is treated as an SQL expression; correspondences are
			// processed 10000 per batch.
			int batchSize = 10000;
			try {
				String valueUp = value.toUpperCase();
				String[] objecttypes = new String[2];
				objecttypes[0] = cache.objecttypesById[aggMapResult.inputObjecttypeId];
				objecttypes[1] = cache.objecttypesById[aggMapResult.outputObjecttypeId];
				// The query text is built once and reused for every batch.
				String[] sqlStmt = opsDB.buildQuery(value, null, false, objecttypes, 0,
						aggMapResult.inputObjects.attrVarId, aggMapResult.outputObjects.attrVarId, false);
				AggregatedMappingResultId result = new AggregatedMappingResultId(
						aggMapResult.inputObjects, aggMapResult.outputObjects);
				
				// split up computation into batches
				for (AggregatedMappingResultId currMap : aggMapResult.split(batchSize, false)) {
					// Each batch is stored right before the query that reads it.
					opsDB.storeAggregatedMappingResult(currMap, 0, true, false, 
							valueUp.contains("[_JD"), valueUp.contains("[_NOOFMATCHES]"), 
							valueUp.contains("[_TOP]"));

					StringBuffer sql = new StringBuffer();
					sql.append("select opmr_inputsameid_fk, opmr_outputsameid_fk, ");
					sql.append((attributeName.equalsIgnoreCase("_confidence")?sqlStmt[1]:"opmr_confidence") + ", ");
					sql.append((attributeName.equalsIgnoreCase("_occurence")?sqlStmt[1]:"opmr_occurence"));
					sql.append(" ");
					// Grouping by the pair of same ids yields one correspondence per pair of
					// aggregated objects.
					sql.append(sqlStmt[0] + " group by opmr_inputsameid_fk, opmr_outputsameid_fk");
					
					ResultSet sqlResult = dbHandler.executeSelect(sql.toString());
					AggregatedMappingResultId currResult = cache.convertResultsetToAggregatedMappingResultId(sqlResult, 
							aggMapResult.inputObjects, aggMapResult.outputObjects);
					dbHandler.closeStatement(sqlResult);
					// Batch results are merged into one new result; a key present in several
					// batches keeps the value of the last one.
					result.correspondences.putAll(currResult.correspondences);
				}
				// store result in variable
				varHandler.storeVariableAggregatedMappingResultId(varName, result);
			}
			catch (SQLException e1) {
				// SQL failures on this path surface as CacheExecutionException, unlike the other
				// operators here.
				throw new CacheExecutionException("Operator setAttr2: Could not " +
						"execute query.\n" + e1.toString());
			}
		}
	}	
	
	/**
	 * Adds or replaces one aggregated attribute for the objects of a mapping
	 * result.
	 * 
	 * @param varName
	 *            name of a MappingResultId or AggregatedMappingResultId variable
	 * @param attributeName
	 *            name of the new/modified attribute
	 * @param groupFunction
	 *            function which returns a single value over the corresponding
	 *            sources for each set
	 * @throws OperatorExecutionException 
	 * @throws UnknownVariableException 
	 * @throws WrongTypeException 
	 * @throws DuplicateVariableException 
	 * @throws CacheExecutionException 
	 */
	public void groupAttr2(String varName, String attributeName, String groupFunction)
			throws OperatorExecutionException, UnknownVariableException, 
			WrongTypeException, DuplicateVariableException, CacheExecutionException {
		Object varValue = varHandler.loadVariable(varName);
		// Every variable is stored and reloaded before dispatch; on the reloaded value AMR is
		// checked first and MR second.
		varHandler.storeVariable(varName, varValue, false);
		varValue = varHandler.loadVariable(varName);
		if (varValue instanceof AggregatedMappingResultId)
			groupAttr2((AggregatedMappingResultId)varValue, attributeName, groupFunction);
		else if (varValue instanceof MappingResultId)
			groupAttr2((MappingResultId)varValue, attributeName, groupFunction);
		else
			throw new WrongTypeException("WrongTypeException: Operator setAttr2 " +
					"can only be applied for AO.");
	}

	/**
	 * Adds or replaces one aggregated attribute for the domain objects of a
	 * mapping result.
	 * 
	 * @param mapResult
	 *            mapping result
	 * @param attributeName
	 *            name of the new/modified attribute
	 * @param groupFunction
	 *            function which returns a single value over the corresponding
	 *            sources for each set
	 * @throws OperatorExecutionException 
	 */
	public void groupAttr2(MappingResultId mapResult, String attributeName, String groupFunction)
			throws OperatorExecutionException {
	
		// An empty result does nothing; this keeps the IN list of the delete non-empty.
		if (mapResult.correspondences.size() == 0) return;
		
		try {			
			String groupUp = groupFunction.toUpperCase();
			opsDB.storeMappingResult(mapResult, 0, true, groupUp.contains("[_JD"), 
					groupUp.contains("[_NOOFMATCHES]"), groupUp.contains("[_TOP]"));

			// The function is evaluated on the range side and grouped by input object, so each
			// domain object gets one value over all its matched range objects; e.g. domain object
			// 5 matched to 7 and 9 gets a single row.
			String[] sqlStmt = opsDB.buildQuery(groupFunction, "range", false, null, 0);
	
			StringBuffer sql = new StringBuffer();
			sql.append("insert ignore into attribute ");
			sql.append("(attr_objectid_fk, attr_name, attr_value) ");
			sql.append("select opmr_inputobjectid_fk, '" + escapeSql(attributeName) + "', " + 
					sqlStmt[1] + " " + sqlStmt[0] + " group by opmr_inputobjectid_fk");
	
			// store the result in the database
			String[] execSQL = new String[2];
			// Only the domain objects of this mapping result lose their old value before the
			// insert.
			execSQL[0] = "delete from attribute where attr_name = '" + escapeSql(attributeName) + 
				"' and attr_objectid_fk in (" + mapResult.domain().getIdList() + ")";
			execSQL[1] = sql.toString();
			dbHandler.executeDml(execSQL);
		}
		catch (SQLException e) {
			throw new OperatorExecutionException("Operator groupAttr: Could not " +
					"execute query.\n" + e.toString());
		}
		catch (UnknownSourceException e) {
			throw new OperatorExecutionException("Operator groupAttr: " +
					"UnknownSourceException.\n" + e.toString());
		}
	}
	
	/**
	 * Adds or replaces one aggregated attribute for the domain objects of an
	 * aggregated mapping result.
	 * 
	 * @param aggMapResult
	 *            aggregated mapping result
	 * @param attributeName
	 *            name of the new/modified attribute
	 * @param groupFunction
	 *            function which returns a single value over the corresponding
	 *            sources for each set
	 * @throws OperatorExecutionException 
	 */
	public void groupAttr2(AggregatedMappingResultId aggMapResult, 
		String attributeName, String groupFunction) 
		throws OperatorExecutionException {

		if (aggMapResult.size() == 0) return;
		
		try {			
			String groupUp = groupFunction.toUpperCase();
			opsDB.storeAggregatedMappingResult(aggMapResult, 0, true, true, 
					groupUp.contains("[_JD"), groupUp.contains("[_NOOFMATCHES]"), 
					groupUp.contains("[_TOP]"));

			String[] objecttypes = new String[2];
			objecttypes[0] = cache.objecttypesById[aggMapResult.inputObjecttypeId];
			objecttypes[1] = cache.objecttypesById[aggMapResult.outputObjecttypeId];
			// Range attributes are read through the output objects' variable id.
			String[] sqlStmt = opsDB.buildQuery(groupFunction, "range", false, 
					objecttypes, aggMapResult.outputObjects.attrVarId, 0, 
					aggMapResult.outputObjects.attrVarId, true);
	
			StringBuffer sql = new StringBuffer();
			sql.append("insert ignore into attribute_fused ");
			sql.append("(attr_varid_fk, attr_sameid_fk, attr_name, attr_value) ");
			// Values are written under the input objects' variable id, one per domain same id, so
			// they become fused attributes of the domain AO.
			sql.append("select " + aggMapResult.inputObjects.attrVarId + 
				", opmr_inputsameid_fk, '" + escapeSql(attributeName) + "', " + 
				sqlStmt[1] + " " + sqlStmt[0] + " group by opmr_inputsameid_fk");
	
			// store the result in the database
			String[] execSQL = new String[2];
			// The delete is limited to the input variable id and its same ids.
			execSQL[0] = "delete from attribute_fused where attr_varid_fk = " +
				aggMapResult.inputObjects.attrVarId + " and attr_name = '" + escapeSql(attributeName) + 
				"' and attr_sameid_fk in (" + aggMapResult.inputObjects.getSameIdList() + ")";
			execSQL[1] = sql.toString();
			dbHandler.executeDml(execSQL);
		}
		catch (SQLException e) {
			throw new OperatorExecutionException("Operator groupAttr: Could not " +
					"execute query.\n" + e.toString());
		}
		catch (UnknownSourceException e) {
			throw new OperatorExecutionException("Operator groupAttr: " +
					"UnknownSourceException.\n" + e.toString());
		}
	}
}
