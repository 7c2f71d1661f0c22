/*
 * Forwards the contributed action to a new ETUnregisterDatasourceAction on every run, and that
 * action reads the tree selection itself. setActivePart and selectionChanged do nothing, so this
 * delegate never changes the contributed action's enabled state.
 */
package com.lanronia.common.datasource.explorer.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Delegate class for the ETUnregisterDatasourceAction.
 */
public class ETUnregisterDatasourceDelegate implements IObjectActionDelegate
{    
    /**
     * constructor
     */
    public ETUnregisterDatasourceDelegate()
    { }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    { }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {
    	new ETUnregisterDatasourceAction().run();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    { }
}
