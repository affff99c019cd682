package de.galvavia.exception;

/**
 * MappingInitializationException.java
 * Signals a failure of the kind "mapping initialization".
 *
 */

public class MappingInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public MappingInitializationException(String message) {
		super(message);
	}
}
