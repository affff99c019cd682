package de.galvavia.script;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.DuplicateVariableException;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.model.AbstractMappingResultId;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.model.Variable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * VariableHandler keeps the variables of scripts and of the API in memory and writes them
 * to the cache through <code>VariableDB</code>.
 * A variable stored with <code>deferred</code> set is written by <code>storeAllVariablesToDB</code>
 * (end of a script, operator storeVariables); temporary variables (name starting with '_', e.g. the
 * locals of procedures) are written only when stored directly.
 * 
 */
public class VariableHandler {

	private VariableDB variableDB;
	
	// all variables by name; the value of a variable read from the cache is loaded on first use
	private HashMap<String, Variable> variables;
	
	// names of the variables whose value is in the cache
	private HashSet<String> stored;
	
	/**
	 * Creates an instance of VariableHandler with the variables found in the cache.
	 * 
	 * @param variableDB the variable database of the cache
	 * @throws CacheExecutionException
	 */
	public VariableHandler(VariableDB variableDB) throws CacheExecutionException {
		this.variableDB = variableDB;
		this.variables = new HashMap<String, Variable>();
		for (int type : VariableDB.typesInt) {
			variables.putAll(variableDB.getAllVariables(type));
		}
		this.stored = new HashSet<String>(variables.keySet());
	}

	/**
	 * Stores a variable; its type follows from the class of the value.
	 * 
	 * @param varName the name of the variable
	 * @param value ObjectInstancesId, MappingResultId, AggregatedObjectsId, AggregatedMappingResultId, String, Integer or Float
	 * @param deferred true: written by the next <code>storeAllVariablesToDB</code>, false: written to the cache now
	 * @throws WrongTypeException if the value has none of the variable types
	 * @throws DuplicateVariableException
	 * @throws CacheExecutionException
	 */
	public void storeVariable(String varName, Object value, boolean deferred) throws WrongTypeException, DuplicateVariableException, CacheExecutionException {
		int type;
		if (value instanceof ObjectInstancesId) type = VariableDB.O;
		else if (value instanceof MappingResultId) type = VariableDB.MR;
		else if (value instanceof AggregatedObjectsId) type = VariableDB.AO;
		else if (value instanceof AggregatedMappingResultId) type = VariableDB.AMR;
		else if (value instanceof String) type = VariableDB.S;
		else if (value instanceof Integer) type = VariableDB.I;
		else if (value instanceof Float) type = VariableDB.F;
		else throw new WrongTypeException("WrongTypeException: Could not store variable " + varName + ". Its value must be O, MR, AO, AMR, S, I or F.");
		storeVariable(varName, value, type, deferred);
	}

	/**
	 * Stores a variable of the given type.
	 * 
	 * @param varName the name of the variable
	 * @param value the value of the variable
	 * @param type the type of the variable (VariableDB.O ... VariableDB.F)
	 * @param deferred true: written by the next <code>storeAllVariablesToDB</code>, false: written to the cache now
	 * @throws DuplicateVariableException
	 * @throws CacheExecutionException
	 */
	private void storeVariable(String varName, Object value, int type, boolean deferred) throws DuplicateVariableException, CacheExecutionException {
		Variable var = variables.get(varName);
		if (var != null && var.type != type && stored.remove(varName)) {
			// the variable changes its type: the value of the old type is removed from the cache
			variableDB.deleteVariable(var);
		}
		int size = 1;
		if (value instanceof ObjectInstancesId) size = ((ObjectInstancesId) value).size();
		if (value instanceof AggregatedObjectsId) size = ((AggregatedObjectsId) value).size();
		if (value instanceof AbstractMappingResultId) size = ((AbstractMappingResultId) value).size();
		var = new Variable(varName, type, size);
		var.value = value;
		var.changed = System.currentTimeMillis();
		var.store = true;
		variables.put(varName, var);
		if (!deferred) {
			writeVariable(var);
			// reload from the cache on next use to get the ids the cache assigned (e.g. of fused attributes)
			var.value = null;
		}
	}

