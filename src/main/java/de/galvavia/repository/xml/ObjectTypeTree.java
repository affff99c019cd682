package de.galvavia.repository.xml;

/**
 * ObjectTypeTree.java
 * The object type hierarchy. A hierarchy with one top-level object type has that type as its root;
 * with several top-level types the root is an artificial node (without a name) whose children they are.
 *
 */

public class ObjectTypeTree {

	private ObjectTypeNode rootNode;
	private boolean isArtificialRoot;

	/**
	 * @param rootNode the root of the hierarchy
	 * @param isArtificialRoot true if the root is no object type itself but only holds the top-level types
	 */
	public ObjectTypeTree(ObjectTypeNode rootNode, boolean isArtificialRoot)
	{
		this.rootNode = rootNode;
		this.isArtificialRoot = isArtificialRoot;
	}

	public ObjectTypeNode getRootNode()
	{
		return rootNode;
	}

	public boolean hasArtificialRootNode()
	{
		return isArtificialRoot;
	}

	/**
	 * @return true if the hierarchy contains an object type of that name
	 */
	public boolean containsObjectTypeNode(String objectTypeName)
	{
		return contains(rootNode, objectTypeName, !isArtificialRoot);
	}

	private boolean contains(ObjectTypeNode node, String objectTypeName, boolean isObjectType)
	{
		if (isObjectType && node.getName().equals(objectTypeName))
			return true;
		for (int i = 0; i < node.getNumberOfChildren(); i++)
		{
			if (contains(node.getChildren(i), objectTypeName, true))
				return true;
		}
		return false;
	}
}
