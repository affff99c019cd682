package de.galvavia.exception;

/**
 * MappingGraphInitializationException.java
 * Signals a failure of the kind "mapping graph initialization".
 *
 */

public class MappingGraphInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public MappingGraphInitializationException(String message) {
		super(message);
	}
}
