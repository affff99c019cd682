/*
 * Stand-in for OpenJGraph (salvo.jesus.graph), which is not on Maven Central.
 * Only the members that de.galvavia.repository.graph uses; written for GalvaVia.
 */
package salvo.jesus.graph;

import java.io.Serializable;

/**
 * A directed edge from <code>vertexA</code> (source) to <code>vertexB</code> (sink).
 * Edges compare by identity.
 */
public class DirectedEdgeImpl implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected Vertex vertexA;
	protected Vertex vertexB;

	public DirectedEdgeImpl(Vertex source, Vertex sink)
	{
		this.vertexA = source;
		this.vertexB = sink;
	}

	public Vertex getVertexA()
	{
		return vertexA;
	}

	public Vertex getVertexB()
	{
		return vertexB;
	}
}
