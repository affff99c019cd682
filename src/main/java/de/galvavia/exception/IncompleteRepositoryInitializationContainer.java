/*
 * Builds a report of a repository import. Counters record how many sources, logical sources,
 * attributes, mapping types and mappings were read, and a list holds one message for each element
 * that was revised (not imported), with its file and reason. Each addRevised method raises its own
 * counter and appends exactly one message through add, so the list size equals the sum of the
 * revised counters. isIncompleteInitialization becomes true with the first revised element, and
 * getSummary and getDetails render the counters and the messages.
 */
package de.galvavia.exception;

import java.util.ArrayList;

/**
 * IncompleteRepositoryInitializationContainer.java
 * This class collects the source description elements that could not be imported into the repository
 * (revised elements) together with the reason, and counts the elements that were read.
 *
 */

public class IncompleteRepositoryInitializationContainer {

	/**
	 * Totals change only through the incTotal methods, one increment per element read.
	 */
	private int totalSources;
	private int totalLogicalSources;
	private int totalAttributes;
	private int totalMappingTypes;
	private int totalMappings;
	private ArrayList<String> revised = new ArrayList<String>();
	/**
	 * Object types and correspondences have no total counter, so getSummary prints their revised
	 * counts without an "of" figure.
	 */
	private int revisedSources, revisedLogicalSources, revisedAttributes, revisedObjectTypes;
	private int revisedMappingTypes, revisedMappings, revisedCorrespondences;

	public void incTotalSources() { totalSources++; }
	public void incTotalLogicalSources() { totalLogicalSources++; }
	public void incTotalAttributes() { totalAttributes++; }
	public void incTotalMappingTypes() { totalMappingTypes++; }
	public void incTotalMappings() { totalMappings++; }

	public void addRevisedSource(String sourceName, String fileName, String reason)
	{
		revisedSources++;
		add("Source " + sourceName, fileName, reason);
	}

	public void addRevisedLogicalSource(String sourceName, String objectTypeName, String fileName, String reason)
	{
		revisedLogicalSources++;
		add("Logical source " + objectTypeName + "@" + sourceName, fileName, reason);
	}

	public void addRevisedAttribute(String attrName, String objectTypeName, String fileName, String reason)
	{
		revisedAttributes++;
		add("Attribute " + attrName + " of object type " + objectTypeName, fileName, reason);
	}

	public void addRevisedObjectType(String objectType, String fileName, String reason)
	{
		revisedObjectTypes++;
		add("Object type " + objectType, fileName, reason);
	}

	public void addRevisedMappingType(String mappingTypeName, String fileName, String reason)
	{
		revisedMappingTypes++;
		add("Mapping type " + mappingTypeName, fileName, reason);
	}

	public void addRevisedMapping(String mappingName, String mappingTypeName, String fileName, String reason)
	{
		revisedMappings++;
		add("Mapping " + mappingName + " of mapping type " + mappingTypeName, fileName, reason);
	}

	public void addRevisedCorrespondenceSet(String fromOT, String toOT, String fileName, String reason)
	{
		revisedCorrespondences++;
		add("Correspondence set " + fromOT + " -> " + toOT, fileName, reason);
	}

	/**
	 * Both single correspondences and whole correspondence sets count into revisedCorrespondences.
	 */
	public void addRevisedCorrespondence(String fromOT, String inSrc, String fromExpr, String toOT, String outSrc, String toExpr, String fileName, String reason)
	{
		revisedCorrespondences++;
		add("Correspondence " + fromOT + "@" + inSrc + "." + fromExpr + " -> " + toOT + "@" + outSrc + "." + toExpr, fileName, reason);
	}

	private void add(String element, String fileName, String reason)
	{
		// For example, element "Mapping m1 of mapping type t", file "a.xml" and reason "no source"
		// give "Mapping m1 of mapping type t (file a.xml): no source".
		revised.add(element + " (file " + fileName + "): " + reason);
	}

	/**
	 * @return true if at least one element could not be imported
	 */
	public boolean isIncompleteInitialization()
	{
		return !revised.isEmpty();
	}

	public String getSummary()
	{
		// With two revised sources out of five read, the sources line reads "sources: 2 of 5".
		return "Incomplete repository initialization: " + revised.size() + " element(s) revised"
			+ "\n  sources: " + revisedSources + " of " + totalSources
			+ "\n  logical sources: " + revisedLogicalSources + " of " + totalLogicalSources
			+ "\n  attributes: " + revisedAttributes + " of " + totalAttributes
			+ "\n  object types: " + revisedObjectTypes
			+ "\n  mapping types: " + revisedMappingTypes + " of " + totalMappingTypes
			+ "\n  mappings: " + revisedMappings + " of " + totalMappings
			+ "\n  correspondences: " + revisedCorrespondences;
	}

	public String getDetails()
	{
		// Returns an empty string when nothing was revised, and otherwise one message per line in
		// the order added.
		return String.join("\n", revised);
	}
}
