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

/**
 * Wraps the shared JdbcDriverManager and converts its JdbcDriver objects to and from the wizard's
 * IDriver model.
 */
public class DriverManager implements IDriverManager
{
    private JdbcDriverManager manager = null;

    public DriverManager()
    {
        this.manager = ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager();
    }

    /**
     * Only Driver instances are accepted, since their wrapped JdbcDriver is what the shared
     * manager stores.
     */
    public boolean add(IDriver driver) throws com.lanronia.dbconnection.manager.DuplicateNameException
    {
        try
        {
            Assert.isTrue(driver instanceof Driver);
            JdbcDriver localDriver = ((Driver)driver).getJdbcDriver();

            return this.manager.add(localDriver);
        }
        catch (com.lanronia.dbconnection.manager.DuplicateNameException ex)
        {
            // Reported to the caller as a fresh duplicate-name exception.
            throw new DuplicateNameException();
        }
    }

    public IDriver create(String driverCategory, String host, EnumServerType serverType)
    {
        JdbcDriver localDriver = new JdbcDriver(driverCategory, host, serverType, this.manager.getManagerClassLoaderSelector());

        // Creates an unregistered driver; it is not stored until add is called.
        return new Driver(localDriver);
    }

    public IDriver get(String driver)
    {
        JdbcDriver localDriver = this.manager.get(driver);
        if (localDriver != null)
        {
            // Each lookup returns a new wrapper, so two calls for the same name give distinct
            // Driver objects.
            return new Driver(localDriver);
        }

        return null;
    }

    public boolean remove(IDriver driver)
    {
        Assert.isTrue(driver instanceof Driver);
        JdbcDriver localDriver = ((Driver)driver).getJdbcDriver();
        return this.manager.remove(localDriver);
    }

    public List<IDriver> getDrivers(EnumServerType serverType)
    {
        List localList1 = new ArrayList();
        List localList2 = ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager().getAll(serverType);
        // Entries that are not JdbcDriver are skipped.
        for (Object item : localList2)
        {
            if (item instanceof JdbcDriver)
            {
                localList1.add(new Driver((JdbcDriver)item));
            }
        }

        return localList1;
    }

    public IDriver getDefaultDriver(String host, EnumServerType serverType)
    {
        // Only host and server type steer the recommendation; the other arguments are passed empty
        // or null.
        JdbcDriver localJdbcDriver = ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager()
            .recommendDriver(null, "", host, null, serverType);
        if (localJdbcDriver != null)
        {
            return new Driver(localJdbcDriver);
        }

        return null;
    }

    public boolean allowsCustomDrivers()
    {
        return true;
    }

}
