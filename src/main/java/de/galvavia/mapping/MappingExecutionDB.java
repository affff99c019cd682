package de.galvavia.mapping;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.CacheInitializationException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.export.ObjectDB;
import de.galvavia.export.java.Correspondence;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.properties.PropertyFileReader;
import de.galvavia.utils.DatabaseHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Database access for mapping execution: stores and loads mapping and query results in the cache.
 */
public class MappingExecutionDB {
	/** Connection to cache database */
	private DatabaseHandler dbHandler;
	/** CacheDB to access functions of cache */
	public CacheDB cache;
	/** ObjectDB to access functions of object database */
	protected ObjectDB objectDB;
	/** Precompiled statements to store and load results in cache */
	private PreparedStatement prepSQLStoreMappingResult, prepSQLStoreQueryResult, prepSQLAttribute, 
			prepSQLGetQueryResult, prepSQLDeleteQueryResult;
	/** Arrays of precompiled statements for different IMappingDescription */
	private PreparedStatement[] prepSQLObjecttype, prepSQLMappingtype, prepSQLDatasource, prepSQLLDS, prepSQLMapping;
	/** Sql statements to store objects and mapping to cache */
	private String[] sqlStoreObjectInstances, sqlStoreMappingResults, sqlStoreQueryResults;
	/** Stores the value of cache mode */
	private int cacheValue;
	/** Cache mode constants */
	public final int CACHEMODE_ON = 1, CACHEMODE_OFF = 2, CACHEMODE_ADD = 3;
	/** Size of blocks for sending data to cache */
	private final int STOREOBJECTSSIZE = 1000, STOREMAPPINGSIZE = 10000;
	/** Size of blocks for loading data from cache */
	private final int LOADINPUTOBJECTSSIZE = 1000, LOADINPUTMAPPINGSIZE = 1000, LOADMAPRESULTSIZE = 1000, 
		LOADMATCHRESULTSIZE = 1000, DELETEMAPPINGSIZE = 1000;
	
	/**
	 * Creates a new instance of MappingExecutionDB 
	 * @param cache - the corresponding CacheDB-object
	 * @param objectDB - the corresponding ObjectDB-object
	 * @throws CacheInitializationException
	 */
	public MappingExecutionDB(CacheDB cache, ObjectDB objectDB) throws CacheInitializationException {
		// New instances start in CACHEMODE_ON, so already requested inputs are filtered out until
		// setCache is called.
		cacheValue = CACHEMODE_ON;
		dbHandler = cache.dbHandler;
		this.cache = cache;
		this.objectDB = objectDB;
		
				
		// prepare sql statements
		try {	
			// Each ';'-separated piece becomes one batch entry when storing, so a semicolon
			// anywhere else in these files would cut a statement in two.
			sqlStoreObjectInstances = new PropertyFileReader("/de/galvavia/mapping/config/StoreObjectInstances.sql").getContent().split(";");		
			sqlStoreQueryResults = new PropertyFileReader("/de/galvavia/mapping/config/StoreQueryResults.sql").getContent().split(";");
			sqlStoreMappingResults = new PropertyFileReader("/de/galvavia/mapping/config/StoreMappingResults.sql").getContent().split(";");
		} catch (Exception e) {
			throw new CacheInitializationException("CacheInitializationException: Could not read sql statements.\n"
					+e.toString());
		}
		
		// prepare inserts for different input objects
		try {
			// store query results
			prepSQLStoreQueryResult = dbHandler.prepareStatement("INSERT INTO queryresult_temp (qr_mappingid_fk, qr_query, qr_rightldsid_fk, "
					+"qr_rightAttributeIDValue, qr_confidence) values (?, ?, ?, ?, ?)");
			
			// store matcher result
			prepSQLStoreMappingResult = dbHandler.prepareStatement("INSERT INTO mapresult_temp (mr_mappingid_fk, " +
					"mr_leftldsid_fk, mr_leftAttributeIDValue, mr_rightldsid_fk, mr_rightAttributeIDValue, mr_confidence, mr_param) " +
					"values (?, ?, ?, ?, ?, ?, ?)");
			
			// store attributes values
			prepSQLAttribute = dbHandler.prepareStatement("INSERT INTO attribute_temp " +
					"(attr_Name, attr_Value, attr_obj_ldsid_fk, attr_obj_AttributeIDValue) " +
					"values (?, ?, ?, ?)");
	
			prepSQLGetQueryResult = dbHandler.prepareStatement("SELECT DISTINCT qr_objectid_fk, qr_confidence FROM queryresult " +
					"WHERE qr_query = ? AND qr_MappingId_FK = ?");
			prepSQLDeleteQueryResult = dbHandler.prepareStatement("DELETE FROM queryresult WHERE qr_query = ? AND qr_MappingId_FK = ?");
						
			
			prepSQLObjecttype = new PreparedStatement[2];
			prepSQLObjecttype[0] = dbHandler.prepareStatement("SELECT ot_id FROM objecttype where ot_name = ?");
			prepSQLObjecttype[1] = dbHandler.prepareStatement("INSERT into objecttype (ot_name) values (?)");		
			
			prepSQLMappingtype = new PreparedStatement[2];
			prepSQLMappingtype[0] = dbHandler.prepareStatement("SELECT mt_id FROM mappingtype where mt_name = ?");
			prepSQLMappingtype[1] = dbHandler.prepareStatement("INSERT into mappingtype (mt_name, mt_inputobjecttypeid_fk, " +
					"mt_outputobjecttypeid_fk, mt_issamemapping) values (?, ?, ?, ?)");
			
			prepSQLDatasource = new PreparedStatement[2];
			prepSQLDatasource[0] = dbHandler.prepareStatement("SELECT ds_id FROM datasource where ds_name = ?");
			prepSQLDatasource[1] = dbHandler.prepareStatement("INSERT into datasource (ds_name) values (?)");
			
			prepSQLLDS = new PreparedStatement[2];
			prepSQLLDS[0] = dbHandler.prepareStatement("SELECT lds_id FROM lds where lds_objecttypeid_fk = ? and lds_datasourceid_fk = ?");
			prepSQLLDS[1] = dbHandler.prepareStatement("INSERT into lds (lds_objecttypeid_fk, lds_datasourceid_fk, lds_attributename) values (?, ?, ?)");
			
			prepSQLMapping = new PreparedStatement[2];
			prepSQLMapping[0] = dbHandler.prepareStatement("SELECT map_id FROM mapping where map_name = ?");
			prepSQLMapping[1] = dbHandler.prepareStatement("INSERT into mapping (map_name, map_inputldsid_fk, " +
					"map_outputldsid_fk, map_mappingtypeid_fk)  values (?, ?, ?, ?)");
		} catch (SQLException e) {
			throw new CacheInitializationException("CacheInitializationException: Could not prepare statements.\n"
					+e.toString());
		}		
	}
	
