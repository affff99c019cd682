package de.galvavia.repository;

import de.galvavia.exception.RepositoryOperationException;

/**
 * ExecutionPlanner.java
 * Answers the operators which mappings to execute: the instance, query and search mappings of a logical
 * source, the mappings of a mapping type, and the same-mapping paths between two sources. The answers come
 * from the repository.
 *
 */

public class ExecutionPlanner {

	private RepositoryHandler reposHandler;

	public ExecutionPlanner(RepositoryHandler reposHandler)
	{
		this.reposHandler = reposHandler;
	}

	/**
	 * @return the same-mapping paths for the object type from one source to the other, each a list of mapping names
	 */
	public String[][] getSameMappingPaths(String objectTypeName, String startSourceName, String endSourceName)
		throws RepositoryOperationException
	{
		return reposHandler.getSameMappingPaths(objectTypeName, startSourceName, endSourceName);
	}

	/**
	 * @return the names of the mappings that fetch the instances of the logical source
	 */
	public String[] getInstanceMapping(String objectTypeName, String sourceName) throws RepositoryOperationException
	{
		return reposHandler.getInstanceMappings(objectTypeName, sourceName);
	}

	/**
	 * @return the names of the query mappings of the logical source
	 */
	public String[] getQueryMapping(String objectTypeName, String sourceName) throws RepositoryOperationException
	{
		return reposHandler.getQueryMappings(objectTypeName, sourceName);
	}

	/**
	 * @return the names of the search mappings of the logical source
	 */
	public String[] getSearchMapping(String objectTypeName, String sourceName) throws RepositoryOperationException
	{
		return reposHandler.getSearchMappings(objectTypeName, sourceName);
	}

	/**
	 * @return the names of the mappings of the mapping type whose input is the source
	 */
	public String[] getMappingsByType(String sourceName, String mappingTypeName) throws RepositoryOperationException
	{
		return reposHandler.getMappingsByType(sourceName, mappingTypeName);
	}
}
