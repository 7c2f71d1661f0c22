/*
 * Declares the driver operations the registration wizard uses. These cover creating, looking up,
 * listing, storing and removing IDriver objects per server type. The interface also supplies a
 * default-driver choice and says whether custom drivers are allowed.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.util;

import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.IDriver;
import com.lanronia.dbconnection.EnumServerType;

import java.util.List;

public abstract interface IDriverManager
{
    /**
     * A name clash is signalled with DuplicateNameException rather than through the boolean
     * result.
     */
    public abstract boolean add(IDriver driver) throws com.lanronia.dbconnection.manager.DuplicateNameException;

    public abstract boolean remove(IDriver driver);

    public abstract IDriver get(String driverName);

    public abstract IDriver create(String driverCategory, String host, EnumServerType serverType);

    public abstract List<IDriver> getDrivers(EnumServerType serverType);

    public abstract IDriver getDefaultDriver(String host, EnumServerType serverType);

    public abstract boolean allowsCustomDrivers();
}
