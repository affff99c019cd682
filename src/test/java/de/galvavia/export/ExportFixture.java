/*
 * Builds a cache, an object store and a mapping-execution store on the test ini, and makes two
 * logical sources known by storing one SQL mapping. It then supplies sample publications, authors
 * and a publication-author mapping result whose values contain XML and CSV special characters. The
 * text methods turn the Java export objects into canonical strings: attributes go through a
 * TreeMap and member lists are sorted. Tests can therefore compare results with assertEquals
 * whatever order the cache returns objects or attributes in.
 */
package de.galvavia.export;

import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import de.galvavia.TestConfig;
import de.galvavia.export.java.AggregatedCorrespondence;
import de.galvavia.export.java.AggregatedMappingResult;
import de.galvavia.export.java.AggregatedObject;
import de.galvavia.export.java.AggregatedObjects;
import de.galvavia.export.java.Correspondence;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.log.PerformanceLogger;
import de.galvavia.mapping.CacheDB;
import de.galvavia.mapping.Mapping;
import de.galvavia.mapping.MappingExecutionDB;
import de.galvavia.mapping.sql.MappingSQL;
import de.galvavia.model.LdsDescription;
import de.galvavia.model.MappingDescription;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.properties.PropertyIniReader;

/**
 * The cache as GalvaViaImpl builds it, with the logical sources RtPub@RtA (id key) and RtAuthor@RtC (id name)
 * made known through MappingExecutionDB.storeMapping, and data whose values need quoting in XML and CSV. Canonical texts of the Java objects compare what comes back.
 */
public class ExportFixture
{
	public CacheDB cache;
	public ObjectDB objectDB;
	public MappingExecutionDB execDB;
	public Mapping authors;

	/**
	 * The mapping is stored through execDB before initDatasources is called with an empty array,
	 * so RtPub@RtA and RtAuthor@RtC are known through that stored mapping and not through any
	 * source description.
	 */
	public ExportFixture() throws Exception
	{
		cache = new CacheDB(TestConfig.ini(), false, Logger.getLogger("test"));
		objectDB = new ObjectDB(cache, new PerformanceLogger("test"));
		execDB = new MappingExecutionDB(cache, objectDB);
		authors = mapping("rtAuthors", "RtAuthor", "RtC", "name", false);
		cache.initDatasources(new LdsDescription[0]);
	}

	/**
	 * The input side is fixed to RtPub@RtA keyed by key. The mappingCall is built from the
	 * database section of the ini with the constant pattern select 1, so that MappingSQL can be
	 * constructed; storing the mapping is what registers its sources.
	 */
	private Mapping mapping(String name, String outType, String outSource, String outId, boolean isSame) throws Exception
	{
		Properties db = new PropertyIniReader(TestConfig.ini()).getSection("database");
		MappingDescription d = new MappingDescription(name);
		d.mappingType = name;
		d.isSameMapping = isSame;
		d.inputObjectType = "RtPub";
		d.inputSource = "RtA";
		d.inputIdAttribute = "key";
		d.outputObjectType = outType;
		d.outputSource = outSource;
		d.outputIdAttribute = outId;
		d.mappingCall = "QueryPattern=select 1;Driver=" + db.getProperty("JDBC-Driver") + ";URL=" + db.getProperty("URL")
			+ ";User=" + db.getProperty("User") + ";Password=" + db.getProperty("Password");
		Mapping m = new MappingSQL(d);
		execDB.storeMapping(m);
		return m;
	}

	/**
	 * nameValues is read as name, value pairs, so object("X", "S", "id", "id", "1", "a", "b") sets
	 * id=1 and a=b. An odd count makes the last name read past the array and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static ObjectInstance object(String type, String source, String idAttr, String... nameValues)
	{
		ObjectInstance o = new ObjectInstance(type, source, idAttr);
		for (int i = 0; i < nameValues.length; i += 2)
			o.setValue(nameValues[i], nameValues[i + 1]);
		return o;
	}

	/**
	 * n must be 1 to 3 to index titles. For example, pub(2) gets key a2, a title with a semicolon,
	 * quotes and a newline, and year 2002.
	 */
	public ObjectInstance pub(int n)
	{
		String[] titles = { "Tom & Jerry <1>", "x;y \"q\"\nz", "plain" };
		return object("RtPub", "RtA", "key", "key", "a" + n, "title", titles[n - 1], "year", "200" + n);
	}

