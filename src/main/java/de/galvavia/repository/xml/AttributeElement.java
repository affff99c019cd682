package de.galvavia.repository.xml;

/**
 * AttributeElement.java
 * An attribute of a logical source as described by an <code>Attribute</code> element of a
 * source description: its name and whether it is the key (id) attribute and mandatory.
 *
 */

public class AttributeElement {

	private String name;
	private boolean isKeyAttribute;
	private boolean isMandatoryAttribute;

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** Marks the attribute as the key attribute of its logical source. */
	public void setKeyAttribute()
	{
		this.isKeyAttribute = true;
	}

	public boolean isKeyAttribute()
	{
		return isKeyAttribute;
	}

	/** Marks the attribute as mandatory (it must not be null). */
	public void setMandatoryAttribute()
	{
		this.isMandatoryAttribute = true;
	}

	public boolean isMandatoryAttribute()
	{
		return isMandatoryAttribute;
	}
}
