package de.galvavia.repository.graph;

import salvo.jesus.graph.DirectedEdgeImpl;

/**
 * Implementation of a graph edge that represents a mapping between two mapping vertices.
 * In addition to the functionality of the super class, this class provides possibilities 
 * to describe the mapping and the mapping vertices in detail.
 */
public class MappingEdge extends DirectedEdgeImpl
{

    public static final long serialVersionUID = 1L;

    private String mappingName;
    private String mappingTypeName;
    
    /*
     * Flags describing the kind of the mapping.
     */
    private boolean isSameMapping;
    private boolean requiresInputId;
    private boolean onlyIdOutput;

    /**
     * Initializes the edge object. All mapping flags
     * are set to false.
     * 
     * @param inputVertex the MappingVertex object that serves as input vertex
     * @param outputVertex the MappingVertex object that serves as output vertex
     * @param mappingName the name of this edge
     * @param mappingTypeName the name of the mapping function that shall be called for this mapping 
     */
    public MappingEdge(MappingVertex inputVertex, MappingVertex outputVertex, String mappingName, String mappingTypeName)
    {
        // The superclass stores the input vertex as vertex A and the output vertex as vertex B.
        // Every getter and every isInputVertexOf/isOutputVertexOf check below relies on that
        // order.
        super(inputVertex, outputVertex);
        
        this.mappingName = mappingName;
        this.mappingTypeName = mappingTypeName;
        
        // Explicit false values, so an edge built without flags is never treated as a same or
        // instance mapping.
        this.isSameMapping = false;
        this.requiresInputId = false;
        this.onlyIdOutput = false;
    }
    
    /**
     * Initializes the edge object with the specified mapping flags.
     * 
     * @param inputVertex the MappingVertex object that serves as input vertex
     * @param outputVertex the MappingVertex object that serves as output vertex
     * @param mappingName the name of this edge
     * @param mappingTypeName the name of the mapping function that shall be called for this mapping
     * @param isSameMapping flag that signals if this is a same mapping implementation
     * @param requiresInputId flag that signals if this mapping requires explicit ID input
     * @param onlyIdOutput flag that signals if the output of this mapping consists of ID elements only
     */
    public MappingEdge(MappingVertex inputVertex, MappingVertex outputVertex, String mappingName, String mappingTypeName,
    				   boolean isSameMapping, boolean requiresInputId, boolean onlyIdOutput)
    {
        super(inputVertex, outputVertex);
        
        this.mappingName = mappingName;
        this.mappingTypeName = mappingTypeName;
        
        this.isSameMapping = isSameMapping;
        this.requiresInputId = requiresInputId;
        this.onlyIdOutput = onlyIdOutput;
    }

    /**
     * Gets the name of the mapping function.
     * 
     * @return the mapping function name
     */
    public String getMappingType()
    {
        return mappingTypeName;
    }

    /**
     * Gets the mapping name.
     * 
     * @return the mapping name
     */
    public String getMappingName()
    {
        return mappingName;
    }

    /**
     * Gets the flag that signals if this mapping serves
     * as "same mapping" implementation that is used for the
     * actual instance matching action.
     *  
     * @return
     * 		true if the mapping serves as same mapping implementation; false otherwise.
     */
    public boolean isSameMapping()
    {
    	return isSameMapping;
    }
    
