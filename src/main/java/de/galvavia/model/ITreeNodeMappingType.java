package de.galvavia.model;

/**
 * provides the methods needed for visualizing a result-set mapping in a tree structure
 */
public interface ITreeNodeMappingType
{
    
    /**
     * gets the number of aggregated object nodes contained in this node
     * @return number of aggregated object nodes
     */
    public abstract int getNumberOfAggregatedObjectNodes();
    
    /**
     * gets the aggregated object node with the given index
     * @param index  index of the node to return
     * @return the aggregated object node with the given index
     */
    public abstract TreeNodeAggregatedObjects getAggregatedObjectNode( int index );
}
