package de.galvavia.repository.xml;

import java.util.ArrayList;

/**
 * MappingTypeElementList.java
 * The mapping types read from the source descriptions, each with its mappings.
 *
 */

public class MappingTypeElementList {

	private ArrayList<MappingTypeElement> list = new ArrayList<MappingTypeElement>();

	public void addMappingType(MappingTypeElement element)
	{
		list.add(element);
	}

	public MappingTypeElement get(int index)
	{
		return list.get(index);
	}

	public void remove(int index)
	{
		list.remove(index);
	}

	public int size()
	{
		return list.size();
	}
}
