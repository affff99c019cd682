package de.galvavia.export.csv;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.export.ObjectDB;
import de.galvavia.export.java.AggregatedCorrespondence;
import de.galvavia.export.java.AggregatedObject;
import de.galvavia.export.java.AggregatedObjects;
import de.galvavia.export.java.Correspondence;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * CSV exporting for object instances, mapping results, aggregated objects and
 * aggregated mapping results. The layout mirrors the XML export: the first
 * cell of the title row holds the object type, the first cell of each row the
 * data source, the other cells the attribute values (an empty cell is an
 * absent attribute). The id attribute is always the first attribute column.
 * <ul>
 * <li>object instances: <code>type;id;attr...</code> /
 * <code>source;v;v...</code></li>
 * <li>mapping result, one row per correspondence:
 * <code>type;id;attr...;range=rangetype;id;attr...;conf;occ</code> /
 * <code>source;v...;rangesource;v...;0.95;1</code></li>
 * <li>aggregated objects, one row per object, rows of one aggregated object
 * share the number in column agg: <code>type;agg;attr...</code> /
 * <code>source;1;v...</code></li>
 * <li>aggregated mapping result, one row per pair of a domain and a range
 * object of each correspondence:
 * <code>type;agg;attr...;range=rangetype;agg;attr...;conf;occ</code></li>
 * </ul>
 * Cells holding the separator, a quote or a line break are quoted, quotes
 * inside are doubled.
 */
public class CSVExporter
{
	/** Separator of the Writer methods without a separator argument */
	public static final String SEPARATOR = ";";
	/** Prefix of the title cell that starts the range part of mapping results */
	public static final String RANGE = "range=";

	private ObjectDB objectDB;
	private int batchSize;
	private CacheDB cache;

	public CSVExporter(ObjectDB objectDB, CacheDB cache)
	{
		this.objectDB = objectDB;
		this.batchSize = objectDB.batchSize;
		this.cache = cache;
	}

	/**
	 * Exports the object instances with all their attributes.
	 */
	public void exportObjectInstancesToCSV(ObjectInstancesId obj, Writer out)
			throws IOException, CacheExecutionException
	{
		exportObjectInstances(obj, null, SEPARATOR, true, out);
	}

	/**
	 * Exports the object instances with the id attribute and the given
	 * attributes.
	 */
	public void exportObjectInstancesToCSV(ObjectInstancesId obj, ArrayList<String> attr, Writer out)
			throws IOException, CacheExecutionException
	{
		exportObjectInstances(obj, attr, SEPARATOR, true, out);
	}

	/**
	 * Exports the object instances.
	 * 
	 * @param separator
	 *            Separator of the cells.
	 * @param titleIncluded
	 *            true: the title row is written.
	 * @param onlyIdValue
	 *            true: only the id attribute is written.
	 */
	public void exportObjectInstancesToCSV(ObjectInstancesId obj, String separator, boolean titleIncluded,
			boolean onlyIdValue, Writer out) throws IOException, CacheExecutionException
	{
		exportObjectInstances(obj, onlyIdValue ? new ArrayList<String>() : null, separator, titleIncluded, out);
	}

	private void exportObjectInstances(ObjectInstancesId obj, ArrayList<String> attr, String separator,
			boolean titleIncluded, Writer out) throws IOException, CacheExecutionException
	{
		ArrayList<String> columns = columns(list(this.cache.idAttributes[obj.ldsId]),
				attr == null ? this.objectDB.getAllAttributes2(obj) : attr);
		ArrayList<String> row = new ArrayList<String>();
		if (titleIncluded)
		{
			row.add(this.cache.objecttypes[obj.ldsId]);
			row.addAll(columns);
			writeRow(row, separator, out);
		}
		int size = obj.size();
		for (int from = 0; from < size; from = from + this.batchSize)
		{
			ObjectInstances curr = this.objectDB.exportObjectInstances2(obj.extract(from, this.batchSize));
			for (ObjectInstance o : curr.objectInstances)
			{
				row.clear();
				addValues(row, o, columns);
				writeRow(row, separator, out);
			}
		}
		out.flush();
	}

