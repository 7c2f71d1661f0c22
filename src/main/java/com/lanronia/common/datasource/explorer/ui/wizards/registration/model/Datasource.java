/*
 * Holds one datasource definition while the registration wizard edits it, either a fresh one or
 * one built from an existing IETDatasource. Setters and getters work on the working lists
 * tempServerOptions and tempExtendedServerOptions, while serverOptions and extendedServerOptions
 * hold the committed values. save copies the working values into the committed lists, adds or
 * moves the datasource through ETExplorerManager, updates its ServerIdentifier and records the
 * unique identifier. The dirty flag tracks unsaved changes, and errorMessage keeps the last
 * failure from testConnection or save. ETRegistrationManager.saveDatasourceOptions builds one from
 * an existing datasource, sets credential properties and calls save.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.model;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.db.ETLogonModeEnum;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ConnectionDef;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.dbconnection.manager.framework.ServerOptionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class Datasource implements IDatasource {

	private static final String EMPTY = "";

	/**
	 * Folder path for JDBC extended options; custom properties live under this path joined with
	 * JDBC_CUSTOM_PROPERTIES.
	 */
	public static final String FOLDER_PATH_JDBC = "\\JDBCDatasourceProperties";
	public static final String JDBC_CUSTOM_PROPERTIES = "\\JDBCCustomConnectionProperties";
	public static final String JDBC_CONNECTION_URL = "JDBCConnectionUrl";
	public static final String DEFAULTPASSWORD = "DefaultPassword";
	
	// IDatasource attributes
	private IDatasourceGroup datasourceGroup;
	/**
	 * Name of a subfolder of the selected group to save into. The empty string means the selected
	 * group itself, and the value must stay non-null because save calls equals on it.
	 */
	private String newGroup;
	private IDriver driver;
	private String errorMessage;
	
	/**
	 * Committed options, written by the constructors, save and resetDatasource; save hands them to
	 * ETExplorerManager.
	 */
	private ServerOptionList serverOptions;
	private ExtendedServerOptionList extendedServerOptions;
	/**
	 * The registered datasource being edited; null for a new definition or a copy until save adds
	 * it, after which later saves update instead of add.
	 */
	private IETDatasource datasource;
	
	/**
	 * Working copies that every setter and getter uses; their values reach the committed lists
	 * only through save.
	 */
	private ServerOptionList tempServerOptions;
	private ExtendedServerOptionList tempExtendedServerOptions;
	
	/**
	 * Set by setDatasourceGroup so that save moves an existing datasource only when its group
	 * changed.
	 */
	private boolean datasourceGroupChanged;
	private boolean dirty;
	/**
	 * Version taken from the source ServerIdentifier, put back by resetDatasource.
	 */
	private ServerVersion serverVersion;
	private boolean shouldTestConnection;
	
	public Datasource() {
		// Must run first because it creates the option lists that setServerType writes into; with
		// no datasource and no version it just builds fresh default lists.
		resetDatasource(true);
		setServerType(EnumServerType.DB2);
		newGroup = EMPTY;
	}
	
	public Datasource(IETDatasource datasource, boolean copy) {
		serverOptions = ETExplorerManager.getInstance().getServerOptions(datasource);
		if (copy) {
			// The identifier is cleared before the working copy is cloned, so neither list carries
			// it and save registers the copy with the identifier it then receives.
			serverOptions.getServerOption("UniqueIdentifier").setValue(null);
		}
		extendedServerOptions = datasource.getExtendedOptionsList();
		tempServerOptions = (ServerOptionList)serverOptions.clone();
		tempExtendedServerOptions = extendedServerOptions.clone();
		setProperty(JDBC_CUSTOM_PROPERTIES, new HashMap());
		this.datasource = datasource;
		// The group starts as the folder that holds the source datasource.
		datasourceGroup = new DatasourceGroup(ETExplorerManager.getInstance().getServerManager().getServerFolder((ServerIdentifier)datasource.getData()));
		// this.datasource is assigned before this call so that setServerType can pick the source's
		// own JDBC driver name.
		setServerType(this.datasource.getServerType());
		serverVersion = ((ServerIdentifier)this.datasource.getData()).getServerVersion();
		
		newGroup = EMPTY;

		// A copy is saved as a new datasource
		if (copy) {
			this.datasource = null;
		}
		
		if (datasource.getServerType().equals(EnumServerType.JDBC)) {
			String databaseName = ((ServerIdentifier)datasource.getData()).getDatabaseName();
			if (databaseName != null && databaseName.length() > 0) {
				setProperty("JDBCDatabaseName", databaseName);
			}
		}
		// setProperty, setServerType and setDriver above all mark the object dirty, so a freshly
		// loaded datasource is reset to clean.
		dirty = false;
	}

	/**
	 * Specify the name of the new group that will need to be
	 * added when the current configuration is saved.
	 */
	@Override
	public void setNewGroup(String group) {
		newGroup = group;
	}
	
	/**
	 * @return the error message found while saving
	 * the current configuration.
	 */
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * @return the current {@link Datasource}'s 
	 * {@link DatasourceGroup}.
	 */
	@Override
	public IDatasourceGroup getDatasourceGroup() {
		return datasourceGroup;
	}
	
	/**
	 * Set the current {@link Datasource}'s group.
	 * @param datasourceGroup
	 */
	@Override
	public void setDatasourceGroup(IDatasourceGroup datasourceGroup) {
		this.datasourceGroup = datasourceGroup;
		datasourceGroupChanged = true;
	}
	
	/**
	 * Lookup the current datasources Driver 
	 * associated to the {@link EnumServerType}.
	 * @return the datasources driver
	 */
	@Override
	public IDriver getDriver() {
		return driver;
	}
	
	/**
	 * Set the current datasources {@link Driver}.
	 * @param driver
	 */
	@Override
	public void setDriver(IDriver driver) {
		this.driver = driver;
		
		// Driver name and class are stored as custom options so they reach the committed list with
		// the other working options on save.
		tempServerOptions.setCustomOption("JDBCDriver", this.driver.getName());
		tempServerOptions.setCustomOption("JDBCDriverClass", this.driver.getClassName());
		dirty = true;
	}
	
	/**
	 * Lookup the current datsources {@link EnumServerType}.
	 * @return
	 */
	@Override
	public EnumServerType getServerType() {
		// Reads the class name that setServerType stored in the working list, so it reflects
		// unsaved changes.
		return EnumServerType.get((String)tempServerOptions.getServerOption("DBMSType").getValue());
	}
	
	/**
	 * Set the current datasources {@link EnumServerType} and 
	 * assign a default {@link Driver}.
	 * @param serverType
	 */
	@Override
	public void setServerType(EnumServerType serverType)  {
		setServerType(serverType, null);
	}
	
	/**
	 * Set the {@link EnumServerType} and assign a default {@link Driver}.
	 * @param serverType
	 * @param driver
	 */
	@Override
	public void setServerType(EnumServerType serverType, IDriver driver)  {
		// Written before the driver is chosen because the last branch reads it back through
		// getServerType.
		tempServerOptions.getServerOption("DBMSType").setValue(serverType.getClassName());
		// Driver choice order: an explicit driver, then the existing datasource's configured
		// driver name, then a fixed driver for Sybase or InterBase, otherwise one recommended from
		// the current JDBCDriver and Protocol properties and this server type.
		if (driver != null) {
			setDriver(driver);
		} else if (datasource != null && datasource.getData() != null && ((ServerIdentifier)datasource.getData()).getJdbcDriverName() != null) {
			setDriver(new Driver(ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager().get(((ServerIdentifier)datasource.getData()).getJdbcDriverName())));
		} else if (serverType.equals(EnumServerType.SYBASE)) {
			setDriver(new Driver(ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager().get("Sybase JTDS Driver")));
		} else if (serverType.equals(EnumServerType.INTERBASE)) {
			setDriver(new Driver(ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager().get("Firebird JDBC Driver")));
		} else {
			setDriver(new Driver(ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager().recommendDriver((String)getProperty("JDBCDriver"), EMPTY, null, (String)getProperty("Protocol"), getServerType())));
		}
	}
	
	/**
	 * @return true if the dynamic URL is a valid JDBC url based on the
	 * specified {@link EnumServerType}.
	 */
	@Override
	public boolean isValidURL() {
		// Checks the unsaved working lists; driver must be set, which both constructors do through
		// setServerType.
		return ETExplorerManager.getInstance().validateDriverURL(driver.getName(), tempServerOptions, tempExtendedServerOptions);
	}
	
	/**
	 * @return true if any of the specified properties have changed.
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}
	
	/**
	 * Lookup the dynamic URL based on the specified server 
	 * {@link EnumServerType}.
	 * @return
	 */
	@Override
	public String getDynamicURL() {
		// Built from the working options; a null URL from the manager is returned as an empty
		// string.
		String url = ETExplorerManager.getInstance().getConnectionURL(driver.getName(), tempServerOptions);
		return url != null ? url : EMPTY;
	}
	
	/**
	 * Specify whether the database connection 
	 * should be tested.
	 */
	@Override
	public void setShouldTestConnection(boolean shouldTestConnection) {
		this.shouldTestConnection = shouldTestConnection;
	}
	
	/**
	 * @return true if the current {@link Datasource} 
	 * should test the database connection.
	 */
	@Override
	public boolean shouldTestConnection() {
		return shouldTestConnection;
	}
	
	/**
	 * @return true if the database connection successfully tested.
	 */
	@Override
	public boolean testConnection() {
		// DBMSType and VersionString are captured before the test and written back after it, so
		// whatever the test leaves in them is undone.
		Object serverType = tempServerOptions.getServerOption("DBMSType").getValue();
		Object version = tempServerOptions.getServerOption("VersionString").getValue();
		
		errorMessage = ETExplorerManager.getInstance().testConnection(tempServerOptions, tempExtendedServerOptions);
		
		tempServerOptions.getServerOption("DBMSType").setValue(serverType);
		tempServerOptions.getServerOption("VersionString").setValue(version);
		// A null message from the manager means success; any other message stays available through
		// getErrorMessage.
		if (errorMessage == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Lookup the property using the {@link ServerOption#getName()}.
	 * @param name
	 * @return
	 */
	@Override
	public Object getProperty(String name) {
		// The connection URL is kept as an extended option under FOLDER_PATH_JDBC, not as a server
		// option.
		if (name.equals(JDBC_CONNECTION_URL)) {
			return tempExtendedServerOptions.getExtendedOption(FOLDER_PATH_JDBC, JDBC_CONNECTION_URL) != null ? tempExtendedServerOptions.getExtendedOption(FOLDER_PATH_JDBC, JDBC_CONNECTION_URL).getValue() : null;
		} else if (name.equals(JDBC_CUSTOM_PROPERTIES)) {
			// Builds a new map on each call from extended options under the custom-properties
			// path, so edits to the returned map take effect only when passed back to setProperty.
			Map customProperties = new HashMap();
			for (ServerOptionImpl.CustomExtendedOption option : (Collection<ServerOptionImpl.CustomExtendedOption>)tempExtendedServerOptions.asCollection()) {
				if (option.getPath().equals(FOLDER_PATH_JDBC + JDBC_CUSTOM_PROPERTIES)) {
					customProperties.put(option.getName(), (String)option.getValue());
				}
			}
			return customProperties;
		} else {
			// Any other name reads the working server option; a name with no option yields null.
			return tempServerOptions.getServerOption(name) != null ? tempServerOptions.getServerOption(name).getValue() : null;
		}
	}
	
	/**
	 * Set the property by using  the {@link ServerOption#getName()}.
	 * @param name
	 * @param value
	 */
	@Override
	public void setProperty(String name, Object value) {
		// Work happens only when the value is unset or different, so setting an equal value leaves
		// dirty as it was; the custom-properties map is always processed because it is merged key
		// by key.
		if (getProperty(name) == null || !getProperty(name).equals(value)|| name.equals(JDBC_CUSTOM_PROPERTIES)) { 
			dirty = true;

			if (name.equals(JDBC_CONNECTION_URL)) {
				String newValue;
				// A null URL is stored as a single space rather than removed.
				if (value == null) {
					newValue = " ";
				} else {
					newValue = (String)value;
				}
				
				ServerOptionImpl.CustomExtendedOption option = tempExtendedServerOptions.getExtendedOption(FOLDER_PATH_JDBC, JDBC_CONNECTION_URL);
				if (option == null || !option.getValue().toString().equals(newValue)) {
					tempExtendedServerOptions.setExtendedOption(FOLDER_PATH_JDBC, JDBC_CONNECTION_URL, newValue);
					if (option != null) {
						dirty = true;
					}
				}
			} else {
				dirty = true;
				if (name.equals(JDBC_CUSTOM_PROPERTIES)) {
					// Each key is merged: a new key with a non-empty value is added, an existing
					// key with an empty value is removed, a changed value is updated, and stored
					// keys absent from the map are kept. For example, stored {a=1} with map {a="",
					// b=2} removes a and adds b.
					Map map = (Map)value;
					Set<String> keys = map.keySet();
					for (String key : keys) {
						String customValue = (String)map.get(key);
						String customPath = FOLDER_PATH_JDBC + JDBC_CUSTOM_PROPERTIES;
						ServerOptionImpl.CustomExtendedOption extendedOption = tempExtendedServerOptions.getExtendedOption(customPath, key);
						if (extendedOption == null) {
							if (StringUtils.isNotEmpty(customValue)) {
								tempExtendedServerOptions.setExtendedOption(customPath, key, customValue);
							}
						} else {
							if (!extendedOption.getValue().equals(customValue)) {
								if (StringUtils.isEmpty(customValue)) {
									tempExtendedServerOptions.removeExtendedOption(customPath, key);
								} else {
									extendedOption.setValue(customValue);
								}
							}
						}
					}
				} else {
					// Names with no matching option are ignored, though dirty is still set.
					ServerOption option = tempServerOptions.getServerOption(name);
					if (option != null) {
						option.setValue(value);
					}
				}
			}
		}
	}

	/**
	 * Save the datasource using the {@link ETExplorerManager}.
	 * If a new group name was specified, the datasource is saved 
	 * into that subfolder, which is created if it does not exist.
	 * @return true if it saved successfully.
	 */
	@Override
	public boolean save() {
		try {
			// A group that is not a DatasourceGroup gives a null folder; with a non-empty newGroup
			// that fails inside the try and is reported through errorMessage.
			ServerFolder selectedGroup = datasourceGroup instanceof DatasourceGroup ? ((DatasourceGroup)datasourceGroup).getServerFolder() : null;
			
			// The named subfolder is reused if it exists, else created under the selected group;
			// for example, group Prod with newGroup Reports saves into Prod/Reports.
			if (!newGroup.equals(EMPTY)) {
				ServerFolder childFolder = selectedGroup.getSubFolder(newGroup);
				if (childFolder != null) {
					selectedGroup = childFolder;
				} else {
					selectedGroup = ETExplorerManager.getInstance().getServerManager().createServerFolder(selectedGroup, newGroup);
				}
			}
						
			// Copies by name, so each working option must exist in the committed list; otherwise
			// the resulting exception ends the save with false.
			for (ServerOption option : (Collection<ServerOption>)tempServerOptions.asCollection()) {
				serverOptions.getServerOption(option.getName()).setValue(option.getValue());
			}
			
						
			// Empty extended values are deleted from the committed list and from the datasource's
			// ServerIdentifier instead of being saved empty.
			for (ServerOptionImpl.CustomExtendedOption option : (Collection<ServerOptionImpl.CustomExtendedOption>)tempExtendedServerOptions.asCollection()) {
				if (StringUtils.isEmpty((String)option.getValue())) {
					extendedServerOptions.removeExtendedOption(option.getPath(), option.getName());
					if (datasource != null) {
						((ServerIdentifier)datasource.getData()).removeExtendedProperty(option.getPath(), option.getName());
					}
				} else {
					extendedServerOptions.setExtendedOption(option.getPath(), option.getName(), (String)option.getValue());
				}
			}
			
			// Removes committed extended options whose name is no longer in the working list,
			// keeping the two in step; the lookup is by name only.
			Iterator i = extendedServerOptions.iterator();
			while (i.hasNext()) {
				ServerOptionImpl.CustomExtendedOption option = (ServerOptionImpl.CustomExtendedOption)i.next();
				if(tempExtendedServerOptions.getServerOption(option.getName()) == null) {
					i.remove();
					if (datasource != null) {
						((ServerIdentifier)datasource.getData()).removeExtendedProperty(option.getPath(), option.getName());
					}
				}
			}
			
			// An existing datasource is moved only if its group changed; a new one is added, and a
			// duplicate name fails the save with that exception's message.
			if (datasource != null) {
				if (datasourceGroupChanged) {
					ETExplorerManager.getInstance().moveDatasource(datasource, selectedGroup);
					datasourceGroupChanged = false;
				}
			} else {
				try {
					datasource = ETExplorerManager.getInstance().addDatasource(serverOptions, selectedGroup, extendedServerOptions);
				} catch (DuplicateNameException e) {
					errorMessage = e.getMessage();
					return false;
				}
			}
			
			// A non-empty version reported by the datasource is copied back into the committed
			// options.
			if (StringUtils.isNotEmpty(datasource.getServerVersion())) {
				serverOptions.getServerOption("VersionString").setValue(datasource.getServerVersion());
			}

			JdbcDriver jdbcDriver = ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager().get((String)serverOptions.getServerOption("JDBCDriver").getValue());

			// The ServerIdentifier returned here is filled from the committed options, given a
			// connection definition for the looked-up driver and attached to the datasource.
			ServerIdentifier sid = ETExplorerManager.getInstance().updateDatasource(datasource, serverOptions, extendedServerOptions, true);
			populateServerIdentifier(sid);
			sid.createConnectionDef(jdbcDriver);				
			datasource.setData(sid);

			// Stored in both lists so getProperty returns it; ETRegistrationManager.getDatasource
			// reads this property to find the registered datasource.
			tempServerOptions.setCustomOption("UniqueIdentifier", sid.getUniqueIdentifier());
			serverOptions.setCustomOption("UniqueIdentifier", sid.getUniqueIdentifier());
			
		} catch (Exception e) {
			// Any failure, even after the committed lists were partly updated, returns false and
			// leaves dirty as it was.
			errorMessage = e.getMessage();
			return false;
		}
		
		dirty = false;
		return true;
	}
	
	/**
	 * Reads the committed options that save just synced; AutoConnect must hold a Boolean and
	 * TrustedConnection an Integer, or the cast fails and save returns false.
	 */
	private void populateServerIdentifier(ServerIdentifier sid) {
		sid.setAlias((String)serverOptions.getServerOption("DatasourceName").getValue());
		sid.setAutoConnect((Boolean)serverOptions.getServerOption("AutoConnect").getValue());
		sid.setLogonMode(ConnectionDef.EnumLogonMode.get((String)serverOptions.getServerOption("DefaultAuthenticationMode").getValue()));
		sid.setPassword((String)serverOptions.getServerOption(DEFAULTPASSWORD).getValue());
		sid.setServerType(getServerType());
		sid.setTrustedConnection((Integer)serverOptions.getServerOption("TrustedConnection").getValue());
		sid.setUserName((String)serverOptions.getServerOption("DefaultUserId").getValue());
	}
	
	/**
	 * Reset the {@link Datasource}'s credentials.
	 */
	@Override
	public void resetSecurityCredentials() {
		// Goes through setProperty, so dirty is set only for values that actually change.
		setProperty("DefaultUserId", EMPTY);
		setProperty(DEFAULTPASSWORD, EMPTY);
		setProperty("DefaultAuthenticationMode", ETLogonModeEnum.NORMAL.getName());
		setProperty("AutoConnect", true);
		setProperty("TrustedConnection", 0);
	}
	
	/**
	 * Restore the working options from the saved ones, or 
	 * create new default option lists.
	 */
	@Override
	public void resetDatasource(boolean createDefaults) {
		dirty = false;
		// With an existing datasource, the captured server version is put back on its
		// ServerIdentifier.
		if (datasource == null && serverVersion != null) {
			serverOptions.getServerOption("VersionString").setValue(serverVersion.toString());
		} else if (datasource != null) {
			((ServerIdentifier)datasource.getData()).setServerVersion(serverVersion);
		}
		
		// Only an existing datasource keeps its committed values, and its edits are discarded by
		// re-cloning the working lists; otherwise, including every case with no datasource,
		// committed and working lists are replaced with fresh defaults.
		if (!createDefaults && datasource != null) {
			tempServerOptions = (ServerOptionList)serverOptions.clone();
			tempExtendedServerOptions = extendedServerOptions.clone();
		} else {
			serverOptions = ETExplorerManager.getInstance().getServerManager().createNewServerOptions();
			extendedServerOptions = new ExtendedServerOptionList(new ArrayList());
			tempServerOptions = ETExplorerManager.getInstance().getServerManager().createNewServerOptions();
			tempExtendedServerOptions = new ExtendedServerOptionList(new ArrayList());
		}
	}

	/**
	 * @return true if the current {@link ServerIdentifier} is connected.
	 */
	@Override
	public boolean isConnected() {
		// False when no datasource is registered, as for a new definition or a copy before save.
		if (datasource != null && ((ServerIdentifier)datasource.getData()).isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if the current {@link Datasource} has any 
	 * connections being used.
	 */
	@Override
	public boolean hasBusyConnections() {
		// Same rule as isConnected: false until a registered datasource exists.
		if (datasource != null && ((ServerIdentifier)datasource.getData()).hasBusyConnections()) {
			return true;
		}
		return false;
	}

	/**
	 * Lookup the {@link ServerIdentifier} for the {@link IETDatasource}
	 * being edited.
	 */
	@Override
	public ServerIdentifier getSID() {
		return datasource != null ? (ServerIdentifier)datasource.getData() : null;
	}	
}
