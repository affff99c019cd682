package de.galvavia.mapping.sql;

import de.galvavia.exception.MappingExecutionException;
import de.galvavia.exception.MappingInitializationException;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.mapping.IMapping;
import de.galvavia.mapping.Mapping;
import de.galvavia.model.MappingDescription;
import de.galvavia.utils.DatabaseConnectionData;
import de.galvavia.utils.DatabaseHandler;
import de.galvavia.utils.array.StringArray;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MappingSQL.java
 * 
 * implements a mapping accessing a SQL database
 * 
 */
public class MappingSQL extends Mapping implements IMapping
{
	private String sqlQueryPattern;
	private String sqlSearchFragment;

	private DatabaseHandler dbMapping;

	/**
	 * Reads the mapping properties and opens the database connection right away, so a bad driver,
	 * URL or login fails construction rather than the first query. Only QueryPattern is required.
	 * ConditionFragment and the connection properties may be null and are passed on unchecked.
	 */
	public MappingSQL(MappingDescription mapDescr)
			throws MappingInitializationException
	{
		super(mapDescr);

		sqlQueryPattern = super.getPropertyByName("QueryPattern");
		if (sqlQueryPattern == null)
			throw new MappingInitializationException(
					"MappingInitializationException: Can't initialize SQL mapping "
							+ this.mapDescr.mappingName
							+ ". No query pattern specified.");

		sqlSearchFragment = super.getPropertyByName("ConditionFragment");

		/*
		 * open DB connection.
		 */
		String driver = super.getPropertyByName("Driver");
		String url = super.getPropertyByName("URL");
		String user = super.getPropertyByName("User");
		String password = super.getPropertyByName("Password");
		try
		{
			dbMapping = new DatabaseHandler(new DatabaseConnectionData(driver,
					url, user, password));
		} catch (Exception e)
		{
			throw new MappingInitializationException(
					"MappingInitializationException: Can't initialize SQL mapping "
							+ this.mapDescr.mappingName + "\n" + e.toString());
		}
	}

	/**
	 * Returns result set as list of objects
	 * 
	 * @param sqlResult
	 *            The result set returned from the database
	 * @param objecttype
	 *            Type of objects
	 * @param datasource
	 *            Source of objects
	 * @param idAttribute
	 *            Id attribute of objects
	 * @return List of the objects
	 */
	private ObjectInstances getObjectsFromSQLResult(ResultSet sqlResult,
			String objecttype, String datasource, String idAttribute)
			throws SQLException
	{
		HashMap<String, String> attributes;
		String s;
		int count;
		ResultSetMetaData sqlResultMetaData;
		int nrOfCols;
		ObjectInstances result;

		sqlResultMetaData = sqlResult.getMetaData();

		nrOfCols = sqlResultMetaData.getColumnCount();
		// An empty result set yields an empty collection, not null.
		result = new ObjectInstances(objecttype, datasource, idAttribute);
		/*
		 * Loop through all result rows
		 */
		while (sqlResult.next())
		{
			/*
			 * Create a new object instance
			 */
			attributes = new HashMap<String, String>();

			// Columns are 1-based. SQL NULL columns are skipped, so the attribute is absent rather
			// than mapped to null. Keys are column labels, which is the AS alias if one is given.
			// A repeated label keeps the value of the last such column.
			for (count = 1; count <= nrOfCols; count++)
			{
				/*
				 * Add attribute value to object attributes
				 */
				s = sqlResult.getString(count);
				if (sqlResult.wasNull())
					continue;

				attributes.put(sqlResultMetaData.getColumnLabel(count), s);
			}

			/*
			 * Add the instance to the result
			 */
			result.add(new ObjectInstance(objecttype, datasource, idAttribute,
					attributes));
		}

		return result;
	}

