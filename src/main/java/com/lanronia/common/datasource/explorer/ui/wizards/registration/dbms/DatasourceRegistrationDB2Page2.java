/*
 * Adds a database name field to the generic JDBC group of the aliased registration page and keeps
 * it in step with the datasource's "RemoteDBName" property. Each edit writes the property back at
 * once. Switching between alias and generic JDBC mode reloads the field from the property and
 * revalidates it. Refreshing the generic JDBC configuration clears the alias property, turns on
 * service-name mode and rebuilds the driver list for DB2 and OS390 server types.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms;

import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides the necessary controls to input and retrieve DB on
 * back-end information that is needed to connect to a DB2.
 * 
 */
public class DatasourceRegistrationDB2Page2 extends DatasourceRegistrationAliasedPage2 {

	private Text txtDatabaseName;
	/**
	 * Kept so createCustomControls can pass createControls the same server type that the
	 * constructor gave the superclass.
	 */
	private com.lanronia.dbconnection.EnumServerType serverType;

	/**
	 * Constructor for DatasourceRegistrationDB2Page2.
	 */
	public DatasourceRegistrationDB2Page2(IDatasourceController controller,
			com.lanronia.dbconnection.EnumServerType serverType) {
		super(serverType, controller);
		this.serverType = serverType;
	}

	@Override
	public void createCustomControls(Composite parent) {
		super.createControls(parent, serverType);

		Label l = new Label(this.useGenericJDBCGroup, SWT.NONE);
		l.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false,
				false));
		l.setText(ETMessages.DB2DatasourcePage2_0);
		// The label and the field start disabled when the alias radio is selected, because the
		// name belongs to the generic JDBC mode.
		l.setEnabled(!super.radioAlias.getSelection());

		txtDatabaseName = new Text(this.useGenericJDBCGroup, SWT.BORDER);
		txtDatabaseName.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		txtDatabaseName.setEnabled(!super.radioAlias.getSelection());

		String remoteDBName = (String) this.getDatasourceController().getDatasource().getProperty("RemoteDBName");
		// A missing property shows as an empty field rather than null.
		txtDatabaseName.setText(remoteDBName != null ? remoteDBName : "");

		txtDatabaseName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getDatasourceController().getDatasource().setProperty("RemoteDBName", txtDatabaseName.getText());
			}
		});
	}

	@Override
	protected void refreshGenericJDBCConfig() {
		// clear the ServerAlias property
		this.getDatasourceController().getDatasource().setProperty("ServerAlias", "");

		// use the service name rather than the database name for the connection
		this.getDatasourceController().getDatasource().setProperty("IsServiceName", true);
		// Writes the field text into the property together with the alias and service-name
		// settings above.
		this.getDatasourceController().getDatasource().setProperty("RemoteDBName", txtDatabaseName.getText());

		// repopulate the JDBC driver drop-down for DB2 and OS/390
		if (this.getDatasourceController().getDatasource().getServerType().equals(
				com.lanronia.dbconnection.EnumServerType.DB2)
				|| this.getDatasourceController().getDatasource().getServerType().equals(
						com.lanronia.dbconnection.EnumServerType.OS390))
			this.getDatasourceController().populateJDBCDriversList();

	}

	@Override
	protected void refreshLayoutOnAliasChanges() {
		super.refreshLayoutOnAliasChanges();
		String remoteDBName = (String) this.getDatasourceController().getDatasource().getProperty("RemoteDBName");
		// setText fires the modify listener, which writes the same value back to the property
		// before validate runs.
		txtDatabaseName.setText(remoteDBName != null ? remoteDBName : "");
		validate(this.txtDatabaseName);
	}
}
