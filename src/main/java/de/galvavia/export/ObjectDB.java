package de.galvavia.export;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.CacheInitializationException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.export.java.AggregatedCorrespondence;
import de.galvavia.export.java.AggregatedMappingResult;
import de.galvavia.export.java.AggregatedObject;
import de.galvavia.export.java.AggregatedObjects;
import de.galvavia.export.java.Correspondence;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.log.PerformanceLogger;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.CorrespondenceMeta;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.properties.PropertyFileReader;
import de.galvavia.utils.DatabaseHandler;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This class is responsbile for creating objects in the java model and get data
 * from the relational database system.
 */
public class ObjectDB {

	/** Connection to the database */
	public DatabaseHandler dbHandler = null;

	/** Cache controller of database */
	private CacheDB cache = null;

	/** Logger to measure performance of operations */
	public PerformanceLogger performanceLog = null;

	/** SQL-Queries */
	private final StringBuffer sqlObjectPrefix = new StringBuffer(
			"select attr_objectid_fk, attr_name, attr_value from attribute where attr_objectid_fk in (");
	/**
	 * The grouping loop in getObjects depends on this ordering, since it starts a new object
	 * whenever the id changes.
	 */
	private final StringBuffer sqlObjectSuffix = new StringBuffer(") order by attr_objectid_fk");
	private final StringBuffer sqlFusedAttrPrefix = new StringBuffer(
			"select attr_sameid_fk, attr_name, attr_value from attribute_fused where attr_varid_fk = ");
	/**
	 * The grouping loop in getFusedAttributes depends on this ordering by sameId in the same way.
	 */
	private final StringBuffer sqlFusedAttrSuffix = new StringBuffer(" order by attr_sameid_fk");
	/**
	 * Bounds the objects per flush in setObjects and setObjectsWithoutAttr, and is the chunk size
	 * requested from getIdList.
	 */
	public final int batchSize = 1000;

	private PreparedStatement prepSQLAttribute = null;

	private String[] sqlImportObjectInstances = null;

	private PreparedStatement[] prepSQLImportMappingResult = null;

	/**
	 * Creates an object to read objects and store objects to the database.
	 * 
	 * To read objects or mapping results call exportObjectInstances2 or
	 * exportMappingResult2. To store objects or mapping result call
	 * importObjectInstances2 or importMappingResult2.
	 * 
	 * @param cache
	 *            The object cache controller of the database.
	 * @param performanceLog
	 *            Log to write performance information.
	 * @throws CacheInitializationException
	 * @throws CacheExecutionException
	 */
	public ObjectDB(CacheDB cache, PerformanceLogger performanceLog)
			throws CacheInitializationException, CacheExecutionException {
		this.cache = cache;
		this.dbHandler = cache.dbHandler;

		this.performanceLog = performanceLog;

		try {
			// This one statement carries the parameterized attribute inserts. In setObjects it
			// also carries, as plain batch entries, the TRUNCATE and the import statements;
			// executeBatch runs them in the order they were added.
			this.prepSQLAttribute = dbHandler
					.prepareStatement("INSERT INTO attribute_temp "
							+ "(attr_Name, attr_Value, attr_obj_ldsid_fk, attr_obj_AttributeIDValue) "
							+ "values (?, ?, ?, ?)");
			// The file is split at every semicolon, and each piece runs as a separate batch entry
			// in setObjects. No statement in it may therefore hold a semicolon inside a literal.
			this.sqlImportObjectInstances = new PropertyFileReader(
					"/de/galvavia/config/StoreObjectInstances.sql").getContent()
					.split(";");

			this.prepSQLImportMappingResult = new PreparedStatement[2];
			this.prepSQLImportMappingResult[0] = dbHandler
					.prepareStatement("INSERT INTO mapresult_temp "
							+ "(mr_leftldsid_fk, mr_leftattributeidvalue, mr_rightldsid_fk, "
							+ "mr_rightattributeidvalue, mr_confidence) "
							+ "values (?, ?, ?, ?, ?)");
			// Resolves the temporary mapping rows to object ids by joining each side on LDS id and
			// id value. Rows whose objects are not in the object table drop out of the inner
			// joins.
			this.prepSQLImportMappingResult[1] = dbHandler
					.prepareStatement("select distinct "
							+ "l.obj_id, r.obj_id, t.mr_confidence, 1, -1 "
							+ "from mapresult_temp  t "
							+ "join object l on (l.obj_ldsid_fk = t.mr_leftldsid_fk "
							+ " and l.obj_AttributeIDValue = t.mr_leftAttributeIDValue ) "
							+ "join object r on (r.obj_ldsid_fk = t.mr_rightLDSid_fk "
							+ "and r.obj_AttributeIDValue = t.mr_rightAttributeIDValue)");
		} catch (SQLException e) {
			// SQL errors and file read errors both surface as CacheExecutionException, with the
			// cause kept only as text.
			throw new CacheExecutionException(
					"CacheExecutionException: Could not initialize ObjectDB.\n"
							+ e.toString());
		} catch (IOException e) {
			throw new CacheExecutionException(
					"CacheExecutionException: Could not initialize ObjectDB.\n"
							+ e.toString());
		}

	}

