package de.galvavia.repository.graph;

import de.galvavia.exception.MappingGraphOperationException;
import de.galvavia.utils.array.IntArray;
import de.galvavia.utils.queue.IntArrayQueue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import salvo.jesus.graph.DirectedGraphImpl;

/**
 * The class represents a directed graph containing mapping vertices and mapping edges
 * linking the vertices. The graph provides some basic functionality but is mainly used by
 * the mapping analyzer. 
 */
public class MappingGraph extends DirectedGraphImpl
{
       
    public static final long serialVersionUID = 1L;

    /**
	 * Initializes the graph class.
	 */
	public MappingGraph()
	{	    
		/*
		 * no initialization required here.
		 */
	}
	
	/**
	 * Gets the mapping edge from the graph using the mapping instance name.
	 * 
	 * @param mappingName
	 * 		the mapping instance name.
	 * @return
	 * 		the mapping edge.
	 * @throws MappingGraphOperationException
	 * 		if an edge with the specified name could not be found.
	 */
	public MappingEdge getEdge(String mappingName) throws MappingGraphOperationException
	{	
        // A null, empty or whitespace-only name throws NullPointerException, not
        // MappingGraphOperationException. Callers that catch only the latter will not see it.
        if (mappingName == null || mappingName.trim().equals(""))
        {
        	throw new NullPointerException("Could not resolve the mapping name.");
        }
      
        Set s = super.getEdgeSet();
        Iterator i = s.iterator();
        MappingEdge e;
        while (i.hasNext())
        {
        	e = (MappingEdge)i.next();
        	// Names match ignoring case. If several edges differ only in case, the first one in
        	// edge-set iteration order is returned.
        	if (e.getMappingName().equalsIgnoreCase(mappingName))
        	{
        		return e;
        	}
        }
        
        throw new MappingGraphOperationException("A mapping with the specified mapping name '" + mappingName + "' doesn't exist.");
	}
	
	/**
	 * Checks if the graph contains a specific mapping vertex.
	 * 
	 * @param v
	 * 		the vertex that is to be checked.
	 * @return
	 * 		true if the graph contains the specified vertex; false otherwise.
	 */
	public boolean containsVertex(MappingVertex v)
	{
		return getVertexSet().contains(v);		
	}
	
	/**
	 * Gets a list holding all mapping vertices of the graph.
	 * 
	 * @return
	 * 		a list containing all mapping vertices.
	 */
	public List<MappingVertex> getVertexList() 
	{
		// Positions in this list serve as vertex indices for the VertexInfo tables. The traversals
		// build their own list and index into it with indexOf, so both must come from the same
		// call.
		Set s = super.getVertexSet();

		/*
		 * Check for duplicate vertex entries.
		 */
		List<MappingVertex> l = new ArrayList<MappingVertex>(s.size());
		Iterator i = s.iterator();
		MappingVertex v;
		boolean found;
		
		
		while (i.hasNext())
		{
			v = (MappingVertex)i.next();
			found = false;
			
			// This is a linear scan per vertex, so building the list is quadratic in the number of
			// vertices. It removes entries that are equal but are distinct objects.
			for(int j=0;j<l.size() && !found;j++)
			{
				if (l.get(j).equals(v))
				{
					found = true;
				}	
			}					
			
			if (!found)
			{
				l.add(v);
			}			
		}
		
		return l;
	}
	
	/**
	 * Prints the current graph to the program console.
	 */
	public void print()
	{
		Set s = super.getEdgeSet();
		
		Iterator i = s.iterator();
		MappingEdge e;
		while (i.hasNext())
		{
			e = (MappingEdge)i.next();
			System.out.println(e.getMappingInputVertex().getVertexLabel() + " --> " + e.getMappingOutputVertex().getVertexLabel() + ": " + e.getMappingName());
		}		
	}
	
