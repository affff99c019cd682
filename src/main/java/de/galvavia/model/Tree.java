/*
 * Holds the root of a tree in which aggregated-object nodes and mapping-type nodes alternate,
 * hands out runtime node IDs, and saves or reloads the whole tree through SQL tables keyed by a
 * tree ID. The root keeps its entry-point aggregated-object nodes in a list;
 * setRootAggregatedObjects adds one from a script variable, and each node registers itself through
 * addTreeNode so getNodeById can find it. store resolves the tree ID by name, deletes that tree's
 * old rows, then has each entry node store itself recursively before writing entry-point edges
 * whose mapping-type side is null. load reads those entry edges back and builds nodes that load
 * their own children, using prepared statements built once in the full constructor and shared with
 * the node classes through protected fields.
 */
package de.galvavia.model;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.export.ObjectDB;
import de.galvavia.mapping.CacheDB;
import de.galvavia.operators.Aggregation;
import de.galvavia.operators.MappingExecution;
import de.galvavia.script.VariableDB;
import de.galvavia.utils.DatabaseHandler;
import de.galvavia.utils.array.IntArray;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

public class Tree implements ITreeNodeMappingType, ITreeNode
{
	private VariableDB variableDB;
	protected CacheDB cacheDB;
	protected ObjectDB objectDB;
	protected DatabaseHandler dbHandler;
	protected VariableDB importExportDB;
	protected Aggregation opsAgg;
	public MappingExecution opsMapExec;
	private String treeName;
	public int treeId;

	/**
	 * Last ID handed out; the root owns 0, and addTreeNode increments before use, so the first
	 * added node gets 1.
	 */
	private int nodeIdCounter;
	/**
	 * Maps each registered runtime node ID, including the root's 0, to its node; nothing in this
	 * class removes entries, even when a node is deleted from the tree.
	 */
	private Hashtable<Integer, ITreeNode> nodeIds;

	private TreeNodeAggregatedObjects parentNode;
	/**
	 * Entry-point aggregated-object nodes directly under the root, each with a null parent node;
	 * elements are cast back on read.
	 */
	private ArrayList aggregatedObjectNodes;

	/**
	 * Statement arrays shared with the node classes; the meaning of each index is fixed by the
	 * constructor, e.g. StoreAO[0] inserts a node row and StoreAO[1] reads its generated key.
	 */
	protected PreparedStatement[] prepSQLStoreMT;
	protected PreparedStatement[] prepSQLStoreAO;
	protected PreparedStatement[] prepSQLLoadMT;
	protected PreparedStatement[] prepSQLLoadAO;
	/**
	 * Index 0 finds a tree ID by name and index 1 inserts a new name; store also reuses index 0 to
	 * batch plain delete statements.
	 */
	private PreparedStatement[] prepSQLLoadTree;
	
	/**
	 * Sets up only the ID registry; no databases, statements or entry-node list are created, so
	 * methods using those need the full constructor.
	 */
	public Tree ()
	{
		nodeIdCounter = 0;
		// root node always gets the ID 0
		this.nodeIds = new Hashtable<Integer, ITreeNode> ();
		nodeIds.put (new Integer (nodeIdCounter), this);
	}
	
	/**
	 * Index follows the order in which setRootAggregatedObjects or load added the nodes.
	 */
	public TreeNodeAggregatedObjects getAggregatedObjectNode (int i)
	{
		return (TreeNodeAggregatedObjects) this.aggregatedObjectNodes.get (i);
	}
	
	public int getNumberOfAggregatedObjectNodes ()
	{
		return this.aggregatedObjectNodes.size ();
	}
	
