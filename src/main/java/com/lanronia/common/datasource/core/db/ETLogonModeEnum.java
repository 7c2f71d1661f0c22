package com.lanronia.common.datasource.core.db;

/**
 * The logon modes of a datasource; the names are those of ConnectionDef.EnumLogonMode.
 */
public enum ETLogonModeEnum {
	NORMAL, SYSDBA, SYSOPER;

	public String getName() {
		return name();
	}

	/**
	 * Returns the mode with the given name, or NORMAL when the name is empty or unknown.
	 */
	public static ETLogonModeEnum getEnum(String name) {
		for (ETLogonModeEnum mode : values()) {
			// equalsIgnoreCase is false for null, so a null name also gives NORMAL.
			if (mode.name().equalsIgnoreCase(name)) {
				return mode;
			}
		}
		return NORMAL;
	}
}
