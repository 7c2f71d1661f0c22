package com.lanronia.dbconnection;

import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.dbconnection.manager.ServerOptionList;

import java.util.ArrayList;

/**
 * One registered datasource: its options, extended options and connection definition.
 */
public class ServerIdentifier {

	private final ServerOptionList options;
	private final ExtendedServerOptionList extendedOptions;
	private ConnectionDef connectionDef;
	private boolean connected;

	/** An identifier with no options, e.g. to carry only a server alias. */
	public ServerIdentifier() {
		// An empty raw list is the backing store of the extended options.
		this(new ServerOptionList(), new ExtendedServerOptionList(new ArrayList()));
	}

	/** @param options the identifier's own options (kept, not copied) */
	public ServerIdentifier(ServerOptionList options, ExtendedServerOptionList extendedOptions) {
		// Both lists are kept as given, so changes made through the getters change this
		// datasource.
		this.options = options;
		this.extendedOptions = extendedOptions;
	}

	/** @return the live options */
	public ServerOptionList getServerOptions() {
		return options;
	}

	/** @return the live extended options */
	public ExtendedServerOptionList getExtendedOptions() {
		return extendedOptions;
	}

	public void removeExtendedProperty(String path, String name) {
		extendedOptions.removeExtendedOption(path, name);
	}

	private Object get(String name) {
		ServerOption option = options.getServerOption(name);
		// A missing option and an option with a null value both give null.
		return option != null ? option.getValue() : null;
	}

	private String getString(String name) {
		Object value = get(name);
		return value != null ? value.toString() : null;
	}

