/*
 * Models a tree node that stands for one mapping type: its parent is a TreeNodeAggregatedObjects,
 * and its children are TreeNodeAggregatedObjects built from the parent's objects. Every instance
 * registers with the shared Tree when constructed, which hands out the node id. The Tree also
 * supplies the mapping and aggregation operators and the prepared SQL statements. execute rebuilds
 * the children by mapping the parent's objects and merging the result through
 * addAggregatedObjects. store and load write and read the node and its children recursively.
 */
package de.galvavia.model;

import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.utils.array.IntArray;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Tree node for a mapping type.
 */
public class TreeNodeMappingType implements ITreeNode, ITreeNodeMappingType {

    public String mappingTypeName;

    private int mappingTypeId;

    private int nodeId;

    /**
     * Shared tree that owns the operators and prepared statements; it must be non-null, since the
     * constructors call addTreeNode on it.
     */
    private Tree root;

    private TreeNodeAggregatedObjects parentNode;

    /**
     * Raw list of TreeNodeAggregatedObjects children; with the no-argument constructor it stays
     * null until setAggregatedObjectNodes is called.
     */
    private ArrayList aggregatedObjectNodes;

    public TreeNodeMappingType() {
    }

    /**
     * Builds an empty node for a known mapping type; the node id comes from registering this node
     * with the tree.
     */
    public TreeNodeMappingType(Tree r, TreeNodeAggregatedObjects parent, String mappingTypeName, int id) {
        this.root = r;
        this.nodeId = this.root.addTreeNode(this);
        this.parentNode = parent;
        this.mappingTypeName = mappingTypeName;
        this.mappingTypeId = id;

        this.aggregatedObjectNodes = new ArrayList();
    }

    /**
     * Rebuilds a node from storage, where id is the stored node key. load fills in the mapping
     * type id, the name and the children. Root and parent are set first because each child is
     * built with this node as its parent.
     */
    public TreeNodeMappingType(Tree r, TreeNodeAggregatedObjects parent, int id) throws OperatorExecutionException {
        this.root = r;
        this.nodeId = this.root.addTreeNode(this);
        this.parentNode = parent;

        load(id);
    }

    /**
     * Does nothing without a parent; otherwise it replaces all children with the result of mapping
     * the parent's objects under mappingTypeName.
     */
    public void execute() throws OperatorExecutionException, WrongTypeException {
        if (this.parentNode != null) {

            // delete all previously mapped aggregatedObjects
            while (this.getNumberOfAggregatedObjectNodes() > 0) {
                // Always removes index 0, since each removal shifts the remaining children down.
                this.deleteChildNode(this.getAggregatedObjectNode(0));
            }
            // map the parent's aggregated objects with this mapping type
            this.addAggregatedObjects(this.root.opsMapExec.traverse(this.parentNode.aggrObjIds, new Object[] {this.mappingTypeName}));
        }
    }

    protected void deleteChildNode(TreeNodeAggregatedObjects child) {
        this.aggregatedObjectNodes.remove(child);
    }

    /**
     * Sets the child's back link so it stays in step with this list.
     */
    protected void addChildNode(TreeNodeAggregatedObjects child) throws OperatorExecutionException {
        this.aggregatedObjectNodes.add(child);
        child.setParentNode(this);
    }

    /**
     * Merges the current children's objects and the optional new set into one aggregate. It then
     * keeps only the children that still bring something new and adds one node per remaining
     * object.
     */
    public void addAggregatedObjects(AggregatedObjectsId stack) throws OperatorExecutionException, WrongTypeException {
        int nrOfObjects = this.getNumberOfAggregatedObjectNodes();
        // One slot per child plus one for stack when stack is non-null; with no children and a
        // null stack the array is empty.
        Object objects[] = new Object[nrOfObjects + (stack == null ? 0 : 1)];
        for (int i = 0; i < nrOfObjects; i++) {
            objects[i] = this.getAggregatedObjectNode(i).aggrObjIds;
        }
        if (stack != null) {
            objects[nrOfObjects] = stack;
        }

        AggregatedObjectsId all = (AggregatedObjectsId) this.root.opsAgg.aggregate(objects, null, null);

        // a node keeps its aggregated objects, a node holding only aggregated objects of the nodes before it is dropped
        IntArray probe = new IntArray();
        for (int i = 0; i < this.getNumberOfAggregatedObjectNodes(); i++) {
            AggregatedObjectsId ao = this.getAggregatedObjectNode(i).aggrObjIds;
            boolean known = true;
            // known stays true only if every same id of this child already occurred in an earlier
            // child, so a child with no same ids is dropped as well.
            for (int sameId : all.getEqualSameIds(ao).keySet()) {
                known &= probe.contains(sameId);
                probe.add(sameId);
            }
            if (known) {
                // The i-- makes the loop revisit the index that the next child moves into after
                // the removal.
                this.deleteChildNode(this.getAggregatedObjectNode(i--));
            }
        }
        // every other aggregated object gets a node of its own
        for (int sameId : all.same2Object.keySet()) {
            if (!probe.contains(sameId)) {
                AggregatedObjectsId aggregatedObjectsId = new AggregatedObjectsId(all.objecttypeId);
                aggregatedObjectsId.addAggregatedObject(all, sameId, sameId);
                // Added straight to the list; the child's parent link comes from passing this to
                // its constructor.
                this.aggregatedObjectNodes.add(new TreeNodeAggregatedObjects(this.root, this, aggregatedObjectsId));
            }
        }
    }

