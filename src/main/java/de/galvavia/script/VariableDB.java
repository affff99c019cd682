package de.galvavia.script;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.CacheInitializationException;
import de.galvavia.exception.DuplicateVariableException;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.model.Variable;
import de.galvavia.properties.PropertyFileReader;
import de.galvavia.utils.DatabaseHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/**
 * VariableDB retrieves and stores variables from and to the cache.
 * 
 */
public class VariableDB {

	private DatabaseHandler dbHandler;
	private CacheDB cache;
	
	public static final int O = 0;
	public static final int MR = 1;
	public static final int AO = 2;
	public static final int AMR = 3;
	public static final int S = 4;
	public static final int I = 5;
	public static final int F = 6;
	/**
	 * The array position must equal the type constant, because types[type] names the type in
	 * messages and the type count sizes prepSQL.
	 */
	public static final String[] types = new String[]{"O", "MR", "AO", "AMR", "S", "I", "F"};
	public static final int[] typesInt = new int[]{O, MR, AO, AMR, S, I, F};
	
	public static final int LOAD = 0;
	public static final int STORE = 1;
	public static final int DELETE = 2;
	public static final int CLEAR = 3;
	public static final int NAMES = 4;
	/**
	 * Indexed as [type][LOAD..NAMES][statement number]. Each slot holds one statement shared by
	 * every call, so parameters and batches left by one call stay until they are overwritten or
	 * cleared.
	 */
	private PreparedStatement[][][] prepSQL;
	
	/**
	 * Creates an instance of VariableDB
	 * 
	 * @param cache the cache that contains the database with the variables
	 * @throws CacheInitializationException
	 */
	public VariableDB(CacheDB cache) throws CacheInitializationException {
		// get the connection to the SQL database
		this.cache = cache;
		// Statements are prepared through the cache's own DatabaseHandler, so they run on whatever
		// the cache's handler connects to.
		this.dbHandler = cache.dbHandler;
		
		try {
			// prepare the SQL statements
			prepSQL = new PreparedStatement[types.length][5][5];
			// Each line that does not start with "#" must have the form typeId;methodId;nr;sql
			// with exactly four fields. A line with more or fewer fields is skipped, so SQL
			// containing a semicolon is never prepared. Slots with no line stay null.
			String[] sql = new PropertyFileReader("/de/galvavia/script/config/Variables.sql").getContent().split("\n");

			// split descriptor
			// 0: typeId, 1: methodId, 2: nr within method, 3: sql string
			String[] sqlPart;
			for (int count = 0; count < sql.length; count++) {
				sqlPart = sql[count].split(";");
				if (!sql[count].startsWith("#") && sqlPart.length==4) {
					// A non-numeric index or an index outside 0..6 / 0..4 / 0..4 throws here. The
					// exception is wrapped into CacheInitializationException below.
					prepSQL[Integer.parseInt(sqlPart[0])][Integer.parseInt(sqlPart[1])][Integer.parseInt(sqlPart[2])] = dbHandler.prepareStatement(sqlPart[3]);
				}
			}
		} catch (Exception e) {
			// Every setup failure, whether I/O, parsing, indexing or SQL, ends up as this single
			// exception type.
			throw new CacheInitializationException("CacheInitializationException: Could not initialize variable database.\n"+e.toString());
		}
	}

	/**
	 * Loads a variable from the cache.
	 * 
	 * @param 	var the name and type of the variable to be loaded.
	 * @return 	the variable of the specified name and type.
	 * @throws UnknownVariableException if the variable does not exist.
	 * @throws CacheExecutionException
	 */
	public Object loadVariable(Variable var)	throws UnknownVariableException, CacheExecutionException {
		
		// load variable according to type
		switch(var.type) {
		case O: 	return loadVariableObjectInstancesId(var.name);
		case MR:	return loadVariableMappingResultId(var.name);
		case AO:	return loadVariableAggregatedObjectInstancesId(var.name);
		case AMR:	return loadVariableAggregatedMappingResultId(var.name);
		// S, I, F and any other type code take this branch.
		default:	return loadVariablePrimitive(var.name, var.type);
		}
	}	

