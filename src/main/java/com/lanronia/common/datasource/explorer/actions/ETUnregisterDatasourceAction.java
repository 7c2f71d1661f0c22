/*
 * Unregisters the selected datasources after the user confirms. For a single selection, the prompt
 * names the node's label. For a multiple selection, every element must be a datasource node and
 * not a display root, or the action ends silently; otherwise a generic prompt follows. Each node's
 * datasource is then deleted through ETExplorerManager, and its tree node is removed only when
 * that delete succeeds. The tree is refreshed once at the end.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ETUnregisterDatasourceAction extends Action
{
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run()
	{
		IStructuredSelection selection = ETDatasourceNodeUtils.getInstance().getSelectedNodes();
		
		// Single
		if (selection.size() == 1)
		{
			// The prompt is message 1, a space, the node's label, then message 2.
			if (!MessageDialog.openConfirm(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), ETMessages.ETDatasourceUnRegisterAction_0,
					ETMessages.ETDatasourceUnRegisterAction_1 + " " +((IETDatasourceNode)selection.getFirstElement()).getLabel() + ETMessages.ETDatasourceUnRegisterAction_2))
			{
				// Cancel remove action
				return;
			}
		}
		else 
		{
			// multiple selection, only datasource nodes may be unregistered
			for(Object element : selection)
			{
				// One root or non-datasource node aborts the whole action with no message: two
				// datasources plus a folder remove nothing.
				if (ETRootManager.getInstance().isDisplayRoot(element) || ((IETDatasourceNode)element).getType() != ETDatasourceEnum.DATASOURCE)
				{
					return;
				}				
			}
			
			if (!MessageDialog.openConfirm(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), ETMessages.ETDatasourceUnRegisterAction_0,
					ETMessages.ETDatasourceUnRegisterAction_3 + ETMessages.ETDatasourceUnRegisterAction_2))
			{
				// Cancel remove action
				return;
			}
		}
		
		// at this point ok to remove 
		for (IETDatasourceNode node : (List<IETDatasourceNode>) selection.toList())
		{
			// A failed delete leaves that node in the tree and moves on to the next, with no error
			// shown.
			if (ETExplorerManager.getInstance().deleteDatasource((IETDatasource) node.getData()))
			{
				// datasource deleted from server model
				
				// remove nodes
				ETDatasourceNodeUtils.getInstance().deleteNode(node);
			}
		}
		
		// Runs even when no delete succeeded.
		ETDatasourceNodeUtils.getInstance().refreshTree();
	}
}
