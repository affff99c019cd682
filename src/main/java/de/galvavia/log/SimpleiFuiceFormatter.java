package de.galvavia.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * SimpleiFuiceFormatter.java
 * This class formats a log record as one line: time, level, logger name and message.
 *
 */

public class SimpleiFuiceFormatter extends Formatter {

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public String format(LogRecord record)
	{
		return dateFormat.format(new Date(record.getMillis())) + " " + record.getLevel() + " "
			+ record.getLoggerName() + ": " + formatMessage(record) + System.lineSeparator();
	}
}
