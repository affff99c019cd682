package de.galvavia.exception;

/**
 * UserInteractionException.java
 * Signals a failure of the kind "user interaction".
 *
 */

public class UserInteractionException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserInteractionException(String message) {
		super(message);
	}
}
