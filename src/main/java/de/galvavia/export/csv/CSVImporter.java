package de.galvavia.export.csv;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.DataImportException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.export.ObjectDB;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * CSV importing into the cache for the layouts written by CSVExporter (with
 * title row and the separator CSVExporter.SEPARATOR).
 */
public class CSVImporter
{
	private CacheDB cache;
	private ObjectDB objectDB;

	public CSVImporter(ObjectDB objectDB, CacheDB cache)
	{
		this.objectDB = objectDB;
		this.cache = cache;
	}

	/**
	 * Imports object instances: the title row names the object type and the
	 * attributes, the data source of the first row is the one of all objects.
	 */
	public ObjectInstancesId importObjectInstancesFromCSV(Reader in)
			throws CacheExecutionException, UnknownSourceException, DataImportException
	{
		ArrayList<ArrayList<String>> rows = readRows(in, 2);
		ArrayList<String> title = rows.get(0);
		String objectType = title.get(0);
		String dataSource = rows.get(1).get(0);
		String idAttribute = idAttribute(objectType, dataSource);

		ObjectInstances obj = new ObjectInstances(objectType, dataSource, idAttribute);
		for (int count = 1; count < rows.size(); count++)
		{
			ObjectInstance o = new ObjectInstance(objectType, dataSource, idAttribute);
			setValues(o, title, rows.get(count), 1, title.size());
			obj.add(o);
		}
		return this.objectDB.importObjectInstances2(obj, true);
	}

	/**
	 * Imports a mapping result: one correspondence a row, the cell
	 * <code>range=type</code> of the title row starts the range part, the last
	 * two cells are confidence and occurrence.
	 */
	public MappingResultId importMappingResultFromCSV(Reader in)
			throws CacheExecutionException, UnknownSourceException, DataImportException
	{
		ArrayList<ArrayList<String>> rows = readRows(in, 2);
		ArrayList<String> title = rows.get(0);
		int range = rangeColumn(title);
		String domainObjectType = title.get(0);
		String rangeObjectType = title.get(range).substring(CSVExporter.RANGE.length());
		String domainDataSource = rows.get(1).get(0);
		String rangeDataSource = cell(rows.get(1), range);
		String domainIdAttribute = idAttribute(domainObjectType, domainDataSource);
		String rangeIdAttribute = idAttribute(rangeObjectType, rangeDataSource);

		MappingResult map = new MappingResult(domainObjectType, domainDataSource, domainIdAttribute,
				rangeObjectType, rangeDataSource, rangeIdAttribute);
		for (int count = 1; count < rows.size(); count++)
		{
			ArrayList<String> row = rows.get(count);
			ObjectInstance domainO = new ObjectInstance(domainObjectType, domainDataSource, domainIdAttribute);
			setValues(domainO, title, row, 1, range);
			ObjectInstance rangeO = new ObjectInstance(rangeObjectType, rangeDataSource, rangeIdAttribute);
			setValues(rangeO, title, row, range + 1, title.size() - 2);
			map.addPair(domainO, rangeO, confidence(row, title.size() - 2), number(row, title.size() - 1));
		}
		return this.objectDB.importMappingResult2(map, true);
	}

	/**
	 * Sets the attributes named in the cells from..to-1 of the title row to
	 * the values of the row; empty cells are absent attributes.
	 */
	private void setValues(ObjectInstance obj, ArrayList<String> title, ArrayList<String> row, int from, int to)
	{
		for (int count = from; count < to; count++)
		{
			if (cell(row, count).length() > 0)
				obj.setValue(title.get(count), cell(row, count));
		}
	}

	private String idAttribute(String objectType, String dataSource) throws UnknownSourceException
	{
		return this.cache.idAttributes[this.cache.getLdsId(objectType, dataSource)];
	}

	private int rangeColumn(ArrayList<String> title) throws DataImportException
	{
		for (int count = 1; count < title.size(); count++)
		{
			if (title.get(count).startsWith(CSVExporter.RANGE))
				return count;
		}
		throw new DataImportException("DataImportException: no range object type (" + CSVExporter.RANGE
				+ "...) in the title row.");
	}

	private String cell(ArrayList<String> row, int index)
	{
		return index < row.size() ? row.get(index) : "";
	}

	private float confidence(ArrayList<String> row, int index) throws DataImportException
	{
		try
		{
			return Float.valueOf(cell(row, index));
		} catch (NumberFormatException e)
		{
			throw new DataImportException("DataImportException: wrong confidence in CSV row " + row + ".");
		}
	}

	private int number(ArrayList<String> row, int index) throws DataImportException
	{
		try
		{
			return Integer.valueOf(cell(row, index));
		} catch (NumberFormatException e)
		{
			throw new DataImportException("DataImportException: wrong number in CSV row " + row + ".");
		}
	}

	/**
	 * Reads all rows of the input (cells split at the separator outside
	 * quotes, doubled quotes inside quotes are one quote).
	 * 
	 * @param minRows
	 *            Number of rows the input must have at least.
	 */
	private ArrayList<ArrayList<String>> readRows(Reader in, int minRows) throws DataImportException
	{
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		char separator = CSVExporter.SEPARATOR.charAt(0);
		try
		{
			BufferedReader reader = new BufferedReader(in);
			ArrayList<String> row = new ArrayList<String>();
			StringBuilder cell = new StringBuilder();
			boolean quoted = false;
			boolean empty = true;
			int c;
			while ((c = reader.read()) != -1)
			{
				if (quoted)
				{
					if (c != '"')
						cell.append((char) c);
					else
					{
						reader.mark(1);
						if (reader.read() == '"')
							cell.append('"');
						else
						{
							reader.reset();
							quoted = false;
						}
					}
				}
				else if (c == '"')
					quoted = true;
				else if (c == separator)
				{
					row.add(cell.toString());
					cell.setLength(0);
				}
				else if (c == '\n')
				{
					if (!empty) // a blank line is no row
					{
						row.add(cell.toString());
						rows.add(row);
					}
					row = new ArrayList<String>();
					cell.setLength(0);
					empty = true;
					continue;
				}
				else if (c != '\r')
					cell.append((char) c);
				else
					continue;
				empty = false;
			}
			if (!empty)
			{
				row.add(cell.toString());
				rows.add(row);
			}
		} catch (IOException e)
		{
			throw new DataImportException("DataImportException: Could not read CSV input.\n" + e.toString());
		}
		if (rows.size() < minRows)
			throw new DataImportException("DataImportException: CSV input without title row or objects.");
		return rows;
	}
}
