/*
 * Tests the tree that GalvaViaImpl builds from script variables, in which aggregated-object nodes
 * hang under mapping-type nodes and node 0 stands for the roots. A root is made from an O or AO
 * variable with createRoot. Its PublicationAuthor mapping-type child is executed before that
 * child's author nodes are read. Nodes are then widened by aggregating them with another source,
 * merged by union and removed by deleteTreeNode. One GalvaViaImpl serves every test in the class,
 * so the list of roots only grows, and each test finds its own two roots at the end of that list.
 */
package de.galvavia.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.galvavia.GalvaViaFixture;
import de.galvavia.GalvaViaImpl;
import de.galvavia.TestConfig;
import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.mapping.CacheDB;

public class TreeTest {

	/**
	 * Shared by all tests; roots created by one test stay in the tree for the next.
	 */
	private static GalvaViaImpl galvaVia;

	@BeforeClass
	public static void start() throws Exception
	{
		galvaVia = GalvaViaFixture.start();
	}

	@AfterClass
	public static void shutdown() throws Exception
	{
		galvaVia.shutdown();
	}

	// the aggregated object nodes under a mapping type node (node 0: the tree's roots), as shown, sorted
	private static String[] shown(int nodeId)
	{
		// Sorting makes the comparisons independent of the order in which the tree returns
		// children.
		List<String> result = Arrays.stream(galvaVia.getTreeNodeMappingTypeChildren(nodeId)).map(Object::toString).sorted().toList();
		return result.toArray(new String[0]);
	}

	// the PublicationAuthor node under an aggregated object node (other tests may have cached more mapping types), executed
	private static int executeAuthors(TreeNodeAggregatedObjects node) throws Exception
	{
		// findFirst().get() throws if the node has no PublicationAuthor child.
		TreeNodeMappingType type = Arrays.stream(galvaVia.getTreeNodeAggregatedObjectsChildren(node.getNodeId()))
			.filter(t -> t.toString().equals("PublicationAuthor")).findFirst().get();
		// The type node is executed before its children are read; shown() is only called on node
		// ids returned from here.
		galvaVia.executeTreeNode(type.getNodeId());
		return type.getNodeId();
	}

	@Test
	public void walkFromAnOAndAnAOVariable() throws Exception
	{
		galvaVia.executeScript("$tree_pubs := queryInstances(\"Publication@DBLP\", \"year > 1990\");"
			+ "$tree_rahm := aggregate(queryInstances(\"Publication@DBLP\", \"pubkey = 'journals/vldb/RahmB01'\"));");
		// Roots are appended in creation order, so these two become the last two entries of node
		// 0's children.
		galvaVia.createRoot("tree_pubs");
		galvaVia.createRoot("tree_rahm");
		TreeNodeAggregatedObjects[] roots = galvaVia.getTreeNodeMappingTypeChildren(0);
		TreeNodeAggregatedObjects pubs = roots[roots.length - 2], rahm = roots[roots.length - 1];
		// A node of several objects shows a count instead of an id.
		assertEquals("[Publication] <2 objects>", pubs.toString());
		assertEquals("[Publication] journals/vldb/RahmB01", rahm.toString());

		int pubsAuthors = executeAuthors(pubs);
		String[] authors = { "[Author] Erhard Rahm", "[Author] Jayant Madhavan", "[Author] Philip A. Bernstein" };
		assertArrayEquals(authors, shown(pubsAuthors));
		// The survey's root reaches only Rahm and Bernstein, which are entries 0 and 2 of the
		// sorted list.
		assertArrayEquals(new String[] { authors[0], authors[2] }, shown(executeAuthors(rahm)));
		TreeNodeAggregatedObjects author = galvaVia.getTreeNodeMappingTypeChildren(pubsAuthors)[0];
		// Looking a node up by its id returns the same object that was listed as a child.
		assertSame(author, galvaVia.getInstancesTreeNode(author.getNodeId()));
		assertEquals(1, author.aggrObjs.size());

		// Cupid is in ACM too (672191), the survey is not: two aggregated objects of three objects
		galvaVia.aggregateSameTreeNode(pubs.getNodeId(), "ACM");
		// The survey gained no ACM partner, so two groups hold the two DBLP objects plus Cupid's
		// ACM object, three in all.
		assertEquals(2, pubs.aggrObjIds.size());
		assertEquals(3, pubs.aggrObjIds.object2LDS.size());

		// the survey is in both roots once; their authors merge without doubles, the second root goes
		galvaVia.unionTreeNode(new int[] { pubs.getNodeId(), rahm.getNodeId() });
		assertEquals(2, pubs.aggrObjIds.size());
		// The second root is removed from node 0, and the first keeps its place.
		assertEquals(roots.length - 1, galvaVia.getTreeNodeMappingTypeChildren(0).length);
		assertSame(pubs, galvaVia.getTreeNodeMappingTypeChildren(0)[roots.length - 2]);
		assertArrayEquals(authors, shown(pubsAuthors));

		TreeNodeAggregatedObjects[] nodes = galvaVia.getTreeNodeMappingTypeChildren(pubsAuthors);
		// Merging two author nodes and deleting the third leaves one node of two objects.
		galvaVia.unionTreeNode(new int[] { nodes[0].getNodeId(), nodes[1].getNodeId() });
		galvaVia.deleteTreeNode(nodes[2].getNodeId());
		assertArrayEquals(new String[] { "[Author] <2 objects>" }, shown(pubsAuthors));
	}

