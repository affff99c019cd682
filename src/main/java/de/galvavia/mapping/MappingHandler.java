package de.galvavia.mapping;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.CacheInitializationException;
import de.galvavia.exception.IncompleteMappingHandlerInitializationException;
import de.galvavia.exception.MappingExecutionException;
import de.galvavia.exception.MappingHandlerInitializationException;
import de.galvavia.exception.MappingInitializationException;
import de.galvavia.exception.RepositoryOperationException;
import de.galvavia.exception.UnknownMappingException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.mapping.java.MappingJava;
import de.galvavia.mapping.sql.MappingSQL;
import de.galvavia.mapping.xml.MappingXMLDB;
import de.galvavia.mapping.xml.MappingXMLFile;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.CorrespondenceMeta;
import de.galvavia.model.MappingDescription;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.repository.RepositoryHandler;
import de.galvavia.utils.ClassResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * MappingHandler.java
 * Creates a Mapping for every mapping description of the active source-mapping model
 * and executes them, keeping their results in the cache (MappingExecutionDB).
 *
 */
public class MappingHandler {

	/** Separates the name of a mapping from its parameter (name#param), see MappingDescription.setParamString */
	public static final String MAPPARAMSEP = "#";

	/** Execution types of the mapping resources */
	private static final String EXEC_SQL = "sql", EXEC_XMLFILE = "xmlfile", EXEC_XMLDB = "xmldb", EXEC_JAVA = "java";

	private MappingExecutionDB mapExecDB;
	private ClassResolver classResolver;

	/** The mappings of the active model by name */
	private LinkedHashMap<String, Mapping> mappings;

	/**
	 * Creates the mappings of the active source-mapping model and stores them in the cache.
	 * @param reposHandler the repository
	 * @param mapExecDB the cache access for mapping execution
	 * @param configFile name of the ini-file
	 * @param classResolver loads the classes of Java mappings
	 * @throws IncompleteMappingHandlerInitializationException if some mappings could not be created; all others are ready
	 */
	public MappingHandler(RepositoryHandler reposHandler, MappingExecutionDB mapExecDB, String configFile, ClassResolver classResolver)
			throws MappingHandlerInitializationException, IncompleteMappingHandlerInitializationException, CacheInitializationException {
		this.mapExecDB = mapExecDB;
		this.classResolver = classResolver;
		this.mappings = new LinkedHashMap<String, Mapping>();

		StringBuffer failed = new StringBuffer();
		try {
			for (MappingDescription mapDescr : reposHandler.getAllMappingDescriptions()) {
				Mapping mapping;
				try {
					mapping = createMapping(mapDescr);
				} catch (MappingInitializationException e) {
					failed.append("\n" + mapDescr.mappingName + ": " + e.getMessage());
					continue;
				}
				mapExecDB.storeMapping(mapping);
				mappings.put(mapDescr.mappingName, mapping);
			}
			// the cache knows the logical sources only now that the mappings are stored
			mapExecDB.cache.initDatasources(reposHandler.getAllLogicalSourceDescriptions());
		} catch (RepositoryOperationException e) {
			throw new MappingHandlerInitializationException("MappingHandlerInitializationException: Could not read the mapping descriptions.\n"
					+ e.toString());
		}
		if (failed.length() > 0) {
			throw new IncompleteMappingHandlerInitializationException("IncompleteMappingHandlerInitializationException: "
					+ "Could not initialize mappings:" + failed);
		}
	}

	/**
	 * Creates the mapping for a description by its execution type.
	 */
	private Mapping createMapping(MappingDescription mapDescr) throws MappingInitializationException {
		String type = mapDescr.executionType == null ? "" : mapDescr.executionType.trim();
		if (type.equalsIgnoreCase(EXEC_SQL)) {
			return new MappingSQL(mapDescr);
		} else if (type.equalsIgnoreCase(EXEC_XMLFILE)) {
			return new MappingXMLFile(mapDescr);
		} else if (type.equalsIgnoreCase(EXEC_XMLDB)) {
			return new MappingXMLDB(mapDescr);
		} else if (type.equalsIgnoreCase(EXEC_JAVA)) {
			return new MappingJava(mapDescr, classResolver);
		}
		throw new MappingInitializationException("MappingInitializationException: Unknown execution type '" + type + "'.");
	}

