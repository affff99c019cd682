package de.galvavia.repository.graph;

import de.galvavia.exception.MappingGraphInitializationException;
import de.galvavia.exception.MappingGraphOperationException;
import de.galvavia.model.MappingDescription;

import java.util.HashMap;
import java.util.List;

/**
 * Builds the mapping graph of a set of mappings: one vertex per logical source and one
 * edge per mapping, from the input to the output logical source. The handler answers
 * for the paths of the graph, e.g. the same-mapping paths between the sources of an object type.
 */
public class MappingGraphHandler
{

    private MappingGraph graph;

    /**
     * Builds the mapping graph of the specified mappings.
     * 
     * @param mappings the descriptions of the mappings
     * @throws MappingGraphInitializationException
     * 		if a mapping lacks its name or logical sources.
     */
    public MappingGraphHandler(MappingDescription[] mappings) throws MappingGraphInitializationException
    {
        if (mappings == null)
        {
            throw new MappingGraphInitializationException("MappingGraphInitializationException: Could not resolve the mappings.");
        }

        graph = new MappingGraph();
        HashMap<MappingVertex, MappingVertex> vertices = new HashMap<MappingVertex, MappingVertex>();

        for (MappingDescription md : mappings)
        {
            if (md.mappingName == null || md.inputObjectType == null || md.inputSource == null
                || md.outputObjectType == null || md.outputSource == null)
            {
                throw new MappingGraphInitializationException("MappingGraphInitializationException: The mapping "
                    + md.mappingName + " lacks its name or logical sources.");
            }
            MappingVertex in = vertices.computeIfAbsent(new MappingVertex(md.inputObjectType, md.inputSource), v -> v);
            MappingVertex out = vertices.computeIfAbsent(new MappingVertex(md.outputObjectType, md.outputSource), v -> v);
            graph.addEdge(new MappingEdge(in, out, md.mappingName, md.mappingType, md.isSameMapping,
                md.requiresOnlyId, md.isIdOutputOnly));
        }
    }

    /**
     * Gets all paths of the graph between different vertices of the same object type.
     * 
     * @return a list of MappingPath objects
     * @throws MappingGraphOperationException
     * 		if the traversing of the graph fails.
     */
    public List getGraphPaths() throws MappingGraphOperationException
    {
        return graph.getGraphPaths();
    }
}
