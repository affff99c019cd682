package de.galvavia.exception;

/**
 * ParseException.java
 * Signals a failure of the kind "parse".
 *
 */

public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