    public int getMappingTypeId() {
        return mappingTypeId;
    }

    public int getNodeId() {
        return nodeId;
    }

    public TreeNodeAggregatedObjects getAggregatedObjectNode(int index) {
        return (TreeNodeAggregatedObjects) aggregatedObjectNodes.get(index);
    }

    public int getNumberOfAggregatedObjectNodes() {
        return this.aggregatedObjectNodes.size();
    }

    /**
     * Writes this node, then its children, then the link rows, and returns the key read back
     * through statement 1. Any SQLException becomes an OperatorExecutionException.
     */
    protected int store() throws OperatorExecutionException {
        PreparedStatement[] prepSQLStore = root.prepSQLStoreMT;
        int ret;
        try {
            prepSQLStore[0].clearBatch();
            prepSQLStore[0].setInt(1, mappingTypeId);
            prepSQLStore[0].setInt(2, this.root.treeId);
            prepSQLStore[0].addBatch();
            prepSQLStore[0].executeBatch();

            // Relies on the first column of the first row being the key of the row just inserted.
            ResultSet rs = prepSQLStore[1].executeQuery();
            rs.first();
            ret = rs.getInt(1);
            rs.close();

            IntArray aoNodeIds = new IntArray();
            for (int i = 0; i < aggregatedObjectNodes.size(); i++) {
                // Children are stored before the link batch because each link row needs both this
                // node's key and the child's key.
                aoNodeIds.add(this.getAggregatedObjectNode(i).store());
            }
            prepSQLStore[3].clearBatch();
            for (int i = 0; i < aoNodeIds.size(); i++) {
                prepSQLStore[3].setInt(1, ret);
                prepSQLStore[3].setInt(2, aoNodeIds.get(i));
                prepSQLStore[3].setInt(3, this.root.treeId);
                prepSQLStore[3].addBatch();
            }
            prepSQLStore[3].executeBatch();
            return ret;
        } catch (SQLException e) {
            throw new OperatorExecutionException("OperatorExecutionException: Could not store tree node " + this.nodeId + "\n" + e.toString());
        }
    }

    /**
     * Reads the mapping type id and name by node key, then the child node keys for this tree.
     */
    private void load(int id) throws OperatorExecutionException {
        PreparedStatement[] prepSQLLoad = root.prepSQLLoadMT;
        IntArray aoNodeIds = new IntArray();

        try {
            prepSQLLoad[0].setInt(1, id);
            ResultSet rs = prepSQLLoad[0].executeQuery();
            rs.first();
            this.mappingTypeId = rs.getInt(1);
            this.mappingTypeName = rs.getString(2);
            rs.close();

            this.aggregatedObjectNodes = new ArrayList();
            prepSQLLoad[1].setInt(1, id);
            prepSQLLoad[1].setInt(2, this.root.treeId);
            rs = prepSQLLoad[1].executeQuery();
            while (rs.next()) {
                aoNodeIds.add(rs.getInt(1));
            }
            rs.close();
            // Children are built only after the result set is closed, so their own loading runs
            // once this query's cursor is finished.
            for (int i = 0; i < aoNodeIds.size(); i++) {
                aggregatedObjectNodes.add(new TreeNodeAggregatedObjects(this.root, this, aoNodeIds.get(i)));
            }
        } catch (SQLException e) {
            throw new OperatorExecutionException("OperatorExecutionException: Could not load tree node " + id + "\n" + e.toString());
        }
    }

    public String toString() {
        return this.mappingTypeName;
    }

    /**
     * @return Returns the aggregatedObjectNodes.
     */
    public ArrayList getAggregatedObjectNodes() {
        // Returns the live list, so changes made through it alter this node's children.
        return this.aggregatedObjectNodes;
    }

    /**
     * @param aggregatedObjectNodes The aggregatedObjectNodes to set.
     */
    public void setAggregatedObjectNodes(ArrayList aggregatedObjectNodes) {
        this.aggregatedObjectNodes = aggregatedObjectNodes;
    }

    /**
     * @return Returns the mappingTypeName.
     */
    public String getMappingTypeName() {
        return this.mappingTypeName;
    }

    /**
     * @param mappingTypeName The mappingTypeName to set.
     */
    public void setMappingTypeName(String mappingTypeName) {
        this.mappingTypeName = mappingTypeName;
    }

    /**
     * @return Returns the parentNode.
     */
    public TreeNodeAggregatedObjects getParentNode() {
        return this.parentNode;
    }

    /**
     * @param parentNode The parentNode to set.
     */
    public void setParentNode(TreeNodeAggregatedObjects parentNode) {
        this.parentNode = parentNode;
    }

    /**
     * @param mappingTypeId The mappingTypeId to set.
     */
    public void setMappingTypeId(int mappingTypeId) {
        this.mappingTypeId = mappingTypeId;
    }

    /**
     * @param nodeId The nodeId to set.
     */
    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }
}
