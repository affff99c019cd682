package de.galvavia.mapping.xml;

import de.galvavia.exception.MappingExecutionException;
import de.galvavia.exception.MappingInitializationException;
import de.galvavia.mapping.Mapping;
import de.galvavia.model.MappingDescription;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * (Abstract) Mapping component implementation for XML data sources
 * 
 * All XML related mapping components should extend this abstract class.
 * 
 * 
 */
public abstract class MappingXML extends Mapping
{
	public static final String XML_DOCTYPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	protected String queryPattern;
	protected String conditionFragment;

	/**
	 * Wait time read from the Interrupt property
	 */
	protected long wait;

	/**
	 * Creates an XML mapping component
	 * 
	 * @param mapDesc
	 *            Description of the mapping component
	 * @throws MappingInitializationException
	 */
	public MappingXML(MappingDescription mapDesc)
			throws MappingInitializationException
	{
		super(mapDesc);

		queryPattern = super.getPropertyByName("QueryPattern");
		// An empty pattern is rejected as well as a missing one.
		if (queryPattern == null || queryPattern.equals(""))
			throw new MappingInitializationException(
					"MappingInitializationException: Can't initialize mapping "
							+ mapDescr.mappingName
							+ ". No query pattern specified.");

		conditionFragment = super.getPropertyByName("ConditionFragment");

		wait = 0L;
		String interruptValue = super.getPropertyByName("Interrupt");
		// Interrupt must parse as an int. Otherwise NumberFormatException escapes the constructor
		// unwrapped. If Interrupt is absent or empty, wait stays 0.
		if (interruptValue != null && !interruptValue.equals(""))
			wait = new Integer(interruptValue).longValue();
	}

	/**
	 * Replaces the [Query] placeholder with the given query string
	 * 
	 * @param queryString
	 *            The query string to insert
	 * @return Executable query
	 * @throws MappingExecutionException
	 */
	protected String replaceQueryMappingPattern(String queryString)
			throws MappingExecutionException
	{
		String[][] attributes;

		// Row 0 holds names and row 1 holds values. quote is false, so the query text goes in
		// unchanged.
		attributes = new String[2][1];
		attributes[0][0] = "Query";
		attributes[1][0] = queryString;
		
		return replaceSingleMappingPattern(attributes, false);
	}

	/**
	 * Replaces placeholder values with the values of the attributes of one
	 * objectInstance
	 * 
	 * @param attributes
	 *            Attribute names (first row) and values (second row)
	 * @param quote
	 *            true if values have to be enclosed in single quotes (their
	 *            &amp; and ' are then written as entity references)
	 * @return Executable query
	 * @throws MappingExecutionException
	 */
	protected String replaceSingleMappingPattern(String[][] attributes, boolean quote)
			throws MappingExecutionException
	{
		String result = queryPattern;
		
		/*
		 * Replace all [x] with their corresponding values.
		 */
		for (int i = 0; i < attributes[0].length; i++)
		{
			// With quote, O'Neil & Co becomes 'O&apos;Neil &amp; Co'. & is escaped first so the
			// added &apos; is not escaped again. A null value becomes null.
			String replace = quote ? "'" + String.valueOf(attributes[1][i]).replace("&", "&amp;").replace("'", "&apos;") + "'" : String.valueOf(attributes[1][i]);
			// Names are regex text matched case-insensitively. quoteReplacement keeps $ and \ in
			// values literal.
			result = Pattern.compile("\\[" + attributes[0][i] + "\\]", Pattern.CASE_INSENSITIVE)
								 .matcher(result).replaceAll(Matcher.quoteReplacement(replace));
		}

		/*
		 * replace &semi with ;
		 */
		result = result.replaceAll("&semi", ";");

		// Both the &semi rewrite and this check run on the filled query. So &semi inside inserted
		// values also becomes ;, and a value containing QueryInstances suppresses the wrapper.
		result = checkForRootElement(result, "QueryInstances");

		System.out.println("query: " + result);

		return result;
	}

	/**
	 * Replaces placeholder values with the values of a bulk of objectInstances
	 * 
	 * @param attributes
	 *            Attribute names (first row) and comma separated value lists
	 *            (second row)
	 * @return Executable query
	 * @throws MappingExecutionException
	 */
	protected String replaceBulkMappingPattern(String[][] attributes)
			throws MappingExecutionException
	{
		String result = queryPattern;

		/*
		 * Replace all [x] with the list of values. The result is e.g.
		 * "'^x1$|^x2$|...|^xn$'".
		 */
		for (int i = 0; i < attributes[0].length; i++)
		{
			/*
			 * Remove all ', " and newlines from the attribute value and replace
			 * all , with the | operator.
			 */
			String replace = "'" + attributes[1][i]
					.replaceAll("'", "")
					.replaceAll("\"", "")
					.replaceAll("\n", "")
					.replaceAll(",","|") + "'";
			
			/*
			 * Anchor every value: the opening ' is followed by ^, the closing
			 * ' is preceded by $, and each | becomes $|^.
			 */
			char[] replaceCharArray;
			boolean isStart;
			
			// Quotes were stripped from the values, so only the two added ' remain. The first
			// opens with ^ and the second closes with $. E.g. list a,b gives 'a|b', then
			// '^a$|^b$'. An empty list gives '^$'.
			isStart = true;
			replaceCharArray = replace.toCharArray();
			replace = "";
			for (int j = 0; j < replaceCharArray.length; j++)
			{
				if (replaceCharArray[j] == '\'')
				{
					if (isStart)
						replace += "'^";
					else
						replace += "$'";
					isStart = !isStart;
				}
				else if (replaceCharArray[j] == '|')
				{
					replace += "$|^";
				}
				else
					replace += replaceCharArray[j];
			}
			
			/*
			 * Replace all occurances of [x] with their talked values.
			 */
			result = Pattern.compile("\\[" + attributes[0][i] + "\\]", Pattern.CASE_INSENSITIVE)
							 .matcher(result)
							 .replaceAll(Matcher.quoteReplacement(replace));
		}
		
		/*
		 * replace &semi with ;
		 */
		result = result.replaceAll("&semi", ";");

		result = checkForRootElement(result, "MappingResults");

		System.out.println("query: " + result);

		return result;
	}

	/**
	 * Wraps the query in the given root element, unless the query already
	 * contains the name of that element.
	 * 
	 * @param xQuery
	 *            The query to check
	 * @param rootElement
	 *            Name of the root element
	 * @return The query, wrapped in the root element if needed
	 */
	protected String checkForRootElement(String xQuery, String rootElement)
	{
		String result = xQuery;

		// rootElement is searched as a regex anywhere in the query, case-insensitively, so any
		// occurrence skips wrapping. The wrapped form is <MappingResults> { q }</MappingResults>.
		if (Pattern.compile(rootElement, Pattern.CASE_INSENSITIVE).matcher(
				xQuery).find() == false)
		{
			result = "<" + rootElement + "> { " + xQuery + " }</" + rootElement
					+ ">";
		}

		return result;
	}
}
