package de.galvavia.exception;

/**
 * MappingHandlerInitializationException.java
 * Signals a failure of the kind "mapping handler initialization".
 *
 */

public class MappingHandlerInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public MappingHandlerInitializationException(String message) {
		super(message);
	}
}