	public MappingPath getShortestPath(String fromSourceName, String fromObjectTypeName,
			 										    String toSourceName, String toObjectTypeName)
													throws MappingGraphOperationException
	{	    
		// getVertex takes (type, source), while this method receives source names first. The
		// arguments are swapped deliberately.
		MappingVertex iv = getVertex(fromObjectTypeName, fromSourceName);
		
		if (iv == null)
		{
			throw new MappingGraphOperationException("Can not resolve the input mapping vertex.");
		}
		
		MappingVertex ov = getVertex(toObjectTypeName, toSourceName);
		
		if (ov == null)
		{
			throw new MappingGraphOperationException("Can not resolve the output mapping vertex.");
		}
		
		// If the target cannot be reached, or is the start itself, the result is an empty path
		// rather than null.
		return traverseShortestPath(iv, ov);
	}
	
	
	
	/**
	 * Computes all shortest paths.
	 * 
	 * @return
	 * 		a list containing all paths as mapping path objects.
	 * @throws MappingGraphOperationException
	 * 		if the traversing of the graph fails.
	 */
	public List<MappingPath> getAllShortestPaths() throws MappingGraphOperationException
	{
		List<MappingPath> pathList = new ArrayList<MappingPath>();
		List<MappingVertex> vertexList = getVertexList();		
		MappingVertex startVertex, endVertex;
		MappingPath path;
		
		for(int i=0;i < vertexList.size();i++)
		{
			startVertex = vertexList.get(i);
			
			for (int j=0;j < vertexList.size();j++)
			{
				// Pairs of a vertex with itself are skipped.
				if (i != j)
				{
					endVertex = vertexList.get(j);
					
					// Only vertices of the same object type are paired. Empty paths, meaning
					// unreachable, are dropped.
					if (startVertex.isOfType(endVertex.getObjectTypeName()))
					{
						path = traverseShortestPath(startVertex, endVertex);
						
						if (path != null && path.getPathLength() != 0 && !pathList.contains(path))
						{
							pathList.add(path);							
						}						
					}									
				}
			}						
		}
				
		return pathList;
	}
		

	/**
	 * Gets the list of paths that connect the specified vertices.
	 * 
	 * @param fromObjectTypeName
	 * 		the object type name of the start vertex.
	 * @param fromSourceName
	 * 		the source name of the start vertex.
	 * @param toObjectTypeName
	 * 		the object type name of the end vertex.
	 * @param toSourceName
	 * 		the source name of the end vertex.
	 * @return
	 * 		the list of paths.
	 * @throws MappingGraphOperationException
	 */
	public List<MappingPath> getMappingPaths(String fromObjectTypeName,
										     String fromSourceName,
										     String toObjectTypeName,
										     String toSourceName)
										throws MappingGraphOperationException
	{
		MappingVertex iv = getVertex(fromObjectTypeName, fromSourceName);
		
		if (iv == null)
		{
			throw new MappingGraphOperationException("Can not resolve the input mapping vertex.");
		}
		
		MappingVertex ov = getVertex(toObjectTypeName, toSourceName);
		
		if (ov == null)
		{
			throw new MappingGraphOperationException("Can not resolve the output mapping vertex.");
		}
		
		return traverseMappingPaths(iv, ov);		
	}
		
	/**
	 * Gets the paths stored in the graph.
	 * 
	 * @return
	 * 		a list containing all paths as mapping path objects.
	 * @throws MappingGraphOperationException
	 * 		if the traversing of the graph fails.
	 */
	public List getGraphPaths() throws MappingGraphOperationException
	{
		List pathList = new ArrayList();
		List vertexList = getVertexList();		
		MappingVertex startVertex, endVertex;
		List tempPathList;
		
		for(int i=0;i < vertexList.size();i++)
		{
			startVertex = (MappingVertex)vertexList.get(i);
			
			for (int j=0;j < vertexList.size();j++)
			{
				if (i != j)
				{
					endVertex = (MappingVertex)vertexList.get(j);
					
					if (startVertex.isOfType(endVertex.getObjectTypeName()))
					{
						// Unlike getAllShortestPaths, no duplicate check is made. Every path of
						// every pair is appended.
						tempPathList = traverseMappingPaths(startVertex, endVertex);				
						
						if (tempPathList != null && tempPathList.size() != 0)
						{
							pathList.addAll(tempPathList);							
						}						
					}									
				}
			}						
		}
				
		return pathList;
	}
		
