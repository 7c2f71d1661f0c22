package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;
import com.lanronia.dbconnection.EnumServerType;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page showing the advanced information (JDBC driver and URL) and the
 * custom connection options of a datasource.
 */
@SuppressWarnings("serial")
public class DatasourceRegistrationPage3 extends AbstractDatasourceRegistrationWizardPage implements IDBMSSelectionListener
{
  /**
   * Set by newDBMSSelected and cleared after the driver is re-applied when the page is shown.
   */
  private boolean driverChanged;

  /**
   * Creates a new instance of this class.
   * 
   * @param datasourceController - datasource-registration controller
   */

  public DatasourceRegistrationPage3(IDatasourceController datasourceController)
  {
    super("Page3", ETMessages.DataSourcePage3_1, ETMessages.DataSourcePage3_2, datasourceController);
  }
  

  /**
   * Creates the SWT controls that appear on this (third) page of the wizard:
   * the advanced-information group and the custom-options group.
   */

  @Override
  public void createControl(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout());
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    setControl(composite);

    addAdvancedInfoGroup(composite, false);
    addCustomOptionsGroup(composite);

    Dialog.applyDialogFont(composite);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.lanronia.talon.help.new_datasource_wizard_3");

  }


  /**
   * Called when this page has just been made visible. Re-applies the selected
   * JDBC driver if the DBMS type changed since the last time.
   */

  @Override
  protected void pageAboutToShow()
  {
    // Skipped before the advanced-info group has created the driver combo.
    if (cboJDBCDriver != null)
    {
      if(driverChanged)
      {
        jdbcDriverSelected();// useful in case the user changed the DBMS type
        driverChanged = false;
      }
    }

  }


  /**
   * Called by the DBMS-selection page. Repopulates the JDBC drivers list and
   * marks the driver as changed.
   * 
   * @param dbmsType - the type of DBMS selected in the wizard's first page
   */

  @Override
  public void newDBMSSelected(EnumServerType dbmsType)
  {
    // The list is refilled at once, but the selected driver is only re-applied when the page is
    // next shown.
    populateJDBCDriversList();// useful in case the user changed the DBMS type
    driverChanged = true;
  }
}