	/**
	 * Stores a variable to the cache.
	 * 
	 * @param var 	the name, type and value of the variable to be stored.
	 * @throws DuplicateVariableException if the variable already exists (regardless of its type!).
	 * @throws CacheExecutionException
	 */
	protected void storeVariable(Variable var) throws DuplicateVariableException, CacheExecutionException {
		// print progress
		System.out.print("Store variable "+var.name+"... ");

		// store variable according to type
		switch(var.type) {
		// The value is cast to the class matching var.type, so a mismatched value throws
		// ClassCastException instead of a cache exception.
		case O: 	storeVariableObjectInstancesId(var.name, (ObjectInstancesId) var.value);
					break;
		case MR:	storeVariableMappingResultId(var.name, (MappingResultId) var.value);
					break;
		case AO:	storeVariableAggregatedObjectInstancesId(var.name, (AggregatedObjectsId) var.value);
					break;
		case AMR:	storeVariableAggregatedMappingResultId(var.name, (AggregatedMappingResultId) var.value);
					break;
		default:	storeVariablePrimitive(var.name, var.value, var.type);
		}
		
		// print progress
		System.out.println("finished");
	}

	/**
	 * Deletes a variable from the cache.
	 * 
	 * @param var 	the name and type of the variable to be deleted.
	 * @throws CacheExecutionException
	 */
	protected void deleteVariable(Variable var)	throws CacheExecutionException {
		
		// delete variable according to type
		switch(var.type) {
		case O: 	deleteVariableObjectInstancesId(var.name);
					break;
		case MR:	deleteVariableMappingResultId(var.name);
					break;
		case AO:	deleteVariableAggregatedObjectInstancesId(var.name);
					break;
		case AMR:	deleteVariableAggregatedMappingResultId(var.name);
					break;
		default:	deleteVariablePrimitive(var.name, var.type);
		}
	}

	/**
	 * Removes all variables from the cache.
	 * 
	 */
	protected void emptyVariables() throws CacheExecutionException {
		try {
			// perform cleanup
			for (int count = 0; count < typesInt.length; count++) {
				// Every CLEAR slot of every type is executed, so the SQL file must define all
				// five. An empty slot raises NullPointerException, which is reported as a failure
				// and stops the clears that follow.
				for (int pos = 0; pos < prepSQL[typesInt[count]][CLEAR].length; pos++) {
					prepSQL[typesInt[count]][CLEAR][pos].execute();
				}
			}
		} catch (Exception e) {
			throw new CacheExecutionException("CacheExecutionException: Could not empty variable database.\n"+e.toString());
		}
	}


	// LOAD VARIABLES AND CLASS INSTANCES //////////////////////////////////////

	/**
	 * Loads a variable of type <code>ObjectInstances</code> from the cache.
	 * 
	 * @param 	varName the name of the variable to be loaded.
	 * @return 	the variable as a <code>ObjectInstancesId</code> object.
	 * @throws UnknownVariableException if the variable does not exist.
	 * @throws CacheExecutionException
	 */
	private ObjectInstancesId loadVariableObjectInstancesId(String varName)
			throws UnknownVariableException, CacheExecutionException {
		try {
			// get IDs of variables with the given name and type
			prepSQL[O][LOAD][0].setString(1, varName);
			ResultSet sqlVariable = prepSQL[O][LOAD][0].executeQuery();
			// first() needs a scrollable result set. On a forward-only set it throws SQLException,
			// which is reported as CacheExecutionException.
			if (!sqlVariable.first()) {
				throw new UnknownVariableException("UnknownVariableException: Could not find object instances id variable " + varName);
			}

			// get instances of all variables
			prepSQL[O][LOAD][1].setInt(1, sqlVariable.getInt(1));
			ResultSet sqlResult = prepSQL[O][LOAD][1].executeQuery();
			ObjectInstancesId result = cache.convertResultsetToObjectInstancesId(sqlResult, sqlVariable.getInt(2));
			sqlResult.close();
			sqlVariable.close();
			return result;
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: Could not load variable " + varName + " of type O.\n"+e.toString());
		}
	}

