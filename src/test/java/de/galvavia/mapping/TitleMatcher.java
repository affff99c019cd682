package de.galvavia.mapping;

import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.mapping.java.SingleMatcher;
import de.galvavia.model.MappingDescription;

/**
 * A user's matcher as a Java mapping calls it: two publications match when their titles are equal
 * in letters and digits. Counts its calls.
 */
public class TitleMatcher implements SingleMatcher
{
	/**
	 * The counter is static and never reset, so tests compare its value before and after a call.
	 */
	public static int calls;

	public MappingResult executeSingleMatcher(MappingDescription md, ObjectInstance left, ObjectInstance right)
	{
		calls++;
		MappingResult result = new MappingResult(md.inputObjectType, md.inputSource, md.inputIdAttribute,
			md.outputObjectType, md.outputSource, md.outputIdAttribute);
		// When the titles differ, the result stays empty.
		if (normal(left.getValue("title")).equals(normal(right.getValue("title"))))
			result.addPair(left, right, 1f, 1);
		return result;
	}

	private static String normal(String title)
	{
		// For example, "Codd's Model" becomes "coddsmodel". A null title throws
		// NullPointerException.
		return title.toLowerCase().replaceAll("[^a-z0-9]", "");
	}
}
