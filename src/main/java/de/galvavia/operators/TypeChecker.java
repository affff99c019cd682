package de.galvavia.operators;

import de.galvavia.exception.WrongTypeException;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.ObjectInstancesId;

/**
 * TypeChecker.java
 * Checks that the operands of an operator belong together: object sets of the same logical source,
 * aggregated objects of the same object type. The id -1 stands for an empty operand of no type yet
 * (e.g. <code>new MappingResultId(-1, -1)</code>) and goes with any other.
 *
 */

public class TypeChecker
{
	private CacheDB cache;

	public TypeChecker(CacheDB cache)
	{
		this.cache = cache;
	}

	/**
	 * @throws WrongTypeException if the two object sets come from different logical sources;
	 *         the message names both as <code>objecttype@datasource</code>
	 */
	public void typeCheck(String msg, ObjectInstancesId left, ObjectInstancesId right) throws WrongTypeException
	{
		if (left.ldsId == right.ldsId || left.ldsId == -1 || right.ldsId == -1)
			return;
		throw new WrongTypeException("WrongTypeException: " + msg + " (" + cache.objecttypes[left.ldsId] + "@"
			+ cache.datasources[left.ldsId] + " vs. " + cache.objecttypes[right.ldsId] + "@"
			+ cache.datasources[right.ldsId] + ")");
	}

	/**
	 * @throws WrongTypeException if the aggregated objects have different object types; the message names
	 *         both with the sources their objects come from
	 */
	public void typeCheck(String msg, AggregatedObjectsId left, AggregatedObjectsId right) throws WrongTypeException
	{
		if (left.objecttypeId == right.objecttypeId || left.objecttypeId == -1 || right.objecttypeId == -1)
			return;
		throw new WrongTypeException("WrongTypeException: " + msg + " (" + describe(left) + " vs. "
			+ describe(right) + ")");
	}

	/**
	 * @return the object type of the aggregated objects followed by the sources of their objects,
	 *         e.g. <code>Publication@DBLP,ACM</code>
	 */
	private String describe(AggregatedObjectsId objects)
	{
		StringBuffer result = new StringBuffer(cache.objecttypesById[objects.objecttypeId]);
		String sep = "@";
		for (int ldsId : objects.lds2Object.keySet())
		{
			result.append(sep).append(cache.datasources[ldsId]);
			sep = ",";
		}
		return result.toString();
	}
}
