/*
 * Builds the second page of the datasource registration wizard, where the user enters a user ID
 * and password, connect-type options and, on pages that call addHostAndPort, a host name and port.
 * Every edit is written straight into the controller's datasource as a property. createControl
 * lays out the subclass controls, then the security group, then the credential fields, then the
 * check-boxes, then a test-connection button. The credential fields must exist before the
 * check-boxes, because the check-box code reads, disables and clears them, while the user-ID
 * listener reads both check-boxes. newDBMSSelected and pageAboutToShow bring the widgets, the
 * validation state and the datasource back into line when the DBMS changes or the page is shown.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import com.lanronia.common.datasource.explorer.support.ETDatasourceUtils;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;
import com.lanronia.dbconnection.EnumServerType;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This class provide common datasource-registration-page-2 features.
 */
@SuppressWarnings({"serial"})
public abstract class DatasourceRegistrationPage2 extends AbstractDatasourceRegistrationWizardPage implements ICustomContent, IDBMSSelectionListener, IDatasourceNameModifyListener
{
  // True until validateHostName first sees an empty host name. That first empty result passes
  // without an error message, so the page does not open already showing one.
  private boolean               firstOpen;
  protected Text                txtUserID;
  protected Text                txtPassword;
  protected Group               grpSecurityCredentials;
  protected Button              chkAutoConnect;
  protected Button              chkAllowTrustedConnections;
  private Label                 lblUserID;
  protected Label               lblPort;

  // Fixed at construction. Every per-type branch in this class compares against this value:
  // visible check-boxes, required user ID, default port and label texts.
  private final EnumServerType  serverType;
  protected Text                txtHostName;
  protected Text                txtPort;


  protected static final String DIALOG_SETTING_RADIO_TYPE    = "DIALOG_SETTING_RADIO_TYPE";
  protected static final String DIALOG_SETTING_CONNECT_TYPE  = "DialogSettingConnectType";
  // Datasource property key for the stored password, shared by the password listener, the
  // trusted-connection handlers and pageAboutToShow.
  protected static final String DEFAULT_PASSWORD             = "DefaultPassword";
  protected static final String EMPTY                        = "";
  protected static final String SLASH                        = "/";


  protected EnumServerType getServerType()
  {
    return serverType;
  }


  /**
   * Creates a new instance of this class.
   *   
   * @param serverType - type of database server; e.g. Oracle, MS SQL Server, etc.
   * @param datasourceController - datasource-registration controller
   */

  public DatasourceRegistrationPage2(EnumServerType serverType, IDatasourceController datasourceController)
  {
    // Title and description both format the server type's name into a message. For INTERBASE the
    // inserted text is that name, a slash and the FIREBIRD name.
    super("Page2", MessageFormat.format(ETMessages.DataSourcePage2_24, 
                                        serverType == EnumServerType.INTERBASE ? serverType.getName() + SLASH + EnumServerType.FIREBIRD.getName() : serverType.getName()),
          MessageFormat.format(ETMessages.DataSourcePage2_25, 
                               serverType == EnumServerType.INTERBASE ? serverType.getName() + SLASH + EnumServerType.FIREBIRD.getName() : serverType.getName()), datasourceController);

    this.serverType = serverType;
    this.firstOpen = true;

  }


  /**
   * Creates the SWT controls that appear on this page of the datasource
   * registration wizard: the custom controls, the security group and the
   * test-connection button.
   */

  @Override
  public void createControl(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout());
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    setControl(composite);

    // Order matters: the group must exist before createSecurityControls adds widgets to
    // grpSecurityCredentials, or those calls would get a null parent.
    createCustomControls(composite);
    createSecurityGroup(composite);
    createSecurityControls();
    addTestConnectionButton(composite);