	/**
	 * Gets the mapping vertices that are reachable from the specified
	 * vertex through mapping edges, including the vertex itself.
	 * 
	 * @param objectTypeName
	 * 		the object type name of the vertex to start from.
	 * @param sourceName
	 * 		the source name of the vertex to start from.
	 * @return
	 * 		a set containing the connected mapping vertices.
	 * @throws MappingGraphOperationException
	 */
	public Set getConnectedMappingVertexSet(String objectTypeName, String sourceName) 
											throws MappingGraphOperationException
	{	
		
        // Empty names are rejected here without trimming, so a blank string of spaces passes on to
        // getVertex.
        if (objectTypeName == null || objectTypeName.equals(""))
        {
        	throw new NullPointerException("Could not resolve the object type name.");
        }

        if (sourceName == null || sourceName.equals(""))
        {
        	throw new NullPointerException("Could not resolve the source name.");
        }
		
        MappingVertex v = getVertex(objectTypeName, sourceName);
        
        if (v == null)
        {
        	throw new MappingGraphOperationException("Can not resolve the mapping vertex.");
        }
        
        // A fresh set serves both as the visited marker and as the result. The start vertex is
        // always included.
        return getConnectedSet(v, new HashSet<MappingVertex>());
	}

	public List<String> getMappingVertexSetOfType(String objectTypeName)
									throws MappingGraphOperationException
	{
        if (objectTypeName == null || objectTypeName.equals(""))
        {
        	throw new NullPointerException("Could not resolve the object type name.");
        }
        
        List<String> resultList = new ArrayList<String>();
        
        Set s = super.getVertexSet();
    
        Iterator i = s.iterator();
        MappingVertex v;
        while (i.hasNext())
        {
        	v = (MappingVertex)i.next();
        	
        	// Entries are "type@source" strings, for example "Protein@A". Duplicates are filtered
        	// on that string, not on vertex identity.
        	if (v.isOfType(objectTypeName) && !resultList.contains(v.getObjectTypeName() + "@" + v.getSourceName()))
        	{
        		resultList.add(v.getObjectTypeName() + "@" + v.getSourceName());
        	}
        }
        
        return resultList;
	}
	
	
	
	/**
	 * Checks if two mapping vertices are connected.
	 * 
	 * @param fromObjectTypeName
	 * 		the object type name of the start vertex.
	 * @param fromSourceName
	 * 		the source name of the start vertex.
	 * @param toObjectTypeName
	 * 		the object type name of the end vertex.
	 * @param toSourceName
	 * 		the source name of the end vertex.
	 * @return
	 * 		true, if the vertices are connected; false otherwise.
	 * @throws MappingGraphOperationException
	 */
	public boolean isConnected(String fromObjectTypeName, String fromSourceName,
	                           String toObjectTypeName, String toSourceName)
	                     throws MappingGraphOperationException
	{
		MappingVertex iv = getVertex(fromObjectTypeName, fromSourceName);
		
		if (iv == null)
		{
			throw new MappingGraphOperationException("Could not resolve the start mapping vertex.");
		}
		
		MappingVertex ov = getVertex(toObjectTypeName, toSourceName);
		
		if (ov == null)
		{
			throw new MappingGraphOperationException("Could not resolve the end mapping vertex.");
		}
		
		return isConnected(iv, ov);		
	}
	
	/**
	 * Checks if two mapping vertices are connected by a specific
	 * mapping path.
	 * 
	 * @param fromObjectTypeName
	 * 		the object type name of the start vertex.
	 * @param fromSourceName
	 * 		the source name of the start vertex.
	 * @param toObjectTypeName
	 * 		the object type name of the end vertex.
	 * @param toSourceName
	 * 		the source name of the end vertex.
	 * @param path
	 * 		The mapping path to be checked.
	 * @return
	 * 		true, if the vertices are connected by the specified path; false otherwise.
	 * @throws MappingGraphOperationException
	 */
	public boolean isConnecting(String fromObjectTypeName, String fromSourceName,
	         					String toObjectTypeName, String toSourceName,
	         					MappingPath path)
	         		   throws MappingGraphOperationException
	{
		MappingVertex iv = getVertex(fromObjectTypeName, fromSourceName);
		
		if (iv == null)
		{
			throw new MappingGraphOperationException("Could not resolve the start mapping vertex.");
		}
		
		MappingVertex ov = getVertex(toObjectTypeName, toSourceName);
		
		if (ov == null)
		{
			throw new MappingGraphOperationException("Could not resolve the end mapping vertex.");
		}

		return isConnecting(iv, ov, path);		
	}

/*
 * Utility methods
 */
	
