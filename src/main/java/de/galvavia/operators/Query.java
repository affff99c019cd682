package de.galvavia.operators;

import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.mapping.CacheDB;
import de.galvavia.mapping.MappingHandler;
import de.galvavia.model.AbstractMappingResultId;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.CorrespondenceMeta;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.repository.ExecutionPlanner;
import de.galvavia.utils.DatabaseHandler;
import de.galvavia.utils.array.StringArray;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class provides galvaVia query operations on object instances and mapping sets.
 */

public class Query {

	private TypeChecker typeChecker;
	private MappingHandler mapHandler;
	private ExecutionPlanner execPlanner;
	private SetManipulation opsSet;
	private OperatorDB opsDB;
	public CacheDB cache;
	private DatabaseHandler dbHandler;

	/**
	 * The planner, mapping handler and cache are taken from opsDB, and dbHandler from that cache,
	 * so this class shares them with opsDB.
	 */
	public Query (OperatorDB opsDB, SetManipulation opsSet){
		this.opsDB = opsDB;
		this.execPlanner = opsDB.execPlanner;
		this.mapHandler = opsDB.mapHandler;
		this.opsSet = opsSet;
		this.cache = opsDB.cache;
		this.dbHandler = cache.dbHandler;
		this.typeChecker = new TypeChecker (cache);
	}


	// ********************************
	// * Query ObjectInstances	*
	// ********************************
	
	/**
	 * This operation can be used to execute query mappings (such as a keyword search). Query mappings are executed on source objectTypes, yielding a set of object instances.
	 * @param objecttype 
	 * @param datasource
	 * @param query
	 * @return
	 * @throws OperatorExecutionException
	 * @throws WrongTypeException 
	 */
	public ObjectInstancesId queryInstances(String objecttype, String datasource, String query) throws OperatorExecutionException, WrongTypeException {

		// A single query is wrapped in a list so that the list overload does all the work.
		ArrayList<String> queries = new ArrayList<String>();
		queries.add(query);
		return (queryInstances(objecttype, datasource, queries));
		
	}
	/***
	 * This operation can be used to execute query mappings (such as a keyword search). Query mappings are executed on source objectTypes, yielding a set of object instances.
	 * @param objecttype
	 * @param datasource
	 * @param queries
	 * @return ObjectInstancesId
	 * @throws OperatorExecutionException
	 * @throws WrongTypeException
	 */
	public ObjectInstancesId queryInstances(String objecttype, String datasource, ArrayList<String> queries) throws OperatorExecutionException, WrongTypeException {

//		check inputs
		if (queries.size() == 0) throw new OperatorExecutionException ("OperatorExecutionException: operator queryInstances. No queries specified.");
		// determine query mappings
		String[] queryMappings;
		try {
			queryMappings = execPlanner.getQueryMapping(objecttype, datasource);
		} catch (Exception e) {
			throw new OperatorExecutionException ("OperatorExecutionException: operate queryInstances. Exception in getQueryMappngs for objecttype "+objecttype+" and datasource "+datasource+"\n"+e.toString());
		}

		// A null or empty mapping list fails here, so the loop below always runs at least once.
		if (queryMappings == null || queryMappings.length == 0) throw new OperatorExecutionException ("OperatorExecutionException: operate queryInstances. Could not find query mapping for objecttype "+objecttype+" and datasource "+datasource);

		// result stays null until the first mapping returns, and after that it grows by union with
		// each further result.
		ObjectInstancesId result = null;
		try {
			// execute all query mappings
			for (int count = 0; count < queryMappings.length; count++) {
//				 execute query mapping
				if (! mapHandler.getMapping(queryMappings[count]).mapDescr.isBulkMapping) {
					// A non-bulk mapping is executed once per query, while a bulk mapping receives
					// the whole list in one call.
					for (String query : queries) {
						ObjectInstancesId mapResult = mapHandler.executeQueryMapping(query, queryMappings[count]);
						// update mapResult
						result = ( result==null ? mapResult : opsSet.union(result, mapResult));
					}
				} else {
					ObjectInstancesId mapResult = mapHandler.executeBulkQueryMapping(queries, queryMappings[count]);
					// update mapResult
					result = ( result==null ? mapResult : opsSet.union(result, mapResult));
				}
			}
		} catch (Exception e){
			// Every exception from the loop, including WrongTypeException, is rethrown as
			// OperatorExecutionException carrying the original text.
			throw new OperatorExecutionException ("OperatorExecutionException: operator queryInstances\n"+e.toString());
		}
		
		return result;
	}

