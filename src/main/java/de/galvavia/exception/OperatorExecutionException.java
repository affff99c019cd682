package de.galvavia.exception;

/**
 * OperatorExecutionException.java
 * Signals a failure of the kind "operator execution".
 *
 */

public class OperatorExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public OperatorExecutionException(String message) {
		super(message);
	}
}
