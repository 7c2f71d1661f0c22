/*
 * Builds the Oracle variant of the second datasource registration page: on top of the inherited
 * alias and generic-JDBC choices it adds a free-text connect-descriptor mode, a SID/service-name
 * radio pair, an instance-name field and a logon-mode combo. The host, port, SID/service and
 * instance fields and the descriptor text are kept in step in both directions. Field edits
 * regenerate the descriptor through generateConnectDescriptor, and descriptor edits are parsed
 * back into the fields by parseConnectDescriptor. Most edits are written straight into datasource
 * properties, and the refresh overrides store them again when the user switches mode. Construction
 * starts a thread that sets the TNS system property from auto-discovery when it is unset.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.db.ETLogonModeEnum;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.DatasourceRegistrationPage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.property.DatasourcePropertyController;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.manager.AutoDiscover;
import com.lanronia.dbconnection.oracle.OracleURLGenerator;
import com.lanronia.dbconnection.oracle.OracleURLParser;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Oracle Registration Wizard Page 2.
 */
public class DatasourceRegistrationOraclePage2 extends DatasourceRegistrationAliasedPage2 {

    /**
     * JVM system property that the Oracle JDBC driver reads to find its TNS configuration
     * directory; it is filled from AutoDiscover.findClientPath in initialize and in
     * discoverServers.
     */
    private static final String TNSNAMES_PROPERTY = "oracle.net.tns_admin";

    private static final String SEPARATOR = "@";

    // Generic Connection Settings
    private Text txtSidOrServiceName;
    /**
     * The SID radio is always set to the opposite of chkServiceName, and only chkServiceName's
     * selection is written to the IsServiceName property.
     */
    private Button chkSID;
    private Button chkServiceName;
    /**
     * Optional instance name, stored as OracleInstanceName and passed to the URL generator.
     */
    private Text txtInstanceName;

    // Other Optional Hints
    private Button radioConnectDescriptor;
    /**
     * Holds the descriptor text; it is enabled in descriptor mode and in alias mode, and its
     * setEnabled override also switches each child.
     */
    private Composite useConnectDescriptorGroup;
    /**
     * Multi-line descriptor text, editable only in descriptor mode; in other modes it shows the
     * generated or stored text read-only.
     */
    private Text txtConnectDescriptor;

    // Connect As
    private Label lblLogonMode;
    /**
     * Read-only combo whose items are in the fixed order NORMAL, SYSDBA, SYSOPER;
     * createConnectAsControls selects by those indices.
     */
    private Combo cboConnectAs;

    /**
     * Creates a new Datasource Registration Wizard Page 2 for Oracle Servers.
     *
     * @param datasourceController the controller of this Datasource Registration Wizard.
     */
    public DatasourceRegistrationOraclePage2(IDatasourceController datasourceController) {
        super(EnumServerType.ORACLE, datasourceController);
        // Runs before any control exists, because it only touches the system property and the
        // auto-discover service.
        initialize();
    }

    @Override
    public void createCustomControls(Composite parent) {
        // The descriptor controls are created before the generic JDBC controls because the host,
        // port, radio, service and instance listeners added there all write into
        // txtConnectDescriptor.
        createControlsGroup(parent, getServerType());
        createAliasControls(grpServer, getServerType());
        createConnectDescriptorControls(grpServer);
        createGenericJDBCControls(grpServer, getServerType());
    }

