package de.galvavia.repository.xml;

import java.util.ArrayList;

/**
 * ObjectTypeNode.java
 * An object type of the object type hierarchy; its children are the object types that are a
 * (<i>isA</i>) kind of it.
 *
 */

public class ObjectTypeNode {

	private String name;
	private ArrayList<ObjectTypeNode> children = new ArrayList<ObjectTypeNode>();

	public ObjectTypeNode(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void addChild(ObjectTypeNode child)
	{
		children.add(child);
	}

	public ObjectTypeNode getChildren(int index)
	{
		return children.get(index);
	}

	public int getNumberOfChildren()
	{
		return children.size();
	}

	public boolean hasChildren()
	{
		return !children.isEmpty();
	}
}
