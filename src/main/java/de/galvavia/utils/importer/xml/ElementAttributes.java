package de.galvavia.utils.importer.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * This class is an ArrayList and enables the programmer
 * to store Elements with their attributes and their values.
 * 
 */

public final class ElementAttributes extends ArrayList {
	private static final long serialVersionUID = -3430730835359326300L;
	/**
	 * These fields are separate from the list contents inherited from ArrayList.
	 */
	String element;
	String value;
	/**
	 * A SAX parser may reuse the Attributes object once startElement returns, so this stored
	 * reference is reliable only during that call.
	 */
	Attributes attributesValues = null;
	
	public ElementAttributes() {
	}
	
	public ElementAttributes(String element){
		this.element = element;
	}

	public ElementAttributes(String element, Attributes attributes){
		this(element);
		this.attributesValues = attributes;
	}
	
	public ElementAttributes(String element, String value){
		this.element = element;
		this.value = value;
	}

	public ElementAttributes(String element, String value, Attributes attributes){
		this(element, value);
		this.attributesValues = attributes;
	}

	public void setElementValue(String value){
		this.value = value;
	}

	
}
