package de.galvavia.repository.xml;

import de.galvavia.utils.array.StringArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CorrespondenceElement.java
 * An attribute correspondence (<code>Correspondence</code> element within a <code>CorrespondenceSet</code>)
 * between an expression over the attributes of the input logical source and one over the output logical source.
 * An expression is a plain attribute name (<code>title</code>) or a text naming attributes in brackets
 * (<code>[title] ([year])</code>); the attribute lists are read from the expressions.
 * A direct correspondence relates one attribute to one attribute.
 *
 */

public class CorrespondenceElement {

	private static final Pattern ATTRIBUTE = Pattern.compile("\\[([^\\[\\]]+)\\]");

	private String fromObjectType;
	private String toObjectType;
	private String inputSource;
	private String outputSource;
	private boolean isDirect;
	private boolean isEqual;
	private float evidence = 1.0f;
	private String fromExpression;
	private String toExpression;
	private StringArray fromAttributeList = new StringArray();
	private StringArray toAttributeList = new StringArray();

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

	public void setInputSource(String inputSource)
	{
		this.inputSource = inputSource;
	}

	public String getInputSource()
	{
		return inputSource;
	}

	public void setOutputSource(String outputSource)
	{
		this.outputSource = outputSource;
	}

	public String getOutputSource()
	{
		return outputSource;
	}

	public void setDirectCorrespondence()
	{
		this.isDirect = true;
	}

	public boolean isDirect()
	{
		return isDirect;
	}

	public void setEqualCorrespondence()
	{
		this.isEqual = true;
	}

	public boolean isEqual()
	{
		return isEqual;
	}

	/**
	 * @param evidence the evidence as a decimal number; 1.0 if null
	 */
	public void setEvidence(String evidence)
	{
		if (evidence != null)
			this.evidence = Float.parseFloat(evidence.trim());
	}

	public float getEvidence()
	{
		return evidence;
	}

	/**
	 * Sets the expression over the input logical source and reads its attributes.
	 */
	public void setFromAkExpression(String expression)
	{
		this.fromExpression = expression.trim();
		this.fromAttributeList = parseAttributes(this.fromExpression);
	}

	public String getFromLdsExpression()
	{
		return fromExpression;
	}

	public StringArray getFromLdsAttributeList()
	{
		return fromAttributeList;
	}

	/**
	 * Sets the expression over the output logical source and reads its attributes.
	 */
	public void setToAkExpression(String expression)
	{
		this.toExpression = expression.trim();
		this.toAttributeList = parseAttributes(this.toExpression);
	}

	public String getToLdsExpression()
	{
		return toExpression;
	}

	public StringArray getToLdsAttributeList()
	{
		return toAttributeList;
	}

	/**
	 * @return the names in brackets, or the expression itself if it has none (empty for an empty expression)
	 */
	private static StringArray parseAttributes(String expression)
	{
		StringArray attributes = new StringArray();
		Matcher m = ATTRIBUTE.matcher(expression);
		while (m.find())
		{
			if (!attributes.contains(m.group(1).trim()))
				attributes.add(m.group(1).trim());
		}
		if (attributes.size() == 0 && expression.length() > 0)
			attributes.add(expression);
		return attributes;
	}
}
