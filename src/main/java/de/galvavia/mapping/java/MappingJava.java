/*
 * Adapts a user's Java class to the Mapping base class. The constructor reads the Class property,
 * loads that class through the ClassResolver and creates one instance of it. Each query, search,
 * single mapping or single matcher call is then forwarded only if that instance implements the
 * matching interface; otherwise it fails with a MappingExecutionException. Bulk, bulk matcher,
 * query generation and bulk query calls always fail. The instance is created once per MappingJava,
 * so every call on this mapping shares it.
 */
package de.galvavia.mapping.java;

import de.galvavia.exception.MappingExecutionException;
import de.galvavia.exception.MappingInitializationException;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.mapping.Mapping;
import de.galvavia.model.MappingDescription;
import de.galvavia.utils.ClassResolver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * MappingJava.java
 * 
 * implements a mapping by a user's Java class. The class is named by the
 * property Class of the mapping call (e.g. Class=org.example.TitleMatcher),
 * loaded through the ClassResolver and called through the interfaces
 * QueryMapping, SearchMapping, SingleMapping and SingleMatcher it implements.
 * 
 */
public class MappingJava extends Mapping
{
	/** The user's mapping component */
	private Object component;

	public MappingJava(MappingDescription mapDescr, ClassResolver classResolver)
			throws MappingInitializationException
	{
		super(mapDescr);

		// A missing or blank property stops construction before any class loading. Surrounding
		// spaces are trimmed before the name is resolved.
		String className = super.getPropertyByName("Class");
		if (className == null || className.trim().equals(""))
			throw new MappingInitializationException(
					"MappingInitializationException: Can't initialize Java mapping "
							+ this.mapDescr.mappingName
							+ ". No class specified.");
		try
		{
			// The class must declare a no-argument constructor that can be reached reflectively;
			// otherwise the call throws and is caught below.
			component = classResolver.resolveClass(className.trim())
					.getDeclaredConstructor().newInstance();
		} catch (Exception e)
		{
			// Any failure, from resolving the class or from its constructor, becomes one
			// initialization exception carrying the cause's text. Callers therefore see a single
			// exception type.
			throw new MappingInitializationException(
					"MappingInitializationException: Can't initialize Java mapping "
							+ this.mapDescr.mappingName + "\n" + e.toString());
		}
	}

	/**
	 * Returns the exception for a kind of mapping the class does not implement.
	 */
	private MappingExecutionException notSupported(String kind)
	{
		return new MappingExecutionException("MappingExecutionException: "
				+ kind + " is not supported by Java mapping "
				+ mapDescr.mappingName + " ("
				+ component.getClass().getName() + ").");
	}

	public ObjectInstances executeQueryMapping(MappingDescription mapDescr,
			String query) throws MappingExecutionException
	{
		// The type check runs on every call, so a class may implement any subset of the four
		// interfaces. The description passed in is forwarded unchanged.
		if (component instanceof QueryMapping)
			return ((QueryMapping) component).executeQueryMapping(mapDescr, query);
		throw notSupported("Query mapping");
	}

	public ObjectInstances executeSearchMapping(MappingDescription mapDescr,
			String searchString) throws MappingExecutionException
	{
		if (component instanceof SearchMapping)
			return ((SearchMapping) component).executeSearchMapping(mapDescr, searchString);
		throw notSupported("Search mapping");
	}

	public ObjectInstances executeSingleMapping(MappingDescription mapDescr,
			ObjectInstance inputObject) throws MappingExecutionException
	{
		if (component instanceof SingleMapping)
			return ((SingleMapping) component).executeSingleMapping(mapDescr, inputObject);
		throw notSupported("Single mapping");
	}

	public MappingResult executeSingleMatcher(MappingDescription mapDescr,
			ObjectInstance sourceObject, ObjectInstance targetObject)
			throws MappingExecutionException
	{
		if (component instanceof SingleMatcher)
			return ((SingleMatcher) component).executeSingleMatcher(mapDescr, sourceObject, targetObject);
		throw notSupported("Single matcher");
	}

	public MappingResult executeBulkMapping(MappingDescription mapDescr,
			ObjectInstances inputObjects) throws MappingExecutionException
	{
		// Bulk calls are never forwarded, whatever interfaces the class implements.
		throw notSupported("Bulk mapping");
	}

	public MappingResult executeBulkMatcher(MappingDescription mapDescr,
			MappingResult inputObjects) throws MappingExecutionException
	{
		throw notSupported("Bulk matcher");
	}

	public MappingResult executeBulkMatcherAll(MappingDescription mapDescr,
			ObjectInstances sourceObjects, ObjectInstances targetObjects)
			throws MappingExecutionException
	{
		// Uses the same kind text as executeBulkMatcher, so the two failures give the same
		// message.
		throw notSupported("Bulk matcher");
	}

	public ArrayList<String> executeQueryGenMapping(MappingDescription mapDescr,
			ObjectInstances inputObjects) throws MappingExecutionException
	{
		throw notSupported("Query generation");
	}

	public HashMap<String, ObjectInstances> executeBulkQueryMapping(
			MappingDescription mapDescr, ArrayList<String> queries)
			throws MappingExecutionException
	{
		throw notSupported("Bulk query mapping");
	}

	public boolean isInitialized() throws MappingInitializationException
	{
		// Construction either sets the instance or throws, so any MappingJava that was created
		// reports true here.
		return component != null;
	}

	public void closeMapping() throws MappingInitializationException
	{
		// the component holds no resources of the platform
	}
}
