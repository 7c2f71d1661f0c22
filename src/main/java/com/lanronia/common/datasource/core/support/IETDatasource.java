package com.lanronia.common.datasource.core.support;

import com.lanronia.common.datasource.core.db.ETLogonModeEnum;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;

/**
 * A registered datasource as the explorer sees it; getData() answers its ServerIdentifier.
 */
public interface IETDatasource {

	/**
	 * Callers cast this to ServerIdentifier, so setData must be given one.
	 */
	Object getData();

	void setData(Object data);

	String getAlias();

	/** The text of the datasource's node in the tree. */
	String getDisplayText();

	String getUniqueIdentifier();

	EnumServerType getServerType();

	/**
	 * Null when the server version is unknown.
	 */
	String getServerVersion();

	String getCategory();

	/**
	 * ETDatasourceImpl maps any unknown mode name to NORMAL.
	 */
	ETLogonModeEnum getLogonMode();

	void setLogonMode(ETLogonModeEnum logonMode);

	String getUsername();

	void setUsername(String username);

	String getPassword();

	void setPassword(String password);

	boolean getAutoConnect();

	void setAutoConnect(boolean autoConnect);

	String getServerName();

	String getServerPort();

	String getProtocol();

	String getService();

	boolean isServiceName();

	String getConnectDescriptor();

	ExtendedServerOptionList getExtendedOptionsList();

	/** Writes the datasource's options to the catalog. */
	void save();
}