	@Override
	public ObjectInstances executeSingleMapping(
			MappingDescription mapDescr, ObjectInstance inputObjectInstance)
			throws MappingExecutionException
	{
		ObjectInstances result;
		ResultSet sqlResult = null;
		String query;

		try
		{
			// Values get ' doubled unless the object carries _%isQuery. executeQueryMapping sets
			// that marker so the rewritten query text goes in verbatim.
			query = replaceSQLPattern(inputObjectInstance.attributes,
					inputObjectInstance.getValue("_%isQuery") == null);

			/*
			 * Execute SQL query
			 */
			sqlResult = dbMapping.executeSelect(query);

			/*
			 * Generate the object list from the result set
			 */
			result = getObjectsFromSQLResult(sqlResult,
					mapDescr.outputObjectType, mapDescr.outputSource,
					mapDescr.outputIdAttribute);
		} catch (SQLException e)
		{
			throw new MappingExecutionException(
					"MappingExecutionException: SQL single mapping "
							+ mapDescr.mappingName + "\n" + e.toString());
		} finally
		{
			// sqlResult stays null when executeSelect itself failed. Otherwise the statement is
			// closed whether mapping succeeded or threw.
			if (sqlResult != null)
				dbMapping.closeStatement(sqlResult);
		}

		return result;
	}

	/**
	 * Runs one query for all inputs and turns each row into one pair. Column 1 must hold the input
	 * id. A column labelled _confidence gives the pair's confidence, defaulting to 1. Every other
	 * non-null column becomes an attribute of the output object. A non-numeric _confidence aborts
	 * the whole call with MappingExecutionException.
	 */
	public MappingResult executeBulkMapping(
			MappingDescription mapDescr, ObjectInstances inputObjectInstances)
			throws MappingExecutionException
	{
		MappingResult result;
		ResultSet sqlResult = null;
		ResultSetMetaData sqlResultMetaData;
		HashMap<String, String> attributes;
		ObjectInstance inputObject;
		String s;
		int count;
		int colnoConfidence;
		float confidence;
		int nrOfCols;
		StringArray domainAttrNames;

		try
		{
			domainAttrNames = new StringArray();
			result = new MappingResult(mapDescr.inputObjectType,
					mapDescr.inputSource, mapDescr.inputIdAttribute,
					mapDescr.outputObjectType, mapDescr.outputSource,
					mapDescr.outputIdAttribute);

			/*
			 * If there are no objects specified, return an empty mapping
			 * result.
			 */
			if (inputObjectInstances.size() == 0)
				return result;

			/*
			 * Execute SQL query
			 */
			sqlResult = dbMapping
					.executeSelect(replaceSQLPattern(inputObjectInstances
							.getAllAttributeValues(), false));

			/*
			 * Generate the object list from the result set
			 */
			sqlResultMetaData = sqlResult.getMetaData();
			nrOfCols = sqlResultMetaData.getColumnCount();

			/*
			 * First column from result should contain the id attribute
			 */
			domainAttrNames.add(sqlResultMetaData.getColumnName(1));

			/*
			 * Find column with name _confidence
			 */
			colnoConfidence = -1;
			// The label match is exact and case-sensitive, and the first matching column wins. The
			// row loop starts at column 2, so a _confidence in column 1 is read only as the id.
			for (count = 1; count <= nrOfCols; count++)
			{
				if (sqlResultMetaData.getColumnLabel(count).equals("_confidence"))
				{
					colnoConfidence = count;
					break;
				}
			}

			/*
			 * Loop through all result rows
			 */
			while (sqlResult.next())
			{
				/*
				 * Create a new object instance
				 */
				inputObject = new ObjectInstance(mapDescr.inputObjectType,
						mapDescr.inputSource, mapDescr.inputIdAttribute);

				// The pair refers to this new object, which holds only the id, not to the original
				// input instance.
				inputObject.setIdAttributeValue(sqlResult.getString(1));

				/*
				 * Create a new object instance
				 */
				attributes = new HashMap<String, String>();

				/*
				 * Scan all other columns
				 */
				confidence = 1;
				for (count = 2; count <= nrOfCols; count++)
				{

					/*
					 * Handle attribute _confidence separately
					 */
					if (count != colnoConfidence)
					{
						/*
						 * Handle all other attributes as object attributes
						 */
						s = sqlResult.getString(count);
						if (sqlResult.wasNull())
							continue;

						attributes.put(sqlResultMetaData.getColumnLabel(count),
								s);
					} else
					{
						/*
						 * Handle _confidence attribute
						 */
						s = sqlResult.getString(count);
						if (!sqlResult.wasNull())
							confidence = Float.parseFloat(s);
					}
				}

				/*
				 * Add the object instance
				 */
				result.addPair(inputObject, new ObjectInstance(
						mapDescr.outputObjectType, mapDescr.outputSource,
						mapDescr.outputIdAttribute, attributes), confidence, 1);
			}
		} catch (SQLException | NumberFormatException e)
		{
			throw new MappingExecutionException(
					"MappingExecutionException: SQL bulk mapping "
							+ mapDescr.mappingName + "\n" + e.toString());
		} finally
		{
			if (sqlResult != null)
				dbMapping.closeStatement(sqlResult);
		}
		return result;
	}

