package com.lanronia.dbconnection.manager;

/**
 * One named option of a datasource.
 */
public interface ServerOption {

	/**
	 * ServerOptionList compares this name case-sensitively.
	 */
	String getName();

	Object getValue();

	void setValue(Object value);
}
