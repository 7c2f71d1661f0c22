package com.lanronia.common.datasource.explorer.ui.wizards.base;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard contract for models that are loaded from outside before the pages are built.
 */
public interface IETWizard extends IWizard {
	
	/**
	 * Method that returns true is the wizards are in edit mode.
	 * @return true if the wizards are set on edit mode.
	 */
	boolean isInEditMode();

  /**
   * Initializes the UI model to this wizard. Since different controls are shared between different
   * wizards, this method is the responsible of initializing the UI controls with the proper model
   * object.
   * 
   * @param model the UI model to represent in the wizard.
   * @param editMode specifies if the wizard is edit mode.
   */
  void initUIModel(Object model, boolean editMode);

  /**
   * Returns the workbench currently run by this wizard.
   * 
   * @return the currently active workbench.
   */
  IWorkbench getWorkbench();

}