	/**
	 * This operation can be used to execute query patterns in galvaVia. The query pattern contains a part of the query and fill-out the missing part with values provided by a set of queryObjects.
	 * @param objecttype
	 * @param datasource
	 * @param queryObjects
	 * @param queryPattern
	 * @return
	 * @throws OperatorExecutionException
	 * @throws WrongTypeException 
	 */
	public ObjectInstancesId queryInstances(String objecttype, String datasource, ObjectInstancesId queryObjects, String queryPattern) throws OperatorExecutionException, WrongTypeException {
		try {
			ObjectInstancesId result = new ObjectInstancesId(cache.getLdsId(objecttype, datasource));

			// create query for each object 
			HashMap<Integer, String> queries = opsDB.buildMultipleQueries(queryObjects, queryPattern);

			// execute queries
			for (int domainId : queries.keySet()) {
				// The filled-in pattern of each query object runs as its own query. HashMap key
				// order is unspecified, so the queries run in no set order.
				result.objects.addAll(queryInstances(objecttype, datasource, queries.get(domainId)).objects);
			}
			return result;
		} catch (SQLException e){
			throw new OperatorExecutionException ("Operator queryInstances: Could not execute query.\n"+e.toString());
		} catch (UnknownSourceException e){
			throw new OperatorExecutionException ("Operator queryInstances: Could not find source.\n"+e.toString());
		}
	}

	/**
	 * This operation can be used to filter set of object instances according to some conditions. Conditions are defined on object attributes, yielding in a subset of the input objects.
	 * @param inputObjects
	 * @param condition
	 * @return
	 * @throws OperatorExecutionException
	 */
	public ObjectInstancesId queryInstances(ObjectInstancesId inputObjects, String condition) throws OperatorExecutionException {
		try {
			opsDB.storeObjectInstances (inputObjects, 0, true);

			// build SQL statement
			String[] sqlStmt = opsDB.buildQuery (condition, "domain", false, null, 0);
			String sql = "select opmr_inputobjectid_fk, opmr_inputconfidence " + sqlStmt[0] + " where " +sqlStmt[1];

			// execute query
			ResultSet sqlResult = dbHandler.executeSelect (sql);
			try {
				// The finally block closes the statement even when the conversion throws.
				return cache.convertResultsetToObjectInstancesId (sqlResult, inputObjects.ldsId);
			} finally {
				dbHandler.closeStatement(sqlResult);
			}
		} catch (SQLException e){
			throw new OperatorExecutionException ("Operator queryInstances: Could not execute query.\n"+e.toString());
		} catch (UnknownSourceException e){
			throw new OperatorExecutionException ("Operator queryInstances: UnknownSourceException.\n"+e.toString());
		}
	}

	/**
	 * This operation can be used to filter set of object instances according to some conditions. Compared to the <code>queryInstances(ObjectInstancesId inputObjects, String condition)</code> a condition pattern is used. 
	 * @param inputObjects
	 * @param queryObjects
	 * @param queryPattern
	 * @return
	 * @throws OperatorExecutionException
	 */
	public ObjectInstancesId queryInstances(ObjectInstancesId inputObjects, ObjectInstancesId queryObjects, String queryPattern) throws OperatorExecutionException {
		try {
			ObjectInstancesId result = new ObjectInstancesId(inputObjects.ldsId);

			// create query for each object 
			HashMap<Integer, String> queries = opsDB.buildMultipleQueries(queryObjects, queryPattern);

			// execute queries
			for (int domainId : queries.keySet()) {
				result.objects.addAll(queryInstances(inputObjects, queries.get(domainId)).objects);
			}
			return result;
		} catch (SQLException e){
			throw new OperatorExecutionException ("Operator queryInstances: Could not execute query.\n"+e.toString());
		}
	}

