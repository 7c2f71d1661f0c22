package com.lanronia.common.datasource.explorer.dnd;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;

/**
 * The class controls how drop is handled. 
 */
public class ETDatasourceDropAdapterAssistant extends CommonDropAdapterAssistant {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.navigator.CommonDropAdapterAssistant#handleDrop(org.eclipse.ui.navigator.CommonDropAdapter, org.eclipse.swt.dnd.DropTargetEvent, java.lang.Object)
	 */
	@Override
	public IStatus handleDrop(CommonDropAdapter dropAdapter, DropTargetEvent dropTargetEvent, Object target) {
		// Nodes come from the local selection transfer, not from the drop event, and display roots
		// are already filtered out.
		List<IETDatasourceNode> selectedNodes = getSelectedDatasources();
		
		// The cast is sound only because validateDrop cancels any target that is not an
		// IETDatasourceNode.
		moveNodes(selectedNodes, (IETDatasourceNode) target);

		ETDatasourceNodeUtils.getInstance().refreshTree();
		
		return Status.OK_STATUS;
	}
	
	/*
	 * Moves the given nodes under the target node
	 */
	private void moveNodes(List<IETDatasourceNode> nodes, IETDatasourceNode toNode){
		for (IETDatasourceNode node : nodes) {
			ETDatasourceNodeUtils.getInstance().moveNode(node, toNode);
		}
	}
	
	/*
	 * Collects selected datasource nodes dragged in the tree
	 * @return The list of selected datasource nodes
	 */
	private List<IETDatasourceNode> getSelectedDatasources() {
		// Returns null when nothing was dragged from within the workbench; the cast assumes a
		// structured selection.
		IStructuredSelection selection = (IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
		
		List<IETDatasourceNode> datasourceNodes = new ArrayList<IETDatasourceNode>();

		Object element;
		IETDatasourceNode node;
		// Non-node items in the selection are skipped silently.
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			element = iterator.next();
			if (element instanceof IETDatasourceNode) {
				node = (IETDatasourceNode) element;
				//display roots aren't valid to move
				if (!(ETRootManager.getInstance().isDisplayRoot(node))){
					datasourceNodes.add(node);
				}
			}
		}
		return datasourceNodes;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.navigator.CommonDropAdapterAssistant#validateDrop(java.lang.Object, int, org.eclipse.swt.dnd.TransferData)
	 */
	@Override
	public IStatus validateDrop(Object target, int operation, TransferData data) {
		// Only datasource groups accept drops; any other target, including non-node objects, is
		// cancelled.
		if (target instanceof IETDatasourceNode) {
			IETDatasourceNode targetNode = (IETDatasourceNode) target;
			
			//target must be a folder
			if(!(targetNode.getType() == ETDatasourceEnum.DATASOURCE_GROUP)){
				return Status.CANCEL_STATUS;
			}
			
			// only drags initiated in the view are checked further
			boolean supported = LocalSelectionTransfer.getTransfer().isSupportedType(data);
			if (supported) {
				List<IETDatasourceNode> selectedNodes = getSelectedDatasources();
				
				//could not find selected datasources
				if(selectedNodes.isEmpty()){
					return Status.CANCEL_STATUS;
				}
				
				//create list of child folder names
				List<String> addedFolders = new ArrayList<String>();
				for(IETDatasourceNode node : targetNode.getChildren()) {
					if (node.getType() == ETDatasourceEnum.DATASOURCE_GROUP) {
						if (!selectedNodes.contains(node)) {
							addedFolders.add(node.getLabel());
						}
					}
				}

				// Each dragged folder's label is added as it passes, so two dragged folders with
				// the same label also cancel the drop.
				for(IETDatasourceNode child : selectedNodes) {
					//child is folder and already exist or trying to move folder to target where the two are connected
					if ((child.getType() == ETDatasourceEnum.DATASOURCE_GROUP && addedFolders.contains(child.getLabel())) ||
							ETDatasourceNodeUtils.getInstance().areNodesConnected(child, targetNode)){
						return Status.CANCEL_STATUS;
					}
					if (child.getType() == ETDatasourceEnum.DATASOURCE_GROUP) {
						addedFolders.add(child.getLabel());
					}
				}
			}
		} else {
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}
}
