package de.galvavia.repository;

import de.galvavia.exception.IncompleteRepositoryInitializationContainer;
import de.galvavia.exception.RepositoryInitializationException;
import de.galvavia.repository.xml.CorrespondenceElementList;
import de.galvavia.repository.xml.LogicalSourceElementList;
import de.galvavia.repository.xml.MappingTypeElementList;
import de.galvavia.repository.xml.ObjectTypeNode;
import de.galvavia.repository.xml.ObjectTypeTree;
import de.galvavia.repository.xml.SourceMappingModelElementList;
import de.galvavia.utils.array.StringArray;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SourceDescriptionReader.java
 * Reads the object type hierarchy and the source descriptions of a repository: every <code>*.xml</code>
 * file in the source folder (<code>[sources] Path</code>) except the hierarchy file
 * (<code>[sources] ObjectTypeHierarchy</code>, relative to the source folder).
 * <p>
 * The hierarchy file nests <code>ObjectType</code> elements (attribute <code>name</code>) under a root
 * element of any name; a nested type is a (<i>isA</i>) kind of the enclosing one:
 * <pre>
 * &lt;ObjectTypeHierarchy&gt;
 *   &lt;ObjectType name="Publication"/&gt;
 *   &lt;ObjectType name="Author"/&gt;
 * &lt;/ObjectTypeHierarchy&gt;
 * </pre>
 * Each source description is parsed with a {@link SourceDescriptionContentHandler}; the elements of all files
 * are merged. Elements that cannot be imported are reported in the error container, as is a file that
 * cannot be parsed (its elements are left out).
 *
 */

public class SourceDescriptionReader {

	private IncompleteRepositoryInitializationContainer errorContainer = new IncompleteRepositoryInitializationContainer();
	private ObjectTypeTree objectTypeHierarchy;
	private StringArray physicalSourceList = new StringArray();
	private LogicalSourceElementList logicalSourceElementList = new LogicalSourceElementList();
	private MappingTypeElementList mappingTypeElementList = new MappingTypeElementList();
	private CorrespondenceElementList correspondenceList = new CorrespondenceElementList();
	private SourceMappingModelElementList sourceMappingModelList = new SourceMappingModelElementList();

	/**
	 * Reads the object type hierarchy and all source descriptions.
	 * @param sourcePath the folder of the source descriptions
	 * @param objTypeHierFileName the hierarchy file, relative to the folder
	 * @throws RepositoryInitializationException if the folder or the hierarchy file cannot be read
	 */
	public SourceDescriptionReader(String sourcePath, String objTypeHierFileName) throws RepositoryInitializationException
	{
		if (sourcePath == null || objTypeHierFileName == null)
			throw new RepositoryInitializationException("RepositoryInitializationException: The source path or the "
				+ "object type hierarchy file is not configured ([sources] Path, ObjectTypeHierarchy).");

		File hierarchyFile = new File(sourcePath, objTypeHierFileName);
		readObjectTypeHierarchy(hierarchyFile);

		File[] files = new File(sourcePath).listFiles((dir, name) -> name.endsWith(".xml"));
		if (files == null)
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not read the source "
				+ "description folder " + sourcePath + ".");
		Arrays.sort(files);
		for (File file : files)
		{
			if (!file.toPath().normalize().equals(hierarchyFile.toPath().normalize()))
				readSourceDescription(file);
		}
	}

	/**
	 * Checks the merged source descriptions; rejected elements are removed and reported in the error container.
	 */
	public void validate(SourceDescriptionValidator validator)
	{
		validator.validate(this);
	}

	public IncompleteRepositoryInitializationContainer getErrorContainer()
	{
		return errorContainer;
	}

	public ObjectTypeTree getObjectTypeHierarchy()
	{
		return objectTypeHierarchy;
	}

	/**
	 * @return the names of all physical sources: those with a <code>Source</code> element and those used by mappings
	 */
	public StringArray getPhysicalSourceList()
	{
		return physicalSourceList;
	}

	public LogicalSourceElementList getLogicalSourceElementList()
	{
		return logicalSourceElementList;
	}

	/**
	 * @return the mapping types, each with its mappings
	 */
	public MappingTypeElementList getMappingTypeElementList()
	{
		return mappingTypeElementList;
	}

	public CorrespondenceElementList getCorrespondenceList()
	{
		return correspondenceList;
	}

	public SourceMappingModelElementList getSourceMappingModelList()
	{
		return sourceMappingModelList;
	}

	private void readSourceDescription(File file)
	{
		SourceDescriptionContentHandler handler =
			new SourceDescriptionContentHandler(errorContainer, file.getPath(), objectTypeHierarchy);
		try
		{
			parse(file, handler);
		}
		catch (Exception e)
		{
			errorContainer.addRevisedSource("N/A", file.getPath(), "Could not parse the source description. " + e);
			return;
		}

		StringArray sources = handler.getSourceList();
		for (int i = 0; i < sources.size(); i++)
		{
			if (!physicalSourceList.contains(sources.get(i)))
				physicalSourceList.add(sources.get(i));
		}
		for (int i = 0; i < handler.getObjectTypeList().size(); i++)
			logicalSourceElementList.addLogicalSource(handler.getObjectTypeList().get(i));
		for (int i = 0; i < handler.getMappingTypeList().size(); i++)
			mappingTypeElementList.addMappingType(handler.getMappingTypeList().get(i));
		for (int i = 0; i < handler.getCorrespondenceList().size(); i++)
			correspondenceList.addCorrespondence(handler.getCorrespondenceList().get(i));
		for (int i = 0; i < handler.getSourceMappingModelList().size(); i++)
			sourceMappingModelList.addElement(handler.getSourceMappingModelList().get(i));
	}

	private void readObjectTypeHierarchy(File file) throws RepositoryInitializationException
	{
		ObjectTypeNode root = new ObjectTypeNode(null);
		Deque<ObjectTypeNode> path = new ArrayDeque<ObjectTypeNode>();
		Set<String> names = new HashSet<String>();
		path.push(root);

		DefaultHandler handler = new DefaultHandler()
		{
			public void startElement(String uri, String localName, String qName, Attributes atts)
			{
				if (!qName.equals("ObjectType"))
					return;
				String name = atts.getValue("name");
				ObjectTypeNode node = new ObjectTypeNode(name);
				if (name == null || name.equals(""))
					errorContainer.addRevisedObjectType("N/A", file.getPath(), "Could not resolve the object type name 'null'.");
				else if (!names.add(name))
					errorContainer.addRevisedObjectType(name, file.getPath(), "The object type occurs multiple times "
						+ "in the hierarchy and has been rejected.");
				else
					path.peek().addChild(node);
				path.push(node);
			}

			public void endElement(String uri, String localName, String qName)
			{
				if (qName.equals("ObjectType"))
					path.pop();
			}
		};

		try
		{
			parse(file, handler);
		}
		catch (Exception e)
		{
			throw new RepositoryInitializationException("RepositoryInitializationException: Could not read the object "
				+ "type hierarchy " + file.getPath() + ". " + e);
		}

		// one top-level object type is the root, several share an artificial one
		if (root.getNumberOfChildren() == 1)
			objectTypeHierarchy = new ObjectTypeTree(root.getChildren(0), false);
		else
			objectTypeHierarchy = new ObjectTypeTree(root, true);
	}

	private static void parse(File file, org.xml.sax.ContentHandler handler) throws Exception
	{
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(file.toURI().toString());
	}
}
