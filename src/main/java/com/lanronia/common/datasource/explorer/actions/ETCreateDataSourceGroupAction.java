/*
 * Creates a new data source group, backed by a ServerFolder, under a folder in the explorer tree.
 * run defers all work to the UI thread. The runnable finds the target folder: the selected group,
 * or the parent folder of a selected data source. It asks for a name, has the server manager
 * create the folder, and then adds a matching group node to the tree and refreshes the parent.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.support.ETNameValidator;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.explorer.ui.tree.ETNodeFactory;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;
import com.lanronia.common.datasource.ui.dialogs.ETDatasourceGroupDialog;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ServerFolder;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ETCreateDataSourceGroupAction extends Action {

	public ETCreateDataSourceGroupAction() {
		super("New Data Source Group", AS_UNSPECIFIED);
	}

	@SuppressWarnings("synthetic-access")
	public void run() {
		// asyncExec queues the runnable on the display thread, so run returns before the dialog
		// appears.
		Display.getDefault().asyncExec(new Runnable() {
			@SuppressWarnings("synthetic-access")
			public void run() {
				if (ETDatasourceNodeUtils.getInstance().getSelectedNodes().getFirstElement() instanceof IETDatasourceNode) {
					IETDatasourceNode datasourceNode = (IETDatasourceNode) ETDatasourceNodeUtils.getInstance().getSelectedNodes()
							.getFirstElement();

					if (datasourceNode == null) {
						datasourceNode = ETRootManager.getInstance().getRoot().getChildren().get(0);
					}
					if ((datasourceNode != null) && (datasourceNode.getData() != null)) {
						// Any other node type, or a data source whose parent is not a folder,
						// creates nothing.
						if (ServerFolder.class.isAssignableFrom(datasourceNode.getData().getClass())) {
							createDataSourceGroup(datasourceNode);
						} else if (IETDatasource.class.isAssignableFrom(datasourceNode.getData().getClass())) {
							if ((datasourceNode.getParent() != null) && (datasourceNode.getParent().getData() instanceof ServerFolder)) {
								createDataSourceGroup(datasourceNode.getParent());
							}
						}
					}
				}
			}

			private void createDataSourceGroup(IETDatasourceNode parentNode) {
				ETDatasourceGroupDialog dialog = new ETDatasourceGroupDialog(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(),
																			 ETMessages.ETDatasourceGroupCreateAction_0,
																			 ETMessages.ETDatasourceGroupCreateAction_1,
																			 ETMessages.ETDatasourceGroupCreateAction_2,
																			 new ETNameValidator(null, parentNode, false));

				if (dialog.open() == Dialog.OK) {
					// Create the datasource group
					String groupName = dialog.getName();
					ServerFolder serverFolder = null;
					// A duplicate name shows an error and stops before the tree is touched, so the
					// tree and the server manager stay in step.
					try {
						serverFolder = ETExplorerManager.getInstance().getServerManager()
								.createServerFolder((ServerFolder) parentNode.getData(), groupName);
					} catch (DuplicateNameException exception) {
						MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), ETMessages.ETErrorMessageTitle,
												ETMessages.ETDuplicateNameMessage);
						return;
					}

					// A null folder from the manager counts as a failure, and no node is added.
					if (serverFolder == null) {
						// Something went wrong!
						MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), ETMessages.ETErrorMessageTitle,
												ETMessages.ETGeneralFailureMessage);
						return;
					}

					// Create the new datasource group node
					IETDatasourceNode newDatasourceGroup = ETNodeFactory.getInstance().createDatasourceGroupNode(groupName,
																												 serverFolder);
					// The parent link and the child list are both set so the new node is reachable
					// in either direction. The refresh comes last so the viewer shows the finished
					// node.
					newDatasourceGroup.setParent(parentNode);

					// Add the node to the connection tree nodes list
					parentNode.addChild(newDatasourceGroup);

					// Refresh the datasource node
					ETDatasourceNodeUtils.getInstance().refreshNode(parentNode, false);
				}
			}
		});
	}
}