	protected MappingPath traverseShortestPath(MappingVertex startVertex, MappingVertex endVertex)
												throws MappingGraphOperationException
	{
		MappingPath shortestPath = new MappingPath();		
		List vertexList = getVertexList();
		// Precondition: both vertices must appear in the vertex list. indexOf returns -1
		// otherwise, and the array access then throws.
		VertexInfo vertexInfo[] = evaluateShortestDistance(startVertex, vertexList);
				
		/* get the index of the end vertex */
		int idx = indexOf(vertexList, endVertex);

		/* path traverse method */
		
		/*
		 * Indices are shifted - the index represents the position
		 * in the vertex list and the index value in the VertexInfo
		 * structure represents a starting point for traversing the
		 * path. 
		 */
		MappingVertex ov, iv;  
		MappingEdge e;
		
		// Walk the predecessor chain backwards from the end vertex. The start vertex has
		// predecessor -1, so the loop stops there.
		int predIdx = vertexInfo[idx].shortestPred;
		
		while (predIdx != -1)
		{
		  ov = (MappingVertex)vertexList.get(idx);
		  iv = (MappingVertex)vertexList.get(predIdx);
		  
		  // With parallel edges between the same pair, the first edge in edge-set order is taken.
		  e = getEdge(iv, ov);
		  
		  if (e != null)
		  {
 		  	// Edges are inserted at the front, so the finished path runs from start to end.
 		  	shortestPath.add(0, e);
		  }
		  else
		  {
		  	System.out.println("path is null");
		  }
		  
		  idx = predIdx;		  
		  predIdx = vertexInfo[idx].shortestPred;
		}
				
		return shortestPath;		
	}

	
	protected List<MappingPath> traverseMappingPaths(MappingVertex startVertex, MappingVertex endVertex)
	{
		List<MappingVertex> vertexList = getVertexList();
		int idx = indexOf(vertexList, endVertex);
		// Unlike the shortest-path search, this table records every predecessor seen, not only the
		// first one.
		VertexInfo vertexInfo[] = evaluateAllDistances(startVertex, vertexList);
		
		return traverseMappingPaths(idx, vertexList, vertexInfo, new MappingPath());
	}
	
	/**
	 * This method recursively traverses all paths between the two specified vertices. It uses the specified
	 * array holding predecessor information to get all neighbors of a specific vertex while traversing from the
	 * start vertex to the end vertex.
	 * @param endIdx
	 * 		the current index of the end vertex.
	 * @param vertexList
	 * 		the list of all vertices of the current graph to address a vertex using its index.
	 * @param table
	 * 		the array holding information about the neighbors of a vertex.
	 * @param path
	 * 		currently traversed path.
	 * @return
	 * 		a list containing all paths between the two vertices.
	 */
	protected List<MappingPath> traverseMappingPaths(int endIdx, List vertexList, VertexInfo table[], MappingPath path)
	{
		List<MappingPath> pathList = new ArrayList<MappingPath>();
		
		// A predecessor of -1 marks the start vertex, or a vertex never reached. The recursion
		// ends there, and an empty path (end is start, or unreachable) yields no result.
		if (table[endIdx].shortestPred == -1)
        {
            if (path.getPathLength() != 0)
            {
                pathList.add(path);
            }
			
			return pathList;
		}
				

        MappingVertex ov, iv;
		MappingEdge e, ie;
		int idx;

		// Every recorded predecessor is tried, so non-shortest paths are enumerated as well.
		for (int i = 0; i < table[endIdx].predArray.size(); i++)
		{
			idx = table[endIdx].predArray.get(i);
			 
			iv = (MappingVertex) vertexList.get(idx);
			ov = (MappingVertex) vertexList.get(endIdx);
			e = getEdge(iv, ov);
			
			// Skip edges already on the path, and below, edges whose reverse is already on it.
			// This stops A→B→A back-and-forth walks.
			if (path.containsEdge(e))
			{
				    continue;
			}
			
			// The result is null when no reverse edge exists.
			ie = getInverseEdge(e);
			
			if (ie != null && path.containsEdge(ie))
			{
				    continue;
	        }
			
			// Each branch gets its own copy, so sibling branches do not share edges. The edge goes
			// in front because the walk runs from the end towards the start.
			MappingPath newPath = (MappingPath) path.clone();
			newPath.add(0, e);
			
			// Branches whose path reports a cycle are dropped before recursing further.
			if (newPath.containsCycle())
	        {
	            continue;
	        }

			pathList.addAll(traverseMappingPaths(idx, vertexList, table, newPath));						
		}
		
		return pathList;
	}
	