	/**
	 * Exports the mapping result with all attributes of the domain and range
	 * objects.
	 */
	public void exportMappingResultToCSV(MappingResultId map, Writer out)
			throws IOException, CacheExecutionException
	{
		exportMappingResultToCSV(map, null, null, SEPARATOR, true, out);
	}

	/**
	 * Exports the mapping result with the id attributes and the given domain
	 * and range attributes.
	 */
	public void exportMappingResultToCSV(MappingResultId map, ArrayList<String> domainAttr,
			ArrayList<String> rangeAttr, Writer out) throws IOException, CacheExecutionException
	{
		exportMappingResultToCSV(map, domainAttr, rangeAttr, SEPARATOR, true, out);
	}

	/**
	 * Exports the mapping result.
	 * 
	 * @param separator
	 *            Separator of the cells.
	 * @param titleIncluded
	 *            true: the title row is written.
	 * @param onlyIdValues
	 *            true: only the id attributes are written.
	 */
	public void exportMappingResultToCSV(MappingResultId map, String separator, boolean titleIncluded,
			boolean onlyIdValues, Writer out) throws IOException, CacheExecutionException
	{
		exportMappingResultToCSV(map, onlyIdValues ? new ArrayList<String>() : null,
				onlyIdValues ? new ArrayList<String>() : null, separator, titleIncluded, out);
	}

	private void exportMappingResultToCSV(MappingResultId map, ArrayList<String> domainAttr,
			ArrayList<String> rangeAttr, String separator, boolean titleIncluded, Writer out)
			throws IOException, CacheExecutionException
	{
		ArrayList<String> domainColumns = columns(list(this.cache.idAttributes[map.inputLDSId]),
				domainAttr == null ? this.objectDB.getAllAttributes2(map, true) : domainAttr);
		ArrayList<String> rangeColumns = columns(list(this.cache.idAttributes[map.outputLDSId]),
				rangeAttr == null ? this.objectDB.getAllAttributes2(map, false) : rangeAttr);
		ArrayList<String> row = new ArrayList<String>();
		if (titleIncluded)
		{
			row.add(this.cache.objecttypes[map.inputLDSId]);
			row.addAll(domainColumns);
			row.add(RANGE + this.cache.objecttypes[map.outputLDSId]);
			row.addAll(rangeColumns);
			row.add("conf");
			row.add("occ");
			writeRow(row, separator, out);
		}

		// batches of correspondences as in the XML export
		HashMap<Integer, HashSet<CorrespondenceIds>> mapHash = map.getHashMap(true);
		int currSize = 0;
		int count = 0;
		int size = mapHash.size();
		MappingResultId currMap = new MappingResultId(map.inputLDSId, map.outputLDSId);
		for (int domainId : mapHash.keySet())
		{
			count++;
			for (CorrespondenceIds corr : mapHash.get(domainId))
			{
				currMap.correspondences.put(corr, map.correspondences.get(corr));
				currSize++;
			}
			if (currSize >= this.batchSize || count == size)
			{
				HashMap<ObjectInstance, HashSet<Correspondence>> curr = this.objectDB.exportMappingResult2Hash(currMap);
				for (ObjectInstance domain : curr.keySet())
				{
					for (Correspondence corr : curr.get(domain))
					{
						row.clear();
						addValues(row, domain, domainColumns);
						addValues(row, corr.getOutputObject(), rangeColumns);
						row.add(confidence(corr.getConfidence()));
						row.add(String.valueOf(corr.getOccurence()));
						writeRow(row, separator, out);
					}
				}
				currMap = new MappingResultId(map.inputLDSId, map.outputLDSId);
				currSize = 0;
			}
		}
		out.flush();
	}

