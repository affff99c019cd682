/*
 * Declares the operations of the GalvaVia platform: reading a named variable's object instances,
 * mapping results, aggregated objects and aggregated mapping results as XML or as
 * separator-delimited text, a fulltext search that returns ObjectInstances, and an exploration
 * tree whose nodes are addressed by int ids. createRoot takes a variable name, while the other
 * tree operations take node ids. Every text getter looks a variable up by name and may throw
 * UnknownVariableException or CacheExecutionException.
 */
package de.galvavia;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.FulltextSearchException;
import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.model.TreeNodeAggregatedObjects;
import de.galvavia.model.TreeNodeMappingType;

/**
 * GalvaVia.java
 * The interface of the GalvaVia platform (implemented by <code>GalvaViaImpl</code>): variables as XML or CSV strings,
 * the fulltext search over the cached objects and the exploration tree.
 *
 */

public interface GalvaVia
{
	public void aggregateSameTreeNode(int node, String datasource) throws OperatorExecutionException;

	public void createRoot(String var) throws UnknownVariableException, OperatorExecutionException, WrongTypeException, CacheExecutionException;

	public void deleteTreeNode(int node);

	public void executeTreeNode(int node) throws OperatorExecutionException, WrongTypeException;

	public ObjectInstances fulltextSearch(String query, boolean useFulltextIndex) throws FulltextSearchException;

	/**
	 * The CSV getters share one parameter pattern: the cell separator, whether a title row is
	 * written, and whether only id values are written.
	 */
	public String getAggregatedMappingResultCSV(String varName, String separator, boolean titleIncluded, boolean onlyPrimaryAttributeIdValues) throws UnknownVariableException, CacheExecutionException;

	public String getAggregatedMappingResultXML(String varName) throws UnknownVariableException, CacheExecutionException;

	public String getAggregatedObjectCSV(String varName, String separator, boolean titleIncluded, boolean onlyPrimaryAttributeIdValue) throws UnknownVariableException, CacheExecutionException;

	public String getAggregatedObjectsXML(String varName) throws UnknownVariableException, CacheExecutionException;

	public TreeNodeAggregatedObjects getInstancesTreeNode(int node) throws OperatorExecutionException;

	public String getMappingResultCSV(String varName, String separator, boolean titleIncluded, boolean onlyIdValues) throws UnknownVariableException, CacheExecutionException;

	public String getMappingResultXML(String varName) throws UnknownVariableException, CacheExecutionException;

	public String getObjectInstancesCSV(String varName, String separator, boolean titleIncludes, boolean onlyIdValue) throws UnknownVariableException, CacheExecutionException;

	public String getObjectInstancesXML(String varName) throws UnknownVariableException, CacheExecutionException;

	/**
	 * Returns mapping-type nodes, while getTreeNodeMappingTypeChildren returns aggregated-objects
	 * nodes, so walking the tree switches between the two node types.
	 */
	public TreeNodeMappingType[] getTreeNodeAggregatedObjectsChildren(int nodeId);

	public TreeNodeAggregatedObjects[] getTreeNodeMappingTypeChildren(int nodeId);

	/**
	 * Unlike the other tree operations, this takes several node ids at once.
	 */
	public void unionTreeNode(int[] nodes) throws OperatorExecutionException, WrongTypeException;
}
