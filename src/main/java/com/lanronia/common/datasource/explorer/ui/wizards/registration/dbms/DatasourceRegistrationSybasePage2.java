/*
 * Builds the Sybase version of the aliased registration page. It adds a default database field, an
 * SSL encryption checkbox, a password-encryption checkbox and Kerberos support through a server
 * principal field. Kerberos counts as on when the trusted-connection checkbox is both selected and
 * enabled, which needs the alias radio selected and the config radio not selected. While the
 * security controls are built, the same state is inferred from a non-empty stored server
 * principal. refreshLayout ends in refreshKerberosLayout, which validates, clears the stored
 * values Kerberos leaves unused and sets which fields are enabled.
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Class to represent the registration wizard's second page. Since Sybase has more properties, it requires
 * a different window optimized for the specific needs.
 * 
 */
public class DatasourceRegistrationSybasePage2 extends DatasourceRegistrationAliasedPage2
{
	private Text txtDefaultDatabaseName;
	private Button chkEncryption;
	
	// Kerberos 
	private Label lblServerPrincipal;
	private Text txtServerPrincipal;
	private Button chkPasswordEncryption;

	public DatasourceRegistrationSybasePage2(IDatasourceController datasourceController) {
		super(EnumServerType.SYBASE, datasourceController);
	}
	
