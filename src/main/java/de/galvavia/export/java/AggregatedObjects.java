package de.galvavia.export.java;

import java.util.ArrayList;

/**
 * A set of aggregated objects of one object type.
 */
public class AggregatedObjects
{
	/** Id of the variable that owns the fused attributes, -1 if none */
	public int attrVarId = -1;

	/** The aggregated objects */
	public ArrayList<AggregatedObject> objects = new ArrayList<AggregatedObject>();

	private String objecttype;

	public AggregatedObjects(String objecttype)
	{
		this.objecttype = objecttype;
	}

	public void add(AggregatedObject obj)
	{
		this.objects.add(obj);
	}

	public String getObjecttype()
	{
		return this.objecttype;
	}

	public int size()
	{
		return this.objects.size();
	}

	public AggregatedObject getAggregatedObject(int index)
	{
		return this.objects.get(index);
	}
}
