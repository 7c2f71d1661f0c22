package com.lanronia.dbconnection.manager.framework;

import com.lanronia.dbconnection.manager.ServerOption;

/**
 * A plain name/value {@link ServerOption}.
 */
public class ServerOptionImpl implements ServerOption {

	private final String name;
	private Object value;

	public ServerOptionImpl(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// A null value prints as "name=null".
		return name + "=" + value; //$NON-NLS-1$
	}

	/**
	 * An extended option: keyed by its folder path (e.g. "\JDBCDatasourceProperties") plus its name.
	 */
	public static class CustomExtendedOption extends ServerOptionImpl {

		/**
		 * testConnection selects options by exact path equality, so the path must match character
		 * for character.
		 */
		private final String path;

		public CustomExtendedOption(String path, String name, Object value) {
			super(name, value);
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}
}
