package com.lanronia.dbconnection.manager.framework.emf;

import com.lanronia.dbconnection.ConnectionDef;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.AutoDiscover;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.JdbcDriverManager;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.dbconnection.manager.framework.ServerOptionImpl.CustomExtendedOption;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.common.util.URI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The server manager: keeps the datasource catalog (folders, datasources, user JDBC drivers) in one XML file.
 */
public class EmfServerManager {

	private static final Log LOG = LogFactory.getLog(EmfServerManager.class);

	/**
	 * When the file is read, the root's name is replaced by the name on the file's top-level
	 * folder element.
	 */
	private static final String ROOT_FOLDER_NAME = "Datasources"; //$NON-NLS-1$
	private static final String JDBC_PATH = "\\JDBCDatasourceProperties"; //$NON-NLS-1$
	private static final String JDBC_URL = "JDBCConnectionUrl"; //$NON-NLS-1$
	private static final String JDBC_CUSTOM_PATH = JDBC_PATH + "\\JDBCCustomConnectionProperties"; //$NON-NLS-1$
	/**
	 * Applied to the JVM-wide DriverManager setting only while testConnection runs.
	 */
	private static final int LOGIN_TIMEOUT_SECONDS = 10;

	// XML names
	private static final String E_CATALOG = "datasourceCatalog"; //$NON-NLS-1$
	private static final String E_FOLDER = "folder"; //$NON-NLS-1$
	private static final String E_DATASOURCE = "datasource"; //$NON-NLS-1$
	private static final String E_OPTION = "option"; //$NON-NLS-1$
	private static final String E_EXTENDED = "extendedOption"; //$NON-NLS-1$
	private static final String E_DRIVERS = "jdbcDrivers"; //$NON-NLS-1$
	private static final String E_DRIVER = "driver"; //$NON-NLS-1$
	private static final String E_JAR = "jar"; //$NON-NLS-1$
	private static final String A_NAME = "name"; //$NON-NLS-1$
	private static final String A_TYPE = "type"; //$NON-NLS-1$
	private static final String A_PATH = "path"; //$NON-NLS-1$
	private static final String A_CLASS = "className"; //$NON-NLS-1$
	private static final String A_SERVER_TYPE = "serverType"; //$NON-NLS-1$
	private static final String A_URL_TEMPLATE = "urlTemplate"; //$NON-NLS-1$
	private static final String A_ALIASES = "canUseAliases"; //$NON-NLS-1$
	private static final String A_TYPE4 = "type4"; //$NON-NLS-1$

	private final File catalogFile;
	/** Null until the catalog is read. */
	private ServerFolder root;
	/** The datasources of each folder, in stored order. */
	private final Map<ServerFolder, List<ServerIdentifier>> servers = new HashMap<ServerFolder, List<ServerIdentifier>>();
	private JdbcDriverManager driverManager;
	/** True while the file is read, so that adding the stored drivers does not rewrite it. */
	private boolean loading;

	/** @param catalogFile the XML file of the catalog; read when first needed, created on the first change */
	public EmfServerManager(File catalogFile) {
		this.catalogFile = catalogFile;
	}

	// ---------------------------------------------------------------------------------- folders

	public synchronized ServerFolder getRootFolder() {
		load();
		return root;
	}

	/**
	 * @param parent the parent folder, the root folder when null
	 * @return the new folder, or null for an empty name
	 * @throws DuplicateNameException when the parent has a sub-folder of that name, ignoring case
	 */
	public synchronized ServerFolder createServerFolder(ServerFolder parent, String name) throws DuplicateNameException {
		load();
		if (parent == null) {
			parent = root;
		}
		// An unknown parent gives null, not an exception.
		if (name == null || name.trim().length() == 0 || !servers.containsKey(parent)) {
			return null;
		}
		// The check runs before anything is added, so a DuplicateNameException leaves both the
		// tree and the file unchanged.
		checkFolderName(parent, name, null);
		ServerFolder folder = new ServerFolder(name, parent);
		parent.getSubFolders().add(folder);
		servers.put(folder, new ArrayList<ServerIdentifier>());
		save();
		return folder;
	}

	/** @return false for an empty name or an unknown folder */
	public synchronized boolean renameServerFolder(ServerFolder folder, String newName) throws DuplicateNameException {
		load();
		if (newName == null || newName.trim().length() == 0 || !servers.containsKey(folder)) {
			return false;
		}
		// The root has no parent, so renaming it skips the duplicate check. Its new name is saved
		// as the top folder's name.
		if (folder.getParent() != null) {
			checkFolderName(folder.getParent(), newName, folder);
		}
		folder.setName(newName);
		save();
		return true;
	}