	/**
	 * Writes a variable to the cache.
	 */
	private void writeVariable(Variable var) throws DuplicateVariableException, CacheExecutionException {
		variableDB.storeVariable(var);
		var.store = false;
		stored.add(var.name);
	}

	/**
	 * Writes all changed variables except the temporary ones to the cache.
	 * 
	 * @throws CacheExecutionException
	 * @throws DuplicateVariableException if a variable exists in the cache with another type
	 */
	public void storeAllVariablesToDB() throws CacheExecutionException, DuplicateVariableException {
		for (Variable var : variables.values()) {
			if (var.store && !var.temp) {
				writeVariable(var);
			}
		}
	}

	/**
	 * Loads the value of a variable.
	 * 
	 * @param varName the name of the variable
	 * @return the value: ObjectInstancesId, MappingResultId, AggregatedObjectsId, AggregatedMappingResultId, String, Integer or Float
	 * @throws UnknownVariableException if the variable does not exist
	 * @throws CacheExecutionException
	 */
	public Object loadVariable(String varName) throws UnknownVariableException, CacheExecutionException {
		Variable var = variables.get(varName);
		if (var == null) {
			throw new UnknownVariableException("UnknownVariableException: Could not find variable " + varName + ".");
		}
		return loadVariable(var);
	}
	
	private Object loadVariable(Variable var) throws UnknownVariableException, CacheExecutionException {
		if (var.value == null) {
			var.value = variableDB.loadVariable(var);
		}
		return var.value;
	}

	/**
	 * Removes all variables whose name starts with the prefix (the locals of a procedure).
	 * 
	 * @param prefix the start of the names
	 * @throws CacheExecutionException
	 */
	public void deleteTempVariablesWithPrefix(String prefix) throws CacheExecutionException {
		Iterator<Variable> iter = variables.values().iterator();
		while (iter.hasNext()) {
			Variable var = iter.next();
			if (var.name.startsWith(prefix)) {
				iter.remove();
				if (stored.remove(var.name)) variableDB.deleteVariable(var);
			}
		}
	}

	/**
	 * Removes a variable, also from the cache.
	 * 
	 * @param varName the name of the variable
	 * @throws UnknownVariableException if the variable does not exist
	 * @throws CacheExecutionException
	 */
	public void deleteVariable(String varName) throws UnknownVariableException, CacheExecutionException {
		Variable var = variables.remove(varName);
		if (var == null) {
			throw new UnknownVariableException("UnknownVariableException: Could not delete variable " + varName + ". It does not exist.");
		}
		if (stored.remove(varName)) variableDB.deleteVariable(var);
	}

	/**
	 * Removes all variables, also from the cache.
	 * 
	 * @throws CacheExecutionException
	 */
	public void emptyVariables() throws CacheExecutionException {
		variableDB.emptyVariables();
		variables.clear();
		stored.clear();
	}

	// VARIABLE LISTS //////////////////////////////////////////////////////////

	private String[] getAllVariables(int type) {
		TreeSet<String> result = new TreeSet<String>();
		for (Variable var : variables.values()) {
			if (var.type == type && !var.temp) result.add(var.name);
		}
		return result.toArray(new String[result.size()]);
	}

	public String[] getAllVariablesObjectInstances() {
		return getAllVariables(VariableDB.O);
	}

	public String[] getAllVariablesMappingResult() {
		return getAllVariables(VariableDB.MR);
	}

	public String[] getAllVariablesAggregatedObjects() {
		return getAllVariables(VariableDB.AO);
	}

	public String[] getAllVariablesAggregatedMappingResult() {
		return getAllVariables(VariableDB.AMR);
	}

	public String[] getAllVariablesString() {
		return getAllVariables(VariableDB.S);
	}

	public String[] getAllVariablesInteger() {
		return getAllVariables(VariableDB.I);
	}

	public String[] getAllVariablesFloat() {
		return getAllVariables(VariableDB.F);
	}

	// TYPED ACCESS ////////////////////////////////////////////////////////////

