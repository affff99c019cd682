package de.galvavia.export.java;

import java.util.ArrayList;

/**
 * One aggregated object: the objects of several data sources that stand for
 * the same real object.
 */
public class AggregatedObject
{
	/** Id of the same group in the cache */
	public int sameId;

	/** The objects of the group */
	public ArrayList<ObjectInstance> objectInstances = new ArrayList<ObjectInstance>();

	private String objectType;

	public AggregatedObject(String objectType)
	{
		this.objectType = objectType;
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

	public ObjectInstance retrieveObjectInstance(int index)
	{
		return this.objectInstances.get(index);
	}
}
