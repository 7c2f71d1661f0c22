package com.lanronia.common.datasource.explorer.ui.wizards.login;

import com.lanronia.common.datasource.commons.icons.ETIconManager;
import com.lanronia.common.datasource.commons.icons.ETSharedImageEnum;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.Activator;
import com.lanronia.common.datasource.explorer.ui.wizards.base.ETWizard;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard that asks for the login credentials of a datasource.
 */
public class ETLoginWizard extends ETWizard {

  /**
   * All login wizards share one dialog settings section, so the saved logon mode carries across
   * datasources.
   */
  public static final String DIALOG_SETTINGS_LOGIN_SECTION = "DIALOG_SETTINGS_LOGIN_SECTION"; //$NON-NLS-1$

  /** The current IETDatasource. */
  private IETDatasource datasource;

  /**
   * String to hold the latest error message when attempting to connect to an existing database
   */
  private String loginError = ""; //$NON-NLS-1$

  private ETLoginPage loginPage;

  /**
   * Creates a new instance.
   * 
   */
  public ETLoginWizard() {
    IDialogSettings workbenchSettings = Activator.getDefault().getDialogSettings();
    IDialogSettings viewSettings = workbenchSettings.getSection(DIALOG_SETTINGS_LOGIN_SECTION);
    // The section is created on first use.
    if (viewSettings == null) {
      viewSettings = workbenchSettings.addNewSection(DIALOG_SETTINGS_LOGIN_SECTION);
    }
    setDialogSettings(viewSettings);
    setDefaultPageImageDescriptor(ETIconManager
        .getSharedCachedImageDescriptor(ETSharedImageEnum.LOGIN_WIZARD));
  }

  @Override
  public void createPageControls(Composite pageContainer) {
    super.createPageControls(pageContainer);
  }

  /**
   * Must run before the pages are built, since the login page reads this datasource while creating
   * controls; a null model fails on getAlias.
   */
  public void initUIModel(Object model, boolean isEditable) {
    datasource = (IETDatasource) model;
    setWindowTitle(MessageFormat.format(ETMessages.ETLoginWizard_0, datasource.getAlias()));
    setNeedsProgressMonitor(false);
  }

  public IETDatasource getDatasource() {
    return datasource;
  }

  /**
   * setLoginErrors must be called before addPages for the error to reach the page.
   */
  public void addPages() {
    loginPage = new ETLoginPage();
    // Code that triggers the wizard opening with errors
    if (!StringUtils.isEmpty(loginError)) {
      loginPage.setLoginErrors(loginError);
    }
    addPage(loginPage);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#canFinish()
   */
  public boolean canFinish() {
    // the 'finish' button will be enabled when all login data has been validated and entered
    if (getContainer().getCurrentPage() != null && getContainer().getCurrentPage().isPageComplete()) {

      // reset the error message after everything is corrected on the wizard
      loginError = ""; //$NON-NLS-1$
      // canFinish is queried on each button update, so this reset happens whenever the page is
      // complete.
      return true;
    }

    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#performFinish()
   */
  public boolean performFinish() {
    // The datasource itself is saved earlier by the page's onFinish, which ETWizardDialog calls
    // first.
    loginPage.saveSettings();
    return true;
  }

  /**
   * Set the authentication & connection errors so they appear in the wizard when it opens.
   * 
   * @param error error to display
   */
  public void setLoginErrors(String error) {
    this.loginError = error;
  }

  /**
   * Method that returns true is the wizards are in edit mode.
   * 
   * @return true if the wizards are set on edit mode.
   */
  public boolean isInEditMode() {
    return false;
  }

}
