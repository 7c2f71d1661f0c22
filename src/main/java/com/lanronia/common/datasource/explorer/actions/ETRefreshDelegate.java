/*
 * Action delegate that runs ETRefreshAction on each invocation; it keeps no state and does not
 * change enablement when the selection or part changes.
 */
package com.lanronia.common.datasource.explorer.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ETRefreshDelegate implements IObjectActionDelegate{

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
		new ETRefreshAction().run();

	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
