package de.galvavia.exception;

/**
 * MappingExecutionException.java
 * Signals a failure of the kind "mapping execution".
 *
 */

public class MappingExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public MappingExecutionException(String message) {
		super(message);
	}
}
