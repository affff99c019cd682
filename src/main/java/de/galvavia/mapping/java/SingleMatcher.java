package de.galvavia.mapping.java;

import de.galvavia.exception.MappingExecutionException;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.model.MappingDescription;

/**
 * Interface for single matcher components
 * 
 * They match two single objects
 * 
 * 
 */
public interface SingleMatcher

{
	/**
	 * Executes a matcher on a single pair of objects
	 * 
	 * @param mappingDescription
	 *            The Description of the mapping
	 * @param leftObject
	 *            The left part of the mapping
	 * @param rightObject
	 *            The right part of the mapping
	 * @return Mapping result of the match
	 * @throws MappingExecutionException
	 *             Exception occurs, when a mapping process threw an error
	 */
	public MappingResult executeSingleMatcher(
			MappingDescription mappingDescription, ObjectInstance leftObject,
			ObjectInstance rightObject) throws MappingExecutionException;
}
