/*
 * Stand-in for OpenJGraph (salvo.jesus.graph), which is not on Maven Central.
 * Only the members that de.galvavia.repository.graph uses; written for GalvaVia.
 */
package salvo.jesus.graph;

import java.io.Serializable;

/**
 * A vertex of a graph.
 */
public interface Vertex extends Serializable
{
}
