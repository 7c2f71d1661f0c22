/*
 * Deletes the selected datasource groups and their contents after the user confirms. It proceeds
 * only when every selected element is a non-root group node. It then deletes depth-first from
 * storage (datasources through ETExplorerManager, folders through the server manager) and removes
 * the really deleted nodes from the tree. The allDeleted field records any failed delete; once
 * false, no further folder is removed, and an error dialog ends the run.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;
import com.lanronia.dbconnection.manager.ServerFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ETRemoveGroupAction extends Action {

	/**
	 * Reset at the start of each run; cleared on any failed delete, and read both to skip folder
	 * deletion and to decide on the error dialog.
	 */
	private boolean allDeleted = true;

	public void run() {

		allDeleted = true;

		IStructuredSelection selection = ETDatasourceNodeUtils.getInstance()
				.getSelectedNodes();
		Iterator selIter = selection.iterator();
		while (selIter.hasNext()) {

			Object element = selIter.next();
			if (element instanceof IETDatasourceNode) {
				// Any root or non-group element aborts the whole action without a message, before
				// the confirmation dialog.
				if (ETRootManager.getInstance().isDisplayRoot(element)
						|| ((IETDatasourceNode) element).getType() != ETDatasourceEnum.DATASOURCE_GROUP) {
					return;
				}
			} else {
				return; // at this point the selection is not only for group.
						// so
				// stop;
			}
		}

		// we have to make sure that the group folder nodes are deleted at the
		// end.
		// or else the db explorer tree would wipe out the group folder itself
		// leaving bits behind.

		IETDatasourceNode[] orderedItems = (IETDatasourceNode[]) selection
				.toList().toArray(new IETDatasourceNode[0]);
		// Equal types compare as 0; for differing types the group sorts after the other node, e.g.
		// a datasource and a group order as datasource first.
		Arrays.sort(orderedItems, new Comparator<IETDatasourceNode>() {
			public int compare(IETDatasourceNode first, IETDatasourceNode second) {
				int value = first.getType().compareTo(second.getType());
				if (value != 0) { // both are not of the same type
					value = first.getType().equals(
							ETDatasourceEnum.DATASOURCE_GROUP) ? 1 : -1;
					return value;
				}
				return value; // both same type
			}
		});

		String message;
		// The singular message is used for exactly one selected group, the other for two or more.
		if (selection.size() == 1) {
			message = ETMessages.ETDeleteDatasourceGroups_ConfirmMessage_0;
		} else {
			message = ETMessages.ETDeleteDatasourceGroups_ConfirmMessage_1;
		}

		if (!MessageDialog
				.openConfirm(ETWorkbenchUtil.getActiveWorkbenchWindow()
						.getShell(),
						ETMessages.ETDeleteDatasourceGroups_ConfirmTitle,
						message)) {
			return;
		}

		for (IETDatasourceNode node : orderedItems) {

			if (node != null && node.getData() != null) {

				if (node.getData() instanceof ServerFolder) {

					// Children are deleted first; the folder itself is deleted only if every
					// delete so far in this run succeeded.
					List<IETDatasourceNode> deletedNodes = deleteChildren(node);

					// for all the folders deleted. remove from the tree also.
					if (allDeleted && deleteDatasourceGroup(node)) {
						deletedNodes.add(node);
					}
					// Children already removed from storage leave the tree even when the folder stays.
					ETDatasourceNodeUtils.getInstance().deleteNodes(deletedNodes);
				} else if (node.getData() instanceof IETDatasource) {

					if (ETExplorerManager.getInstance().deleteDatasource(
							(IETDatasource) node.getData())) {

						ETDatasourceNodeUtils.getInstance().deleteNode(node);
					}
				}
			}
		}

		if (allDeleted == false) {
			// we are not able to delete one or more group .

			MessageDialog.openError(
					ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(),
					ETMessages.ETErrorMessageTitle,
					ETMessages.ETGeneralFailureMessage
							+ ETMessages.ETDatasourceGroupRemoveAction_4);
		}
	}

	private boolean deleteDatasourceGroup(IETDatasourceNode node) {
		boolean deleted = false;
		// Only ServerFolder data is deleted here; any other data yields false, which callers treat
		// as a failure.
		if (node.getData() != null && node.getData() instanceof ServerFolder) {

			deleted = ETExplorerManager.getInstance().getServerManager()
					.deleteServerFolder((ServerFolder) node.getData());
		}
		return deleted;
	}

	/**
	 * Walks the group depth-first: a datasource child is deleted directly, and any other child is
	 * handled as a group whose children go first. The returned list therefore holds each node
	 * after its descendants, and a failure does not stop the walk.
	 */
	private List<IETDatasourceNode> deleteChildren(IETDatasourceNode node) {

		List<IETDatasourceNode> deletedNodes = new ArrayList<IETDatasourceNode>();

		if (node.getChildren() != null) {

			List children = node.getChildren();
			Iterator itr = children.iterator();
			while (itr.hasNext()) {

				IETDatasourceNode child = (IETDatasourceNode) itr.next();
				if (child.getType().equals(ETDatasourceEnum.DATASOURCE)) {
					if (ETExplorerManager.getInstance().deleteDatasource(
							(IETDatasource) child.getData())) {

						deletedNodes.add(child);
					} else {
						allDeleted = false;
					}
				} else {

					List<IETDatasourceNode> childNodes = deleteChildren(child);
					deletedNodes.addAll(childNodes);
					// After a failure, remaining datasources are still deleted, but no more
					// folders; e.g. if one datasource in group A fails, A and every folder visited
					// later in this run are kept while their other datasources are removed.
					if (allDeleted) {
						// delete group

						if (deleteDatasourceGroup(child)) {
							deletedNodes.add(child);
						} else {

							allDeleted = false;
						}
					}
				}
			}
		}
		return deletedNodes;
	}

}
