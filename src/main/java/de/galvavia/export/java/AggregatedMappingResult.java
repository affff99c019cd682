/*
 * Collects correspondences between aggregated objects of one input and one output object type.
 * addPair wraps its arguments in an AggregatedCorrespondence and appends it to the public list,
 * which keeps insertion order.
 */
package de.galvavia.export.java;

import java.util.ArrayList;

/**
 * Correspondences between aggregated objects of two object types.
 */
public class AggregatedMappingResult
{
	/** The correspondences */
	public ArrayList<AggregatedCorrespondence> correspondences = new ArrayList<AggregatedCorrespondence>();

	private String inputObjecttype;
	private String outputObjecttype;

	public AggregatedMappingResult(String inputObjecttype, String outputObjecttype)
	{
		this.inputObjecttype = inputObjecttype;
		this.outputObjecttype = outputObjecttype;
	}

	/**
	 * Each call appends a new entry, so adding the same pair twice yields two entries. The objects
	 * are not checked against the object types given to the constructor.
	 */
	public void addPair(AggregatedObject input, AggregatedObject output, float confidence, int occurence)
	{
		this.correspondences.add(new AggregatedCorrespondence(input, output, confidence, occurence));
	}

	public String getInputObjecttype()
	{
		return this.inputObjecttype;
	}

	public String getOutputObjecttype()
	{
		return this.outputObjecttype;
	}
}
