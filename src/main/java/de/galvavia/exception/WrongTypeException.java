package de.galvavia.exception;

/**
 * WrongTypeException.java
 * Signals a failure of the kind "wrong type".
 *
 */

public class WrongTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public WrongTypeException(String message) {
		super(message);
	}
}