	/**
	 * Returns the object instances with all their attributes for the given
	 * object ids, keyed by object id.
	 * 
	 * @param objects
	 *            Set of Integer-IDs for Objects.
	 * @return Map from object id to the requested object.
	 */
	private HashMap<Integer, ObjectInstance> getObjects(ObjectInstancesId objects)
			throws CacheExecutionException {

		HashMap<Integer, ObjectInstance> result = new HashMap<Integer, ObjectInstance>();

		// Returning early means no statement with an empty IN list is ever built.
		if (objects.size() == 0)
			return result;

		String[] idLists = objects.getIdList(batchSize);

		// Query the ids in chunks of batchSize
		for (int chunk = 0; chunk < idLists.length; chunk++) {
			StringBuffer sql = new StringBuffer(this.sqlObjectPrefix);
			sql.append(idLists[chunk]);
			sql.append(this.sqlObjectSuffix);

			ResultSet sqlResult = null;
			try {
				int lastId = -1;
				sqlResult = this.dbHandler.executeSelect(sql
						.toString());
				// Placeholder only: lastId starts at -1, so the first row always opens a fresh
				// object, as long as no object id is -1.
				ObjectInstance currentObject = new ObjectInstance(
						this.cache.objecttypes[objects.ldsId],
						this.cache.datasources[objects.ldsId],
						this.cache.idAttributes[objects.ldsId]);
				while (sqlResult.next()) {
					// Rows arrive sorted by object id, so a change of id marks the start of the
					// next object. All rows of one id must be consecutive, or the later part would
					// replace the earlier one in the map.
					if (lastId != sqlResult.getInt(1)) {
						currentObject = new ObjectInstance(
								this.cache.objecttypes[objects.ldsId],
								this.cache.datasources[objects.ldsId],
								this.cache.idAttributes[objects.ldsId]);
						currentObject.objectId = sqlResult.getInt(1);
						// Objects without any attribute row never enter the map, so callers get
						// null for their ids.
						result.put(sqlResult.getInt(1), currentObject);
					}
					currentObject
							.setValue(sqlResult.getString(2),
									sqlResult.getString(3));
					lastId = sqlResult.getInt(1);
				}
			} catch (SQLException e) {
				throw new CacheExecutionException(
						"Could not export object instances.\n" + e.toString());
			} finally {
				if (sqlResult != null)
					this.dbHandler.closeStatement(sqlResult);
			}
		}

		return result;
	}

	/**
	 * Sets a list of objects in the database, adds a LDS to each object and
	 * returns the relation between the AttributeIdValues und the obj_id as a
	 * hashmap.
	 * 
	 * @param objects
	 *            List of object instances to store in the chache.
	 * @param getResult
	 *            Flag if the correspondence between AttributeIdValue and
	 *            Objectid should be returned. Otherwise an empty map will
	 *            be returned.
	 * @param defaultLdsId
	 *            Determined the default value for LDS-IDs for the given
	 *            objects. If object has its own LDS-ID set default value to -1.
	 * @return HashMap<AttributeIdValue, obj_id> return hash map containing the
	 *         correspondences between AttributeIdValue and obj_id.
	 * @throws CacheExecutionException
	 * @throws UnknownSourceException
	 */
	private HashMap<String, Integer> setObjects(ArrayList<ObjectInstance> objects, boolean getResult, int defaultLdsId)
			throws CacheExecutionException, UnknownSourceException {

		this.performanceLog.setStartPoint();

		int count = 0;
		int batchCount = 0;
		int size = objects.size();

		HashMap<String, Integer> result = new HashMap<String, Integer>();

		try {
			this.prepSQLAttribute.clearBatch();
			this.prepSQLAttribute
					.addBatch("TRUNCATE TABLE attribute_temp");

			for (ObjectInstance obj : objects) {
				count++;
				batchCount++;

				String idValue = obj.getIdAttributeValue();
				int ldsId;
				// A negative defaultLdsId means each object's LDS comes from its own type and data
				// source.
				if (defaultLdsId < 0)
					ldsId = this.cache.getLdsId(obj.getObjecttype(), obj.getDatasource());
				else
					ldsId = defaultLdsId;

				for (String name : obj.getAttrNames2()) {
					this.prepSQLAttribute.setString(1, name);
					this.prepSQLAttribute.setString(2, obj.getValue(name));
					this.prepSQLAttribute.setInt(3, ldsId);
					this.prepSQLAttribute.setString(4, idValue);
					this.prepSQLAttribute.addBatch();
				}

				// A chunk is flushed after every batchSize objects and after the last one.
				// batchSize counts objects, not attribute rows. Example: 2500 objects flush after
				// the 1000th, 2000th and 2500th object.
				if (batchCount == batchSize || count == size) {
					batchCount = 0;

					// sql for inserting object instances into the database
					int countSQL = 0;
					// The statements of StoreObjectInstances.sql run after the inserts in the same
					// batch, so they see exactly the attribute rows of this chunk. The TRUNCATE at
					// the head of the batch has already removed the rows of the previous chunk.
					while (countSQL < this.sqlImportObjectInstances.length)
						this.prepSQLAttribute.addBatch(this.sqlImportObjectInstances[countSQL++]);
					this.prepSQLAttribute.executeBatch();

					if (getResult) {
						// With defaultLdsId below zero the key is the LDS id, a space and the id
						// value. This is the format key() builds, and it keeps objects of several
						// LDS with equal id values apart. Otherwise the key is the bare id value.
						// Example: LDS 3 and value "A17" give "3 A17".
						ResultSet sqlResult = this.dbHandler
								.executeSelect("select distinct "
										+ (defaultLdsId < 0 ? "concat(attr_obj_ldsid_fk, ' ', attr_obj_attributeidvalue)" : "attr_obj_attributeidvalue")
										+ ", attr_objectid_fk from attribute_temp");
						// attribute_temp is truncated before the next chunk, so each read sees
						// only the current chunk's pairs, and putAll adds them to the pairs read
						// so far.
						result.putAll(this.cache
								.convertResultsetToObjectInstancesIdMap(sqlResult, ldsId));
						this.dbHandler.closeStatement(sqlResult);
					}

					this.prepSQLAttribute.clearBatch();
					this.prepSQLAttribute
							.addBatch("TRUNCATE TABLE attribute_temp");
				}
			}
			// After the last flush only the re-added TRUNCATE is left, so attribute_temp ends
			// empty. For an empty list no chunk is ever flushed: this runs the first TRUNCATE and
			// an empty map is returned.
			this.prepSQLAttribute.executeBatch();
			this.performanceLog.setEndPoint("Set Objects " + "(size = " + objects.size()
					+ ")");

			return result;
		} catch (Exception e) {
			throw new CacheExecutionException(
					"CacheExecutionException: Can't store objects in database.\n"
							+ e.toString());
		}
	}