	/**
	 * Stores a variable of type <code>ObjectInstances</code> to the cache.
	 * All object referred to in <code>objects</code> are assumed to be in the cache.
	 * 
	 * @param varName the name of the variable to be stored.
	 * @param objects the variable as a <code>ObjectInstancesId</code> object.
	 * @throws DuplicateVariableException if the variable already exists (regardless of its type!).
	 * @throws CacheExecutionException
	 */
	private void storeVariableObjectInstancesId(String varName, ObjectInstancesId objects) throws DuplicateVariableException, CacheExecutionException {
		
		// check if the variable already exists
		checkForExistingVariables(varName, O);

		try {
			// store variable entry
			prepSQL[O][STORE][0].setString(1, varName);
			prepSQL[O][STORE][1].setInt(1, objects.ldsId);
			prepSQL[O][STORE][1].setString(2, varName);
			int variableId;
			// The insert and the select share the name, and the id returned is used for every row
			// written below.
			variableId = cache.insertSelect(prepSQL[O][STORE][0], prepSQL[O][STORE][1]);
	
			// link class to the variable entry
			prepSQL[O][STORE][2].setInt(1, objects.ldsId);
			prepSQL[O][STORE][2].setInt(2, variableId);
			prepSQL[O][STORE][2].execute();
				
			// store class instances
			prepSQL[O][STORE][3].setInt(1, variableId);
			// STORE[3] runs for the new variable id before any instance row is batched.
			prepSQL[O][STORE][3].execute();
			// Clearing discards rows left in the shared batch by an earlier call that failed
			// before executeBatch.
			prepSQL[O][STORE][4].clearBatch();
			
			int count = 0;
			for (int id : objects.objects) {
				prepSQL[O][STORE][4].setInt(1, variableId);
				prepSQL[O][STORE][4].setInt(2, id);
				// Positions start at 1 and follow the iteration order of objects.objects; three
				// ids get positions 1, 2 and 3.
				prepSQL[O][STORE][4].setInt(3, ++count);
				prepSQL[O][STORE][4].addBatch();
			}
			prepSQL[O][STORE][4].executeBatch();
			
		} catch (SQLException e) {
				throw new CacheExecutionException("CacheExecutionException: Could not store variable " + varName + " of type O.\n"+e.toString());
		}
	}
	
	/**
	 * Removes a variable from the cache.
	 * 
	 * @param varName the name of the variable to be deleted.
	 * @throws CacheExecutionException
	 */
	private void deleteVariableObjectInstancesId(String varName)	throws CacheExecutionException {
		try {
			// delete class instances linked to the entry
			prepSQL[O][DELETE][0].setString(1, varName);
			// Both parameters are set before either statement runs.
			prepSQL[O][DELETE][1].setString(1, varName);
			// Both statements find their rows by name. DELETE[0], which removes the linked rows,
			// runs before DELETE[1] so the entry still exists while its rows are located.
			prepSQL[O][DELETE][0].execute();
			prepSQL[O][DELETE][1].execute();
			
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: Could not delete variable " + varName + " of type O.\n"+e.toString());
		}
	}

	/**
	 * Loads a variable of type <code>MappingResult</code> from the cache.
	 * 
	 * @param 	varName the name of the variable to be loaded.
	 * @return 	the variable as a <code>MappingResultId</code> object.
	 * @throws UnknownVariableException if the variable does not exist.
	 * @throws CacheExecutionException
	 */
	private MappingResultId loadVariableMappingResultId(String varName) throws UnknownVariableException, CacheExecutionException {
		try {
			// get IDs of variables with the given name and type
			prepSQL[MR][LOAD][0].setString(1, varName);
			ResultSet sqlVariable = prepSQL[MR][LOAD][0].executeQuery();
			if (!sqlVariable.first()) {
				throw new UnknownVariableException("UnknownVariableException: Could not find mapping result id variable " + varName);
			}

			// get instances of all variables
			prepSQL[MR][LOAD][1].setInt(1, sqlVariable.getInt(1));
			ResultSet resultMap = prepSQL[MR][LOAD][1].executeQuery();
			MappingResultId result = cache.convertResultsetToMappingResultId(resultMap, sqlVariable.getInt(2), sqlVariable.getInt(3));
			resultMap.close();
			sqlVariable.close();
			return result;
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: Could not load variable " + varName + " of type MR.\n"+e.toString());
		}
	}

