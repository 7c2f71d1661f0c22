/*
 * Gives the explorer one singleton through which it changes and queries the catalog. Most methods
 * unwrap the IETDatasource to its ServerIdentifier and delegate to the EmfServerManager owned by
 * ETDatasourceManager, so both singletons share one catalog file. getAliasData alone reads outside
 * the catalog, turning a tnsnames.ora entry into a fresh, unregistered datasource.
 */
package com.lanronia.common.datasource.core;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.AutoDiscover;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.dbconnection.manager.framework.emf.EmfServerManager;
import com.lanronia.dbconnection.oracle.OracleURLParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The explorer's operations on the catalog: registering, changing, moving and testing datasources.
 */
public class ETExplorerManager {

	private static ETExplorerManager instance;

	private ETExplorerManager() {
	}

	public static synchronized ETExplorerManager getInstance() {
		if (instance == null) {
			instance = new ETExplorerManager();
		}
		return instance;
	}

	/**
	 * Not cached here: each call asks ETDatasourceManager, which creates the manager on first use.
	 */
	public EmfServerManager getServerManager() {
		return ETDatasourceManager.getInstance().getServerManager();
	}

	/**
	 * Registers a new datasource in the folder and returns it.
	 */
	public IETDatasource addDatasource(ServerOptionList options, ServerFolder folder, ExtendedServerOptionList extendedOptions)
			throws DuplicateNameException {
		// Wrapping through ETDatasourceManager caches the new identifier, so later lookups of the
		// same server return this same object.
		return ETDatasourceManager.getInstance().getDatasource(getServerManager().addServer(options, folder, extendedOptions));
	}

	public ServerIdentifier updateDatasource(IETDatasource datasource, ServerOptionList options, boolean save)
			throws DuplicateNameException {
		return updateDatasource(datasource, options, null, save);
	}

	/**
	 * Copies the options onto the datasource's identifier and stores them in the catalog.
	 */
	public ServerIdentifier updateDatasource(IETDatasource datasource, ServerOptionList options,
			ExtendedServerOptionList extendedOptions, boolean save) throws DuplicateNameException {
		// The datasource must wrap a ServerIdentifier or the cast fails; the extended options go
		// to the catalog as given, null from the shorter overload.
		return getServerManager().update((ServerIdentifier) datasource.getData(), options, extendedOptions);
	}

	public boolean deleteDatasource(IETDatasource datasource) {
		return getServerManager().removeServer((ServerIdentifier) datasource.getData());
	}

	public boolean moveDatasource(IETDatasource datasource, ServerFolder folder) {
		return getServerManager().moveServer((ServerIdentifier) datasource.getData(), folder);
	}

	/**
	 * A name clash in the new parent is answered as false, the same as any other refused move, so
	 * callers cannot tell the two apart.
	 */
	public boolean moveFolder(ServerFolder folder, ServerFolder newParent) {
		try {
			return getServerManager().moveServerFolder(folder, newParent);
		} catch (DuplicateNameException e) {
			return false;
		}
	}

	/**
	 * A copy of the datasource's options.
	 */
	public ServerOptionList getServerOptions(IETDatasource datasource) {
		return getServerManager().getServerOptions((ServerIdentifier) datasource.getData());
	}

	public ServerFolder getServerFolder(IETDatasource datasource) {
		return getServerManager().getServerFolder((ServerIdentifier) datasource.getData());
	}

	/**
	 * Connects with the options; answers null on success, else the driver's message.
	 */
	public String testConnection(ServerOptionList options, ExtendedServerOptionList extendedOptions) {
		return getServerManager().testConnection(options, extendedOptions);
	}

	public String getConnectionURL(String driverName, ServerOptionList options) {
		return getServerManager().getConnectionURL(driverName, options);
	}

	public boolean validateDriverURL(String driverName, ServerOptionList options, ExtendedServerOptionList extendedOptions) {
		return getServerManager().validateDriverURL(driverName, options, extendedOptions);
	}

	/**
	 * The names of the JDBC driver classes that are registered.
	 */
	public Set<String> getDriverFilterSet() {
		// A TreeSet drops class names shared by several server types and keeps the result sorted.
		Set<String> classes = new TreeSet<String>();
		for (EnumServerType type : (java.util.Collection<EnumServerType>) EnumServerType.getAllObjects(EnumServerType.class)) {
			for (JdbcDriver driver : getServerManager().getJdbcDriverManager().getAll(type)) {
				classes.add(driver.getClassName());
			}
		}
		return classes;
	}

	/**
	 * Looks an alias up in the client configuration (tnsnames.ora for Oracle) and answers its
	 * host, port and service, or null when it is not found there.
	 */
	public IETDatasource getAliasData(EnumServerType serverType, String alias) {
		// A missing auto-discovery for the type, a null or empty client path, or a null alias all
		// give null before any file is read.
		AutoDiscover autoDiscover = getServerManager().getAutoDiscover(serverType);
		String clientPath = autoDiscover != null ? autoDiscover.findClientPath() : null;
		if (alias == null || clientPath == null || clientPath.length() == 0) {
			return null;
		}
		try {
			String tnsnames = new String(Files.readAllBytes(new File(clientPath, "tnsnames.ora").toPath()), StandardCharsets.UTF_8); //$NON-NLS-1$
			// Multiline and case-insensitive: matches the alias at a line start, optionally
			// followed by a dotted suffix, then '=', and lazily captures from the first '(' up to
			// the next line beginning with a non-blank or the end of input; DOTALL lets the
			// capture span lines. For example, for 'orcl.world =' followed by an indented
			// '(DESCRIPTION=...)' and then 'next =', alias orcl matches and group 2 holds the
			// description.
			Matcher m = Pattern.compile("(?im)^\\s*" + Pattern.quote(alias) + "(\\.[^=\\s]*)?\\s*=\\s*(\\(.*?)(?=^\\S|\\z)", Pattern.DOTALL).matcher(tnsnames); //$NON-NLS-1$ //$NON-NLS-2$
			if (!m.find()) {
				return null;
			}
			String descriptor = m.group(2).trim();
			OracleURLParser parser = new OracleURLParser();
			parser.parse(descriptor);
			// A fresh, unregistered identifier: only its alias and the parsed host, port, service,
			// service-name flag and full descriptor are set, under the custom option keys.
			ServerIdentifier identifier = new ServerIdentifier();
			identifier.getPreConnectionDef().setServerAlias(alias);
			ServerOptionList options = identifier.getServerOptions();
			options.setCustomOption("DBMSComputerName", parser.getHost()); //$NON-NLS-1$
			options.setCustomOption("DBMSComputerPort", parser.getPort()); //$NON-NLS-1$
			options.setCustomOption("DBMSServerServiceName", parser.getService()); //$NON-NLS-1$
			options.setCustomOption("IsServiceName", Boolean.valueOf(parser.isService())); //$NON-NLS-1$
			options.setCustomOption("ConnectDescriptor", descriptor); //$NON-NLS-1$
			return new ETDatasourceImpl(identifier);
		} catch (Exception e) {
			return null;
		}
	}
}