    @Override
    protected void createGenericJDBCControls(Composite parent, EnumServerType serverType) {
        // The listeners below are added after super has built and filled the host and port fields,
        // so that initial text does not trigger a regeneration.
        super.createGenericJDBCControls(parent, serverType);

        // update connection descriptor if host name is modified
        txtHostName.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Regenerates only while the host field is enabled; text pushed into a disabled
                // field, for example by parseConnectDescriptor, leaves the descriptor untouched.
                if (txtHostName.isEnabled()) {
                    txtConnectDescriptor.setText(generateConnectDescriptor());
                }
            }
        });

        // update connection descriptor if port is modifed
        txtPort.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (txtPort.isEnabled()) {
                    txtConnectDescriptor.setText(generateConnectDescriptor());
                }
            }
        });

		// Oracle Generic Connection Settings
        Label lblConnectBy = new Label(useGenericJDBCGroup, SWT.NONE);
        lblConnectBy.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false, false));
        lblConnectBy.setText(ETMessages.OracleDatasourcePage2_0);

        // This setEnabled override also sets each child radio's own enabled flag, so enabling or
        // disabling the composite reaches the SID and service-name buttons that onSelect checks.
        Composite compConnectBy = new Composite(useGenericJDBCGroup, SWT.NONE) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                for (Control c : getChildren())
                    c.setEnabled(enabled);
            }
        };
        // Two equal-width columns, one for each radio.
        compConnectBy.setLayout(new GridLayout(2, true));
        compConnectBy.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// radio buttons group (SID/ServiceName)
		chkServiceName = new Button(compConnectBy, SWT.RADIO);
		Boolean checkProperty = (Boolean) getDatasourceController().getDatasource().getProperty("IsServiceName");
		// A missing IsServiceName defaults to service name, so a null property selects
		// chkServiceName and a stored Boolean.FALSE selects SID.
		boolean serviceName = (checkProperty != null) ? checkProperty.booleanValue() : true;
		chkServiceName.setSelection(serviceName);
		chkServiceName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		chkServiceName.setText(ETMessages.OracleDatasourcePage2_1);
		// Writes the resolved choice back, so IsServiceName is never null after the page is built.
		getDatasourceController().getDatasource().setProperty("IsServiceName", chkServiceName.getSelection());

		chkSID = new Button(compConnectBy, SWT.RADIO);
		chkSID.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		chkSID.setText(ETMessages.OracleDatasourcePage2_2);
		// In SWT a programmatic setSelection on a radio does not clear its siblings, so both
		// buttons are set explicitly to stay exclusive.
		chkSID.setSelection(!chkServiceName.getSelection());

		// One listener is shared by both radios; onSelect always reads chkServiceName, so it
		// stores the right value whichever button fired the event.
		SelectionListener controlListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				onSelect();
			}
			public void widgetSelected(SelectionEvent e) {
				onSelect();
			}
			private void onSelect() {
				getDatasourceController().getDatasource().setProperty("IsServiceName", chkServiceName.getSelection());
                // The descriptor is regenerated only while either radio is enabled, so in
                // descriptor mode the user's typed text is kept.
                if (chkServiceName.isEnabled() || chkSID.isEnabled()) {
                    txtConnectDescriptor.setText(generateConnectDescriptor());
                }
			}
		};
		// add SelectionListener to radio button Service Name
		chkServiceName.addSelectionListener(controlListener);
		// add SelectionListener to radio button SID
		chkSID.addSelectionListener(controlListener);

        // SID/SERVICE NAME
        Label lblSidOrServiceName = new Label(useGenericJDBCGroup, SWT.NONE);
        lblSidOrServiceName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false, false));
        lblSidOrServiceName.setText(ETMessages.OracleDatasourcePage2_3);

        txtSidOrServiceName = new Text(useGenericJDBCGroup, SWT.BORDER);
        txtSidOrServiceName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// DBMSServerServiceName holds either a SID or a service name; the IsServiceName flag tells
		// which.
		String sidOrServiceName = (String) getDatasourceController().getDatasource().getProperty("DBMSServerServiceName");
		txtSidOrServiceName.setText(sidOrServiceName != null ? sidOrServiceName : "");
		
        txtSidOrServiceName.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
            	//setting the service name based on the user input
            	getDatasourceController().getDatasource().setProperty("DBMSServerServiceName", txtSidOrServiceName.getText());
            	// The property is updated on every edit, but validation and regeneration happen
            	// only while the field is enabled. Whitespace-only input such as "  " trims to
            	// empty and is flagged with the required-field message.
            	if(DatasourceRegistrationOraclePage2.this.txtSidOrServiceName.isEnabled()) {
	                if(!StringUtils.isEmpty(txtSidOrServiceName.getText().trim()))
	                	validate(txtSidOrServiceName);
	                else
	                	invalidate(txtSidOrServiceName, ETMessages.OracleDatasourcePage2_4);
	                
	                txtConnectDescriptor.setText(generateConnectDescriptor());
            	} 
            }
        });

        // Instance Name
        Label lblInstanceName = new Label(useGenericJDBCGroup, SWT.NONE);
        lblInstanceName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false, false));
        lblInstanceName.setText(ETMessages.OracleDatasourcePage2_5);
        txtInstanceName = new Text(useGenericJDBCGroup, SWT.BORDER);
        txtInstanceName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// A missing OracleInstanceName shows as an empty field.
		String instanceName = (String) getDatasourceController().getDatasource().getProperty("OracleInstanceName");
		txtInstanceName.setText(instanceName != null ? instanceName : "");
		
        txtInstanceName.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
            	//setting the instance name based on the user input
            	getDatasourceController().getDatasource().setProperty("OracleInstanceName", txtInstanceName.getText());
            	// The instance name is optional, so there is no validation here, only regeneration
            	// while the field is enabled.
            	if(DatasourceRegistrationOraclePage2.this.txtInstanceName.isEnabled())	            		                
	                txtConnectDescriptor.setText(generateConnectDescriptor());
            }
        });

        // If the generic group starts enabled, the service-name field is marked invalid without a
        // message until the user fills it.
        if(useGenericJDBCGroup.isEnabled())
        	invalidate(txtSidOrServiceName, null);
    }

    @Override
    protected void createSecurityControls() {
        // Credentials are created first because createConnectAsControls adds its label and combo
        // to grpSecurityCredentials.
        createSecurityCredentialsControls();
        createConnectAsControls();
        createSecurityConnectTypeControls();
    }

    /**
     * Creates the Connect As Controls.
     */
    protected void createConnectAsControls() {
        lblLogonMode = new Label(grpSecurityCredentials, SWT.NONE);
        lblLogonMode.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false, false));
        lblLogonMode.setText(ETMessages.OracleDatasourcePage2_8);

        cboConnectAs = new Combo(grpSecurityCredentials, SWT.READ_ONLY);
        // The select indices below depend on this item order: 0 is NORMAL, 1 is SYSDBA and 2 is
        // SYSOPER.
        cboConnectAs.setItems(new String[] { ETLogonModeEnum.NORMAL.getName(), ETLogonModeEnum.SYSDBA.getName(), ETLogonModeEnum.SYSOPER.getName() });
        cboConnectAs.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false, false, 2, 1));
        
        // The saved mode is matched by name, and any other value, including null, falls back to
        // NORMAL; for example "SYSOPER" selects index 2.
        String property = (String) getDatasourceController().getDatasource().getProperty("DefaultAuthenticationMode");
        if (ETLogonModeEnum.SYSDBA.getName().equals(property)) {
            cboConnectAs.select(1);
        } else if (ETLogonModeEnum.SYSOPER.getName().equals(property)) {
            cboConnectAs.select(2);
        } else {
            cboConnectAs.select(0);
        }
        cboConnectAs.setEnabled(true);
        // Writes back the selected name, so DefaultAuthenticationMode always holds one of the
        // three combo items once the page is built.
        getDatasourceController().getDatasource().setProperty("DefaultAuthenticationMode", cboConnectAs.getText());
        cboConnectAs.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                getDatasourceController().getDatasource().setProperty("DefaultAuthenticationMode", cboConnectAs.getText());
            }
            public void widgetSelected(SelectionEvent e) {
                getDatasourceController().getDatasource().setProperty("DefaultAuthenticationMode", cboConnectAs.getText());
            }
        });
    }

    @Override
    protected void refreshLayout(boolean userChanges) {
        super.refreshLayout(userChanges);

		// On a user-driven refresh the radio's current state decides the mode; otherwise the mode
		// comes from the saved datasource or dialog settings through useConnectDescriptor.
		boolean useConnectDescriptor = userChanges ? radioConnectDescriptor.getSelection() : useConnectDescriptor();
		if (useConnectDescriptor) {
			refreshConnectDescriptorLayout(userChanges);
        }
		useConnectDescriptorGroup.setEnabled(useConnectDescriptor | radioAlias.getSelection());
		txtConnectDescriptor.setEditable(useConnectDescriptor);
    }

    @Override
    protected void refreshAliasLayout(boolean userChanges) {
    	// Clears any error left on fields from the other modes before the alias layout is applied.
    	validate(txtSidOrServiceName);
    	validate(txtConnectDescriptor);
        super.refreshAliasLayout(userChanges);

        // Store properties
        getDatasourceController().getDatasource().setProperty("ServerAlias", cboAliases.getText());
        getDatasourceController().getDatasource().setProperty("IsServiceName", chkServiceName.getSelection());
        getDatasourceController().getDatasource().setProperty("DBMSServerServiceName", txtSidOrServiceName.getText());
        getDatasourceController().getDatasource().setProperty("OracleInstanceName", txtInstanceName.getText());
        // In alias mode the stored descriptor is emptied; useConnectDescriptor later checks this
        // when reopening in a DatasourcePropertyController.
        getDatasourceController().getDatasource().setProperty("ConnectDescriptor", "");
    }

    @Override
    protected void refreshGenericJDBCLayout(boolean userChanges) {
        // when not using generic jdbc, fill the generic jdbc fields from the connection descriptor.
        if(!useGenericJDBC())
            parseConnectDescriptor();

        // The blank-field error is raised only for user-driven refreshes; the initial layout shows
        // just the required-field decoration.
        if (StringUtils.isBlank(txtSidOrServiceName.getText()) && userChanges) {
            invalidate(txtSidOrServiceName, ETMessages.OracleDatasourcePage2_4);
        } else {
        	addRequiredFieldDecoration(txtSidOrServiceName);
        }

        validate(txtConnectDescriptor);
        super.refreshGenericJDBCLayout(userChanges);
    }

    @Override
    protected void refreshGenericJDBCConfig() {
        // Store properties
        getDatasourceController().getDatasource().setProperty("IsServiceName", chkServiceName.getSelection());
        getDatasourceController().getDatasource().setProperty("DBMSServerServiceName", txtSidOrServiceName.getText());
        getDatasourceController().getDatasource().setProperty("OracleInstanceName", txtInstanceName.getText());
        // Generic JDBC mode stores an empty ConnectDescriptor, so a reopened datasource is not
        // taken for descriptor mode.
        getDatasourceController().getDatasource().setProperty("ConnectDescriptor", "");
    }

    @Override
    protected void refreshLayoutOnAliasChanges() {
        // Copies the properties that super updated for the new alias into the widgets. Each
        // setText may fire that widget's modify listener, which can store the property again or
        // regenerate or parse the descriptor.
        super.refreshLayoutOnAliasChanges();
        // update connect descriptor
        String connectDescriptor = (String) getDatasourceController().getDatasource().getProperty("ConnectDescriptor");
        txtConnectDescriptor.setText(connectDescriptor != null ? connectDescriptor : "");
        validate(txtConnectDescriptor);      
        // update service name
        Boolean serviceName = (Boolean) getDatasourceController().getDatasource().getProperty("IsServiceName");
        // Unlike the initial build, a missing IsServiceName here selects SID, because only
        // Boolean.TRUE selects service name.
        chkServiceName.setSelection(Boolean.TRUE.equals(serviceName));
        validate(chkServiceName);      
        // update sid
        chkSID.setSelection(!chkServiceName.getSelection());
        validate(chkSID);      
        // update sid or service name
        String sidOrServiceName = (String) getDatasourceController().getDatasource().getProperty("DBMSServerServiceName");
        txtSidOrServiceName.setText(sidOrServiceName != null ? sidOrServiceName : "");
        validate(txtSidOrServiceName);      
        // update instance name
        String instanceName = (String) getDatasourceController().getDatasource().getProperty("OracleInstanceName");
        txtInstanceName.setText(instanceName != null ? instanceName : "");
        validate(txtInstanceName);      
    }

    @Override
    protected void pageAboutToShow() {
        super.pageAboutToShow();
        // A filled service name has any earlier error cleared when the page is shown; a blank one
        // keeps its state.
        if(StringUtils.isNotBlank(txtSidOrServiceName.getText()))
        	validate(txtSidOrServiceName);
        // In config mode the descriptor is rebuilt from the current fields so the displayed text
        // matches them.
        if (radioConfig.getSelection())
		    txtConnectDescriptor.setText(generateConnectDescriptor());
        // Re-stores the logon mode in case the property changed while another page was active.
        getDatasourceController().getDatasource().setProperty("DefaultAuthenticationMode", cboConnectAs.getText());
    }

    @Override
    protected DatasourceRegistrationPage2.EnumConnectType getSelectedConnectType() {
    	// The null check covers calls made before createConnectDescriptorControls has created the
    	// radio.
    	if (radioConnectDescriptor != null && radioConnectDescriptor.getSelection())
            return DatasourceRegistrationPage2.EnumConnectType.CONNECTION_DESCRIPTOR;
        return super.getSelectedConnectType();
    }

    @Override
    protected boolean useGenericJDBC() {
        // Descriptor mode overrides generic JDBC even when super would report generic JDBC.
        return super.useGenericJDBC() && !useConnectDescriptor();
    }

    @Override
    protected void discoverServers(EnumServerType serverType, AutoDiscover autoDiscover, IProgressMonitor monitor) {
        super.discoverServers(serverType, autoDiscover, monitor);
        // Unlike initialize, this overwrites any existing value after each discovery that was not
        // cancelled.
        if(!monitor.isCanceled() && autoDiscover != null)
            System.setProperty(TNSNAMES_PROPERTY, autoDiscover.findClientPath());
    }

    private void initialize() {
        // The auto-discover service is looked up on the calling thread, while findClientPath runs
        // on a new thread so construction does not wait for it.
        final AutoDiscover autoDiscover = ETExplorerManager.getInstance().getServerManager().getAutoDiscover(getServerType());
        new Thread() {
            @Override
            public void run() {
                // Sets the property only if it is absent, so a value already set is kept.
                if (System.getProperty(TNSNAMES_PROPERTY) == null)
                    System.setProperty(TNSNAMES_PROPERTY, autoDiscover.findClientPath());
            }
        }.start();
    }

    /**
     * Creates the Connect Descriptor Controls.
     */
    private void createConnectDescriptorControls(Composite parent) {
        radioConnectDescriptor = new Button(parent, SWT.RADIO);
        radioConnectDescriptor.setText(ETMessages.OracleDatasourcePage2_6);
        radioConnectDescriptor.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        radioConnectDescriptor.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Only selection of this radio triggers a user-driven refresh; deselection events
                // are ignored.
                if (radioConnectDescriptor.getSelection())
                    refreshLayout(true);
            }
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (radioConnectDescriptor.getSelection())
                    refreshLayout(true);
            }
        });

        // Same cascading setEnabled as compConnectBy, so the descriptor text's own enabled flag
        // follows the group, which the modify listener checks.
        useConnectDescriptorGroup = new Composite(parent, SWT.NONE) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                for (Control c : getChildren())
                    c.setEnabled(enabled);
            }
        };
        GridLayout layout = new GridLayout(2, false);
        // The margins indent the descriptor box under its radio button.
        layout.marginLeft = 30;
        layout.marginRight = 25;
        useConnectDescriptorGroup.setLayout(layout);
        useConnectDescriptorGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        // connect descriptor 
        txtConnectDescriptor = new Text(useConnectDescriptorGroup, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gdConnectDescriptor = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Size hints give the multi-line box room for several lines without growing with its
        // content.
        gdConnectDescriptor.heightHint = 55;
        gdConnectDescriptor.widthHint = 300;
        txtConnectDescriptor.setLayoutData(gdConnectDescriptor);

        String connectDescriptor = (String) getDatasourceController().getDatasource().getProperty("ConnectDescriptor");
        // A missing ConnectDescriptor shows as empty; the modify listener is added afterwards, so
        // this initial text is not parsed.
        txtConnectDescriptor.setText(connectDescriptor != null ? connectDescriptor : "");
        txtConnectDescriptor.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // While enabled, each edit stores the text, validates it and parses it into the
                // generic fields. Those fields then regenerate the descriptor only if they are
                // enabled themselves.
                if (txtConnectDescriptor.isEnabled()) {
                    // Store properties
                    getDatasourceController().getDatasource().setProperty("ConnectDescriptor", txtConnectDescriptor.getText());

                    if (!StringUtils.isEmpty(txtConnectDescriptor.getText().trim()))
                        validate(txtConnectDescriptor);
                    else
                        invalidate(txtConnectDescriptor, ETMessages.OracleDatasourcePage2_7);
                    
                    parseConnectDescriptor();
                }
            }
        });

        // The initial mode comes from saved state; see useConnectDescriptor.
        boolean useConnectDescriptor = useConnectDescriptor();
        radioConnectDescriptor.setSelection(useConnectDescriptor);
        useConnectDescriptorGroup.setEnabled(useConnectDescriptor || radioAlias.getSelection());
        txtConnectDescriptor.setEditable(useConnectDescriptor);
        
        // Descriptor mode starts with the descriptor marked invalid without a message.
        if(useConnectDescriptor)
        	invalidate(txtConnectDescriptor, null);
    }

    /**
     * Refreshes the Layout on Connect Descriptor Selection.
     * @param userChanges Indicates if a user selection changed.
     */
    private void refreshConnectDescriptorLayout(boolean userChanges) {
        // Clears errors that the alias and generic modes may have left on their fields.
        validate(cboAliases);
        validate(txtAlias);
        validate(txtHostName);
        validate(txtPort);
        validate(txtSidOrServiceName);

        // Replaces the descriptor with one generated from the generic fields; an empty host yields
        // "", which the next check flags on user changes.
        txtConnectDescriptor.setText(generateConnectDescriptor());

        if (StringUtils.isBlank(txtConnectDescriptor.getText()) && userChanges) {
            invalidate(txtConnectDescriptor, ETMessages.OracleDatasourcePage2_7);
        } else {
            addRequiredFieldDecoration(txtConnectDescriptor);
        }

        // Alias and generic fields are disabled, so only the descriptor text drives the connection
        // in this mode.
        useAliasGroup.setEnabled(false);
        useGenericJDBCGroup.setEnabled(false);

        // Store properties
        getDatasourceController().getDatasource().setProperty("ServerAlias", "");
        getDatasourceController().getDatasource().setProperty("DBMSComputerName", txtHostName.getText());
        getDatasourceController().getDatasource().setProperty("DBMSComputerPort", txtPort.getText());
        getDatasourceController().getDatasource().setProperty("IsServiceName", chkServiceName.getSelection());
        getDatasourceController().getDatasource().setProperty("DBMSServerServiceName", txtSidOrServiceName.getText());
        getDatasourceController().getDatasource().setProperty("OracleInstanceName", txtInstanceName.getText());
        getDatasourceController().getDatasource().setProperty("ConnectDescriptor", txtConnectDescriptor.getText());
    }

    private boolean useConnectDescriptor() {
    	// Descriptor mode is never chosen while alias mode is in use.
    	boolean useConnectDescriptor = !useAlias();
        // When editing an existing datasource, descriptor mode is on only if a non-empty
        // descriptor was saved: a saved "X" with no alias gives true, and an empty or null
        // descriptor gives false.
        if(getDatasourceController() instanceof DatasourcePropertyController){
	        Object connectDescriptor = getDatasourceController().getDatasource().getProperty("ConnectDescriptor");
	        if (connectDescriptor != null && !StringUtils.isEmpty(String.valueOf(connectDescriptor)))
	            return useConnectDescriptor;
        } else {
            // In the wizard, a stored DIALOG_SETTING_RADIO_TYPE forces false; otherwise the stored
            // connect-type number must map to CONNECTION_DESCRIPTOR, and alias mode must be off.
            if (getDialogSettings() != null) {            	
            	if(getDialogSettings().get("DIALOG_SETTING_RADIO_TYPE") != null)
                	return false;
            	else if(getDialogSettings().get("DialogSettingConnectType") != null){
	                DatasourceRegistrationPage2.EnumConnectType type = DatasourceRegistrationPage2.EnumConnectType.get(getDialogSettings().getInt("DialogSettingConnectType"));
	                return useConnectDescriptor & DatasourceRegistrationPage2.EnumConnectType.CONNECTION_DESCRIPTOR.equals(type);
            	}
            }
        }
        // With no dialog settings or no matching saved state, the page falls back to the inherited
        // modes.
        return false;
    }

    private String generateConnectDescriptor() {
		// Without a host no descriptor is generated, and the empty string lets callers treat it as
		// blank.
		if (StringUtils.isEmpty(txtHostName.getText()))
            return "";
        OracleURLGenerator generator = new OracleURLGenerator();
        // Descriptors are generated in upper case, matching the parser's upper-case setting.
        generator.setUpperCase(true); // make it upper case
        generator.setPrefix("");
        generator.setHost(txtHostName.getText());
        generator.setPort(txtPort.getText());
        generator.setService(txtSidOrServiceName.getText());
        generator.setIsService(chkServiceName.getSelection());
        generator.setInstance(txtInstanceName.getText());
        // The generator reads every field at call time, so the result always reflects the current
        // widget state; a leading separator is then removed.
        String result = generator.generate();
        if (result != null && result.startsWith(SEPARATOR))
            result = result.substring(SEPARATOR.length(), result.length());
        return result;
    }

    /**
     * Parses without checking enabled state and overwrites all five generic widgets. A null host,
     * service or instance becomes "", and an empty port falls back to the server type's default
     * port.
     */
    private void parseConnectDescriptor() {
        OracleURLParser parser = new OracleURLParser();
        parser.setUpperCase(true); // make it upper case
        parser.parse(txtConnectDescriptor.getText());
        String host = parser.getHost() == null ? "" : parser.getHost();
        txtHostName.setText(host);
        String port = StringUtils.isEmpty(parser.getPort()) ? getDefaultPortValue(getServerType()) : parser.getPort();
        txtPort.setText(port);
        // Both radios are set explicitly, because programmatic selection does not deselect the
        // sibling.
        chkServiceName.setSelection(parser.isService());
        chkSID.setSelection(!parser.isService());
        String service = parser.getService() == null ? "" : parser.getService();
        txtSidOrServiceName.setText(service);
        String instance = parser.getInstance() == null ? "" : parser.getInstance();
        txtInstanceName.setText(instance);
    }
}