	/**
	 * Stores a variable of type <code>MappingResult</code> to the cache.
	 * All object and value pairs referred to in <code>mapResult</code> are assumed to be in the cache.
	 * 
	 * @param varName the name of the variable to be stored.
	 * @param mapResult the variable as a <code>MappingResultId</code> object.
	 * @throws DuplicateVariableException if the variable already exists (regardless of its type!).
	 * @throws CacheExecutionException
	 */
	private void storeVariableMappingResultId(String varName, MappingResultId mapResult) throws DuplicateVariableException, CacheExecutionException {
		// check if the variable already exists
		checkForExistingVariables(varName, MR);
		
		// some performance variables
		int count = 0;
		int batchSize = 10000;
		
		try {
			// store variable entry with LDS IDs
			System.out.println("VariableDB.storeVariableMappingResultId() 1 : "+System.currentTimeMillis());
			prepSQL[MR][STORE][0].setString(1, varName);
			prepSQL[MR][STORE][1].setInt(1, mapResult.inputLDSId);
			prepSQL[MR][STORE][1].setInt(2, mapResult.outputLDSId);
			prepSQL[MR][STORE][1].setString(3, varName);
			int variableId;
			variableId = cache.insertSelect(prepSQL[MR][STORE][0], prepSQL[MR][STORE][1]);
				
			// store correspondences and link them to the variable entry
			System.out.println("VariableDB.storeVariableMappingResultId() 2 : "+System.currentTimeMillis());
			// STORE[2] and STORE[3] run for the new variable id before the correspondence rows are
			// batched.
			prepSQL[MR][STORE][2].setInt(1, mapResult.inputLDSId);
			prepSQL[MR][STORE][2].setInt(2, mapResult.outputLDSId);
			prepSQL[MR][STORE][2].setInt(3, variableId);
			prepSQL[MR][STORE][2].execute();
			prepSQL[MR][STORE][3].setInt(1, variableId);
			prepSQL[MR][STORE][3].execute();
			System.out.println("VariableDB.storeVariableMappingResultId() 3 : "+System.currentTimeMillis());
			prepSQL[MR][STORE][4].clearBatch();
			
			// store all correspondence values
			for (CorrespondenceIds ids : mapResult.correspondences.keySet()) {
				prepSQL[MR][STORE][4].setInt(1, variableId);
				prepSQL[MR][STORE][4].setInt(2, ids.domainId);
				prepSQL[MR][STORE][4].setInt(3, ids.rangeId);
				// For each key, the correspondence map is read once for the confidence and once
				// for the occurrence.
				prepSQL[MR][STORE][4].setFloat(4, mapResult.correspondences.get(ids).confidence);
				prepSQL[MR][STORE][4].setInt(5, mapResult.correspondences.get(ids).occurrence);
				prepSQL[MR][STORE][4].addBatch();
				
				// perform performance update point
				count++;
				// The flush test is count % 10000 == 9999, so the first flush happens after 9999
				// rows and then after 19999, 29999 and so on, printing "/0\", "/1\" and so on. The
				// rows left over after the last flush are sent by the executeBatch after the loop.
				if (count % batchSize == (batchSize-1)) {
					System.out.print("/"+(count/batchSize));
					prepSQL[MR][STORE][4].executeBatch();
					prepSQL[MR][STORE][4].clearBatch();
					System.out.print("\\");
				}
			}
			prepSQL[MR][STORE][4].executeBatch();
			System.out.println("VariableDB.storeVariableMappingResultId() 5 : "+System.currentTimeMillis());
		} catch (Exception e) {
				throw new CacheExecutionException("CacheExecutionException: Could not store variable " + varName + " of type MR.\n"+e.toString());
		}
	}

	/**
	 * Removes a variable from the cache.
	 * 
	 * @param varName the name of the variable to be deleted.
	 * @throws CacheExecutionException
	 */
	private void deleteVariableMappingResultId(String varName) throws CacheExecutionException {
		try {
			// delete correspondence values linked to the entry
			prepSQL[MR][DELETE][0].setString(1, varName);
			prepSQL[MR][DELETE][1].setString(1, varName);
			prepSQL[MR][DELETE][0].execute();
			prepSQL[MR][DELETE][1].execute();
			
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: Could not delete variable " + varName + " of type MR.\n"+e.toString());
		}
	}

