package com.lanronia.dbconnection.manager;

import com.lanronia.dbconnection.JdbcDriver;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;

/**
 * Picks the class loader a JDBC driver class is loaded with: its jars over this bundle's loader.
 */
public class ManagerClassLoaderSelector {

	/**
	 * @return this bundle's class loader when the driver has no jars (the embedded drivers), else a
	 *         new URLClassLoader over the jars with this bundle's loader as parent
	 */
	public ClassLoader getClassLoader(JdbcDriver driver) {
		ClassLoader bundleLoader = ManagerClassLoaderSelector.class.getClassLoader();
		Collection<URL> jars = driver.getJars();
		// A driver with no jars shares this bundle's loader, so its class must be visible to that
		// loader.
		if (jars.isEmpty()) {
			return bundleLoader;
		}
		// A new loader is made on every call, so two calls give distinct classes even for the same
		// jars. Delegation is parent first, so a class the bundle loader can see is taken from it
		// rather than from the jars.
		return new URLClassLoader(jars.toArray(new URL[jars.size()]), bundleLoader);
	}
}