	/**
	 * Deletes all mapping results and query results from cache 
	 * @throws CacheExecutionException
	 */
	public void emptyCache() throws CacheExecutionException {
		try {
			// Only result tables are truncated; mapping metadata and the ids stored in Mapping
			// stay valid.
			dbHandler.executeDml(new String[]{"truncate table mapresult", "truncate table queryresult"});			
		} catch (Exception e) {
			throw new CacheExecutionException("CacheInitializationException: Could not empty cache db.\n"
					+e.toString());
		}
	}
	
	/**
	 * Store meta data of mapping in cache
	 * @param map - the instance of Mapping with its IMappingDescription
	 * @throws CacheInitializationException
	 */
	public void storeMapping(Mapping map) throws CacheInitializationException {
		try {
			// store objecttypes
			prepSQLObjecttype[0].setString(1, map.mapDescr.inputObjectType);
			prepSQLObjecttype[1].setString(1, map.mapDescr.inputObjectType);
			// The lookup and insert statements get the same value, so insertSelect resolves the id
			// for one name. Order matters: object type and datasource ids are bound into the lds
			// and mappingtype inserts, and the lds and mappingtype ids into the mapping insert.
			map.inputObjecttypeId = cache.insertSelect(prepSQLObjecttype[0], prepSQLObjecttype[1]);
			
			prepSQLObjecttype[0].setString(1, map.mapDescr.outputObjectType);
			prepSQLObjecttype[1].setString(1, map.mapDescr.outputObjectType);
			map.outputObjecttypeId = cache.insertSelect(prepSQLObjecttype[0], prepSQLObjecttype[1]);
			
			// store datasources
			prepSQLDatasource[0].setString(1, map.mapDescr.inputSource);
			prepSQLDatasource[1].setString(1, map.mapDescr.inputSource);		
			map.inputDatasourceId = cache.insertSelect(prepSQLDatasource[0], prepSQLDatasource[1]);

			prepSQLDatasource[0].setString(1, map.mapDescr.outputSource);
			prepSQLDatasource[1].setString(1, map.mapDescr.outputSource);		
			map.outputDatasourceId = cache.insertSelect(prepSQLDatasource[0], prepSQLDatasource[1]);
			
			// store lds
			prepSQLLDS[0].setInt(1, map.inputObjecttypeId);
			prepSQLLDS[0].setInt(2, map.inputDatasourceId);
			
			prepSQLLDS[1].setInt(1, map.inputObjecttypeId);
			prepSQLLDS[1].setInt(2, map.inputDatasourceId);
			prepSQLLDS[1].setString(3, map.mapDescr.inputIdAttribute);
			map.inputLDSId = cache.insertSelect(prepSQLLDS[0], prepSQLLDS[1]);
			
			prepSQLLDS[0].setInt(1, map.outputObjecttypeId);
			prepSQLLDS[0].setInt(2, map.outputDatasourceId);
			
			prepSQLLDS[1].setInt(1, map.outputObjecttypeId);
			prepSQLLDS[1].setInt(2, map.outputDatasourceId);
			prepSQLLDS[1].setString(3, map.mapDescr.outputIdAttribute);
			map.outputLDSId = cache.insertSelect(prepSQLLDS[0], prepSQLLDS[1]);
			
			// store mappingtype
			prepSQLMappingtype[0].setString(1, map.mapDescr.mappingType);
			prepSQLMappingtype[1].setString(1, map.mapDescr.mappingType);
			prepSQLMappingtype[1].setInt(2, map.inputObjecttypeId);
			prepSQLMappingtype[1].setInt(3, map.outputObjecttypeId);
			prepSQLMappingtype[1].setBoolean(4, map.mapDescr.isSameMapping);
			map.mappingtypeId = cache.insertSelect(prepSQLMappingtype[0], prepSQLMappingtype[1]);
			
			// store mapping
			prepSQLMapping[0].setString(1, map.mapDescr.mappingName);
			prepSQLMapping[1].setString(1, map.mapDescr.mappingName);
			prepSQLMapping[1].setInt(2, map.inputLDSId);
			prepSQLMapping[1].setInt(3, map.outputLDSId);
			prepSQLMapping[1].setInt(4, map.mappingtypeId);
			map.mappingId = cache.insertSelect(prepSQLMapping[0], prepSQLMapping[1]);
		} catch (SQLException e) {
			throw new CacheInitializationException("CacheInitializationException: Could not insert mapping "
					+map.mapDescr.mappingName+".\n"+e.toString());
		}
	}
	
