package com.lanronia.dbconnection;

import com.lanronia.dbconnection.manager.ManagerClassLoaderSelector;

import java.net.URL;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A JDBC driver definition: a named driver class of one DBMS type, loaded from its jars.
 */
public class JdbcDriver {

	private final String name;
	private final String className;
	private final EnumServerType serverType;
	private final ManagerClassLoaderSelector selector;
	private final boolean factory;
	private final List<URL> jars = new ArrayList<URL>();
	private String urlTemplate;
	private boolean canUseAliases;
	/**
	 * Drivers count as type 4 until told otherwise.
	 */
	private boolean type4 = true;
	/** The loaded driver, dropped whenever the jars change. */
	private Driver driver;

	/** A driver defined by the user. */
	public JdbcDriver(String name, String className, EnumServerType serverType, ManagerClassLoaderSelector selector) {
		this(name, className, serverType, selector, false);
	}

	/** @param factory true for the built-in definitions, which cannot be removed */
	public JdbcDriver(String name, String className, EnumServerType serverType, ManagerClassLoaderSelector selector, boolean factory) {
		this.name = name;
		this.className = className;
		this.serverType = serverType;
		this.selector = selector;
		this.factory = factory;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public EnumServerType getServerType() {
		return serverType;
	}

	/** @return the URL template with &lt;HOST&gt;, &lt;PORT&gt; and &lt;DATABASE&gt; placeholders */
	public String getUrlTemplate() {
		return urlTemplate;
	}

	public void setUrlTemplate(String urlTemplate) {
		this.urlTemplate = urlTemplate;
	}

	/** @return "major.minor" of the loaded driver, or null when its class cannot be loaded */
	public String getVersionString() {
		Driver d = getDriver();
		// Loads the driver when it is not cached yet. For example, major 4 and minor 2 give "4.2".
		return d != null ? d.getMajorVersion() + "." + d.getMinorVersion() : null; //$NON-NLS-1$
	}

	public boolean isFactory() {
		return factory;
	}

	/** @return a read-only copy of the jar URLs */
	public Collection<URL> getJars() {
		return Collections.unmodifiableList(new ArrayList<URL>(jars));
	}

	/**
	 * Synchronized like getDriver, so dropping the cache cannot interleave with a load in
	 * progress. Every element must be a URL.
	 */
	public synchronized void setJars(Collection jars) {
		this.jars.clear();
		for (Object jar : jars) {
			this.jars.add((URL)jar);
		}
		// The jars changed, so the cached driver is dropped and the next getDriver loads the class
		// again through the selector.
		driver = null;
	}

	public synchronized void addJar(URL jar) {
		jars.add(jar);
		driver = null;
	}

	public boolean getCanUseAliases() {
		return canUseAliases;
	}

	public void setCanUseAliases(boolean canUseAliases) {
		this.canUseAliases = canUseAliases;
	}

	public boolean isType4() {
		return type4;
	}

	public void setType4(boolean type4) {
		this.type4 = type4;
	}

	/** @return an instance of the driver class, loaded through the class loader selector; null when it cannot be loaded */
	public synchronized Driver getDriver() {
		// A failed load leaves driver null, so every later call tries again. A null or empty class
		// name never loads.
		if (driver == null && className != null && className.length() > 0) {
			try {
				// Without a selector, the driver class must be visible to this class's own loader.
				ClassLoader loader = selector != null ? selector.getClassLoader(this) : JdbcDriver.class.getClassLoader();
				// The class is initialised (true) so that any static block in the driver runs. An
				// accessible no-argument constructor is required.
				driver = (Driver)Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
			} catch (Throwable e) {
				// class missing, not a Driver, or failing to initialise
				driver = null;
			}
		}
		return driver;
	}

	/** @return a connection definition with this driver; every argument may be null */
	public ConnectionDef createConnectionDef(String url, String userName, String password) {
		return new ConnectionDef(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
