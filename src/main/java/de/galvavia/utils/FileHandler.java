package de.galvavia.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * FileHandler.java
 * This class wraps a file that is read line by line (<code>fileReaderHandler</code>)
 * or written (<code>fileWriterHandler</code>).
 *
 */

public class FileHandler {

	public File fileHandler;
	public BufferedReader fileReaderHandler;
	public PrintWriter fileWriterHandler;

	public FileHandler(String fileNameLoc)
	{
		this.fileHandler = new File(fileNameLoc);
	}

	/**
	 * @return true if the file exists and is readable
	 */
	public boolean canRead()
	{
		return fileHandler.isFile() && fileHandler.canRead();
	}

	/**
	 * Opens the file for reading.
	 * @return true if the file could be opened
	 */
	public boolean createInputFile()
	{
		try
		{
			fileReaderHandler = new BufferedReader(new FileReader(fileHandler));
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Creates (or overwrites) the file and opens it for writing.
	 * @return true if the file could be created
	 */
	public boolean createOutputFile()
	{
		try
		{
			fileWriterHandler = new PrintWriter(new FileWriter(fileHandler));
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public void closeInputFile()
	{
		try
		{
			if (fileReaderHandler != null)
				fileReaderHandler.close();
		}
		catch (IOException e)
		{
			// already closed
		}
	}

	public void closeOutputFile()
	{
		if (fileWriterHandler != null)
			fileWriterHandler.close();
	}

	public boolean deleteFile()
	{
		return fileHandler.delete();
	}

	public String getAbsolutePathName()
	{
		return fileHandler.getAbsolutePath();
	}

	public String getFileName()
	{
		return fileHandler.getName();
	}
}