	/**
	 * Checks if the specified vertices are connected. 
	 * This check is not implemented; the method
	 * always returns false.
	 * 
	 * @param startVertex
	 * 		the start vertex.
	 * @param endVertex
	 * 		the end vertex.
	 * @return
	 * 		always false.
	 */
	protected boolean isConnected(MappingVertex startVertex, MappingVertex endVertex)
					   throws MappingGraphOperationException
	{		
		return false;
	}

	/**
	 * Recursively traverses the specified path to find the 
	 * end vertex. This method returns true, if both vertices
	 * are connected by the path.
	 * 
	 * @param startVertex
	 * 		the start vertex.
	 * @param endVertex
	 * 		the end vertex to be checked.
	 * @param path
	 * 		the path that is to be used for traversing.
	 * @return
	 * 		true, if both vertices are connected by the specified path; false otherwise.
	 */
	protected boolean isConnecting(MappingVertex startVertex, MappingVertex endVertex, MappingPath path)
			   throws MappingGraphOperationException
	{	
		/* 
		 * The path has been traversed completely; 
		 * the start vertex must be the end vertex. 
		 */
		if (path.size() == 0)
		{
			// An empty path connects a vertex only to itself.
			if (startVertex.equals(endVertex))
			{
				return true;
			}
			
			return false;
		}
		
		MappingEdge e = path.getEdge(0);
		
		if (path.size() == 1)
		{
			// A single-edge path must match both endpoints exactly.
			if (e.getMappingInputVertex().equals(startVertex)	&&
				e.getMappingOutputVertex().equals(endVertex))
			{
				return true;
			}
			
			return false;
		}
					
		/* 
		 * Check if the mapping input vertex of the edge 
		 * is equal to the start vertex.
		 */
		if (!e.getMappingInputVertex().equals(startVertex))
		{
			return false;
		}
		
		/* 
		 * Start the recursive traversal on the new path
		 * beginning from the edge's mapping output vertex.
		 */
		return isConnecting(e.getMappingOutputVertex(), endVertex, path.subPath(1, path.size() - 1));		
	}
	
	/**
	 * Recursively traverses all edges of one starting 
	 * vertex to get all mapping vertices which may be
	 * connected to a specific vertex.
	 * 
	 * @param vertex
	 * 		the vertex to be traversed.
	 * @param s
	 * 		the result set to be filled.
	 * @return a filled result set.
	 */
	protected Set<MappingVertex> getConnectedSet(MappingVertex vertex, Set<MappingVertex> s)
										throws MappingGraphOperationException
	{
		/* the vertex is already in the result set - leave */
		if (s.contains(vertex))
		{
			return s;
		}
		
		/* add the current vertex to the set */
		s.add(vertex);
		
		/* traverse all output edges */
		List<MappingEdge> l = getOutputEdges(vertex);
		for(int i=0;i < l.size();i++)
		{
			MappingEdge e = l.get(i);
			s = getConnectedSet(e.getMappingOutputVertex(), s);
		}		
		
		return s;
	}