	/**
	 * A Number is truncated by intValue, so 2.9 gives 2. A Boolean true gives 1. Text is trimmed
	 * and parsed, so " 512 " gives 512.
	 */
	private int getInt(String name) {
		Object value = get(name);
		if (value instanceof Number) {
			return ((Number)value).intValue();
		} else if (value instanceof Boolean) {
			return ((Boolean)value).booleanValue() ? 1 : 0;
		}
		try {
			// Unset, non-numeric or out-of-range text such as "3000000000" gives 0.
			return value != null ? Integer.parseInt(value.toString().trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private boolean getBoolean(String name, boolean defaultValue) {
		Object value = get(name);
		// Only text equal to "true", ignoring case, is true. Any other non-empty text, such as
		// "yes" or "1", gives false, not the default.
		return value == null || value.toString().length() == 0 ? defaultValue : Boolean.parseBoolean(value.toString());
	}

	/** @return the datasource name (DatasourceName) */
	public String getAlias() {
		return getString("DatasourceName"); //$NON-NLS-1$
	}

	public void setAlias(String alias) {
		options.setCustomOption("DatasourceName", alias); //$NON-NLS-1$
	}

	public String getUniqueIdentifier() {
		return getString("UniqueIdentifier"); //$NON-NLS-1$
	}

	/** @return the type named by DBMSType, or null */
	public EnumServerType getServerType() {
		// Matched on the stored id ignoring case, so "oracle" gives ORACLE. A null or unknown id
		// gives null.
		return EnumServerType.get(getString("DBMSType")); //$NON-NLS-1$
	}

	public void setServerType(EnumServerType serverType) {
		// Stores the stable id, not the display name, so getServerType can read it back.
		options.setCustomOption("DBMSType", serverType != null ? serverType.getClassName() : null); //$NON-NLS-1$
	}

	/** @return the VersionString option, or null when empty */
	public ServerVersion getServerVersion() {
		String version = getString("VersionString"); //$NON-NLS-1$
		return version != null && version.length() > 0 ? new ServerVersion(version) : null;
	}

	public void setServerVersion(ServerVersion version) {
		// A null version is stored as "", which getServerVersion reads back as null.
		options.setCustomOption("VersionString", version != null ? version.toString() : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** @return the JDBC driver name, or null when none is set */
	public String getJdbcDriverName() {
		String name = getString("JDBCDriver"); //$NON-NLS-1$
		// Empty text counts as no driver.
		return name != null && name.length() > 0 ? name : null;
	}

	/** @return the database product name the driver reported (JDBCDatabaseName) */
	public String getDatabaseName() {
		return getString("JDBCDatabaseName"); //$NON-NLS-1$
	}

	public String getUserName() {
		return getString("DefaultUserId"); //$NON-NLS-1$
	}

	public void setUserName(String userName) {
		options.setCustomOption("DefaultUserId", userName); //$NON-NLS-1$
	}

	public String getPassword() {
		return getString("DefaultPassword"); //$NON-NLS-1$
	}

	public void setPassword(String password) {
		options.setCustomOption("DefaultPassword", password); //$NON-NLS-1$
	}

	public ConnectionDef.EnumLogonMode getLogonMode() {
		// An unset or unknown mode reads as NORMAL.
		return ConnectionDef.EnumLogonMode.get(getString("DefaultAuthenticationMode")); //$NON-NLS-1$
	}

	public void setLogonMode(ConnectionDef.EnumLogonMode mode) {
		// Stores the constant's name, which EnumLogonMode.get reads back ignoring case.
		options.setCustomOption("DefaultAuthenticationMode", mode != null ? mode.getName() : null); //$NON-NLS-1$
	}

	/** @return AutoConnect, true when unset */
	public boolean getAutoConnect() {
		return getBoolean("AutoConnect", true); //$NON-NLS-1$
	}

	public void setAutoConnect(Boolean autoConnect) {
		options.setCustomOption("AutoConnect", autoConnect); //$NON-NLS-1$
	}

	/** @return TrustedConnection as a number: 0 for none (also when unset) */
	public int getTrustedConnection() {
		return getInt("TrustedConnection"); //$NON-NLS-1$
	}

	public void setTrustedConnection(Integer trustedConnection) {
		// getTrustedConnection also reads a Boolean (true as 1) or numeric text from this option.
		options.setCustomOption("TrustedConnection", trustedConnection); //$NON-NLS-1$
	}

	public String getCategory() {
		return getString("Category"); //$NON-NLS-1$
	}

	public String getProtocol() {
		return getString("Protocol"); //$NON-NLS-1$
	}

	/** @return the host name (DBMSComputerName) */
	public String getServerName() {
		return getString("DBMSComputerName"); //$NON-NLS-1$
	}

	/** @return the port text (DBMSComputerPort) */
	public String getServerPort() {
		return getString("DBMSComputerPort"); //$NON-NLS-1$
	}

	/** @return the Oracle service name or SID (DBMSServerServiceName) */
	public String getServiceName() {
		return getString("DBMSServerServiceName"); //$NON-NLS-1$
	}

	/** @return IsServiceName: true when the Oracle service is a service name, false for a SID; true when unset */
	public boolean isServiceName() {
		return getBoolean("IsServiceName", true); //$NON-NLS-1$
	}

	public String getConnectDescriptor() {
		return getString("ConnectDescriptor"); //$NON-NLS-1$
	}

	public String getCharacterSet() {
		return getString("CharacterSet"); //$NON-NLS-1$
	}

	/** @return PacketSize, 0 when unset */
	public int getPacketSize() {
		return getInt("PacketSize"); //$NON-NLS-1$
	}

	/** @return MaxConnections, 0 when unset */
	public int getMaxConnections() {
		return getInt("MaxConnections"); //$NON-NLS-1$
	}

	/** @return the default schema ("Default Schema") */
	public String getCurrentSQLID() {
		// The default schema is what ConnectionDef's CURRENT_SQLID property carries.
		return getString("Default Schema"); //$NON-NLS-1$
	}

	/** @return the function path (DefaultFunctionPath) */
	public String getCurrentFunctionPath() {
		return getString("DefaultFunctionPath"); //$NON-NLS-1$
	}

	/** Builds and keeps the connection definition for the driver and this datasource's credentials. */
	public ConnectionDef createConnectionDef(JdbcDriver driver) {
		// Both branches replace any earlier definition, so getPreConnectionDef returns this one
		// afterwards.
		connectionDef = driver != null ? driver.createConnectionDef(null, getUserName(), getPassword())
				: new ConnectionDef(null);
		// The server alias comes from the ServerAlias option, not from DatasourceName.
		connectionDef.setServerAlias(getString("ServerAlias")); //$NON-NLS-1$
		return connectionDef;
	}

	/** @return the connection definition, created without a driver when there is none yet */
	public ConnectionDef getPreConnectionDef() {
		if (connectionDef == null) {
			// Created once and kept, so repeated calls return the same object until
			// createConnectionDef replaces it.
			connectionDef = new ConnectionDef(null);
		}
		return connectionDef;
	}

	/** @return whether a connection is open; set by the plug-ins that open connections */
	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/** @return false unless connected; a connected datasource counts as busy, since its use is not tracked here */
	public boolean hasBusyConnections() {
		return connected;
	}

	@Override
	public String toString() {
		// Null when DatasourceName is unset.
		return getAlias();
	}
}
