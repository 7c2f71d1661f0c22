/*
 * Adapts the explorer's shared JDBC driver manager to the wizard's driver interface. Each
 * JdbcDriver is wrapped in a Driver model object, and add and remove unwrap it again. The
 * JdbcDriverManager is fetched once, at construction. getDrivers and getDefaultDriver instead look
 * it up through the explorer singleton on every call. add and remove accept only Driver instances.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.util;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.Driver;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.IDriver;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.manager.JdbcDriverManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public class DriverManager implements IDriverManager
{
    /**
     * Set once by the constructor, so the explorer's server manager must already be available when
     * this object is built.
     */
    private JdbcDriverManager manager = null;

    public DriverManager()
    {
        this.manager = ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager();
    }

    public boolean add(IDriver driver) throws com.lanronia.dbconnection.manager.DuplicateNameException
    {
        try
        {
            // Any other IDriver implementation, including null, fails this assertion before the
            // cast is attempted.
            Assert.isTrue(driver instanceof Driver);
            JdbcDriver jdbcDriver = ((Driver)driver).getJdbcDriver();

            // The manager's own boolean is returned. A name clash surfaces as a new
            // DuplicateNameException of the same imported type.
            return this.manager.add(jdbcDriver);
        }
        catch (com.lanronia.dbconnection.manager.DuplicateNameException ex)
        {
            // Reported to the caller as a fresh duplicate-name exception.
            throw new DuplicateNameException();
        }
    }

    public IDriver create(String driverCategory, String host, EnumServerType serverType)
    {
        // The driver shares the manager's class-loader selector. It is not stored anywhere until
        // it is passed to add.
        JdbcDriver jdbcDriver = new JdbcDriver(driverCategory, host, serverType, this.manager.getManagerClassLoaderSelector());

        return new Driver(jdbcDriver);
    }

    public IDriver get(String driverName)
    {
        // A missing name yields null, not an empty wrapper.
        JdbcDriver jdbcDriver = this.manager.get(driverName);
        if (jdbcDriver != null)
        {
            return new Driver(jdbcDriver);
        }

        return null;
    }

    public boolean remove(IDriver driver)
    {
        Assert.isTrue(driver instanceof Driver);
        JdbcDriver jdbcDriver = ((Driver)driver).getJdbcDriver();
        return this.manager.remove(jdbcDriver);
    }

    public List<IDriver> getDrivers(EnumServerType serverType)
    {
        // Raw lists are used here. Items that are not JdbcDriver instances are skipped, so the
        // result can be shorter than the manager's list.
        List drivers = new ArrayList();
        List jdbcDrivers = ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager().getAll(serverType);
        for (Object item : jdbcDrivers)
        {
            if (item instanceof JdbcDriver)
            {
                drivers.add(new Driver((JdbcDriver)item));
            }
        }

        return drivers;
    }

    public IDriver getDefaultDriver(String host, EnumServerType serverType)
    {
        // Only host and server type inform the recommendation; the other arguments are null or
        // empty. Null is returned when nothing is recommended.
        JdbcDriver jdbcDriver = ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager()
            .recommendDriver(null, "", host, null, serverType);
        if (jdbcDriver != null)
        {
            return new Driver(jdbcDriver);
        }

        return null;
    }

    public boolean allowsCustomDrivers()
    {
        return true;
    }

}