	/**
	 * Gets all edges starting from the specified mapping vertex.
	 * 
	 * @param vertex
	 * 		the mapping vertex to be computed the output edges from.
	 * @throws MappingGraphOperationException
	 * @return a list containing all edges from the specified vertex to 
	 * 		the next vertices.
	 */
	protected List<MappingEdge> getOutputEdges(MappingVertex vertex)
								throws MappingGraphOperationException
	{
		List<MappingEdge> list = new ArrayList<MappingEdge>();
		
		Set s = super.getEdgeSet();
		
		Iterator i = s.iterator();
		MappingEdge e;
		while (i.hasNext())
		{
			e = (MappingEdge)i.next();
			
			if (e.getMappingInputVertex().equals(vertex))
			{
				list.add(e);				
			}
		}
		
		return list;
	}

	private MappingVertex getVertex(String objectTypeName,
									String sourceName)
	{
		Set s = super.getVertexSet();
		
		Iterator i = s.iterator();
		MappingVertex v;
		while (i.hasNext())
		{
			v = (MappingVertex)i.next();
			
			// The first vertex in vertex-set order that matches both source and type is returned.
			// null means no match.
			if (v.isOfSource(sourceName) && v.isOfType(objectTypeName))
			{
				return v;				
			}
		}
		
		return null;
	}

	private int indexOf(List vertexList, MappingVertex v)
	{
		// -1 means v is null or not in the list. Callers use the result directly as an array
		// index.
		int idx =-1;
		
		if (v == null)
		{
			return idx;
		}
		
		MappingVertex candidate;
		for(int i=0;i < vertexList.size();i++)
		{
			candidate = (MappingVertex)vertexList.get(i);
			if (candidate.equals(v))
			{
				idx = i;
				break;
			}
		}
		
		return idx;
	}

	private MappingEdge getEdge(MappingVertex start, MappingVertex end)
	{
		List edgeList = getEdges(start);
		
		// getEdges returns null only for a null vertex. Otherwise the list may be empty.
		if (edgeList == null)
		{
			return null;
		}
		
		MappingEdge e;
		for(int i=0;i < edgeList.size();i++)
		{
			e = (MappingEdge)edgeList.get(i);
			// With parallel edges, the first one in edge-set order wins.
			if (e.getMappingOutputVertex().equals(end))
			{
				return e;					
			}
		}
		
		return null;
	}

	private List<MappingEdge> getEdges(MappingVertex v)
	{	
		if (v == null)
		{
			return null;
		}
		
		Set s = super.getEdgeSet();
		List<MappingEdge> edgeList = new ArrayList<MappingEdge>();
		
		Iterator i = s.iterator();
		MappingEdge e;
		while (i.hasNext())
		{
			e = (MappingEdge)i.next();
						
			if (e.getMappingInputVertex().equals(v))
			{
				edgeList.add(e);
			}
		}
		
		return edgeList;		
	}

	private MappingEdge getInverseEdge(MappingEdge e)
	{
		MappingVertex iv = e.getMappingInputVertex();
		MappingVertex ov = e.getMappingOutputVertex();
				
		return getEdge(ov, iv);			
	}
		
	@SuppressWarnings("unused")
    private void printVertexList(List<MappingVertex> vertexList)
	{	
		if (vertexList == null)
		{
			System.out.println("Vertex list is null");
		}
		
		StringBuffer buf = new StringBuffer();
		
		for (int i=0;i < vertexList.size();i++)
		{
			buf.append("idx: ").append(i).append(vertexList.get(i).getLabel()).append("\r\n");			
		}
		
		System.out.println(buf);		
	}	

	@SuppressWarnings("unused")
	private void printVertexInfoTable(VertexInfo table[])
	{
		if (table == null)
		{
			return;
		}
		
		StringBuffer buf = new StringBuffer(table.length);
		
		for (int i=0;i < table.length;i++)
		{
			buf.append("idx:").append(i).append(" - ").append(table[i].toString() + "\r\n");			
		}
		
		System.out.println(buf);		
	}	

	/**
	 * This class holds the per-vertex information of the search
	 * that is used to find the paths between two mapping
	 * vertices. 
	 */
	private class VertexInfo 
	{
		/* status the algorithm uses for result computation */
		public int status;
		
		/* the shortest distance to another vertex */
		public int shortestDistance;
		
		/* the predecessor of the shortest path */
		public int shortestPred;
		
