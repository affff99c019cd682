package de.galvavia.exception;

/**
 * ModelInitializationException.java
 * Signals a failure of the kind "model initialization".
 *
 */

public class ModelInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModelInitializationException(String message) {
		super(message);
	}
}
