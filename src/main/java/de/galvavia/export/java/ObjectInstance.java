package de.galvavia.export.java;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One object of a logical data source (object type and data source) with its
 * attributes. The id value of the object is kept in the attribute map under
 * the name of the id attribute.
 */
public class ObjectInstance
{
	/** Id of the object in the cache, -1 if unknown */
	public int objectId = -1;

	/** Attributes of the object: name to value */
	public HashMap<String, String> attributes;

	private String objecttype;
	private String datasource;
	private String idAttribute;

	/**
	 * Creates an object without attributes.
	 * 
	 * @param objecttype
	 *            Object type of the object.
	 * @param datasource
	 *            Data source of the object.
	 * @param idAttribute
	 *            Name of the attribute holding the id value.
	 */
	public ObjectInstance(String objecttype, String datasource, String idAttribute)
	{
		this(objecttype, datasource, idAttribute, new HashMap<String, String>());
	}

	/**
	 * Creates an object with the given attributes.
	 * 
	 * @param attributes
	 *            Attribute map (name to value) the object keeps.
	 */
	public ObjectInstance(String objecttype, String datasource, String idAttribute,
			HashMap<String, String> attributes)
	{
		this.objecttype = objecttype;
		this.datasource = datasource;
		this.idAttribute = idAttribute;
		this.attributes = attributes;
	}

	public void setValue(String name, String value)
	{
		this.attributes.put(name, value);
	}

	/**
	 * @return Value of the attribute, null if the object has no such attribute.
	 */
	public String getValue(String name)
	{
		return this.attributes.get(name);
	}

	public String getObjecttype()
	{
		return this.objecttype;
	}

	public String getDatasource()
	{
		return this.datasource;
	}

	public String getIdAttributeValue()
	{
		return this.attributes.get(this.idAttribute);
	}

	public void setIdAttributeValue(String value)
	{
		this.attributes.put(this.idAttribute, value);
	}

	/**
	 * @return Names of all attributes of the object.
	 */
	public ArrayList<String> getAttrNames2()
	{
		return new ArrayList<String>(this.attributes.keySet());
	}

	/**
	 * Returns all attributes as a table: names in the first row, values in the
	 * second row.
	 */
	public String[][] retrieveAllAttributes()
	{
		String[][] result = new String[2][this.attributes.size()];
		int i = 0;
		for (String name : this.attributes.keySet())
		{
			result[0][i] = name;
			result[1][i] = this.attributes.get(name);
			i++;
		}
		return result;
	}

	/**
	 * @return Text to show for the object: its id value.
	 */
	public String getDisplayValue()
	{
		return getIdAttributeValue();
	}
}
