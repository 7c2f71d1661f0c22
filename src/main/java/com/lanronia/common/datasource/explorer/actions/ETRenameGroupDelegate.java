/*
 * Runs a new ETRenameGroupDatasourceAction each time the contributed action is invoked; that
 * action finds its target in the tree selection. setActivePart does nothing, and selection
 * handling comes from ETGenericActionDelegate because selectionChanged is not overridden here.
 */
package com.lanronia.common.datasource.explorer.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Delegate class for the ETRenameGroupDatasourceAction.
 */
public class ETRenameGroupDelegate extends ETGenericActionDelegate implements IObjectActionDelegate
{    
    /**
     * constructor
     */
    public ETRenameGroupDelegate()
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
    	new ETRenameGroupDatasourceAction().run();
    }
}