	/**
	 * Loads a variable of type <code>AggregatedObjects</code> from the cache.
	 * 
	 * @param 	varName the name of the variable to be loaded.
	 * @return 	the variable as a <code>AggregatedObjectsId</code> object.
	 * @throws UnknownVariableException if the variable does not exist.
	 * @throws CacheExecutionException
	 */
	private AggregatedObjectsId loadVariableAggregatedObjectInstancesId(String varName)	throws UnknownVariableException, CacheExecutionException {
		try {
			// get IDs of variables with the given name and type
			prepSQL[AO][LOAD][0].setString(1, varName);
			ResultSet sqlVariable = prepSQL[AO][LOAD][0].executeQuery();
			if (!sqlVariable.first()) {
				throw new UnknownVariableException("UnknownVariableException: Could not find aggregated object instances id variable " + varName);
			}

			// get the instances of all variables
			prepSQL[AO][LOAD][1].setInt(1, sqlVariable.getInt(1));
			ResultSet sqlResult = prepSQL[AO][LOAD][1].executeQuery();
			AggregatedObjectsId result = cache.convertResultsetToAggregatedObjectsId(sqlResult, sqlVariable.getInt(2));
			// The id of the loaded entry is kept on the object so that storing it again under
			// another name can copy its fused attributes from this id in copyFusedAttributes.
			result.attrVarId = sqlVariable.getInt(1);
			sqlResult.close();
			sqlVariable.close();
			return result;
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: Could not load variable " + varName + " of type AO.\n"+e.toString());
		}
	}

	/**
	 * Stores a variable of type <code>AggregatedObjects</code> to the cache.
	 * All object and value pairs referred to in <code>objects</code> are assumed to be in the cache.
	 * 
	 * @param varName the name of the variable to be stored.
	 * @param objects the variable as an <code>AggregatedObjectsId</code> object
	 * @throws DuplicateVariableException if the variable already exists (regardless of its type!).
	 * @throws CacheExecutionException
	 */
	private void storeVariableAggregatedObjectInstancesId(String varName, AggregatedObjectsId objects)	throws DuplicateVariableException, CacheExecutionException {
		
		// check if the variable already exists
		checkForExistingVariables(varName, AO);
		
		try {
			// store variable entry
			prepSQL[AO][STORE][0].setString(1, varName);
			prepSQL[AO][STORE][1].setInt(1, objects.objecttypeId);
			prepSQL[AO][STORE][1].setString(2, varName);
			int variableId = cache.insertSelect(prepSQL[AO][STORE][0], prepSQL[AO][STORE][1]);
	
			// link classes to the variable entry
			prepSQL[AO][STORE][2].setInt(1, objects.objecttypeId);
			prepSQL[AO][STORE][2].setInt(2, variableId);
			prepSQL[AO][STORE][2].execute();
				
			// store class instances
			prepSQL[AO][STORE][3].setInt(1, variableId);
			prepSQL[AO][STORE][3].execute();
			prepSQL[AO][STORE][4].clearBatch();
			for (int sameId : objects.same2Object.keySet()) {
				for (int objectId : objects.same2Object.get(sameId)) {
					prepSQL[AO][STORE][4].setInt(1, variableId);
					prepSQL[AO][STORE][4].setInt(2, objectId);
					prepSQL[AO][STORE][4].setInt(3, sameId);
					// Every object id in same2Object needs an entry in object2LDS. Otherwise
					// unboxing throws NullPointerException, which the SQLException handler below
					// does not catch.
					prepSQL[AO][STORE][4].setInt(4, objects.object2LDS.get(objectId));
					// Column 5 is always SQL NULL for rows written here.
					prepSQL[AO][STORE][4].setNull(5, Types.INTEGER);
					prepSQL[AO][STORE][4].addBatch();
				}
			}
			prepSQL[AO][STORE][4].executeBatch();
			
			// store the aggregated attributes
			copyFusedAttributes(objects.attrVarId, variableId);
		} catch (SQLException e) {
				throw new CacheExecutionException("CacheExecutionException: Could not store variable " + varName + " of type AO.\n"+e.toString());
		}
	}

	/**
	 * Removes a variable from the cache.
	 * 
	 * @param varName the name of the variable to be deleted.
	 * @throws CacheExecutionException
	 */
	private void deleteVariableAggregatedObjectInstancesId(String varName)	throws CacheExecutionException {
		try {
			// delete class instances linked to the entry
			prepSQL[AO][DELETE][0].setString(1, varName);
			prepSQL[AO][DELETE][1].setString(1, varName);
			prepSQL[AO][DELETE][0].execute();
			prepSQL[AO][DELETE][1].execute();
			
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: Could not delete variable " + varName + " of type AO.\n"+e.toString());
		}
	}