	/**
	 * Gets all input objects of ObjectInstancesId which were'nt requested so far
	 * @param inputObjects the input objects to check
	 * @param execMap - the instance of Mapping to execute
	 * @return objects which were'nt requested so far
	 * @throws CacheExecutionException 
	 */
	public ObjectInstancesId getInputObjects(ObjectInstancesId inputObjects, Mapping execMap) throws CacheExecutionException {
		objectDB.performanceLog.setStartPoint();
		ObjectInstancesId result = new ObjectInstancesId(inputObjects.ldsId);
		// Blocks of at most 1000 ids keep each IN list bounded; results of all blocks are merged
		// into one set.
		ArrayList<ObjectInstancesId> allObjects = inputObjects.split(LOADINPUTOBJECTSSIZE);
		StringBuffer sql;
		ResultSet sqlResult;
		
		for (ObjectInstancesId currObj : allObjects){
			String input = currObj.getIdList();
			
			// handles negative mapping
			sql = new StringBuffer();
			sql.append("SELECT obj_id FROM object WHERE obj_id in (");
			sql.append(input);
			sql.append(") ");
			if (cacheValue == CACHEMODE_ON){
				// An input with any mapresult row for this mapping and parameter, positive or
				// negative, counts as requested and is dropped. Ids missing from the object table
				// are dropped in every mode.
				sql.append("and obj_id not in (select mr_leftobjectid_fk from mapresult where mr_leftobjectid_fk in (");
				sql.append(input);
				sql.append(") and mr_mappingid_fk = ");
				sql.append(execMap.mappingId);
				sql.append(" and mr_param ");
				// SQL '=' never matches NULL, so a missing parameter string is tested with 'is
				// null' and no placeholder is emitted. The placeholder count here must match the
				// occurrences passed to prepareParamStatement below.
				sql.append(execMap.mapDescr.paramString==null?"is null":"= ?");
				sql.append(") ");
			}
			sql.append("ORDER BY obj_id");

			// load input ids
			try {
				// The parameter placeholder exists only when the cache filter was appended, so one
				// value is bound in CACHEMODE_ON and none otherwise.
				PreparedStatement stmt = prepareParamStatement(sql.toString(), execMap.mapDescr.paramString,
						cacheValue == CACHEMODE_ON ? 1 : 0);
				try {
					sqlResult = stmt.executeQuery();
					result.objects.addAll(cache.convertResultsetToObjectInstancesId(sqlResult, inputObjects.ldsId).objects);
					sqlResult.close();
				} finally {
					stmt.close();
				}
			} catch (Exception e) {
				throw new CacheExecutionException("CacheExecutionException: Can't load objects from database.\n"+e.toString());
			}
		}
		objectDB.performanceLog.setEndPoint("load input obejcts");
		return result;
	}
	
