/*
 * Runs scripts by walking the SimpleNode tree built by the generated ScriptJavaCC parser. Block
 * lists, conditions and expressions are evaluated recursively. Each named operator call is checked
 * for argument count and type and then handed to one of the injected operator services, which
 * return ids of object sets, mapping results or their aggregated forms. Variables live in the
 * VariableHandler. A procedure call raises the stack depth and stores its locals under a
 * "_stack<depth>" prefix so they stay apart from the caller's names. A return statement sets
 * returnReached, which skips the rest of every block list until the procedure call or module run
 * that started them takes the result. executeScript with the full script text comes first: it
 * registers the script's procedures and modules for later execProc, execMod and executeModule
 * calls, and print output collects in a console buffer.
 */
package de.galvavia.script;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.DuplicateVariableException;
import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.ParseException;
import de.galvavia.exception.UnknownMappingException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.exception.UserInteractionException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.export.ObjectDB;
import de.galvavia.mapping.CacheDB;
import de.galvavia.mapping.MappingExecutionDB;
import de.galvavia.mapping.MappingHandler;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.model.OperatorDescription;
import de.galvavia.operators.Aggregation;
import de.galvavia.operators.Attributes;
import de.galvavia.operators.Functions;
import de.galvavia.operators.MappingExecution;
import de.galvavia.operators.Matcher;
import de.galvavia.operators.OperatorDB;
import de.galvavia.operators.Query;
import de.galvavia.operators.Search;
import de.galvavia.operators.SetManipulation;
import de.galvavia.properties.PropertyFileReader;
import de.galvavia.properties.PropertyIniReader;
import de.galvavia.repository.ExecutionPlanner;
import de.galvavia.script.javacc.ScriptJavaCC;
import de.galvavia.script.javacc.SimpleNode;
import de.galvavia.script.javacc.TokenMgrError;
import de.galvavia.utils.array.StringArray;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

/**
 * All interpreter state (stack depth, return flag and value, registered procedures and modules,
 * console) is kept in instance fields that the recursive methods read and change as they go, so
 * nested calls on one instance share it.
 */
public class ParserCC {
	/**
	 * Receives every variable store and load; when a procedure is running, names arrive here with
	 * the stack prefix already added.
	 */
	private VariableHandler varHandler;
	/**
	 * Holds OperatorDescription entries in the order they were read from the operator list
	 * resource; repeated names are kept here, while the operators set below holds each name once.
	 */
	private ArrayList opsDescription;
	/**
	 * Holds the operator names from the first field of each valid operator-list line; only
	 * getAllOperators reads it, and executeOperator dispatches by its own string comparisons
	 * without looking at it.
	 */
	private HashSet operators;
	
	/**
	 * Read only by the input operator, which exports an id to editable data and imports the edited
	 * data back.
	 */
	private ObjectDB obDB;
	// Operators
	private OperatorDB opsDB;
	/**
	 * Serves intersect, union, diff, compose, domain, range, inverse and deleteRedundant.
	 */
	private SetManipulation opsSet;
	/**
	 * Serves getInstances, traverse, traverseSame, map, match, queryGen and setCache, and the
	 * traversal step of queryTraverse and queryTraverseSame.
	 */
	private MappingExecution opsMapExec;
	/**
	 * Read only for its CACHEMODE constants in opSetCache.
	 */
	private MappingExecutionDB opsMapExecDB;
	/**
	 * Serves queryInstances, queryMapResult, joinMapResult, sort and the query step of
	 * queryTraverse and queryTraverseSame.
	 */
	private Query opsQuery;
	private Search opsSearch;
	/**
	 * Serves attrMatch; its UNKNOWN, TRIGRAM, EDITDIST and AFFIX constants turn the similarity
	 * name into the code passed on.
	 */
	private Matcher opsMatcher;
	/**
	 * Serves aggregate, aggregateStep, disAggregate and group.
	 */
	private Aggregation opsAgg;
	/**
	 * Serves count and cardinality; its CARD constants are also returned by executeConstant.
	 */
	private Functions opsFunc;
	private Attributes opsAttr;
	/**
	 * May be null: then variable and operator notifications are skipped, and the input operator
	 * throws because it has no one to ask.
	 */
	private ScriptExecListener scriptEvents;
	/**
	 * Only its MAPPARAMSEP separator is read, when an identifier argument carries a parameter.
	 */
	private MappingHandler mapHandler;
	
	/**
	 * These sample values are compared in checkObjecttype by class only, so the values they were
	 * built with do not matter.
	 */
	private ObjectInstancesId objectInstancesSample;
	private MappingResultId mappingResultSample;
	private AggregatedObjectsId aggregatedObjectsSample;
	private AggregatedMappingResultId aggregatedMappingResultSample;
	private String stringSample;
	private Integer integerSample;
	private Float floatSample;
	
	/**
	 * Collects each line written by the print operator until clearConsoleMessages replaces it.
	 */
	private StringArray console;
	
	/**
	 * Prefix for loading external procedures; it stays null when the config file or the ScriptDir
	 * key is missing, and execProc then fails for names that are not defined locally.
	 */
	private String scriptDir;
	
	/**
	 * Procedure nodes of the last script parsed by executeScript(String), keyed by the text of
	 * their name node; the map is replaced on each such call.
	 */
	private HashMap<String, SimpleNode> localProcedures;
	/**
	 * Module nodes of the last script parsed by executeScript(String), keyed by name in the same
	 * way as localProcedures.
	 */
	private HashMap<String, SimpleNode> localModules;
	/**
	 * Joined with the depth and the variable name: at depth 2 the variable x is stored as
	 * "_stack2x". The leading underscore also keeps these names out of listener notifications.
	 */
	private final String STACKPREFIX = "_stack";
	/**
	 * Current procedure depth: 0 at the top level, raised on procedure entry and lowered after a
	 * return; any nonzero value makes variable names carry the prefix.
	 */
	private int stack;
	/**
	 * Set by executeReturn; while it is true, executeBlockList runs no further blocks. It is
	 * cleared by the procedure or module call that consumes it and at the start of each run.
	 */
	private boolean returnReached;
	/**
	 * Values of the last return statement, in source order; executeProcedure unwraps a single
	 * value.
	 */
	private Object[] returnResult;
	/**
	 * Public status string: "running" while a run is in progress and "finished" after it completes
	 * normally.
	 */
	public String execStatus;
	
	/**
	 * configFile names an ini file whose "scripts" section may hold a ScriptDir entry used to
	 * locate external procedure files.
	 */
	public ParserCC(VariableHandler varHandler, CacheDB cacheDB, ObjectDB objectDB, MappingHandler mapHandler, ExecutionPlanner execPlanner, OperatorDB opsDB, SetManipulation opsSet, MappingExecution opsMapExec, MappingExecutionDB opsMapExecDB, Query opsQuery, Search opsSearch, Matcher opsMatcher, Aggregation opsAgg, Functions opsFunc, Attributes opsAttr, ScriptExecListener scriptEvents, String configFile) {
		// Set to null first so that it stays null if any read in the try block below fails.
		this.scriptDir = null;
		this.varHandler = varHandler;
		this.obDB = objectDB;
		this.opsDB = opsDB;
		this.opsSet = opsSet;
		this.opsMapExec = opsMapExec;
		this.opsMapExecDB = opsMapExecDB;
		this.opsQuery = opsQuery;
		this.opsSearch = opsSearch;
		this.opsMatcher = opsMatcher;
		this.opsAgg = opsAgg;
		this.opsFunc = opsFunc;
		this.opsAttr = opsAttr;
		this.mapHandler = mapHandler;
		this.scriptEvents = scriptEvents;
		
		// Class samples for checkObjecttype; the constructor arguments are placeholders, because
		// only getClass() is read.
		this.objectInstancesSample = new ObjectInstancesId(-1);
		this.mappingResultSample = new MappingResultId(-1, -1);
		this.aggregatedObjectsSample = new AggregatedObjectsId(-1);
		this.aggregatedMappingResultSample = new AggregatedMappingResultId(-1, -1);
		this.stringSample = new String("");
		this.integerSample = new Integer(0);		
		this.floatSample = new Float(0);
		
		this.console = new StringArray();
		this.opsDescription = new ArrayList();
		this.operators = new HashSet();
		
		try {
			// Reads the operator list from the classpath; each useful line has three
			// semicolon-separated fields, passed in order to OperatorDescription, and the first
			// field is the operator name.
			PropertyFileReader opsFile = new PropertyFileReader("/de/galvavia/script/config/Operators.txt");
			String[] operatorList = opsFile.getContent().split("\n");
			for (int count=0; count<operatorList.length; count++) {
				String[] currentOperator = operatorList[count].split(";");
				// Lines with any other number of fields are skipped; a blank line splits into one
				// empty field and is skipped too.
				if (currentOperator.length==3) {
					opsDescription.add(new OperatorDescription(currentOperator[0], currentOperator[1], currentOperator[2]));
					operators.add(currentOperator[0]);
				}
			}
			
			// The config file is read only after the operator list succeeds, so a missing operator
			// list also leaves scriptDir null.
			PropertyIniReader configReader = new PropertyIniReader(configFile);
			Properties props = configReader.getSection("scripts");
			// Properties.getProperty gives null for a missing key, which leaves external
			// procedures unavailable.
			scriptDir = props.getProperty("ScriptDir");
		} catch (FileNotFoundException e) {
			// keep defaults
		} catch (IOException e) {
			// keep defaults
		}
		
		// Starting with empty maps lets execProc and executeModule run before any script is
		// parsed: they find no entry instead of failing on null.
		this.localProcedures = new HashMap<String, SimpleNode>();
		this.localModules = new HashMap<String, SimpleNode>();		
	}
	
	/**
	 * Names come from a HashSet, so each appears once and the array order is unspecified.
	 */
	public String[] getAllOperators() {
		return (String[]) operators.toArray(new String[operators.size()]);
	}
	
	/**
	 * Keeps the file order and any repeated entries.
	 */
	public OperatorDescription[] getAllOperatorDescriptions() {
		return (OperatorDescription[]) opsDescription.toArray(new OperatorDescription[opsDescription.size()]);
	}
	
	/**
	 * Parses the script without running it and returns the names of its modules in source order.
	 * Child 0 of the Script node is the main block list and children from index 1 are procedures
	 * and modules. localModules is left unchanged.
	 */
	public String[] getScriptModules(String script) throws ParseException {
		try {
			ScriptJavaCC parsedScript = new ScriptJavaCC(new StringReader(script));
			SimpleNode scriptNode = parsedScript.Script();
			ArrayList<String> result = new ArrayList<String>();
			// Starting at 1 skips the main block list in child 0.
			for (int i=1; i<scriptNode.jjtGetNumChildren(); i++) {
				SimpleNode module = (SimpleNode) scriptNode.jjtGetChild(i);
				if (module.getType().equalsIgnoreCase("Module")) {
					// The module name is the text of its first child node.
					result.add(((SimpleNode)module.jjtGetChild(0)).m_text);
				}
			}
			return result.toArray(new String[result.size()]);
		} catch (de.galvavia.script.javacc.ParseException e) {
			// Both the parser's own ParseException and a TokenMgrError from the token manager
			// become the application ParseException, with the original as cause.
			throw new ParseException(e.toString(), e);			
		} catch (TokenMgrError e) {
			throw new ParseException(e.toString(), e);			
		}
	}
	
