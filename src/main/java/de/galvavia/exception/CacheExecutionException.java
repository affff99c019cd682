package de.galvavia.exception;

/**
 * CacheExecutionException.java
 * Signals a failure of the kind "cache execution".
 *
 */

public class CacheExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public CacheExecutionException(String message) {
		super(message);
	}
}
