/*
 * Base class for datasource-tree action delegates that disables an action when the first element
 * of a structured selection is the display root. Subclasses keep this rule unless they override
 * selectionChanged; other selection kinds leave the action enabled.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETRootManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;

public abstract class ETGenericActionDelegate implements IObjectActionDelegate {

    /*
     * Disable the action when the display root is selected.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        boolean enabled = true;
        if (selection instanceof IStructuredSelection) {
            Object firstElement = ((IStructuredSelection) selection).getFirstElement();
            if (ETRootManager.getInstance().isDisplayRoot(firstElement)) {
                enabled = false;
            }
        }
        action.setEnabled(enabled);
    }
}
