/*
 * Connects to the cache database named in the "database" section of an ini file, optionally
 * creates its tables from semicolon-separated SQL statements, and loads the logical data sources
 * into lookup arrays and a map. The constructor runs first, then initDatasources, which must
 * finish before getLdsId or getObjectTypeId can answer, because the lookup structures stay null
 * until then. insertSelect gives a get-or-create of one integer value. The convertResultsetTo
 * methods turn rows of a scrollable result set into id model objects, reading columns by fixed
 * position.
 */
package de.galvavia.mapping;

import de.galvavia.exception.CacheInitializationException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.CorrespondenceMeta;
import de.galvavia.model.LdsDescription;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.properties.PropertyFileReader;
import de.galvavia.properties.PropertyIniReader;
import de.galvavia.utils.DatabaseConnectionData;
import de.galvavia.utils.DatabaseHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * CacheDB.java
 * This class communicates with the cache database.
 * 
 */

public class CacheDB {

	/**
	 * Shared handler used by the constructor, isInitialized and initDatasources.
	 */
	public DatabaseHandler dbHandler;
	/**
	 * Table-creation SQL split at each semicolon, executed only when the constructor is asked to
	 * create tables.
	 */
	private String[] sqlCreateTables;

	/**
	 * These five arrays and ldsDescription are indexed by lds_id and sized max(lds_id)+1, so ids
	 * without a row leave null or 0 entries.
	 */
	public int[] objecttypesId;
	public int[] datasourcesId;
	public String[] objecttypes;
	public String[] datasources;
	public String[] idAttributes;
	public LdsDescription[] ldsDescription;
	/**
	 * Indexed by ot_id, not lds_id.
	 */
	public String[] objecttypesById;
	/**
	 * Maps an exact-case pair of object type name and datasource name to its lds_id.
	 */
	public HashMap<LDS, Integer> lds;

	//Helper class for globals ldsId<->datasource+objecttype
	@SuppressWarnings("unused")
	private class LDS {

		public String objectType;
		public String dataSource;

		public LDS(String objectType, String dataSource) {
			this.objectType = objectType;
			this.dataSource = dataSource;
		}

		/**
		 * Both names are compared case-sensitively.
		 */
		@Override
		public boolean equals(Object o) {
			LDS l = (LDS) o;
			if (this.objectType.equals(l.objectType) && this.dataSource.equals(l.dataSource)) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Equal pairs have equal name lengths, so this agrees with equals; for example ("Gene",
		 * "db") hashes to 4*2=8.
		 */
		@Override
		public int hashCode() {
			return this.objectType.length() * this.dataSource.length();
		}
	}

	/**
	 * Every failure is logged and rethrown as CacheInitializationException, so an instance that is
	 * constructed has a handler and the split SQL.
	 */
	public CacheDB(String configFile, boolean createTables, Logger log) throws CacheInitializationException {
		//Connecting to DB.
		try {
			Properties props = new PropertyIniReader(configFile).getSection("database");
			log.info("CacheDB-URL: " + props.getProperty("URL"));
			log.info("CacheDB-URL: " + props.getProperty("User"));
			this.dbHandler = new DatabaseHandler(new DatabaseConnectionData(
					props.getProperty("JDBC-Driver"),
					props.getProperty("URL"),
					props.getProperty("User"),
					props.getProperty("Password")));
			this.sqlCreateTables = new PropertyFileReader("/de/galvavia/mapping/config/cachedb.sql").getContent().split(";");
		} catch (FileNotFoundException e) {
			log.info(e.toString());
			throw new CacheInitializationException("CacheInitializationException: Could not find property file.\n" + e.toString());
		} catch (IOException e) {
			log.info(e.toString());
			throw new CacheInitializationException("CacheInitializationException: Could not read property file.\n" + e.toString());
		} catch (Exception e) {
			log.info(e.toString());
			throw new CacheInitializationException("CacheInitializationException: Could not connect to database.\n" + e.toString());
		}
		//Creating new DB if necessary.
		try {
			if (createTables) {
				this.dbHandler.executeDml(this.sqlCreateTables);
			}
		} catch (SQLException e) {
			throw new CacheInitializationException("CacheInitializationException: Could not create database.\n" + e.toString());
		}
	}
	
