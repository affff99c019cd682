package de.galvavia.script;

import de.galvavia.exception.UserInteractionException;
import de.galvavia.export.java.AggregatedObjects;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstances;

/**
 * ScriptExecListener is told by the script interpreter (ParserCC) about the progress of a script
 * and answers the operator input.
 * An application passes it to <code>GalvaViaImpl(configFile, scriptEvents)</code>.
 * 
 */
public interface ScriptExecListener {

	/**
	 * Called after a value was assigned to a variable (not for internal variables starting with '_').
	 * 
	 * @param varName the name of the variable
	 * @param varType O, MR, AO, AMR, S, I, F or "" for other values
	 */
	public void onVariableAssignment(String varName, String varType);

	/**
	 * Called before an operator is executed; its arguments are evaluated already.
	 * 
	 * @param opName the name of the operator
	 */
	public void onBeforeOperatorExecution(String opName);

	/**
	 * Asks the user for values: <code>input(label, default, ...)</code>.
	 * 
	 * @param labels the labels of the values
	 * @param values the default values
	 * @return one value per label (the result of the operator)
	 * @throws UserInteractionException if the user could not be asked or cancelled
	 */
	public String[] inputData(String[] labels, String[] values) throws UserInteractionException;

	/**
	 * Lets the user edit object instances: <code>input(title, objects)</code>.
	 * 
	 * @param title the title of the input
	 * @param objects the object instances to be edited
	 * @return the edited object instances (the result of the operator)
	 * @throws UserInteractionException if the user could not be asked or cancelled
	 */
	public ObjectInstances inputData(String title, ObjectInstances objects) throws UserInteractionException;

	/**
	 * Lets the user edit a mapping result: <code>input(title, map)</code>.
	 * 
	 * @param title the title of the input
	 * @param map the mapping result to be edited
	 * @return the edited mapping result (the result of the operator)
	 * @throws UserInteractionException if the user could not be asked or cancelled
	 */
	public MappingResult inputData(String title, MappingResult map) throws UserInteractionException;

	/**
	 * Lets the user edit aggregated objects: <code>input(title, objects)</code>.
	 * 
	 * @param title the title of the input
	 * @param objects the aggregated objects to be edited
	 * @return the edited aggregated objects (the result of the operator)
	 * @throws UserInteractionException if the user could not be asked or cancelled
	 */
	public AggregatedObjects inputData(String title, AggregatedObjects objects) throws UserInteractionException;
}
