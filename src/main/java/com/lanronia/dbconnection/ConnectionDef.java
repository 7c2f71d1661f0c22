package com.lanronia.dbconnection;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a connection to a datasource is made with: the JDBC driver and the server alias.
 */
public class ConnectionDef {

	/**
	 * How an Oracle user logs on; the names are stored in the DefaultAuthenticationMode option.
	 */
	public enum EnumLogonMode {
		NORMAL, SYSDBA, SYSOPER;

		public String getName() {
			return name();
		}

		/** @return the mode with that name, ignoring case; NORMAL for null or unknown names */
		public static EnumLogonMode get(String name) {
			// Case is ignored, so a stored "sysdba" maps to SYSDBA. A null name matches no mode
			// and falls through to NORMAL.
			for (EnumLogonMode mode : values()) {
				if (mode.name().equalsIgnoreCase(name)) {
					return mode;
				}
			}
			return NORMAL;
		}
	}

	/**
	 * Connection settings that drivers take as JDBC properties under driver-specific names.
	 */
	public enum EnumSpecialDriverPropertiesType {
		/**
		 * The codes are not the ordinals: PACKET_SIZE has code 3 but ordinal 1. Code that stores
		 * or compares them must use getType().
		 */
		CHARACTER_SET(0), PACKET_SIZE(3), MAX_CONNECTIONS(4), CURRENT_SQLID(5), CURRENT_FUNCTION_PATH(6);

		private final int value;

		private EnumSpecialDriverPropertiesType(int value) {
			this.value = value;
		}

		/** @return the numeric code */
		public int getType() {
			return value;
		}
	}

	private final JdbcDriver driver;
	private String serverAlias;

	ConnectionDef(JdbcDriver driver) {
		this.driver = driver;
	}






	public void setServerAlias(String serverAlias) {
		this.serverAlias = serverAlias;
	}

	/**
	 * @return for each special setting the driver supports, its JDBC property names: the first is
	 *         the driver's own name, the others aliases; an empty map for other drivers
	 */
	public Map<EnumSpecialDriverPropertiesType, Collection<String>> getSpecialConnectionProperties() {
		// Insertion order keeps each driver's settings in the order they are put below.
		Map<EnumSpecialDriverPropertiesType, Collection<String>> props = new LinkedHashMap<EnumSpecialDriverPropertiesType, Collection<String>>();
		// A missing driver or class name gives the empty string, which matches no branch, so the
		// map stays empty.
		String className = driver != null && driver.getClassName() != null ? driver.getClassName() : ""; //$NON-NLS-1$
		if (className.equals("com.ibm.db2.jcc.DB2Driver")) { //$NON-NLS-1$
			props.put(EnumSpecialDriverPropertiesType.CURRENT_SQLID, Arrays.asList("currentSQLID")); //$NON-NLS-1$
			props.put(EnumSpecialDriverPropertiesType.CURRENT_FUNCTION_PATH, Arrays.asList("currentFunctionPath")); //$NON-NLS-1$
		} else if (className.equals("net.sourceforge.jtds.jdbc.Driver")) { //$NON-NLS-1$
			props.put(EnumSpecialDriverPropertiesType.CHARACTER_SET, Arrays.asList("charset")); //$NON-NLS-1$
			props.put(EnumSpecialDriverPropertiesType.PACKET_SIZE, Arrays.asList("packetSize")); //$NON-NLS-1$
		} else if (className.endsWith("SybDriver")) { //$NON-NLS-1$
			props.put(EnumSpecialDriverPropertiesType.CHARACTER_SET, Arrays.asList("CHARSET")); //$NON-NLS-1$
			props.put(EnumSpecialDriverPropertiesType.PACKET_SIZE, Arrays.asList("PACKETSIZE")); //$NON-NLS-1$
		} else if (className.equals("com.microsoft.sqlserver.jdbc.SQLServerDriver")) { //$NON-NLS-1$
			props.put(EnumSpecialDriverPropertiesType.PACKET_SIZE, Arrays.asList("packetSize")); //$NON-NLS-1$
		} else if (className.equals("org.postgresql.Driver")) { //$NON-NLS-1$
			// PostgreSQL's currentSchema property carries the CURRENT_SQLID setting.
			props.put(EnumSpecialDriverPropertiesType.CURRENT_SQLID, Arrays.asList("currentSchema")); //$NON-NLS-1$
		} else if (className.equals("org.firebirdsql.jdbc.FBDriver")) { //$NON-NLS-1$
			// encoding is the driver's own name and lc_ctype its alias, following the order given
			// in the method comment.
			props.put(EnumSpecialDriverPropertiesType.CHARACTER_SET, Arrays.asList("encoding", "lc_ctype")); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (className.equals("interbase.interclient.Driver")) { //$NON-NLS-1$
			props.put(EnumSpecialDriverPropertiesType.CHARACTER_SET, Arrays.asList("charSet")); //$NON-NLS-1$
		}
		return props;
	}
}
