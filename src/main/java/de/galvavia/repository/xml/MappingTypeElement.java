package de.galvavia.repository.xml;

/**
 * MappingTypeElement.java
 * A mapping type (<code>MappingType</code> element): its name, the object types it maps from and to,
 * whether it is a same-mapping (between instances of one object type), and its mappings.
 *
 */

public class MappingTypeElement {

	private String mappingTypeName;
	private String fromObjectType;
	private String toObjectType;
	private boolean isSameMapping;
	private MappingElementList mappingElementList = new MappingElementList();

	public void setMappingTypeName(String mappingTypeName)
	{
		this.mappingTypeName = mappingTypeName;
	}

	public String getMappingTypeName()
	{
		return mappingTypeName;
	}

	public void setFromObjectType(String fromObjectType)
	{
		this.fromObjectType = fromObjectType;
	}

	public String getFromObjectType()
	{
		return fromObjectType;
	}

	public void setToObjectType(String toObjectType)
	{
		this.toObjectType = toObjectType;
	}

	public String getToObjectType()
	{
		return toObjectType;
	}

	public void setSameMapping()
	{
		this.isSameMapping = true;
	}

	public boolean isSameMapping()
	{
		return isSameMapping;
	}

	public void addMappingElement(MappingElement element)
	{
		mappingElementList.addMappingElement(element);
	}

	public MappingElementList getMappingElementList()
	{
		return mappingElementList;
	}
}
