/*
 * Holds the description of one correspondence between a source object type and a target object
 * type: for each side a type name, a source name, an LDS expression and an attribute list, plus
 * two flags and an evidence value. reset puts every field back to its default, and toString prints
 * all of them on one line.
 */
package de.galvavia.model;

import de.galvavia.utils.array.StringArray;

public class CorrespondenceDescription {

	public String fromObjectTypeName;
	public String inputSource;
	public String fromLdsExpression;
	public StringArray fromLdsAttributeList;
	
	public String toObjectTypeName;
	public String outputSource;
	public String toLdsExpression;
	public StringArray toLdsAttributeList;
	
	public boolean isDirect;
	public boolean isEqual;
	
	public float evidence;
	
	
	
	public CorrespondenceDescription() {
		reset();
	}
	
	/**
	 * Empty strings, fresh attribute lists, both flags false and evidence 1.0; the constructor
	 * calls this, so no field starts out null.
	 */
	public void reset() {
		this.fromObjectTypeName = "";
		this.inputSource = "";
		this.fromLdsExpression = "";
		this.fromLdsAttributeList = new StringArray();
		
		this.toObjectTypeName = "";
		this.outputSource = "";
		this.toLdsExpression = "";
		this.toLdsAttributeList = new StringArray();
		
		this.isDirect = false;
		this.isEqual = false;
		
		this.evidence = 1.0f;
	}

	/**
	 * Each label is followed by its value, and each attribute by a space.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("fromObjectType: ").append(fromObjectTypeName).append(" ").
			append("inputSource: ").append(inputSource).append(" ").
			append("fromLdsExpression: ").append(fromLdsExpression).append(" ").
			append("fromLdsAttributeList: ");
		for (int i = 0; i < fromLdsAttributeList.size(); i++) {
			buf.append(fromLdsAttributeList.get(i)).append(" ");
		}
		buf.append(" toObjectType: ").append(toObjectTypeName).append(" ").
			append("outputSource: ").append(outputSource).append(" ").
			append("toLdsExpression: ").append(toLdsExpression).append(" ").
			append("toLdsAttributeList: ");
		for (int i = 0; i < toLdsAttributeList.size(); i++) {
			buf.append(toLdsAttributeList.get(i)).append(" ");
		}
		buf.append(" isDirect: ").append(isDirect).append(" isEqual: ").
			append(isEqual).append(" evidence: ").append(evidence);
		return buf.toString();
	}
	
	
}
