package de.galvavia.exception;

/**
 * FulltextSearchException.java
 * Signals a failure of the kind "fulltext search".
 *
 */

public class FulltextSearchException extends Exception {

	private static final long serialVersionUID = 1L;

	public FulltextSearchException(String message) {
		super(message);
	}
}
