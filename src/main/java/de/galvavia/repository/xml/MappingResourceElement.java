package de.galvavia.repository.xml;

/**
 * MappingResourceElement.java
 * The resource of a mapping (<code>MappingResource</code> element): how the mapping is executed
 * (execution type), whether it maps a bulk of objects at once, and the mapping call
 * (<code>KEY=value;KEY=value</code>, read by the mapping classes).
 *
 */

public class MappingResourceElement {

	/** Execution types: SQL database, XML file, XML database, Java class. */
	private static final String[] EXECUTION_TYPES = { "sql", "xmlfile", "xmldb", "java" };

	private String mappingExecutionType;
	private boolean isBulkObjectMapping;
	private String mappingCall;

	/**
	 * @return true if the execution type is one of: sql, xmlfile, xmldb, java
	 */
	public static boolean isOfCorrectType(String executionType)
	{
		for (String type : EXECUTION_TYPES)
		{
			if (type.equals(executionType))
				return true;
		}
		return false;
	}

	public void setMappingExecutionType(String mappingExecutionType)
	{
		this.mappingExecutionType = mappingExecutionType;
	}

	public String getMappingExecutionType()
	{
		return mappingExecutionType;
	}

	public void setBulkObjectMapping()
	{
		this.isBulkObjectMapping = true;
	}

	public boolean isBulkObjectMapping()
	{
		return isBulkObjectMapping;
	}

	public void setMappingCall(String mappingCall)
	{
		this.mappingCall = mappingCall;
	}

	public String getMappingCall()
	{
		return mappingCall;
	}
}
