package com.lanronia.common.datasource.explorer.ui.wizards.base;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;

/**
 * Base page whose workbench lookup goes through the owning wizard.
 */
public abstract class ETWizardPage extends WizardPage implements IETWizardPage {
  
  public ETWizardPage(String pageName) {
    super(pageName);
  }
  
  public ETWizardPage(String pageName, String title, ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
  }
  
  /**
   * Returns the workbench of the owning wizard, or null if the wizard is not an IETWizard.
   */
  public IWorkbench getWorkbench() {
    // Also false when no wizard is attached yet, which returns null.
    if (getWizard() instanceof IETWizard) {
      IETWizard etWizard = (IETWizard) getWizard();
      return etWizard.getWorkbench();
    }
    return null;
  }

}