	/**
	 * Reports the handler's liveness check and wraps a SQLException into the initialization
	 * exception.
	 */
	public boolean isInitialized() throws CacheInitializationException{
		try {
			return dbHandler.isDbConnectionsAlive();
		} catch (SQLException e) {
			throw new CacheInitializationException("CacheDB.isInitialized(): "+e.toString());
		}
	}

	//Executes select. If resultset is no first row, do insert followed by the same select.
	public int insertSelect(PreparedStatement select, PreparedStatement insert) throws SQLException {
		ResultSet sqlResult = select.executeQuery();
		// first() needs a scrollable result set; on a forward-only one it throws SQLException.
		if (!sqlResult.first()) {
			sqlResult.close();
			// A null insert means the row must already exist.
			if (insert == null) {
				throw new SQLException("SQLException: Insert-Select-Method failed due to no resultset.");
			}
			insert.execute();
			// The select is run again after the insert, so the returned value, such as a generated
			// id, is read from the table itself.
			sqlResult = select.executeQuery();
		}
		if (sqlResult.first()) {
			// Only the first column of the first row is returned; any further rows are ignored.
			int result = sqlResult.getInt(1);
			sqlResult.close();
			return result;
		} else {
			throw new SQLException("SQLException: Insert-Select-Method failed due to no resultset.");
		}
	}

	//Database mappings Java-objects.
	public ObjectInstancesId convertResultsetToObjectInstancesId(ResultSet sqlResult, int ldsId) throws SQLException {
		ObjectInstancesId result = new ObjectInstancesId(ldsId);
		// Each converter rewinds with beforeFirst, so the cursor may have been moved before the
		// call.
		sqlResult.beforeFirst();
		while (sqlResult.next()) {
			result.addId(sqlResult.getInt(1));
		}
		return result;
	}

	public HashMap<String, Integer> convertResultsetToObjectInstancesIdMap(ResultSet sqlResult, int ldsId) throws SQLException {
		HashMap<String, Integer> result = new HashMap<String, Integer>();
		sqlResult.beforeFirst();
		while (sqlResult.next()) {
			// Column 1 is the key and column 2 the id; a repeated key keeps the id of the last
			// row.
			result.put(sqlResult.getString(1), sqlResult.getInt(2));
		}
		return result;
	}

	public MappingResultId convertResultsetToMappingResultId(ResultSet sqlResult, int inputLDSId, int outputLDSId) throws SQLException {
		MappingResultId result = new MappingResultId(inputLDSId, outputLDSId);
		sqlResult.beforeFirst();
		while (sqlResult.next()) {
			// Columns are input id, output id, a float value, then two ints passed on to
			// CorrespondenceMeta.
			result.correspondences.put(new CorrespondenceIds(sqlResult.getInt(1), sqlResult.getInt(2)), new CorrespondenceMeta(sqlResult.getFloat(3), sqlResult.getInt(4), sqlResult.getInt(5)));
		}
		return result;
	}

	public AggregatedObjectsId convertResultsetToAggregatedObjectsId(ResultSet sqlResult, int objecttypeId) throws SQLException {
		AggregatedObjectsId result = new AggregatedObjectsId(objecttypeId);
		sqlResult.beforeFirst();
		while (sqlResult.next()) {
			// Each row passes three ints, in column order, to addObjectInstance.
			result.addObjectInstance(sqlResult.getInt(1), sqlResult.getInt(2), sqlResult.getInt(3));
		}
		return result;
	}

	public AggregatedMappingResultId convertResultsetToAggregatedMappingResultId(ResultSet sqlResult, AggregatedObjectsId inputObjects, AggregatedObjectsId outputObjects) throws SQLException {
		AggregatedMappingResultId result = new AggregatedMappingResultId(inputObjects, outputObjects);
		sqlResult.beforeFirst();
		while (sqlResult.next()) {
			// Only four columns are read; the last CorrespondenceMeta value is fixed at -1.
			result.correspondences.put(new CorrespondenceIds(sqlResult.getInt(1), sqlResult.getInt(2)), new CorrespondenceMeta(sqlResult.getFloat(3), sqlResult.getInt(4), -1));
		}
		return result;
	}

