package de.galvavia.mapping;

import de.galvavia.exception.MappingExecutionException;
import de.galvavia.exception.MappingInitializationException;
import de.galvavia.export.java.Correspondence;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.model.MappingDescription;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mapping.java
 * Every Mapping-class inherits from this class.
 * This class contains the interface methods that a mapping-class has to implement.
 *
 */

public abstract class Mapping implements IMapping {

	/** Description of the mapping. */
	public MappingDescription mapDescr;

	protected Hashtable<String, String> executionProperties;
	
	//Globals for cachemapping.
	public int inputLDSId;
	public int inputObjecttypeId;
	public int inputDatasourceId;
	public int outputLDSId;
	public int outputObjecttypeId;
	public int outputDatasourceId;
	public int mappingId;
	public int mappingtypeId;
	
	/** If this is true, the mapping uses cached mappings for aggregation or similar tasks. */
	protected boolean isCacheMapping;

	/** 'AND' search string for querygenerator. */
	public final static String SEARCH_AND = "AND";
	/** 'OR' search string for querygenerator. */
	public final static String SEARCH_OR = "OR";

	/** Reads the execution properties from the mapping call.
	 * @param mapDescr Description of the mapping
	 */
	public Mapping(MappingDescription mapDescr) throws MappingInitializationException {
		this.mapDescr = mapDescr;
		this.isCacheMapping = false;
		this.executionProperties = new Hashtable<String, String>();
		//Get mappingCall outta string.
		String[] singleProperties = mapDescr.mappingCall.split(";");
		for (int count = 0; count < singleProperties.length; count++) {
			String[] nameValue = singleProperties[count].split("=", 2);
			if (nameValue.length >= 2) {
				this.executionProperties.put(nameValue[0].toUpperCase(), nameValue[1]);
			}
		}

	}

	/** Depending on the configuration, this executes a single mapping or a bulk mapping. */
	public MappingResult executeIdMapping(ObjectInstances inputObjects) throws MappingExecutionException {
		if (this.mapDescr.isBulkMapping) {
			return executeBulkMapping(this.mapDescr, inputObjects);
		} else {
			// In non-bulk mode, every output of a single mapping is paired with its input using
			// the fixed values 1.0 and 1.
			MappingResult result = new MappingResult(
					this.mapDescr.inputObjectType,
					this.mapDescr.inputSource,
					this.mapDescr.inputIdAttribute,
					this.mapDescr.outputObjectType,
					this.mapDescr.outputSource,
					this.mapDescr.outputIdAttribute);
			for (ObjectInstance input: inputObjects.objectInstances) {
				ObjectInstances output = executeSingleMapping(this.mapDescr, input);
				for (ObjectInstance obj: output.objectInstances) {
					result.addPair(input, obj, (float) 1.0, 1);
				}
			}
			return result;
		}
	}

	/** Calls the internal QueryGenMapping. */
	public ArrayList<String> executeQueryGenMapping(ObjectInstances inputObjects) throws MappingExecutionException {
		return executeQueryGenMapping(this.mapDescr, inputObjects);
	}

	/** If isBulkMapping is set, calls the BulkMatching method (or returns null if MATCH_ALL is set),
	 * otherwise it loops on all correspondences and merges the mapping results of single matchings together. */
	public MappingResult executeMatcher(MappingResult mapResult) throws MappingExecutionException {
		if (this.mapDescr.isBulkMapping) {
			if (this.mapDescr.isMatchAll) {
				// With MATCH_ALL in bulk mode, null is returned, and callers must handle it.
				return null;
			}
			return executeBulkMatcher(this.mapDescr, mapResult);
		} else {
			MappingResult result = new MappingResult(
					this.mapDescr.inputObjectType,
					this.mapDescr.inputSource,
					this.mapDescr.inputIdAttribute,
					this.mapDescr.outputObjectType,
					this.mapDescr.outputSource,
					this.mapDescr.outputIdAttribute);
			for (Correspondence corr: mapResult.correspondences) {
				MappingResult singleResult = executeSingleMatcher(this.mapDescr, corr.getInputObject(), corr.getOutputObject());
				// Single results are appended as they are, and duplicate correspondences are kept.
				result.correspondences.addAll(singleResult.correspondences);
			}
			return result;
		}
	}

	/** Combines all conditions for given keyword-string. */
	protected String replaceSearchPattern(String queryPattern, String conditionFragmentPattern, String keywordString) {
		String condition = "";
		// Keywords are joined with OR by default. An AND token changes only the join before the
		// next keyword, then it resets. "a AND b c" becomes "(a) AND (b) OR (c)". A leading or
		// trailing operator has no effect.
		String logicOperator = " OR ";
		//Split up keywords.
		String[] keywordArray = keywordString.trim().split("\\s+");
		for (int i = 0; i < keywordArray.length; i++) {
			//Check search condition for single keyword (AND/OR)
			if (keywordArray[i].trim().equals(SEARCH_AND) || keywordArray[i].trim().equals(SEARCH_OR)) {
				if (keywordArray[i].trim().equals(SEARCH_AND)) {
					logicOperator = " AND ";
				}
				continue;
			}
			if (condition.length() > 0) {
				condition += logicOperator;
			}
			logicOperator = " OR ";
			// [keyword] is matched case-insensitively. quoteReplacement makes '$' and '\' in
			// keywords literal.
			condition += "(" + Pattern.compile("\\[keyword\\]", Pattern.CASE_INSENSITIVE).matcher(conditionFragmentPattern).replaceAll(Matcher.quoteReplacement(keywordArray[i])) + ")";
		}
		// Every [condition] placeholder is replaced, matched case-sensitively.
		return queryPattern.replaceAll("\\[condition\\]", Matcher.quoteReplacement(condition));
	}

	/** Returns the matching property for given property-name from <code>executionProperties</code>. */
	protected String getPropertyByName(String propertyName) {
		// The name is uppercased to match the keys stored by the constructor. An unknown name
		// returns null.
		return this.executionProperties.get(propertyName.toUpperCase());
	}

	@Override
	public String toString() {
		return this.mapDescr.mappingName + " (" + this.mapDescr.executionType + ")";
	}
}
