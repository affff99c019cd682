package de.galvavia.repository.xml;

import java.util.ArrayList;

/**
 * LogicalSourceElementList.java
 * The logical sources read from the source descriptions.
 *
 */

public class LogicalSourceElementList {

	private ArrayList<LogicalSourceElement> list = new ArrayList<LogicalSourceElement>();

	/**
	 * Adds a logical source; <code>null</code> (an object type list without a valid object type) is ignored.
	 */
	public void addLogicalSource(LogicalSourceElement element)
	{
		if (element != null)
			list.add(element);
	}

	/**
	 * @return true if the list holds the logical source of the object type in the physical source
	 */
	public boolean contains(String sourceName, String objectTypeName)
	{
		for (LogicalSourceElement element : list)
		{
			if (element.getPhysicalSourceName().equals(sourceName) && element.getObjectTypeName().equals(objectTypeName))
				return true;
		}
		return false;
	}

	public LogicalSourceElement get(int index)
	{
		return list.get(index);
	}

	public int size()
	{
		return list.size();
	}
}