	/**
	 * This operation can be used to filter set of aggregated object instances according to some conditions. Conditions are defined on object attributes, yielding in a subset of the input objects.
	 * @param aggObjects
	 * @param condition
	 * @return
	 * @throws OperatorExecutionException
	 */
	public AggregatedObjectsId queryInstances(AggregatedObjectsId aggObjects, String condition) throws OperatorExecutionException {
		try {
			opsDB.storeAggregatedObjects (aggObjects, 0, true);

			// build SQL statement
			String[] objecttypes = new String[1];
			// objecttypesById is indexed by the objecttype id of the aggregated set.
			objecttypes[0] = cache.objecttypesById [aggObjects.objecttypeId];
			String[] sqlStmt = opsDB.buildQuery (condition, "domain", false, objecttypes, aggObjects.attrVarId);
			// Objects are grouped by their same id and the condition goes into the having clause,
			// so it is tested per group, not per single object.
			String sql = "select min(opmr_inputobjectid_fk), opmr_inputsameid_fk, min(opmr_inputldsid_fk) " + sqlStmt[0] + 
			" group by opmr_inputsameid_fk having " + sqlStmt[1];

			// execute query
			ResultSet sqlResult = dbHandler.executeSelect (sql);
			AggregatedObjectsId queryResult;
			try {
				queryResult = cache.convertResultsetToAggregatedObjectsId (sqlResult, aggObjects.objecttypeId);
			} finally {
				dbHandler.closeStatement(sqlResult);
			}
			
			// construct result
			AggregatedObjectsId result = new AggregatedObjectsId (aggObjects.objecttypeId);
			result.attrVarId = aggObjects.attrVarId;
			// The query returns only one min(...) representative per same id. The result is
			// rebuilt from the input, so each same id that passed keeps all its original objects.
			result.addAggregatedObjects (aggObjects, queryResult.same2Object.keySet(), false);
			return result;
		} catch (SQLException e){
			throw new OperatorExecutionException ("Operator queryInstances: Could not execute query.\n"+e.toString());
		} catch (UnknownSourceException e){
			throw new OperatorExecutionException ("Operator queryInstances: UnknownSourceException.\n"+e.toString());
		}
	}

	// *********************************
	// * Query MappingResultId	   	*
	// *********************************

	/**
	 * This operator can be used to generate a mapping result, by using an query pattern.
	 * @param objecttype
	 * @param datasource
	 * @param queryObjects
	 * @param queryPattern
	 * @return
	 * @throws OperatorExecutionException
	 * @throws WrongTypeException 
	 */
	public MappingResultId queryMapResult(String objecttype, String datasource, ObjectInstancesId queryObjects, String queryPattern) throws OperatorExecutionException, WrongTypeException {
		try {
			// The domain side is the source of the query objects; the range side is the lds of
			// objecttype and datasource.
			MappingResultId result = new MappingResultId(queryObjects.ldsId, cache.getLdsId(objecttype, datasource));

			// create a query for each object 
			HashMap<Integer, String> queries = opsDB.buildMultipleQueries(queryObjects, queryPattern);

			// execute queries
			for (int domainId : queries.keySet()) {
				ObjectInstancesId queryResult = queryInstances(objecttype, datasource, queries.get(domainId));
				for (int rangeId : queryResult.objects) {
					// Each object found for a query becomes a correspondence from the query
					// object's id to that object, with default meta data.
					result.correspondences.put(new CorrespondenceIds (domainId, rangeId), new CorrespondenceMeta());			
				}
			}
			return result;
		} catch (SQLException e){
			throw new OperatorExecutionException ("Operator queryInstances: Could not execute query.\n"+e.toString());
		} catch (UnknownSourceException e){
			throw new OperatorExecutionException ("Operator queryInstances: Could not find source.\n"+e.toString());
		}
	}

