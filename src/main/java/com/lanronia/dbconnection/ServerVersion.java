package com.lanronia.dbconnection;

/**
 * The version string a DBMS reports, as stored in a datasource's VersionString option.
 */
public class ServerVersion {

	private final String version;

	public ServerVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// The text exactly as given to the constructor.
		return version;
	}
}