	/**
	 * Gets mapping from cache which has't be requested so far
	 * @param inputMap the correspondences to load
	 * @param execMap the instance of Mapping to execute 
	 * @return answer loaded from cache 
	 * @throws CacheExecutionException 
	 */
	public MappingResultId getInputMapping(MappingResultId inputMap, Mapping execMap) throws CacheExecutionException {
		MappingResultId result = new MappingResultId(inputMap.inputLDSId, inputMap.outputLDSId);
		// Blocks of at most 1000 pairs; results of all blocks are merged into one map.
		ArrayList<MappingResultId> allMap = inputMap.split(LOADINPUTMAPPINGSIZE);
		StringBuffer sql;
		ResultSet sqlResult;
		MappingResultId currMap;
		
		for (Iterator iterator = allMap.iterator(); iterator.hasNext();) {
			currMap = (MappingResultId) iterator.next();
			
			String input = currMap.getIdList();
			
			sql = new StringBuffer();
			// The constant columns give the same five-column shape (left id, right id, confidence,
			// 1, id) as the loaders below, so convertResultsetToMappingResultId reads both.
			// getIdList must yield id pairs for the row-value IN.
			sql.append("SELECT o1.obj_id, o2.obj_id, 1, 1, -1 FROM object o1, object o2 WHERE (o1.obj_id, o2.obj_id) in (");
			sql.append(input);
			sql.append(") ");
			if (cacheValue == CACHEMODE_ON){
				// Excludes pairs that already have a row for this mapping and parameter, including
				// the null-confidence rows from storeNegativeMatcherResult.
				sql.append("and (o1.obj_id, o2.obj_id) not in (select mr_leftobjectid_fk, mr_rightobjectid_fk from mapresult ");
				sql.append("where (mr_leftobjectid_fk, mr_rightobjectid_fk) in (");
				sql.append(input);
				sql.append(") and mr_mappingid_fk = ");
				sql.append(execMap.mappingId);
				sql.append(" and mr_param ");
				sql.append(execMap.mapDescr.paramString==null?"is null":"= ?");
				sql.append(") ");
			}
			
			try {
				PreparedStatement stmt = prepareParamStatement(sql.toString(), execMap.mapDescr.paramString,
						cacheValue == CACHEMODE_ON ? 1 : 0);
				try {
					sqlResult = stmt.executeQuery();
					result.correspondences.putAll(cache.convertResultsetToMappingResultId(sqlResult, execMap.inputLDSId, 
							execMap.outputLDSId).correspondences);
					sqlResult.close();
				} finally {
					stmt.close();
				}
			} catch (Exception e) {
				throw new CacheExecutionException("CacheExecutionException: Can't load mapping from database.\n"+e.toString());
			}
		}
		return result;
	}
	
	/**
	 * Gets query result from cache
	 * @param query the query string
	 * @param execMap the instance of Mapping to execute 
	 * @param all true --> load all ObjectInstances, false --> load ObjectInstances if cache mode is on
	 * @return answer loaded from cache
	 * @throws CacheExecutionException
	 */
	public ObjectInstancesId getQueryResult(String query, Mapping execMap, boolean all) throws CacheExecutionException {
		try {
			// Outside CACHEMODE_ON, a request that does not ask for all results gets an empty set
			// without querying the cache.
			if (!all && cacheValue != CACHEMODE_ON) {
				return new ObjectInstancesId(execMap.outputLDSId);
			} else {
				prepSQLGetQueryResult.clearBatch();
				prepSQLGetQueryResult.setString(1, query);
				prepSQLGetQueryResult.setInt(2, execMap.mappingId);
				prepSQLGetQueryResult.addBatch();
				
				ResultSet sqlResult = prepSQLGetQueryResult.executeQuery();
				ObjectInstancesId result = cache.convertResultsetToObjectInstancesId(sqlResult, execMap.outputLDSId);
				sqlResult.close();
				return result;
			}
		} catch (Exception e) {
			throw new CacheExecutionException("CacheExecutionException: Can't load object ids from database.\n"+e.toString());
		}
	}
	