	@Test
	public void aNodeMovedByUnionIsDeletedFromItsNewParent() throws Exception
	{
		// t1 holds the papers before 1977 and t2 the 1979 paper, so after the union t2's authors
		// move under t1's author node.
		galvaVia.executeScript("$tree_t1 := queryInstances(\"Publication@DBLP\", \"year < 1977\");"
			+ "$tree_t2 := aggregate(queryInstances(\"Publication@DBLP\", \"year = 1979\"));");
		galvaVia.createRoot("tree_t1");
		galvaVia.createRoot("tree_t2");
		TreeNodeAggregatedObjects[] roots = galvaVia.getTreeNodeMappingTypeChildren(0);
		TreeNodeAggregatedObjects t1 = roots[roots.length - 2], t2 = roots[roots.length - 1];
		int authors = executeAuthors(t1);
		executeAuthors(t2);
		galvaVia.unionTreeNode(new int[] { t1.getNodeId(), t2.getNodeId() });
		TreeNodeAggregatedObjects moved = Arrays.stream(galvaVia.getTreeNodeMappingTypeChildren(authors))
			.filter(n -> n.toString().equals("[Author] Patricia G. Selinger")).findFirst().get();
		// The moved node reports t1's author node as its parent, so deleting it removes it from
		// there.
		assertEquals(authors, moved.getParentNode().getNodeId());
		galvaVia.deleteTreeNode(moved.getNodeId());
		assertArrayEquals(new String[] { "[Author] E. F. Codd", "[Author] Morton M. Astrahan", "[Author] Peter P. Chen" }, shown(authors));
	}

	@Test
	public void createRootOfAnUnknownOrMRVariable() throws Exception
	{
		// A map() result is a mapping result, neither an O nor an AO variable, so createRoot
		// rejects it like an undefined name.
		galvaVia.executeScript("$tree_mr := map(queryInstances(\"Publication@DBLP\", \"year > 1990\"), \"DBLP_PublicationAuthors\");");
		for (String var : new String[] { "tree_none", "tree_mr" })
			try
			{
				galvaVia.createRoot(var);
				fail(var);
			}
			catch (UnknownVariableException e)
			{
				assertEquals("Could not find O or AO variable " + var, e.getMessage());
			}
	}

	@Test
	public void loadOfAnUnknownTreeName() throws Exception
	{
		// The cache database is opened directly from the test configuration and closed in the
		// finally block whether or not the load fails.
		CacheDB cache = new CacheDB(TestConfig.ini(), false, Logger.getLogger("test"));
		try
		{
			// Only the cache is given, and load reaches it for a name that has no stored tree.
			new Tree(null, cache, null, null, null).load("tree_none");
			fail();
		}
		catch (OperatorExecutionException e)
		{
			// Only the first line of the message is fixed; the text after the newline is not
			// checked.
			assertTrue(e.getMessage(), e.getMessage().startsWith("OperatorExecutionException: Could not load tree tree_none\n"));
		}
		finally
		{
			cache.dbHandler.closeDatabaseConnection();
		}
	}
}