    /**
     * Gets the flag that signals if this mapping serves
     * as "instance mapping" implementation. An instance
     * mapping cannot be applied on the actual instance matching.
     * It is used only for computing the instances of a logical source
     * from their ids (a same mapping from the logical source to itself). 
     *  
     * @return
     * 		true if the mapping serves as instance mapping implementation; false otherwise.
     */
    public boolean isInstanceMapping()
    {
    	// An instance mapping needs all four conditions: a same mapping, ID input required, output
    	// not limited to IDs, and input and output vertices equal (a loop on one logical source).
    	// Clearing any one of them gives false.
    	if (isSameMapping)
    	{
    		// The vertex check uses MappingVertex.equals, so two distinct but equal vertex objects
    		// also count as a loop.
    		if (requiresInputId && !onlyIdOutput && getMappingInputVertex().equals(getMappingOutputVertex()))
    		{
    			return true;
    		}				
    		return false;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * Gets the input vertex.
     * 
     * @return the input vertex
     */
    public MappingVertex getMappingInputVertex()
    {
        // The cast holds because both constructors accept only MappingVertex for the endpoints.
        return (MappingVertex) super.getVertexA();
    }
    
    /**
     * Gets the output vertex.
     * 
     * @return the ouput vertex
     */
    public MappingVertex getMappingOutputVertex()
    {
        return (MappingVertex) super.getVertexB();
    }
    
    /**
     * Checks if the current edge equals
     * another edge by checking the vertices, the mapping name 
     * and the mapping type name for equality.
     * 
     * @param e the edge object to be compared with
     * @return
     * 		true if the current edge equals the other edge; false otherwise.
     */
    public boolean equals(MappingEdge e)
    {
        // A null argument gives false rather than an exception.
        if (e != null)
        {
            // Names are compared case-sensitively here. MappingGraph.getEdge(String) matches names
            // ignoring case. This edge's own name and type name must not be null, or this call
            // throws.
            if (mappingName.equals(e.getMappingName()) && mappingTypeName.equals(e.getMappingType()))
            {
                // The direction counts: an edge with the same names but swapped endpoints is not
                // equal.
                if  (super.vertexA.equals(e.getMappingInputVertex()) && super.vertexB.equals(e.getMappingOutputVertex()))
                {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Checks if the input vertex is of
     * the specified object type.
     * 
     * @param objectTypeName the object type name to be compared with
     * @return
     * 		true if the input vertex is of
     * 		the specified object type; false otherwise.
     */
    public boolean isInputVertexOfType(String objectTypeName)
    {
        // The cast relies on vertex A always being a MappingVertex, as the constructors ensure.
        return ((MappingVertex) super.vertexA).isOfType(objectTypeName);
    }
    
    /**
     * Checks if the input vertex of the current edge
     * is of the same object type as the specified vertex.
     * 
     * @param v the vertex to be compared with
     * @return
     * 		true if the input vertex is of the same
     * 		object type as the vertex; false otherwise.
     */
    public boolean isInputVertexOfType(MappingVertex v)
    {
        return ((MappingVertex) super.vertexA).isOfType(v);
    }
    
    /**
     * Checks if the input vertex of the current edge
     * belongs to the specified source.
     * 
     * @param sourceName the source name to be compared with
     * @return
     * 		true if the input vertex belongs to
     * 		the specified source; false otherwise.
     */
    public boolean isInputVertexOfSource(String sourceName)
    {
        return ((MappingVertex) super.vertexA).isOfSource(sourceName);
    }
    
    /**
     * Checks if the input vertex of the current edge
     * belongs to the same source as the specified vertex.
     * 
     * @param v the vertex to be compared with
     * @return
     * 		true if the input vertex belongs to the same
     * 		source as the vertex; false otherwise.
     */
    public boolean isInputVertexOfSource(MappingVertex v)
    {
        return ((MappingVertex) super.vertexA).isOfSource(v);
    }
    
    /**
     * Checks if the output vertex of the current edge
     * is of the specified object type.
     * 
     * @param objectTypeName the object type name to be compared with
     * @return
     * 		true if the output vertex is of
     * 		the specified object type; false otherwise.
     */
    public boolean isOutputVertexOfType(String objectTypeName)
    {
        return ((MappingVertex) super.vertexB).isOfType(objectTypeName);
    }
    
    /**
     * Checks if the output vertex of the current edge
     * is of the same object type as the specified vertex.
     * 
     * @param v the vertex to be compared with
     * @return
     * 		true if the output vertex is of the same
     * 		object type as the vertex; false otherwise.
     */
    public boolean isOutputVertexOfType(MappingVertex v)
    {
        return ((MappingVertex) super.vertexB).isOfType(v);
    }
    
    /**
     * Checks if the output vertex of the current edge
     * belongs to the specified source.
     * 
     * @param sourceName the source name to be compared with
     * @return
     * 		true if the output vertex belongs to
     * 		the specified source; false otherwise.
     */
    public boolean isOutputVertexOfSource(String sourceName)
    {
        return ((MappingVertex) super.vertexB).isOfSource(sourceName);
    }
    
    /**
     * Checks if the output vertex of the current edge
     * belongs to the same source as the specified vertex.
     * 
     * @param v the vertex to be compared with
     * @return
     * 		true if the output vertex belongs to the same
     * 		source as the vertex; false otherwise.
     */
    public boolean isOutputVertexOfSource(MappingVertex v)
    {
        return ((MappingVertex) super.vertexB).isOfSource(v);
    }
}