	/**
	 * Loads a variable of type <code>AggregatedMappingResult</code> from the cache.
	 * 
	 * @param 	varName the name of the variable to be loaded.
	 * @return 	the variable as a <code>AggregatedMappingResultId</code> object.
	 * @throws UnknownVariableException if the variable does not exist.
	 * @throws CacheExecutionException
	 */
	private AggregatedMappingResultId loadVariableAggregatedMappingResultId(String varName) throws UnknownVariableException, CacheExecutionException {
		try {
			// get IDs of variables with the given name and type
			prepSQL[AMR][LOAD][0].setString(1, varName);
			ResultSet sqlVariable = prepSQL[AMR][LOAD][0].executeQuery();
			if (!sqlVariable.first()) {
				throw new UnknownVariableException("UnknownVariableException: Could not find aggregated mapping result variable " + varName);
			}

			// get instances of all variables
			prepSQL[AMR][LOAD][1].setInt(1, sqlVariable.getInt(1));
			ResultSet sqlResult = prepSQL[AMR][LOAD][1].executeQuery();
			// Columns 2 and 3 hold the names of the two AO variables stored with the "#1" and "#2"
			// suffixes. A missing part raises UnknownVariableException.
			AggregatedMappingResultId result = cache.convertResultsetToAggregatedMappingResultId(sqlResult, 
					loadVariableAggregatedObjectInstancesId(sqlVariable.getString(2)), 
					loadVariableAggregatedObjectInstancesId(sqlVariable.getString(3)));
			sqlResult.close();
			sqlVariable.close();
			return result;
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: Could not load variable " + varName + " of type AMR.\n"+e.toString());
		} 
	}

	/**
	 * Stores a variable of type <code>AggregatedMappingResult</code> to the cache.
	 * All object and value pairs referred to in <code>aggMapresult</code> are assumed to be in the cache.
	 * 
	 * @param varName the name of the variable to be stored.
	 * @param aggMapresult the variable as an <code>AggregatedMappingResultId</code> object
	 * @throws DuplicateVariableException if the variable already exists (regardless of its type!).
	 * @throws CacheExecutionException
	 */
	private void storeVariableAggregatedMappingResultId(String varName, AggregatedMappingResultId aggMapresult)	throws DuplicateVariableException, CacheExecutionException {
		// check if the variable already exists
		checkForExistingVariables(varName, AMR);
		
		try {
			// store sub class idents
			storeVariableAggregatedObjectInstancesId(varName+"#1", aggMapresult.inputObjects);
			storeVariableAggregatedObjectInstancesId(varName+"#2", aggMapresult.outputObjects);
			// The ids of the two parts come from the AO load query by name, so both nested stores
			// above must have finished first.
			prepSQL[AO][LOAD][0].setString(1, varName+"#1");
			int leftVarId = cache.insertSelect(prepSQL[AO][LOAD][0], null);
			prepSQL[AO][LOAD][0].setString(1, varName+"#2");
			int rightVarId = cache.insertSelect(prepSQL[AO][LOAD][0], null);
			
			// store variable entry
			prepSQL[AMR][STORE][0].setString(1, varName);
			prepSQL[AMR][STORE][1].setInt(1, leftVarId);
			prepSQL[AMR][STORE][1].setInt(2, rightVarId);
			prepSQL[AMR][STORE][1].setString(3, varName);
			int variableId = cache.insertSelect(prepSQL[AMR][STORE][0], prepSQL[AMR][STORE][1]);
	
			// link correspondences to the variable entry
			prepSQL[AMR][STORE][2].setInt(1, leftVarId);
			prepSQL[AMR][STORE][2].setInt(2, rightVarId);
			prepSQL[AMR][STORE][2].setInt(3, variableId);
			prepSQL[AMR][STORE][2].execute();
			prepSQL[AMR][STORE][3].setInt(1, variableId);
			prepSQL[AMR][STORE][3].execute();
				
			prepSQL[AMR][STORE][4].clearBatch();
			// store all correspondence values
			for (CorrespondenceIds ids : aggMapresult.correspondences.keySet()) {
				prepSQL[AMR][STORE][4].setInt(1, variableId);
				prepSQL[AMR][STORE][4].setInt(2, ids.domainId);
				prepSQL[AMR][STORE][4].setInt(3, ids.rangeId);
				prepSQL[AMR][STORE][4].setFloat(4, aggMapresult.correspondences.get(ids).confidence);
				prepSQL[AMR][STORE][4].setInt(5, aggMapresult.correspondences.get(ids).occurrence);
				prepSQL[AMR][STORE][4].addBatch();
			}
			prepSQL[AMR][STORE][4].executeBatch();
			
		} catch (SQLException e) {
				throw new CacheExecutionException("CacheExecutionException: Could not store variable " + varName + " of type AMR.\n"+e.toString());
		}
	}

