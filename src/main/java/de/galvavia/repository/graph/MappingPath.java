package de.galvavia.repository.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A path in the mapping graph: a list of mapping edges where each edge starts at the
 * output vertex of the edge before.
 */
public class MappingPath extends ArrayList<MappingEdge>
{

    public static final long serialVersionUID = 1L;

    /**
     * Gets the edge at the specified position of the path.
     * 
     * @param index the position, starting with 0
     * @return the edge
     */
    public MappingEdge getEdge(int index)
    {
        return get(index);
    }

    /**
     * Gets the number of edges of the path.
     * 
     * @return the path length
     */
    public int getPathLength()
    {
        return size();
    }

    /**
     * Checks if the path contains an edge equal to the specified edge.
     * 
     * @param e the edge
     * @return true if the path contains the edge; false otherwise.
     */
    public boolean containsEdge(MappingEdge e)
    {
        for (int i = 0; i < size(); i++)
        {
            if (getEdge(i).equals(e))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the path visits a vertex more than once.
     * 
     * @return true if the path contains a cycle; false otherwise.
     */
    public boolean containsCycle()
    {
        if (isEmpty())
        {
            return false;
        }
        Set<MappingVertex> visited = new HashSet<MappingVertex>();
        visited.add(getEdge(0).getMappingInputVertex());
        for (int i = 0; i < size(); i++)
        {
            if (!visited.add(getEdge(i).getMappingOutputVertex()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets a part of the path.
     * 
     * @param start the position of the first edge
     * @param length the number of edges
     * @return the sub path
     */
    public MappingPath subPath(int start, int length)
    {
        MappingPath path = new MappingPath();
        path.addAll(subList(start, start + length));
        return path;
    }
}