	/**
	 * Wires the shared databases and aggregation operator, takes the SQL handler from the cache,
	 * and prepares every statement the tree and its nodes use; an SQLException here becomes a
	 * CacheExecutionException. opsMapExec is not assigned here, so it must be set before nodes
	 * call mapping operations.
	 */
	public Tree (VariableDB variableDB, CacheDB cache, VariableDB importExportDB, ObjectDB objectDB, Aggregation opsAgg) throws CacheExecutionException
	{
		this.variableDB = variableDB;
		this.objectDB = objectDB;
		this.cacheDB = cache;
		this.importExportDB = importExportDB;
		this.dbHandler = cacheDB.dbHandler;
		this.aggregatedObjectNodes = new ArrayList ();
		this.opsAgg = opsAgg;
        
        try
        {
            // initialize prepared statements
            // tree
            this.prepSQLLoadTree = new PreparedStatement [4];
            this.prepSQLLoadTree [0] = this.dbHandler.prepareStatement ("SELECT tree_id from tree_tree where tree_name = ?");
            this.prepSQLLoadTree [1] = this.dbHandler.prepareStatement ("INSERT INTO tree_tree (tree_name) VALUES (?)");
            // mapping types
            this.prepSQLStoreMT = new PreparedStatement [4];
            this.prepSQLStoreMT [0] = this.dbHandler.prepareStatement ("insert ignore into tree_nodemappingtype (nmt_mappingtypeid_fk, nmt_treeid_fk) values (?,?)");
            // MySQL LAST_INSERT_ID returns the key generated by the latest insert on this
            // connection, so it must run right after that insert.
            this.prepSQLStoreMT [1] = this.dbHandler.prepareStatement ("SELECT LAST_INSERT_ID()");
            this.prepSQLStoreMT [2] = this.dbHandler.prepareStatement ("SELECT LAST_INSERT_ID()");
            this.prepSQLStoreMT [3] = this.dbHandler.prepareStatement ("insert ignore into tree_edge_mtao (edgema_nodemtid_fk, edgema_nodeaoid_fk, edgema_treeid_fk) values (?, ?, ?)");
            this.prepSQLLoadMT = new PreparedStatement [3];
            this.prepSQLLoadMT [0] = this.dbHandler.prepareStatement ("select mt_id, mt_name from tree_nodemappingtype join mappingtype on (nmt_mappingtypeid_fk = mt_id) where nmt_id = ?");
            this.prepSQLLoadMT [1] = this.dbHandler.prepareStatement ("select edgema_nodeaoid_fk from tree_edge_mtao where edgema_nodemtid_fk = ? and edgema_treeid_fk = ?");
            // Entry-point edges are the rows whose mapping-type side is null; store writes them
            // and load reads them with this query.
            this.prepSQLLoadMT [2] = this.dbHandler.prepareStatement ("select edgema_nodeaoid_fk from tree_edge_mtao where edgema_nodemtid_fk is null and edgema_treeid_fk = ?");
            // aggregated objects
            this.prepSQLStoreAO = new PreparedStatement [4];
            this.prepSQLStoreAO [0] = this.dbHandler.prepareStatement ("insert ignore into tree_nodeaggregatedobject (nao_objecttypeid_fk, nao_treeid_fk) values (?,?)");
            this.prepSQLStoreAO [1] = this.dbHandler.prepareStatement ("SELECT LAST_INSERT_ID()");
            this.prepSQLStoreAO [2] = this.dbHandler.prepareStatement ("insert ignore into tree_nodeaggregatedobject_store (naostore_nodeaoid_fk, naostore_objectid_fk, naostore_samegroup, naostore_treeid_fk) values (?, ?, ?, ?)");
            this.prepSQLStoreAO [3] = this.dbHandler.prepareStatement ("insert ignore into tree_edge_aomt (edgeam_nodeaoid_fk, edgeam_nodemtid_fk, edgeam_treeid_fk) values (?, ?, ?)");
            this.prepSQLLoadAO = new PreparedStatement [2];
            this.prepSQLLoadAO [0] = this.dbHandler.prepareStatement ("select lds_objecttypeid_fk, obj_id, naostore_samegroup, lds_id from tree_nodeaggregatedobject_store join object on (obj_id = naostore_objectid_fk) join lds on (lds_id = obj_ldsid_fk) where naostore_nodeaoid_fk = ?");
            this.prepSQLLoadAO [1] = this.dbHandler.prepareStatement ("select edgeam_nodemtid_fk from tree_edge_aomt where edgeam_nodeaoid_fk = ? and edgeam_treeid_fk = ?");
        }
        catch (SQLException e)
        {
            throw new CacheExecutionException ("CacheExecutionException: Could not initialize Tree!\n" + e.toString ());
        }
		
		// The registry is rebuilt after the statements are prepared, so the root is ID 0 and the
		// first node created afterwards gets ID 1.
		nodeIdCounter = 0;
		// root node always gets the ID 0
		this.nodeIds = new Hashtable<Integer, ITreeNode> ();
		nodeIds.put (new Integer (nodeIdCounter), this);
	}

