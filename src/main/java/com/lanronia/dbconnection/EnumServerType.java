package com.lanronia.dbconnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The kinds of DBMS a datasource can be, as a type-safe enumeration with fixed int values.
 */
public final class EnumServerType {

	/** Every constant, in value order (the constants below are declared in that order). */
	private static final List<EnumServerType> ALL = new ArrayList<EnumServerType>();

	/**
	 * ALL must stay declared above these constants. Static initialisers run in textual order, so
	 * otherwise the constructor's ALL.add would run on a null list.
	 */
	public static final EnumServerType DB2 = new EnumServerType(1, "DB2", "DB2");
	public static final EnumServerType ORACLE = new EnumServerType(2, "Oracle", "ORACLE");
	public static final EnumServerType OS390 = new EnumServerType(3, "DB2 z/OS", "OS390");
	public static final EnumServerType SYBASE = new EnumServerType(4, "Sybase", "SYBASE");
	public static final EnumServerType SQLSERVER = new EnumServerType(5, "Microsoft SQL Server", "SQLSERVER");
	public static final EnumServerType MYSQL = new EnumServerType(6, "MySQL", "MYSQL");
	public static final EnumServerType ODBC = new EnumServerType(7, "ODBC", "ODBC");
	public static final EnumServerType JDBC = new EnumServerType(8, "Generic JDBC", "JDBC");
	/**
	 * The values are not contiguous (9, 10 and 13 to 15 are unused), and get(int) returns null for
	 * the gaps.
	 */
	public static final EnumServerType INTERBASE = new EnumServerType(11, "InterBase", "INTERBASE");
	public static final EnumServerType FIREBIRD = new EnumServerType(12, "Firebird", "FIREBIRD");
	public static final EnumServerType POSTGRESQL = new EnumServerType(16, "PostgreSQL", "POSTGRESQL");

	private final int value;
	private final String name;
	private final String className;

	private EnumServerType(int value, String name, String className) {
		this.value = value;
		this.name = name;
		this.className = className;
		ALL.add(this);
	}

	/** @return the display name */
	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	/** @return the stable id stored in a datasource's DBMSType option */
	public String getClassName() {
		return className;
	}

	/** @return the constant with that value, or null */
	public static EnumServerType get(int value) {
		for (EnumServerType type : ALL) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}

	/** @return the constant whose {@link #getClassName()} matches, ignoring case, or null */
	public static EnumServerType get(String className) {
		for (EnumServerType type : ALL) {
			// No constant has a null className. A null argument matches nothing and gives null.
			if (type.className.equalsIgnoreCase(className)) {
				return type;
			}
		}
		return null;
	}

	/** @return a new list of all constants in value order (empty for any other class) */
	public static Collection getAllObjects(Class c) {
		// Any other class gets the shared immutable empty list, so only the EnumServerType result
		// can be modified.
		return c == EnumServerType.class ? new ArrayList<EnumServerType>(ALL) : Collections.EMPTY_LIST;
	}

	@Override
	public String toString() {
		// The display name, so lists of types show text like "Microsoft SQL Server".
		return name;
	}
}
