package de.galvavia.mapping.java;

import de.galvavia.exception.MappingExecutionException;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.model.MappingDescription;

/**
 * Interface for search mapping components
 * 
 * They retrieve resources using keywords
 * 
 * 
 */
public interface SearchMapping

{
	/**
	 * Executes a search mapping using search mapping component
	 * 
	 * @param mappingDescription
	 *            The Description of the mapping
	 * @param keywordString
	 *            The keywords used looking for Objects of the target source
	 * @return Set of Objects, result of the mapping
	 * @throws MappingExecutionException
	 *             Exception occurs, when a mapping process threw an error
	 */
	public ObjectInstances executeSearchMapping(
			MappingDescription mappingDescription, String keywordString) throws MappingExecutionException;
}