	/**
	 * Parses the full script, registers its procedures and modules by name, then runs the main
	 * block list. A parse or token error surfaces as ParseException before anything executes.
	 */
	public void executeScript(String script) throws UnknownVariableException, ParseException, OperatorExecutionException, UnknownSourceException, UnknownMappingException, WrongTypeException, DuplicateVariableException, CacheExecutionException, UserInteractionException {
		try {
			ScriptJavaCC parsedScript = new ScriptJavaCC(new StringReader(script));	
			SimpleNode scriptNode = parsedScript.Script();
			// The maps are replaced only after parsing succeeded, so a failed parse keeps the
			// previous script's procedures and modules, while a successful one drops them.
			this.localProcedures = new HashMap<String, SimpleNode>();			
			this.localModules = new HashMap<String, SimpleNode>();			
			for (int i=1; i<scriptNode.jjtGetNumChildren(); i++) {
				SimpleNode child = (SimpleNode) scriptNode.jjtGetChild(i);
				if (child.getType().equalsIgnoreCase("Procedure")) {
					// A later procedure with the same name replaces the earlier one in the map.
					localProcedures.put(((SimpleNode)child.jjtGetChild(0)).m_text, child);
				} 
				if (child.getType().equalsIgnoreCase("Module")) {
					localModules.put(((SimpleNode)child.jjtGetChild(0)).m_text, child);
				}
			}
			// Child 0 is the main block list; running it through the private overload resets depth
			// and flags and stores variables at the end.
			executeScript((SimpleNode) scriptNode.jjtGetChild(0));			
		} catch (de.galvavia.script.javacc.ParseException e) {
			throw new ParseException(e.toString(), e);			
		} catch (TokenMgrError e) {
			throw new ParseException(e.toString(), e);			
		}
	}
	