	@Override
	public void createCustomControls(Composite container) 
	{
		Composite parent = super.createControls(container, EnumServerType.SYBASE);
		
		Composite compSybase =  new Composite(parent, SWT.NONE);
		compSybase.setLayout(new GridLayout(2, false));
		compSybase.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		
		Label lblDefaultDatabase = new Label(compSybase, SWT.NONE);
		lblDefaultDatabase.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		lblDefaultDatabase.setText(ETMessages.SybaseDatasourcePage2_0);
		
		txtDefaultDatabaseName = new Text(compSybase, SWT.BORDER);
		txtDefaultDatabaseName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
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
	
		chkEncryption = new Button(compSybase, SWT.CHECK);
		chkEncryption.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		chkEncryption.setText(ETMessages.SybaseDatasourcePage2_1);
		// This call comes before the selection listener below is added. Its notification therefore
		// reaches no listener, and the stored UseSSLEncryption value is not rewritten at creation;
		// later calls do write it back.
		refreshEncryptionControls();
		
		chkEncryption.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				getDatasourceController().getDatasource().setProperty("UseSSLEncryption", chkEncryption.getSelection());
			}
		});
	}
	
	/**
	 * @see com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationAliasedPage2#createSecurityCredentialsControls()
	 */
	@Override
	protected void createSecurityCredentialsControls()
	{
		// create the normal security controls...
		super.createSecurityCredentialsControls();
		
		// Kerberos 
		boolean bUseKerberos = useKerberos();
		
		// create the server principal...
		lblServerPrincipal = new Label(grpSecurityCredentials, SWT.NONE);
		lblServerPrincipal.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		lblServerPrincipal.setText(ETMessages.SybaseDatasourcePage2_3);
		lblServerPrincipal.setEnabled(bUseKerberos);
		
		txtServerPrincipal = new Text(grpSecurityCredentials, SWT.BORDER);
		txtServerPrincipal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		String serverPrincipal = (String)getDatasourceController().getDatasource().getProperty("ServerPrincipal");
		txtServerPrincipal.setText( serverPrincipal == null ? StringUtils.EMPTY : serverPrincipal);
		txtServerPrincipal.setEnabled(bUseKerberos);
		
		// Every edit stores the principal and marks the field invalid with SybaseDatasourcePage2_4
		// while the text is blank.
		txtServerPrincipal.addModifyListener(new ModifyListener() 
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				getDatasourceController().getDatasource().setProperty("ServerPrincipal", txtServerPrincipal.getText());
				
				if (StringUtils.isNotBlank(txtServerPrincipal.getText()))
					validate(txtServerPrincipal);
				else
					invalidate(txtServerPrincipal, ETMessages.SybaseDatasourcePage2_4);
			}
		});
	}

	/**
	 * @see com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationAliasedPage2#createSecurityConnectTypeControls()
	 */
	@Override
	protected void createSecurityConnectTypeControls()
	{
		// Kerberos 
		boolean bUseKerberos = useKerberos();
		
		// Created before the superclass controls, so it sits ahead of them in the grid of
		// grpSecurityCredentials. It is disabled while Kerberos is inferred from the stored
		// principal.
		chkPasswordEncryption = new Button(grpSecurityCredentials, SWT.CHECK);
		chkPasswordEncryption.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		chkPasswordEncryption.setText(ETMessages.SybaseDatasourcePage2_2);
		chkPasswordEncryption.setEnabled(!bUseKerberos);
		
		Boolean encrypPassword = (Boolean)getDatasourceController().getDatasource().getProperty("EncryptPassword");
		chkPasswordEncryption.setSelection(Boolean.TRUE.equals(encrypPassword));
		chkPasswordEncryption.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				getDatasourceController().getDatasource().setProperty("EncryptPassword", chkPasswordEncryption.getSelection());
			}
		});
		
		super.createSecurityConnectTypeControls();
		
		if (bUseKerberos) {
			chkAutoConnect.setSelection(true);
		}
		
		chkAutoConnect.setEnabled(!bUseKerberos);
		
		// Trusted connections are offered only for an alias without the config option. Their first
		// selection mirrors the inferred Kerberos state rather than a stored value.
		chkAllowTrustedConnections.setEnabled(radioAlias.getSelection() && !radioConfig.getSelection()); 
		chkAllowTrustedConnections.setSelection(bUseKerberos);
		
		chkAllowTrustedConnections.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				refreshLayout(true);
			}
		});
		
		txtUserID.setEnabled(!chkAllowTrustedConnections.getSelection());
		txtPassword.setEnabled(!chkAllowTrustedConnections.getSelection());
	}
	
	/**
	 * @see com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationAliasedPage2#refreshGenericJDBCConfig()
	 */
	@Override
	protected void refreshGenericJDBCConfig() 
	{
		getDatasourceController().getDatasource().setProperty("DefaultDatabase", txtDefaultDatabaseName.getText());
	}
	
	/**
	 * @see com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationAliasedPage2#refreshLayout(boolean)
	 */
	@Override
	protected void refreshLayout(boolean onSelection) 
	{
		// The Kerberos step runs after the superclass refresh. The enabled states it sets for user
		// ID, password and auto-connect are therefore the ones left in place.
		super.refreshLayout(onSelection);
		
		refreshKerberosLayout(onSelection);
	}
	
	/** Handles the layout refresh using Kerberos. based on the control selection */
	private void refreshKerberosLayout(boolean onSelection)
	{
		// Kerberos state here comes from the live checkbox, not from the stored principal as in
		// useKerberos. The enabled state is refreshed first because bUseKerberos depends on it.
		// Example: trusted checked but the config radio selected gives a disabled box and no
		// Kerberos.
		chkAllowTrustedConnections.setEnabled(radioAlias.getSelection() && !radioConfig.getSelection()); 
		refreshEncryptionControls();

		boolean bUseKerberos = (chkAllowTrustedConnections.getSelection() && chkAllowTrustedConnections.isEnabled());
		
		// validate the mandatory data, and clear the unused values offscreen..
		if (bUseKerberos)
		{
			validate(txtUserID);
			
			if (StringUtils.isNotBlank(txtServerPrincipal.getText()))
				validate(txtServerPrincipal);
			else
				invalidate(txtServerPrincipal, ETMessages.SybaseDatasourcePage2_4);
			
			chkAutoConnect.setSelection(true);
			
			// Kerberos makes the stored user ID, password, auto-connect and trusted connection
			// values unused, so they are cleared. The principal shown is stored again, since leaving
			// Kerberos cleared it.
			getDatasourceController().getDatasource().setProperty("DefaultUserId", StringUtils.EMPTY);
			getDatasourceController().getDatasource().setProperty("DefaultPassword", StringUtils.EMPTY);
			getDatasourceController().getDatasource().setProperty("AutoConnect", false);
			getDatasourceController().getDatasource().setProperty("TrustedConnection", false);
			getDatasourceController().getDatasource().setProperty("ServerPrincipal", txtServerPrincipal.getText());
		}
		else
		{
			// Without Kerberos, any error on the principal field is cleared and the user ID goes
			// through validateUserID. The stored principal is emptied, but the text keeps what was
			// typed.
			validate(txtServerPrincipal);
			validateUserID();
			
			getDatasourceController().getDatasource().setProperty("ServerPrincipal", StringUtils.EMPTY);
		}
		
		// User ID and password are only editable when Kerberos is not used.
		txtUserID.setEnabled(!bUseKerberos);
		txtPassword.setEnabled(!bUseKerberos);
		
		lblServerPrincipal.setEnabled(bUseKerberos);
		txtServerPrincipal.setEnabled(bUseKerberos);
		// bUseKerberos is exactly "selected and enabled", so the bracketed term equals
		// !bUseKerberos. This control and auto-connect are therefore enabled exactly when Kerberos
		// is off; for example, a checked but disabled trusted box leaves them enabled.
		chkPasswordEncryption.setEnabled(!bUseKerberos && (!chkAllowTrustedConnections.getSelection() || !chkAllowTrustedConnections.isEnabled()));
		
		// override the auto-connect behaviour.
		chkAutoConnect.setEnabled(!bUseKerberos && (!chkAllowTrustedConnections.getSelection() || !chkAllowTrustedConnections.isEnabled()));
	}

	/**
	 * @see com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationAliasedPage2#refreshGenericJDBCLayout(boolean)
	 */
	@Override
	protected void refreshGenericJDBCLayout(boolean onSelection) 
	{
		// Switching to generic JDBC drops the stored server principal, as every Kerberos path here
		// requires the alias radio.
		super.refreshGenericJDBCLayout(onSelection);
		getDatasourceController().getDatasource().setProperty("ServerPrincipal", StringUtils.EMPTY);
	}
	
	/** Determines whether to use Kerberos or not... */
	private boolean useKerberos()
	{
		// Example: a stored principal, with the alias radio selected and the config radio not
		// selected, gives true. A null or empty principal, or a selected config radio, gives
		// false.
		String serverPrincipal = (String)getDatasourceController().getDatasource().getProperty("ServerPrincipal");
		
		if (!StringUtils.isEmpty(serverPrincipal) && radioAlias.getSelection() && !radioConfig.getSelection())	
			return true;
		
		return false;
	}
	
	/** The user ID is not required when trusted (Kerberos) connections are used. */
	@Override
	protected void validateUserID() 
	{
		// With trusted connections active the user ID is marked valid whatever its text; otherwise
		// the superclass rule applies.
		if (chkAllowTrustedConnections.getSelection() && chkAllowTrustedConnections.isEnabled())
		{
			validate(txtUserID);
		}
		else
		{
			super.validateUserID();
		}
	}
	
	/**
	 * @see com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationAliasedPage2#refreshLayoutOnAliasChanges()
	 */
	@Override
	protected void refreshLayoutOnAliasChanges() 
	{
		super.refreshLayoutOnAliasChanges();
		
		String defaultDatabase = (String)getDatasourceController().getDatasource().getProperty("DefaultDatabase");
		txtDefaultDatabaseName.setText(defaultDatabase != null ? defaultDatabase : StringUtils.EMPTY);
		validate(txtDefaultDatabaseName);
	}
	
	/**
	 * @see com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationAliasedPage2#pageAboutToShow()
	 */
	@Override
	protected void pageAboutToShow()
	{
		// Encryption depends on the config radio and the driver, so its state is recomputed each
		// time the page is shown rather than only at creation.
		super.pageAboutToShow();
		refreshEncryptionControls();
	}
	
	/**
	 * The SSL encryption control handler.
	 */
	private void refreshEncryptionControls()
	{
		// Encryption can only be chosen with the config radio and the native driver. A disabled
		// box is shown unchecked even when the stored value is true.
		chkEncryption.setEnabled(radioConfig.getSelection() && isNativeDriverSelected());
		
		Boolean UseEncryption = (Boolean)getDatasourceController().getDatasource().getProperty("UseSSLEncryption");
		chkEncryption.setSelection(Boolean.TRUE.equals(UseEncryption) && chkEncryption.isEnabled());
		
		// A synthetic selection event runs the listener from createCustomControls, which writes
		// the shown state back. A disabled box therefore stores UseSSLEncryption as false.
		chkEncryption.notifyListeners(SWT.Selection, new Event());
	}
}