		/* array for storing further predecessors */
		public IntArray predArray;
		
		/* array for storing distances to further predecessors */
		public IntArray distArray;
		
		/**
		 * Initializes the vertex information with the specified status,
		 * shortest distance and the predecessor of the vertex.
		 * 
		 * @param initialStatus
		 * 		The initial status of the vertex.
		 * @param initialDistance
		 * 		The initial distance to a predecessor.
		 * @param initialPred
		 * 		The shortest predecessor.
		 */
		public VertexInfo(int initialStatus, int initialDistance, int initialPred)
		{			
			// Indices in shortestPred and predArray refer to positions in the vertex list used for
			// the search. -1 means none.
			this.status = initialStatus;
			this.shortestDistance = initialDistance;
			this.shortestPred = initialPred;
			this.distArray = null;
			this.predArray = null;			
		}

		/**
		 * Initializes the vertex information with the specified status,
		 * shortest distance and the predecessor array.
		 * 
		 * @param initialStatus
		 * 		The initial status of the vertex.
		 * @param initialDistance
		 * 		The initial distance to a predecessor.
		 * @param predList
		 * 		The list with further predecessors.
		 * @param distList
		 * 		The related distances to the further predecessors 
		 * 		listed in predList.
		 */
		public VertexInfo(int initialStatus, int initialDistance, IntArray predList, IntArray distList)
		{			
			this.status = initialStatus;
			this.shortestDistance = initialDistance;
			// -1 until the search reaches this vertex. The start vertex keeps it.
			this.shortestPred = -1;
			this.predArray = predList;
			this.distArray = distList;						
		}
		
		/**
		 * Adds a further predecessor to the related arrays.
		 * 
		 * @param pred
		 * 		the index of the predecessor's vertex.
		 * @param dist
		 * 		the distance to the further predecessor.
		 */
		public void addPred(int pred, int dist)
		{
			// predArray and distArray stay parallel by index. A repeated predecessor only updates
			// its distance, so parallel edges leave one entry.
			int idx = this.predArray.indexOf(pred);
			
			if (idx == -1)
			{
				this.predArray.add(pred);
				this.distArray.add(dist);
			}
			else
			{
				this.distArray.set(idx, dist);
			}				

		}
		
		/**
		 * Returns a string representation of the vertex information.
		 * 
		 * @return the string representation.
		 */
		@Override
		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			
			buf.append("shortest dist.: ").append(this.shortestDistance).append(", ")
			   .append("shortest pred.:").append(this.shortestPred);
			
			if (this.predArray != null && this.distArray != null)
			{
				for (int i=0;i < this.predArray.size();i++)
				{
					buf.append(", further pred's: (").append(this.predArray.get(i))
				       .append(",").append(this.distArray.get(i)).append(") ");					
				}				
			}
			
