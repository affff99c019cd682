package de.galvavia.repository.xml;

import de.galvavia.utils.array.StringArray;

/**
 * SourceMappingModelElement.java
 * A source-mapping model (<code>SourceMappingModel</code> element): a named selection of mappings, given by
 * mapping names, logical sources (<code>ObjectType@Source</code>: the mappings from or to it) and physical
 * sources (the mappings from or to any of its logical sources). A loaded model is the one in use.
 *
 */

public class SourceMappingModelElement {

	private String modelName;
	private boolean isLoaded;
	private StringArray mappingNameList = new StringArray();
	private StringArray ldsObjectTypeNameList = new StringArray();
	private StringArray ldsSourceNameList = new StringArray();
	private StringArray physicalSourceNameList = new StringArray();

	public SourceMappingModelElement(String modelName)
	{
		this.modelName = modelName;
	}

	public String getModelName()
	{
		return modelName;
	}

	public void setLoaded()
	{
		this.isLoaded = true;
	}

	public boolean isLoaded()
	{
		return isLoaded;
	}

	public void addMappingName(String mappingName)
	{
		mappingNameList.add(mappingName);
	}

	/**
	 * @param ldsName the logical source as <code>ObjectType@Source</code>
	 */
	public void addLogicalSourceName(String ldsName)
	{
		int at = ldsName.indexOf('@');
		ldsObjectTypeNameList.add(at < 0 ? ldsName : ldsName.substring(0, at));
		ldsSourceNameList.add(at < 0 ? "" : ldsName.substring(at + 1));
	}

	public void addPhysicalSourceName(String sourceName)
	{
		physicalSourceNameList.add(sourceName);
	}

	public boolean hasMappings()
	{
		return mappingNameList.size() > 0;
	}

	public boolean hasLogicalSources()
	{
		return ldsObjectTypeNameList.size() > 0;
	}

	public boolean hasPhysicalSources()
	{
		return physicalSourceNameList.size() > 0;
	}

	public StringArray getMappingNameList()
	{
		return mappingNameList;
	}

	/**
	 * @return the object types of the logical sources, parallel to {@link #getLogicalSourceSourceNameList()}
	 */
	public StringArray getLogicalSourceObjectTypeNameList()
	{
		return ldsObjectTypeNameList;
	}

	public StringArray getLogicalSourceSourceNameList()
	{
		return ldsSourceNameList;
	}

	public StringArray getPhysicalSourceNameList()
	{
		return physicalSourceNameList;
	}
}
