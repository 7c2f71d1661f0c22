/*
 * Adapts a JdbcDriver, which may be null, to IDriver for the registration model. When no driver is
 * wrapped, getters fall back to empty strings for name, class name and version, false for flags,
 * null for server type and an empty list for jars, while addJar and the setters do nothing.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.model;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;

/**
 * This implementation of the {@link IDriver}
 * wraps a {@link JdbcDriver}.
 */
public class Driver implements IDriver {
	
	/**
	 * May be null; every member below checks it before use.
	 */
	private JdbcDriver driver = null;
	
	public Driver(JdbcDriver driver) {
		this.driver = driver;
	}

	/**
	 * @return the name of the current {@link JdbcDriver}
	 */
	@Override
	public String getName() {
		return driver != null ? driver.getName() : "";
	}
	
	/**
	 * @return the {@link EnumServerType} of the 
	 * current {@link JdbcDriver}
	 */
	@Override
	public EnumServerType getServerType() {
		return driver != null ? driver.getServerType() : null;
	}
	
	@Override
	public void addJar(URL url) {
		if (driver != null) {
			driver.addJar(url);		
		}
	}
	
	@Override
	public boolean getCanUseAliases() {
		return driver != null ? driver.getCanUseAliases() : false;
	}

	@Override
	public String getClassName() {
		return driver != null ? driver.getClassName() : "";
	}

	@Override
	public Collection getJars() {
		// The fallback list is immutable, so callers cannot add to it.
		return driver != null ? driver.getJars() : Collections.emptyList();
	}

	@Override
	public String getVersionString() {
		return driver != null ? driver.getVersionString() : "";
	}

	@Override
	public boolean isFactory() {
		return driver != null ? driver.isFactory() : false;
	}

	@Override
	public void setCanUseAliases(boolean canUseAliases) {
		if (driver != null) {
			driver.setCanUseAliases(canUseAliases);
		}
	}

	@Override
	public void setType4(boolean type4) {
		if (driver != null) {
			driver.setType4(type4);
		}
	}

	@Override
	public boolean isType4() {
		return driver != null ? driver.isType4() : false;
	}
	
	/**
	 * @return the current {@link Driver}'s 
	 * {@link JdbcDriver}
	 */
	public JdbcDriver getJdbcDriver() {
		// Returns the wrapped driver as given, possibly null.
		return driver;
	}
}
