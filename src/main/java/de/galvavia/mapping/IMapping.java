/*
 * Declares the operations a mapping implementation offers: turning queries or search strings into
 * object instances, generating queries from objects, mapping objects singly or in bulk, running
 * matchers over object pairs, and checking or closing the mapping. Each execution method receives
 * the MappingDescription it runs under. In Mapping, the bulk variants are used when the
 * description's isBulkMapping flag is set, and otherwise the single variants are called in a loop
 * and their results merged.
 */
package de.galvavia.mapping;

import de.galvavia.exception.MappingExecutionException;
import de.galvavia.exception.MappingInitializationException;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.model.MappingDescription;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * galvavia.mapping.IMapping.java
 * This is the interface every Mapping-class implements.
 *
 */

public interface IMapping {

	//Queries from QueryGenerators
	public ObjectInstances executeQueryMapping(MappingDescription mappingDescription, String query) throws MappingExecutionException;

	/**
	 * Takes several queries at once and returns one ObjectInstances per String key.
	 */
	public HashMap<String, ObjectInstances> executeBulkQueryMapping(MappingDescription mappingDescription, ArrayList<String> queries) throws MappingExecutionException;

	public ObjectInstances executeSearchMapping(MappingDescription mappingDescription, String searchString) throws MappingExecutionException;

	/**
	 * Works the opposite way from the query methods: objects in, query strings out.
	 */
	public ArrayList<String> executeQueryGenMapping(MappingDescription mappingDescription, ObjectInstances inputObjects) throws MappingExecutionException;

	//IdMapping
	public ObjectInstances executeSingleMapping(MappingDescription mappingDescription, ObjectInstance inputObject) throws MappingExecutionException;

	/**
	 * Mapping.executeIdMapping calls this directly in bulk mode and loops executeSingleMapping
	 * otherwise.
	 */
	public MappingResult executeBulkMapping(MappingDescription mappingDescription, ObjectInstances inputObjects) throws MappingExecutionException;

	//Matchers
	public MappingResult executeSingleMatcher(MappingDescription mappingDescription, ObjectInstance sourceObject, ObjectInstance targetObject) throws MappingExecutionException;

	/**
	 * Receives existing pairs as a MappingResult; in non-bulk mode Mapping calls
	 * executeSingleMatcher once for each of them instead.
	 */
	public MappingResult executeBulkMatcher(MappingDescription mappingDescription, MappingResult inputObjects) throws MappingExecutionException;

	/**
	 * Takes source and target sets separately rather than as pairs; Mapping.executeMatcher returns
	 * null in bulk mode when isMatchAll is set.
	 */
	public MappingResult executeBulkMatcherAll(MappingDescription mappingDescription, ObjectInstances sourceObjects, ObjectInstances targetObjects) throws MappingExecutionException;

	//Additional
	public boolean isInitialized() throws MappingInitializationException;

	public void closeMapping() throws MappingInitializationException;
}