	/**
	 * Returns the mapping of the given name; a parameter after MAPPARAMSEP is set in its description
	 * (no parameter: null), it keys the results in the cache.
	 * @param mapName name of the mapping, optionally followed by MAPPARAMSEP and a parameter
	 * @throws UnknownMappingException
	 */
	public Mapping getMapping(String mapName) throws UnknownMappingException {
		String[] nameParam = mapName.split(Pattern.quote(MAPPARAMSEP), 2);
		Mapping mapping = mappings.get(nameParam[0]);
		if (mapping == null) {
			throw new UnknownMappingException("UnknownMappingException: Unknown mapping " + nameParam[0] + ".");
		}
		mapping.mapDescr.setParamString(nameParam.length > 1 ? nameParam[1] : null);
		return mapping;
	}

	public boolean containsMapping(String mapName) {
		return mappings.containsKey(mapName.split(Pattern.quote(MAPPARAMSEP), 2)[0]);
	}

	/**
	 * @return the descriptions of all loaded mappings
	 */
	public MappingDescription[] getAllMappings() {
		MappingDescription[] result = new MappingDescription[mappings.size()];
		int count = 0;
		for (Mapping mapping : mappings.values()) {
			result[count++] = mapping.mapDescr;
		}
		return result;
	}

	/**
	 * @return true if every mapping is initialized
	 */
	public boolean isMappingsInitialized() throws MappingHandlerInitializationException {
		try {
			for (Mapping mapping : mappings.values()) {
				if (!mapping.isInitialized()) {
					return false;
				}
			}
			return true;
		} catch (MappingInitializationException e) {
			throw new MappingHandlerInitializationException("MappingHandlerInitializationException: " + e.getMessage());
		}
	}

	/**
	 * Closes every mapping, also when one of them fails.
	 */
	public void closeAllMappings() throws MappingHandlerInitializationException {
		StringBuffer failed = new StringBuffer();
		for (Mapping mapping : mappings.values()) {
			try {
				mapping.closeMapping();
			} catch (MappingInitializationException e) {
				failed.append("\n" + mapping.mapDescr.mappingName + ": " + e.getMessage());
			}
		}
		if (failed.length() > 0) {
			throw new MappingHandlerInitializationException("MappingHandlerInitializationException: Could not close mappings:" + failed);
		}
	}

	public void setClassResolver(ClassResolver classResolver) {
		this.classResolver = classResolver;
	}

	public ClassResolver getClassResolver() {
		return classResolver;
	}

	/**
	 * Sets the cache mode: MappingExecutionDB.CACHEMODE_ON (cached results are read), _OFF (executed again,
	 * former results replaced) or _ADD (executed again, results added).
	 */
	public void setCache(int mode) {
		mapExecDB.setCache(mode);
	}

	/**
	 * Executes an id mapping for the input objects whose results are not in the cache, in parts of
	 * safePointSize objects if it is set, and returns the correspondences of all input objects from the cache.
	 */
	public MappingResultId executeIdMapping2(ObjectInstancesId inputObjects, String mapName)
			throws MappingExecutionException, UnknownMappingException, UnknownSourceException {
		Mapping mapping = getMapping(mapName);
		if (inputObjects.ldsId != mapping.inputLDSId) {
			throw new MappingExecutionException("MappingExecutionException: Mapping " + mapName + " does not take objects of "
					+ mapExecDB.cache.objecttypes[inputObjects.ldsId] + "@" + mapExecDB.cache.datasources[inputObjects.ldsId] + ".");
		}
		try {
			ObjectInstancesId todo = mapExecDB.getInputObjects(inputObjects, mapping);
			if (todo.size() > 0) {
				ArrayList<ObjectInstancesId> parts = new ArrayList<ObjectInstancesId>();
				if (mapping.mapDescr.safePointSize > 0) {
					parts = todo.split(mapping.mapDescr.safePointSize);
				} else {
					parts.add(todo);
				}
				for (ObjectInstancesId part : parts) {
					MappingResult mapResult = mapping.executeIdMapping(mapExecDB.objectDB.exportObjectInstances2(part));
					mapExecDB.storeMappingResult(part, mapResult, mapping, false);
				}
			}
			return mapExecDB.loadMappingResult(inputObjects, mapping, false);
		} catch (CacheExecutionException e) {
			throw new MappingExecutionException("MappingExecutionException: Mapping " + mapName + "\n" + e.toString());
		}
	}

