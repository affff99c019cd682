package de.galvavia.exception;

/**
 * UnknownSourceException.java
 * Signals a failure of the kind "unknown source".
 *
 */

public class UnknownSourceException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownSourceException(String message) {
		super(message);
	}
}
