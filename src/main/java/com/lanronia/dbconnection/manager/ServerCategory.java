package com.lanronia.dbconnection.manager;

/**
 * A datasource category such as "Development", "Test" or "Production"; an empty name means none.
 */
public class ServerCategory {

	private static final String NONE = "<None>"; //$NON-NLS-1$

	private final String name;

	public ServerCategory(String name) {
		this.name = name;
	}

	/** @return the name stored in a datasource's Category option */
	public String getName() {
		return name;
	}

	/** @return the name as shown in lists: "&lt;None&gt;" for the empty category */
	public String getDecoratedName() {
		// Both null and "" show as "<None>". A name made only of spaces is shown unchanged.
		return name == null || name.length() == 0 ? NONE : name;
	}

	@Override
	public String toString() {
		// Anything that prints a category gets the decorated name, so the empty category prints as
		// "<None>".
		return getDecoratedName();
	}
}
