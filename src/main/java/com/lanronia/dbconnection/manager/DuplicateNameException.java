package com.lanronia.dbconnection.manager;

/**
 * Signals that a datasource name is already in use.
 */
public class DuplicateNameException extends Exception{

	/**
	 * Fixed serialized form identifier; keep it unchanged so instances serialized earlier still
	 * deserialize.
	 */
	private static final long serialVersionUID = -9078820909664042366L;

	public DuplicateNameException() {
	}

	public DuplicateNameException(String message) {
		super(message);
	}
}