			return buf.toString();
		}
	}
	
	/**
	 * Description of the status of a vertex during traversing
	 * the graph. 
	 */
	private final static int STATUS_NOT_TOUCHED = 0;
	/**
	 * Only STATUS_NOT_TOUCHED is tested. The other two states both mean the vertex has already
	 * been reached.
	 */
	private final static int STATUS_NOT_COMPLETE = 1;
	private final static int STATUS_COMPLETE = 2;

	/**
	 * Computes the shortest paths from a start vertex to all vertices
	 * of the specified vertex list. 
	 * 
	 * @param startVertex
	 * 		the start vertex.
	 * @param vertexList
	 * 		the list containing all vertices to be checked.
	 * @return
	 * 		the array containing the shortest path information for every vertex.
	 */
	private VertexInfo[] evaluateShortestDistance(MappingVertex startVertex, List vertexList)
	{
		// A vertex is entered only when it leaves NOT_TOUCHED, so at most n entries are queued.
		// The capacity is five times that.
		IntArrayQueue queue = new IntArrayQueue(vertexList.size() * 5);
		VertexInfo[] vertexInfo = new VertexInfo[vertexList.size()];
		int idx = 0;
		MappingEdge e;
		int u;
		List outList;
		
		/* initialize the array holding the path information */
		for (int i=0;i < vertexInfo.length;i++)
		{
			// MAX_VALUE marks an unreached vertex. Only dequeued vertices add 1 to their distance,
			// and theirs are always finite.
			vertexInfo[i] = new VertexInfo(STATUS_NOT_TOUCHED, Integer.MAX_VALUE, -1);
		}
		
		/* initialize the data structures with the start index */
		idx = indexOf(vertexList, startVertex);
		// Precondition: startVertex must be in vertexList, or idx is -1 and this throws.
		vertexInfo[idx].status = STATUS_NOT_COMPLETE;
		vertexInfo[idx].shortestDistance = 0;
		queue.enter(idx);
		
		/* traverse all neighbors */
		while (!queue.isEmpty())
		{
			u = queue.leave();			
			outList = getEdges((MappingVertex)vertexList.get(u));
			
			for (int i=0;i < outList.size();i++)
			{
				e = (MappingEdge)outList.get(i);
				idx = indexOf(vertexList, e.getMappingOutputVertex());
				
				/* 
				 * Edge to the same vertex or
				 * self loop - ignore it.
				 */
				if (u == idx)
				{
					continue;
				}
				
				/* check if the output vertex is already in the list */
				if (vertexInfo[idx].status == STATUS_NOT_TOUCHED)
				{
					vertexInfo[idx].status = STATUS_NOT_COMPLETE;
					// Example: start 0, neighbour 1, neighbour's neighbour 2 gives distances 0, 1,
					// 2 and predecessor 1 for vertex 2.
					vertexInfo[idx].shortestDistance = (vertexInfo[u].shortestDistance + 1);
					vertexInfo[idx].shortestPred = u;
					queue.enter(idx);							
				} 			
				vertexInfo[u].status = STATUS_COMPLETE;
			}
		}
			
		return vertexInfo;			
	}
	
	private VertexInfo[] evaluateAllDistances(MappingVertex startVertex, List vertexList)
	{
		IntArrayQueue queue = new IntArrayQueue(vertexList.size() * 5);		
		VertexInfo[] vertexInfo = new VertexInfo[vertexList.size()];
		int idx = 0;
		MappingEdge e;
		int u;
		List outList;
		
		/* initialize the array holding the path information */
		for (int i=0;i < vertexInfo.length;i++)
		{
			vertexInfo[i] = new VertexInfo(STATUS_NOT_TOUCHED, Integer.MAX_VALUE, new IntArray(), new IntArray());
		}
				
		/* initialize the data structures with the start index */
		int startIdx = indexOf(vertexList, startVertex);
		// Precondition: startVertex must be in vertexList, or startIdx is -1 and this throws.
		vertexInfo[startIdx].status = STATUS_NOT_COMPLETE;
		vertexInfo[startIdx].shortestDistance = 0;
		queue.enter(startIdx);
		
		/* traverse all neighbors */
		while (!queue.isEmpty())
		{
			u = queue.leave();			
			outList = getEdges((MappingVertex)vertexList.get(u));
			
			for (int i=0;i < outList.size();i++)
			{
				e = (MappingEdge)outList.get(i);
				idx = indexOf(vertexList, e.getMappingOutputVertex());
				
				/* 
				 * Edge to the same vertex, self loop, or
				 * edge to the starting vertex - ignore it.
				 */
				if (u == idx || startIdx == idx)
				{
					continue;
				}				
				
				/* check if the output vertex is already in the list */
				if (vertexInfo[idx].status == STATUS_NOT_TOUCHED)
				{
					vertexInfo[idx].status = STATUS_NOT_COMPLETE;
                    vertexInfo[idx].shortestDistance = (vertexInfo[u].shortestDistance + 1);
                    vertexInfo[idx].shortestPred = u;	
                    queue.enter(idx);							
				}
				
				// This runs for every incoming edge, including the first discovery. The recorded
				// distance is the predecessor's shortest distance plus 1, e.g. 2 + 1 = 3.
				vertexInfo[idx].addPred(u, vertexInfo[u].shortestDistance + 1);				
			}			
			// Marked after all edges of u are scanned, so a vertex with no outgoing edges is still
			// marked complete.
			vertexInfo[u].status = STATUS_COMPLETE;
		}
			
		return vertexInfo;					
	}
}
