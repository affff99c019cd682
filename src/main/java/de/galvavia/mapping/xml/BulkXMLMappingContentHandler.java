/*
 * Builds a MappingResult from a SAX stream of bulk mapping output, where each MAPPINGRESULT
 * element becomes one pair added to the result given to the constructor. Inside that element, the
 * first value seen becomes the domain attribute, whether it is an XML attribute or an element's
 * text. Later values go to the range map, with repeated names joined by ";". A CONFIDENCE element
 * sets the pair's confidence instead. The fields are shared state between startElement, characters
 * and endElement.
 */
package de.galvavia.mapping.xml;

import de.galvavia.export.java.MappingResult;

import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * BulkXMLMappingContentHandler is a SAX content handler for the specific
 * structure of returned bulk XQuery mapping results.
 * 
 * 
 */
public class BulkXMLMappingContentHandler implements ContentHandler
{
	private String elementText;
	private Stack<String> tagStack;
	private MappingResult mapResult;
	private HashMap<String, String> domainAttributes;
	private HashMap<String, String> rangeAttributes;
	/**
	 * Confidence of the current pair; it starts at 1 and is reset to 1 after each pair is added.
	 */
	private float confidence=1;

	/**
	 * True until the current MAPPINGRESULT has given its first value to domainAttributes.
	 */
	boolean isDomainAttribute;

	public BulkXMLMappingContentHandler(MappingResult mapResult)
	{
		this.mapResult = mapResult;
	}

	public void setDocumentLocator(Locator locator)
	{
		// ignore
	}

	public void startDocument() throws SAXException
	{
		// tagStack exists only after startDocument, which the SAX parser calls before any element
		// event.
		tagStack = new Stack<String>();
	}

	public void endDocument() throws SAXException
	{
		// ignore
	}

	public void processingInstruction(String target, String data)
			throws SAXException
	{
		// ignore
	}

	public void startPrefixMapping(String prefix, String uri)
	{
		// ignore
	}

	public void endPrefixMapping(String prefix)
	{
		// ignore
	}

	public void startElement(String nameSpaceURI, String localName,
			String rawName, Attributes atts) throws SAXException
	{

		tagStack.push(rawName);
		// Text collected so far is dropped whenever any element starts.
		elementText = "";

		// The two maps are created only here, so other elements are expected to sit inside a
		// MAPPINGRESULT.
		if (rawName.equalsIgnoreCase("MAPPINGRESULT"))
		{
			domainAttributes = new HashMap<String, String>();
			rangeAttributes = new HashMap<String, String>();
			isDomainAttribute = true;
		}
		else
		{
			// get attributes
			for (int i = 0; i < atts.getLength(); i++)
			{
				String attrName = atts.getQName(i);

				if (isDomainAttribute)
				{
					domainAttributes.put(attrName, atts
							.getValue(attrName));
					isDomainAttribute = false;
				} else
				{
					String attrValue = atts.getValue(attrName);
					String tempValue;
					// A repeated name keeps earlier values: "a" followed by "b" gives "a;b".
					if ((tempValue = rangeAttributes
							.get(attrName)) != null)
						attrValue = tempValue + ";" + attrValue;

					rangeAttributes.put(attrName, attrValue);
				}
			}
		}
	}

	public void endElement(String nameSpaceURI, String localName, String rawName)
			throws SAXException
	{

		if (rawName.equalsIgnoreCase("MAPPINGRESULT"))
		{
			// The pair is added before confidence is reset, so a CONFIDENCE element applies only
			// to the pair that contains it.
			mapResult.addPair(domainAttributes, rangeAttributes, confidence, 1);
			tagStack.pop();
			confidence = 1f;
		}
		else
		{
			// do something with collected String, unless it is only whitespace
			if (elementText != null && !elementText.trim().equals(""))
			{
				String attrName = tagStack.lastElement();

				if (attrName.equalsIgnoreCase("CONFIDENCE"))
				{
					// Example: an element with id 7, name a, name b and confidence 0.5 yields
					// domain {id=7}, range {name=a;b} and confidence 0.5.
					confidence = Float.parseFloat(elementText);

				} else
				{
					if (isDomainAttribute)
					{
						domainAttributes.put(attrName, elementText);
						isDomainAttribute = false;
					} else
					{
						String tempValue;
						if ((tempValue = rangeAttributes
								.get(attrName)) != null)
							elementText = tempValue + ";" + elementText;

						rangeAttributes.put(attrName, elementText);
					}
				}

				elementText = "";
			}

			tagStack.pop();
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// SAX may split one text node over several calls, so the chunks are appended.
		elementText += new String(ch, start, length);
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException
	{
		// ignore

	}

	public void skippedEntity(String name) throws SAXException
	{
		// ignore
	}

	public MappingResult getMappingResultTable()
	{
		return mapResult;
	}
}
