package com.lanronia.common.datasource.core;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.framework.emf.EmfServerManager;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

/**
 * Owns the server manager of the catalog and hands out one IETDatasource per registered
 * datasource.
 */
public class ETDatasourceManager {

	/** The catalog file in the plug-in's state location. */
	public static final String CATALOG_FILE = "datasources.xml"; //$NON-NLS-1$

	private static ETDatasourceManager instance;

	private EmfServerManager serverManager;

	/**
	 * Keyed by identity, not equals. The same identifier always gets the same datasource, while
	 * two equal but distinct identifiers get one each.
	 */
	private final Map<ServerIdentifier, IETDatasource> datasources = new IdentityHashMap<ServerIdentifier, IETDatasource>();

	private ETDatasourceManager() {
	}

	public static synchronized ETDatasourceManager getInstance() {
		if (instance == null) {
			instance = new ETDatasourceManager();
		}
		return instance;
	}

	public synchronized EmfServerManager getServerManager() {
		if (serverManager == null) {
			// The catalog file lives in this bundle's state location, so the platform must be
			// running on first call.
			File location = Platform.getStateLocation(FrameworkUtil.getBundle(ETDatasourceManager.class)).toFile();
			serverManager = new EmfServerManager(new File(location, CATALOG_FILE));
		}
		return serverManager;
	}

	/**
	 * Returns the datasource of the given identifier, the same instance on every call.
	 */
	public synchronized IETDatasource getDatasource(ServerIdentifier serverIdentifier) {
		// A null identifier is never cached.
		if (serverIdentifier == null) {
			return null;
		}
		IETDatasource datasource = datasources.get(serverIdentifier);
		if (datasource == null) {
			datasource = new ETDatasourceImpl(serverIdentifier);
			datasources.put(serverIdentifier, datasource);
		}
		return datasource;
	}

	/**
	 * Returns the registered datasource with the given unique identifier, or null.
	 */
	public IETDatasource getDatasource(String uniqueIdentifier) {
		// A null id returns null without creating the server manager.
		return uniqueIdentifier == null ? null : getDatasource(getServerManager().getServerByUniqueId(uniqueIdentifier));
	}

	public boolean isConnectedDatasource(ServerIdentifier serverIdentifier) {
		return serverIdentifier != null && serverIdentifier.isConnected();
	}
}
