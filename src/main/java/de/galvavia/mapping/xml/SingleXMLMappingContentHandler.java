package de.galvavia.mapping.xml;

import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;

import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SingleXMLMappingContentHandler is a SAX content handler for the specific
 * structure of returned single and query XQuery mapping results:
 * &lt;QueryInstances&gt;&lt;object&gt;&lt;attribute&gt;value&lt;/attribute&gt;...&lt;/object&gt;...&lt;/QueryInstances&gt;.
 * 
 * Each child element of the root is one object. Its XML attributes and the
 * text of the elements inside it become the attributes of the object,
 * repeated names are joined with ';'.
 * 
 */
public class SingleXMLMappingContentHandler extends DefaultHandler
{
	private String elementText;
	private Stack<String> tagStack;
	private ObjectInstances outputObjects;
	private HashMap<String, String> attributes;

	public SingleXMLMappingContentHandler(ObjectInstances outputObjects)
	{
		this.outputObjects = outputObjects;
	}

	public void startDocument() throws SAXException
	{
		tagStack = new Stack<String>();
	}

	public void startElement(String nameSpaceURI, String localName,
			String rawName, Attributes atts) throws SAXException
	{
		tagStack.push(rawName);
		elementText = "";

		// the root element holds the objects
		if (tagStack.size() == 1)
			return;

		// a new object
		if (tagStack.size() == 2)
			attributes = new HashMap<String, String>();

		// get attributes
		for (int i = 0; i < atts.getLength(); i++)
			addAttribute(atts.getQName(i), atts.getValue(i));
	}

	public void endElement(String nameSpaceURI, String localName, String rawName)
			throws SAXException
	{
		if (tagStack.size() == 2)
		{
			outputObjects.add(new ObjectInstance(outputObjects.getObjectType(),
					outputObjects.getDatasource(), outputObjects.getIdAttribute(),
					attributes));
		}
		else if (tagStack.size() > 2)
		{
			// do something with collected String, unless it is only whitespace
			if (!elementText.trim().equals(""))
				addAttribute(rawName, elementText);
		}
		elementText = "";
		tagStack.pop();
	}

	/**
	 * Adds a value to the attributes of the current object, a repeated name
	 * gets the values joined with ';'.
	 */
	private void addAttribute(String name, String value)
	{
		String tempValue;
		if ((tempValue = attributes.get(name)) != null)
			value = tempValue + ";" + value;
		attributes.put(name, value);
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		elementText += new String(ch, start, length);
	}

	public ObjectInstances getOutputObjectInstancesTable()
	{
		return outputObjects;
	}
}
