package de.galvavia.export.java;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A set of objects of one logical data source.
 */
public class ObjectInstances
{
	/** The objects */
	public ArrayList<ObjectInstance> objectInstances = new ArrayList<ObjectInstance>();

	private String objectType;
	private String datasource;
	private String idAttribute;

	/**
	 * Creates an empty set of objects.
	 * 
	 * @param objectType
	 *            Object type of the objects.
	 * @param datasource
	 *            Data source of the objects.
	 * @param idAttribute
	 *            Name of the attribute holding the id value.
	 */
	public ObjectInstances(String objectType, String datasource, String idAttribute)
	{
		this.objectType = objectType;
		this.datasource = datasource;
		this.idAttribute = idAttribute;
	}

	public void add(ObjectInstance obj)
	{
		this.objectInstances.add(obj);
	}

	public int size()
	{
		return this.objectInstances.size();
	}

	public String getObjectType()
	{
		return this.objectType;
	}

	public String getDatasource()
	{
		return this.datasource;
	}

	public void setIdAttribute(String idAttribute)
	{
		this.idAttribute = idAttribute;
	}

	/**
	 * Returns for each attribute name the values of all objects as a comma
	 * separated list of SQL string literals ('v1','v2',...), ready to be
	 * inserted into an IN (...) condition. Absent (null) values are left out.
	 */
	public HashMap<String, String> getAllAttributeValues()
	{
		HashMap<String, String> result = new HashMap<String, String>();
		for (ObjectInstance obj : this.objectInstances)
		{
			for (String name : obj.attributes.keySet())
			{
				if (obj.attributes.get(name) == null)
					continue;
				String value = "'" + obj.attributes.get(name).replaceAll("'", "''") + "'";
				String list = result.get(name);
				result.put(name, list == null ? value : list + "," + value);
			}
		}
		return result;
	}

	/**
	 * Returns all attributes as a table: names in the first row, the comma
	 * separated values of all objects in the second row.
	 */
	public String[][] retrieveAllAttributes()
	{
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		for (ObjectInstance obj : this.objectInstances)
		{
			for (String name : obj.attributes.keySet())
			{
				if (obj.attributes.get(name) == null)
					continue;
				String list = values.get(name);
				values.put(name, list == null ? obj.attributes.get(name) : list + "," + obj.attributes.get(name));
			}
		}
		String[][] result = new String[2][values.size()];
		int i = 0;
		for (String name : values.keySet())
		{
			result[0][i] = name;
			result[1][i] = values.get(name);
			i++;
		}
		return result;
	}
}
