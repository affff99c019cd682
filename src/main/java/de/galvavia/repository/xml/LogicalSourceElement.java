package de.galvavia.repository.xml;

/**
 * LogicalSourceElement.java
 * A logical source: an object type of a physical source (<code>ObjectType</code> element within the
 * <code>ObjectTypeList</code> of a <code>Source</code>), with its display pattern and attributes.
 *
 */

public class LogicalSourceElement {

	private String objectTypeName;
	private String physicalSourceName;
	private String displayPattern;
	private AttributeElementList attributeList = new AttributeElementList();

	public void setObjectTypeName(String objectTypeName)
	{
		this.objectTypeName = objectTypeName;
	}

	public String getObjectTypeName()
	{
		return objectTypeName;
	}

	public void setPhysicalSourceName(String physicalSourceName)
	{
		this.physicalSourceName = physicalSourceName;
	}

	public String getPhysicalSourceName()
	{
		return physicalSourceName;
	}

	/**
	 * @param displayPattern the pattern to display an instance, e.g. <code>[title] ([year])</code>; may be null
	 */
	public void setDisplayPattern(String displayPattern)
	{
		this.displayPattern = displayPattern;
	}

	public String getDisplayPattern()
	{
		return displayPattern;
	}

	public void addAttributeElement(AttributeElement attribute)
	{
		attributeList.addAttributeElement(attribute);
	}

	public AttributeElementList getAttributeList()
	{
		return attributeList;
	}
}
