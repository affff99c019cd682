package de.galvavia.exception;

/**
 * IncompleteMappingHandlerInitializationException.java
 * Signals a failure of the kind "incomplete mapping handler initialization".
 *
 */

public class IncompleteMappingHandlerInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public IncompleteMappingHandlerInitializationException(String message) {
		super(message);
	}
}
