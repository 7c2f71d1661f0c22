/*
 * Editable copy of a JDBC driver's properties for UI use. The fields are read from a JdbcDriver
 * once at construction and again on demand, and are then changed through setters without writing
 * back to the driver.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;

import java.util.Collection;

class JdbcDriverModel {

    private JdbcDriver driver;
    private String name;
    private String versionString;
    private Collection jars;
    private String className;
    private EnumServerType serverType;
    private boolean canUseAliases;
    private boolean factory;
    private boolean type4;
    private String urlTemplate;

    public JdbcDriverModel() {
        // Empty Constructor
    }

    /**
     * Copies every property except type4, which stays false until setType4 is called; a null
     * driver throws NullPointerException.
     */
    public JdbcDriverModel(JdbcDriver i_jdbcDriver) {
        driver = i_jdbcDriver;
        name = i_jdbcDriver.getName();
        serverType = i_jdbcDriver.getServerType();
        jars = i_jdbcDriver.getJars();
        className = i_jdbcDriver.getClassName();
        canUseAliases = i_jdbcDriver.getCanUseAliases();
        factory = i_jdbcDriver.isFactory();
        versionString = i_jdbcDriver.getVersionString();
        urlTemplate = i_jdbcDriver.getUrlTemplate();
    }

    /**
     * Overwrites any unsaved edits with the driver's current values; does nothing when no driver
     * is set, as after the empty constructor.
     */
    public void loadFromJdbcDriver() {
        if (driver != null) {
            name = driver.getName();
            serverType = driver.getServerType();
            jars = driver.getJars();
            className = driver.getClassName();
            canUseAliases = driver.getCanUseAliases();
            factory = driver.isFactory();
            versionString = driver.getVersionString();
            urlTemplate = driver.getUrlTemplate();
        }
    }

    public JdbcDriver getDriver() {
        return driver;
    }

    public void setDriver(JdbcDriver i_driver) {
        driver = i_driver;
    }

    public String getName() {
        return name;
    }

    public void setName(String i_name) {
        name = i_name;
    }

    public String getVersionString() {
        return versionString;
    }

    public void setVersionString(String i_versionString) {
        versionString = i_versionString;
    }

    public Collection getJars() {
        return jars;
    }

    /**
     * Requires the jars collection to be set first; it is null after the empty constructor.
     */
    public void addJar(Object selectedJar) {
        jars.add(selectedJar);
    }

    /**
     * Keeps the given collection itself, so later addJar calls change it.
     */
    public void setJars(Collection i_jars) {
        jars = i_jars;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String i_className) {
        className = i_className;
    }

    public EnumServerType getServerType() {
        return serverType;
    }

    public void setServerType(EnumServerType i_serverType) {
        serverType = i_serverType;
    }

    public boolean getCanUseAliases() {
        return canUseAliases;
    }

    public void setCanUseAliases(boolean i_canUseAliases) {
        canUseAliases = i_canUseAliases;
    }

    public boolean isFactory() {
        return factory;
    }

    public void setFactory(boolean factory) {
        this.factory = factory;
    }

    public boolean isType4() {
        return type4;
    }

    public void setType4(boolean type4) {
        this.type4 = type4;
    }

    /**
     * @param i_urlTemplate
     *            the urlTemplate to set
     */
    public void setUrlTemplate(String i_urlTemplate) {
        urlTemplate = i_urlTemplate;
    }

    /**
     * @return the urlTemplate
     */
    public String getUrlTemplate() {
        return urlTemplate;
    }


}
