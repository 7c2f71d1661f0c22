package com.lanronia.dbconnection.manager;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registered JDBC driver definitions: the built-in (factory) ones and those the user added.
 */
public class JdbcDriverManager {

	/** URL templates of well-known driver classes. */
	private static final Map<String, String> TEMPLATES = new LinkedHashMap<String, String>();

	static {
		// Keys are exact class names, and lookups here are case-sensitive, unlike lookups by
		// driver name.
		TEMPLATES.put("com.ibm.db2.jcc.DB2Driver", "jdbc:db2://<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("COM.ibm.db2.jdbc.app.DB2Driver", "jdbc:db2:<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("oracle.jdbc.OracleDriver", "jdbc:oracle:thin:@<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("com.microsoft.sqlserver.jdbc.SQLServerDriver", "jdbc:sqlserver://<HOST>:<PORT>;databaseName=<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("com.microsoft.jdbc.sqlserver.SQLServerDriver", "jdbc:microsoft:sqlserver://<HOST>:<PORT>;DatabaseName=<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		// <server_type> is left for the user to fill in; jTDS takes sqlserver or sybase there.
		TEMPLATES.put("net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:<server_type>://<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("com.sybase.jdbc2.jdbc.SybDriver", "jdbc:sybase:Tds:<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("com.sybase.jdbc3.jdbc.SybDriver", "jdbc:sybase:Tds:<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("com.sybase.jdbc4.jdbc.SybDriver", "jdbc:sybase:Tds:<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("org.mariadb.jdbc.Driver", "jdbc:mariadb://<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("com.mysql.cj.jdbc.Driver", "jdbc:mysql://<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("com.mysql.jdbc.Driver", "jdbc:mysql://<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("org.gjt.mm.mysql.Driver", "jdbc:mysql://<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("org.postgresql.Driver", "jdbc:postgresql://<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("org.firebirdsql.jdbc.FBDriver", "jdbc:firebirdsql://<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
		TEMPLATES.put("interbase.interclient.Driver", "jdbc:interbase://<HOST>:<PORT>/<DATABASE>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private final List<JdbcDriver> drivers = new ArrayList<JdbcDriver>();
	/**
	 * One selector is shared by every factory driver this manager creates.
	 */
	private final ManagerClassLoaderSelector selector = new ManagerClassLoaderSelector();
	private final Runnable saver;

	/** @param saver run after a driver was added or removed, to save the catalog holding the user's drivers */
	public JdbcDriverManager(Runnable saver) {
		this.saver = saver;
		// Factory drivers are added first, and add appends, so they come before user drivers in
		// every list and search.
		factory("DB2 JDBC Driver", "com.ibm.db2.jcc.DB2Driver", EnumServerType.DB2); //$NON-NLS-1$ //$NON-NLS-2$
		factory("Oracle JDBC Driver", "oracle.jdbc.OracleDriver", EnumServerType.ORACLE); //$NON-NLS-1$ //$NON-NLS-2$
		factory("Microsoft SQL Server JDBC Driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver", EnumServerType.SQLSERVER); //$NON-NLS-1$ //$NON-NLS-2$
		factory("Sybase JTDS Driver", "net.sourceforge.jtds.jdbc.Driver", EnumServerType.SYBASE); //$NON-NLS-1$ //$NON-NLS-2$
		// The MySQL type is served by the MariaDB driver class.
		factory("MySQL JDBC Driver", "org.mariadb.jdbc.Driver", EnumServerType.MYSQL); //$NON-NLS-1$ //$NON-NLS-2$
		factory("PostgreSQL JDBC Driver", "org.postgresql.Driver", EnumServerType.POSTGRESQL); //$NON-NLS-1$ //$NON-NLS-2$
		factory("InterBase JDBC Driver", "interbase.interclient.Driver", EnumServerType.INTERBASE); //$NON-NLS-1$ //$NON-NLS-2$
		factory("Firebird JDBC Driver", "org.firebirdsql.jdbc.FBDriver", EnumServerType.FIREBIRD); //$NON-NLS-1$ //$NON-NLS-2$
		// the embedded drivers, offered for generic JDBC datasources too
		factory("PostgreSQL Generic JDBC Driver", "org.postgresql.Driver", EnumServerType.JDBC); //$NON-NLS-1$ //$NON-NLS-2$
		// Same class as a type-specific entry above, so getDriverFromClass returns that earlier
		// entry, never this one.
		factory("MariaDB Generic JDBC Driver", "org.mariadb.jdbc.Driver", EnumServerType.JDBC); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void factory(String name, String className, EnumServerType type) {
		JdbcDriver driver = new JdbcDriver(name, className, type, selector, true);
		// Null when the class has no known template.
		driver.setUrlTemplate(TEMPLATES.get(className));
		drivers.add(driver);
	}

	/** @return the driver with that name, ignoring case, or null */
	public synchronized JdbcDriver get(String name) {
		for (JdbcDriver driver : drivers) {
			// add keeps names unique ignoring case, so there is at most one match. A null name
			// matches nothing.
			if (driver.getName().equalsIgnoreCase(name)) {
				return driver;
			}
		}
		return null;
	}

	/** @return a new list of the drivers of that type, factory drivers first */
	public synchronized List<JdbcDriver> getAll(EnumServerType type) {
		List<JdbcDriver> result = new ArrayList<JdbcDriver>();
		for (JdbcDriver driver : drivers) {
			// EnumServerType has only its fixed constants (private constructor), so == compares
			// types.
			if (driver.getServerType() == type) {
				result.add(driver);
			}
		}
		return result;
	}

	/** @return a new list of the drivers the user added, in the order added */
	public synchronized List<JdbcDriver> getUserDrivers() {
		List<JdbcDriver> result = new ArrayList<JdbcDriver>();
		for (JdbcDriver driver : drivers) {
			if (!driver.isFactory()) {
				result.add(driver);
			}
		}
		return result;
	}

	/** @return the first driver with that driver class, or null */
	public synchronized JdbcDriver getDriverFromClass(String className) {
		for (JdbcDriver driver : drivers) {
			if (driver.getClassName() != null && driver.getClassName().equals(className)) {
				return driver;
			}
		}
		return null;
	}

	/**
	 * @return true when added, false for null
	 * @throws DuplicateNameException when a driver of that name, ignoring case, exists
	 */
	public boolean add(JdbcDriver driver) throws DuplicateNameException {
		if (driver == null) {
			return false;
		}
		// The check and the append happen under one lock, so two concurrent adds of the same name
		// cannot both succeed.
		synchronized (this) {
			if (get(driver.getName()) != null) {
				throw new DuplicateNameException("A JDBC driver named \"" + driver.getName() + "\" already exists."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			drivers.add(driver);
		}
		// The saver runs outside the lock, so a slow save does not block lookups.
		saver.run();
		return true;
	}

	/** @return true when removed; false for null, factory and unregistered drivers */
	public boolean remove(JdbcDriver driver) {
		// Factory drivers are never removed, even when passed in directly.
		if (driver == null || driver.isFactory()) {
			return false;
		}
		synchronized (this) {
			// JdbcDriver does not override equals, so only the registered instance itself matches.
			if (!drivers.remove(driver)) {
				return false;
			}
		}
		saver.run();
		return true;
	}

	public ManagerClassLoaderSelector getManagerClassLoaderSelector() {
		return selector;
	}

	/** @return the URL template of a registered driver of that class, else the known one, else null */
	public synchronized String getUrlTemplateForClass(String className) {
		// A registered driver's template wins only when it is non-empty. Otherwise the known table
		// is used.
		for (JdbcDriver driver : drivers) {
			if (driver.getClassName() != null && driver.getClassName().equals(className)
					&& driver.getUrlTemplate() != null && driver.getUrlTemplate().length() > 0) {
				return driver.getUrlTemplate();
			}
		}
		return TEMPLATES.get(className);
	}

	/**
	 * @return the driver named driverName when registered, else the first factory driver of the type
	 *         (DB2's for z/OS), else the first driver of the type, else the first generic JDBC driver;
	 *         the other arguments are not used
	 */
	public synchronized JdbcDriver recommendDriver(String driverName, String databaseName, String host, String protocol, EnumServerType type) {
		// A null or unknown name falls through to the choice by type.
		JdbcDriver named = get(driverName);
		if (named != null) {
			return named;
		}
		// A z/OS datasource falls back to the DB2 factory driver, since no factory driver is
		// registered for OS390.
		EnumServerType[] types = type == EnumServerType.OS390
				? new EnumServerType[] { EnumServerType.OS390, EnumServerType.DB2 }
				: new EnumServerType[] { type };
		for (EnumServerType t : types) {
			for (JdbcDriver driver : drivers) {
				if (driver.isFactory() && driver.getServerType() == t) {
					return driver;
				}
			}
		}
		// Next comes any driver of the exact type, such as a user-added one. OS390 is not widened
		// to DB2 here.
		for (JdbcDriver driver : drivers) {
			if (driver.getServerType() == type) {
				return driver;
			}
		}
		// The last resort is the first generic JDBC driver, which is the PostgreSQL one while the
		// factory order stays as above.
		List<JdbcDriver> generic = getAll(EnumServerType.JDBC);
		return generic.isEmpty() ? null : generic.get(0);
	}
}