	/** Deletes the folder with all its sub-folders and datasources; false for the root or an unknown folder. */
	public synchronized boolean deleteServerFolder(ServerFolder folder) {
		load();
		if (folder == null || folder == root || !servers.containsKey(folder)) {
			return false;
		}
		// The parent is non-null here because the root was excluded above.
		folder.getParent().getSubFolders().remove(folder);
		// Removes the folder and all its sub-folders from the map, which drops their datasources
		// too.
		forget(folder);
		save();
		return true;
	}

	/** @return false for the root, an unknown folder, or a new parent that is the folder or inside it */
	public synchronized boolean moveServerFolder(ServerFolder folder, ServerFolder newParent) throws DuplicateNameException {
		load();
		if (folder == null || folder == root || !servers.containsKey(folder) || !servers.containsKey(newParent)) {
			return false;
		}
		// Walks up from newParent. Meeting the folder means a move into itself or a descendant,
		// which would cut that branch off from the root.
		for (ServerFolder f = newParent; f != null; f = f.getParent()) {
			if (f == folder) {
				return false;
			}
		}
		// Same parent: nothing changes and nothing is saved, but the answer is still true.
		if (folder.getParent() == newParent) {
			return true;
		}
		checkFolderName(newParent, folder.toString(), folder);
		folder.getParent().getSubFolders().remove(folder);
		newParent.getSubFolders().add(folder);
		folder.setParent(newParent);
		save();
		return true;
	}