	/**
	 * Removes a variable from the cache.
	 * 
	 * @param varName the name of the variable to be deleted.
	 * @throws CacheExecutionException
	 */
	private void deleteVariableAggregatedMappingResultId(String varName) throws CacheExecutionException {
		try {
			// delete subject identifier sets
			deleteVariableAggregatedObjectInstancesId(varName+"#1");
			deleteVariableAggregatedObjectInstancesId(varName+"#2");
			
			// delete correspondence values linked to the entry
			prepSQL[AMR][DELETE][0].setString(1, varName);
			prepSQL[AMR][DELETE][1].setString(1, varName);
			prepSQL[AMR][DELETE][0].execute();
			prepSQL[AMR][DELETE][1].execute();
			
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: Could not delete variable " + varName + " of type AMR.\n"+e.toString());
		}
	}

	/**
	 * Loads a variable of any primitive type from the cache.
	 * 
	 * @param 	varName the name of the variable to be loaded.
	 * @param 	type the type of the variable to be loaded.
	 * @return 	the variable as an object.
	 * @throws UnknownVariableException if the variable does not exist.
	 * @throws CacheExecutionException
	 */
	private Object loadVariablePrimitive(String varName, int type) throws UnknownVariableException, CacheExecutionException {
		try {
			// get IDs of variables with the given name and type
			prepSQL[type][LOAD][0].setString(1, varName);
			ResultSet sqlResult = prepSQL[type][LOAD][0].executeQuery();
			if (!sqlResult.first()) {
				throw new UnknownVariableException(
						"UnknownVariableException: Could not find variable " + varName + " of type " + types[type] + ".\n");
			}

			// get instance of variables
			Object result;
			switch(type) {
			case S: 	result = sqlResult.getString(1);
					 	break;
			// getInt returns 0 for SQL NULL, so a NULL value loads as 0. getFloat likewise returns
			// 0.0.
			case I: 	result = new Integer(sqlResult.getInt(1));
					 	break;
			case F: 	result = new Float(sqlResult.getFloat(1));
					 	break;
			default:		throw new CacheExecutionException("CacheExecutionException: Could not load variable " + varName + ": Unknow type (must be S, Ior F).");
			}
			sqlResult.close();
			return result;
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: Could not load variable " + varName + " of type " + types[type] + ".\n"+e.toString());
		}
	}

	/**
	 * Stores a variable of any primitive type in the cache.
	 * 
	 * @param varName the name of the variable to be stored.
	 * @param value the value of the variable
	 * @param type of the variable to be stored.
	 * @throws DuplicateVariableException if the variable already exists (regardless of its type!).
	 * @throws CacheExecutionException
	 */
	private void storeVariablePrimitive(String varName, Object value, int type) throws DuplicateVariableException, CacheExecutionException {
		// check if the variable already exists
		checkForExistingVariables(varName, type);

		try {
			// store variable entry
			prepSQL[type][STORE][0].setString(1, varName);
			prepSQL[type][STORE][1].setString(1, varName);
			switch(type) {
			case S: 	prepSQL[type][STORE][1].setString(2, (String) value);
					 	break;
			case I: 	prepSQL[type][STORE][1].setInt(2, (Integer)value);
					 	break;
			case F: 	prepSQL[type][STORE][1].setFloat(2, (Float)value);
					 	break;
			default:		throw new CacheExecutionException("CacheExecutionException: Could not store variable " + varName + ": Unknow type (must be S, Ior F).");
			}
			// STORE[0] runs before STORE[1]; both take the name as their first parameter.
			prepSQL[type][STORE][0].execute();
			prepSQL[type][STORE][1].execute();
			
		} catch (SQLException e) {
				throw new CacheExecutionException("CacheExecutionException: Could not store variable " + varName + " of type " + types[type] + ".\n"+e.toString());
		}
	}

