package de.galvavia.mapping.java;

import de.galvavia.exception.MappingExecutionException;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.model.MappingDescription;

/**
 * Interface for query mapping components
 * 
 * They retrieve resources using queries
 * 
 * 
 */
public interface QueryMapping{
	/**
	 * Executes a query mapping using query mapping component
	 * 
	 * @param mappingDescription
	 *            The Description of the mapping
	 * @param query
	 *            The query to execute
	 * @return Set of Objects, result of the mapping
	 * @throws MappingExecutionException
	 *             Exception occurs, when a mapping process threw an error
	 */
	public ObjectInstances executeQueryMapping(
			MappingDescription mappingDescription, String query) throws MappingExecutionException;
}
