package com.lanronia.common.datasource.explorer.ui.wizards.registration.model;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;

/**
 * This interface defines the key attributes used when registering
 * a new datasource or updating an existing one from the 
 * registration wizard.
 */
public interface IDatasource {

	/**
	 * @param name
	 */
	void setNewGroup(String name);

	/**
	 * @return the selected {@link IDatasourceGroup}
	 */
	IDatasourceGroup getDatasourceGroup();
	
	/**
	 * @param datasourceGroup
	 */
	void setDatasourceGroup(IDatasourceGroup datasourceGroup);
	
	/**
	 * Lookup the {@link EnumServerType}
	 * @return EnumServerType
	 */
	EnumServerType getServerType();
	
	/**
	 * Set the {@link EnumServerType}
	 * @param serverType
	 */
	void setServerType(EnumServerType serverType);
	
	/**
	 * Set the {@link EnumServerType} and the associated {@link IDriver}.
	 * @param serverType
	 * @param driver
	 */
	void setServerType(EnumServerType serverType, IDriver driver);
	
	/**
	 * Lookup the {@link IDriver}
	 * @return IDriver
	 */
	IDriver getDriver();

	/**
	 * Set the {@link IDriver}.
	 * @param driver
	 */
	void setDriver(IDriver driver);
	
	/**
	 * @param key
	 * @return
	 */
	Object getProperty(String key);
	
	/**
	 * @param key
	 * @param value
	 */
	void setProperty(String key, Object value);
	
	/**
	 * @return boolean
	 */
	boolean isValidURL();
	
	/**
	 * Lookup the dynamic url for a {@link Datasource}.
	 * @return String
	 */
	String getDynamicURL();
	
	/**
	 * @return true if the datasource was saved successfully,
	 * otherwise false.
	 */
	boolean save();
	
	/**
	 * @return true if {@link Datasource} attributes have changed
	 */
	boolean isDirty();
	
	/**
	 * @return true if the datasource definition
	 * should be tested for a valid connection.
	 */
	boolean shouldTestConnection();
	
	/**
	 * Specify if the datasource definition
	 * should be tested for a valid connection.
	 * @param isTest
	 */
	void setShouldTestConnection(boolean isTest);
	
	/**
	 * @return true if the datasource definition 
	 * successfully tested the connection.
	 */
	boolean testConnection();
	
	/**
	 * @return true if the current datasource is already connected
	 */
	boolean isConnected();

	/**
	 * @return true if the current datasource is busy
	 */
	boolean hasBusyConnections();

	/**
	 * @return the errorMessage
	 */
	String getErrorMessage();
	
	/**
	 * Reset the security credentials.
	 */
	void resetSecurityCredentials();
	
	/**
	 * Reset all attributes for a {@link Datasource}.
	 */
	void resetDatasource(boolean createDefaults);
	
	/**
	 * Lookup the {@link ServerIdentifier}.
	 */
	ServerIdentifier getSID();
}
