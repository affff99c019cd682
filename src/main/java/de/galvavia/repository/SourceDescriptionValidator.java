package de.galvavia.repository;

import de.galvavia.exception.IncompleteRepositoryInitializationContainer;
import de.galvavia.repository.xml.CorrespondenceElement;
import de.galvavia.repository.xml.CorrespondenceElementList;
import de.galvavia.repository.xml.LogicalSourceElementList;
import de.galvavia.repository.xml.MappingElement;
import de.galvavia.repository.xml.MappingElementList;
import de.galvavia.repository.xml.MappingTypeElement;
import de.galvavia.repository.xml.MappingTypeElementList;
import de.galvavia.repository.xml.ObjectTypeTree;

import java.util.HashMap;
import java.util.HashSet;

/**
 * SourceDescriptionValidator.java
 * Checks the source descriptions read by a {@link SourceDescriptionReader} across all files, for what a single
 * file cannot show and the import would otherwise drop without a word or stop at:
 * <ul>
 * <li>a mapping type must map between object types of the hierarchy, and a mapping type name given in several
 *     files must name the same object types each time;</li>
 * <li>a mapping must have a mapping resource and a name not used before, and the logical sources it maps
 *     (the object types of its mapping type in its input and output source) must be described;</li>
 * <li>a correspondence must relate described logical sources by non-empty expressions, a direct one by one
 *     attribute on each side.</li>
 * </ul>
 * Rejected elements are removed from the reader's lists and reported in its error container.
 *
 */

public class SourceDescriptionValidator {

	public SourceDescriptionValidator()
	{
	}

	/**
	 * Checks the source descriptions of the reader and removes the elements that cannot be imported.
	 */
	public void validate(SourceDescriptionReader sdr)
	{
		validateMappings(sdr.getMappingTypeElementList(), sdr.getObjectTypeHierarchy(), sdr.getLogicalSourceElementList(),
			sdr.getErrorContainer());
		validateCorrespondences(sdr.getCorrespondenceList(), sdr.getLogicalSourceElementList(), sdr.getErrorContainer());
	}

	private void validateMappings(MappingTypeElementList types, ObjectTypeTree tree, LogicalSourceElementList ldsList,
		IncompleteRepositoryInitializationContainer errors)
	{
		HashMap<String, String> typeObjectTypes = new HashMap<String, String>();
		HashSet<String> mappingNames = new HashSet<String>();

		for (int i = 0; i < types.size(); i++)
		{
			MappingTypeElement type = types.get(i);
			String objectTypes = type.getFromObjectType() + " -> " + type.getToObjectType();
			String reason = null;
			if (!tree.containsObjectTypeNode(type.getFromObjectType()) || !tree.containsObjectTypeNode(type.getToObjectType()))
				reason = "The object types " + objectTypes + " are not all described in the object type hierarchy.";
			else if (!objectTypes.equals(typeObjectTypes.getOrDefault(type.getMappingTypeName(), objectTypes)))
				reason = "The mapping type is described elsewhere with the object types "
					+ typeObjectTypes.get(type.getMappingTypeName()) + ".";

			MappingElementList mappings = type.getMappingElementList();
			if (reason != null)
			{
				errors.addRevisedMappingType(type.getMappingTypeName(), "N/A", reason + " The mapping type has been rejected.");
				for (int j = 0; j < mappings.size(); j++)
					errors.addRevisedMapping(mappings.get(j).getMappingName(), type.getMappingTypeName(), "N/A",
						"The mapping type has been rejected.");
				types.remove(i--);
				continue;
			}
			typeObjectTypes.put(type.getMappingTypeName(), objectTypes);

			for (int j = 0; j < mappings.size(); j++)
			{
				MappingElement mapping = mappings.get(j);
				if (mapping.getMappingResourceElement() == null)
					reason = "The mapping has no mapping resource.";
				else if (mappingNames.contains(mapping.getMappingName()))
					reason = "The mapping name occurs multiple times.";
				else if (!ldsList.contains(mapping.getMappingInputSource(), type.getFromObjectType()))
					reason = "The input logical source " + type.getFromObjectType() + "@" + mapping.getMappingInputSource()
						+ " is not described.";
				else if (!ldsList.contains(mapping.getMappingOutputSource(), type.getToObjectType()))
					reason = "The output logical source " + type.getToObjectType() + "@" + mapping.getMappingOutputSource()
						+ " is not described.";
				else
				{
					mappingNames.add(mapping.getMappingName());
					continue;
				}
				errors.addRevisedMapping(mapping.getMappingName(), type.getMappingTypeName(), "N/A",
					reason + " The mapping has been rejected.");
				mappings.remove(j--);
			}
		}
	}

	private void validateCorrespondences(CorrespondenceElementList list, LogicalSourceElementList ldsList,
		IncompleteRepositoryInitializationContainer errors)
	{
		for (int i = 0; i < list.size(); i++)
		{
			CorrespondenceElement c = list.get(i);
			String reason = null;
			if (!ldsList.contains(c.getInputSource(), c.getFromObjectType())
				|| !ldsList.contains(c.getOutputSource(), c.getToObjectType()))
				reason = "The logical sources are not described.";
			else if (c.getFromLdsAttributeList().size() == 0 || c.getToLdsAttributeList().size() == 0)
				reason = "An expression names no attribute.";
			else if (c.isDirect() && (c.getFromLdsAttributeList().size() != 1 || c.getToLdsAttributeList().size() != 1))
				reason = "A direct correspondence relates one attribute to one attribute.";
			else
				continue;
			errors.addRevisedCorrespondence(c.getFromObjectType(), c.getInputSource(), c.getFromLdsExpression(),
				c.getToObjectType(), c.getOutputSource(), c.getToLdsExpression(), "N/A",
				reason + " The correspondence has been rejected.");
			list.remove(i--);
		}
	}
}