	/**
	 * Looks the name up first as an O variable and, if unknown, as an AO variable; only when both
	 * fail is UnknownVariableException thrown. Plain object instances are first aggregated with
	 * the root's operator given that single input, and the result becomes a new entry node whose
	 * constructor registers it and builds its mapping-type children.
	 */
	public void setRootAggregatedObjects (String varName) throws UnknownVariableException, OperatorExecutionException, WrongTypeException, CacheExecutionException
	{
		ObjectInstancesId childrenObj = null;
		AggregatedObjectsId childrenAggObj = null;
		try
		{
			childrenObj = (ObjectInstancesId) this.variableDB.loadVariable (new Variable (varName, VariableDB.O, 0));
		}
		catch (UnknownVariableException e)
		{
			try
			{
				childrenAggObj = (AggregatedObjectsId) this.variableDB.loadVariable (new Variable (varName, VariableDB.AO, 0));
			}
			catch (UnknownVariableException e2) {}
		}
		if (childrenObj == null && childrenAggObj == null)
			throw new UnknownVariableException ("Could not find O or AO variable " + varName);
		if (childrenAggObj == null)
		{
			Object[] temp = new Object [1];
			temp [0] = childrenObj;
			childrenAggObj = (AggregatedObjectsId) this.opsAgg.aggregate (temp, null, null);
		}
		this.aggregatedObjectNodes.add (new TreeNodeAggregatedObjects (this, null, childrenAggObj));
	}
	
	/**
	 * Pre-increment keeps IDs unique and above the root's 0; e.g. with the counter at 3 the child
	 * gets 4. Freed IDs are not reused.
	 */
	protected int addTreeNode (ITreeNode child)
	{
		this.nodeIdCounter++;
		this.nodeIds.put (new Integer (this.nodeIdCounter), child);
		return this.nodeIdCounter;
	}
	
	public ITreeNode getNodeById (int nodeId)
	{
		return this.nodeIds.get (new Integer (nodeId));
	}
	
	/**
	 * Only unlinks the node from the entry list; its ID stays in nodeIds.
	 */
	protected void deleteChildNode (TreeNodeAggregatedObjects child)
	{
		this.aggregatedObjectNodes.remove (child);
	}
	
