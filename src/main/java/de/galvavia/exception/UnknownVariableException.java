package de.galvavia.exception;

/**
 * UnknownVariableException.java
 * Signals a failure of the kind "unknown variable".
 *
 */

public class UnknownVariableException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownVariableException(String message) {
		super(message);
	}
}