	/**
	 * Looks up the obj_id of objects already stored, by LDS and id value, in chunks of batchSize;
	 * nothing is inserted. Returns a map from id value to obj_id, and objects not found in the
	 * object table are absent from it. An empty list gives an empty map without any query.
	 */
	private HashMap<String, Integer> setObjectsWithoutAttr(ArrayList<ObjectInstance> objects, int defaultLdsId)
			throws CacheExecutionException, UnknownSourceException {

		this.performanceLog.setStartPoint();

		int count = 0;
		int batchCount = 0;
		int size = objects.size();

		HashMap<String, Integer> result = new HashMap<String, Integer>();

		ArrayList<String> idValues = new ArrayList<String>();

		try {
			for (ObjectInstance obj : objects) {
				count++;
				batchCount++;

				idValues.add(obj.getIdAttributeValue());

				int ldsId;
				if (defaultLdsId < 0)
					ldsId = this.cache.getLdsId(obj.getObjecttype(), obj.getDatasource());
				else
					ldsId = defaultLdsId;

				// One placeholder per id value plus one for the LDS id, so a chunk binds at most
				// batchSize + 1 parameters.
				if (batchCount == batchSize || count == size) {
					batchCount = 0;

					StringBuffer sql = new StringBuffer(
							"select distinct obj_attributeidvalue, obj_id from object where obj_ldsid_fk = ? and obj_attributeidvalue in (");
					for (int i = 0; i < idValues.size(); i++)
						sql.append(i == 0 ? "?" : ",?");
					sql.append(")");
					PreparedStatement stmt = this.dbHandler.prepareStatement(sql
							.toString());
					// ldsId is that of the last object in the chunk. With the non-negative
					// defaultLdsId that importMappingResult2 passes, it is the same for every
					// object.
					stmt.setInt(1, ldsId);
					for (int i = 0; i < idValues.size(); i++)
						stmt.setString(i + 2, idValues.get(i));
					ResultSet sqlResult = stmt.executeQuery();
					result.putAll(this.cache
							.convertResultsetToObjectInstancesIdMap(sqlResult, ldsId));
					sqlResult.close();
					stmt.close();

					// A fresh list for the next chunk; keeping the old one would query the
					// previous ids again.
					idValues = new ArrayList<String>();
				}
			}
			this.performanceLog.setEndPoint("Set Objects without attributes "
					+ "(size = " + objects.size() + ")");

			return result;
		} catch (Exception e) {
			throw new CacheExecutionException(
					"CacheExecutionException: Can't store objects in database.\n"
							+ e.toString());
		}
	}

	/**
	 * Returns the fused attributes stored for the given variable, keyed by
	 * sameId.
	 * 
	 * @param varId
	 *            Id of the variable whose fused attributes are read.
	 * @return Map from sameId to an object holding the fused attributes.
	 */
	private HashMap<Integer, ObjectInstance> getFusedAttributes(int varId)
			throws CacheExecutionException {

		HashMap<Integer, ObjectInstance> result = new HashMap<Integer, ObjectInstance>();

		StringBuffer sql = new StringBuffer(this.sqlFusedAttrPrefix);
		sql.append(varId);
		sql.append(this.sqlFusedAttrSuffix);

		try {
			int lastId = -1;
			ResultSet sqlResult = this.dbHandler.executeSelect(sql.toString());
			// Fused attributes get an empty type, data source and id attribute. The import methods
			// use the empty data source to tell these objects from source objects and skip them.
			ObjectInstance currentObject = new ObjectInstance("", "", "");
			while (sqlResult.next()) {
				if (lastId != sqlResult.getInt(1)) {
					currentObject = new ObjectInstance("", "", "");
					result.put(sqlResult.getInt(1), currentObject);
				}
				currentObject.setValue(sqlResult.getString(2),
						sqlResult.getString(3));
				lastId = sqlResult.getInt(1);
			}
			this.dbHandler.closeStatement(sqlResult);
		} catch (SQLException e) {
			throw new CacheExecutionException(
					"Could not export fused attributes.\n" + e.toString());
		}

		return result;
	}

