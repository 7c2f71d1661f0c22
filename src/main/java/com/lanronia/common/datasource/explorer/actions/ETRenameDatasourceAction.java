/*
 * Renames the datasource behind the first selected explorer tree node. run asks for a new alias in
 * a widened input dialog checked by ETNameValidator, writes it into the datasource's server
 * options under DatasourceName, and passes those options to ETExplorerManager.updateDatasource.
 * Only when that returns a ServerIdentifier does it relabel the node with the server's display
 * text and refresh it through ETDatasourceNodeUtils. isEnabled turns the action off while the
 * selected datasource's server reports that it is connected.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.support.ETNameValidator;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ServerOptionList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Point;

public class ETRenameDatasourceAction extends Action
{
	@Override
	public void run()
	{
		// Only the first element is used, even when several nodes are selected.
		IETDatasourceNode node = (IETDatasourceNode)ETDatasourceNodeUtils.getInstance().getSelectedNodes().getFirstElement();
		
		// Group folders and other node kinds fall through without a dialog.
		if (node != null && node.getData() != null && node.getData() instanceof IETDatasource)
		{
			IETDatasource datasource = (IETDatasource)node.getData();
			
			// The dialog starts with the current alias, and the validator gets the node and its
			// parent, with true where the group rename passes false.
			InputDialog dialog = new InputDialog(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), 
						ETMessages.ETDatasourceRenameAction_0, 
						ETMessages.ETDatasourceRenameAction_1, 
						datasource.getAlias(), 
						new ETNameValidator(node, node.getParent(), true))
			{
				/* (non-Javadoc)
				 * @see org.eclipse.jface.dialogs.InputDialog#getInitialSize()
				 */
				@Override
				protected Point getInitialSize()
				{
					// Only the width is replaced, by 350 pixels; the computed height is kept.
					Point p = super.getInitialSize();
					
					// larger area dialog
					p = new Point(350, p.y);
					
					return p;
				}
			};	
			
			// A cancelled or closed dialog changes nothing.
			if (dialog.open() == Dialog.OK)
			{
				/* Get the new name entered by the user */
				String datasourceName = dialog.getValue();
				// Stays null unless updateDatasource returns a server, and the label update at the
				// end needs it set.
				ServerIdentifier server = null;

				/* Update the datasource with the new name through the manager */
				ServerOptionList options;
				
				try 
				{
					// The options come from the manager for this datasource and are edited in
					// place before being handed back.
					options = ETExplorerManager.getInstance().getServerOptions(datasource);
					// getServerOption is dereferenced directly, so the options must hold a
					// DatasourceName entry.
					options.getServerOption("DatasourceName").setValue(datasourceName); //$NON-NLS-1$
					// A DuplicateNameException from any of these calls is shown to the user
					// instead of propagating.
					server = ETExplorerManager.getInstance().updateDatasource(datasource, options, true);
					
					/* Something went wrong with the update, error to user */
					if (server == null )
					{
						MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), ETMessages.ETErrorMessageTitle,
								ETMessages.ETGeneralFailureMessage);
						
						// Returning here leaves the node with its old label.
						return;
					}
				}				
				catch (DuplicateNameException e) 
				{					
					// Duplicate Name. Notify user
					MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), ETMessages.ETErrorMessageTitle,
                            ETMessages.ETDuplicateNameMessage);
					return;
				}

				// The label is the server manager's display text for the updated server, not the
				// raw typed string.
				node.setLabel(ETExplorerManager.getInstance().getServerManager().getServerDisplayText(server));
				ETDatasourceNodeUtils.getInstance().updateNode(node, null);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#isEnabled()
	 */
	@Override
	public boolean isEnabled() 
	{
		// Defaults to false, so nothing selected or a non-datasource node counts as not connected.
		boolean connected = false;

		IStructuredSelection selection = ETDatasourceNodeUtils.getInstance().getSelectedNodes();
		if (selection != null)
		{
			IETDatasourceNode node = (IETDatasourceNode)selection.getFirstElement();
			if (node != null && node.getData() instanceof IETDatasource)
			{
				IETDatasource datasource = (IETDatasource)node.getData();
				// A datasource whose data is not a ServerIdentifier also counts as not connected.
				ServerIdentifier server = datasource.getData() instanceof ServerIdentifier ? (ServerIdentifier)datasource.getData() : null;
				connected = server != null ? server.isConnected() : false;
			}
		}
		
		// Renaming is offered only for disconnected datasources: a connected server gives true &&
		// !true, which is false.
		return (super.isEnabled() && !connected);
	}
}
