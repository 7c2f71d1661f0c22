package com.lanronia.common.datasource.explorer.ui.wizards.base;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog that notifies the current page before the standard Next and Finish handling runs.
 */
public class ETWizardDialog extends WizardDialog implements IETWizardDialog {

  public ETWizardDialog(Shell parentShell, IETWizard wizard) {
    super(parentShell, wizard);
  }

  /**
   * The page is told first so it can act before the dialog moves to the next page.
   */
  protected void nextPressed() {
    fireNextPressed();
    super.nextPressed();
  }

  /**
   * The page hook runs before the standard finish, so data the page saves is in place when the
   * wizard's performFinish runs.
   */
  protected void finishPressed() {
    fireFinishedPressed();
    super.finishPressed();
  }

  /**
   * Changes the label on a button of the dialog. Nothing happens if the button does not exist or
   * the label is null.
   * 
   * @param buttonId id of the button whose label is to be changed
   * @param label new label for the button
   */
  public void setButtonLabel(int buttonId, String label) {
    if (getButton(buttonId) != null && label != null) {
      getButton(buttonId).setText(label);
    }
  }

  /**
   * Any exception from the page is swallowed, so a failing onFinish never stops the dialog from
   * finishing.
   */
  public void fireFinishedPressed() {
    // grab the page that called this method
    IWizardPage page = getCurrentPage();
    if (page instanceof IETWizardPage) {
      try {
        // let the page know the Finish button was pressed
        ((IETWizardPage) page).onFinish();
      } catch (Exception e) {
        return;
      }
    }
  }

  /**
   * Any exception from the page is swallowed, so a failing onNextPage never stops the dialog from
   * advancing.
   */
  public void fireNextPressed() {
    // grab the page that called this method
    IWizardPage page = getCurrentPage();
    if (page instanceof IETWizardPage) {
      try {
        // let the page know the Next button was pressed
        ((IETWizardPage) page).onNextPage();
      } catch (Exception e) {
        return;
      }
    }
  }
}
