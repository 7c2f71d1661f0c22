/*
 * Connects the workbench object-action contribution to ETRenameDatasourceAction. setActivePart
 * creates a new action, and run and selectionChanged both forward to it, so before the first
 * setActivePart call run does nothing and the contributed action is disabled. Enablement is
 * recomputed on each selection change from the action's isEnabled, which reads the tree selection
 * itself rather than the selection passed in.
 */
package com.lanronia.common.datasource.explorer.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Delegate class for the ETRenameDatasourceAction.
 */
public class ETRenameDatasourceDelegate implements IObjectActionDelegate
{
	/**
	 * Null until setActivePart runs; replaced by a fresh instance on each call.
	 */
	private ETRenameDatasourceAction renameDatasourceAction;
    
    /**
     * constructor
     */
    public ETRenameDatasourceDelegate()
    { }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    	renameDatasourceAction = new ETRenameDatasourceAction();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {
    	if (renameDatasourceAction != null)
    	{
    		renameDatasourceAction.run();
    	}
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
    	action.setEnabled(renameDatasourceAction != null ? renameDatasourceAction.isEnabled() : false);
    }
}
