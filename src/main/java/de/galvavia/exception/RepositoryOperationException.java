package de.galvavia.exception;

/**
 * RepositoryOperationException.java
 * Signals a failure of the kind "repository operation".
 *
 */

public class RepositoryOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepositoryOperationException(String message) {
		super(message);
	}
}
