package de.galvavia.exception;

/**
 * MappingGraphOperationException.java
 * Signals a failure of the kind "mapping graph operation".
 *
 */

public class MappingGraphOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public MappingGraphOperationException(String message) {
		super(message);
	}
}