	/**
	 * Returns all attributes of objects described by the given ObjectInstances.
	 * 
	 * @param obj
	 *            ObjectInstances which attributes must be returned.
	 * @throws CacheExecutionException
	 */
	public ArrayList<String> getAllAttributes(ObjectInstancesId obj)
			throws CacheExecutionException {

		StringBuffer sql = new StringBuffer(
				"select distinct attr_name from attribute where attr_objectid_fk in (");
		// Unlike getAllAttributesOI, all ids go into one IN clause, without chunking or sorting.
		sql.append(obj.getIdList());
		sql.append(")");

		try {
			ArrayList<String> result = new ArrayList<String>();

			ResultSet sqlResult = this.dbHandler.executeSelect(sql.toString());
			while (sqlResult.next()) {
				result.add(sqlResult.getString(1));
			}
			this.dbHandler.closeStatement(sqlResult);

			return result;
		} catch (SQLException e) {
			throw new CacheExecutionException(
					"Could not find all attributes.\n" + e.toString());
		}

	}

	public ArrayList<String> getAllAttributes2(ObjectInstancesId obj)
			throws CacheExecutionException {

		return getAllAttributesOI(obj);
	}

	public ArrayList<String> getAllAttributes2(MappingResultId mr, boolean domain)
			throws CacheExecutionException {

		return (domain) ? getAllAttributesOI(mr.domain()) : getAllAttributesOI(mr.range());
	}

