/*
 * Adapts a ServerIdentifier to IETDatasource and keeps no state of its own, so every getter reads
 * the identifier live and every setter writes into it. Nothing reaches the catalog until save
 * passes the identifier and its options to the shared server manager. The display text and
 * toString both resolve to the alias.
 */
package com.lanronia.common.datasource.core;

import com.lanronia.common.datasource.core.db.ETLogonModeEnum;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ConnectionDef;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;

/**
 * The IETDatasource of a ServerIdentifier: every value is read from and written to it.
 */
public class ETDatasourceImpl implements IETDatasource {

	/**
	 * Replaced wholesale by setData; all accessors read whichever identifier is current.
	 */
	private ServerIdentifier serverIdentifier;

	public ETDatasourceImpl(ServerIdentifier serverIdentifier) {
		this.serverIdentifier = serverIdentifier;
	}

	public Object getData() {
		return serverIdentifier;
	}

	public void setData(Object data) {
		// The cast throws ClassCastException for anything but a ServerIdentifier; null passes the
		// cast.
		serverIdentifier = (ServerIdentifier) data;
	}

	public String getAlias() {
		return serverIdentifier.getAlias();
	}

	public String getDisplayText() {
		return getAlias();
	}

	public String getUniqueIdentifier() {
		return serverIdentifier.getUniqueIdentifier();
	}

	public EnumServerType getServerType() {
		return serverIdentifier.getServerType();
	}

	public String getServerVersion() {
		// The version object is turned into text only when present, so an identifier without a
		// version gives null instead of an exception.
		return serverIdentifier.getServerVersion() != null ? serverIdentifier.getServerVersion().toString() : null;
	}

	public String getCategory() {
		return serverIdentifier.getCategory();
	}

	public ETLogonModeEnum getLogonMode() {
		// Mapped by name: getEnum compares ignoring case and falls back to NORMAL for any name it
		// does not know.
		return ETLogonModeEnum.getEnum(serverIdentifier.getLogonMode().getName());
	}

	public void setLogonMode(ETLogonModeEnum logonMode) {
		serverIdentifier.setLogonMode(ConnectionDef.EnumLogonMode.get(logonMode.getName()));
	}

	public String getUsername() {
		return serverIdentifier.getUserName();
	}

	public void setUsername(String username) {
		serverIdentifier.setUserName(username);
	}

	public String getPassword() {
		return serverIdentifier.getPassword();
	}

	public void setPassword(String password) {
		serverIdentifier.setPassword(password);
	}

	public boolean getAutoConnect() {
		return serverIdentifier.getAutoConnect();
	}

	public void setAutoConnect(boolean autoConnect) {
		serverIdentifier.setAutoConnect(Boolean.valueOf(autoConnect));
	}

	public String getServerName() {
		return serverIdentifier.getServerName();
	}

	public String getServerPort() {
		return serverIdentifier.getServerPort();
	}

	public String getProtocol() {
		return serverIdentifier.getProtocol();
	}

	public String getService() {
		return serverIdentifier.getServiceName();
	}

	public boolean isServiceName() {
		return serverIdentifier.isServiceName();
	}

	public String getConnectDescriptor() {
		return serverIdentifier.getConnectDescriptor();
	}

	public ExtendedServerOptionList getExtendedOptionsList() {
		return serverIdentifier.getExtendedOptions();
	}

	public void save() {
		// Reaches the catalog through ETExplorerManager, whose server manager is the one owned by
		// ETDatasourceManager; changes made through the setters stay in memory until this call.
		ETExplorerManager.getInstance().getServerManager().update(serverIdentifier, serverIdentifier.getServerOptions());
	}

	@Override
	public String toString() {
		return getDisplayText();
	}
}