	//Initializing global variables from DB and repos.
	public void initDatasources(LdsDescription[] reposLdsDescription) throws CacheInitializationException {
		//Initialize global arrays.
		try {
			// For an empty lds table max() yields SQL NULL, which getInt reads as 0, so the arrays
			// get length 1.
			ResultSet sqlResult = this.dbHandler.executeSelect("select max(lds_id) from lds");
			sqlResult.first();
			this.objecttypesId = new int[sqlResult.getInt(1) + 1];
			this.datasourcesId = new int[sqlResult.getInt(1) + 1];
			this.objecttypes = new String[sqlResult.getInt(1) + 1];
			this.datasources = new String[sqlResult.getInt(1) + 1];
			this.idAttributes = new String[sqlResult.getInt(1) + 1];
			this.ldsDescription = new LdsDescription[sqlResult.getInt(1) + 1];
			this.lds = new HashMap<LDS, Integer>();
			this.dbHandler.closeStatement(sqlResult);
			// objecttypesById is sized by the largest ot_id, independently of lds_id.
			sqlResult = this.dbHandler.executeSelect("select max(ot_id) from objecttype");
			sqlResult.first();
			this.objecttypesById = new String[sqlResult.getInt(1) + 1];
			this.dbHandler.closeStatement(sqlResult);
		} catch (Exception e) {
			throw new CacheInitializationException("Error while initializing globals.\n" + e.toString());
		}
		//Initialize data from DB.
		try {
			ResultSet sqlResult = this.dbHandler.executeSelect("select lds_id, ot_id, ds_id, ot_name, ds_name, lds_attributename from lds join objecttype on (lds_objecttypeid_fk = ot_id) join datasource on (lds_datasourceid_fk = ds_id)");
			// Each lds row fills its slot in every array; gaps in the id sequence stay unset.
			while (sqlResult.next()) {
				this.objecttypesId[sqlResult.getInt(1)] = sqlResult.getInt(2);
				this.datasourcesId[sqlResult.getInt(1)] = sqlResult.getInt(3);
				this.objecttypes[sqlResult.getInt(1)] = sqlResult.getString(4);
				this.datasources[sqlResult.getInt(1)] = sqlResult.getString(5);
				this.idAttributes[sqlResult.getInt(1)] = sqlResult.getString(6);
				// The key uses the names exactly as stored, so getLdsId lookups are
				// case-sensitive.
				this.lds.put(new LDS(sqlResult.getString(4), sqlResult.getString(5)), sqlResult.getInt(1));
			}
			this.dbHandler.closeStatement(sqlResult);
			sqlResult = this.dbHandler.executeSelect("select ot_id, ot_name from objecttype");
			while (sqlResult.next()) {
				this.objecttypesById[sqlResult.getInt(1)] = sqlResult.getString(2);
			}
			this.dbHandler.closeStatement(sqlResult);
			// Repository descriptions are matched case-insensitively on both names and the first
			// match wins; for an unused lds id the stored names are null, equalsIgnoreCase returns
			// false, and the slot stays null.
			for (int count = 0; count < this.ldsDescription.length; count++) {
				for (int pos = 0; pos < reposLdsDescription.length; pos++) {
					if (reposLdsDescription[pos].sourceName.equalsIgnoreCase(this.datasources[count]) && reposLdsDescription[pos].objectTypeName.equalsIgnoreCase(this.objecttypes[count])) {
						this.ldsDescription[count] = reposLdsDescription[pos];
						break;
					}
				}
			}
		} catch (Exception e) {
			throw new CacheInitializationException("Error while initializing globals.\n" + e.toString());
		}
	}

	//GetLdsId via two strings.
	public int getLdsId(String objectType, String datasource) throws UnknownSourceException {
		// The lookup relies on LDS.equals and hashCode, and fails with NullPointerException if
		// initDatasources has not run.
		Integer ldsId = this.lds.get(new LDS(objectType, datasource));
		if (ldsId == null) {
			throw new UnknownSourceException("UnknownSourceException: Could not find LDS " + objectType + "@" + datasource);
		} else {
			return ldsId.intValue();
		}
	}

	//GetObjectypeId via objecttype name.
	public int getObjectTypeId(String objectType) throws UnknownSourceException {
		// Scans lds slots in id order, skipping null gaps, and returns the ot_id of the first LDS
		// whose object type name equals the argument exactly.
		for (int count = 0; count < this.objecttypes.length; count++) {
			if (this.objecttypes[count] != null && this.objecttypes[count].equals(objectType)) {
				return this.objecttypesId[count];
			}
		}
		throw new UnknownSourceException("UnknownSourceException: Could not find objecttype " + objectType);
	}
}