	private ArrayList<String> getAllAttributesOI(ObjectInstancesId obj)
			throws CacheExecutionException {

		ArrayList<String> result = new ArrayList<String>();

		String sql1 = "select distinct attr_name from attribute " + "where attr_objectid_fk in (";
		String sql2 = ") order by attr_name asc";

		String[] idListArray = obj.getIdList(this.batchSize);

		try {
			for (int i = 0; i < idListArray.length; i++) {
				StringBuffer buf = new StringBuffer(sql1).append(idListArray[i]).append(sql2);
				ResultSet rs = this.dbHandler.executeSelect(buf.toString());
				while (rs.next()) {
					String value = rs.getString(1);
					// Only the first occurrence of each name is kept, so the list is sorted within
					// each chunk. Names first seen in a later chunk go after all names of earlier
					// chunks. The contains check is linear for each row.
					if(!result.contains(value))
						result.add(value);
				}
				rs.close();
			}
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: " 
					+ "Could not retrieve all alltributes. " + e.toString());
		}
		return result;
	}

	public ArrayList<String> getAllAttributes2(AggregatedObjectsId ao)
			throws CacheExecutionException {

		return getAllAttributesAO(ao);
	}

	public ArrayList<String> getAllAttributes2(AggregatedMappingResultId amr, boolean domain)
			throws CacheExecutionException {

		return (domain) ? getAllAttributesAO(amr.inputObjects) : getAllAttributesAO(amr.outputObjects);
	}

	private ArrayList<String> getAllAttributesAO(AggregatedObjectsId obj)
			throws CacheExecutionException {

		ArrayList<String> result = new ArrayList<String>();

		String sql1 = "select distinct ds_name, attr_name from "
			+ "attribute a, object b, lds c, datasource d "
			+ "where a.attr_objectid_fk = b.obj_id and b.Obj_LDSID_FK = c.lds_id "
			+ "and c.lds_datasourceid_fk = d.ds_id and b.Obj_LDSID_FK in (";
		// The union adds the fused attributes of attrVarId with an empty ds_name, which is what
		// the loop below uses to tell them apart.
		String sql2 = ") union select distinct '', attr_name from attribute_fused where attr_varid_fk = " + obj.attrVarId
			+ " order by ds_name, attr_name asc";

		try {
			ResultSet rs = this.dbHandler.executeSelect(sql1 + obj.getLdsIdList() + sql2);
			while (rs.next()) {
				// the fused attributes of the aggregated objects without a data source, as in scripts
				String value = (rs.getString(1).isEmpty() ? "" : rs.getString(1) + ".") + rs.getString(2);
				if(!result.contains(value))
					result.add(value);
			}
			rs.close();
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: " 
					+ "Could not retrieve all alltributes. " + e.toString());
		}
		return result;
	}

	/**
	 * Generates an instance of ObjectInstances based on all objects described
	 * by the given set of ObjectIds.
	 * 
	 * @param objects
	 *            Set of objects that should be converted into java model.
	 * @return ObjectInstances containing all requested objects.
	 * @throws CacheExecutionException
	 */
	public ObjectInstances exportObjectInstances2(ObjectInstancesId objects)
			throws CacheExecutionException {

		this.performanceLog.setStartPoint();

		ObjectInstances result = new ObjectInstances(
				this.cache.objecttypes[objects.ldsId],
				this.cache.datasources[objects.ldsId],
				this.cache.idAttributes[objects.ldsId]);

		HashMap<Integer, ObjectInstance> allObj = getObjects(objects);

		for (int id : objects.objects) {
			// Ids without attribute rows are printed and left out, so the result can hold fewer
			// objects than requested. Order follows objects.objects, not the database order.
			if (allObj.get(id) == null) {
				System.out.println("Null:" + id);
				continue;
			}
			result.add(allObj.get(id));
		}

		this.performanceLog.setEndPoint("Export Object Instances " + "(size="
				+ objects.size() + ")");

		return result;
	}

	/**
	 * Imports object instances into database and returns an instance of
	 * ObjectsId which contains the objectIDs. To get the result the flag
	 * getResult must set to true. Otherwise the set of objectIDs is empty.
	 * 
	 * @param objects
	 *            Object Instances which should be stored in database.
	 * @param getResult
	 *            Flag to determine if result should be returned.
	 * @return ObjectsId with objectIDs.
	 * @throws CacheExecutionException
	 * @throws UnknownSourceException
	 */
	public ObjectInstancesId importObjectInstances2(ObjectInstances objects, boolean getResult)
			throws CacheExecutionException, UnknownSourceException {

		// The LDS id is resolved once from the collection's type and source and passed as the
		// default. Per-object type and source are then not consulted, and the returned map is
		// keyed by the bare id value.
		int ldsId = this.cache.getLdsId(objects.getObjectType(), objects.getDatasource());

		HashMap<String, Integer> temp =
				setObjects(objects.objectInstances, true, ldsId);

		ObjectInstancesId result = new ObjectInstancesId(ldsId);

		if (getResult) {
			// The map holds one obj_id per id value, so duplicate id values in the input yield a
			// single id here. setObjects is asked for the map either way; getResult only decides
			// whether the ids are copied into the result.
			result.objects.addAll(temp.values());
		}

		this.performanceLog.setEndPoint("StoreObjectInstances " + "(size = " + objects.size()
				+ ")");

		return result;
	}

	/**
	 * Generates an instance of MappingResult based on all correspondences given
	 * by the given MappingResultId.
	 * 
	 * @param mapResult
	 *            Set of correspondences and corresponding objects.
	 * @return MappingResult containing all requested objects.
	 * @throws CacheExecutionException
	 */
	public MappingResult exportMappingResult2(MappingResultId mapResult)
			throws CacheExecutionException {

		this.performanceLog.setStartPoint();

		MappingResult result = new MappingResult(
				this.cache.objecttypes[mapResult.inputLDSId], 
				this.cache.datasources[mapResult.inputLDSId], 
				this.cache.idAttributes[mapResult.inputLDSId],
				this.cache.objecttypes[mapResult.outputLDSId],
				this.cache.datasources[mapResult.outputLDSId], 
				this.cache.idAttributes[mapResult.outputLDSId]);

		HashMap<Integer, ObjectInstance> domain = getObjects(mapResult.domain());
		HashMap<Integer, ObjectInstance> range = getObjects(mapResult.range());

		// domain.get or range.get returns null for an object without attribute rows, and that null
		// is passed to addPair as is.
		for (CorrespondenceIds id : mapResult.correspondences.keySet()) {
			result.addPair(domain.get(id.domainId), 
					range.get(id.rangeId), 
					mapResult.correspondences.get(id).confidence, 
					mapResult.correspondences.get(id).occurrence);
		}

		this.performanceLog.setEndPoint("Export Mapping Result " + "(size="
				+ mapResult.size() + ")");

		return result;
	}

	/**
	 * Imports correspondences into database.
	 * 
	 * The domain and range objects are stored in the database (or, if they are
	 * not new, only looked up) and the correspondences are returned as pairs
	 * of object ids.
	 * 
	 * @param mapResult
	 *            Instance of a mapping result containing the correspondences to
	 *            store in the database.
	 * @param newDomain
	 *            Flag if the domain objects are stored with their attributes.
	 * @param newRange
	 *            Flag if the range objects are stored with their attributes.
	 * @return Instance of MappingResultId describing the new stored
	 *         correspondences.
	 * @throws CacheExecutionException
	 * @throws UnknownSourceException
	 */

	public MappingResultId importMappingResult2(MappingResult mapResult, 
			boolean getResult, boolean newDomain, boolean newRange)
	throws CacheExecutionException, UnknownSourceException {

		this.performanceLog.setStartPoint();

		int inputLdsId = this.cache.getLdsId(mapResult.getInputObjecttype(), mapResult.getInputDatasource());
		int outputLdsId = this.cache.getLdsId(mapResult.getOutputObjecttype(), mapResult.getOutputDatasource());

		MappingResultId result = new MappingResultId(inputLdsId, outputLdsId);

		HashMap<String, Integer> domain;
		HashMap<String, Integer> range;
		// When newDomain is false, the domain objects are only looked up, so they must already be
		// stored; the same holds for newRange and the range objects.
		if(newDomain)
			domain = setObjects(mapResult.domain().objectInstances, true, inputLdsId);
		else
			domain =  setObjectsWithoutAttr(mapResult.domain().objectInstances, inputLdsId);

		if(newRange)
			range = setObjects(mapResult.range().objectInstances, true, outputLdsId);
		else
			range = setObjectsWithoutAttr(mapResult.range().objectInstances, outputLdsId);

		for (Correspondence corr : mapResult.correspondences) {
			// Both helpers were given a fixed LDS id, so their maps are keyed by the bare id
			// value. Every object of a correspondence must be in the map: get would return null,
			// and unboxing that into int throws NullPointerException.
			int d = domain.get(corr.getInputObject().getIdAttributeValue());
			int r = range.get(corr.getOutputObject().getIdAttributeValue());
			result.correspondences.put(
					new CorrespondenceIds(d, r),
					new CorrespondenceMeta(corr.getConfidence(), corr
							.getOccurence(), -1));
		}

		this.performanceLog.setEndPoint("Import Mapping via Map ", true);
		return result;
	}

	public MappingResultId importMappingResult2(MappingResult mapResult, 
			boolean getResult)
	throws CacheExecutionException, UnknownSourceException {

		return importMappingResult2(mapResult, getResult, true, true);
	}

	public HashMap<ObjectInstance, HashSet<Correspondence>> 
	exportMappingResult2Hash(MappingResultId mapResult)
	throws CacheExecutionException {

		this.performanceLog.setStartPoint();

		HashMap<ObjectInstance, HashSet<Correspondence>> result =
				new HashMap<ObjectInstance, HashSet<Correspondence>>();

		HashMap<Integer, ObjectInstance> domain = getObjects(mapResult.domain());
		HashMap<Integer, ObjectInstance> range = getObjects(mapResult.range());

		HashMap<Integer, HashSet<CorrespondenceIds>> mapHash = mapResult.getHashMap(true);

		for (int domainId : mapHash.keySet()) {
			HashSet<Correspondence> rangeSet = new HashSet<Correspondence>();
			for (CorrespondenceIds corr : mapHash.get(domainId)) {
				rangeSet.add(new Correspondence(domain.get(corr.domainId), 
						range.get(corr.rangeId), 
						mapResult.correspondences.get(corr).confidence,
						mapResult.correspondences.get(corr).occurrence));
			}
			result.put(domain.get(domainId), rangeSet);
		}

		this.performanceLog.setEndPoint("Export Mapping Result Hash "
				+ "(size=" + mapResult.size() + ")");

		return result;
	}

	/**
	 * Builds the aggregated objects described by the given AggregatedObjectsId,
	 * including their fused attributes, keyed by sameId.
	 * 
	 * @param objects
	 *            Set of aggregated objects that should be converted into java
	 *            model.
	 * @return Map from sameId to the aggregated object.
	 * @throws CacheExecutionException
	 */
	private HashMap<Integer, AggregatedObject> getAggregatedObjects(
			AggregatedObjectsId objects) throws UnknownVariableException,
			CacheExecutionException {

		HashMap<Integer, AggregatedObject> result = new HashMap<Integer, AggregatedObject>();

		// getObjects builds every object with the type and source of a single LDS. The aggregated
		// set is therefore split by LDS, and the parts are merged into one map keyed by object id.
		ObjectInstancesId[] disAgg = objects.disaggregateByLDS();

		HashMap<Integer, ObjectInstance> allObj = new HashMap<Integer, ObjectInstance>();
		for (int count = 0; count < disAgg.length; count++) {
			allObj.putAll(getObjects(disAgg[count]));
		}

		HashMap<Integer, ObjectInstance> fusedAttr = getFusedAttributes(objects.attrVarId);

		for (int sameId : objects.same2Object.keySet()) {
			AggregatedObject currAO = new AggregatedObject(
					this.cache.objecttypesById[objects.objecttypeId]);
			currAO.sameId = sameId;
			for (int objectId : objects.same2Object.get(sameId)) {
				// allObj.get returns null for an object without attribute rows, and that null is
				// added as is.
				currAO.add(allObj.get(objectId));
			}

			// The fused attributes join the group as one more object; sameIds without fused rows
			// get none.
			ObjectInstance fused = fusedAttr.get(sameId);
			if (fused != null) {
				currAO.add(fused);
			}

			result.put(sameId, currAO);
		}

		return result;
	}

	/**
	 * Generates an instance of AggregatedObjects based on all objects described
	 * by the given AggregatedObjectsId.
	 * 
	 * @param objects
	 *            Set of objects that should be converted into java model.
	 * @return AggregatedObjects containing all requested objects.
	 * @throws CacheExecutionException
	 */
	public AggregatedObjects exportAggregatedObjects2(
			AggregatedObjectsId objects) throws UnknownVariableException,
			CacheExecutionException {

		this.performanceLog.setStartPoint();

		AggregatedObjects result = new AggregatedObjects(
				this.cache.objecttypesById[objects.objecttypeId]);
		result.attrVarId = objects.attrVarId;
		HashMap<Integer, AggregatedObject> aggObj = getAggregatedObjects(objects);
		for (int sameId : aggObj.keySet()) {
			result.add(aggObj.get(sameId));
		}

		this.performanceLog.setEndPoint("Export Aggregated Object "
				+ "(size=" + objects.size() + ")");

		return result;
	}

	/**
	 * Imports aggregated objects into database and returns an instance of
	 * AggregatedObjectsId which contains the sameIDs, the objectsIDs and the
	 * ldsIDs.
	 * 
	 * @param agg
	 *            Aggregated Objects which should be stored in database.
	 * @param getResult
	 *            Not used; the result is always filled.
	 * @return AggregatedObjectsId with all identifiers of objects.
	 * @throws UnknownSourceException
	 * @throws CacheExecutionException
	 */
	public AggregatedObjectsId importAggregatedObjects(AggregatedObjects agg,
			boolean getResult) throws UnknownSourceException,
			CacheExecutionException {

		this.performanceLog.setStartPoint();

		AggregatedObjectsId result = new AggregatedObjectsId(
				this .cache.getObjectTypeId(agg.getObjecttype()));
		result.attrVarId = agg.attrVarId;

		ArrayList<ObjectInstance> allObj = new ArrayList<ObjectInstance>();
		for (AggregatedObject ao : agg.objects) {
			for (ObjectInstance o : ao.objectInstances)
				if (!o.getDatasource().isEmpty()) // not the fused attributes: they stay with attrVarId
					allObj.add(o);
		}

		HashMap<String, Integer> hash = setObjects(allObj, true, -1);

		int sameId = 0;

		for (AggregatedObject ao : agg.objects) {
			sameId = ao.sameId;
			for (ObjectInstance o : ao.objectInstances) {
				// Same filter as in the first loop, so every key looked up here was handed to
				// setObjects.
				if (o.getDatasource().isEmpty()) continue;
				// setObjects was called with -1, so its map is keyed by key(o). A lookup by the
				// bare id value would find nothing.
				result.addObjectInstance(hash.get(key(o)),
						sameId, this.cache.getLdsId(o.getObjecttype(), o.getDatasource()));
			}
		}

		this.performanceLog.setEndPoint("Import Aggregated Object "
				+ "(size=" + agg.size() + ")");

		return result;
	}

	/**
	 * Generates an instance of AggregatedMappingResult based on all
	 * correspondences given by the given AggregatedMappingResultId.
	 * 
	 * @param mapResult
	 *            Set of correspondences and corresponding objects.
	 * @return AggregatedMappingResult containing all requested objects.
	 * @throws CacheExecutionException
	 */
	public AggregatedMappingResult exportAggregatedMappingResult2(
			AggregatedMappingResultId mapResult)
			throws UnknownVariableException, CacheExecutionException {

		this.performanceLog.setStartPoint();

		AggregatedMappingResult result = new AggregatedMappingResult(
				this .cache.objecttypesById[mapResult.inputObjecttypeId],
				this .cache.objecttypesById[mapResult.outputObjecttypeId]);

		HashMap<Integer, AggregatedObject> domain = getAggregatedObjects(mapResult.domain());
		HashMap<Integer, AggregatedObject> range = getAggregatedObjects(mapResult.range());

		for (CorrespondenceIds corr : mapResult.correspondences.keySet()) {
			result.addPair(domain.get(corr.domainId),
					range.get(corr.rangeId),
					mapResult.correspondences.get(corr).confidence,
					mapResult.correspondences.get(corr).occurrence);
		}

		this.performanceLog.setEndPoint("Export Aggregated Mapping Result "
				+ "(size=" + mapResult.size() + ")");

		return result;
	}

	public HashMap<AggregatedObject, HashSet<AggregatedCorrespondence>> 
	exportAggregatedMappingResult2Hash(AggregatedMappingResultId mapResult)
	throws CacheExecutionException {

		this.performanceLog.setStartPoint();

		HashMap<AggregatedObject, HashSet<AggregatedCorrespondence>> result =
				new HashMap<AggregatedObject, HashSet<AggregatedCorrespondence>>();

		// Same split by LDS as in getAggregatedObjects, done separately for the input and the
		// output side.
		ObjectInstancesId[] domainSet = mapResult.inputObjects.disaggregateByLDS();
		HashMap<Integer, ObjectInstance> domain = new HashMap<Integer, ObjectInstance>();
		for (int count = 0; count < domainSet.length; count++) {
			domain.putAll(getObjects(domainSet[count]));
		}

		ObjectInstancesId[] rangeSet = mapResult.outputObjects.disaggregateByLDS();
		HashMap<Integer, ObjectInstance> range = new HashMap<Integer, ObjectInstance>();
		for (int count = 0; count < rangeSet.length; count++) {
			range.putAll(getObjects(rangeSet[count]));
		}

		HashMap<Integer, ObjectInstance> domainFused = getFusedAttributes(mapResult.inputObjects.attrVarId);
		HashMap<Integer, ObjectInstance> rangeFused = getFusedAttributes(mapResult.outputObjects.attrVarId);

		HashMap<Integer, HashSet<CorrespondenceIds>> mapHash = mapResult
		.getHashMap(true);

		for (int domainId : mapHash.keySet()) {
			AggregatedObject domainAO = new AggregatedObject(
					this.cache.objecttypesById[mapResult.inputObjecttypeId]);
			domainAO.sameId = domainId;
			for (int obj : mapResult.inputObjects.same2Object.get(domainId)) {
				domainAO.add(domain.get(obj));
			}
			if (domainFused.get(domainId) != null) {
				domainAO.add(domainFused.get(domainId));
			}

			HashSet<AggregatedCorrespondence> rangeCorr = new HashSet<AggregatedCorrespondence>();
			for (CorrespondenceIds corr : mapHash.get(domainId)) {
				// A new range object is built for every correspondence. A range sameId matched by
				// several domain groups thus yields separate but equally filled instances.
				AggregatedObject rangeAO = new AggregatedObject(
						this .cache.objecttypesById[mapResult.outputObjecttypeId]);
				rangeAO.sameId = corr.rangeId;
				for (int obj : mapResult.outputObjects.same2Object.get(corr.rangeId)) {
					rangeAO.add(range.get(obj));
				}
				if (rangeFused.get(corr.rangeId) != null) {
					rangeAO.add(rangeFused.get(corr.rangeId));
				}
				rangeCorr.add(new AggregatedCorrespondence(domainAO, rangeAO,
						mapResult.correspondences.get(corr).confidence,
						mapResult.correspondences.get(corr).occurrence));
			}

			result.put(domainAO, rangeCorr);
		}

		this.performanceLog.setEndPoint("Export Mapping Result Hash "
				+ "(size=" + mapResult.size() + ")");

		return result;
	}

	/**
	 * Imports aggregated correspondences into database.
	 * 
	 * All objects of the mapping result are stored in the database; each
	 * input and output aggregated object gets a sameId and the
	 * correspondences are returned as pairs of sameIds.
	 * 
	 * @param mapResult
	 *            Aggregated mapping result containing the correspondences to
	 *            store in the database.
	 * @return Instance of AggregatedMappingResultId describing the new stored
	 *         correspondences.
	 * @throws UnknownSourceException
	 * @throws CacheExecutionException
	 */
	public AggregatedMappingResultId importAggregatedMappingResult2(
			AggregatedMappingResult mapResult, boolean getResult)
			throws CacheExecutionException, UnknownSourceException {

		this.performanceLog.setStartPoint();

		int inputObjectTypeId = this .cache.getObjectTypeId(mapResult.getInputObjecttype());
		int outputObjectTypeId = this .cache.getObjectTypeId(mapResult.getOutputObjecttype());

		AggregatedMappingResultId result = new AggregatedMappingResultId(
				inputObjectTypeId, outputObjectTypeId);

		// push all objects of mapping result to unique ID
		ArrayList<ObjectInstance> allObj = new ArrayList<ObjectInstance>();
		for (AggregatedCorrespondence corr : mapResult.correspondences) {
			for (ObjectInstance o : corr.getInputObject().objectInstances)
				if (!o.getDatasource().isEmpty()) // not the groups' attributes, as in importAggregatedObjects
					allObj.add(o);
			for (ObjectInstance o : corr.getOutputObject().objectInstances)
				if (!o.getDatasource().isEmpty())
					allObj.add(o);
		}

		// With -1, each object's LDS comes from its own type and source, and the map is keyed by
		// key(o). An object repeated in several correspondences resolves to one id, since the map
		// holds one value per key.
		HashMap<String, Integer> hashObj = setObjects(allObj, true, -1);

		int domainSameId = 0;
		int rangeSameId = 0;
		AggregatedObjectsId tempAO;

		for (AggregatedCorrespondence corr : mapResult.correspondences) {
			tempAO = new AggregatedObjectsId(inputObjectTypeId);
			for (ObjectInstance o : corr.getInputObject().objectInstances) {
				if (o.getDatasource().isEmpty()) continue;
				tempAO.addObjectInstance(
						hashObj.get(key(o)), 1,
						this.cache.getLdsId(o.getObjecttype(), o.getDatasource()));
			}
			domainSameId = result.inputObjects.addAggregatedObject(tempAO, 1, true);

			tempAO = new AggregatedObjectsId(outputObjectTypeId);
			for (ObjectInstance o : corr.getOutputObject().objectInstances) {
				if (o.getDatasource().isEmpty()) continue;
				tempAO.addObjectInstance(
						hashObj.get(key(o)), 1,
						this.cache.getLdsId(o.getObjecttype(), o.getDatasource()));
			}
			rangeSameId = result.outputObjects.addAggregatedObject(tempAO, 1, true);

			result.correspondences.put(
					new CorrespondenceIds(domainSameId, rangeSameId),
					new CorrespondenceMeta(corr.getConfidence(), corr
							.getOccurence(), -1));
		}

		this.performanceLog.setEndPoint("Import Aggregated Mapping ", true);
		return result;
	}

	/**
	 * @return the key of an object in the map that setObjects returns for objects of several LDS: its LDS id and id value
	 */
	private String key(ObjectInstance o) throws UnknownSourceException {
		// Must match the concat in setObjects: LDS id, one space, id value.
		return this.cache.getLdsId(o.getObjecttype(), o.getDatasource()) + " " + o.getIdAttributeValue();
	}
}