	/**
	 * Executes a query mapping
	 * 
	 * @param mapDescr
	 *            Description of the mapping
	 * @param query
	 *            Query
	 * @return Result objects
	 * @throws MappingExecutionException
	 *             Mapping execution error
	 */
	@Override
	public ObjectInstances executeQueryMapping(
			MappingDescription mapDescr, String query)
			throws MappingExecutionException
	{
		String[] split;
		StringBuffer queryRewrite;
		ObjectInstance dummyObject;
		int i;
		Object attr;

		// Splitting on [ and ] puts bracketed names at odd indices, e.g. "SELECT [a] FROM t" gives
		// {"SELECT ", "a", " FROM t"}. Each name is replaced by the execution property keyed
		// "[a]". Without such a property the bare name is kept and its brackets are dropped.
		// Unbalanced brackets shift this odd/even assignment.
		split = query.split("(\\[|\\])");
		queryRewrite = new StringBuffer();

		/*
		 * Append first element
		 */
		queryRewrite.append(split[0]);

		/*
		 * Examine all other odd elements for [...] groups and replace them with
		 * the matching execution property
		 */
		for (i = 1; i < split.length; i += 2)
		{
			if ((attr = executionProperties.get("[" + split[i] + "]")) == null)
				queryRewrite.append(split[i]);
			else
				queryRewrite.append((String) attr);

			// split drops trailing empty strings, so a query ending in ] has no element after its
			// last name.
			if (i + 1 < split.length)
				queryRewrite.append(split[i + 1]);
		}

		/*
		 * Create a dummy object to use it into executeSingleMapping
		 */
		dummyObject = new ObjectInstance(mapDescr.inputObjectType,
				mapDescr.inputSource, mapDescr.inputIdAttribute);
		// The rewritten text fills the [Query] placeholder of the configured pattern.
		dummyObject.setValue("Query", queryRewrite.toString());

		/*
		 * Mark the object as a query so its values are not quoted.
		 */
		dummyObject.setValue("_%isQuery", "1");

		return executeSingleMapping(mapDescr, dummyObject);
	}

	public ObjectInstances executeSearchMapping(
			MappingDescription mapDescr, String keywordString)
			throws MappingExecutionException
	{
		ObjectInstances result;
		ResultSet sqlResult = null;
		String query;

		try
		{
			// Keywords have ' doubled before they enter the search fragment.
			query = super.replaceSearchPattern(sqlQueryPattern,
					sqlSearchFragment, keywordString.replaceAll("'", "''"));

			/*
			 * Execute SQL query
			 */
			sqlResult = dbMapping.executeSelect(query);

			/*
			 * Generate the object list from the result set
			 */
			result = getObjectsFromSQLResult(sqlResult,
					mapDescr.outputObjectType, mapDescr.outputSource,
					mapDescr.outputIdAttribute);
		} catch (SQLException e)
		{
			throw new MappingExecutionException(
					"MappingExecutionException: SQL search mapping "
							+ mapDescr.mappingName + "\n" + e.toString());
		} finally
		{
			if (sqlResult != null)
				dbMapping.closeStatement(sqlResult);
		}

		return result;
	}