	/**
	 * Removes a primitive variable from the cache.
	 * 
	 * @param varName the name of the variable to be deleted.
	 * @param type of the variable to be deleted.
	 * @throws CacheExecutionException
	 */
	private void deleteVariablePrimitive(String varName, int type) throws CacheExecutionException {
		try {
			prepSQL[type][DELETE][0].setString(1, varName);
			prepSQL[type][DELETE][0].execute();
		} catch (SQLException e) {
				throw new CacheExecutionException("CacheExecutionException: Could not delete variable " + varName + " of type " + types[type] + ".\n"+e.toString());
		}
	}
	
	
	// HELPER METHODS //////////////////////////////////////////////////////////
	
	/**
	 * Checks if the variable with the specified varName already exists with a different type.
	 * 
	 * @param varName the name of the variable to be checked.
	 * @param type the type of the variable.
	 * @throws DuplicateVariableException if the variable already exists with a different type.
	 * @throws CacheExecutionException
	 */
	private void checkForExistingVariables(String varName, int type) throws DuplicateVariableException, CacheExecutionException {
		// check if the variable already exists
		try {
			// check all other types except for the current one
			for (int count = 0; count < types.length; count++) {
				// The probe skips the caller's own type, so a name already held by a variable of
				// the same type passes this check.
				if (type != count) {
					// LOAD[0] of every type is used as an existence probe. Each of them must take
					// the name as its single parameter, and any returned row counts as a clash.
					PreparedStatement sqlTest = prepSQL[count][LOAD][0];
					sqlTest.setString(1, varName);
					ResultSet sqlResult = sqlTest.executeQuery();
					boolean duplicate = sqlResult.first();
					sqlResult.close();
	
					if (duplicate) {
							throw new DuplicateVariableException("DuplicateVariableException: variable " + varName + " (type " + types[type] + 
					    		  ") already exists as " + types[count] + ".");
					}
				}
			}
		} catch (SQLException e) {
				throw new CacheExecutionException("CacheExecutionException: Could not check for existing variables for variable " + varName + ".\n"+e.toString());
		}
	}
	

	/**
	 * Returns every variable of one type keyed by name; an empty result gives an empty map. Column
	 * 2 of the NAMES row goes to the Variable constructor, and a repeated name keeps the last row
	 * read.
	 */
	protected HashMap<String, Variable> getAllVariables(int type) throws CacheExecutionException {
		try {
			// prepare results
			HashMap<String, Variable> result = new HashMap<String, Variable>();
			
			// get all variables of the given type
			ResultSet sqlResult = prepSQL[type][NAMES][0].executeQuery();
			while (sqlResult.next()) {
				Variable var = new Variable(sqlResult.getString(1), type, sqlResult.getInt(2));
				result.put(sqlResult.getString(1), var);
			}
			sqlResult.close();
			
			return result;
		} catch (SQLException e) {
			throw new CacheExecutionException("CacheExecutionException: Could not get all variable names of type " + VariableDB.types[type] + ".\n"+e.toString());
		}
	}

	/**
	 * Copies the aggregated attributes of all instances of one variable to another.
	 * 
	 * @param fromVarId the ID of the variable that contains the fused attributes to be copied.
	 * @param toVarId the ID of the variable to which the attributes will be stored.
	 * @throws SQLException
	 */
	private void copyFusedAttributes(int fromVarId, int toVarId) throws SQLException {
		// check if variable ID hasn't changed and if it is positive
		if ((fromVarId != toVarId) && (fromVarId > 0)) {
			// prepare the attributes copying
			String[] sql = new String[2];
			sql[0] = "delete from attribute_fused where attr_varid_fk = "+toVarId; 
			sql[1] = "insert into attribute_fused (attr_varid_fk, attr_sameid_fk, attr_name, attr_value) select "+ 
					 toVarId+", attr_sameid_fk, attr_name, attr_value from attribute_fused where attr_varid_fk = "+fromVarId;
			
			// copy the fused attributes from the old to the new variable ID
			dbHandler.executeDml(sql);
		}
	}	
}
