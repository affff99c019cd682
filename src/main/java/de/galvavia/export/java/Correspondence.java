package de.galvavia.export.java;

/**
 * One correspondence of a mapping result: a domain object, a range object,
 * the confidence and the number of occurrences.
 */
public class Correspondence
{
	private ObjectInstance inputObject;
	private ObjectInstance outputObject;
	private float confidence;
	private int occurence;

	public Correspondence(ObjectInstance inputObject, ObjectInstance outputObject,
			float confidence, int occurence)
	{
		this.inputObject = inputObject;
		this.outputObject = outputObject;
		this.confidence = confidence;
		this.occurence = occurence;
	}

	public ObjectInstance getInputObject()
	{
		return this.inputObject;
	}

	public ObjectInstance getOutputObject()
	{
		return this.outputObject;
	}

	public float getConfidence()
	{
		return this.confidence;
	}

	public int getOccurence()
	{
		return this.occurence;
	}
}
