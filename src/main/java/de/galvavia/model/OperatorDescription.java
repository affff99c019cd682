/*
 * Holds the name, signature and description text of one operator, with plain getters and setters.
 * The no-argument constructor leaves all three fields null until they are set, and the other
 * constructor stores the given strings as they are.
 */
package de.galvavia.model;

/**
 * This class is used to hold Operator Descriptions.
 */
public class OperatorDescription
{
	private String operatorName;
	private String signature;
	private String description;
	
	public OperatorDescription()
	{
		
	}
	
	public OperatorDescription( String operatorName, String signature, String description)
	{
		this.operatorName = operatorName;
		this.signature = signature;
		this.description = description;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getOperatorName()
	{
		return operatorName;
	}
	
	public String getSignature()
	{
		return signature;
	}
	
	public void setDescription(String description) 
	{
		this.description = description;
	}
	
	public void setOperatorName(String operatorName) 
	{
		this.operatorName = operatorName;
	}
	
	public void setSignature(String signature) 
	{
		this.signature = signature;
	}
}
