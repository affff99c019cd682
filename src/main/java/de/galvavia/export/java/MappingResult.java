package de.galvavia.export.java;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Correspondences between the objects of two logical data sources.
 */
public class MappingResult
{
	/** The correspondences */
	public ArrayList<Correspondence> correspondences = new ArrayList<Correspondence>();

	/** Name of the mapping that produced the result */
	public String mappingName;

	private String inputObjecttype;
	private String inputDatasource;
	private String inputIdAttribute;
	private String outputObjecttype;
	private String outputDatasource;
	private String outputIdAttribute;

	/**
	 * Creates an empty mapping result between the domain source (input) and
	 * the range source (output).
	 */
	public MappingResult(String inputObjecttype, String inputDatasource, String inputIdAttribute,
			String outputObjecttype, String outputDatasource, String outputIdAttribute)
	{
		this.inputObjecttype = inputObjecttype;
		this.inputDatasource = inputDatasource;
		this.inputIdAttribute = inputIdAttribute;
		this.outputObjecttype = outputObjecttype;
		this.outputDatasource = outputDatasource;
		this.outputIdAttribute = outputIdAttribute;
	}

	public void addPair(ObjectInstance input, ObjectInstance output, float confidence, int occurence)
	{
		this.correspondences.add(new Correspondence(input, output, confidence, occurence));
	}

	/**
	 * Adds a correspondence between two objects given by their attributes.
	 * 
	 * @param inputAttributes
	 *            Attributes of the domain object.
	 * @param outputAttributes
	 *            Attributes of the range object.
	 */
	public void addPair(HashMap<String, String> inputAttributes, HashMap<String, String> outputAttributes,
			float confidence, int occurence)
	{
		addPair(new ObjectInstance(this.inputObjecttype, this.inputDatasource, this.inputIdAttribute, inputAttributes),
				new ObjectInstance(this.outputObjecttype, this.outputDatasource, this.outputIdAttribute, outputAttributes),
				confidence, occurence);
	}

	/**
	 * @return The distinct domain objects (one per id value).
	 */
	public ObjectInstances domain()
	{
		return objects(true);
	}

	/**
	 * @return The distinct range objects (one per id value).
	 */
	public ObjectInstances range()
	{
		return objects(false);
	}

	private ObjectInstances objects(boolean domain)
	{
		ObjectInstances result = domain
				? new ObjectInstances(this.inputObjecttype, this.inputDatasource, this.inputIdAttribute)
				: new ObjectInstances(this.outputObjecttype, this.outputDatasource, this.outputIdAttribute);
		LinkedHashMap<String, ObjectInstance> distinct = new LinkedHashMap<String, ObjectInstance>();
		for (Correspondence corr : this.correspondences)
		{
			ObjectInstance obj = domain ? corr.getInputObject() : corr.getOutputObject();
			if (!distinct.containsKey(obj.getIdAttributeValue()))
				distinct.put(obj.getIdAttributeValue(), obj);
		}
		result.objectInstances.addAll(distinct.values());
		return result;
	}

	public String getInputObjecttype()
	{
		return this.inputObjecttype;
	}

	public String getInputDatasource()
	{
		return this.inputDatasource;
	}

	public String getOutputObjecttype()
	{
		return this.outputObjecttype;
	}

	public String getOutputDatasource()
	{
		return this.outputDatasource;
	}

	/**
	 * Splits the mapping result into parts of at most chunkSize
	 * correspondences.
	 */
	public ArrayList<MappingResult> split(int chunkSize)
	{
		ArrayList<MappingResult> result = new ArrayList<MappingResult>();
		MappingResult curr = null;
		for (Correspondence corr : this.correspondences)
		{
			if (curr == null || curr.correspondences.size() == chunkSize)
			{
				curr = new MappingResult(this.inputObjecttype, this.inputDatasource, this.inputIdAttribute,
						this.outputObjecttype, this.outputDatasource, this.outputIdAttribute);
				curr.mappingName = this.mappingName;
				result.add(curr);
			}
			curr.correspondences.add(corr);
		}
		return result;
	}
}