	/**
	 * Executes a matcher on the pairs whose results are not in the cache and returns the matched pairs from the cache.
	 * A bulk matcher that matches all (isMatchAll) gets the domain and the range of these pairs.
	 */
	public MappingResultId executeMatcher(MappingResultId inputMapping, String matcherName)
			throws MappingExecutionException, UnknownMappingException, CacheExecutionException {
		Mapping mapping = getMapping(matcherName);
		MappingResultId todo = mapExecDB.getInputMapping(inputMapping, mapping);
		if (todo.size() > 0) {
			MappingResult mapResult;
			if (mapping.mapDescr.isBulkMapping && mapping.mapDescr.isMatchAll) {
				mapResult = mapping.executeBulkMatcherAll(mapping.mapDescr, mapExecDB.objectDB.exportObjectInstances2(todo.domain()),
						mapExecDB.objectDB.exportObjectInstances2(todo.range()));
			} else {
				mapResult = mapping.executeMatcher(mapExecDB.objectDB.exportMappingResult2(todo));
			}
			mapExecDB.storeMatcherResult(todo, mapResult, mapping);
		}
		return mapExecDB.loadMatcherResult(inputMapping, mapping);
	}

	/**
	 * Executes a matcher on every pair of left and right objects.
	 */
	public MappingResultId executeMatcher(ObjectInstancesId leftObjects, ObjectInstancesId rightObjects, String matcherName)
			throws MappingExecutionException, UnknownMappingException, CacheExecutionException {
		MappingResultId pairs = new MappingResultId(leftObjects.ldsId, rightObjects.ldsId);
		for (int left : leftObjects.objects) {
			for (int right : rightObjects.objects) {
				pairs.correspondences.put(new CorrespondenceIds(left, right), new CorrespondenceMeta());
			}
		}
		return executeMatcher(pairs, matcherName);
	}

	/**
	 * Executes a query mapping unless its result for the query is in the cache.
	 */
	public ObjectInstancesId executeQueryMapping(String query, String mapName)
			throws MappingExecutionException, UnknownMappingException, CacheExecutionException {
		Mapping mapping = getMapping(mapName);
		ObjectInstancesId result = mapExecDB.getQueryResult(query, mapping, false);
		if (result.size() > 0) {
			return result;
		}
		mapExecDB.storeQueryMappingResult(query, mapping.executeQueryMapping(mapping.mapDescr, query), mapping);
		return mapExecDB.getQueryResult(query, mapping, true);
	}

	/**
	 * Executes a bulk query mapping for all queries and returns the union of their results.
	 */
	public ObjectInstancesId executeBulkQueryMapping(ArrayList<String> queries, String mapName)
			throws MappingExecutionException, UnknownMappingException, CacheExecutionException {
		Mapping mapping = getMapping(mapName);
		HashMap<String, ObjectInstances> results = mapping.executeBulkQueryMapping(mapping.mapDescr, queries);
		ObjectInstancesId result = new ObjectInstancesId(mapping.outputLDSId);
		for (String query : results.keySet()) {
			mapExecDB.storeQueryMappingResult(query, results.get(query), mapping);
			result.objects.addAll(mapExecDB.getQueryResult(query, mapping, true).objects);
		}
		return result;
	}

	/**
	 * Executes a search mapping for the keywords unless its result is in the cache.
	 */
	public ObjectInstancesId executeSearchMapping(String keywords, String mapName)
			throws MappingExecutionException, UnknownMappingException, CacheExecutionException {
		Mapping mapping = getMapping(mapName);
		ObjectInstancesId result = mapExecDB.getQueryResult(keywords, mapping, false);
		if (result.size() > 0) {
			return result;
		}
		mapExecDB.storeQueryMappingResult(keywords, mapping.executeSearchMapping(mapping.mapDescr, keywords), mapping);
		return mapExecDB.getQueryResult(keywords, mapping, true);
	}

	/**
	 * Generates queries from the input objects.
	 */
	public ArrayList<String> executeQueryGenMapping(ObjectInstancesId inputObjects, String mapName)
			throws MappingExecutionException, UnknownMappingException, CacheExecutionException {
		Mapping mapping = getMapping(mapName);
		return mapping.executeQueryGenMapping(mapExecDB.objectDB.exportObjectInstances2(inputObjects));
	}
}
