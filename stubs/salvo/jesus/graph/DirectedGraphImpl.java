/*
 * Stand-in for OpenJGraph (salvo.jesus.graph), which is not on Maven Central.
 * Only the members that de.galvavia.repository.graph uses; written for GalvaVia.
 */
package salvo.jesus.graph;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A directed graph: a set of vertices and a set of directed edges between them.
 */
public class DirectedGraphImpl implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Set<Vertex> vertices = new LinkedHashSet<Vertex>();
	private Set<DirectedEdgeImpl> edges = new LinkedHashSet<DirectedEdgeImpl>();

	/**
	 * Adds an edge and both of its vertices.
	 */
	public void addEdge(DirectedEdgeImpl e)
	{
		vertices.add(e.getVertexA());
		vertices.add(e.getVertexB());
		edges.add(e);
	}

	@SuppressWarnings("rawtypes")
	public Set getVertexSet()
	{
		return vertices;
	}

	@SuppressWarnings("rawtypes")
	public Set getEdgeSet()
	{
		return edges;
	}
}
