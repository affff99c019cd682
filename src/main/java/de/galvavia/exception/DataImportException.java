package de.galvavia.exception;

/**
 * DataImportException.java
 * Signals a failure of the kind "data import".
 *
 */

public class DataImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataImportException(String message) {
		super(message);
	}
}
