package de.galvavia.exception;

/**
 * UnknownMappingException.java
 * Signals a failure of the kind "unknown mapping".
 *
 */

public class UnknownMappingException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownMappingException(String message) {
		super(message);
	}
}
