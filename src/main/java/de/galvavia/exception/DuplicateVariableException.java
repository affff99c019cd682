package de.galvavia.exception;

/**
 * DuplicateVariableException.java
 * Signals a failure of the kind "duplicate variable".
 *
 */

public class DuplicateVariableException extends Exception {

	private static final long serialVersionUID = 1L;

	public DuplicateVariableException(String message) {
		super(message);
	}
}
