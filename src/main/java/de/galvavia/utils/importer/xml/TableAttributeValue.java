package de.galvavia.utils.importer.xml;

import de.galvavia.utils.array.StringArray;

/**
 * TableAttributeValue.java
 * The values of one XML path that go into one column (table and attribute) of the database.
 * Ordered by table, then attribute, so that the statements of one table are built together.
 *
 */

public class TableAttributeValue implements Comparable<TableAttributeValue> {

	private String table;
	private String attribute;
	StringArray values;

	public TableAttributeValue(String table, String attribute, StringArray values)
	{
		this.table = table;
		this.attribute = attribute;
		this.values = values;
	}

	public String getTable()
	{
		return table;
	}

	public String getAttribute()
	{
		return attribute;
	}

	public int compareTo(TableAttributeValue other)
	{
		int c = table.compareTo(other.table);
		return c != 0 ? c : attribute.compareTo(other.attribute);
	}
}
