/*
 * Builds the SQL Server version of the wizard's second registration page on top of the aliased
 * page. It adds a TCP/IP versus named-pipes choice, a default database field and an SSL encryption
 * checkbox. Each control starts from a datasource property and writes its value back through a
 * listener, so the datasource held by the controller is the shared state. The named-pipe path is
 * derived from the current host or alias. It is recomputed when the protocol, the alias layout or
 * the generic JDBC configuration is refreshed.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms;

import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;
import com.lanronia.dbconnection.EnumServerType;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Class to represent the registration wizard's second page. Since SQL Server has many specific properties, it requires
 * a different window optimized for the specific needs.
 * 
 */
public class DatasourceRegistrationSQLServerPage2 extends DatasourceRegistrationAliasedPage2
{
	/**
	 * The named-pipes radio is always set to the opposite of this one. This one's selection
	 * decides both the stored protocol value and whether the port can be edited.
	 */
	private Button chkTCPIP;
	private Button chkNamedPipes;
	private Text txtDefaultDatabaseName;
	private Button chkEncryption;

	public DatasourceRegistrationSQLServerPage2(IDatasourceController datasourceController) {
		super(EnumServerType.SQLSERVER, datasourceController);
	}
	
	@Override
	public void createCustomControls(Composite container) 
	{
		// The superclass builds the shared host, port and alias controls and returns the composite
		// that gets the default database row and the encryption checkbox. The protocol row goes
		// into useGenericJDBCGroup instead.
		Composite parent = super.createControls(container, EnumServerType.SQLSERVER);
		
		// Protocol selection...
		Label lblProtocol = new Label(useGenericJDBCGroup, SWT.NONE);
		lblProtocol.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false, false));
		lblProtocol.setText(ETMessages.SQLServerDatasourcePage2_0);
		
		Composite compProtocol = new Composite(useGenericJDBCGroup, SWT.NONE);
		compProtocol.setLayout(new GridLayout(2, true));
		compProtocol.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		chkTCPIP = new Button(compProtocol, SWT.RADIO);
		String strProtocol = (String)getDatasourceController().getDatasource().getProperty("Protocol");
		// A missing or blank Protocol property counts as TCP/IP, so a new datasource starts on
		// TCP/IP. Any other stored value selects TCP/IP only when it equals the TCP/IP protocol
		// message.
		chkTCPIP.setSelection((strProtocol == null || strProtocol.trim().length() == 0) ? true : strProtocol.equals(ETMessages.SQLServerDatasourcePage2_3));
		chkTCPIP.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		chkTCPIP.setText(ETMessages.SQLServerDatasourcePage2_1);
		
		chkNamedPipes = new Button(compProtocol, SWT.RADIO);
		chkNamedPipes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		chkNamedPipes.setText(ETMessages.SQLServerDatasourcePage2_2);
		chkNamedPipes.setSelection(!chkTCPIP.getSelection());
		// The port follows the protocol from the start: with named pipes selected it stays
		// disabled until TCP/IP is chosen.
		txtPort.setEnabled(!chkNamedPipes.getSelection());
		useGenericJDBCGroup.setEnabled(!radioAlias.getSelection());

		// instantiate and set the SelectionListener.
		SelectionListener sl = new SelectionListener() 
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent event)
			{
				refreshLayout();
			}

			@Override
			public void widgetSelected(SelectionEvent event) 
			{
				refreshLayout();
			}
			
			// Both radios share this method, so either click updates the port and both properties.
			// With TCP/IP the stored pipe name is empty. With named pipes it is rebuilt from the
			// current host, so it matches the selection at the time of the click.
			private void refreshLayout()
			{
				Boolean bTCPIP = chkTCPIP.getSelection();
				enablePort(bTCPIP);
				getDatasourceController().getDatasource().setProperty("Protocol", bTCPIP ? ETMessages.SQLServerDatasourcePage2_3 : ETMessages.SQLServerDatasourcePage2_4);
				getDatasourceController().getDatasource().setProperty("PipeName", bTCPIP ? StringUtils.EMPTY : getPipeName());
			}
		};
		
		// register the listeners
		chkTCPIP.addSelectionListener(sl);
		chkNamedPipes.addSelectionListener(sl);
		
		Label lblDefaultDatabase = new Label(parent, SWT.NONE);
		lblDefaultDatabase.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false, false));
		lblDefaultDatabase.setText(ETMessages.SQLServerDatasourcePage2_6);
		
		txtDefaultDatabaseName = new Text(parent, SWT.BORDER);
		txtDefaultDatabaseName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		String defaultDatabase = (String)getDatasourceController().getDatasource().getProperty("DefaultDatabase");
		txtDefaultDatabaseName.setText(defaultDatabase != null ? defaultDatabase : StringUtils.EMPTY);
		txtDefaultDatabaseName.addModifyListener(new ModifyListener()
				{
					@Override
					public void modifyText(ModifyEvent event)
					{
						getDatasourceController().getDatasource().setProperty("DefaultDatabase", txtDefaultDatabaseName.getText());
					}
				});
		
		chkEncryption = new Button(parent, SWT.CHECK);
		Boolean useEncryption = (Boolean)getDatasourceController().getDatasource().getProperty("UseSSLEncryption");
		chkEncryption.setSelection(Boolean.TRUE.equals(useEncryption));
		chkEncryption.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		chkEncryption.setText(ETMessages.SQLServerDatasourcePage2_7);
		chkEncryption.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				getDatasourceController().getDatasource().setProperty("UseSSLEncryption", chkEncryption.getSelection());
			}
		});
	}
	
	/**
	 * Port editing needs both the caller's flag and a selected TCP/IP radio. While chkTCPIP is
	 * still null, before createCustomControls builds it, only the flag decides. Example:
	 * enablePort(true) with named pipes selected disables the port text and its label.
	 */
	@Override
	protected void enablePort(boolean bEnabled) 
	{
		boolean bEnable = bEnabled;
		
		if (bEnable)
			bEnable = chkTCPIP != null ? chkTCPIP.getSelection() : bEnable;
		
		txtPort.setEnabled(bEnable);
		txtPort.setEditable(bEnable);
		lblPort.setEnabled(bEnable);
	}
	
	/**
	 * The host comes from the alias combo when the alias radio is selected and canUseAlias()
	 * holds, and otherwise from the host name field. The non-short-circuit & evaluates
	 * canUseAlias() on every call. Example: host dbhost gives \\dbhost\pipe\sql\query, and an
	 * empty host gives an empty string.
	 */
	private String getPipeName()
	{
		String pipeName = StringUtils.EMPTY;
		String host = radioAlias.getSelection() & canUseAlias() ? cboAliases.getText() : txtHostName.getText();
		
		if (!StringUtils.isEmpty(host)) 
		{
			StringBuilder serverProgramName = new StringBuilder("\\\\"); //$NON-NLS-1$
			serverProgramName.append(host);
			serverProgramName.append("\\pipe\\sql\\query"); //$NON-NLS-1$
			
			pipeName = serverProgramName.toString();
		}
		
		return pipeName;
	}
	
	/**
	 * @see com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationAliasedPage2#refreshAliasLayout(boolean)
	 */
	@Override
	protected void refreshAliasLayout(boolean onSelection)
	{
		// The superclass refresh runs first, so the pipe name is derived from the alias and host
		// values it leaves.
		super.refreshAliasLayout(onSelection);
		
		// refresh the pipe name property
		getDatasourceController().getDatasource().setProperty("PipeName", getPipeName());
	}
	
	/**
	 * @see com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationAliasedPage2#refreshGenericJDBCConfig()
	 */
	@Override
	protected void refreshGenericJDBCConfig()
	{
		// Resets the stored protocol to the TCP/IP value and stores the current pipe name and
		// default database text, without changing which radio is selected.
		getDatasourceController().getDatasource().setProperty("Protocol", ETMessages.SQLServerDatasourcePage2_3);
		getDatasourceController().getDatasource().setProperty("PipeName", getPipeName());
		getDatasourceController().getDatasource().setProperty("DefaultDatabase", txtDefaultDatabaseName.getText());
	}
	
	/**
	 * @see com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationAliasedPage2#refreshLayoutOnAliasChanges()
	 */
	@Override
	protected void refreshLayoutOnAliasChanges()
	{
		// After the superclass reload, the SQL Server controls are reloaded from the datasource
		// with the same defaults as at creation. Each one is passed to validate, and the pipe name
		// is derived again.
		super.refreshLayoutOnAliasChanges();
		
		String protocol = (String)getDatasourceController().getDatasource().getProperty("Protocol");
		chkTCPIP.setSelection((protocol == null || protocol.trim().length() == 0) ? true : protocol.equals(ETMessages.SQLServerDatasourcePage2_3));
		validate(chkTCPIP);
		
		chkNamedPipes.setSelection(!chkTCPIP.getSelection());
		validate(chkNamedPipes);
		
		String defaultDatabase = (String)getDatasourceController().getDatasource().getProperty("DefaultDatabase");
		txtDefaultDatabaseName.setText(defaultDatabase != null ? defaultDatabase : StringUtils.EMPTY);
		validate(txtDefaultDatabaseName);
		
		Boolean useEncryption = (Boolean)getDatasourceController().getDatasource().getProperty("UseSSLEncryption");
		chkEncryption.setSelection(Boolean.TRUE.equals(useEncryption));
		validate(chkEncryption);
		
		getDatasourceController().getDatasource().setProperty("PipeName", getPipeName());
	}
}
