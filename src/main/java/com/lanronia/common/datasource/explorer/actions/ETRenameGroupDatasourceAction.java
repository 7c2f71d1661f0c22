/*
 * Renames a datasource group folder, the ServerFolder behind the first selected tree node. run
 * opens ETDatasourceGroupDialog prefilled with the node's label and validated by ETNameValidator
 * against the node's parent, then asks the server manager to rename the folder. On success the
 * node gets the entered name and is refreshed; a false result or a DuplicateNameException shows an
 * error and leaves the tree untouched.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.support.ETNameValidator;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;
import com.lanronia.common.datasource.ui.dialogs.ETDatasourceGroupDialog;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ServerFolder;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;

public class ETRenameGroupDatasourceAction extends Action
{
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run()
	{
		// First selected element only.
		IETDatasourceNode node = (IETDatasourceNode)ETDatasourceNodeUtils.getInstance().getSelectedNodes().getFirstElement();
		
		// Any node whose data is not a ServerFolder skips the dialog.
		if (node != null && node.getData() != null && node.getData() instanceof ServerFolder)
		{
			ETDatasourceGroupDialog dialog = new ETDatasourceGroupDialog(
					ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), 
					ETMessages.ETDatasourceGroupRenameAction_0, 
					ETMessages.ETDatasourceGroupRenameAction_1, 
					node.getLabel(), new ETNameValidator(node, node.getParent(), false), true);
			
			if (dialog.open() == Dialog.OK)
			{
				String groupName = dialog.getName();
				try 
				{
					// A false return is reported as a general failure, separate from the
					// duplicate-name case below.
					if (!ETExplorerManager.getInstance().getServerManager().renameServerFolder((ServerFolder) node.getData(), groupName)) 
					{
						// error renaming node
						MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), ETMessages.ETErrorMessageTitle,
								ETMessages.ETGeneralFailureMessage);
						return;
					}
				}
				catch (DuplicateNameException e) 
				{
					MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), ETMessages.ETErrorMessageTitle,
                        ETMessages.ETDuplicateNameMessage);
					return;
				}
				
				// Unlike the datasource rename, the label is the entered name as typed, not a
				// display text fetched from the manager.
				node.setLabel(groupName);
				ETDatasourceNodeUtils.getInstance().updateNode(node, null);
			}
		}
	}
}
