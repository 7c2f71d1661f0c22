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
 * The Class DatasourceRegistrationMySQLPage2.
 * 
 */
public class DatasourceRegistrationMySQLPage2 extends DatasourceRegistrationPage2 {

	private Text txtDefaultDatabase;
	
	/**
	 * Instantiates a new datasource registration my sql page2.
	 * 
	 * @param datasourceController
	 *            the datasource controller
	 */
	public DatasourceRegistrationMySQLPage2(IDatasourceController datasourceController) {
		super(EnumServerType.MYSQL, datasourceController);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void createCustomControls(Composite parent) {
		Group grpMySQL = new Group(parent, SWT.NONE);
		grpMySQL.setText(EnumServerType.MYSQL.getName());
		grpMySQL.setLayout(new GridLayout(4, false));
		grpMySQL.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// Host and port go first, so their rows sit above the default database row.
		super.addHostAndPort(grpMySQL, EnumServerType.MYSQL);
				
		// "Default database:" label
        Label lblDefaultDatabase = new Label(grpMySQL, SWT.NONE);
        lblDefaultDatabase.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        lblDefaultDatabase.setText(ETMessages.MySQLDatasourcePage2_0);
        
        // default database text
        txtDefaultDatabase = new Text(grpMySQL, SWT.BORDER);
        // Spans the remaining 3 of the group's 4 columns, so the label and text fill one row.
        txtDefaultDatabase.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        // A missing DefaultDatabase property shows as an empty field, because Text rejects null.
        String defaultDatabaseProp = (String) getDatasourceController().getDatasource().getProperty("DefaultDatabase"); //$NON-NLS-1$
        txtDefaultDatabase.setText(defaultDatabaseProp != null ? defaultDatabaseProp : ""); //$NON-NLS-1$
        // Every keystroke writes straight to the datasource, so the property always matches the
        // field. The save in newDBMSSelected repeats this value.
        txtDefaultDatabase.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				getDatasourceController().getDatasource().setProperty("DefaultDatabase", txtDefaultDatabase.getText()); //$NON-NLS-1$
			}
		});
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void newDBMSSelected(EnumServerType newDBMS) {
		// Validation and the property copy run only when this page's own server type is selected.
		// The superclass call below runs for every selection.
		if (newDBMS.equals(getServerType())) {
			
			if (StringUtils.isBlank(txtHostName.getText())) {
				invalidate(txtHostName, getRequiredHostNameMessage());
			}			
			// The blank and isNumeric checks run first, so toInt only sees digit-only text. A value
			// like "99999999999" passes isNumeric but overflows int; toInt then gives 0, so it is
			// marked invalid like a non-numeric port.
			if (StringUtils.isBlank(txtPort.getText()) || !StringUtils.isNumeric(txtPort.getText().trim())
				|| NumberUtils.toInt(txtPort.getText().trim()) <= 0) {
				invalidate(txtPort, ETMessages.AliasedDataSourcePage2_9);
			}
			
			// save host, port, and database properties
	        getDatasourceController().getDatasource().setProperty("DBMSComputerName", txtHostName.getText()); //$NON-NLS-1$
	        getDatasourceController().getDatasource().setProperty("DBMSComputerPort", txtPort.getText()); //$NON-NLS-1$
	        getDatasourceController().getDatasource().setProperty("DefaultDatabase", txtDefaultDatabase.getText()); //$NON-NLS-1$
		}
		super.newDBMSSelected(newDBMS);
	}
}
