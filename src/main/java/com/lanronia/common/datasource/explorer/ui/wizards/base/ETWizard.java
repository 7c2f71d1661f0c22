/*
 * Abstract base for the project's wizards: it supplies the running workbench through PlatformUI
 * and leaves finishing, model setup and the edit-mode flag to subclasses.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.base;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public abstract class ETWizard extends Wizard implements IETWizard {

	/**
	 * {@inheritDoc}
	 */
	public abstract boolean performFinish();

	public IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public abstract void initUIModel(Object model, boolean isEditable);
	public abstract boolean isInEditMode();
	
}