	/** Helper methods **/

	/**
	 * Helper method to prepare a statement and bind the mapping parameter string to its placeholders.
	 * @param sql the sql statement
	 * @param param the mapping parameter string (null --> nothing is bound)
	 * @param occurrences number of placeholders for the parameter string
	 * @return the prepared statement
	 * @throws SQLException
	 */
	private PreparedStatement prepareParamStatement(String sql, String param, int occurrences) throws SQLException {
		// A new statement is prepared per call because the SQL text includes the id list; the
		// caller closes it. With a null parameter nothing is bound, whatever the occurrence count.
		PreparedStatement stmt = dbHandler.prepareStatement(sql);
		if (param != null) {
			for (int i = 1; i <= occurrences; i++) {
				stmt.setString(i, param);
			}
		}
		return stmt;
	}

	/**
	 * Helper method to delete mapping result from cache. Used by storeMatcherResult and storeMappingResult.
	 * @param condition write a condition to add to where-clause of sql
	 * @param execMap the instance of Mapping to execute 
	 * @throws SQLException
	 */
	private void deleteMappingResult(String condition, Mapping execMap) throws SQLException {
		StringBuffer sql = new StringBuffer();
		
		sql.append("delete from mapresult where mr_mappingid_fk =  ");
		sql.append(execMap.mappingId);
		sql.append(" and ");
		sql.append(condition);
		sql.append(" and mr_param ");
		sql.append(execMap.mapDescr.paramString==null?"is null":"= ?");
		
		PreparedStatement stmt = prepareParamStatement(sql.toString(), execMap.mapDescr.paramString, 1);
		try {
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}
	
	/**
	 * Helper method to store mapping result in cache. Used by storeMatcherResult and storeMappingResult.
	 * @param mapResult the correspondences to store 
	 * @param execMap the instance of Mapping to execute
	 * @throws SQLException
	 */
	private void storeMappingResult(MappingResult mapResult, Mapping execMap) throws SQLException {		
		ArrayList<MappingResult> allMap = mapResult.split(STOREMAPPINGSIZE);
		int countSQL = 0, count = 0;
		
		for (MappingResult currMap : allMap){
			prepSQLStoreMappingResult.clearBatch();
			// Each block starts by emptying the staging table, so the statements added after the
			// rows see only this block's correspondences. Plain SQL strings and parameter rows
			// share one batch and run in the order added.
			prepSQLStoreMappingResult.addBatch("TRUNCATE TABLE mapresult_temp");

			for (Correspondence corr : currMap.correspondences) {				
				prepSQLStoreMappingResult.setInt(1, execMap.mappingId);
				prepSQLStoreMappingResult.setInt(2, execMap.inputLDSId);
				// Correspondences are stored by their id attribute value, not by obj_id;
				// cache.idAttributes is indexed by LDS id.
				prepSQLStoreMappingResult.setString(3, corr.getInputObject().getValue(cache.idAttributes[execMap.inputLDSId]));
				prepSQLStoreMappingResult.setInt(4, execMap.outputLDSId);
				prepSQLStoreMappingResult.setString(5, corr.getOutputObject().getValue(cache.idAttributes[execMap.outputLDSId]));
				prepSQLStoreMappingResult.setFloat(6, corr.getConfidence());
				if (execMap.mapDescr.paramString==null){
					prepSQLStoreMappingResult.setNull(7, Types.VARCHAR);
				} else {
					prepSQLStoreMappingResult.setString(7, execMap.mapDescr.paramString);
				}
				prepSQLStoreMappingResult.addBatch();
			}
			// Progress output: "/n" before block n is sent, "\" after it has run.
			System.out.print("/"+count++);
			
			
			countSQL = 0;		
			// The statements from StoreMappingResults.sql run after all rows of the block are
			// staged, within the same executeBatch.
			while(countSQL < sqlStoreMappingResults.length) {
				prepSQLStoreMappingResult.addBatch(sqlStoreMappingResults[countSQL++]);
			}
			prepSQLStoreMappingResult.executeBatch();
			System.out.print("\\");
		}
	}
	
	/**
	 * Helper method to store negative matcher result in cache. Used by storeMatcherResult.
	 * @param inputMap the correspondences to store
	 * @param execMap the instance of Mapping to execute
	 * @throws SQLException
	 */
	private void storeNegativeMatcherResult(MappingResultId inputMap, Mapping execMap) throws SQLException {
		StringBuffer sql = new StringBuffer();
		
		// Pairs without a stored row get one with null confidence. The loaders filter on
		// 'mr_confidence is not null', so these rows only mark pairs as already requested.
		sql.append("insert into mapresult (mr_leftobjectid_fk, mr_rightobjectid_fk, mr_mappingid_fk, mr_param, mr_confidence)");
		sql.append("select distinct o1.obj_id, o2.obj_id, ");
		sql.append(execMap.mappingId);
		sql.append(execMap.mapDescr.paramString==null?", null":", ?");
		sql.append(", null from object o1, object o2 where (o1.obj_id, o2.obj_id) in (");
		sql.append(inputMap.getIdList());
		sql.append(") and (o1.obj_id, o2.obj_id) not in ");
		sql.append("(select mr_leftobjectid_fk, mr_rightobjectid_fk from mapresult where mr_mappingid_fk = ");
		sql.append(execMap.mappingId);
		sql.append(" and mr_param ");
		sql.append(execMap.mapDescr.paramString==null?"is null":"= ?");
		sql.append(" )");
		
		// Two placeholders when a parameter string is set: one in the select list and one in the
		// subquery. With no parameter string both are written as literal null / 'is null' and
		// nothing is bound.
		PreparedStatement stmt = prepareParamStatement(sql.toString(), execMap.mapDescr.paramString, 2);
		try {
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}
	
	/**
	 * Helper method to store negative mapping result in cache. Used by storeMappingResult.
	 * @param inputObjects the instances to store
	 * @param execMap the instance of Mapping to execute
	 * @throws SQLException
	 */
	private void storeNegativeMappingResult(ObjectInstancesId inputObjects, Mapping execMap) throws SQLException {		
		StringBuffer sql = new StringBuffer();
		
		// Inputs that have no row yet for this mapping and parameter get a row with no right
		// object, so getInputObjects skips them as already requested. This must run after the
		// positive rows are stored, so inputs that got results are not recorded again.
		sql.append("insert into mapresult (mr_leftobjectid_fk, mr_mappingid_fk, mr_param) select distinct obj_id, ");
		sql.append(execMap.mappingId);
		sql.append(execMap.mapDescr.paramString==null?", null":", ?");
		sql.append(" from object where obj_id in (");
		sql.append(inputObjects.getIdList());
		sql.append(") and obj_id not in (select mr_leftobjectid_fk from mapresult where mr_mappingid_fk = ");
		sql.append(execMap.mappingId);
		sql.append(" and mr_param ");
		sql.append(execMap.mapDescr.paramString==null?"is null":"= ?");
		sql.append(" )");
			
		// Two placeholders, as in storeNegativeMatcherResult: the inserted mr_param value and the
		// subquery filter.
		PreparedStatement stmt = prepareParamStatement(sql.toString(), execMap.mapDescr.paramString, 2);
		try {
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Stores correspondences in cache
	 * @param inputMap the instance of MappingResultId (input correspondences of mapping execution) to store
	 * @param mapResult the found correspondences to store 
	 * @param execMap the instance of Mapping to execute
	 * @throws CacheExecutionException 
	 */
	public void storeMatcherResult(MappingResultId inputMap, MappingResult mapResult, Mapping execMap) throws CacheExecutionException {
		// A null result stores nothing and also skips deletion and negative rows.
		if (mapResult == null){
			return;
		}
		try {
			// delete former results
			if (inputMap.size() > 0) {
				StringBuffer sql = new StringBuffer("(mr_leftobjectid_fk, mr_rightobjectid_fk) in (");
				sql.append(inputMap.getIdList());
				sql.append(")");			
			
				// Unlike storeMappingResult, former results for these pairs are deleted in every
				// cache mode before the new ones are written.
				deleteMappingResult(sql.toString(), execMap);
			}
			// store mapping result			
			storeMappingResult(mapResult, execMap);
			if (inputMap.size() > 0){
				storeNegativeMatcherResult(inputMap, execMap);
			}
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: Can't store mappingresult in database.\n"+e.toString());
		}		
	}
	
	/**
	 * Store objects and correspondences in cache.
	 * @param inputObjects the instances to store
	 * @param mapResult the found correspondences to store
	 * @param execMap the instance of Mapping to execute
	 * @param inverse true --> domain and range ids are exchanged
	 * @throws CacheExecutionException 
	 */
	public void storeMappingResult(ObjectInstancesId inputObjects, MappingResult mapResult, Mapping execMap, boolean inverse)
			throws CacheExecutionException, UnknownSourceException {
		// A null result leaves the cache unchanged and imports no objects.
		if (mapResult == null){
			return;
		}
		try {		
			// Domain objects are imported only when no input objects are given; range objects are
			// always imported before correspondences are stored.
			if (inputObjects.size() == 0){
				objectDB.importObjectInstances2(mapResult.domain(), false);
			}
			objectDB.importObjectInstances2(mapResult.range(), false);
		
			// Split once and reused for deletion and negative rows, so both use the same blocks of
			// at most 1000 ids.
			ArrayList<ObjectInstancesId> allInpObj = inputObjects.split(STOREOBJECTSSIZE);

			// cache mode off --> delete former results
			if (cacheValue==CACHEMODE_OFF && inputObjects.size() > 0) {
				for (ObjectInstancesId curr : allInpObj){
					StringBuffer sql = new StringBuffer("mr_leftobjectid_fk in (");
					sql.append(curr.getIdList());
					sql.append(" )");
					
					deleteMappingResult(sql.toString(), execMap);
				}
			}
			
			// store mapping result			
			storeMappingResult(mapResult, execMap);
			if (inputObjects.size() > 0){
				for (ObjectInstancesId curr : allInpObj){
					storeNegativeMappingResult(curr, execMap);
				}
			}
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: Can't store mappingresult in database.\n"+e.toString());
		}
	}

	
	/**
	 * Loads mapping result from cache
	 * @param inputObjects the instances of this ObjectInstancesId (input objects of mapping execution) to load correspondences for
	 * @param execMap the instance of Mapping to execute
	 * @param inverse true --> domain and range ids are exchanged
	 * @return correspondences loaded from cache
	 * @throws CacheExecutionException
	 */
	public MappingResultId loadMappingResult(ObjectInstancesId inputObjects, Mapping execMap, boolean inverse)
			throws CacheExecutionException {
		MappingResultId result = new MappingResultId(execMap.inputLDSId, execMap.outputLDSId);
		ArrayList<ObjectInstancesId> allObj = inputObjects.split(LOADMAPRESULTSIZE);
		StringBuffer sql;
		ResultSet sqlResult;
				
		try {
			for (ObjectInstancesId currObj : allObj){
				sql = new StringBuffer();
				// Inverse searches the right column and returns pairs swapped, with the LDS ids
				// swapped to match. The 'not null' test skips negative rows that have no
				// counterpart.
				if (inverse){
					sql.append("select distinct mr_rightobjectid_fk, mr_leftobjectid_fk, mr_confidence, 1, mr_id from mapresult where ");
					sql.append("mr_rightobjectid_fk in (");
					sql.append(currObj.getIdList());
					sql.append(") and not(mr_leftobjectid_fk is null) and mr_Mappingid_FK = ");
				} else {
					sql.append("select distinct mr_leftobjectid_fk, mr_rightobjectid_fk, mr_confidence, 1, mr_id from mapresult where ");
					sql.append("mr_leftobjectid_fk in (");
					sql.append(currObj.getIdList());
					sql.append(") and not(mr_rightobjectid_fk is null) and mr_Mappingid_FK = ");
				}
				sql.append(execMap.mappingId);
				sql.append(" and mr_param ");
				sql.append(execMap.mapDescr.paramString==null?"is null":"= ?");
				// Rows with null confidence mark pairs that were requested without a match; they
				// are not correspondences.
				sql.append(" and mr_confidence is not null");
				PreparedStatement stmt = prepareParamStatement(sql.toString(), execMap.mapDescr.paramString, 1);
				try {
					sqlResult = stmt.executeQuery();
					result.correspondences.putAll(cache.convertResultsetToMappingResultId(sqlResult, 
							inverse?execMap.outputLDSId:execMap.inputLDSId, 
							inverse?execMap.inputLDSId:execMap.outputLDSId).correspondences);
					sqlResult.close();
				} finally {
					stmt.close();
				}
			}
		} catch (Exception e) {
			throw new CacheExecutionException("CacheExecutionException: Can't load mapping result from database.\n"+e.toString());
		}
		return result;
	}
	
	/**
	 * Loads stored correspondences for correspondences to update for result calculation
	 * @param inputMap the instance of MappingResultId (input correspondences of mapping execution) to load correspondences for
	 * @param execMap the instance of Mapping to execute
	 * @return found prior correspondences
	 * @throws CacheExecutionException
	 */
	public MappingResultId loadMatcherResult(MappingResultId inputMap, Mapping execMap)
			throws CacheExecutionException {
		MappingResultId result = new MappingResultId(execMap.inputLDSId, execMap.outputLDSId);
		ArrayList<MappingResultId> allMap = inputMap.split(LOADMATCHRESULTSIZE);
		StringBuffer sql;
		ResultSet sqlResult;
				
		try {
			for (MappingResultId currMap : allMap){
				sql = new StringBuffer();
				sql.append("select distinct mr_leftobjectid_fk, mr_rightobjectid_fk, mr_confidence, 1, mr_id from mapresult where ");
				sql.append("(mr_leftobjectid_fk, mr_rightobjectid_fk) in (");
				sql.append(currMap.getIdList());
				sql.append(") and mr_Mappingid_FK = ");
				sql.append(execMap.mappingId);
				sql.append(" and mr_param ");
				sql.append(execMap.mapDescr.paramString==null?"is null":"= ?");
				sql.append(" and mr_confidence is not null");
				PreparedStatement stmt = prepareParamStatement(sql.toString(), execMap.mapDescr.paramString, 1);
				try {
					sqlResult = stmt.executeQuery();
					result.correspondences.putAll(cache.convertResultsetToMappingResultId(sqlResult, 
							execMap.inputLDSId, execMap.outputLDSId).correspondences);
					sqlResult.close();
				} finally {
					stmt.close();
				}
			}
		} catch (Exception e) {
			throw new CacheExecutionException("CacheExecutionException: Can't load match result from database.\n"+e.toString());
		}
		return result;
	}


	/**
	 * Store verified query result in cache. (1) Stores result to object database. (2) deletes on cache mode = 'off' 
	 * former queryresults of execMap and query. (3) Stores query result in cache
	 * @param query - the query string
	 * @param outputObjects - the found output objects
	 * @param execMap - the instance of Mapping to execute
	 * @throws CacheExecutionException 
	 */
	public void storeQueryMappingResult(String query, ObjectInstances outputObjects, Mapping execMap)
			throws CacheExecutionException {
		try {
			objectDB.importObjectInstances2(outputObjects, false);
			
			// delete query result if cache mode == off
			if (cacheValue == CACHEMODE_OFF){
				prepSQLDeleteQueryResult.clearBatch();
				prepSQLDeleteQueryResult.setString(1, query);
				prepSQLDeleteQueryResult.setInt(2, execMap.mappingId);
				prepSQLDeleteQueryResult.addBatch();
				prepSQLDeleteQueryResult.executeBatch();				
			}
			
			prepSQLStoreQueryResult.clearBatch();
			prepSQLStoreQueryResult.addBatch("TRUNCATE TABLE queryresult_temp");
			
			for (ObjectInstance obj : outputObjects.objectInstances) {				
				prepSQLStoreQueryResult.setInt(1, execMap.mappingId);
				prepSQLStoreQueryResult.setString(2, query);
				prepSQLStoreQueryResult.setInt(3, execMap.outputLDSId);
				prepSQLStoreQueryResult.setString(4, obj.getValue(cache.idAttributes[execMap.outputLDSId]));
				// Every object returned for a query is stored with confidence 1.
				prepSQLStoreQueryResult.setFloat(5, 1);
				
				prepSQLStoreQueryResult.addBatch();
			}
			
			int count = 0;
			while(count < sqlStoreQueryResults.length) {
				// The statements from StoreQueryResults.sql run after the staged rows, within the
				// same batch.
				prepSQLStoreQueryResult.addBatch(sqlStoreQueryResults[count++]);
			}
			prepSQLStoreQueryResult.executeBatch();
		} catch (Exception e) {
			throw new CacheExecutionException("CacheExecutionException: Can't store objects in database.\n"+e.toString());
		}
	}
	/**
	 * Sets the cache mode (on, off, add)
	 * @param cacheValue
	 */
	public void setCache(int cacheValue){
		// The value is not checked. Any value other than CACHEMODE_ON disables the cache filters,
		// and only CACHEMODE_OFF deletes former results.
		this.cacheValue = cacheValue;
	}
}