	public ObjectInstance author(int n)
	{
		// Only two distinct authors exist: n 1 gives Ann <A>, and every other n gives Bob;B.
		return object("RtAuthor", "RtC", "name", "name", n == 1 ? "Ann <A>" : "Bob;B", "mail", "m" + n);
	}

	public ObjectInstances pubs()
	{
		ObjectInstances result = new ObjectInstances("RtPub", "RtA", "key");
		for (int n = 1; n <= 3; n++)
			result.add(pub(n));
		return result;
	}

	/**
	 * Three pairs: a1 to Ann with 0.75 and occurrence 1, a1 to Bob with 0.5 and occurrence 2, and
	 * a2 to Ann with 1.0 and occurrence 1. Publication a3 gets no author.
	 */
	public MappingResult pubAuthors()
	{
		MappingResult result = new MappingResult("RtPub", "RtA", "key", "RtAuthor", "RtC", "name");
		result.addPair(pub(1), author(1), 0.75f, 1);
		result.addPair(pub(1), author(2), 0.5f, 2);
		result.addPair(pub(2), author(1), 1f, 1);
		return result;
	}

	/** In the cache: object instances. */
	public ObjectInstancesId pubIds() throws Exception
	{
		return objectDB.importObjectInstances2(pubs(), true);
	}

	public static String text(ObjectInstance o)
	{
		// The TreeMap orders attributes by name, so two instances with equal values give equal
		// text whatever order their own maps iterate in.
		return o.getDatasource() + new TreeMap<String, String>(o.attributes);
	}

	public static String text(AggregatedObject ao)
	{
		// A TreeSet orders the members and collapses equal ones, so the member order of the
		// aggregated object does not matter.
		TreeSet<String> members = new TreeSet<String>();
		for (ObjectInstance o : ao.objectInstances)
			members.add(text(o));
		return ao.getObjectType() + members;
	}

	private static String pair(String in, String out, float conf, int occ, boolean withOcc)
	{
		// Confidence is rounded to two decimals, so 0.75f gives " 0.75". String.format uses the
		// default locale, so the separator can differ between machines, but both sides of a
		// comparison are formatted alike. The occurrence is appended only when withOcc is set.
		return in + " -> " + out + String.format(" %.2f", conf) + (withOcc ? " " + occ : "");
	}

	public static String text(ObjectInstances obj)
	{
		ArrayList<String> all = new ArrayList<String>();
		for (ObjectInstance o : obj.objectInstances)
			all.add(text(o));
		// A null comparator sorts by natural String order.
		all.sort(null);
		return obj.getObjectType() + all;
	}

	public static String text(MappingResult map, boolean withOcc)
	{
		ArrayList<String> all = new ArrayList<String>();
		for (Correspondence c : map.correspondences)
			all.add(pair(text(c.getInputObject()), text(c.getOutputObject()), c.getConfidence(), c.getOccurence(), withOcc));
		all.sort(null);
		return map.getInputObjecttype() + "@" + map.getInputDatasource() + " " + map.getOutputObjecttype() + "@"
			+ map.getOutputDatasource() + all;
	}

	public static String text(AggregatedObjects agg)
	{
		ArrayList<String> all = new ArrayList<String>();
		for (AggregatedObject ao : agg.objects)
			all.add(text(ao));
		all.sort(null);
		return agg.getObjecttype() + all;
	}

	public static String text(AggregatedMappingResult map)
	{
		ArrayList<String> all = new ArrayList<String>();
		for (AggregatedCorrespondence c : map.correspondences)
			all.add(pair(text(c.getInputObject()), text(c.getOutputObject()), c.getConfidence(), c.getOccurence(), true));
		all.sort(null);
		// Unlike the other texts, this one carries no data sources, only the two object types.
		return map.getInputObjecttype() + " " + map.getOutputObjecttype() + all;
	}
}
