package de.galvavia.repository.xml;

import java.util.ArrayList;

/**
 * AttributeElementList.java
 * The attributes of a logical source in the order of the source description.
 *
 */

public class AttributeElementList {

	private ArrayList<AttributeElement> list = new ArrayList<AttributeElement>();

	public void addAttributeElement(AttributeElement element)
	{
		list.add(element);
	}

	public AttributeElement get(int index)
	{
		return list.get(index);
	}

	public int size()
	{
		return list.size();
	}
}
