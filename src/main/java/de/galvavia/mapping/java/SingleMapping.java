package de.galvavia.mapping.java;

import de.galvavia.exception.MappingExecutionException;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.model.MappingDescription;

/**
 * Interface for Single mapping components
 * 
 * They retrieve resources using Single Attribute value combination
 * 
 * 
 */
public interface SingleMapping{
	/**
	 * Executes a Single mapping using Single mapping component
	 * 
	 * @param mappingDescription
	 *            The Description of the mapping
	 * @param inputObjectInstance
	 *            The Object used instantiating query patterns
	 * @return Set of Objects, result of the mapping
	 * @throws MappingExecutionException
	 *             Exception occurs, when a mapping process threw an error
	 */
	public ObjectInstances executeSingleMapping(
			MappingDescription mappingDescription,
			ObjectInstance inputObjectInstance) throws MappingExecutionException;
}
