package com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms;

import com.lanronia.common.datasource.explorer.ui.wizards.registration.DatasourceRegistrationPage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;
import com.lanronia.dbconnection.EnumServerType;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Class to represent the registration wizard's second page for PostgreSQL. It shows the host, port and
 * default database settings.
 *
 */
public class DatasourceRegistrationPostgreSQLPage2 extends DatasourceRegistrationPage2
{
	/**
	 * Holds the default database name; it is written back to the "DefaultDatabase" property on
	 * every edit.
	 */
	private Text txtDefaultDatabase;

	public DatasourceRegistrationPostgreSQLPage2(IDatasourceController datasourceController) 
	{
		super(EnumServerType.POSTGRESQL, datasourceController);
	}

	@Override
	public void createCustomControls(Composite container)
	{
		Group grpServerLocation = new Group(container, SWT.NONE);
		grpServerLocation.setText(EnumServerType.POSTGRESQL.getName());
		// Four columns, so the default database text can span three of them after its label.
		grpServerLocation.setLayout(new GridLayout(4, false));
		grpServerLocation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		super.addHostAndPort(grpServerLocation, EnumServerType.POSTGRESQL);
		
		Label lblDefaultDatabase = new Label(grpServerLocation, SWT.NONE);
		lblDefaultDatabase.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		lblDefaultDatabase.setText(ETMessages.PostgreSQLDatasourcePage2_0);
		
		txtDefaultDatabase = new Text(grpServerLocation, SWT.BORDER);
		txtDefaultDatabase.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// A datasource with no stored default database shows an empty field instead of failing on
		// null.
		String defaultDatabase = (String)getDatasourceController().getDatasource().getProperty("DefaultDatabase");
		txtDefaultDatabase.setText(defaultDatabase != null ? defaultDatabase : StringUtils.EMPTY);
		txtDefaultDatabase.addModifyListener(new ModifyListener()
				{
					@Override
					public void modifyText(ModifyEvent event)
					{
						getDatasourceController().getDatasource().setProperty("DefaultDatabase", txtDefaultDatabase.getText());
					}
				});
	}
	
	@Override
	public void newDBMSSelected(EnumServerType newDatabaseType)
	{
		// Validation and saving happen only when this page's own server type is chosen; other
		// types go straight to the superclass.
		if (newDatabaseType.equals(getServerType())) 
		{
			if (StringUtils.isBlank(txtHostName.getText())) 
			{
				invalidate(txtHostName, getRequiredHostNameMessage());
			}
			
			// The port must be non-blank, all digits after trimming and greater than zero. The
			// blank and numeric checks run first, so toInt only sees digit strings; a digit
			// string too long for an int gives 0 and is marked invalid like a non-numeric port.
			if (StringUtils.isBlank(txtPort.getText()) || !StringUtils.isNumeric(txtPort.getText().trim())  || NumberUtils.toInt(txtPort.getText().trim()) <= 0) 
			{
				invalidate(txtPort, ETMessages.AliasedDataSourcePage2_9);
			}
			
			// store the values to the datasource object
			getDatasourceController().getDatasource().setProperty("DBMSComputerName", txtHostName.getText());
			getDatasourceController().getDatasource().setProperty("DBMSComputerPort", txtPort.getText());
			getDatasourceController().getDatasource().setProperty("DefaultDatabase", txtDefaultDatabase.getText());
			getDatasourceController().getDatasource().setProperty("DBMSComputerPort", txtPort.getText());
		}
		
		// Runs whatever the DBMS type, after this page has stored its values.
		super.newDBMSSelected(newDatabaseType);
	}
}
