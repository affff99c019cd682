/*
 * Keeps source-mapping models in the order they are added; nothing here checks for duplicates or
 * null.
 */
package de.galvavia.repository.xml;

import java.util.ArrayList;

/**
 * SourceMappingModelElementList.java
 * The source-mapping models read from the source descriptions.
 *
 */

public class SourceMappingModelElementList {

	private ArrayList<SourceMappingModelElement> list = new ArrayList<SourceMappingModelElement>();

	public void addElement(SourceMappingModelElement element)
	{
		list.add(element);
	}

	/**
	 * An index outside 0 to size() minus one throws IndexOutOfBoundsException.
	 */
	public SourceMappingModelElement get(int index)
	{
		return list.get(index);
	}

	public int size()
	{
		return list.size();
	}
}