	/**
	 * Exports the aggregated objects.
	 * 
	 * @param separator
	 *            Separator of the cells.
	 * @param titleIncluded
	 *            true: the title row is written.
	 * @param onlyPrimaryAttributeIdValue
	 *            true: only the id attributes are written.
	 */
	public void exportAggregatedObjectsToCSV(AggregatedObjectsId obj, String separator, boolean titleIncluded,
			boolean onlyPrimaryAttributeIdValue, Writer out)
			throws IOException, CacheExecutionException, UnknownVariableException
	{
		ArrayList<String> columns = columns(obj, onlyPrimaryAttributeIdValue ? null : this.objectDB.getAllAttributes2(obj), true);
		ArrayList<String> row = new ArrayList<String>();
		if (titleIncluded)
		{
			row.add(this.cache.objecttypesById[obj.objecttypeId]);
			row.add("agg");
			row.addAll(columns);
			writeRow(row, separator, out);
		}
		int size = obj.size();
		for (int from = 0; from < size; from = from + this.batchSize)
		{
			AggregatedObjects curr = this.objectDB.exportAggregatedObjects2(obj.extract(from, this.batchSize));
			for (AggregatedObject ao : curr.objects)
			{
				for (ObjectInstance o : ao.objectInstances)
				{
					if (onlyPrimaryAttributeIdValue && o.getDatasource().isEmpty())
						continue; // the fused attributes: no id value
					row.clear();
					addValues(row, o, String.valueOf(ao.sameId), columns);
					writeRow(row, separator, out);
				}
			}
		}
		out.flush();
	}

	/**
	 * Exports the aggregated mapping result.
	 * 
	 * @param separator
	 *            Separator of the cells.
	 * @param titleIncluded
	 *            true: the title row is written.
	 * @param onlyPrimaryAttributeIdValues
	 *            true: only the id attributes are written.
	 */
	public void exportAggregatedMappingResultToCSV(AggregatedMappingResultId map, String separator,
			boolean titleIncluded, boolean onlyPrimaryAttributeIdValues, Writer out)
			throws IOException, CacheExecutionException
	{
		ArrayList<String> domainColumns = columns(map.inputObjects,
				onlyPrimaryAttributeIdValues ? null : this.objectDB.getAllAttributes2(map, true), false);
		ArrayList<String> rangeColumns = columns(map.outputObjects,
				onlyPrimaryAttributeIdValues ? null : this.objectDB.getAllAttributes2(map, false), false);
		ArrayList<String> row = new ArrayList<String>();
		if (titleIncluded)
		{
			row.add(this.cache.objecttypesById[map.inputObjecttypeId]);
			row.add("agg");
			row.addAll(domainColumns);
			row.add(RANGE + this.cache.objecttypesById[map.outputObjecttypeId]);
			row.add("agg");
			row.addAll(rangeColumns);
			row.add("conf");
			row.add("occ");
			writeRow(row, separator, out);
		}

		// batches of correspondences as in the XML export, numbers for the aggregated objects
		int domainNo = 0;
		int rangeNo = 0;
		HashMap<Integer, HashSet<CorrespondenceIds>> mapHash = map.getHashMap(true);
		int currSize = 0;
		int count = 0;
		int size = mapHash.size();
		AggregatedMappingResultId currMap = new AggregatedMappingResultId(map.inputObjecttypeId, map.outputObjecttypeId);
		for (int domainId : mapHash.keySet())
		{
			count++;
			for (CorrespondenceIds corr : mapHash.get(domainId))
			{
				currMap.correspondences.put(corr, map.correspondences.get(corr));
				currMap.inputObjects.addAggregatedObject(map.inputObjects, domainId, domainId);
				currMap.outputObjects.addAggregatedObject(map.outputObjects, corr.rangeId, corr.rangeId);
				currSize++;
			}
			if (currSize >= this.batchSize || count == size)
			{
				HashMap<AggregatedObject, HashSet<AggregatedCorrespondence>> curr =
						this.objectDB.exportAggregatedMappingResult2Hash(currMap);
				for (AggregatedObject domain : curr.keySet())
				{
					domainNo++;
					for (AggregatedCorrespondence corr : curr.get(domain))
					{
						rangeNo++;
						for (ObjectInstance d : domain.objectInstances)
						{
							for (ObjectInstance r : corr.getOutputObject().objectInstances)
							{
								row.clear();
								addValues(row, d, String.valueOf(domainNo), domainColumns);
								addValues(row, r, String.valueOf(rangeNo), rangeColumns);
								row.add(confidence(corr.getConfidence()));
								row.add(String.valueOf(corr.getOccurence()));
								writeRow(row, separator, out);
							}
						}
					}
				}
				currMap = new AggregatedMappingResultId(map.inputObjecttypeId, map.outputObjecttypeId);
				currSize = 0;
			}
		}
		out.flush();
	}