	/**
	 * Order matters: the tree ID must exist before nodes write rows tagged with it, old rows are
	 * deleted before new inserts, and each child's store returns its new database node ID, which
	 * the entry edges then reference.
	 */
	public void store (String treeName) throws OperatorExecutionException
	{
		// save tree
		this.treeName = treeName;
        try
        {
            this.prepSQLLoadTree [0].setString (1, this.treeName);
            this.prepSQLLoadTree [1].setString (1, this.treeName);
            // Both statements get the name because insertSelect receives the lookup and the insert
            // together; the returned int becomes the tree ID that every stored row carries.
            this.treeId = this.cacheDB.insertSelect (prepSQLLoadTree [0], prepSQLLoadTree [1]);
            // delete old tree if exists
            this.prepSQLLoadTree [0].clearBatch ();
            this.prepSQLLoadTree [0].addBatch ("delete from tree_nodeaggregatedobject where nao_treeid_fk = " + this.treeId);
            this.prepSQLLoadTree [0].addBatch ("delete from tree_nodeaggregatedobject_store where naostore_treeid_fk = " + this.treeId);
            this.prepSQLLoadTree [0].addBatch ("delete from tree_nodemappingtype where nmt_treeid_fk = " + this.treeId);
            this.prepSQLLoadTree [0].addBatch ("delete from tree_edge_aomt where edgeam_treeid_fk = " + this.treeId);
            this.prepSQLLoadTree [0].addBatch ("delete from tree_edge_mtao where edgema_treeid_fk = " + this.treeId);
            this.prepSQLLoadTree [0].executeBatch ();
            this.prepSQLLoadTree [0].clearBatch ();
		
            // recursively save all child nodes
		
            //   aggregated object nodes
            IntArray nodeList = new IntArray ();
            for (int i = 0; i < this.aggregatedObjectNodes.size (); i++)
                nodeList.add (this.getAggregatedObjectNode (i).store ());
            // entry-points
            this.prepSQLStoreMT [3].clearBatch ();
            for (int i = 0; i < nodeList.size (); i++)
            {
                // A NULL mapping-type side marks the edge as an entry point, which is what the
                // query used by load selects.
                this.prepSQLStoreMT [3].setNull (1, java.sql.Types.NULL);
                this.prepSQLStoreMT [3].setInt (2, nodeList.get (i));
                this.prepSQLStoreMT [3].setInt (3, this.treeId);
                this.prepSQLStoreMT [3].addBatch ();
            }
            this.prepSQLStoreMT [3].executeBatch ();
        }
        catch (SQLException e)
        {
            throw new OperatorExecutionException ("OperatorExecutionException: Could not store tree " + treeName + "\n" + e.toString ());
        }
	}

	/**
	 * Reads only the tree ID and the entry edges; each TreeNodeAggregatedObjects built here loads
	 * its own stored contents and children, recursively.
	 */
	public void load (String treeName) throws OperatorExecutionException
	{
		// load tree header (ID)
		IntArray aggrObjectNodesIds = new IntArray ();

		this.treeName = treeName;
        try
        {
            this.prepSQLLoadTree [0].setString (1, this.treeName);
            ResultSet sqlResult = this.prepSQLLoadTree [0].executeQuery ();
            sqlResult.first ();
            this.treeId = sqlResult.getInt (1);
            sqlResult.close ();
        }
        catch (SQLException e)
        {
            throw new OperatorExecutionException ("OperatorExecutionException: Could not load tree " + treeName + "\n" + e.toString ());
        }

		// load entry point nodes; their child nodes are loaded by each node's own load () method
        try
        {
            this.prepSQLLoadMT [2].setInt (1, this.treeId);
            ResultSet sqlResult = this.prepSQLLoadMT [2].executeQuery ();
            // The entry list is cleared only once the query has run; IDs are collected and the
            // result set closed before any node constructor issues its own queries.
            this.aggregatedObjectNodes.clear ();
            while (sqlResult.next ())
                aggrObjectNodesIds.add (sqlResult.getInt (1));
            sqlResult.close ();
            for (int i = 0; i < aggrObjectNodesIds.size (); i++)
                this.aggregatedObjectNodes.add (new TreeNodeAggregatedObjects (this, null, aggrObjectNodesIds.get (i)));
        }
        catch (SQLException e)
        {
            throw new OperatorExecutionException ("OperatorExecutionException: Could not load tree " + treeName + "\n" + e.toString ());
        }
	}
	@Override
	public String toString()
	{
		return "root";
	}
	public int getNodeId()
	{
		// The root always reports 0, matching the ID registered in the constructors.
		return 0;
	}
}