	/**
	 * Runs the body of a module registered by the last executeScript(String) call; child 1 of the
	 * module node is its body. An unknown name throws OperatorExecutionException.
	 */
	public void executeModule(String module) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		if (this.localModules!=null && this.localModules.get(module)!=null) {
			// The inner executeScript sets stack to 0, so the module body runs with top-level
			// names even when called from inside a procedure; the caller's depth is saved here and
			// restored afterwards. Called at depth 1, a module assigning x stores "x", and the
			// depth then goes back to 1.
			int callerStack = this.stack;
			executeScript((SimpleNode) this.localModules.get(module).jjtGetChild(1));
			this.stack = callerStack;
		} else throw new OperatorExecutionException("Could not find module "+module+".");
	}
	
	/**
	 * Shared by top-level scripts and modules. It resets depth and return flag, runs the blocks,
	 * then persists all variables through the handler. If an exception escapes, the persisting
	 * step and the "finished" status are not reached.
	 */
	private void executeScript(SimpleNode scriptNode) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		this.execStatus = "running";
		this.stack = 0;
		this.returnReached = false;		
		executeBlockList(scriptNode);
		// Runs after the last block, so values assigned by the script are written once per
		// completed run.
		varHandler.storeAllVariablesToDB();
		this.execStatus = "finished";
	}
	
	/**
	 * Runs a parsed procedure node. Child 0 is its name, child 1 its parameter list and child 2
	 * its body. arguments[0] holds the procedure name as given to execProc, and arguments[1..] are
	 * the values for the parameters, in order.
	 */
	private Object executeProcedure(SimpleNode procedureNode, Object[] arguments) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		// Depth rises before parameters are bound, so they are stored under the callee's prefix;
		// the argument values were already evaluated in the caller's scope by executeOperator.
		this.stack++;
		this.returnReached = false;
		// check number of parameters
		if (procedureNode.jjtGetChild(1).jjtGetNumChildren()!=arguments.length-1) {
			// The name in arguments[0] is not a parameter: a procedure with two parameters needs
			// an arguments array of length 3.
			throw new OperatorExecutionException("Could not execute procedure "+(String)arguments[0]+". Wrong number of arguments (must be "+procedureNode.jjtGetChild(1).jjtGetNumChildren()+")");
		}
		// Removes variables already stored under this depth's prefix, so the call starts with no
		// locals beyond its parameters.
		varHandler.deleteTempVariablesWithPrefix(STACKPREFIX+this.stack); 
		// set arguments as variables
		for (int count=0; count<procedureNode.jjtGetChild(1).jjtGetNumChildren(); count++) {
			SimpleNode child = (SimpleNode) procedureNode.jjtGetChild(1).jjtGetChild(count);
			// substring(1) drops the first character of the parameter token to form the variable
			// name, matching how assignments name variables.
			setVariable(child.m_text.substring(1), arguments[count+1]);
		}
		// execute block
		executeBlockList((SimpleNode) procedureNode.jjtGetChild(2));
		// return value
		if (returnReached) { 
			// The callee's locals are removed before depth drops back. A body that finishes
			// without reaching a return statement ends in OperatorExecutionException instead.
			varHandler.deleteTempVariablesWithPrefix(STACKPREFIX+this.stack); 
			returnReached = false;
			this.stack--;
			// A single returned value comes back unwrapped. Several values come back as Object[]
			// for tuple assignment: "return $a, $b" gives an array of length 2.
			return (returnResult!=null && returnResult.length==1) ? returnResult[0] : returnResult;
		} else throw new OperatorExecutionException("No return statement specified.");
	}

	/**
	 * Parses text holding exactly one Procedure rule, which is how external .ifs files are run,
	 * then runs it like a local procedure.
	 */
	private Object executeProcedure(String script, Object[] arguments) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		try {
			ScriptJavaCC parsedScript = new ScriptJavaCC(new StringReader(script));
			SimpleNode procedureNode = parsedScript.Procedure();
			return executeProcedure(procedureNode, arguments);
		} catch (de.galvavia.script.javacc.ParseException e) {
			throw new ParseException(e.toString(), e);			
		} catch (TokenMgrError e) {
			throw new ParseException(e.toString(), e);			
		}
	}

	/**
	 * The flag is checked before each block. Once a return sets it, the remaining blocks here and
	 * in every enclosing block list are skipped, because they test the same flag.
	 */
	private void executeBlockList(SimpleNode blockList) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		for (int count=0; count<blockList.jjtGetNumChildren(); count++) {
			if (!this.returnReached) executeBlock((SimpleNode)blockList.jjtGetChild(count));
		}
	}
	
	/**
	 * The statement kind is taken from the first child's type name, compared without regard to
	 * case; a type matching none of the four kinds does nothing.
	 */
	private void executeBlock(SimpleNode block) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		SimpleNode child = (SimpleNode)block.jjtGetChild(0);
		if (child.getType().equalsIgnoreCase("Assignment")) executeAssignment(child);
		if (child.getType().equalsIgnoreCase("WhileBlock")) executeWhileBlock(child);
		if (child.getType().equalsIgnoreCase("IfBlock")) executeIfBlock(child);
		if (child.getType().equalsIgnoreCase("Return")) executeReturn(child);		
	}
	
	/**
	 * Child 0 is the condition, evaluated again before each pass; child 1 is the body. The println
	 * writes a trace line to standard output.
	 */
	private void executeWhileBlock(SimpleNode whileBlock) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		System.out.println("While ");
		while(executeCondition((SimpleNode)whileBlock.jjtGetChild(0))) {
			executeBlockList((SimpleNode)whileBlock.jjtGetChild(1));
		}
	}
	
	/**
	 * Child 0 is the condition and child 1 the then-branch; a third child, when present, is the
	 * else-branch.
	 */
	private void executeIfBlock(SimpleNode ifBlock) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		System.out.println("if ");
		if (executeCondition((SimpleNode)ifBlock.jjtGetChild(0))) {
			executeBlockList((SimpleNode)ifBlock.jjtGetChild(1));
		} else if (ifBlock.jjtGetNumChildren()==3) {
			executeBlockList((SimpleNode)ifBlock.jjtGetChild(2));
		}			
	}

	/**
	 * Dispatches on the first child's type; any other type evaluates to false.
	 */
	private boolean executeCondition(SimpleNode condition) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		SimpleNode child = (SimpleNode)condition.jjtGetChild(0);
		if (child.getType().equalsIgnoreCase("ShortCondition")) return executeShortCondition(child);
		if (child.getType().equalsIgnoreCase("OrCondition")) return executeOrCondition(child);
		if (child.getType().equalsIgnoreCase("NotCondition")) return executeNotCondition(child);
		return false;
	}
	
	/**
	 * Negates the wrapped condition node.
	 */
	private boolean executeNotCondition(SimpleNode notCondition) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		return !executeCondition((SimpleNode)notCondition.jjtGetChild(0));
	}
	
	/**
	 * Or-chains are nested to the right: "a or b or c" is evaluated as and(a) OR or(b or c). Both
	 * sides are always evaluated before combining, so operator calls on the right run even when
	 * the left is already true.
	 */
	private boolean executeOrCondition(SimpleNode orCondition) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		boolean left = executeAndCondition((SimpleNode)orCondition.jjtGetChild(0));
		boolean right = (orCondition.jjtGetNumChildren()==2) ? executeOrCondition((SimpleNode)orCondition.jjtGetChild(1)) : false;
		if (left || right) return true;
		else return false;
	}

	/**
	 * And-chains are nested to the right in the same way, and both sides are always evaluated.
	 * With no second child the right side counts as true, so a lone comparison decides the result.
	 */
	private boolean executeAndCondition(SimpleNode andCondition) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		boolean left = executeShortCondition((SimpleNode)andCondition.jjtGetChild(0));
		boolean right = (andCondition.jjtGetNumChildren()==2) ? executeAndCondition((SimpleNode)andCondition.jjtGetChild(1)) : true;
		if (left && right) return true;
		else return false;
	}
	
	/**
	 * Evaluates both operands and compares them as ints, using the comparison text stored in the
	 * node. Any operand that is not an Integer (a Float included) reaches the exception: 1 < 2.5
	 * throws. An Integer pair with an unlisted comparison text throws as well.
	 */
	private boolean executeShortCondition(SimpleNode shortCondition) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		Object left = executeExpression((SimpleNode) shortCondition.jjtGetChild(0));
		Object right = executeExpression((SimpleNode) shortCondition.jjtGetChild(1));
		if (left instanceof Integer && right instanceof Integer) {
			int leftInt = ((Integer)left).intValue();
			int rightInt = ((Integer)right).intValue();
			if (shortCondition.m_text.equalsIgnoreCase("==")) return leftInt==rightInt;
			else if (shortCondition.m_text.equalsIgnoreCase("!=")) return leftInt!=rightInt;
			else if (shortCondition.m_text.equalsIgnoreCase("<=")) return leftInt<=rightInt;
			else if (shortCondition.m_text.equalsIgnoreCase(">=")) return leftInt>=rightInt;
			else if (shortCondition.m_text.equalsIgnoreCase("<")) return leftInt<rightInt;
			else if (shortCondition.m_text.equalsIgnoreCase(">")) return leftInt>rightInt;
		} 
		throw new ParseException("Condition "+shortCondition.m_text+" can only be applied for integers.");		
	}
	
	private void executeAssignment(SimpleNode assignment) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		// Two children mean target and value; a single child is a bare expression statement.
		if (assignment.jjtGetNumChildren()==2) {
			SimpleNode left = (SimpleNode)assignment.jjtGetChild(0);
			// The right-hand side is evaluated before the target is inspected, so its operator
			// calls take effect even if the assignment then fails on a count mismatch.
			Object varValue = executeExpression((SimpleNode)assignment.jjtGetChild(1));
			// A target node that is not a Variable is a tuple target whose children are Variable
			// nodes.
			if (!left.getType().equalsIgnoreCase("Variable")) {
				if (varValue instanceof Object[]) {
					Object[] varValueArray = (Object[]) varValue;
					// Values bind by position: if a procedure returns 2 values, "($a, $b) = ..."
					// sets a and b, and 3 values throw WrongTypeException.
					if (varValueArray.length==left.jjtGetNumChildren()) {
						for (int count=0; count<left.jjtGetNumChildren(); count++) {
							// substring(1) drops the first character of the variable token to get
							// the stored name.
							String varName = ((SimpleNode)left.jjtGetChild(count)).m_text.substring(1);
							setVariable(varName, varValueArray[count]);
						} 
					} else throw new WrongTypeException("Wrong number of variables. Must be "+varValueArray.length);					
				} else throw new WrongTypeException("Right-hand expression does not return a tuple of expressions.");
			} else {
				// A single variable takes a plain value directly; an Object[] is accepted only
				// when it has length 1 and is then unwrapped.
				String varName = left.m_text.substring(1);
				if (varValue instanceof Object[]) {
					Object[] varValueArray = (Object[]) varValue;
					if (varValueArray.length==1) setVariable(varName, varValueArray[0]); else throw new WrongTypeException("Wrong number of variables. Must be "+varValueArray.length);					
				} else {
					setVariable(varName, varValue);
				}				
			}
		} else {
			// The value is discarded; the statement runs only for its effects, such as print or
			// storeVariables.
			executeExpression((SimpleNode)assignment.jjtGetChild(0));					
		}
	}
		
	/**
	 * Dispatches on the single child: a SimpleExpression or an AdditiveExpression chain.
	 */
	private Object executeExpression(SimpleNode expression) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		SimpleNode child = (SimpleNode)expression.jjtGetChild(0);
		if (child.getType().equalsIgnoreCase("SimpleExpression")) return executeSimpleExpression(child);
		if (child.getType().equalsIgnoreCase("AdditiveExpression")) return executeAdditiveExpression(child);
		throw new ParseException("ParseException: Could not execute expression.");
	}

	/**
	 * Children alternate term, operator, term, and fold left to right: 10 - 3 - 2 gives 7, then 5.
	 * Terms are multiplicative chains evaluated first, so 2 + 3 * 4 gives 14.
	 */
	private Object executeAdditiveExpression(SimpleNode expression) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		SimpleNode child = (SimpleNode)expression.jjtGetChild(0);
		Object result = executeMultiplicativeExpression(child);
		// The step of 2 moves from one operator node to the next; the term after each operator is
		// at count+1.
		for (int count=1; count<expression.jjtGetNumChildren(); count+=2) {
			result = doMathComputation(((SimpleNode)expression.jjtGetChild(count)).m_text, result, executeMultiplicativeExpression((SimpleNode)expression.jjtGetChild(count+1)));
		}
		return result;
	}
	
	/**
	 * Same left fold for * and / over simple expressions: 8 / 2 * 3 gives 4.0 as a Float, then
	 * 12.0.
	 */
	private Object executeMultiplicativeExpression(SimpleNode expression) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		SimpleNode child = (SimpleNode)expression.jjtGetChild(0);
		Object result = executeSimpleExpression(child);
		for (int count=1; count<expression.jjtGetNumChildren(); count+=2) {
			result = doMathComputation(((SimpleNode)expression.jjtGetChild(count)).m_text, result, executeSimpleExpression((SimpleNode)expression.jjtGetChild(count+1)));
		}
		return result;
	}
		
	/**
	 * Type rules are checked in order: any String operand, then two Integers, then any other pair
	 * of Numbers; anything else throws ParseException.
	 */
	private Object doMathComputation(String mathOperator, Object leftValue, Object rightValue) throws ParseException {
		// string
		if ((leftValue instanceof String || rightValue instanceof String)) {
			if (mathOperator.equalsIgnoreCase("+")) return leftValue.toString()+rightValue.toString();
			else throw new ParseException("ParseException: Could not execute math operation '"+mathOperator+"' (one operand was a string).");
		}
		// integer
		if ((leftValue instanceof Integer && rightValue instanceof Integer)) {
			if (mathOperator.equalsIgnoreCase("+")) return new Integer(((Integer)leftValue).intValue()+((Integer)rightValue).intValue());
			else if (mathOperator.equalsIgnoreCase("-")) return new Integer(((Integer)leftValue).intValue()-((Integer)rightValue).intValue());
			else if (mathOperator.equalsIgnoreCase("*")) return new Integer(((Integer)leftValue).intValue()*((Integer)rightValue).intValue());
			else if (mathOperator.equalsIgnoreCase("/")) return new Float(((Integer)leftValue).floatValue()/((Integer)rightValue).floatValue());
			else throw new ParseException("ParseException: Could not execute math operation '"+mathOperator+"' (unknown operator).");		
		}
		// Reached when at least one Number is not an Integer, such as a Float: 2 + 0.5 gives Float
		// 2.5. Every result in this branch is a Float.
		if ((leftValue instanceof Number && rightValue instanceof Number)) {
			if (mathOperator.equalsIgnoreCase("+")) return new Float(((Number)leftValue).floatValue()+((Number)rightValue).floatValue());
			else if (mathOperator.equalsIgnoreCase("-")) return new Float(((Number)leftValue).floatValue()-((Number)rightValue).floatValue());
			else if (mathOperator.equalsIgnoreCase("*")) return new Float(((Number)leftValue).floatValue()*((Number)rightValue).floatValue());
			else if (mathOperator.equalsIgnoreCase("/")) return new Float(((Number)leftValue).floatValue()/((Number)rightValue).floatValue());
			else throw new ParseException("ParseException: Could not execute math operation '"+mathOperator+"' (unknown operator).");		
		} else throw new ParseException("ParseException: Could not execute math operation '"+mathOperator+"' (operands must be S, I or F).");				
	}
	

	/**
	 * Dispatches on the first child's node type. Literal and variable branches also print a trace
	 * line to standard output.
	 */
	private Object executeSimpleExpression(SimpleNode expression) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		SimpleNode child = (SimpleNode)expression.jjtGetChild(0);
		if (child.getType().equalsIgnoreCase("IntValue")) {
			System.out.println("IntValue "+child.m_text); 
			// Integer.valueOf throws NumberFormatException for a literal outside the int range.
			return Integer.valueOf(child.m_text);
		}
		if (child.getType().equalsIgnoreCase("FloatValue")) {
			System.out.println("FloatValue "+child.m_text); 
			return Float.valueOf(child.m_text);
		}
		if (child.getType().equalsIgnoreCase("StringValue")) {
			System.out.println("StringValue "+child.m_text.replaceAll("\\\\\"", "\"")); 
			// Escaped quotes are unescaped first, then the first and last characters (the
			// surrounding quotes) are cut: the token "a \"b\"" yields a "b". Other backslash
			// sequences stay as written.
			String withoutQuotes = child.m_text.replaceAll("\\\\\"", "\"");
			return withoutQuotes.substring(1, withoutQuotes.length()-1);
		}
		// The constant's name text is resolved by executeConstant; an unknown name throws.
		if (child.getType().equalsIgnoreCase("Constant")) return executeConstant(child.m_text);
		// A nested Expression node (for example a parenthesised one) is evaluated recursively.
		if (child.getType().equalsIgnoreCase("Expression")) return executeExpression(child);
		if (child.getType().equalsIgnoreCase("Variable")) {
			System.out.println("Variable "+((SimpleNode) expression.jjtGetChild(0)).m_text.substring(1));			
			// Loads the value under the current scope's name, so inside a procedure only that
			// depth's locals are visible.
			return getVariable(((SimpleNode) expression.jjtGetChild(0)).m_text.substring(1));
		}
		if (child.getType().equalsIgnoreCase("VariableName")) { 
			System.out.println("VariableName "+((SimpleNode) expression.jjtGetChild(0)).m_text.substring(1));
			// Returns the scoped name instead of the value: $x gives "x" at the top level and
			// "_stack1x" at depth 1, for operators that expect a stored variable's name.
			return getVariableName(((SimpleNode) expression.jjtGetChild(0)).m_text.substring(1));
		}
		if (child.getType().equalsIgnoreCase("Operator")) return executeOperator(child); 
		// Any other node type evaluates to null.
		return null;
	}
		
	/**
	 * Builds the Object[] for a list argument: Expression children are evaluated, Identifier
	 * children are kept as raw text, and children of other types leave null in their slot.
	 */
	private Object executeList(SimpleNode list) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		Object[] result = new Object[list.jjtGetNumChildren()];
		for (int count=0; count<result.length; count++) {
			SimpleNode child = (SimpleNode) list.jjtGetChild(count);
			if (child.getType().equalsIgnoreCase("Expression")) result[count] = executeExpression(child); 
			if (child.getType().equalsIgnoreCase("Identifier")) result[count] = child.m_text;
		}
		return result;		
	}
	
	/**
	 * Evaluates every returned expression before touching returnResult. The flag is set last, so
	 * an exception during evaluation leaves the block list running normally.
	 */
	private void executeReturn(SimpleNode returnValues) throws ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, UnknownVariableException, CacheExecutionException, UserInteractionException {
		Object[] result = new Object[returnValues.jjtGetNumChildren()];
		for (int count=0; count<result.length; count++) {
			result[count] = executeExpression((SimpleNode)returnValues.jjtGetChild(count));
		}
		// Copied into a new array, so the value held by the interpreter is separate from the local
		// one.
		this.returnResult = new Object[result.length];
		for (int count=0; count<result.length; count++) this.returnResult[count] = result[count];
		this.returnReached = true;
	}
	
	/**
	 * Stores a value under the scope-adjusted name and reports the assignment to the listener with
	 * a short type code.
	 */
	private void setVariable(String varName, Object varValue) throws WrongTypeException, DuplicateVariableException, CacheExecutionException, UserInteractionException {
		// At depth 0 the name is used as is; otherwise "x" at depth 3 becomes "_stack3x".
		varName = (this.stack>0) ? STACKPREFIX+this.stack+varName : varName; 
		varHandler.storeVariable(varName, varValue, true);
		// Names starting with '_' are not reported, and every procedure local carries the "_stack"
		// prefix, so assignments inside procedures are not reported.
		if (this.scriptEvents!=null && !varName.startsWith("_")) { // internal variables (starting with '_') are not reported
			// Values matching none of the seven classes are reported with an empty type code.
			String varType = "";
			if (varValue instanceof ObjectInstancesId) varType = "O";
			if (varValue instanceof MappingResultId) varType = "MR";
			if (varValue instanceof AggregatedObjectsId) varType = "AO";
			if (varValue instanceof AggregatedMappingResultId) varType = "AMR";
			if (varValue instanceof String) varType = "S";
			if (varValue instanceof Integer) varType = "I";
			if (varValue instanceof Float) varType = "F";
			this.scriptEvents.onVariableAssignment(varName, varType);
		}		
	}
	
	/**
	 * Reads through the same prefixing as setVariable, so a procedure cannot read its caller's
	 * locals by name.
	 */
	private Object getVariable(String varName) throws UnknownVariableException, CacheExecutionException {
		return varHandler.loadVariable(((this.stack>0) ? STACKPREFIX+this.stack+varName : varName));
	}

	/**
	 * Computes the scoped name only; nothing is loaded, so an unknown variable is not reported
	 * here.
	 */
	private Object getVariableName(String varName) throws UnknownVariableException, CacheExecutionException {
		return (this.stack>0) ? STACKPREFIX+this.stack+varName : varName;
	}
	
	/**
	 * Maps %-constants, compared without regard to case, to the values passed on to operators. The
	 * CARD and GROUP names come from Functions and Aggregation; the rest are fixed Integer codes
	 * autoboxed here. An unknown name throws ParseException.
	 */
	private Object executeConstant(String constant) throws ParseException {
		if (constant.equalsIgnoreCase("%CARD11")) return Functions.CARD11;
		if (constant.equalsIgnoreCase("%CARD1N")) return Functions.CARD1N;
		if (constant.equalsIgnoreCase("%CARDN1")) return Functions.CARDN1;
		if (constant.equalsIgnoreCase("%CARDNM")) return Functions.CARDNM;
		if (constant.equalsIgnoreCase("%GROUPLEFT")) return Aggregation.GROUPLEFT;
		if (constant.equalsIgnoreCase("%GROUPRIGHT")) return Aggregation.GROUPRIGHT;
		if (constant.equalsIgnoreCase("%MAXIMUM")) return 2;
		if (constant.equalsIgnoreCase("%MINIMUM")) return 1;
		if (constant.equalsIgnoreCase("%WEIGHTED")) return 3;
		if (constant.equalsIgnoreCase("%OCCURENCE")) return 4;
		if (constant.equalsIgnoreCase("%AVERAGE")) return 5;
		if (constant.equalsIgnoreCase("%LEFTFRACT")) return 6;
		if (constant.equalsIgnoreCase("%RIGHTFRACT")) return 7;
		if (constant.equalsIgnoreCase("%LEFTWEIGHT")) return 14;
		if (constant.equalsIgnoreCase("%RIGHTWEIGHT")) return 15;
		if (constant.equalsIgnoreCase("%COUNT")) return 8;
		if (constant.equalsIgnoreCase("%SUMLEFT")) return 9;
		if (constant.equalsIgnoreCase("%SUMRIGHT")) return 10;
		if (constant.equalsIgnoreCase("%SUMBOTH")) return 11;
		if (constant.equalsIgnoreCase("%EQUALITY")) return 12;
		if (constant.equalsIgnoreCase("%SUBSET")) return 13;
		if (constant.equalsIgnoreCase("%OVERLAP")) return 16;
		if (constant.equalsIgnoreCase("%MERGEMAXIMUM")) return 18;
		if (constant.equalsIgnoreCase("%MERGEMINIMUM")) return 17;
		if (constant.equalsIgnoreCase("%MERGEAVERAGE")) return 19;
		if (constant.equalsIgnoreCase("%RELATIVELEFT")) return 21;
		if (constant.equalsIgnoreCase("%RELATIVERIGHT")) return 22;
		if (constant.equalsIgnoreCase("%RELATIVEBOTH")) return 23;
		if (constant.equalsIgnoreCase("%RELATIVEMIN")) return 26;
		if (constant.equalsIgnoreCase("%CONTIGUITY")) return 50;
		if (constant.equalsIgnoreCase("%JACCARD")) return 51;
		if (constant.equalsIgnoreCase("%KOSINUS")) return 52;
		if (constant.equalsIgnoreCase("%KAPPA")) return 53;		
		throw new ParseException("ParseException: Unknown constant "+constant);
	}
	
	/**
	 * Builds the argument array from the operator node's children in order, notifies the listener,
	 * then dispatches on the operator name. Every argument is evaluated before any handler runs.
	 */
	private Object executeOperator(SimpleNode operator) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException, UserInteractionException {
		String opName = operator.m_text;
		// One slot per child; a child of a type not handled below leaves null in its slot.
		Object[] arguments = new Object[operator.jjtGetNumChildren()];
		for (int count=0; count<operator.jjtGetNumChildren(); count++) {
			SimpleNode child = (SimpleNode)operator.jjtGetChild(count);
			// An Identifier is passed as its raw text, such as a mapping or procedure name, not as
			// a variable value.
			if (child.getType().equalsIgnoreCase("Identifier")) {
				System.out.println("Identifier "+child.m_text);
				arguments[count] = child.m_text;
				// An identifier with a parameter becomes its text, the map separator and the
				// parameter's text: identifier m with parameter 3 becomes "m" + MAPPARAMSEP + "3",
				// and a Float parameter 0.5 adds "0.5".
				if (child.jjtGetNumChildren()==1) { // has parameter
					Object param = executeExpression((SimpleNode) child.jjtGetChild(0));
					if (param instanceof String) arguments[count] = child.m_text+mapHandler.MAPPARAMSEP+(String)param;
					else if (param instanceof Integer) arguments[count] = child.m_text+mapHandler.MAPPARAMSEP+String.valueOf((Integer)param);
					else if (param instanceof Float) arguments[count] = child.m_text+mapHandler.MAPPARAMSEP+String.valueOf((Float)param);
					else throw new ParseException("Wrong parameter for mapping "+child.m_text+". Must be S, I, or F.");
				}
			}
			// An Expression child is evaluated to its value; a List child becomes an Object[]
			// through executeList.
			if (child.getType().equalsIgnoreCase("Expression")) arguments[count] = executeExpression(child); 
			if (child.getType().equalsIgnoreCase("List")) arguments[count] = executeList(child); 
		}
		System.out.println("Operator "+opName);
		// The listener is notified before dispatch, so it also sees names that then fail as
		// unknown operators.
		if (this.scriptEvents!=null) this.scriptEvents.onBeforeOperatorExecution(opName);
		// Operators
		if (opName.equals("getInstances")) return opGetInstances(arguments); 
		// Operator names are matched with case-sensitive equals, unlike node types; the first
		// match returns, and a name with no match ends in ParseException.
		if (opName.equals("traverse")) return opTraverse(arguments);
		if (opName.equals("traverseSame")) return opTraverseSame(arguments);
		if (opName.equals("map")) return opMap(arguments);
		if (opName.equals("match")) return opMatch(arguments);
		if (opName.equals("queryInstances")) return opQueryInstances(arguments);
		if (opName.equals("queryGen")) return opQueryGen(arguments);		
		if (opName.equals("queryMapResult")) return opQueryMapResult(arguments);
		if (opName.equals("joinMapResult")) return opJoinMapResult(arguments);
		if (opName.equals("queryTraverse")) return opQueryTraverse(arguments);
		if (opName.equals("queryTraverseSame")) return opQueryTraverseSame(arguments);
		if (opName.equals("searchInstances")) return opSearchInstances(arguments);
		if (opName.equals("aggregate")) return opAggregate(arguments);
		if (opName.equals("aggregateStep")) return opAggregateStep(arguments);
		if (opName.equals("disAggregate")) return opDisAggregate(arguments);		
		if (opName.equals("intersect")) return opIntersect(arguments);
		if (opName.equals("union")) return opUnion(arguments);
		if (opName.equals("diff")) return opDiff(arguments);
		if (opName.equals("compose")) return opCompose(arguments);
		if (opName.equals("queryMatch")) return opQueryMatch(arguments);
		if (opName.equals("sort")) return opSort(arguments);		
		if (opName.equals("domain")) return opDomain(arguments);
		if (opName.equals("range")) return opRange(arguments);
		if (opName.equals("inverse")) return opInverse(arguments);		 
		if (opName.equals("loadInstances")) return opLoadInstances(arguments);
		if (opName.equals("loadMapResult")) return opLoadMapResult(arguments);
		if (opName.equals("setAttr")) return opSetAttr(arguments);
		if (opName.equals("groupAttr")) return opGroupAttr(arguments);
		if (opName.equals("attrMatch")) return opAttrMatch(arguments);
		if (opName.equals("setCache")) return opSetCache(arguments);
		if (opName.equals("storeVariables")) return opStoreVariables(arguments);
		if (opName.equals("deleteMapResult")) return opDeleteMapResult(arguments);
		if (opName.equals("deleteAttribute")) return opDeleteAttribute(arguments);		
		if (opName.equals("deleteVariable")) return opDeleteVariable(arguments);
		if (opName.equals("count")) return opCount(arguments);		
		if (opName.equals("cardinality")) return opCardinality(arguments);
		if (opName.equals("print")) return opPrint(arguments);		
		// "script" is an alias that runs exactly the execProc path.
		if (opName.equals("script")) return opScript(arguments);
		if (opName.equals("execProc")) return opExecProc(arguments);	
		if (opName.equals("execMod")) return opExecMod(arguments);
		// min and max share one handler; opName selects the direction.
		if (opName.equals("min") || opName.equals("max")) return opMinMax(arguments, opName);
		if (opName.equals("group")) return opGroup(arguments);
		if (opName.equals("deleteRedundant")) return opDeleteRedundant(arguments);
		if (opName.equals("input")) return opInput(arguments);
		// dummy accepts any arguments and returns null.
		if (opName.equals("dummy")) return opDummy(arguments);
		// Operator was not found
		throw new ParseException("Operator: unknown operator "+opName);		
	}
	
	/**
	 * Takes exactly one argument and picks the getInstances overload from its id type: O, MR, AO
	 * or AMR.
	 */
	private Object opGetInstances(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1, arguments.length, "getInstances", "1");
		if (arguments[0] instanceof ObjectInstancesId) // instance set 
			return opsMapExec.getInstances((ObjectInstancesId)arguments[0]);
		else if (arguments[0] instanceof MappingResultId) // object mapping
			return opsMapExec.getInstances((MappingResultId)arguments[0]);
		else if (arguments[0] instanceof AggregatedObjectsId) // instance set 
			return opsMapExec.getInstances((AggregatedObjectsId)arguments[0]);
		else if (arguments[0] instanceof AggregatedMappingResultId) // object mapping
			return opsMapExec.getInstances((AggregatedMappingResultId)arguments[0]);
		else throw new ParseException("Operator getInstances: unknown type (must be O, MR, AO or AMR)");			
	}

	
	private Object opTraverse(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		// The second argument may be one mapping or a list of them.
		checkNumberOfArguments(arguments.length==2, arguments.length, "traverse", "==2");
		// A single value is wrapped in a one-element array and a list is passed as is; the element
		// types are left to traverse.
		Object[] mappings = convertToArray(arguments[1]);		
		// The first argument picks the overload: O or AO; other types throw ParseException.
		if (arguments[0] instanceof ObjectInstancesId) // instance set 
			return opsMapExec.traverse((ObjectInstancesId)arguments[0], mappings);
		else if (arguments[0] instanceof AggregatedObjectsId) // instance set 
			return opsMapExec.traverse((AggregatedObjectsId)arguments[0], mappings);
		else throw new ParseException("Operator traverse: wrong type of 1st argument (must be O or AO).");				
	}
	
	/**
	 * Requires an O followed by a String, checked by exact class.
	 */
	private Object opTraverseSame(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==2, arguments.length, "traverseSame", "=2");
		checkObjecttype(arguments[0], objectInstancesSample, "traverseSame", 1, "O");
		checkObjecttype(arguments[1], stringSample, "traverseSame", 2, "S");
		return opsMapExec.traverseSame((ObjectInstancesId)arguments[0], (String)arguments[1]);
	}

	/**
	 * With one argument the default map call is used; with more, argument 1 gives the mappings for
	 * map2.
	 */
	private Object opMap(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length>=1, arguments.length, "map", ">=1");
		if (arguments.length==1) {
			if (arguments[0] instanceof ObjectInstancesId) // instance set 
				return opsMapExec.map((ObjectInstancesId)arguments[0]);
			else if (arguments[0] instanceof AggregatedObjectsId) // instance set 
				return opsMapExec.map((AggregatedObjectsId)arguments[0]);
			else throw new ParseException("Operator map: wrong type of 1st argument (must be O or AO).");				
		}	else {
			// Only arguments[1] is read as mappings; a single mapping is wrapped into a
			// one-element array.
			Object[] mappings = convertToArray(arguments[1]);		
			if (arguments[0] instanceof ObjectInstancesId) // instance set 
				return opsMapExec.map2((ObjectInstancesId)arguments[0], mappings);
			else if (arguments[0] instanceof AggregatedObjectsId) // instance set 
				return opsMapExec.map2((AggregatedObjectsId)arguments[0], mappings);
			else throw new ParseException("Operator map: wrong type of 1st argument (must be O or AO).");				
		} 
	}
	
	/**
	 * Requires an O and a String.
	 */
	private Object opQueryGen(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==2, arguments.length, "queryGen", "==2");
		checkObjecttype(arguments[0], objectInstancesSample, "queryGen", 1, "O");
		checkObjecttype(arguments[1], stringSample, "queryGen", 2, "S");
		return opsMapExec.queryGen((ObjectInstancesId)arguments[0], (String)arguments[1]);
	}

	
	/**
	 * Two arguments mean (MR, String) and three mean (O, O, String); the count picks the form
	 * before the types are checked.
	 */
	private Object opMatch(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==2||arguments.length==3, arguments.length, "match", "=2 or 3");
		if (arguments.length==2) {
			checkObjecttype(arguments[0], mappingResultSample, "match", 1, "MR");
			checkObjecttype(arguments[1], stringSample, "match", 2, "S");
			return opsMapExec.match((MappingResultId)arguments[0], (String)arguments[1]);
		} else {
			checkObjecttype(arguments[0], objectInstancesSample, "match", 1, "O");
			checkObjecttype(arguments[1], objectInstancesSample, "match", 2, "O");
			checkObjecttype(arguments[2], stringSample, "match", 3, "S");
			return opsMapExec.match((ObjectInstancesId)arguments[0], (ObjectInstancesId)arguments[1], (String)arguments[2]);
		}
	}
		
	/**
	 * The first argument picks the form: a String is a data-source name, O an instance set, AO an
	 * aggregated set. The number of arguments then picks the overload.
	 */
	private Object opQueryInstances(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length>=1 && arguments.length<=3, arguments.length, "queryInstances", "1,2, or 3)");
		if (arguments[0] instanceof String) { // LDS
			// The name splits at the first '@' only: "a@b@c" gives "a" and "b@c". A name without
			// '@' gives one part and is rejected below.
			String[] LDS = ((String)arguments[0]).split("@",2);
			if (LDS.length!=2) throw new ParseException("Operator queryInstances: unknown LDS "+(String)arguments[0]+" (missing @).");
			// The count check above limits this switch to 1, 2 or 3, and each case returns or
			// throws.
			switch (arguments.length) {
				// With just the name, the whole instance set is loaded with no query.
				case 1 : return opsDB.loadObjectInstances(LDS[0], LDS[1]);
				case 2 : {
								// The second argument may be one query string or a list of them.
								if (arguments[1] instanceof String) return opsQuery.queryInstances(LDS[0], LDS[1], (String)arguments[1]); 
								else if (arguments[1] instanceof Object[]) {
									ArrayList<String> queries = new ArrayList<String>();
									for (Object obj : (Object[])arguments[1]) {
										// Every list element must be a String; the first element
										// that is not throws ParseException.
										if (obj instanceof String) queries.add((String)obj); else throw new ParseException("Operator queryInstances: wrong type of 2. argument (is ArrayList, must be ArrayList<String>).");
									}
									return opsQuery.queryInstances(LDS[0], LDS[1], queries); 
								} else throw new ParseException("Operator queryInstances: wrong type of 2. argument (must be String or ArrayList<String>).");
							 }
				// Three arguments mean an O restriction set plus a query string.
				case 3 : checkObjecttype(arguments[1], objectInstancesSample, "queryInstances", 2, "O");
					     checkObjecttype(arguments[2], stringSample, "queryInstances", 3, "S");
					     return opsQuery.queryInstances(LDS[0], LDS[1], (ObjectInstancesId)arguments[1], (String)arguments[2]); 
			}
		} 
		// An instance set as first argument needs a query string, and optionally a second O before
		// the query.
		if (arguments[0] instanceof ObjectInstancesId) { // instance set 
			switch (arguments.length) {
				case 1 : throw new ParseException("Operator queryInstances: missing parameter(s)");
				case 2 : checkObjecttype(arguments[1], stringSample, "queryInstances", 2, "S");
				         return opsQuery.queryInstances((ObjectInstancesId)arguments[0], (String)arguments[1]); 
				case 3 : checkObjecttype(arguments[1], objectInstancesSample, "queryInstances", 2, "O");
			             checkObjecttype(arguments[2], stringSample, "queryInstances", 3, "S");
			             return opsQuery.queryInstances((ObjectInstancesId)arguments[0], (ObjectInstancesId)arguments[1], (String)arguments[2]); 
			}
		} 
		// An aggregated set accepts only the form with one query string.
		if (arguments[0] instanceof AggregatedObjectsId) { // instance set 
			switch (arguments.length) {
				case 1 : throw new ParseException("Operator queryInstances: missing 2nd parameter");
				case 2 : checkObjecttype(arguments[1], stringSample, "queryInstances", 2, "S");
		                 return opsQuery.queryInstances((AggregatedObjectsId)arguments[0], (String)arguments[1]); 
				case 3 : throw new ParseException("Operator queryInstances: Too many parameters");
						              
			}
		} 
		// Reached when the first argument is none of String, O or AO.
		throw new ParseException("Operator queryInstances: wrong type of 1st argument (must be S, O or AO).");
	}
	
	private Object opQueryMapResult(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		// At least two arguments; each form then demands its exact count below.
		checkNumberOfArguments(arguments.length>1, arguments.length, "queryMapResult", ">1");
		if (arguments[0] instanceof String) { // LDS
			String[] LDS = ((String)arguments[0]).split("@",2);
			if (LDS.length!=2) throw new ParseException("Operator queryMapResult: unknown LDS "+(String)arguments[0]+" (missing @).");
			// A data-source name requires an O restriction set and a query string.
			if (arguments.length==3) { 
				checkObjecttype(arguments[1], objectInstancesSample, "queryMapResult", 2, "O");
				checkObjecttype(arguments[2], stringSample, "queryMapResult", 3, "S");
				return opsQuery.queryMapResult(LDS[0], LDS[1], (ObjectInstancesId)arguments[1], (String)arguments[2]); 
			} else throw new ParseException("Operator queryMapResult: Missing parameter.");
		} 
		// An instance set as first argument requires a second O and a query string.
		if (arguments[0] instanceof ObjectInstancesId) { // instance set 
			if (arguments.length==3) {
				checkObjecttype(arguments[1], objectInstancesSample, "queryMapResult", 2, "O");
				checkObjecttype(arguments[2], stringSample, "queryMapResult", 3, "S");
				return opsQuery.queryMapResult((ObjectInstancesId)arguments[0], (ObjectInstancesId)arguments[1], (String)arguments[2]); 
			} else throw new ParseException("Operator queryMapResult: Missing parameter.");
		} 
		// Mapping results take just a query string, so exactly two arguments.
		if (arguments[0] instanceof MappingResultId) { // mapping 
			checkNumberOfArguments(arguments.length==2, arguments.length, "queryMapResult", "=2");
			checkObjecttype(arguments[1], stringSample, "queryMapResult", 2, "S");
			return opsQuery.queryMapResult((MappingResultId)arguments[0], (String)arguments[1]); 
		}
		if (arguments[0] instanceof AggregatedMappingResultId) { // mapping 
			checkNumberOfArguments(arguments.length==2, arguments.length, "queryMapResult", "=2");
			checkObjecttype(arguments[1], stringSample, "queryMapResult", 2, "S");
			return opsQuery.queryMapResult((AggregatedMappingResultId)arguments[0], (String)arguments[1]); 
		}
		throw new ParseException("Operator queryInstances: wrong type of 1st argument (must be S, MR or AMR).");
	}	

	/**
	 * Requires two instance sets and a String, in that order.
	 */
	private Object opJoinMapResult(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==3, arguments.length, "joinMapResult", "=3");
		checkObjecttype(arguments[0], objectInstancesSample, "joinMapResult", 1, "O");
		checkObjecttype(arguments[1], objectInstancesSample, "joinMapResult", 2, "O");
		checkObjecttype(arguments[2], stringSample, "joinMapResult", 3, "S");
		return opsQuery.joinMapResult((ObjectInstancesId)arguments[0], (ObjectInstancesId)arguments[1], (String)arguments[2]);
	}

	/**
	 * Queries the data source named "x@y" with the query in argument 2, then traverses the result
	 * along the mappings in argument 3.
	 */
	private Object opQueryTraverse(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==3, arguments.length, "queryTraverse", "=3");
		checkObjecttype(arguments[0], stringSample, "queryTraverse", 1, "S");
		String[] LDS = ((String)arguments[0]).split("@",2);
		if (LDS.length!=2) throw new ParseException("Operator queryTraverse: unknown LDS "+(String)arguments[0]+" (missing @).");
		checkObjecttype(arguments[1], stringSample, "queryTraverse", 2, "S");
		// A single mapping name or a list of them; every element must then be a String.
		Object[] mappings = convertToArray(arguments[2]);
		return opsMapExec.traverse(opsQuery.queryInstances(LDS[0], LDS[1], (String)arguments[1]), convertToStringArray(mappings, "queryTraverse"));		
	}
		
	/**
	 * Like queryTraverse, with a single traverseSame String as the third argument in place of a
	 * mapping list.
	 */
	private Object opQueryTraverseSame(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==3, arguments.length, "queryTraverseSame", "=3");
		checkObjecttype(arguments[0], stringSample, "queryTraverseSame", 1, "S");
		String[] LDS = ((String)arguments[0]).split("@",2);
		if (LDS.length!=2) throw new ParseException("Operator queryTraverseSame: unknown LDS "+(String)arguments[0]+" (missing @).");
		checkObjecttype(arguments[1], stringSample, "queryTraverseSame", 2, "S");
		checkObjecttype(arguments[2], stringSample, "queryTraverseSame", 3, "S");
		return opsMapExec.traverseSame(opsQuery.queryInstances(LDS[0], LDS[1], (String)arguments[1]), (String)arguments[2]);
	}
		
	private Object opSearchInstances(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		// Argument 2, the search string, is checked first and in every form.
		checkNumberOfArguments(arguments.length>=2, arguments.length, "searchInstances", ">=2");
		checkObjecttype(arguments[1], stringSample, "searchInstances", 2, "S");
		if (arguments[0] instanceof ObjectInstancesId) { // instance set 
			checkObjecttype(arguments[0], objectInstancesSample, "searchInstances", 1, "O");
			// Each argument after the second must be an MR: a call with two of them after the
			// search string gives a two-element array, and none gives an empty array.
			MappingResultId[] associatedMappings = new MappingResultId[arguments.length-2];
			for (int count=2; count<arguments.length; count++) { 
				checkObjecttype(arguments[count], mappingResultSample, "searchInstances", count+1,"MR");
				associatedMappings[count-2] = (MappingResultId)arguments[count];
			}
			return opsSearch.searchInstances((ObjectInstancesId)arguments[0], (String)arguments[1], associatedMappings);
		}
		// For an aggregated set only the first two arguments are read.
		if (arguments[0] instanceof AggregatedObjectsId) { // instance set 
			checkObjecttype(arguments[0], aggregatedObjectsSample, "searchInstances", 1, "AO");
			return opsSearch.searchInstances((AggregatedObjectsId)arguments[0], (String)arguments[1]);				
		} 
		// A data-source name is split at its first '@' and searched directly.
		if (arguments[0] instanceof String) { // LDS
			checkObjecttype(arguments[0], stringSample, "searchInstances", 1, "S");
			String[] LDS = ((String)arguments[0]).split("@",2);
			if (LDS.length!=2) throw new ParseException("Operator searchInstances: unknown LDS "+(String)arguments[0]+" (missing @).");
			return opsSearch.searchInstances(LDS[0], LDS[1], (String)arguments[1]);
		}
		throw new ParseException("Operator searchInstances: unknown operation signatur");
	}
		
	/**
	 * Accepts 1 to 3 arguments: objects, an optional equivalence mapping and an optional third
	 * value passed through unchecked (null when absent).
	 */
	private Object opAggregate(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length>=1 && arguments.length<=3, arguments.length, "aggregate", ">=1 or <=3");
		Object[] objects;
		// A list argument is used as the objects array; a single value is wrapped in a one-element
		// array.
		if (arguments[0] instanceof Object[]) { 
			objects = (Object[])arguments[0];
		}	else {
			objects = new Object[1];
			objects[0] = arguments[0];
		}
		Object[] equivMap = null;			
		// The equivalence mapping is normalised the same way; with only one argument it stays
		// null.
		if (arguments.length>=2) { 
			if (arguments[1] instanceof Object[]) {
				equivMap = (Object[])arguments[1]; 
			} else {
				equivMap = new Object[1];
				equivMap[0] = arguments[1];
			}			
		}
		return opsAgg.aggregate(objects, equivMap, (arguments.length==3) ? arguments[2] : null);		
	}
			
	/**
	 * Two arguments mean (AO, MR); three mean (AMR, MR or AMR, Integer).
	 */
	private Object opAggregateStep(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==2 || arguments.length==3, arguments.length, "aggregateStep", "=2 or 3");
		if (arguments.length==2) { 
			checkObjecttype(arguments[0], aggregatedObjectsSample, "aggregateStep", 1, "AO");
			checkObjecttype(arguments[1], mappingResultSample, "aggregateStep", 2, "MR");
			return opsAgg.aggregateStep((AggregatedObjectsId)arguments[0], (MappingResultId)arguments[1]);
		} else {
			checkObjecttype(arguments[0], aggregatedMappingResultSample, "aggregateStep", 1, "AMR");
			checkObjecttype(arguments[2], integerSample, "aggregateStep", 3, "I");
			// The Integer becomes a flag that is true only when it is greater than 0, and only the
			// MR overload receives it.
			if (arguments[1] instanceof MappingResultId) return opsAgg.aggregateStep((AggregatedMappingResultId)arguments[0], (MappingResultId)arguments[1], ((Integer)arguments[2]).intValue()>0);
			else if (arguments[1] instanceof AggregatedMappingResultId) return opsAgg.aggregateStep((AggregatedMappingResultId)arguments[0], (AggregatedMappingResultId)arguments[1]);
			else throw new ParseException("Operator aggregateStep: wrong type of 2. argument (must be MR or AMR).");							
		}
	}
			
	/**
	 * AO takes one String (two arguments in all); AMR takes two Strings (three in all).
	 */
	private Object opDisAggregate(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==2 || arguments.length==3, arguments.length, "disAggregate", "2 or 3");
		if (arguments[0] instanceof AggregatedObjectsId) { // Aggregated Objects
			checkNumberOfArguments(arguments.length==2, arguments.length, "disAggregate", "2");
			checkObjecttype(arguments[1], stringSample, "disAggregate", 2, "String");
			return opsAgg.disAggregate((AggregatedObjectsId)arguments[0], (String)arguments[1]);
		} else if (arguments[0] instanceof AggregatedMappingResultId) { // Aggregated Mapping Result
			checkNumberOfArguments(arguments.length==3, arguments.length, "disAggregate", "3");
			checkObjecttype(arguments[1], stringSample, "disAggregate", 2, "String");
			checkObjecttype(arguments[2], stringSample, "disAggregate", 3, "String");
			return opsAgg.disAggregate((AggregatedMappingResultId)arguments[0], (String)arguments[1], (String)arguments[2]);
		} else {
			throw new ParseException("Operator disAggregate: wrong type of 1. argument (must be AO or AMR).");
		}
	}
		
	/**
	 * The pair of types in arguments 0 and 1 picks the overload; extra arguments are read only for
	 * an MR pair.
	 */
	private Object opIntersect(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length>=2 && arguments.length<=4, arguments.length, "intersect", "2-4");
		if (arguments[0] instanceof ObjectInstancesId && arguments[1] instanceof ObjectInstancesId) { // Objects
			return opsSet.intersect((ObjectInstancesId)arguments[0], (ObjectInstancesId)arguments[1]);
		} else if (arguments[0] instanceof MappingResultId && arguments[1] instanceof MappingResultId) { // Mapping
			if (arguments.length==2) {
				return opsSet.intersect((MappingResultId)arguments[0], (MappingResultId)arguments[1]);
			} else if (arguments.length==3) { 
				// For MR pairs, three arguments add an Integer and four add two Floats. Classes
				// are compared exactly, so an Integer literal such as 1 is rejected where F is
				// required.
				checkObjecttype(arguments[2], integerSample, "intersect", 3, "I");
				return opsSet.intersect((MappingResultId)arguments[0], (MappingResultId)arguments[1], ((Integer)arguments[2]).intValue());
			} else if (arguments.length==4) { 
				checkObjecttype(arguments[2], floatSample, "intersect", 3, "F");
				checkObjecttype(arguments[3], floatSample, "intersect", 4, "F");
				return opsSet.intersect((MappingResultId)arguments[0], (MappingResultId)arguments[1], ((Float)arguments[2]).floatValue(), ((Float)arguments[3]).floatValue());
			}
		} else if (arguments[0] instanceof AggregatedObjectsId && arguments[1] instanceof AggregatedObjectsId) { // Aggregated Objects
			return opsSet.intersect((AggregatedObjectsId)arguments[0], (AggregatedObjectsId)arguments[1]);
		} else if (arguments[0] instanceof AggregatedMappingResultId && arguments[1] instanceof AggregatedMappingResultId) { // Aggregated Mapping
			return opsSet.intersect((AggregatedMappingResultId)arguments[0], (AggregatedMappingResultId)arguments[1]);
		}
		throw new ParseException("Operator intersect: unknown type (must be (O,O), (MR,MR), (AO,AO) or (AMR,AMR))");
	}
	
	/**
	 * Same layout as intersect: a type pair, plus an Integer or two Floats only for MR pairs.
	 */
	private Object opUnion(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length>=2 && arguments.length<=4, arguments.length, "union", "2-4");
		if (arguments[0] instanceof ObjectInstancesId && arguments[1] instanceof ObjectInstancesId) { // Objects
			return opsSet.union((ObjectInstancesId)arguments[0], (ObjectInstancesId)arguments[1]);
		} else if (arguments[0] instanceof MappingResultId && arguments[1] instanceof MappingResultId) { // Mapping
			if (arguments.length==2) {
				return opsSet.union((MappingResultId)arguments[0], (MappingResultId)arguments[1]);
			} else if (arguments.length==3) { 
				checkObjecttype(arguments[2], integerSample, "union", 3, "I");
				return opsSet.union((MappingResultId)arguments[0], (MappingResultId)arguments[1], ((Integer)arguments[2]).intValue());
			} else if (arguments.length==4) { 
				checkObjecttype(arguments[2], floatSample, "union", 3, "F");
				checkObjecttype(arguments[3], floatSample, "union", 4, "F");
				return opsSet.union((MappingResultId)arguments[0], (MappingResultId)arguments[1], ((Float)arguments[2]).floatValue(), ((Float)arguments[3]).floatValue());
			}
		} else if (arguments[0] instanceof AggregatedObjectsId && arguments[1] instanceof AggregatedObjectsId) { // Aggregated Objects
			return opsSet.union((AggregatedObjectsId)arguments[0], (AggregatedObjectsId)arguments[1]);
		} else if (arguments[0] instanceof AggregatedMappingResultId && arguments[1] instanceof AggregatedMappingResultId) { // Aggregated Mapping
			return opsSet.union((AggregatedMappingResultId)arguments[0], (AggregatedMappingResultId)arguments[1]);
		}
		throw new ParseException("Operator union: unknown type (must be (O,O), (MR,MR), (AO,AO) or (AMR,AMR))");
	}

	/**
	 * Exactly two arguments of one matching type pair.
	 */
	private Object opDiff(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==2, arguments.length, "diff", "2");
		if (arguments[0] instanceof ObjectInstancesId && arguments[1] instanceof ObjectInstancesId) { // Objects
			return opsSet.diff((ObjectInstancesId)arguments[0], (ObjectInstancesId)arguments[1]);
		} else if (arguments[0] instanceof MappingResultId && arguments[1] instanceof MappingResultId) { // Mapping
			return opsSet.diff((MappingResultId)arguments[0], (MappingResultId)arguments[1]);
		} else if (arguments[0] instanceof AggregatedObjectsId && arguments[1] instanceof AggregatedObjectsId) { // Aggregated Objects
			return opsSet.diff((AggregatedObjectsId)arguments[0], (AggregatedObjectsId)arguments[1]);
		} else if (arguments[0] instanceof AggregatedMappingResultId && arguments[1] instanceof AggregatedMappingResultId) { // Aggregated Mapping
			return opsSet.diff((AggregatedMappingResultId)arguments[0], (AggregatedMappingResultId)arguments[1]);
		}
		throw new ParseException("Operator diff: unknown type (must be (O,O), (MR,MR), (AO,AO) or (AMR,AMR))");
	}
	
	/**
	 * A pair of mapping results of the same kind is composed with optional settings; an MR
	 * followed by a String is composed with that named mapping.
	 */
	private Object opCompose(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length>=2, arguments.length, "compose", ">=2");
		if ((arguments[0] instanceof MappingResultId && arguments[1] instanceof MappingResultId)
			|| (arguments[0] instanceof AggregatedMappingResultId && arguments[1] instanceof AggregatedMappingResultId)) {
			// Defaults used when the optional arguments are absent.
			int funcHor = 5;
			float minConf = 0;				
			int funcVer = 5;
			float leftWeight = 1;
			float rightWeight = 1;
			// Optional arguments are read by position: [4] Float minConf, [3] Integer funcVer, and
			// [2] either an Integer funcHor or a list of two Float weights. For arguments (m1, m2,
			// {0.5, 2.0}, 7, 0.3): funcHor 5, weights 0.5 and 2.0, funcVer 7, minConf 0.3.
			if (arguments.length>=5) if (checkObjecttype(arguments[4], floatSample, "compose", 5, "Float valie")) minConf = ((Float)arguments[4]).floatValue();
			if (arguments.length>=4) if (checkObjecttype(arguments[3], integerSample, "compose", 4, "Integer constant")) funcVer = ((Integer)arguments[3]).intValue();				
			if (arguments.length>=3) if (arguments[2] instanceof Integer) funcHor = ((Integer)arguments[2]).intValue();
			// Only a non-Integer list in position 2 is read as weights; funcHor then keeps its
			// default.
			if (arguments.length>=3) if (!(arguments[2] instanceof Integer) && arguments[2] instanceof Object[]) {
				Object[] weights = (Object[])arguments[2];
				// The weight list must have exactly two elements, and each must be a Float.
				checkNumberOfArguments(weights.length==2, arguments.length, "compose", "2 weight values");
				leftWeight = checkObjecttype(weights[0], floatSample, "compose", 1, "F") ? ((Float)weights[0]).floatValue() : 1.0f;				
				rightWeight = checkObjecttype(weights[1], floatSample, "compose", 2, "F") ? ((Float)weights[1]).floatValue() : 1.0f;				
			}
			// Both kinds of pair receive the same seven parameters.
			if (arguments[0] instanceof MappingResultId) {
				return opsSet.compose((MappingResultId)arguments[0], (MappingResultId)arguments[1], funcHor, leftWeight, rightWeight, funcVer, minConf);
			} else {
				return opsSet.compose((AggregatedMappingResultId)arguments[0], (AggregatedMappingResultId)arguments[1], funcHor, leftWeight, rightWeight, funcVer, minConf);
			}
		} else if (arguments[0] instanceof MappingResultId && arguments[1] instanceof String) {
			// The String names a mapping, applied through map2 to the range of the first mapping
			// result; that result is then composed with the first one.
			String[] t = {(String)arguments[1]};
			return opsSet.compose((MappingResultId)arguments[0], opsMapExec.map2(opsSet.range((MappingResultId)arguments[0]), t));
		} else if (arguments[0] instanceof AggregatedMappingResultId && arguments[1] instanceof AggregatedMappingResultId) {
			int type = (arguments.length>=3) ? (checkObjecttype(arguments[2], integerSample, "compose", 3, "Integer constant") ? ((Integer)arguments[2]).intValue() : 12) : 12;
			return opsSet.compose((AggregatedMappingResultId)arguments[0], (AggregatedMappingResultId)arguments[1]);
		}
		throw new ParseException("Operator compose: unknown type (must be (MR,MR) or (AMR,AMR))");
	}
		
	private Object opQueryMatch(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==3, arguments.length, "queryMatch", "3");
		checkObjecttype(arguments[0], stringSample, "queryMatch", 1, "S");
		checkObjecttype(arguments[1], stringSample, "queryMatch", 2, "S");
		checkObjecttype(arguments[2], stringSample, "queryMatch", 3, "S");
		throw new ParseException("Operator queryMatch has not yet been implemented.");
	}
	
	/**
	 * A String sort specification, applied to an O or an MR.
	 */
	private Object opSort(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==2, arguments.length, "sort", "==2");
		checkObjecttype(arguments[1], stringSample, "sort", 2, "S");
		if (arguments[0] instanceof ObjectInstancesId) { // instance set 
			return opsQuery.sort((ObjectInstancesId)arguments[0], (String)arguments[1]);
		} else if (arguments[0] instanceof MappingResultId) { // mapping result 
			return opsQuery.sort((MappingResultId)arguments[0], (String)arguments[1]);
		} else throw new ParseException("Operator sort: unknown type of 1st parameter (must be O or MR)");
	}
	
	/**
	 * One MR or AMR argument.
	 */
	private Object opDomain(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1, arguments.length, "domain", "1");
		if (arguments[0] instanceof MappingResultId) return opsSet.domain((MappingResultId)arguments[0]);
		else if (arguments[0] instanceof AggregatedMappingResultId) return opsSet.domain((AggregatedMappingResultId)arguments[0]);
		else throw new ParseException("Operator domain: unknown type of 1st parameter (must be MR or AMR)");
	}
	
	/**
	 * One MR or AMR argument.
	 */
	private Object opRange(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1, arguments.length, "range", "1");
		if (arguments[0] instanceof MappingResultId) return opsSet.range((MappingResultId)arguments[0]);		
		else if (arguments[0] instanceof AggregatedMappingResultId) return opsSet.range((AggregatedMappingResultId)arguments[0]);
		else throw new ParseException("Operator range: unknown type of 1st parameter (must be MR or AMR)");
	}

	/**
	 * One MR or AMR argument.
	 */
	private Object opInverse(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1, arguments.length, "inverse", "1");
		if (arguments[0] instanceof MappingResultId) return opsSet.inverse((MappingResultId)arguments[0]);
		else if (arguments[0] instanceof AggregatedMappingResultId) return opsSet.inverse((AggregatedMappingResultId)arguments[0]);
		else throw new ParseException("Operator inverse: unknown type of 1st parameter (must be MR or AMR)");
	}
	
	
	/**
	 * Same effect as queryInstances with only a data-source name: the "x@y" name is split at its
	 * first '@' and the whole set is loaded.
	 */
	private Object opLoadInstances(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1, arguments.length, "loadInstances", "1");
		checkObjecttype(arguments[0], stringSample, "loadInstances", 1, "S");
		String[] LDS = ((String)arguments[0]).split("@",2);
		if (LDS.length!=2) throw new ParseException("Operator loadInstances: unknown LDS "+(String)arguments[0]+" (missing @).");
		return opsDB.loadObjectInstances(LDS[0], LDS[1]);
	}
	
	/**
	 * The single String names the stored mapping result to load.
	 */
	private Object opLoadMapResult(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1, arguments.length, "loadMapResult", "1");
		checkObjecttype(arguments[0], stringSample, "loadMapResult", 1, "S");
		return opsDB.loadMappingResult((String)arguments[0]);
	}
	
	/**
	 * Takes three Strings and returns null, so assigning its result stores null.
	 */
	private Object opSetAttr(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==3, arguments.length, "setAttr", "3");
		checkObjecttype(arguments[0], stringSample, "setAttr", 1, "S");
		checkObjecttype(arguments[1], stringSample, "setAttr", 2, "S");
		checkObjecttype(arguments[2], stringSample, "setAttr", 3, "S");
		opsAttr.setAttr2((String)arguments[0], (String)arguments[1], (String)arguments[2]);
		return null;
	}

	/**
	 * Takes three Strings and returns null, like setAttr.
	 */
	private Object opGroupAttr(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==3, arguments.length, "groupAttr", "3");
		checkObjecttype(arguments[0], stringSample, "groupAttr", 1, "S");
		checkObjecttype(arguments[1], stringSample, "groupAttr", 2, "S");
		checkObjecttype(arguments[2], stringSample, "groupAttr", 3, "S");
		opsAttr.groupAttr2((String)arguments[0], (String)arguments[1], (String)arguments[2]);
		return null;
	}

	/**
	 * Argument layout: a mapping result (attribute pairs from index 2) or two instance sets (pairs
	 * from index 3), then either a threshold alone or a similarity name followed by a threshold,
	 * then left/right attribute name pairs. At least four arguments are required.
	 */
	private Object opAttrMatch(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		if (arguments.length<4) throw new ParseException("Operator attrMatch: wrong number of paramters");
		int attrPos;
		// attrPos first points one past the threshold slot: index 2 for a mapping result, 3 for
		// two instance sets.
		if (arguments[0] instanceof MappingResultId || arguments[0] instanceof AggregatedMappingResultId) {
			attrPos = 2;
		} else if (arguments[0] instanceof ObjectInstancesId && arguments[1] instanceof ObjectInstancesId) {
			attrPos = 3;
		} else throw new ParseException("Operator attrMatch: wrong object types (must be start with (O, O) or (MR))");
		String simType;
		float threshold;
		// A Number alone selects trigram similarity with that threshold.
		if (arguments[attrPos-1] instanceof Number) {
			simType = "Trigram";
			threshold = ((Number)arguments[attrPos-1]).floatValue();
		} else if (arguments[attrPos-1] instanceof String && arguments[attrPos] instanceof Number) {
			// A similarity name followed by a Number moves attrPos one further: for (o1, o2,
			// "editdist", 0.7, "name", "title"), attrPos becomes 4 and the pair is name with
			// title.
			simType = ((String)arguments[attrPos-1]);
			threshold = ((Number)arguments[attrPos]).floatValue();
			attrPos++;
		} else throw new ParseException("Operator attrMatch: invalid threshold / similarity.");				
		// similarity types: 0 none, 1 trigram, 2 edit distance, 3 affix
		int simTypeInt = opsMatcher.UNKNOWN;
		// Accepted names, in any case: trigram, editdist, affix; any other name throws.
		if (simType.equalsIgnoreCase("trigram")) simTypeInt = opsMatcher.TRIGRAM;
		if (simType.equalsIgnoreCase("editdist")) simTypeInt = opsMatcher.EDITDIST;
		if (simType.equalsIgnoreCase("affix")) simTypeInt = opsMatcher.AFFIX;
		if (simTypeInt==opsMatcher.UNKNOWN) throw new ParseException("Operator attrMatch: Unknown distance metric "+simType);
		// The remaining arguments must form whole pairs, so their count must be even.
		if ((arguments.length-attrPos)%2!=0) throw new ParseException("Operator attrMatch: unequal numbers of attribute correspondences");
		StringArray left = new StringArray();
		StringArray right = new StringArray();				
		// Even offsets from attrPos are left attribute names and the next ones right attribute
		// names; all must be Strings.
		for (int count=attrPos; count<arguments.length; count+=2) {
			checkObjecttype(arguments[count], stringSample, "attrMatch", count+1, "S");
			left.add((String)arguments[count]);
			checkObjecttype(arguments[count+1], stringSample, "attrMatch", count+1, "S");
			right.add((String)arguments[count+1]);			
		}
		// Row 0 holds the left attribute names and row 1 the matching right ones, at the same
		// index.
		String[][] attrTrafo = new String[2][left.size()];
		attrTrafo[0] = left.getArray();
		attrTrafo[1] = right.getArray();
		int top = -1;
		// A threshold of 1 or more is read as a top-k count: 5 gives top 5 and threshold -1, while
		// 0.8 keeps threshold 0.8 and top -1.
		if (threshold>=1) {
			top = Float.valueOf(threshold).intValue();
			threshold = -1;
		}
		// Two instance sets use the form with top-k; a mapping result uses the form without it.
		if (arguments[0] instanceof ObjectInstancesId && arguments[1] instanceof ObjectInstancesId) {
			return opsMatcher.attrMatch2((ObjectInstancesId)arguments[0], (ObjectInstancesId)arguments[1], simTypeInt, threshold, top, attrTrafo);
		} else if (arguments[0] instanceof MappingResultId) {
			return opsMatcher.attrMatch2((MappingResultId)arguments[0], simTypeInt, threshold, attrTrafo);
		} else throw new ParseException("Operator attrMatch: wrong object types (must be start with (O, O) or (MR))");
	}
	
	/**
	 * The argument must be a String, despite the "boolean" wording in the error message.
	 */
	private Object opSetCache(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1, arguments.length, "setCache", "=1");
		checkObjecttype(arguments[0], stringSample, "setCache", 1, "boolean");
		// Upper-casing makes the match ignore case: "on", "1" and "true" switch caching on, "off",
		// "0" and "false" switch it off, and "add" selects add mode.
		String value = ((String)arguments[0]).toUpperCase();
		// cache modes: 1 on, 2 off, 3 add
		if (value.equals("ON") || value.equals("1") || value.equals("TRUE")) opsMapExec.setCache(opsMapExecDB.CACHEMODE_ON);  
		else if (value.equals("OFF") || value.equals("0") || value.equals("FALSE")) opsMapExec.setCache(opsMapExecDB.CACHEMODE_OFF);  
		else if (value.equals("ADD")) opsMapExec.setCache(opsMapExecDB.CACHEMODE_ADD);  
		else throw new ParseException("Operator setCache: can not interprete argument '"+value+"' (must be {on, 1, true} or {off, 0, false})");
		return null;		
	}
	
	/**
	 * Writes all variables through the handler at once; any arguments are ignored.
	 */
	private Object opStoreVariables(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		varHandler.storeAllVariablesToDB();
		return null;
	}
	
	/**
	 * With just a name, null is passed for the objects; with two arguments, an O and the name.
	 */
	private Object opDeleteMapResult(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1||arguments.length==2, arguments.length,"deleteMapResult", "=1 or =2");
		if (arguments.length==1) { // only name given
			checkObjecttype(arguments[0], stringSample, "deleteMapResult", 1, "S");
			opsDB.deleteMappingResult(null, (String)arguments[0]);
			return null;
		} else { // Objects and name given
			checkObjecttype(arguments[0], objectInstancesSample, "deleteMapResult", 1, "O");
			checkObjecttype(arguments[1], stringSample, "deleteMapResult", 2, "S");
			opsDB.deleteMappingResult((ObjectInstancesId)arguments[0], (String)arguments[1]);
			return null;
		}
	}

	/**
	 * With only an O, null is passed as the attribute name; with two arguments, the String names
	 * the attribute.
	 */
	private Object opDeleteAttribute(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1||arguments.length==2, arguments.length,"deleteAttr", "=1 or =2");
		if (arguments.length==1) { 
			checkObjecttype(arguments[0], objectInstancesSample, "deleteAttr", 1, "O");
			opsDB.deleteAttributes((ObjectInstancesId)arguments[0], null);
			return null;
		} else { // Objects and attribute name given
			checkObjecttype(arguments[0], objectInstancesSample, "deleteAttr", 1, "O");
			checkObjecttype(arguments[1], stringSample, "deleteAttr", 2, "S");
			opsDB.deleteAttributes((ObjectInstancesId)arguments[0], (String)arguments[1]);
			return null;
		}
	}
	
	/**
	 * The String goes to the handler without the stack prefix; inside a procedure, a VariableName
	 * argument supplies the prefixed name.
	 */
	private Object opDeleteVariable(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1, arguments.length,"deleteVariable", "=1");
		checkObjecttype(arguments[0], stringSample, "deleteVariable", 1, "S");
		varHandler.deleteVariable((String)arguments[0]);
		return null;
	}
	
	/**
	 * Exactly one O, MR, AO or AMR.
	 */
	private Object opCount(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1, arguments.length,"count", "1");
		if (arguments[0] instanceof ObjectInstancesId) return opsFunc.count((ObjectInstancesId)arguments[0]);
		else if (arguments[0] instanceof MappingResultId) return opsFunc.count((MappingResultId)arguments[0]);
		else if (arguments[0] instanceof AggregatedObjectsId) return opsFunc.count((AggregatedObjectsId)arguments[0]);
		else if (arguments[0] instanceof AggregatedMappingResultId) return opsFunc.count((AggregatedMappingResultId)arguments[0]);
		else throw new ParseException("Operator count: unknown type (must be O, MR, AO or AMR)");
	}

	/**
	 * Accepts only an MR.
	 */
	private Object opCardinality(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1, arguments.length,"cardinality", "1");
		checkObjecttype(arguments[0], mappingResultSample, "cardinality", 1, "MR");
		return opsFunc.cardinality((MappingResultId) arguments[0]);
	}
	
	/**
	 * Appends the value's text to the console and also returns it, so "$s = print(3)" stores "3".
	 */
	private Object opPrint(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1, arguments.length,"print", "1");
		if (arguments[0] instanceof Integer) { console.add(((Integer)arguments[0]).toString()); return ((Integer)arguments[0]).toString(); }
		else if (arguments[0] instanceof Float) { console.add(((Float)arguments[0]).toString()); return ((Float)arguments[0]).toString(); }
		else if (arguments[0] instanceof String) { console.add((String)arguments[0]); return (String)arguments[0]; }
		else if (arguments[0] instanceof ObjectInstancesId) { console.add(((ObjectInstancesId)arguments[0]).toString()); return ((ObjectInstancesId)arguments[0]).toString(); }
		else if (arguments[0] instanceof MappingResultId) { console.add(((MappingResultId)arguments[0]).toString()); return ((MappingResultId)arguments[0]).toString(); }
		else if (arguments[0] instanceof AggregatedObjectsId) { console.add(((AggregatedObjectsId)arguments[0]).toString()); return ((AggregatedObjectsId)arguments[0]).toString(); }
		else if (arguments[0] instanceof AggregatedMappingResultId) { console.add(((AggregatedMappingResultId)arguments[0]).toString()); return ((AggregatedMappingResultId)arguments[0]).toString(); }
		else throw new ParseException("Operator print: wrong type of 1st argument (must be I,F,S,O,MR,AO or AMR).");
	}
	
	private Object opScript(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException, UserInteractionException {
		return opExecProc(arguments);
	}
	
	/**
	 * arguments[0] names the procedure and the remaining arguments become its parameters; a
	 * procedure defined in the current script takes precedence over a file.
	 */
	private Object opExecProc(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException, UserInteractionException {
		checkNumberOfArguments(arguments.length>=1, arguments.length, "execProc (aka script)", ">=1");
		checkObjecttype(arguments[0], stringSample, "execProc (aka script)", 1, "S");
		if (this.localProcedures!=null && this.localProcedures.get((String)arguments[0])!=null) {
			return executeProcedure(this.localProcedures.get((String)arguments[0]), arguments);
		} else {
			// Without a configured script directory only local procedures can be run.
			if (scriptDir==null) throw new ParseException("Could not load script "+(String)arguments[0]+". No script directory defined.");
			else {
				try {
					// The path is plain concatenation: ScriptDir "scripts/" and name "foo" give
					// "scripts/foo.ifs", so no separator is added if ScriptDir lacks one.
					PropertyFileReader prog = new PropertyFileReader(scriptDir+(String)arguments[0]+".ifs");
					// The file content must hold a single procedure; it runs with the same
					// arguments array.
					return executeProcedure(prog.getContent(), arguments);			
				} catch (FileNotFoundException e) {
					throw new ParseException("Could not load script "+(String)arguments[0]+".ifs.\n"+e.toString());
				} catch (IOException e) {
					throw new ParseException("Could not load script "+(String)arguments[0]+".ifs.\n"+e.toString());
				}
			}
		}
	}		

	/**
	 * Exactly one String naming a module registered by the last executeScript(String) call.
	 */
	private Object opExecMod(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException, UserInteractionException {
		checkNumberOfArguments(arguments.length==1, arguments.length, "execMod", "==1");
		checkObjecttype(arguments[0], stringSample, "execMod", 1, "S");
		executeModule((String)arguments[0]);
		// a return ends the module only; the calling script runs on
		this.returnReached = false;
		// The inner executeScript set "finished"; the calling script is still running, so the
		// status is set back.
		this.execStatus = "running";
		return null;
	}
	
	/**
	 * Accepts one or more Integer or Float values and returns the smallest or largest.
	 */
	private Object opMinMax(Object[] arguments, String opName) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length>=1, arguments.length, opName, ">=1");
		// Stays true only while every argument is an Integer, which decides the result type.
		boolean allInt = true;		
		float minMaxValue = 0;
		for (int count=0; count<arguments.length; count++) {
			float currentValue;
			if (arguments[count] instanceof Integer) { 
				currentValue = ((Integer)arguments[count]).floatValue();
			} else if (arguments[count] instanceof Float) {
				allInt = false;
				currentValue = ((Float)arguments[count]).floatValue();
			} else {
				throw new ParseException("Operator "+opName+": wrong type of "+Integer.toString(count)+". argument (must be I or F).");
			}
			// The first value seeds the running result, so negative inputs compare correctly.
			minMaxValue = (count==0) ? currentValue : (opName.equals("min")) ? Math.min(minMaxValue, currentValue) : Math.max(minMaxValue, currentValue);
		}
		// All-Integer input gives an Integer: max(3, 7) gives 7, and max(3, 2.5) gives Float 3.0.
		// Values pass through float, which holds ints exactly only up to 16777216, so 16777217
		// comes back as 16777216.
		if (allInt) return new Integer((int)minMaxValue);
		else return new Float(minMaxValue);
	}	

	/**
	 * An MR or AMR followed by an Integer passed on as its int value.
	 */
	private Object opGroup(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==2, arguments.length, "group", "==2");
		checkObjecttype(arguments[1], integerSample, "group", 2, "I");
		if (arguments[0] instanceof MappingResultId)
			return opsAgg.group((MappingResultId)arguments[0], ((Integer)arguments[1]).intValue());
		else if (arguments[0] instanceof AggregatedMappingResultId)
			return opsAgg.group((AggregatedMappingResultId)arguments[0], ((Integer)arguments[1]).intValue());
		else throw new ParseException("Operator opGroup: Wrongt type of 1. argument (must be MR or AMR)");			
	}

	/**
	 * Accepts only an AMR.
	 */
	private Object opDeleteRedundant(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		checkNumberOfArguments(arguments.length==1, arguments.length, "deleteRedundant", "==1");
		checkObjecttype(arguments[0], aggregatedMappingResultSample, "deleteRedundant", 1, "AMR");
		return opsSet.deleteRedundant2((AggregatedMappingResultId)arguments[0]);
	}	

	/**
	 * Asks the listener for user input: either free label/value pairs, or edits of an O, MR or AO,
	 * which are exported, edited and imported back.
	 */
	private Object opInput(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException, UserInteractionException {
		if (this.scriptEvents==null) throw new OperatorExecutionException("No event handler for user input defined.");
		checkNumberOfArguments(arguments.length>=2, arguments.length, "input", ">=2");
		checkObjecttype(arguments[0], stringSample, "input", 1, "S");		
		// A String second argument means every argument is a String, in label/value pairs.
		if (arguments[1] instanceof String) { // Manually define labels and values
			// Argument 0 is the first label, so an odd count would leave a label without a value.
			checkNumberOfArguments(arguments.length%2==0, arguments.length, "input", "even");
			String[] label = new String[arguments.length/2];
			String[] value = new String[arguments.length/2];
			for (int i=0; i<arguments.length; i++) {
				checkObjecttype(arguments[i], stringSample, "input", i+1, "S");
				// ("Name", "x", "Age", "3") gives labels [Name, Age] and values [x, 3].
				if (i%2==0) label[i/2] = (String)arguments[i];
				else value[(i-1)/2] = (String)arguments[i];
			}
			return this.scriptEvents.inputData(label, value);
		} else if (arguments[1] instanceof ObjectInstancesId) { // User input for Object instances
			// Argument 0 is the prompt; the edited data is imported and the new id returned as the
			// result.
			return obDB.importObjectInstances2(scriptEvents.inputData((String)arguments[0], obDB.exportObjectInstances2((ObjectInstancesId)arguments[1])), true);
		} else if (arguments[1] instanceof MappingResultId) { // User input for Mapping Result
			return obDB.importMappingResult2(scriptEvents.inputData((String)arguments[0], obDB.exportMappingResult2((MappingResultId)arguments[1])), true);
		} else if (arguments[1] instanceof AggregatedObjectsId) { // User input for Aggregated Objects 
			return obDB.importAggregatedObjects(scriptEvents.inputData((String)arguments[0], obDB.exportAggregatedObjects2((AggregatedObjectsId)arguments[1])), true);
		} else {
			throw new OperatorExecutionException("Could not execute input operator.");			
		}
	}	
	
	/**
	 * Returns null whatever the arguments, which makes it a no-op statement.
	 */
	private Object opDummy(Object[] arguments) throws UnknownVariableException, ParseException, OperatorExecutionException, DuplicateVariableException, UnknownSourceException, UnknownMappingException, WrongTypeException, CacheExecutionException {
		return null;
	}	
	
	/**
	 * The caller computes the condition; descr is only text for the error message.
	 */
	private void checkNumberOfArguments(boolean cond, int number, String opName, String descr) throws ParseException {
		if (!cond) throw new ParseException("Operator "+opName+": wrong number ("+Integer.toString(number)+") of arguments (must be "+descr+").");		
	}

	/**
	 * Classes must be equal, so a subclass is rejected. The method returns true or throws, so
	 * callers can use it inside conditions.
	 */
	private boolean checkObjecttype(Object left, Object right, String opName, int number, String descr) throws ParseException {
		if (!left.getClass().equals(right.getClass())) throw new ParseException("Operator "+opName+": wrong type of "+Integer.toString(number)+". argument (must be "+descr+").");
		return true;
	}
	
	/**
	 * Wraps a single value in a one-element array and returns an existing Object[] unchanged.
	 */
	private Object[] convertToArray(Object argument) {
		if (!(argument instanceof Object[])) {
			Object[] result = new Object[1];
			result[0] = argument;
			return result;
		}	else return (Object[]) argument;
	}
	
	private MappingResultId[] convertToMappingResult(Object[] arguments, String opName) throws ParseException {
		MappingResultId[] result = new MappingResultId[arguments.length];
		for (int count=0; count<arguments.length; count++) {
			checkObjecttype(arguments[count], mappingResultSample, opName, count+1, "MR");
			result[count] = (MappingResultId)arguments[count];
		}
		return result;		
	}

	/**
	 * Every element must be exactly a String; the error names the 1-based position of the first
	 * one that is not.
	 */
	private String[] convertToStringArray(Object[] arguments, String opName) throws ParseException {
		String[] result = new String[arguments.length];
		for (int count=0; count<arguments.length; count++) {
			checkObjecttype(arguments[count], stringSample, opName, count+1, "String");
			result[count] = (String)arguments[count];
		}
		return result;		
	}
	
	/**
	 * Replaces the buffer, so an array returned earlier by getConsoleMessages keeps its lines.
	 */
	public void clearConsoleMessages() {
		console = new StringArray();
	}
	
	/**
	 * Returns the print lines collected since construction or the last clearConsoleMessages call.
	 */
	public String[] getConsoleMessages() {
		return console.getArray();
	}
	
}
