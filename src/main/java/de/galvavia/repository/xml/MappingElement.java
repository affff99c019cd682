package de.galvavia.repository.xml;

/**
 * MappingElement.java
 * A mapping (<code>Mapping</code> element within a <code>MappingType</code>) from the logical source of
 * the input source to that of the output source, with its mapping class and resource.
 *
 */

public class MappingElement {

	/** Mapping classes: id mapping, query mapping, search mapping, matcher, query generator. */
	private static final String[] MAPPING_CLASSES = { "id", "query", "search", "matcher", "querygen" };

	private String mappingName;
	private String mappingInputSource;
	private String mappingOutputSource;
	private String mappingClass;
	private boolean requiresOnlyId;
	private boolean outputsOnlyId;
	private boolean isMatchAll;
	private int safePointSize = -1;
	private MappingResourceElement mappingResource;

	/**
	 * @return true if the mapping class is one of: id, query, search, matcher, querygen
	 */
	public static boolean isOfMappingClass(String mappingClass)
	{
		for (String c : MAPPING_CLASSES)
		{
			if (c.equals(mappingClass))
				return true;
		}
		return false;
	}

	public void setMappingName(String mappingName)
	{
		this.mappingName = mappingName;
	}

	public String getMappingName()
	{
		return mappingName;
	}

	public void setMappingInputSource(String mappingInputSource)
	{
		this.mappingInputSource = mappingInputSource;
	}

	public String getMappingInputSource()
	{
		return mappingInputSource;
	}

	public void setMappingOutputSource(String mappingOutputSource)
	{
		this.mappingOutputSource = mappingOutputSource;
	}

	public String getMappingOutputSource()
	{
		return mappingOutputSource;
	}

	public void setMappingClass(String mappingClass)
	{
		this.mappingClass = mappingClass;
	}

	public String getMappingClass()
	{
		return mappingClass;
	}

	/** The mapping needs only the id of an input object. */
	public void setRequiresOnlyId()
	{
		this.requiresOnlyId = true;
	}

	public boolean requiresOnlyId()
	{
		return requiresOnlyId;
	}

	/** The mapping returns only the ids of the output objects (XML attribute <code>isOutputIdOnly</code>). */
	public void setOutputsOnlyId()
	{
		this.outputsOnlyId = true;
	}

	public boolean isOutputOnlyId()
	{
		return outputsOnlyId;
	}

	/** The matcher compares all pairs (XML attribute <code>isAll</code>). */
	public void setMatchAll()
	{
		this.isMatchAll = true;
	}

	public boolean isMatchAll()
	{
		return isMatchAll;
	}

	/**
	 * @param safePointSize the number of objects after which results are stored; -1 (the default) if not given
	 */
	public void setSafePointSize(int safePointSize)
	{
		this.safePointSize = safePointSize;
	}

	public int getSafePointSize()
	{
		return safePointSize;
	}

	public void setMappingResource(MappingResourceElement mappingResource)
	{
		this.mappingResource = mappingResource;
	}

	/**
	 * @return the resource, or null if the mapping has none
	 */
	public MappingResourceElement getMappingResourceElement()
	{
		return mappingResource;
	}
}
