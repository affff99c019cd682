package de.galvavia.model;

/**
 * Interface to be implemented by nodes that should be represented as tree areas.
 */
public interface ITreeNode
{
    /**
     * returns the id of this node
     * @return nodeId
     */
    public int getNodeId();
}
