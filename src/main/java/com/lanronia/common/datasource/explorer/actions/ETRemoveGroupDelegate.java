/*
 * Action delegate that runs ETRemoveGroupAction; ETGenericActionDelegate disables it when the
 * display root is the first selected element, and the action itself re-checks the whole selection.
 */
package com.lanronia.common.datasource.explorer.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ETRemoveGroupDelegate extends ETGenericActionDelegate
		implements IObjectActionDelegate {

	/**
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction,
	 *      IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart part) {
	}

	public void run(IAction action) {
		ETRemoveGroupAction removeAction = new ETRemoveGroupAction();
		removeAction.run();
	}

}
