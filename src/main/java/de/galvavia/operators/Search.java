package de.galvavia.operators;

import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.mapping.CacheDB;
import de.galvavia.mapping.Mapping;
import de.galvavia.mapping.MappingHandler;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.repository.ExecutionPlanner;
import de.galvavia.utils.DatabaseHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

/**
 * Search.java
 * Keyword search: through the search mappings of a logical source, or over the cached attributes of
 * object instances and aggregated objects. Keywords are separated by blanks and joined by OR; the word AND
 * joins the next keyword by AND (as the search mappings read them). A keyword matches an attribute value
 * that contains it, regardless of case.
 *
 */

public class Search
{
	private TypeChecker typeChecker;
	private MappingHandler mapHandler;
	private ExecutionPlanner execPlanner;
	private SetManipulation opsSet;
	private OperatorDB opsDB;
	private CacheDB cache;
	private DatabaseHandler dbHandler;

	public Search(OperatorDB opsDB, SetManipulation opsSet)
	{
		this.opsDB = opsDB;
		this.execPlanner = opsDB.execPlanner;
		this.mapHandler = opsDB.mapHandler;
		this.opsSet = opsSet;
		this.cache = opsDB.cache;
		this.dbHandler = cache.dbHandler;
		this.typeChecker = new TypeChecker(cache);
	}

	/**
	 * Runs every search mapping of the logical source objecttype@datasource with the keywords.
	 * @return the union of the objects found
	 */
	public ObjectInstancesId searchInstances(String objecttype, String datasource, String keywords) throws OperatorExecutionException
	{
		String[] searchMappings;
		try {
			searchMappings = execPlanner.getSearchMapping(objecttype, datasource);
		} catch (Exception e) {
			throw new OperatorExecutionException("OperatorExecutionException: operator searchInstances. Exception in getSearchMapping for objecttype "
				+ objecttype + " and datasource " + datasource + "\n" + e.toString());
		}
		if (searchMappings == null || searchMappings.length == 0)
			throw new OperatorExecutionException("OperatorExecutionException: operator searchInstances. Could not find search mapping for objecttype "
				+ objecttype + " and datasource " + datasource);

		ObjectInstancesId result = null;
		try {
			for (String searchMapping : searchMappings)
			{
				ObjectInstancesId mapResult = mapHandler.executeSearchMapping(keywords, searchMapping);
				result = (result == null) ? mapResult : opsSet.union(result, mapResult);
			}
		} catch (Exception e) {
			throw new OperatorExecutionException("OperatorExecutionException: operator searchInstances\n" + e.toString());
		}
		return result;
	}

	/**
	 * @param associatedMappings mapping results from the objects; an object also matches a keyword that an
	 *        attribute of an object it is mapped to contains
	 * @return the objects that match the keywords
	 */
	public ObjectInstancesId searchInstances(ObjectInstancesId objects, String keywords, MappingResultId[] associatedMappings) throws OperatorExecutionException, WrongTypeException
	{
		for (MappingResultId mapResult : associatedMappings)
			typeChecker.typeCheck("Operator searchInstances: the domain of an associated mapping result differs from the objects",
				objects, new ObjectInstancesId(mapResult.inputLDSId));
		String condition = condition(keywords,
			"exists (select 1 from attribute a where a.attr_objectid_fk = o.opmr_inputobjectid_fk and [like])"
			+ " or exists (select 1 from op_mapresult m join attribute a on (a.attr_objectid_fk = m.opmr_outputobjectid_fk)"
			+ " where m.opmr_flag = 1 and m.opmr_inputobjectid_fk = o.opmr_inputobjectid_fk and [like])");
		try {
			opsDB.storeObjectInstances(objects, 0, true);
			for (MappingResultId mapResult : associatedMappings)
				opsDB.storeMappingResult(mapResult, 1, false, false, false, false);
			ResultSet sqlResult = dbHandler.executeSelect("select distinct o.opmr_inputobjectid_fk from op_mapresult o where o.opmr_flag = 0 and ("
				+ condition + ")");
			ObjectInstancesId result = cache.convertResultsetToObjectInstancesId(sqlResult, objects.ldsId);
			dbHandler.closeStatement(sqlResult);
			return result;
		} catch (SQLException e) {
			throw new OperatorExecutionException("Operator searchInstances: Could not execute query.\n" + e.toString());
		}
	}

	/**
	 * @return the same groups of which an object or a fused attribute matches the keywords
	 */
	public AggregatedObjectsId searchInstances(AggregatedObjectsId aggObjects, String keywords) throws OperatorExecutionException
	{
		String condition = condition(keywords,
			"exists (select 1 from op_mapresult g join attribute a on (a.attr_objectid_fk = g.opmr_inputobjectid_fk)"
			+ " where g.opmr_flag = 0 and g.opmr_inputsameid_fk = o.opmr_inputsameid_fk and [like])"
			+ " or exists (select 1 from attribute_fused a where a.attr_varid_fk = " + aggObjects.attrVarId
			+ " and a.attr_sameid_fk = o.opmr_inputsameid_fk and [like])");
		try {
			opsDB.storeAggregatedObjects(aggObjects, 0, true);
			ResultSet sqlResult = dbHandler.executeSelect("select distinct o.opmr_inputsameid_fk from op_mapresult o where o.opmr_flag = 0 and ("
				+ condition + ")");
			HashSet<Integer> sameIds = new HashSet<Integer>();
			while (sqlResult.next())
				sameIds.add(sqlResult.getInt(1));
			dbHandler.closeStatement(sqlResult);

			AggregatedObjectsId result = new AggregatedObjectsId(aggObjects.objecttypeId);
			result.attrVarId = aggObjects.attrVarId;
			result.addAggregatedObjects(aggObjects, sameIds, false);
			return result;
		} catch (SQLException e) {
			throw new OperatorExecutionException("Operator searchInstances: Could not execute query.\n" + e.toString());
		}
	}

	/**
	 * @param fragment the SQL condition for one keyword, <code>[like]</code> standing for the test of an
	 *        attribute value <code>a.attr_value</code>
	 * @return the conditions of all keywords joined by OR, or by AND after the word AND
	 */
	private String condition(String keywords, String fragment) throws OperatorExecutionException
	{
		StringBuffer condition = new StringBuffer();
		String logicOperator = " OR ";
		for (String keyword : keywords.trim().split(" +"))
		{
			if (keyword.equals(Mapping.SEARCH_AND) || keyword.equals(Mapping.SEARCH_OR))
			{
				logicOperator = keyword.equals(Mapping.SEARCH_AND) ? " AND " : " OR ";
				continue;
			}
			if (keyword.length() == 0)
				continue;
			if (condition.length() > 0)
				condition.append(logicOperator);
			logicOperator = " OR ";
			String like = "lower(a.attr_value) like lower('%" + keyword.replace("\\", "\\\\").replace("'", "''") + "%')";
			condition.append("(").append(fragment.replace("[like]", like)).append(")");
		}
		if (condition.length() == 0)
			throw new OperatorExecutionException("OperatorExecutionException: operator searchInstances. No keywords given.");
		return condition.toString();
	}
}