    Dialog.applyDialogFont(composite);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.lanronia.talon.help.new_datasource_wizard_2");

  }


  /**
   * Allows the datasource-page-2 implementation to substitute its own group of
   * "security controls", and to check various properties of the datasource and
   * set the controls appropriately. The default implementation calls
   * <CODE>createSecurityCredentialsControls()</CODE> and
   * <CODE>createSecurityConnectTypeControls()</CODE>.
   */

  protected void createSecurityControls()
  {
    // Credentials come first, because the connect-type code disables and clears txtUserID and
    // txtPassword when the stored trusted flag is on.
    createSecurityCredentialsControls();
    createSecurityConnectTypeControls();

  }


  /**
   * Creates the security group.
   * 
   * @param parent
   */

  private void createSecurityGroup(Composite parent)
  {
    // Three columns: a label plus a field spanning two, and check-boxes spanning three or two.
    int numColumns = 3;
    grpSecurityCredentials = new Group(parent, SWT.NONE);
    grpSecurityCredentials.setText(ETMessages.DataSourcePage2_6);
    grpSecurityCredentials.setLayout(new GridLayout(numColumns, false));
    grpSecurityCredentials.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

  }


  /**
   * Creates the user-ID and password controls. Initial values are set from the
   * datasource and the user ID is validated accordingly.
   */

  protected void createSecurityCredentialsControls()
  {
    Label lbl;
    int numColumns = 3;

    lblUserID = new Label(grpSecurityCredentials, SWT.NONE);
    lblUserID.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false, false));
    lblUserID.setText(ETMessages.DataSourcePage2_7);

    txtUserID = new Text(grpSecurityCredentials, SWT.BORDER);
    txtUserID.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns - 1, 1));

    // Prefills from the datasource's DefaultUserId property, with a missing value treated as
    // empty. setText runs before the listener is attached, so it writes nothing back and triggers
    // no validation.
    String strDefaultUserID = (String) getDatasourceController().getDatasource().getProperty("DefaultUserId");
    if (strDefaultUserID == null)
      strDefaultUserID = EMPTY;

    txtUserID.setText(strDefaultUserID);
    txtUserID.addModifyListener(new ModifyListener()
    {
      @Override
      public void modifyText(ModifyEvent evt)
      {
        // Every change copies the user ID into the datasource. It is an error only when it is
        // blank, the type is not JDBC, ODBC, ORACLE or MYSQL, auto-connect is ticked and trusted
        // is not. For example, a blank ID for SYBASE with auto-connect on is invalid, but
        // unticking auto-connect makes it pass. The check reads chkAutoConnect, which
        // createSecurityConnectTypeControls creates.
        getDatasourceController().getDatasource().setProperty("DefaultUserId", txtUserID.getText());
        if (!(StringUtils.isNotBlank(txtUserID.getText())) && (!serverType.equals(EnumServerType.JDBC) && !serverType.equals(EnumServerType.ODBC) && !serverType.equals(EnumServerType.ORACLE) && !serverType.equals(EnumServerType.MYSQL)) && chkAutoConnect.getSelection() && !chkAllowTrustedConnections.getSelection())
        {
          invalidate(txtUserID, ETMessages.DataSourcePage2_8);
        }
        else
        {
          validate(txtUserID);
        }
      }

    });

    // Types other than ORACLE, JDBC and MYSQL (ODBC included) start with the user ID marked
    // invalid without a message and carry a required-field marker. The page stays incomplete until
    // the field is revalidated.
    if (!serverType.equals(EnumServerType.ORACLE) && !serverType.equals(EnumServerType.JDBC) && !serverType.equals(EnumServerType.MYSQL))
    {
      invalidate(txtUserID, null);
      addRequiredFieldDecoration(txtUserID);
    }

    lbl = new Label(grpSecurityCredentials, SWT.NONE);
    lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false, false));
    lbl.setText(ETMessages.DataSourcePage2_9);

    txtPassword = new Text(grpSecurityCredentials, SWT.PASSWORD | SWT.BORDER);
    txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns - 1, 1));

    // The password is prefilled the same way and mirrored into the datasource on every change,
    // with no validation.
    String strDefaultPassword = (String) getDatasourceController().getDatasource().getProperty(DEFAULT_PASSWORD);
    if (strDefaultPassword == null)
      strDefaultPassword = EMPTY;

    txtPassword.setText(strDefaultPassword);
    txtPassword.addModifyListener(new ModifyListener()
    {
      @Override
      public void modifyText(ModifyEvent evt)
      {
        getDatasourceController().getDatasource().setProperty(DEFAULT_PASSWORD, txtPassword.getText());
      }

    });

  }

 

  /**
   * Creates the auto-connect and trusted-connection check-boxes. Initial values
   * are set from the datasource.
   */

  protected void createSecurityConnectTypeControls()
  {
    // AutoConnect
    chkAutoConnect = new Button(grpSecurityCredentials, SWT.CHECK);
    chkAutoConnect.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
    chkAutoConnect.setText(ETMessages.DataSourcePage2_11);

    // A missing AutoConnect property defaults to true. The value is written back at once, so the
    // datasource holds it even if the box is never touched.
    Boolean autoConnect = (Boolean) getDatasourceController().getDatasource().getProperty("AutoConnect");

    if (autoConnect == null)
      autoConnect = true;

    chkAutoConnect.setSelection(autoConnect);
    getDatasourceController().getDatasource().setProperty("AutoConnect", autoConnect);
    chkAutoConnect.addSelectionListener(new SelectionListener()
    {

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        onSelect();
      }

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        onSelect();
      }

      private void onSelect()
      {
        // Unticking auto-connect clears any user-ID error outright. Ticking it copies the current
        // ID into the datasource and reruns validateUserID before the new state is stored.
        if (!chkAutoConnect.getSelection())
        {
          validate(txtUserID);
        }
        else
        {
          getDatasourceController().getDatasource().setProperty("DefaultUserId", txtUserID.getText());
          validateUserID();
        }
        getDatasourceController().getDatasource().setProperty("AutoConnect", chkAutoConnect.getSelection());
      }
    });

    // Should we allow trusted connections?
    chkAllowTrustedConnections = new Button(grpSecurityCredentials, SWT.CHECK);
    chkAllowTrustedConnections.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
    chkAllowTrustedConnections.setText(getAllowTrustedConnectionText());

    // TrustedConnection is stored as an Integer flag, 1 for on and 0 for off. A missing value, or
    // any value for JDBC, is treated as 0.
    Integer iSelection = (Integer) getDatasourceController().getDatasource().getProperty("TrustedConnection");
    if (iSelection == null || serverType.equals(EnumServerType.JDBC))
      iSelection = 0;

    // The trusted box is shown only for JDBC, ODBC, ORACLE, MYSQL, SYBASE and SQLSERVER. Setting
    // exclude also drops it from the grid, so a hidden box leaves no gap.
    boolean visible = (serverType.equals(EnumServerType.JDBC) || serverType.equals(EnumServerType.ODBC) || serverType.equals(EnumServerType.ORACLE) || serverType.equals(EnumServerType.MYSQL) || serverType.equals(EnumServerType.SYBASE)
        || serverType.equals(EnumServerType.SQLSERVER));

    chkAllowTrustedConnections.setSelection(iSelection > 0 ? true : false);
    chkAllowTrustedConnections.setVisible(visible);
    ((GridData) chkAllowTrustedConnections.getLayoutData()).exclude = !visible;

    // A stored flag above 0 opens the page in trusted mode: credentials are cleared in both the
    // widgets and the datasource, auto-connect is locked ticked, and the user-ID error is cleared.
    // Clearing txtUserID also fires its listener, which sees trusted ticked and validates.
    if (iSelection > 0 && !serverType.equals(EnumServerType.JDBC))
    {
      txtUserID.setEnabled(false);
      txtUserID.setText("");
      getDatasourceController().getDatasource().setProperty("DefaultUserId", "");
      txtPassword.setEnabled(false);
      txtPassword.setText("");
      getDatasourceController().getDatasource().setProperty(DEFAULT_PASSWORD, "");
      chkAutoConnect.setEnabled(false);
      chkAutoConnect.setSelection(true);
      validate(txtUserID);
    }

    chkAllowTrustedConnections.addSelectionListener(new SelectionListener()
    {

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        onSelect();
      }


      @Override
      public void widgetSelected(SelectionEvent e)
      {
        onSelect();

      }


      private void onSelect()
      {
        // Ticking trusted disables the credential fields and empties their datasource properties
        // but keeps the typed text in the widgets. The else branch re-enables the fields and
        // copies that text back.
        if (chkAllowTrustedConnections.getSelection())
        {
          txtUserID.setEnabled(false);
          getDatasourceController().getDatasource().setProperty("DefaultUserId", "");

          txtPassword.setEnabled(false);
          getDatasourceController().getDatasource().setProperty(DEFAULT_PASSWORD, "");
          chkAutoConnect.setEnabled(false);
          chkAutoConnect.setSelection(true);
          validate(txtUserID);

        }
        else
        {
          txtUserID.setEnabled(true);
          txtPassword.setEnabled(true);
          chkAutoConnect.setEnabled(true);
          getDatasourceController().getDatasource().setProperty("DefaultUserId", txtUserID.getText());
          validateUserID();
          getDatasourceController().getDatasource().setProperty(DEFAULT_PASSWORD, txtPassword.getText());
        }
        // Either way AutoConnect is stored as true, whatever chkAutoConnect shows, and
        // TrustedConnection as 1 or 0.
        getDatasourceController().getDatasource().setProperty("AutoConnect", true);
        getDatasourceController().getDatasource().setProperty("TrustedConnection", chkAllowTrustedConnections.getSelection() ? 1 : 0);
      }
    });
  }


  /**
   * This method is used to add host,port widget in account information page
   * for server types which required it
   * 
   * @param parent
   * @param serverType
   */
  protected void addHostAndPort(Composite parent, final EnumServerType serverType)
  {

    Label lblHostName = new Label(parent, SWT.NONE);
    lblHostName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false, false));

    lblHostName.setText(getHostLabelText());

    txtHostName = new Text(parent, SWT.BORDER);
    txtHostName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    // Prefills from DBMSComputerName before the listener is attached, so the first validation
    // happens on an edit or in pageAboutToShow.
    String hostName = (String) getDatasourceController().getDatasource().getProperty("DBMSComputerName"); //$NON-NLS-1$
    txtHostName.setText((hostName == null) ? EMPTY : hostName);

    txtHostName.addModifyListener(new ModifyListener()
    {

      @Override
      public void modifyText(@SuppressWarnings("unused") ModifyEvent e)
      {
        validateHostName();
      }
    });

    // With an enabled parent, the host field starts invalid without a message and keeps the page
    // incomplete until validateHostName accepts a value.
    if(parent.isEnabled())
    {
      invalidate(txtHostName, null);
    }

    lblPort = new Label(parent, SWT.NONE);
    lblPort.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false, false));
    lblPort.setText(ETMessages.DataSourcePage2_17);

    txtPort = new Text(parent, SWT.BORDER);
    txtPort.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    // A missing or empty port gets the type's default only when the controller is a
    // DatasourceRegistrationWizard, and stays empty otherwise. A stored 0 becomes the default and
    // text like abc becomes empty. Any other number, such as 5000, is kept as stored.
    String port = (String) getDatasourceController().getDatasource().getProperty("DBMSComputerPort");

    if (port == null || port.length() == 0)
    {
      if (getDatasourceController() instanceof DatasourceRegistrationWizard)
        port = getDefaultPortValue(serverType);
      else
        port = "";
    }
    else
    {
      try
      {
        int portNumber = Integer.valueOf(port);

        if (portNumber == 0)
          port = getDefaultPortValue(serverType);
      }
      catch (NumberFormatException exception)
      {
        port = "";
      }
    }

    txtPort.setText(port);

    txtPort.addModifyListener(new ModifyListener()
    {

      @Override
      public void modifyText(@SuppressWarnings("unused") ModifyEvent e)
      {
        // The port is stored on every edit, valid or not. Checks run only while the field is
        // enabled.
        getDatasourceController().getDatasource().setProperty("DBMSComputerPort", txtPort.getText());

        if (txtPort.isEnabled())
        {
          try
          {
            // Accepts digits only, so -1 fails isNumeric, or an empty field where isPortOptional
            // is true. A digit string too large for an int, such as 99999999999, passes isNumeric
            // but makes parseInt throw, and the catch gives the same error.
            if (((StringUtils.isNotBlank(txtPort.getText()) 
                  && StringUtils.isNumeric(txtPort.getText())
                  && (Integer.parseInt(txtPort.getText()) >= 0))) 
                  ||
                (StringUtils.isEmpty(txtPort.getText()) && isPortOptional(serverType)))
            {
              validate(txtPort);
            }
            else
              invalidate(txtPort, ETMessages.DataSourcePage2_18);
          }
          catch (NumberFormatException nfe)
          {
            invalidate(txtPort, ETMessages.DataSourcePage2_18);
          }
        }
      }
    });

  }


  private String getHostLabelText()
  {
    // Switches on the server type's numeric value: 2 gets its own label and every other value the
    // general one.
    switch (serverType.getValue())
    {
      case 2:
        return ETMessages.DataSourcePage2_27;
      default:
        return ETMessages.DataSourcePage2_15;
    }
  }


  private void validateHostName()
  {
    // Does nothing until addHostAndPort has created the field, or while it is disabled. That lets
    // pageAboutToShow call it on pages without host controls.
    if (txtHostName != null && txtHostName.isEnabled())
    {
      String strText = txtHostName.getText();
      // The text is stored before any check, so rejected values still reach the datasource.
      getDatasourceController().getDatasource().setProperty("DBMSComputerName", strText);

      // Checks run in order: empty, then leading or trailing spaces such as ' db1', then the
      // length limit used for datasource names. An empty host is an error except on the first
      // check, which only clears firstOpen.
      if (StringUtils.isEmpty(strText))
      {
        if (firstOpen)
        {
          firstOpen = false;
        }
        else
        {
          invalidate(txtHostName, getRequiredHostNameMessage());
        }
      }
      else if (!(strText.equals(strText.trim())))
        invalidate(txtHostName, ETMessages.DataSourcePage2_12);
      else if (ETDatasourceUtils.isDatasourceNameTooLong(strText))
        invalidate(txtHostName, NLS.bind(ETMessages.DataSourcePage2_14, Integer.valueOf(ETDatasourceUtils.MAX_DATASOURCE_NAME_LENGTH)));
      else
      {
        validate(txtHostName);

        // When the controller uses an alias or host, the DatasourceName property and the wizard
        // title follow the host name through createNewDSName.
        if (getDatasourceController().usingAliasOrHost())
        {
          String strDSName = null;

          if (!(StringUtils.isBlank(strText)))
          {
            // update the name

            strDSName = createNewDSName(strText);
            getDatasourceController().getDatasource().setProperty("DatasourceName", strDSName);
          }
          else
          {
            strDSName = (String) getDatasourceController().getDatasource().getProperty("DatasourceName");
          }

          getDatasourceController().setTitle(strDSName);
        }
      }
    }

  }


  // Maps the type's numeric value to a default port message, with 1 and 3 sharing one. Unlisted
  // values return an empty string, which leaves the field blank.
  protected String getDefaultPortValue(EnumServerType serverType)
  {
    switch (serverType.getValue())
    {
      case 1:
      case 3:
        return ETMessages.DataSourcePage2_19;
      case 2:
        return ETMessages.DataSourcePage2_21;
      case 5:
        return ETMessages.DataSourcePage2_23;
      case 6:
        return ETMessages.DataSourcePage2_20;
      case 11:
        return ETMessages.DataSourcePage2_26;
      case 16:
        return ETMessages.DataSourcePage2_31;
      default:
        return "";
    }
  }


  // The port may be left empty only for values 4, 6 and 16. The port listener consults this.
  protected boolean isPortOptional(EnumServerType serverType)
  {
    boolean optional = false;
    switch (serverType.getValue())
    {
      case 4:
      case 6:
      case 16:
        optional = true;
        break;
      default:
        break;
    }
    return optional;
  }


  // Value 2 gets its own empty-host error and all others the general one. Subclasses may override
  // it.
  protected String getRequiredHostNameMessage()
  {
    switch (getServerType().getValue())
    {
      case 2:
        return ETMessages.DataSourcePage2_28;
      default:
        return ETMessages.DataSourcePage2_16;
    }
  }


  // Label for the trusted box, chosen by value: 7 and 8 share one text, and unlisted values get
  // the general one.
  private String getAllowTrustedConnectionText()
  {
    switch (serverType.getValue())
    {
      case 1:
        return ETMessages.DataSourcePage2_10;
      case 5:
        return ETMessages.DataSourcePage2_30;
      case 7:
      case 8:
        return ETMessages.DataSourcePage2_29;
      default:
        return ETMessages.DataSourcePage2_13;
    }
  }


  /**
   * (Called by the DBMS-selection page.) If the selected DBMS type equals the
   * server type of this page, updates the visibility of the trusted-connection
   * check-box, the user-ID validation and the protocol, and repopulates the
   * JDBC drivers list if the page contains advanced information.
   */
  @Override
  public void newDBMSSelected(EnumServerType dbmsType)
  {
    // Acts only when the selected DBMS is this page's own server type, and ignores any other
    // selection.
    if (dbmsType.equals(serverType))
    {
      setErrorMessage(null);
      // Visibility here also includes POSTGRESQL, which the list in
      // createSecurityConnectTypeControls does not.
      boolean visible = (dbmsType.equals(EnumServerType.JDBC) || dbmsType.equals(EnumServerType.ODBC) 
          || dbmsType.equals(EnumServerType.ORACLE)
          || dbmsType.equals(EnumServerType.MYSQL) 
          || dbmsType.equals(EnumServerType.SYBASE)
          || dbmsType.equals(EnumServerType.POSTGRESQL) 
          || dbmsType.equals(EnumServerType.SQLSERVER));

      chkAllowTrustedConnections.setVisible(visible);
      ((GridData) chkAllowTrustedConnections.getLayoutData()).exclude = !visible;

      // Same blank-ID rule as the user-ID listener, but the error carries no message.
      // setErrorMessage(null) above has already cleared the page text.
      if (!(StringUtils.isNotBlank(txtUserID.getText())) && !dbmsType.equals(EnumServerType.JDBC) 
          && !dbmsType.equals(EnumServerType.ODBC) 
          && !dbmsType.equals(EnumServerType.ORACLE) 
          && !dbmsType.equals(EnumServerType.MYSQL) 
          && chkAutoConnect.getSelection() && !chkAllowTrustedConnections.getSelection())
        invalidate(txtUserID, null);
      else
        validate(txtUserID);

      // Protocol is TCP/IP for SQLSERVER and empty otherwise, so switching types does not keep an
      // old value.
      if (dbmsType.equals(EnumServerType.SQLSERVER))
        getDatasourceController().getDatasource().setProperty("Protocol", "TCP/IP");
      else
        getDatasourceController().getDatasource().setProperty("Protocol", "");

      // The driver list is rebuilt only when this page shows advanced information.
      if (pageContainsAdvInfo())
      {
        // advanced information is enabled, so repopulate the drivers list
        populateJDBCDriversList();
      }
    }
  }


  @Override
  protected void pageAboutToShow()
  {
    // Revalidates the host and pushes the widget state into the datasource each time the page is
    // shown, so the stored values match the widgets even if no listener fired.
    validateHostName();

    // Credentials are stored from the fields unless the trusted box is ticked, visible and
    // enabled. Only in that case are they stored as empty strings.
    if (!(chkAllowTrustedConnections.getSelection()) || !(chkAllowTrustedConnections.isVisible()) || !(chkAllowTrustedConnections.isEnabled()))
    {
      getDatasourceController().getDatasource().setProperty("DefaultUserId", txtUserID.getText());
      getDatasourceController().getDatasource().setProperty(DEFAULT_PASSWORD, txtPassword.getText());
    }
    else
    {
      getDatasourceController().getDatasource().setProperty("DefaultUserId", "");
      getDatasourceController().getDatasource().setProperty(DEFAULT_PASSWORD, "");
    }
    getDatasourceController().getDatasource().setProperty("AutoConnect", chkAutoConnect.getSelection());

    getDatasourceController().getDatasource().setProperty("TrustedConnection", chkAllowTrustedConnections.getSelection() ? 1 : 0);

  }


  @Override
  public void datasourceNameModified(String name)
  {
    // Mirrors a datasource-name edit into the host field when it exists. The setText fires the
    // host listener, which revalidates and stores DBMSComputerName.
    if(null != txtHostName)
    {
      txtHostName.setText(name);
    }

  }


  @Override
  public IWizardPage getPreviousPage()
  {
    // When the previous page is page 1, it is told setShouldResetDatasource(false) before being
    // returned.
    IWizardPage page = super.getPreviousPage();

    if (page instanceof DatasourceRegistrationPage1)
    {
      ((DatasourceRegistrationPage1) page).setShouldResetDatasource(false);
    }

    return page;
  }


  // Same rule as the user-ID listener without the auto-connect check. A blank ID for a type such
  // as SYBASE is flagged here even if auto-connect is unticked, unless trusted is ticked.
  protected void validateUserID()
  {
    if (!(StringUtils.isNotBlank(txtUserID.getText())) && !serverType.equals(EnumServerType.JDBC) && !serverType.equals(EnumServerType.ODBC) 
        && !serverType.equals(EnumServerType.ORACLE) 
        && !serverType.equals(EnumServerType.MYSQL) 
        && !chkAllowTrustedConnections.getSelection())
    {
      invalidate(txtUserID, ETMessages.DataSourcePage2_8);
    }
    else
      validate(txtUserID);
  }


  // Connect Type supported by the datasource page 2
  protected enum EnumConnectType
  {
    ALIAS(1),
    DIRECT_CONNECTION(2),
    CONNECTION_DESCRIPTOR(3);

    private int value;


    EnumConnectType(int value)
    {
      this.value = value;
    }


    public int getValue()
    {
      return value;
    }


    /**
     * Linear search over the three constants. A code outside 1 to 3, such as get(4), returns null,
     * which callers must handle.
     */
    public static EnumConnectType get(int value)
    {

      for (EnumConnectType connectType : EnumConnectType.values())
      {
        if (connectType.getValue() == value)
        {
          return connectType;
        }
      }
      return null;
    }
  }
}
