package de.galvavia.exception;

/**
 * RepositoryInitializationException.java
 * Signals a failure of the kind "repository initialization".
 *
 */

public class RepositoryInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepositoryInitializationException(String message) {
		super(message);
	}
}