	@Override
	public MappingResult executeBulkMatcher(
			MappingDescription mapDescr, MappingResult mapping)
			throws MappingExecutionException
	{
		// TODO implement bulk matcher for SQL
		return null;
	}

	@Override
	public MappingResult executeBulkMatcherAll(
			MappingDescription mapDescr,
			ObjectInstances inputObjectInstances,
			ObjectInstances outputObjectInstances)
			throws MappingExecutionException
	{
		// TODO implement bulk matcher all for SQL
		return null;
	}

	@Override
	public MappingResult executeSingleMatcher(
			MappingDescription mapDescr, ObjectInstance leftObject,
			ObjectInstance rightObject) throws MappingExecutionException
	{
		// TODO currently not implemented
		return null;
	}

	@Override
	public ArrayList<String> executeQueryGenMapping(
			MappingDescription mapDescr, ObjectInstances inputObjectInstances)
			throws MappingExecutionException
	{
		throw new MappingExecutionException(
				"MappingExecutionException: Query generation is not supported for SQL.");
	}

	/**
	 * Replaces the mapping query pattern [&lt;Attribute name&gt;] with the
	 * values of the specified attributes.
	 * 
	 * @param attributes
	 *            HashMap with attributes
	 * @param quote
	 *            true if values have to be quoted
	 * @return String with completed query
	 */
	private String replaceSQLPattern(
			HashMap<String, String> attributes, boolean quote)
	{
		Iterator<String> it;
		String name;
		String value;
		String result;

		result = sqlQueryPattern;

		it = attributes.keySet().iterator();
		// Attribute names are used as regex text and match case-insensitively. quoteReplacement
		// keeps $ and \ in values literal. Placeholders with no matching attribute stay in the
		// query. A value that itself contains [other] can be replaced again by a later pass,
		// depending on HashMap order.
		while (it.hasNext())
		{
			name = it.next();
			// A null value becomes the text "null".
			value = String.valueOf(attributes.get(name));

			/*
			 * If requested, replace all ' with '' to avoid errors on database
			 * side.
			 */
			if (quote)
				value = value.replaceAll("'", "''");

			/*
			 * Replace all occurances of [name] in the query pattern with the
			 * value of the talked attribute.
			 */
			result = Pattern.compile("\\[" + name + "\\]",
					Pattern.CASE_INSENSITIVE).matcher(result)
					.replaceAll(Matcher.quoteReplacement(value));
		}

		/*
		 * Remove all line feeds from the output string.
		 */
		result = result.replaceAll("\n", " ");

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galvavia.mapping.Mapping#closeMapping()
	 */
	public void closeMapping() throws MappingInitializationException
	{
		try
		{
			dbMapping.closeDatabaseConnection();
		} catch (SQLException e)
		{
			throw new MappingInitializationException(e.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galvavia.mapping.Mapping#isInitialized()
	 */
	public boolean isInitialized() throws MappingInitializationException
	{
		try
		{
			// A failure of the liveness check itself is reported as
			// MappingInitializationException.
			return dbMapping.isDbConnectionsAlive();
		} catch (SQLException e)
		{
			throw new MappingInitializationException(
					"MappingSQL.isInitialized(): " + e.toString());
		}
	}
	@Override
	public HashMap<String, ObjectInstances> executeBulkQueryMapping(
			MappingDescription mappingDescription, ArrayList<String> query)
			throws MappingExecutionException
	{
		throw new MappingExecutionException(
				"MappingExecutionException: Bulk Query mapping is not supported for SQL.");
	}
}
