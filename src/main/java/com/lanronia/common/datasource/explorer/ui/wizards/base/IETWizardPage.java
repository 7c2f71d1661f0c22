package com.lanronia.common.datasource.explorer.ui.wizards.base;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

/**
 * Pages that get Next and Finish callbacks from ETWizardDialog; exceptions thrown here are
 * swallowed by the dialog.
 */
public interface IETWizardPage extends IWizardPage {
	
	/**
	 * Called when the Next button is pressed.
	 */
	void onNextPage() throws Exception;
	/**
	 * Called when the Finish button is pressed.
	 */
	void onFinish() throws Exception ;
	
	/**
	 * Returns the workbench of the owning wizard.
	 */
	IWorkbench getWorkbench();

}