	/**
	 * This operator can be used to generate a mapping result, by using an query pattern.
	 * @param inputObjects
	 * @param queryObjects
	 * @param queryPattern
	 * @return
	 * @throws OperatorExecutionException
	 */
	public MappingResultId queryMapResult(ObjectInstancesId inputObjects, ObjectInstancesId queryObjects, String queryPattern) throws OperatorExecutionException {
		try {
			MappingResultId result = new MappingResultId(queryObjects.ldsId, inputObjects.ldsId);

			// create a query for each object 
			HashMap<Integer, String> queries = opsDB.buildMultipleQueries(queryObjects, queryPattern);
			// execute queries
			for (int domainId : queries.keySet()) {
				ObjectInstancesId queryResult = queryInstances(inputObjects, queries.get(domainId));
				for (int rangeId : queryResult.objects) {
					result.correspondences.put(new CorrespondenceIds (domainId, rangeId), new CorrespondenceMeta());			
				}
			}
			return result;
		} catch (SQLException e){
			throw new OperatorExecutionException ("Operator queryInstances: Could not execute query.\n"+e.toString());
		}
	}

	/**
	 * This operation can be used to filter correspondences of a mapping result according to some attribute value conditions.
	 * @param mapResult
	 * @param condition
	 * @return
	 * @throws OperatorExecutionException
	 */
	public MappingResultId queryMapResult(MappingResultId mapResult, String condition) throws OperatorExecutionException {

		MappingResultId result = new MappingResultId (mapResult.inputLDSId, mapResult.outputLDSId);

		// An empty input returns an empty result without touching the database.
		if (mapResult.size() == 0) return result;
		// check for conditions on confidence / topDelta
		String confQuery = condition.replaceAll(" ", "").toLowerCase();
		// Spaces are removed and the case is lowered first, so "[_Confidence] >= 0.8" also takes
		// the in-memory path.
		if (confQuery.startsWith("[_confidence]") || confQuery.startsWith("[_topdelta]")) {
			String strComp = confQuery.substring(confQuery.indexOf("]") + 1);
			// -1 marks that no comparison operator was found.
			int compare = -1;
			// The checks run in this order on purpose, because a later match overwrites an earlier
			// one. So "<=" replaces the LT set by "<", and ">=" replaces the GT set by ">". "=" is
			// tested last but only matches a string that starts with a bare "=".
			if (strComp.startsWith("<"))	compare = AbstractMappingResultId.LT;
			if (strComp.startsWith("<="))	compare = AbstractMappingResultId.LE;
			if (strComp.startsWith(">"))	compare = AbstractMappingResultId.GT;
			if (strComp.startsWith(">="))	compare = AbstractMappingResultId.GE;
			if (strComp.startsWith("="))	compare = AbstractMappingResultId.EQ;

			if (compare != -1) {
//				 extract number
				strComp = strComp.substring(compare == AbstractMappingResultId.LE || compare == AbstractMappingResultId.GE ? 2 : 1);
				// If the number does not parse, the method falls through to the database filter
				// below with the original, unmodified condition. The same happens when no operator
				// was recognised above.
				try {
					float conf = Float.valueOf(strComp);
					if (confQuery.startsWith("[_confidence]")) {
						// use optimized query
						return mapResult.filterByConf(compare, conf);
					} else if (confQuery.startsWith("[_topdelta]")) {
						// use optimized query
						return mapResult.filterByTopDelta(compare, conf);
					}
				} catch (NumberFormatException e){}
			}
		}

		// all other conditions: we filter out the correspondences within the database
		int batchSize = 10000;
		try {
			// build query statement
			String condUp = condition.toUpperCase ();
			String[] sqlStmt = opsDB.buildQuery (condition, null, false, null, 0);
			String sql = "select opmr_inputobjectid_fk, opmr_outputobjectid_fk, opmr_confidence, opmr_occurence, opmr_mapresultid_fk " + sqlStmt[0] + " where " +sqlStmt[1];


			// The same statement is run once per batch of at most 10000 correspondences, each time
			// right after that batch is stored. All batch results are merged into one map, so a
			// correspondence key seen twice keeps the last value.
			for (MappingResultId currMap : mapResult.split (batchSize))  {
				// contains is case sensitive, which is why the upper-cased copy is tested. Each
				// flag is set only when the condition mentions that token.
				opsDB.storeMappingResult (currMap, 0, true, condUp.contains("[_JD"), condUp.contains("[_NOOFMATCHES]"), condUp.contains("[_TOP]"));

				// execute query
				ResultSet sqlResult = dbHandler.executeSelect (sql);
				try {
					result.correspondences.putAll (cache.convertResultsetToMappingResultId (sqlResult, mapResult.inputLDSId, mapResult.outputLDSId).correspondences);
				} finally {
					dbHandler.closeStatement(sqlResult);
				}
			}

			return result;
		} catch (SQLException e){
			throw new OperatorExecutionException ("Operator queryMapResult: Could not execute query.\n"+e.toString());
		} catch (UnknownSourceException e){
			throw new OperatorExecutionException ("Operator queryMapResult: UnknownSourceException.\n"+e.toString());
		}
	}

