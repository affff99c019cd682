/*
 * Holds the mappings of one type in the order they are added; get and remove take an index from 0
 * to size() minus one.
 */
package de.galvavia.repository.xml;

import java.util.ArrayList;

/**
 * MappingElementList.java
 * The mappings of a mapping type.
 *
 */

public class MappingElementList {

	private ArrayList<MappingElement> list = new ArrayList<MappingElement>();

	public void addMappingElement(MappingElement element)
	{
		list.add(element);
	}

	public MappingElement get(int index)
	{
		return list.get(index);
	}

	/**
	 * Each later mapping moves down one place after a removal.
	 */
	public void remove(int index)
	{
		list.remove(index);
	}

	public int size()
	{
		return list.size();
	}
}
