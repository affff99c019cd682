/*
 * Pairs an input and an output aggregated object with a confidence and an occurrence count; the
 * constructor sets all four values and the getters only read them.
 */
package de.galvavia.export.java;

/**
 * One correspondence between two aggregated objects.
 */
public class AggregatedCorrespondence
{
	private AggregatedObject inputObject;
	private AggregatedObject outputObject;
	private float confidence;
	private int occurence;

	/**
	 * References and numbers are stored as given, with no null or range check.
	 */
	public AggregatedCorrespondence(AggregatedObject inputObject, AggregatedObject outputObject,
			float confidence, int occurence)
	{
		this.inputObject = inputObject;
		this.outputObject = outputObject;
		this.confidence = confidence;
		this.occurence = occurence;
	}

	public AggregatedObject getInputObject()
	{
		return this.inputObject;
	}

	public AggregatedObject getOutputObject()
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
