/*
 * Wizard page that collects the username, password, logon mode, auto-connect and
 * trusted-connection choices for the owning login wizard's datasource. createControl builds the
 * widgets, then initializePage loads stored values and validates them, showing any login error the
 * wizard passed in. Typing in either text field or toggling the trusted checkbox revalidates and
 * sets page completeness. The test button tries a connection with the typed values without saving
 * them. On Finish, onFinish writes the controls back into the datasource and saves it, and the
 * wizard's performFinish then calls saveSettings to remember the chosen logon mode.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.login;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.db.ETLogonModeEnum;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.ui.wizards.base.ETWizardPage;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerOptionList;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ETLoginPage extends ETWizardPage {
    /**
     * Key for the chosen logon mode in the wizard's dialog settings; saveSettings writes it and
     * getInitialLogonMode reads it.
     */
    public static final  String DIALOG_SETTING_LOGON_MODE = "DIALOG_SETTING_LOGON_MODE"; //$NON-NLS-1$
    public static final  String PAGE_NAME = "ETLoginPage"; //$NON-NLS-1$

    /** String to hold the latest error message when attempting to connect to an existing database */
    private String loginError = ""; //$NON-NLS-1$

    private Button chkAutoConnect;
    private Button chkAllowTrustedConnections;
    private Text txtUsername;
    private Text txtPassword;
    private Combo cboLogonMode;
    /**
     * Stays false until validateAtInit sees a server type, so until then validatePage treats a
     * password as required.
     */
    private boolean allowsBlankPassword;

    public ETLoginPage() {
        super(PAGE_NAME);
        setTitle(ETMessages.ETLoginPage_0);
        setDescription(ETMessages.ETLoginPage_1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Sets up the font metrics that dialog-unit conversions for the button layout rely on.
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns: each label sits beside its field, while the checkboxes and the test button
        // span both columns.
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        createCredentialsControl(composite);
        createTestConnectionButton(composite);

        setControl(composite);
        // Runs only after every widget exists, because loading and validation read and write them.
        initializePage();
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(parent, "com.lanronia.talon.help.login_wizard"); //$NON-NLS-1$
        // Applied last so that every child created above picks up the dialog font.
        Dialog.applyDialogFont(parent);
    }

    /**
     * Method that create and initializes the credentials composite.
     * 
     * @param parent parent composite for the credentials controls.
     */
    private void createCredentialsControl(Composite parent) {
        Label lblUsername = new Label(parent, SWT.NONE);
        lblUsername.setText(ETMessages.ETLoginPage_2);
        lblUsername.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        txtUsername = new Text(parent, SWT.BORDER);
        txtUsername.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        // Clears messages and marks the page complete, then validatePage(false) may reverse that
        // and show an error, since messages are not suppressed while the user types.
        txtUsername.addModifyListener(new ModifyListener() {

            /*
             * (non-Javadoc)
             * 
             * @see
             * org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
             */
            public void modifyText(ModifyEvent e) {
                // sets the control properties
                setErrorMessage(null);
                setMessage(null);
                setPageComplete(true);

                // force the page to be revalidated
                validatePage(false);
            }
        });

        Label lblPassword = new Label(parent, SWT.NONE);
        lblPassword.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        lblPassword.setText(ETMessages.ETLoginPage_3);
        txtPassword = new Text(parent, SWT.BORDER | SWT.PASSWORD);
        txtPassword.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        txtPassword.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // sets the control properties
                setErrorMessage(null);
                setMessage(null);
                setPageComplete(true);

                // force the page to be revalidated
                validatePage(false);
            }
        });

        Label lblLogonMode = new Label(parent, SWT.NONE);
        lblLogonMode.setText(ETMessages.ETLoginPage_4);
        lblLogonMode.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        // READ_ONLY limits the choice to the three listed names; saveDataToModel maps the chosen
        // text back with ETLogonModeEnum.getEnum.
        cboLogonMode = new Combo(parent, SWT.READ_ONLY);
        cboLogonMode.setItems(new String[] {ETLogonModeEnum.NORMAL.getName(),
                ETLogonModeEnum.SYSDBA.getName(), ETLogonModeEnum.SYSOPER.getName()});
        cboLogonMode.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        chkAutoConnect = new Button(parent, SWT.CHECK);
        // Spans both grid columns so the checkbox takes a row of its own.
        chkAutoConnect.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1));
        chkAutoConnect.setText(ETMessages.ETLoginPage_5);

        chkAllowTrustedConnections = new Button(parent, SWT.CHECK);
        chkAllowTrustedConnections.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2,
                1));
        chkAllowTrustedConnections.setText(ETMessages.ETLoginPage_15);

        // The datasource must already be set through initUIModel, since it is dereferenced here
        // with no null check; a stored trusted value of 0 leaves the box unchecked, and any other
        // value, such as 1, checks it.
        EnumServerType serverType = getWizard().getDatasource().getServerType();
        Boolean isChecked =
                ((ServerIdentifier) getWizard().getDatasource().getData()).getTrustedConnection() != 0;
        // loadDataFromModel sets the same stored state again.
        chkAllowTrustedConnections.setSelection(isChecked);
        // Only these four server types let the user change the box; for any other type it stays
        // disabled but still shows the stored state.
        chkAllowTrustedConnections.setEnabled(serverType.equals(EnumServerType.ORACLE)
                || serverType.equals(EnumServerType.MYSQL)
                || serverType.equals(EnumServerType.SYBASE)
                || serverType.equals(EnumServerType.SQLSERVER));

        // Both selection callbacks go through onSelect; calling setSelection in code raises no SWT
        // event, so only user clicks reach this handler.
        chkAllowTrustedConnections.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                onSelect();
            }

            public void widgetSelected(SelectionEvent e) {
                onSelect();
            }

            // Checking the box disables the credential fields and forces auto-connect on;
            // unchecking re-enables them but leaves auto-connect selected.
            private void onSelect() {
                if (chkAllowTrustedConnections.getSelection()) {
                    txtUsername.setEnabled(false);
                    txtPassword.setEnabled(false);
                    chkAutoConnect.setEnabled(false);
                    chkAutoConnect.setSelection(true);
                } else {
                    txtUsername.setEnabled(true);
                    txtPassword.setEnabled(true);
                    chkAutoConnect.setEnabled(true);
                }

                validatePage(false);
            }
        });
    }

    /**
     * The logon mode stored in the dialog settings wins; if it is null or empty, the datasource's
     * own logon mode name is used.
     */
    private String getInitialLogonMode() {
        String mode = getDialogSettings().get(DIALOG_SETTING_LOGON_MODE);
        if (StringUtils.isEmpty(mode))
            mode = getWizard().getDatasource().getLogonMode().getName();
        return mode;
    }

    /**
     * Creates and initializes the 'test connection' button for the ETLoginPage.
     * 
     * @param parent parent composite for the button.
     */
    private void createTestConnectionButton(Composite parent) {
        Button btnTestConnection = new Button(parent, SWT.NONE);
        btnTestConnection.setText(ETMessages.ETLoginPage_11);
        btnTestConnection.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                // The test works on a copy of the datasource's server options, so the typed
                // values are not saved to the model.
                IETDatasource datasource = getWizard().getDatasource();
                // With no datasource the click does nothing.
                if (datasource != null) {
                    ServerOptionList connectionOptions =
                            ETExplorerManager.getInstance().getServerOptions(datasource);
                    ExtendedServerOptionList extendedOptionsList =
                            datasource.getExtendedOptionsList();

                    // The typed credentials replace the stored defaults, even when a field is
                    // empty.
                    connectionOptions.setCustomOption("DefaultUserId", txtUsername.getText()); //$NON-NLS-1$
                    connectionOptions.setCustomOption("DefaultPassword", txtPassword.getText()); //$NON-NLS-1$

                    connectionOptions.getServerOption("DefaultAuthenticationMode").setValue(cboLogonMode.getText());

                    connectionOptions.getServerOption("TrustedConnection").setValue(Boolean.valueOf(chkAllowTrustedConnections.getSelection()));
                    // A null result means the connection succeeded; otherwise the returned text
                    // describes the failure.
                    String error =
                            ETExplorerManager.getInstance().testConnection(connectionOptions,
                                    extendedOptionsList);

                    // A successful test clears any error and marks the page complete.
                    if (error == null) {
                        MessageDialog.openInformation(getShell(),
                                ETMessages.ETLoginPage_12, ETMessages.ETLoginPage_13);
                        // force pageComplete after success test
                        setErrorMessage(null);
                        setPageComplete(true);
                    } else {
                        // MessageFormat inserts the returned error into the localized failure
                        // message.
                        MessageDialog.openError(getShell(),
                                ETMessages.ETLoginPage_12, MessageFormat.format(
                                        ETMessages.ETLoginPage_14, error));
                    }
                }
            }
        });
        initializeDialogUnits(btnTestConnection);
        setButtonLayoutData(btnTestConnection);
        // Right-aligned, spanning both columns.
        btnTestConnection.setLayoutData(new GridData(SWT.END, SWT.FILL, true, false, 2, 1));
    }

    /**
     * Initializes the page with the information coming from IETDatabase. loads all the data and
     * also runs the validatePage method in order to enable/disable the buttons of the wizard.
     */
    private void initializePage() {
        // getWizard is null until the page has been added to a wizard.
        if (getWizard() != null) {
            // Loading must come before validation, which reads the loaded controls.
            loadDataFromModel(getWizard().getDatasource());
            validateAtInit(getWizard().getDatasource());
        }
    }

    /**
     * loads all data from the datasource into the controls of this page.
     * 
     * @param datasource model containing the updated values.
     */
    private void loadDataFromModel(IETDatasource datasource) {

        if (datasource != null) {
            EnumServerType serverType = datasource.getServerType();

            String mode = getInitialLogonMode();
            // If the stored name is not one of the three items, indexOf gives -1 and select
            // ignores it.
            cboLogonMode.select(cboLogonMode.indexOf(mode));
            cboLogonMode.setText(mode);

            // only enable the logon modes if we are connecting to Oracle
            cboLogonMode.setEnabled(serverType.getValue() == EnumServerType.ORACLE.getValue());
            // The checkbox shows the datasource's auto-connect flag.
            chkAutoConnect.setSelection(datasource.getAutoConnect());
            // Shows the stored trusted state, so validation at init and the save see it.
            chkAllowTrustedConnections.setSelection(((ServerIdentifier) datasource.getData()).getTrustedConnection() != 0);
        }

    }

    /**
     * saves all data from the controls of this page into the datasource.
     * 
     * @throws Exception
     */
    private void saveDataToModel() throws Exception {
        IETDatasource datasource = getWizard().getDatasource();
        if (datasource != null) {
            // The text is copied as typed, so an empty field stores an empty username.
            datasource.setUsername(txtUsername.getText());
            datasource.setPassword(txtPassword.getText());
            // An empty combo leaves the datasource's logon mode unchanged.
            if (cboLogonMode.getText().length() > 0) {
                datasource.setLogonMode(ETLogonModeEnum.getEnum(cboLogonMode.getText()));
            }
            /**
             * Saving the checkbox settings
             */
            datasource.setAutoConnect(chkAutoConnect.getSelection());
            ((ServerIdentifier) getWizard().getDatasource().getData()).setTrustedConnection(new Integer(chkAllowTrustedConnections.getSelection() ? 1
                    : 0));
            // Any exception thrown here passes through onFinish to
            // ETWizardDialog.fireFinishedPressed, which catches it and returns.
            datasource.save();
        }
    }

    private void validateAtInit(IETDatasource datasource) {
        if (datasource != null) {
            if (datasource.getServerType() != null) {

                // DB2 and Oracle require a password
                int serverTypeValue = datasource.getServerType().getValue();
                // For example, DB2 and Oracle give false, so a password is required; every other
                // type allows a blank one.
                allowsBlankPassword =
                        (serverTypeValue != EnumServerType.DB2.getValue()
                        && serverTypeValue != EnumServerType.ORACLE.getValue());
            }

            // When the wizard supplied a login error, that error is shown in place of normal
            // validation, except that a required but blank password shows the blank-password error
            // instead and marks the page incomplete.
            if (!StringUtils.isEmpty(loginError)) {
                // only the warning on blank passwords
                if (!allowsBlankPassword && txtPassword.getText().length() == 0) {
                    setMessage(null);
                    setErrorMessage(ETMessages.ETLoginPage_8);
                    setPageComplete(false);
                } else {
                    setMessage(null);
                    setErrorMessage(loginError);
                }
                // no warning
            } else {
                // With no pending error, validation runs quietly, so the page opens without error
                // text but with the correct completeness.
                validatePage(true);
            }
        }
    }

    /**
     * Username is checked before password. Example: username "scott" with an empty password gives
     * ETLoginPage_10 and an incomplete page on Oracle, but a complete page on MySQL.
     */
    private void validatePage(boolean supressErrorMessages) {
        String username = txtUsername.getText();
        String password = txtPassword.getText();

        // validations
        if (!chkAllowTrustedConnections.getSelection()) {
            setMessage(null);
            // StringUtils.isEmpty counts both null and "" as empty, while whitespace counts as a
            // username.
            if (StringUtils.isEmpty(username)) {
                // Suppression only keeps the error text unchanged; the page is still marked
                // incomplete.
                if (!supressErrorMessages) {
                    setErrorMessage(ETMessages.ETLoginPage_9);
                }
                setPageComplete(false);
            } else if (!allowsBlankPassword && StringUtils.isEmpty(password)) {
                if (!supressErrorMessages) {
                    setErrorMessage(ETMessages.ETLoginPage_10);
                }
                setPageComplete(false);
            } else {
                setErrorMessage(null);
                setPageComplete(true);
            }
        } else {
            // A trusted connection needs no credentials, so the page is always complete here.
            setErrorMessage(null);
            setPageComplete(true);
        }

    }

    /**
     * Set the authentication & connection errors so they appear in the wizard when it opens.
     * 
     * @param connectionError error to display
     */
    public void setLoginErrors(String connectionError) {
        // Read only in validateAtInit, so it must be set before createControl runs;
        // ETLoginWizard.addPages sets it before adding the page.
        this.loginError = connectionError;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public void onFinish() throws Exception {
        // ETWizardDialog calls this before the standard finish handling, which then calls the
        // wizard's performFinish and with it saveSettings.
        saveDataToModel();
    }

    /**
     * Nothing to do when Next is pressed.
     */
    @Override
    public void onNextPage() throws Exception {
        // empty
    }

    /**
     * Casts the owner, so this page works only inside an ETLoginWizard; any other wizard raises
     * ClassCastException.
     */
    public ETLoginWizard getWizard() {
        return (ETLoginWizard)super.getWizard();
    }

    /**
     * Stores the selected logon mode in the dialog settings.
     */
    void saveSettings() {

        // The current combo text is stored and preferred by getInitialLogonMode the next time the
        // page opens.
        getDialogSettings().put(DIALOG_SETTING_LOGON_MODE, cboLogonMode.getText());
    }
}
