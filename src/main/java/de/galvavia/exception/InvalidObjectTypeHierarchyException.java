package de.galvavia.exception;

/**
 * InvalidObjectTypeHierarchyException.java
 * Signals a failure of the kind "invalid object type hierarchy".
 *
 */

public class InvalidObjectTypeHierarchyException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidObjectTypeHierarchyException(String message) {
		super(message);
	}
}