	/**
	 * Returns the variable of the given name and type.
	 * 
	 * @throws UnknownVariableException if there is no variable of this name and type
	 */
	private Variable getVariable(String varName, int type) throws UnknownVariableException {
		Variable var = variables.get(varName);
		if (var == null || var.type != type) {
			throw new UnknownVariableException("UnknownVariableException: Could not find variable " + varName + " of type " + VariableDB.types[type] + ".");
		}
		return var;
	}

	public ObjectInstancesId loadVariableObjectInstancesId(String varName) throws UnknownVariableException, CacheExecutionException {
		return (ObjectInstancesId) loadVariable(getVariable(varName, VariableDB.O));
	}

	public MappingResultId loadVariableMappingResultId(String varName) throws UnknownVariableException, CacheExecutionException {
		return (MappingResultId) loadVariable(getVariable(varName, VariableDB.MR));
	}

	public AggregatedObjectsId loadVariableAggregatedObjectInstancesId(String varName) throws UnknownVariableException, CacheExecutionException {
		return (AggregatedObjectsId) loadVariable(getVariable(varName, VariableDB.AO));
	}

	public AggregatedMappingResultId loadVariableAggregatedMappingResultId(String varName) throws UnknownVariableException, CacheExecutionException {
		return (AggregatedMappingResultId) loadVariable(getVariable(varName, VariableDB.AMR));
	}

	public String loadVariableString(String varName) throws UnknownVariableException, CacheExecutionException {
		return (String) loadVariable(getVariable(varName, VariableDB.S));
	}

	public int loadVariableInteger(String varName) throws UnknownVariableException, CacheExecutionException {
		return ((Integer) loadVariable(getVariable(varName, VariableDB.I))).intValue();
	}

	public float loadVariableFloat(String varName) throws UnknownVariableException, CacheExecutionException {
		return ((Float) loadVariable(getVariable(varName, VariableDB.F))).floatValue();
	}

	public void storeVariableObjectInstancesId(String varName, ObjectInstancesId objects) throws DuplicateVariableException, CacheExecutionException {
		storeVariable(varName, objects, VariableDB.O, true);
	}

	public void storeVariableMappingResultId(String varName, MappingResultId mapResult) throws DuplicateVariableException, CacheExecutionException {
		storeVariable(varName, mapResult, VariableDB.MR, true);
	}

	public void storeVariableAggregatedObjectInstancesId(String varName, AggregatedObjectsId objects) throws DuplicateVariableException, CacheExecutionException {
		storeVariable(varName, objects, VariableDB.AO, true);
	}

	public void storeVariableAggregatedMappingResultId(String varName, AggregatedMappingResultId aggMapResult) throws DuplicateVariableException, CacheExecutionException {
		storeVariable(varName, aggMapResult, VariableDB.AMR, true);
	}

	// VARIABLE INFORMATION ////////////////////////////////////////////////////

	/**
	 * @return the type of the variable: VariableDB.O (0), MR, AO, AMR, S, I or F (6)
	 * @throws UnknownVariableException if the variable does not exist
	 */
	public int getVarType(String varName) throws UnknownVariableException {
		return getVariable(varName).type;
	}

	/**
	 * @return the number of objects, same groups or correspondences of the variable, 1 for S, I and F
	 * @throws UnknownVariableException if the variable does not exist
	 */
	public int getVarSize(String varName) throws UnknownVariableException {
		return getVariable(varName).size;
	}

	/**
	 * @return the time of the last assignment (System.currentTimeMillis()), 0 for a variable read from the cache
	 * @throws UnknownVariableException if the variable does not exist
	 */
	public long getVarLastChanged(String varName) throws UnknownVariableException {
		return getVariable(varName).changed;
	}

	private Variable getVariable(String varName) throws UnknownVariableException {
		Variable var = variables.get(varName);
		if (var == null) {
			throw new UnknownVariableException("UnknownVariableException: Could not find variable " + varName + ".");
		}
		return var;
	}
}
