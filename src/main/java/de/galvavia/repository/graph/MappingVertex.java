package de.galvavia.repository.graph;

import salvo.jesus.graph.Vertex;

/**
 * Implementation of a graph vertex that represents a logical source, i.e. an object type
 * of a source. Two vertices are equal if they represent the same logical source.
 */
public class MappingVertex implements Vertex
{

    public static final long serialVersionUID = 1L;

    private String objectTypeName;
    private String sourceName;

    /**
     * Initializes the vertex with the logical source it represents.
     * 
     * @param objectTypeName the name of the object type
     * @param sourceName the name of the source
     */
    public MappingVertex(String objectTypeName, String sourceName)
    {
        this.objectTypeName = objectTypeName;
        this.sourceName = sourceName;
    }

    public String getObjectTypeName()
    {
        return objectTypeName;
    }

    public String getSourceName()
    {
        return sourceName;
    }

    /**
     * Gets the label of the vertex: the logical source name <code>ObjectType@Source</code>.
     * 
     * @return the label
     */
    public String getLabel()
    {
        return objectTypeName + "@" + sourceName;
    }

    /**
     * Gets the label of the vertex (see {@link #getLabel()}).
     * 
     * @return the label
     */
    public String getVertexLabel()
    {
        return getLabel();
    }

    /**
     * Checks if the vertex is of the specified object type.
     */
    public boolean isOfType(String objectTypeName)
    {
        return this.objectTypeName.equals(objectTypeName);
    }

    /**
     * Checks if the vertex is of the same object type as the specified vertex.
     */
    public boolean isOfType(MappingVertex v)
    {
        return v != null && isOfType(v.getObjectTypeName());
    }

    /**
     * Checks if the vertex belongs to the specified source.
     */
    public boolean isOfSource(String sourceName)
    {
        return this.sourceName.equals(sourceName);
    }

    /**
     * Checks if the vertex belongs to the same source as the specified vertex.
     */
    public boolean isOfSource(MappingVertex v)
    {
        return v != null && isOfSource(v.getSourceName());
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof MappingVertex && isOfType((MappingVertex) o) && isOfSource((MappingVertex) o);
    }

    @Override
    public int hashCode()
    {
        return getLabel().hashCode();
    }
}
