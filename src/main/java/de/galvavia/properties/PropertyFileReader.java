package de.galvavia.properties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * PropertyFileReader.java
 * This class reads a whole text file, given as a classpath resource (e.g. <code>/de/galvavia/config/...</code>)
 * or as a file path. Line breaks are kept.
 *
 */

public class PropertyFileReader {

	private String content;

	/**
	 * Reads the file: first looked up as a classpath resource, then in the file system.
	 * @param path resource name or file path
	 * @throws FileNotFoundException if neither a resource nor a file of this name exists
	 * @throws IOException if the file could not be read
	 */
	public PropertyFileReader(String path) throws FileNotFoundException, IOException
	{
		InputStream in = PropertyFileReader.class.getResourceAsStream(path);
		if (in == null)
			in = new FileInputStream(path);
		try
		{
			content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * @return the whole content of the file
	 */
	public String getContent()
	{
		return content;
	}
}
