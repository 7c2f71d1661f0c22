/*
 * Action delegate that always runs ETFilterAction to open the SQL filter preferences; it ignores
 * the selection and the active part, so it applies no enablement rule of its own.
 */
package com.lanronia.common.datasource.explorer.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ETFilterActionDelegate implements
		IObjectActionDelegate {

	@Override
	public void run(IAction action) {
		ETFilterAction filterAction = new ETFilterAction();
		filterAction.run();

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
}