	private void checkFolderName(ServerFolder parent, String name, ServerFolder self) throws DuplicateNameException {
		ServerFolder existing = parent.getSubFolder(name);
		// Skipping self lets a folder be renamed to a different case of its own name, e.g. "test"
		// to "Test".
		if (existing != null && existing != self) {
			throw new DuplicateNameException("A group named \"" + name + "\" already exists."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void forget(ServerFolder folder) {
		for (ServerFolder sub : folder.getSubFolders()) {
			forget(sub);
		}
		servers.remove(folder);
	}

	// ------------------------------------------------------------------------------ datasources

	/** @return a new list of the datasources directly in the folder, in stored order */
	public synchronized List<ServerIdentifier> getServers(ServerFolder folder) {
		load();
		List<ServerIdentifier> list = servers.get(folder);
		return list != null ? new ArrayList<ServerIdentifier>(list) : new ArrayList<ServerIdentifier>();
	}

	/** @return the datasource with that name, ignoring case, or null */
	public synchronized ServerIdentifier getServer(String name) {
		load();
		// The map is a HashMap, so if the file held duplicate names, which match is returned is
		// not fixed.
		for (List<ServerIdentifier> list : servers.values()) {
			for (ServerIdentifier si : list) {
				if (si.getAlias() != null && si.getAlias().equalsIgnoreCase(name)) {
					return si;
				}
			}
		}
		return null;
	}

	public synchronized ServerIdentifier getServerByUniqueId(String id) {
		load();
		for (List<ServerIdentifier> list : servers.values()) {
			for (ServerIdentifier si : list) {
				if (si.getUniqueIdentifier() != null && si.getUniqueIdentifier().equals(id)) {
					return si;
				}
			}
		}
		return null;
	}

	/** @return the folder holding the datasource (matched by instance, else unique id), or null */
	public synchronized ServerFolder getServerFolder(ServerIdentifier si) {
		load();
		ServerIdentifier stored = stored(si);
		for (Map.Entry<ServerFolder, List<ServerIdentifier>> entry : servers.entrySet()) {
			if (entry.getValue().contains(stored)) {
				return entry.getKey();
			}
		}
		return null;
	}

	/** @return the stored identifier: the same instance, else the one with the same unique id, else null */
	private ServerIdentifier stored(ServerIdentifier si) {
		if (si == null) {
			return null;
		}
		for (List<ServerIdentifier> list : servers.values()) {
			if (list.contains(si)) {
				return si;
			}
		}
		// getServerByUniqueId locks this same object; the lock is re-entrant.
		return si.getUniqueIdentifier() != null ? getServerByUniqueId(si.getUniqueIdentifier()) : null;
	}

	/**
	 * Registers a datasource with copies of the options; it gets a fresh unique id when it has none
	 * or one already in use.
	 *
	 * @param folder the folder, the root folder when null
	 * @throws DuplicateNameException when a datasource of that name, ignoring case, exists
	 */
	public synchronized ServerIdentifier addServer(ServerOptionList options, ServerFolder folder, ExtendedServerOptionList extended) throws DuplicateNameException {
		load();
		if (folder == null) {
			folder = root;
		}
		// Works on a copy, so the caller's list is never stored. The defaults guarantee that
		// DatasourceName and UniqueIdentifier exist, so getServerOption below never returns null.
		ServerOptionList copy = withDefaults(options);
		String name = (String)copy.getServerOption("DatasourceName").getValue(); //$NON-NLS-1$
		if (getServer(name) != null) {
			throw new DuplicateNameException("A datasource named \"" + name + "\" already exists."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Object id = copy.getServerOption("UniqueIdentifier").getValue(); //$NON-NLS-1$
		// A fresh id is also given when the passed id is already in use, e.g. when a copy of an
		// existing datasource is added.
		if (id == null || id.toString().length() == 0 || getServerByUniqueId(id.toString()) != null) {
			copy.setCustomOption("UniqueIdentifier", UUID.randomUUID().toString()); //$NON-NLS-1$
		}
		// The extended options are cloned so that later changes by the caller don't reach the
		// stored datasource.
		ServerIdentifier si = new ServerIdentifier(copy, extended != null ? extended.clone() : new ExtendedServerOptionList(new ArrayList()));
		List<ServerIdentifier> list = servers.get(folder);
		// An unknown folder returns null after the checks, with nothing stored or saved.
		if (list == null) {
			return null;
		}
		list.add(si);
		save();
		return si;
	}

	/**
	 * Same as {@link #update(ServerIdentifier, ServerOptionList, ExtendedServerOptionList)} leaving
	 * the extended options, except that a name belonging to another datasource changes nothing and
	 * answers null.
	 */
	public ServerIdentifier update(ServerIdentifier si, ServerOptionList options) {
		try {
			// Passing null extended leaves the stored extended options as they are.
			return update(si, options, null);
		} catch (DuplicateNameException e) {
			return null;
		}
	}

	/**
	 * Copies the option values (all but the unique id) onto the stored identifier, and the extended
	 * options when given, then saves.
	 *
	 * @return the stored identifier, or null when the datasource is not registered
	 * @throws DuplicateNameException when the new name belongs to another datasource
	 */
	public synchronized ServerIdentifier update(ServerIdentifier si, ServerOptionList options, ExtendedServerOptionList extended) throws DuplicateNameException {
		load();
		ServerIdentifier stored = stored(si);
		// An unregistered datasource returns null before any name check.
		if (stored == null || options == null) {
			return null;
		}
		ServerOption nameOption = options.getServerOption("DatasourceName"); //$NON-NLS-1$
		if (nameOption != null) {
			ServerIdentifier other = getServer((String)nameOption.getValue());
			// Keeping its own name, or changing only its case, passes because the match is the
			// stored datasource itself.
			if (other != null && other != stored) {
				throw new DuplicateNameException("A datasource named \"" + nameOption.getValue() + "\" already exists."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Iterates a copy, so the loop still works when options is the stored datasource's own
		// list.
		for (Object o : new ArrayList(options.asCollection())) {
			ServerOption option = (ServerOption)o;
			// The unique id of a stored datasource never changes here.
			if (!option.getName().equals("UniqueIdentifier")) { //$NON-NLS-1$
				stored.getServerOptions().setCustomOption(option.getName(), option.getValue());
			}
		}
		if (extended != null) {
			// Cloned first, so extended may be the stored list itself without the removal loop
			// emptying the source.
			ExtendedServerOptionList source = extended.clone();
			ExtendedServerOptionList target = stored.getExtendedOptions();
			// Two passes: entries missing from the source are dropped, then every source entry is
			// set. Entries present in both keep their position in the target.
			for (Iterator i = target.iterator(); i.hasNext();) {
				CustomExtendedOption option = (CustomExtendedOption)i.next();
				if (source.getExtendedOption(option.getPath(), option.getName()) == null) {
					i.remove();
				}
			}
			for (Object o : source.asCollection()) {
				CustomExtendedOption option = (CustomExtendedOption)o;
				// Values are stored as text; non-null ones are converted with toString.
				target.setExtendedOption(option.getPath(), option.getName(), option.getValue() != null ? option.getValue().toString() : null);
			}
		}
		save();
		return stored;
	}

	public synchronized boolean removeServer(ServerIdentifier si) {
		load();
		ServerFolder folder = getServerFolder(si);
		if (folder == null) {
			return false;
		}
		// Removes the stored instance, since si may be another instance carrying the same unique
		// id.
		servers.get(folder).remove(stored(si));
		save();
		return true;
	}

	/** Moves the datasource to the end of the folder's datasources; false when either is unknown. */
	public synchronized boolean moveServer(ServerIdentifier si, ServerFolder folder) {
		load();
		ServerFolder from = getServerFolder(si);
		if (from == null || !servers.containsKey(folder)) {
			return false;
		}
		ServerIdentifier stored = stored(si);
		servers.get(from).remove(stored);
		// Always appended at the end, even when from equals folder, so a move within the same
		// folder sends the datasource last.
		servers.get(folder).add(stored);
		save();
		return true;
	}

	/** @return a copy of the datasource's options, holding every known option name; null when si is null */
	public synchronized ServerOptionList getServerOptions(ServerIdentifier si) {
		load();
		ServerIdentifier stored = stored(si);
		// An unregistered datasource gives the defaults overlaid with its own options.
		if (stored == null) {
			stored = si;
		}
		return stored != null ? withDefaults(stored.getServerOptions()) : null;
	}

	/** @return every option name the datasource pages read or write, with defaults and a fresh unique id */
	public ServerOptionList createNewServerOptions() {
		// This order is the option order of every new list and of each datasource written to the
		// file; names added later follow it.
		ServerOptionList options = new ServerOptionList();
		options.setCustomOption("DatasourceName", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("UniqueIdentifier", UUID.randomUUID().toString()); //$NON-NLS-1$
		options.setCustomOption("DBMSType", EnumServerType.DB2.getClassName()); //$NON-NLS-1$
		options.setCustomOption("VersionString", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("Category", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("JDBCDriver", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("JDBCDriverClass", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("JDBCDatabaseName", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("DefaultUserId", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("DefaultPassword", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("DefaultAuthenticationMode", ConnectionDef.EnumLogonMode.NORMAL.getName()); //$NON-NLS-1$
		options.setCustomOption("AutoConnect", Boolean.TRUE); //$NON-NLS-1$
		// Integer and Boolean defaults keep their type across a save and reload through the type
		// attribute that writeFolder writes.
		options.setCustomOption("TrustedConnection", Integer.valueOf(0)); //$NON-NLS-1$
		options.setCustomOption("EncryptPassword", Boolean.FALSE); //$NON-NLS-1$
		options.setCustomOption("UseSSLEncryption", Boolean.FALSE); //$NON-NLS-1$
		options.setCustomOption("ServerPrincipal", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("Protocol", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("PipeName", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("DBMSComputerName", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("DBMSComputerPort", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("ServerAlias", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("RemoteDBName", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("DefaultDatabase", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("DatabaseFilePath", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("DBMSServerServiceName", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("IsServiceName", Boolean.TRUE); //$NON-NLS-1$
		options.setCustomOption("OracleInstanceName", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("ConnectDescriptor", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("CharacterSet", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("PacketSize", Integer.valueOf(0)); //$NON-NLS-1$
		options.setCustomOption("MaxConnections", Integer.valueOf(0)); //$NON-NLS-1$
		options.setCustomOption("Default Schema", ""); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("DefaultFunctionPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return options;
	}

	/** @return the defaults overlaid with copies of the given options (which may add names) */
	private ServerOptionList withDefaults(ServerOptionList options) {
		// Default names keep their default order with the value replaced, and extra names are
		// appended. E.g. {Category=Test, Foo=1} gives the defaults with Category "Test", then Foo
		// last.
		ServerOptionList result = createNewServerOptions();
		if (options != null) {
			for (Object o : options.asCollection()) {
				ServerOption option = (ServerOption)o;
				result.setCustomOption(option.getName(), option.getValue());
			}
		}
		return result;
	}

	/** @return the datasource name, "" for none */
	public String getServerDisplayText(ServerIdentifier si) {
		String alias = si != null ? si.getAlias() : null;
		return alias != null ? alias : ""; //$NON-NLS-1$
	}

	public synchronized JdbcDriverManager getJdbcDriverManager() {
		load();
		return driverManager;
	}

	/** @return a discoverer for the type (it finds Oracle's tnsnames.ora aliases only), null for no type */
	public AutoDiscover getAutoDiscover(EnumServerType type) {
		return type != null ? new AutoDiscover(type) : null;
	}

	/** @return the file URI of the catalog for a registered datasource, else null */
	public synchronized URI lookupURI(ServerIdentifier si) {
		load();
		return getServerFolder(si) != null ? URI.createFileURI(catalogFile.getAbsolutePath()) : null;
	}

	// ------------------------------------------------------------------------------ connections

	/**
	 * @return the URL template of the driver (else of the JDBCDriverClass option) with &lt;HOST&gt;,
	 *         &lt;PORT&gt;, &lt;DATABASE&gt; and &lt;server_type&gt; filled from the options; an
	 *         Oracle connect descriptor or a bare TNS alias gives a thin URL of its own; null when
	 *         no template is known
	 */
	public String getConnectionURL(String driverName, ServerOptionList options) {
		// getJdbcDriverManager also reads the catalog if it hasn't been read yet.
		JdbcDriver driver = getJdbcDriverManager().get(driverName);
		String template = driver != null ? driver.getUrlTemplate() : null;
		if (isEmpty(template)) {
			template = getJdbcDriverManager().getUrlTemplateForClass(value(options, "JDBCDriverClass")); //$NON-NLS-1$
		}
		if (isEmpty(template)) {
			return null;
		}
		// value() never returns null, so the length() calls below need no null check.
		EnumServerType type = EnumServerType.get(value(options, "DBMSType")); //$NON-NLS-1$
		String host = value(options, "DBMSComputerName"); //$NON-NLS-1$
		String port = value(options, "DBMSComputerPort"); //$NON-NLS-1$
		String database;
		if (type == EnumServerType.ORACLE) {
			String descriptor = value(options, "ConnectDescriptor"); //$NON-NLS-1$
			String alias = value(options, "ServerAlias"); //$NON-NLS-1$
			// A connect descriptor wins over everything. A bare alias is used only when no host is
			// given. Neither path uses the template.
			if (descriptor.length() > 0) {
				return "jdbc:oracle:thin:@" + descriptor; //$NON-NLS-1$
			} else if (host.length() == 0 && alias.length() > 0) {
				return "jdbc:oracle:thin:@" + alias; //$NON-NLS-1$
			}
			database = value(options, "DBMSServerServiceName"); //$NON-NLS-1$
			// Only the text "false", in any case, switches the form; an empty or missing
			// IsServiceName keeps the slash. E.g. "@<HOST>:<PORT>/<DATABASE>" becomes
			// "@<HOST>:<PORT>:<DATABASE>".
			if (Boolean.FALSE.toString().equalsIgnoreCase(value(options, "IsServiceName"))) { //$NON-NLS-1$
				template = template.replace("/<DATABASE>", ":<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (type == EnumServerType.DB2 || type == EnumServerType.OS390) {
			database = value(options, "RemoteDBName"); //$NON-NLS-1$
			// Falls back to ServerAlias when RemoteDBName is empty.
			if (database.length() == 0) {
				database = value(options, "ServerAlias"); //$NON-NLS-1$
			}
		} else if (type == EnumServerType.INTERBASE || type == EnumServerType.FIREBIRD) {
			database = value(options, "DatabaseFilePath"); //$NON-NLS-1$
		} else {
			database = value(options, "DefaultDatabase"); //$NON-NLS-1$
		}
		if (port.length() == 0) {
			template = template.replace(":<PORT>", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (database.length() == 0) {
			// Removes a whole property such as ";databaseName=<DATABASE>". A placeholder elsewhere
			// in the template is replaced by "" below.
			template = template.replaceAll(";[A-Za-z]+=<DATABASE>", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Every type other than SQLSERVER gets "sybase"; this only matters for templates
		// containing <server_type>.
		return template.replace("<HOST>", host).replace("<PORT>", port).replace("<DATABASE>", database) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.replace("<server_type>", type == EnumServerType.SQLSERVER ? "sqlserver" : "sybase"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** @return the explicit JDBCConnectionUrl extended option when set, else {@link #getConnectionURL}; "" for none */
	private String resolveURL(String driverName, ServerOptionList options, ExtendedServerOptionList extended) {
		CustomExtendedOption explicit = extended != null ? extended.getExtendedOption(JDBC_PATH, JDBC_URL) : null;
		// An explicit URL of only spaces counts as unset; a set value is trimmed.
		if (explicit != null && explicit.getValue() != null && explicit.getValue().toString().trim().length() > 0) {
			return explicit.getValue().toString().trim();
		}
		String url = getConnectionURL(driverName, options);
		return url != null ? url.trim() : ""; //$NON-NLS-1$
	}

	/** @return whether the URL is non-empty, starts with "jdbc:" and is accepted by the driver (when its class loads) */
	public boolean validateDriverURL(String driverName, ServerOptionList options, ExtendedServerOptionList extended) {
		String url = resolveURL(driverName, options, extended);
		// An empty URL fails here too. The prefix check is case-sensitive.
		if (!url.startsWith("jdbc:")) { //$NON-NLS-1$
			return false;
		}
		JdbcDriver driver = getJdbcDriverManager().get(driverName);
		Driver jdbc = driver != null ? driver.getDriver() : null;
		try {
			// A driver whose class cannot be loaded does not fail validation; only the prefix is
			// checked then.
			return jdbc == null || jdbc.acceptsURL(url);
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Connects with the JDBCDriver option's driver, the URL, DefaultUserId, DefaultPassword and the
	 * custom connection properties. On success stores the product version (VersionString) and name
	 * (JDBCDatabaseName) in the options.
	 *
	 * @return null on success, else the error message
	 */
	public String testConnection(ServerOptionList options, ExtendedServerOptionList extended) {
		String driverName = value(options, "JDBCDriver"); //$NON-NLS-1$
		JdbcDriver driver = getJdbcDriverManager().get(driverName);
		if (driver == null) {
			// Falls back to a lookup by class name when no driver has the JDBCDriver name.
			driver = getJdbcDriverManager().getDriverFromClass(value(options, "JDBCDriverClass")); //$NON-NLS-1$
		}
		if (driver == null) {
			return "No JDBC driver named \"" + driverName + "\" is registered."; //$NON-NLS-1$ //$NON-NLS-2$
		}
		Driver jdbc = driver.getDriver();
		if (jdbc == null) {
			return "The JDBC driver class " + driver.getClassName() + " of \"" + driver.getName() + "\" cannot be loaded."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		String url = resolveURL(driver.getName(), options, extended);
		if (url.length() == 0) {
			return "No connection URL could be built for the JDBC driver \"" + driver.getName() + "\"."; //$NON-NLS-1$ //$NON-NLS-2$
		}
		Properties properties = new Properties();
		// Only non-empty options under JDBC_CUSTOM_PATH become properties. They are set first, so
		// user and password below override properties of the same name.
		if (extended != null) {
			for (Object o : extended.asCollection()) {
				CustomExtendedOption option = (CustomExtendedOption)o;
				if (JDBC_CUSTOM_PATH.equals(option.getPath()) && option.getValue() != null && option.getValue().toString().length() > 0) {
					properties.setProperty(option.getName(), option.getValue().toString());
				}
			}
		}
		String user = value(options, "DefaultUserId"); //$NON-NLS-1$
		// The password is sent only together with a user; an empty user sends neither.
		if (user.length() > 0) {
			properties.setProperty("user", user); //$NON-NLS-1$
			properties.setProperty("password", value(options, "DefaultPassword")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ConnectionDef.EnumLogonMode mode = ConnectionDef.EnumLogonMode.get(value(options, "DefaultAuthenticationMode")); //$NON-NLS-1$
		// The mode name, lower-cased, goes into internal_logon only for Oracle and only when the
		// mode is not NORMAL.
		if (mode != ConnectionDef.EnumLogonMode.NORMAL && EnumServerType.ORACLE.getClassName().equals(value(options, "DBMSType"))) { //$NON-NLS-1$
			properties.setProperty("internal_logon", mode.getName().toLowerCase()); //$NON-NLS-1$
		}
		// The login timeout is JVM-wide, so the old value is restored in the finally block even on
		// failure.
		int oldTimeout = DriverManager.getLoginTimeout();
		DriverManager.setLoginTimeout(LOGIN_TIMEOUT_SECONDS);
		try {
			Connection connection = jdbc.connect(url, properties);
			// Under JDBC, connect returns null when the driver does not handle the URL.
			if (connection == null) {
				return "The JDBC driver \"" + driver.getName() + "\" does not accept the URL " + url; //$NON-NLS-1$ //$NON-NLS-2$
			}
			try {
				DatabaseMetaData metaData = connection.getMetaData();
				// The caller's options are changed, and only on success, before the connection
				// closes.
				options.setCustomOption("VersionString", metaData.getDatabaseProductVersion()); //$NON-NLS-1$
				options.setCustomOption("JDBCDatabaseName", metaData.getDatabaseProductName()); //$NON-NLS-1$
			} finally {
				connection.close();
			}
			return null;
		} catch (Throwable t) {
			String message = t.getMessage();
			// A blank message falls back to toString, which includes the exception class.
			return message != null && message.trim().length() > 0 ? message : t.toString();
		} finally {
			DriverManager.setLoginTimeout(oldTimeout);
		}
	}

	/** @return the option's value as text, "" for a missing option or null value */
	private static String value(ServerOptionList options, String name) {
		ServerOption option = options != null ? options.getServerOption(name) : null;
		return option != null && option.getValue() != null ? option.getValue().toString().trim() : ""; //$NON-NLS-1$
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	// ------------------------------------------------------------------------------------- file

	/** Reads the catalog the first time it is needed; a missing file is an empty catalog. */
	private void load() {
		// A non-null root marks the catalog as read. It is set before parsing, so re-entrant calls
		// return at once.
		if (root != null) {
			return;
		}
		root = new ServerFolder(ROOT_FOLDER_NAME, null);
		servers.put(root, new ArrayList<ServerIdentifier>());
		// Driver changes save the catalog through this callback; while loading, save() ignores it.
		driverManager = new JdbcDriverManager(new Runnable() {
			public void run() {
				save();
			}
		});
		// A missing file is an empty catalog. No file is created until the first save.
		if (!catalogFile.isFile()) {
			return;
		}
		loading = true;
		try {
			// Any exception ends the whole read; folders, datasources and drivers read before it
			// stay in memory.
			Element catalog = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(catalogFile).getDocumentElement();
			// Each top-level folder element renames the root and reads into it, so with several
			// the last name wins and the contents merge.
			for (Element e : children(catalog, E_FOLDER)) {
				root.setName(e.getAttribute(A_NAME));
				readFolder(e, root);
			}
			for (Element drivers : children(catalog, E_DRIVERS)) {
				for (Element e : children(drivers, E_DRIVER)) {
					readDriver(e);
				}
			}
		} catch (Exception e) {
			// keep the unreadable file: the next save would overwrite it
			File copy = new File(catalogFile.getPath() + ".unreadable-" + System.currentTimeMillis()); //$NON-NLS-1$
			LOG.error("Cannot read the datasource catalog " + catalogFile + "; it is kept as " + copy, e); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				// The copy does not replace an existing file; if it fails, the original stays
				// until the next save.
				Files.copy(catalogFile.toPath(), copy.toPath());
			} catch (IOException ignored) {
				// nothing more to do
			}
		} finally {
			loading = false;
		}
	}

	private void readFolder(Element element, ServerFolder folder) {
		for (Element e : children(element, null)) {
			if (E_FOLDER.equals(e.getTagName())) {
				ServerFolder sub = new ServerFolder(e.getAttribute(A_NAME), folder);
				folder.getSubFolders().add(sub);
				servers.put(sub, new ArrayList<ServerIdentifier>());
				readFolder(e, sub);
			} else if (E_DATASOURCE.equals(e.getTagName())) {
				ServerOptionList options = new ServerOptionList();
				List extended = new ArrayList();
				for (Element o : children(e, null)) {
					if (E_OPTION.equals(o.getTagName())) {
						// A repeated option name keeps the last value read.
						options.setCustomOption(o.getAttribute(A_NAME), readValue(o.getAttribute(A_TYPE), o.getTextContent()));
					} else if (E_EXTENDED.equals(o.getTagName())) {
						extended.add(new CustomExtendedOption(o.getAttribute(A_PATH), o.getAttribute(A_NAME), o.getTextContent()));
					}
				}
				// Every known option name is filled in. A datasource stored without a
				// UniqueIdentifier gets a fresh random id on each read until it is saved.
				servers.get(folder).add(new ServerIdentifier(withDefaults(options), new ExtendedServerOptionList(extended)));
			}
		}
	}

	private void readDriver(Element e) throws Exception {
		JdbcDriver driver = new JdbcDriver(e.getAttribute(A_NAME), e.getAttribute(A_CLASS), EnumServerType.get(e.getAttribute(A_SERVER_TYPE)),
				driverManager.getManagerClassLoaderSelector());
		driver.setUrlTemplate(e.getAttribute(A_URL_TEMPLATE));
		driver.setCanUseAliases(Boolean.parseBoolean(e.getAttribute(A_ALIASES)));
		driver.setType4(Boolean.parseBoolean(e.getAttribute(A_TYPE4)));
		for (Element jar : children(e, E_JAR)) {
			// A malformed jar URL throws MalformedURLException, which ends the whole read.
			driver.addJar(new URL(jar.getTextContent()));
		}
		try {
			driverManager.add(driver);
		} catch (DuplicateNameException ex) {
			LOG.warn("Ignoring a second JDBC driver named " + driver.getName() + " in " + catalogFile); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static Object readValue(String type, String text) {
		// The counterpart of the type attribute written by writeFolder. A missing or unknown type
		// reads as a String. Boolean.valueOf gives false for anything but "true" in any case, and
		// a bad number throws, ending the read.
		if ("null".equals(type)) { //$NON-NLS-1$
			return null;
		} else if ("boolean".equals(type)) { //$NON-NLS-1$
			return Boolean.valueOf(text);
		} else if ("integer".equals(type)) { //$NON-NLS-1$
			return Integer.valueOf(text.trim());
		} else if ("long".equals(type)) { //$NON-NLS-1$
			return Long.valueOf(text.trim());
		}
		return text;
	}

	/** @return the child elements with that tag, or all child elements when tag is null */
	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || tag.equals(((Element)n).getTagName()))) {
				result.add((Element)n);
			}
		}
		return result;
	}

	/** Writes the whole catalog to its file (UTF-8, indented), through a temporary file. */
	public synchronized void save() {
		// Does nothing while loading (driver callbacks) or before the first read, so an unread
		// catalog is never written out empty.
		if (loading || root == null) {
			return;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element catalog = doc.createElement(E_CATALOG);
			catalog.setAttribute("version", "1"); //$NON-NLS-1$ //$NON-NLS-2$
			doc.appendChild(catalog);
			writeFolder(doc, catalog, root);
			Element drivers = doc.createElement(E_DRIVERS);
			catalog.appendChild(drivers);
			// Only user drivers are written.
			for (JdbcDriver driver : driverManager.getUserDrivers()) {
				Element e = doc.createElement(E_DRIVER);
				e.setAttribute(A_NAME, driver.getName());
				e.setAttribute(A_CLASS, driver.getClassName());
				e.setAttribute(A_SERVER_TYPE, driver.getServerType() != null ? driver.getServerType().getClassName() : ""); //$NON-NLS-1$
				e.setAttribute(A_URL_TEMPLATE, driver.getUrlTemplate() != null ? driver.getUrlTemplate() : ""); //$NON-NLS-1$
				e.setAttribute(A_ALIASES, String.valueOf(driver.getCanUseAliases()));
				e.setAttribute(A_TYPE4, String.valueOf(driver.isType4()));
				for (URL jar : driver.getJars()) {
					Element j = doc.createElement(E_JAR);
					j.setTextContent(jar.toExternalForm());
					e.appendChild(j);
				}
				drivers.appendChild(e);
			}

			File dir = catalogFile.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			// Written to a file beside the catalog and then moved, so a failure while writing
			// leaves the old file whole. The same directory keeps the move on one file system.
			File temp = new File(catalogFile.getPath() + ".tmp"); //$NON-NLS-1$
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			transformer.transform(new DOMSource(doc), new StreamResult(temp));
			try {
				// If the file system cannot move atomically, Files.move throws an IOException, and
				// the move is retried as a plain replace.
				Files.move(temp.toPath(), catalogFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException e) {
				Files.move(temp.toPath(), catalogFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (Exception e) {
			LOG.error("Cannot write the datasource catalog " + catalogFile, e); //$NON-NLS-1$
		}
	}

	private void writeFolder(Document doc, Element parent, ServerFolder folder) {
		Element e = doc.createElement(E_FOLDER);
		// toString is the folder name.
		e.setAttribute(A_NAME, folder.toString());
		parent.appendChild(e);
		for (ServerIdentifier si : servers.get(folder)) {
			Element ds = doc.createElement(E_DATASOURCE);
			e.appendChild(ds);
			for (Object o : si.getServerOptions().asCollection()) {
				ServerOption option = (ServerOption)o;
				Object value = option.getValue();
				Element oe = doc.createElement(E_OPTION);
				oe.setAttribute(A_NAME, option.getName());
				// The type lets readValue restore Boolean, Integer and Long. Any other object is
				// written with toString and reads back as a String.
				oe.setAttribute(A_TYPE, value == null ? "null" : value instanceof Boolean ? "boolean" //$NON-NLS-1$ //$NON-NLS-2$
						: value instanceof Integer ? "integer" : value instanceof Long ? "long" : "string"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// A null value is written as type "null" with no text.
				if (value != null) {
					oe.setTextContent(value.toString());
				}
				ds.appendChild(oe);
			}
			for (Object o : si.getExtendedOptions().asCollection()) {
				CustomExtendedOption option = (CustomExtendedOption)o;
				Element oe = doc.createElement(E_EXTENDED);
				oe.setAttribute(A_PATH, option.getPath());
				oe.setAttribute(A_NAME, option.getName());
				// A null extended value is written as "" and reads back as "", not null.
				oe.setTextContent(option.getValue() != null ? option.getValue().toString() : ""); //$NON-NLS-1$
				ds.appendChild(oe);
			}
		}
		// Sub-folders are nested inside this folder element after its datasources, matching how
		// readFolder recurses.
		for (ServerFolder sub : folder.getSubFolders()) {
			writeFolder(doc, e, sub);
		}
	}
}