	// *** Query of mapping result with fused attributes ***
	/**
	 * Provides a similiar functionality to the queryMapResult and allows also to reference attributes of the domain and range object.
	 * @param mapResult
	 * @param condition
	 * @param objectTypes
	 * @param attrDomainVarId
	 * @param attrRangeVarId
	 * @param inputSameId
	 * @param outputSameId
	 * @param inputLDSId
	 * @param outputLDSId
	 * @return
	 * @throws OperatorExecutionException
	 */
	public MappingResultId queryMapResultWithFusedAttributes (MappingResultId mapResult, String condition, String[] objectTypes, int attrDomainVarId, int attrRangeVarId, int inputSameId, int outputSameId, int inputLDSId, int outputLDSId) throws OperatorExecutionException {
		try {
			// build query statement
			String condUp = condition.toUpperCase();
			opsDB.storeMappingResult (mapResult, 0, true, condUp.contains("[_JD"), condUp.contains("[_NOOFMATCHES]"), condUp.contains("[_TOP]"));
			// -1 is passed where the other calls in this class pass an attribute variant id of 0.
			String[] sqlStmt = opsDB.buildQuery (condition, null, false, objectTypes, -1, attrDomainVarId, attrRangeVarId, true);

			String execSQL[] = new String[4];
			// These updates have no where clause and set the column on every row of op_mapresult.
			// They run after storeMappingResult so that the stored rows carry the given ids when
			// the select below runs.
			execSQL[0] = "update op_mapresult set opmr_inputsameid_fk = " + inputSameId;
			execSQL[1] = "update op_mapresult set opmr_outputsameid_fk = " + outputSameId;
			execSQL[2] = "update op_mapresult set opmr_inputldsid_fk = " + inputLDSId;
			execSQL[3] = "update op_mapresult set opmr_outputldsid_fk = " + outputLDSId;
			dbHandler.executeDml (execSQL);

			String sql = "select opmr_inputobjectid_fk, opmr_outputobjectid_fk, opmr_confidence, opmr_occurence, opmr_mapresultid_fk " + sqlStmt[0] + " where " +sqlStmt[1];

			// execute query
			ResultSet sqlResult = dbHandler.executeSelect (sql);
			try {
				return cache.convertResultsetToMappingResultId (sqlResult, mapResult.inputLDSId, mapResult.outputLDSId);
			} finally {
				dbHandler.closeStatement (sqlResult);
			}
		} catch (SQLException e){
			throw new OperatorExecutionException ("Operator queryMapResult: Could not execute query.\n"+e.toString());
		} catch (UnknownSourceException e){
			throw new OperatorExecutionException ("Operator queryMapResult: UnknownSourceException.\n"+e.toString());
		}
	}