	/**
	 * Columns of aggregated objects: the id attributes of their logical data
	 * sources, then the attributes without the data source prefix that
	 * ObjectDB.getAllAttributes2 puts in front, and with fused true the fused
	 * attributes of the aggregated objects (the rows of an aggregated mapping
	 * result do not hold them, as its XML does not).
	 */
	private ArrayList<String> columns(AggregatedObjectsId obj, ArrayList<String> qualifiedAttr, boolean fused)
	{
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> attr = new ArrayList<String>();
		for (int ldsId : obj.lds2Object.keySet())
		{
			ids.add(this.cache.idAttributes[ldsId]);
			if (qualifiedAttr != null)
			{
				String prefix = this.cache.datasources[ldsId] + ".";
				for (String name : qualifiedAttr)
					if (name.startsWith(prefix))
						attr.add(name.substring(prefix.length()));
			}
		}
		if (qualifiedAttr != null && fused)
			for (String name : qualifiedAttr)
				if (name.indexOf('.') < 0) // a fused attribute, written in the row without data source
					attr.add(name);
		return columns(ids, attr);
	}

	/**
	 * @return The given id attributes followed by the other attributes, each
	 *         name once.
	 */
	private ArrayList<String> columns(ArrayList<String> ids, ArrayList<String> attr)
	{
		ArrayList<String> result = new ArrayList<String>();
		for (String name : ids)
			if (!result.contains(name))
				result.add(name);
		for (String name : attr)
			if (!result.contains(name))
				result.add(name);
		return result;
	}

	private ArrayList<String> list(String name)
	{
		ArrayList<String> result = new ArrayList<String>();
		result.add(name);
		return result;
	}

	private void addValues(ArrayList<String> row, ObjectInstance obj, ArrayList<String> columns)
	{
		row.add(obj.getDatasource());
		for (String name : columns)
			row.add(obj.getValue(name));
	}

	private void addValues(ArrayList<String> row, ObjectInstance obj, String aggNo, ArrayList<String> columns)
	{
		row.add(obj.getDatasource());
		row.add(aggNo);
		for (String name : columns)
			row.add(obj.getValue(name));
	}

	/**
	 * Confidence with two decimals, as in the XML export.
	 */
	private String confidence(float confidence)
	{
		int conf = Math.round(confidence * 100);
		return String.valueOf(conf / 100) + "." + (conf % 100 < 10 ? "0" : "") + String.valueOf(conf % 100);
	}

	private void writeRow(ArrayList<String> row, String separator, Writer out) throws IOException
	{
		for (int i = 0; i < row.size(); i++)
		{
			if (i > 0)
				out.write(separator);
			String cell = row.get(i) == null ? "" : row.get(i);
			if (cell.contains(separator) || cell.contains("\"") || cell.contains("\n") || cell.contains("\r"))
				cell = "\"" + cell.replace("\"", "\"\"") + "\"";
			out.write(cell);
		}
		out.write("\n");
	}
}
