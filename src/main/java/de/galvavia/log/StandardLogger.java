package de.galvavia.log;

import java.util.logging.ConsoleHandler;
import java.util.logging.Logger;

/**
 * StandardLogger.java
 * This clas is a normal Logger with the galvaVia Formatter (see <code>SimpleiFuiceFormatter</code>).
 *
 */

public class StandardLogger extends Logger {

	public StandardLogger(String name) {
		super(name, null);
		// Parent handlers are off so each record is printed once, only through this console
		// handler.
		this.setUseParentHandlers(false);
		ConsoleHandler c = new ConsoleHandler();
		c.setFormatter(new SimpleiFuiceFormatter());
		this.addHandler(c);
	}
}