	// *** Query mapping result based on aggregated mapping result condition ***   
	/**
	 * This operation can be used to filter correspondences according to derived object attributes. First, all correspondences of a mapping result with same input objects are summarized (e.g., the set of all correspondences of all IBM Laptop objects). Second, condition is computed on a derived object attribute (e.g., the number of correspondences) of the summarized objects. The correspondences are kept that match the condition. 
	 * @param aggMapResult
	 * @param condition
	 * @return
	 * @throws OperatorExecutionException
	 */
	public AggregatedMappingResultId queryMapResult(AggregatedMappingResultId aggMapResult, String condition) throws OperatorExecutionException {
		int batchSize = 10000; 

		try{
			// build SQL statement
			String condUp = condition.toUpperCase();
			String[] objecttypes = new String [2];
			objecttypes[0] = cache.objecttypesById [aggMapResult.inputObjecttypeId];
			objecttypes[1] = cache.objecttypesById [aggMapResult.outputObjecttypeId];
			StringArray usedAttributes = new StringArray();
			String[] sqlStmt = opsDB.buildQuery (condition, null, false, objecttypes, 0, aggMapResult.inputObjects.attrVarId, aggMapResult.outputObjects.attrVarId, false, usedAttributes);
			// Grouping by input and output same id tests the condition once per pair of aggregated
			// objects.
			String sql = "select opmr_inputsameid_fk, opmr_outputsameid_fk, opmr_confidence, opmr_occurence " + sqlStmt[0] + " group by opmr_inputsameid_fk, opmr_outputsameid_fk having " + sqlStmt[1];

			// check which attributes are used in the condition
			boolean usesObjAttr = false;
			// usedAttributes is filled by the buildQuery call above, so this loop has to follow
			// it. One attribute starting with "domain." or "range." is enough to set the flag.
			for (int count = 0; count < usedAttributes.size(); count++){
				usesObjAttr |= usedAttributes.get(count).startsWith("domain.");
				usesObjAttr |= usedAttributes.get(count).startsWith("range.");
			}

			AggregatedMappingResultId result = new AggregatedMappingResultId (aggMapResult.inputObjects, aggMapResult.outputObjects);
			for (AggregatedMappingResultId currMap : aggMapResult.split (batchSize, usesObjAttr)){
				// true ^ usesObjAttr is simply the negation of usesObjAttr.
				opsDB.storeAggregatedMappingResult (currMap, 0, true, true ^ usesObjAttr, condUp.contains("[_JD"), condUp.contains("[_NOOFMATCHES]"), condUp.contains("[_TOP]"));
				// execute query
				ResultSet sqlResult = dbHandler.executeSelect (sql);
				try {
					result.correspondences.putAll (cache.convertResultsetToAggregatedMappingResultId (sqlResult, aggMapResult.inputObjects, aggMapResult.outputObjects).correspondences);
				} finally {
					dbHandler.closeStatement(sqlResult);
				}
			}
			return result;	
		} catch (SQLException e){
			throw new OperatorExecutionException ("Operator queryMapResult: Could not execute query.\n"+e.toString());
		}catch (UnknownSourceException e){
			throw new OperatorExecutionException ("Operator queryMapResult: UnknownSourceException.\n"+e.toString());
		}
	}

