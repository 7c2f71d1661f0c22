package com.lanronia.common.datasource.explorer.ui.wizards.registration.model;

import com.lanronia.dbconnection.EnumServerType;

import java.net.URL;
import java.util.Collection;

/**
 * Interface for JDBC driver Instances
 */
public interface IDriver
{
    /**
     * Return the human readable short name for this driver
     */
    public String        getName();

    /**
     * Return the short human readable version of this driver.
     */
    public String        getVersionString();

    /**
     * Return true if this driver is a factory; no other member of this interface reads or sets
     * this flag.
     */
    public boolean       isFactory();

    /**
    * Return the class name.
    */
    public String        getClassName();

    /**
     * Return the associated Server Type
     */
    public EnumServerType getServerType();

    /**
     * Return <code>true</code> if this user can create aliases based on this
     * driver
     */
    public boolean getCanUseAliases();

    /**
     * Return <code>true</code> if this driver is to be used for type 4
     * connections
     */
    public boolean isType4();

    /**
     * Indicate whether or not this driver is used for type 4 connections.
     * To check it use isType4()
     */
    public void setType4(boolean isType4);

    /**
     * Indicate whether or not this driver should be allowed to be used for
     * an alias
     */
    public void setCanUseAliases(boolean canUseAliases);

    /**
     * Return an instance of Collection containing all jars associated with this driver
     */
    public Collection getJars();

    /**
     * Add this instance of URL (which represent a file) to the list associated with this driver.
     */
    public void  addJar(URL url);    

}
