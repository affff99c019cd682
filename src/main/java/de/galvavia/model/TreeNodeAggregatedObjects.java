/*
 * Represents one aggregated-object node: object IDs grouped by a same-group number, plus
 * mapping-type child nodes for each non-same mapping type whose input type is this node's object
 * type. Both constructors register the node with the root Tree to get a runtime ID, fill the
 * contents (given directly or loaded from the database), add any missing mapping-type children,
 * and export the IDs into displayable AggregatedObjects. getInstances, aggregateSame and union
 * change the contents through the root's operators and re-export afterwards. store and load write
 * and read this node's rows and recurse into its mapping-type children, using statements shared
 * from the root.
 */
package de.galvavia.model;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.export.java.AggregatedObjects;
import de.galvavia.utils.array.IntArray;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class TreeNodeAggregatedObjects implements ITreeNode
{
	/**
	 * The node's contents; aggrObjs is derived from it by updateAggregatedObjects and must be
	 * refreshed after any change.
	 */
	public AggregatedObjectsId aggrObjIds;
	public AggregatedObjects aggrObjs;
	private String objecttype;
	/**
	 * Runtime ID from the root's registry, separate from the database node ID that store returns.
	 */
	private int nodeId;
	private ArrayList mappingTypeNodes;
	private Tree root;
	/**
	 * Null for entry nodes directly under the root; delete uses this to decide which list to
	 * unlink from.
	 */
	private TreeNodeMappingType parentNode;
	/**
	 * Leaves every field unset, so the root and contents must be set before other methods are
	 * used.
	 */
	public TreeNodeAggregatedObjects(){}
	public TreeNodeAggregatedObjects (Tree root, TreeNodeMappingType parentNode, AggregatedObjectsId aggrObjIds) throws OperatorExecutionException
	{
		this.root = root;
		this.nodeId = this.root.addTreeNode (this);
		this.parentNode = parentNode;
		this.aggrObjIds = aggrObjIds;
		this.mappingTypeNodes = new ArrayList ();
		// Children are derived only after aggrObjIds is set, because the mapping-type query uses
		// its object type ID.
		this.setMappingTypeNodes ();
		this.updateAggregatedObjects ();
	}
	
	public TreeNodeAggregatedObjects (Tree root, TreeNodeMappingType parentNode, int dbNodeId) throws OperatorExecutionException
	{
		this.root = root;
		this.nodeId = this.root.addTreeNode (this);
		this.parentNode = parentNode;
		// load fills aggrObjIds and the stored children first, so setMappingTypeNodes then adds
		// only mapping types not already present.
		this.load (dbNodeId);
		this.setMappingTypeNodes ();
		this.updateAggregatedObjects ();
	}
	
	public int getNodeId ()
	{
		return this.nodeId;
	}

	public TreeNodeMappingType getMappingTypeNode (int i)
	{
		return (TreeNodeMappingType) this.mappingTypeNodes.get (i);
	}

	public int getNumberOfMappingTypeNodes ()
	{
		return this.mappingTypeNodes.size ();
	}
	
	/**
	 * Delegates to the root's mapping operator with the current IDs, then re-exports from the same
	 * aggrObjIds object.
	 */
	public void getInstances () throws OperatorExecutionException
	{
		this.root.opsMapExec.getInstances (this.aggrObjIds);
		this.updateAggregatedObjects ();
	}

	/**
	 * For each per-source subset, maps the objects to their same objects in targetDatasource and
	 * aggregates that into the running aggrObjIds, so each pass builds on the previous result. The
	 * subsets are computed once, from the contents present when the loop starts.
	 */
	public void aggregateSame (String targetDatasource) throws OperatorExecutionException
	{
		// the objects of each source join the aggregated objects of their same objects in the target source
		try
		{
			for (ObjectInstancesId objects : this.aggrObjIds.disaggregateByLDS ())
				this.aggrObjIds = (AggregatedObjectsId) this.root.opsAgg.aggregate (new Object[] {this.aggrObjIds}, new Object[] {this.root.opsMapExec.mapSame (objects, targetDatasource)}, null);
		}
		catch (WrongTypeException e)
		{
			throw new OperatorExecutionException ("OperatorExecutionException: aggregateSame\n" + e.toString ());
		}
		this.updateAggregatedObjects ();
	}
	
	/**
	 * Aggregates the IDs of all given nodes in one call, re-exports, folds matching mapping-type
	 * children of the other nodes into this node's, then unlinks every other node from its parent.
	 * nodes may include this node, which is kept; e.g. union of [A, this, B] aggregates three
	 * inputs and deletes A and B.
	 */
	public void union (TreeNodeAggregatedObjects[] nodes) throws OperatorExecutionException, WrongTypeException
	{
        Object[] allAggregatedObjects = new Object [nodes.length];
        for (int node = 0; node < nodes.length; node++)
            allAggregatedObjects [node] = nodes [node].aggrObjIds;
        this.aggrObjIds = (AggregatedObjectsId) this.root.opsAgg.aggregate (allAggregatedObjects, null, null);
        this.updateAggregatedObjects ();
        // merge children mapping type nodes
        this.mergeMappingTypeNodes (nodes);
        // delete merged nodes except for this node
        for (int node = 0; node < nodes.length; node++)
            if (nodes [node] != this)
                nodes [node].delete ();
	}
	
	/**
	 * For each of this node's mapping-type children, finds children with the same mapping type ID
	 * in the other given nodes and moves their aggregated-object children under this one; mapping
	 * types only the other nodes have are not carried over. A mapping-type node that received
	 * children gets addAggregatedObjects(null) once, after the inner loops.
	 */
	protected void mergeMappingTypeNodes (TreeNodeAggregatedObjects[] nodes) throws OperatorExecutionException, WrongTypeException
	{
		// merge mapping type nodes
		for (int thisMaptype = 0; thisMaptype < this.mappingTypeNodes.size (); thisMaptype++)
		{
			boolean addedSomething = false;
			for (int addNode = 0; addNode < nodes.length; addNode++)
			{
				for (int addMaptype = 0; addMaptype < nodes[addNode].mappingTypeNodes.size (); addMaptype++)
				{
					// if two aggregated object nodes include the same mapping type then merge their aggregated objects
					if (nodes[addNode] != this && this.getMappingTypeNode (thisMaptype).getMappingTypeId () == nodes[addNode].getMappingTypeNode (addMaptype).getMappingTypeId ())
					{
                        for (int addChildNode = 0; addChildNode < nodes [addNode].getMappingTypeNode (addMaptype).getNumberOfAggregatedObjectNodes (); addChildNode++)
                        {
                            this.getMappingTypeNode (thisMaptype).addChildNode (nodes [addNode].getMappingTypeNode (addMaptype).getAggregatedObjectNode (addChildNode));
                            addedSomething = true;
                        }
					}
				}
			}
			if (addedSomething)
	            this.getMappingTypeNode (thisMaptype).addAggregatedObjects (null);
		}
	}

	/**
	 * Unlinks from the parent's list only; the runtime ID stays registered in the root.
	 */
	public void delete ()
	{
		if (this.parentNode == null)
			this.root.deleteChildNode (this);
		else
			this.parentNode.deleteChildNode (this);
	}
	
	/**
	 * Inserts this node's row, reads its generated ID, writes one store row per object with its
	 * same group, then stores each mapping-type child and links it with an edge from this node.
	 * Returns the generated ID so the caller can write its own edge; rows carry the root's treeId,
	 * so Tree.store must set it first.
	 */
	protected int store () throws OperatorExecutionException
	{
        PreparedStatement[] prepSQLStore = this.root.prepSQLStoreAO;
		try
		{
			// store this node
            prepSQLStore [0].setInt (1, this.aggrObjIds.objecttypeId);
            prepSQLStore [0].setInt (2, this.root.treeId);
            prepSQLStore [0].execute ();
            ResultSet sqlResult = prepSQLStore [1].executeQuery ();
            sqlResult.first ();
            int result = sqlResult.getInt (1);
            sqlResult.close ();
            
			// store aggregated object associations
            prepSQLStore [2].clearBatch ();
            // same2Object maps a same-group number to its object IDs; e.g. {7: [1, 2]} yields rows
            // (node, 1, 7) and (node, 2, 7).
            for (int sameId : this.aggrObjIds.same2Object.keySet ())
                for (int objectId : this.aggrObjIds.same2Object.get (sameId))
                {
                    prepSQLStore [2].setInt (1, result);
                    prepSQLStore [2].setInt (2, objectId);
                    prepSQLStore [2].setInt (3, sameId);
                    prepSQLStore [2].setInt (4, this.root.treeId);
                    prepSQLStore [2].addBatch ();
                }
            prepSQLStore [2].executeBatch ();
			
			// recursively store all child nodes
			//   mapping type nodes
			IntArray nodeList = new IntArray ();
			for (int i = 0; i < this.mappingTypeNodes.size (); i++)
				nodeList.add (this.getMappingTypeNode (i).store ());
	        // Cleared after the child loop because nested aggregated-object nodes reuse this
	        // shared statement during their own store calls.
	        prepSQLStore [3].clearBatch ();
			for (int i=0; i<nodeList.size (); i++)
			{
				prepSQLStore [3].setInt (1, result);
				prepSQLStore [3].setInt (2, nodeList.get (i));
				prepSQLStore [3].setInt (3, this.root.treeId);
				prepSQLStore [3].addBatch ();
			}
			prepSQLStore [3].executeBatch ();
			return result;
		}
		catch (SQLException e)
		{
			throw new OperatorExecutionException ("OperatorExecutionException: Could not store tree node " + this.nodeId + "\n" + e.toString ());
		}
	}
	
	private void load (int dbNodeId) throws OperatorExecutionException
	{
        PreparedStatement[] prepSQLLoad = this.root.prepSQLLoadAO;
		IntArray mappingTypeNodeIds = new IntArray ();
		
		try
		{
			// load this node's object instances
			this.aggrObjIds = new AggregatedObjectsId (-1);
            prepSQLLoad [0].setInt (1, dbNodeId);
            ResultSet sqlResult = prepSQLLoad [0].executeQuery ();
			while (sqlResult.next ())
			{
				// Adds object ID, same group and data-source ID from the join; the object type of
				// the last row read is kept.
				this.aggrObjIds.addObjectInstance (sqlResult.getInt (2), sqlResult.getInt (3), sqlResult.getInt (4));
				this.aggrObjIds.objecttypeId = sqlResult.getInt (1);
			}
			sqlResult.close ();
			
			// load all child nodes
			// load child mapping type node IDs
			this.mappingTypeNodes = new ArrayList ();
	        prepSQLLoad [1].setInt (1, dbNodeId);
	        prepSQLLoad [1].setInt (2, this.root.treeId);
	        sqlResult = prepSQLLoad [1].executeQuery ();
			while (sqlResult.next ())
				mappingTypeNodeIds.add (sqlResult.getInt (1));
			sqlResult.close ();
			// create child mapping type nodes
			for (int i = 0; i < mappingTypeNodeIds.size (); i++)
				this.mappingTypeNodes.add (new TreeNodeMappingType (this.root, this, mappingTypeNodeIds.get (i)));
		}
		catch (SQLException e)
		{
			throw new OperatorExecutionException ("OperatorExecutionException: Could not load tree node " + dbNodeId + "\n" + e.toString ());
		}

	}

	/**
	 * Adds one child per non-same mapping type whose input type is this node's object type,
	 * skipping mapping type IDs already present so loaded or earlier children are not duplicated.
	 */
	private void setMappingTypeNodes () throws OperatorExecutionException
	{
		try
		{
			// load all mapping types for which this object type is an input type
			String sql = "select mt_name, mt_id from mappingtype where mt_inputobjecttypeid_fk = " + this.aggrObjIds.objecttypeId + " and mt_issamemapping = 0";
			ResultSet sqlResult = this.root.dbHandler.executeSelect (sql);
			// for each mapping type set children
			while (sqlResult.next ())
			{
				boolean foundMapTypeNode = false;
				int mappingTypeId = sqlResult.getInt (2);

				// check whether mapping type node is already associated with this object node
				for (int i = 0; i < this.mappingTypeNodes.size (); i++)
					if (this.getMappingTypeNode (i).getMappingTypeId () == mappingTypeId)
					{
						foundMapTypeNode = true;
						break;
					}
				
				if (!foundMapTypeNode)
					this.mappingTypeNodes.add (new TreeNodeMappingType (this.root, this, sqlResult.getString (1), mappingTypeId));
			}
			this.root.dbHandler.closeStatement (sqlResult);
		}
		catch (SQLException e)
		{
			throw new OperatorExecutionException ("OperatorExecutionException: Could not load the mapping types of tree node " + this.nodeId + "\n" + e.toString ());
		}
	}

	/**
	 * Rebuilds aggrObjs and the object type name from aggrObjIds through the root's ObjectDB,
	 * wrapping lookup or cache failures as OperatorExecutionException.
	 */
	private void updateAggregatedObjects () throws OperatorExecutionException
	{
        try
        {
            this.aggrObjs = this.root.objectDB.exportAggregatedObjects2 (this.aggrObjIds);
            this.objecttype = this.aggrObjs.getObjecttype ();
        }
        catch (UnknownVariableException | CacheExecutionException e)
        {
            throw new OperatorExecutionException ("OperatorExecutionException: Could not export the aggregated objects of tree node " + this.nodeId + "\n" + e.toString ());
        }

	}

	/**
	 * One aggregated object shows its type and its first instance's display value; more than one
	 * shows the node's type and the count, e.g. 3 objects of type T give "[T] <3 objects>"; zero,
	 * or one with no instances, falls through to the empty label.
	 */
	@Override
	public String toString ()
	{
		if (this.aggrObjs.size () == 1)
		{
			if (this.aggrObjs.getAggregatedObject (0).size () > 0)
				return "[" + this.aggrObjs.getAggregatedObject (0).getObjectType () + "] " + this.aggrObjs.getAggregatedObject (0).retrieveObjectInstance (0).getDisplayValue ();
		}
		else if (this.aggrObjs.size () > 1)
			return "[" + this.objecttype + "] <" + this.aggrObjs.size () + " objects>";
		
		return "Empty TreeNodeAggregatedObjects";
	}

	public AggregatedObjectsId getAggrObjIds () {
		return aggrObjIds;
	}
	/**
	 * Does not re-export, so aggrObjs and objecttype keep their old values until an operation
	 * calls updateAggregatedObjects.
	 */
	public void setAggrObjIds (AggregatedObjectsId aggrObjIds) {
		this.aggrObjIds = aggrObjIds;
	}
	public AggregatedObjects getAggrObjs () {
		return aggrObjs;
	}
	public void setAggrObjs (AggregatedObjects aggrObjs) {
		this.aggrObjs = aggrObjs;
	}
	public ArrayList getMappingTypeNodes () {
		return mappingTypeNodes;
	}
	/**
	 * Replaces the list without querying mapping types, unlike the private no-argument method of
	 * the same name.
	 */
	public void setMappingTypeNodes (ArrayList mappingTypeNodes) {
		this.mappingTypeNodes = mappingTypeNodes;
	}
	public String getObjecttype () {
		return objecttype;
	}
	public void setObjecttype (String objecttype) {
		this.objecttype = objecttype;
	}
	public TreeNodeMappingType getParentNode()
	{
		return this.parentNode;
	}
	public void setParentNode (TreeNodeMappingType parentNode)
	{
		this.parentNode = parentNode;
	}
	/**
	 * Changes only this field; the root's registry still maps the old ID to this node.
	 */
	public void setNodeId(int nodeId)
	{
		this.nodeId = nodeId;
	}
	
}