	// *** joinMapResult ***
	/**
	 * This operation can be used to join set of object instances with each other pairwise, according to the objects' attributes.
	 * @param left
	 * @param right
	 * @param condition
	 * @return
	 * @throws OperatorExecutionException
	 */
	public MappingResultId joinMapResult(ObjectInstancesId left, ObjectInstancesId right, String condition) throws OperatorExecutionException {
		try {
			opsDB.storeObjectInstances (left, 0, true);
			// left is stored in slot 0 and right in slot 1, and only the first call passes true.
			// The select names its columns through leftobject and rightobject.
			opsDB.storeObjectInstances (right, 1, false);

			// build SQL statement
			String[] sqlStmt = opsDB.buildQuery (condition, null, true, null, 0);
			// The constants 1, 1 and -1 fill the confidence, occurrence and mapping result id
			// columns. This gives the same five-column layout that the other mapping result
			// queries select.
			String sql = "select leftobject.opmr_inputobjectid_fk, rightobject.opmr_inputobjectid_fk, 1, 1, -1 " + sqlStmt[0] + " where " +sqlStmt[1];
			System.out.println (sql);
			// execute query
			ResultSet sqlResult = dbHandler.executeSelect (sql);
			try {
				return cache.convertResultsetToMappingResultId (sqlResult, left.ldsId, right.ldsId);
			} finally {
				dbHandler.closeStatement (sqlResult);
			}
		} catch (SQLException e){
			throw new OperatorExecutionException ("Operator joinMapResult: Could not execute query.\n"+e.toString());
		} catch (UnknownSourceException e){
			throw new OperatorExecutionException ("Operator joinMapResult: UnknownSourceException.\n"+e.toString());
		}
	}

	// *** Sort operations ***
	
	/**
	 * This operation can be used to order instances according to their attribute values.
	 * @param inputObjects
	 * @param orderBy
	 * @return
	 * @throws OperatorExecutionException
	 */
	public ObjectInstancesId sort (ObjectInstancesId inputObjects, String orderBy) throws OperatorExecutionException {
		try {
			opsDB.storeObjectInstances (inputObjects, 0, true);

			// build SQL statement
			String[] sqlStmt = opsDB.buildQuery (orderBy, "domain", false, null, 0);
			// orderBy goes through the same buildQuery as a condition, and its second part becomes
			// the order by clause instead of a where clause.
			String sql = "select opmr_inputobjectid_fk, opmr_inputconfidence " + sqlStmt[0] + " order by " +sqlStmt[1];

			// execute query
			ResultSet sqlResult = dbHandler.executeSelect (sql);
			try {
				return cache.convertResultsetToObjectInstancesId (sqlResult, inputObjects.ldsId);
			} finally {
				dbHandler.closeStatement(sqlResult);
			}
		} catch (SQLException e){
			throw new OperatorExecutionException ("Operator queryInstances: Could not execute query.\n"+e.toString());
		} catch (UnknownSourceException e){
			throw new OperatorExecutionException ("Operator queryInstances: UnknownSourceException.\n"+e.toString());
		}
	}

	/**
	 * This operation can be used to order the correspondences of a matching result according to their attribute values.
	 * @param mapResult
	 * @param orderBy
	 * @return
	 * @throws OperatorExecutionException
	 */
	public MappingResultId sort (MappingResultId mapResult, String orderBy) throws OperatorExecutionException {
		try {

			// build SQL statement
			String orderByUp = orderBy.toUpperCase();
			opsDB.storeMappingResult (mapResult, 0, true, orderByUp.contains("[_JD"), orderByUp.contains("[_NOOFMATCHES]"), orderByUp.contains("[_TOP]"));
			String[] sqlStmt = opsDB.buildQuery (orderBy, null, false, null, 0);
			String sql = "select opmr_inputobjectid_fk, opmr_outputobjectid_fk, opmr_confidence, opmr_occurence, opmr_mapresultid_fk  " + sqlStmt[0] + " order by " +sqlStmt[1];

			// execute query
			ResultSet sqlResult = dbHandler.executeSelect (sql);
			try {
				return cache.convertResultsetToMappingResultId (sqlResult, mapResult.inputLDSId, mapResult.outputLDSId);
			} finally {
				dbHandler.closeStatement (sqlResult);
			}
		} catch (SQLException e){
			throw new OperatorExecutionException ("Operator sort: Could not execute query.\n"+e.toString());
		} catch (UnknownSourceException e){
			throw new OperatorExecutionException ("Operator sort: UnknownSourceException.\n"+e.toString());
		}
	}
}
