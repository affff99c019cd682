package de.galvavia.properties;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * PropertyIniReader.java
 * This class reads an ini file: <code>[section]</code> headers followed by <code>key=value</code> lines.
 * Lines starting with <code>;</code> or <code>#</code> are comments.
 *
 */

public class PropertyIniReader {

	private HashMap<String, Properties> sections = new HashMap<String, Properties>();

	public PropertyIniReader(String iniFile) throws FileNotFoundException, IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(iniFile));
		try
		{
			Properties section = null;
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
					continue;
				if (line.startsWith("[") && line.endsWith("]"))
				{
					section = getSection(line.substring(1, line.length() - 1).trim());
					sections.put(line.substring(1, line.length() - 1).trim(), section);
				}
				else if (section != null && line.indexOf('=') > 0)
				{
					int pos = line.indexOf('=');
					section.setProperty(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
				}
			}
		}
		finally
		{
			reader.close();
		}
	}

	/**
	 * @param name name of the section
	 * @return the keys and values of the section, empty if there is no such section
	 */
	public Properties getSection(String name)
	{
		Properties section = sections.get(name);
		return section == null ? new Properties() : section;
	}
}
