package de.galvavia.exception;

/**
 * CacheInitializationException.java
 * Signals a failure of the kind "cache initialization".
 *
 */

public class CacheInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public CacheInitializationException(String message) {
		super(message);
	}
}
