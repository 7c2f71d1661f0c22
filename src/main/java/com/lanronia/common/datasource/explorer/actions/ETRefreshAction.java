/*
 * Refreshes the datasource tree deeply: each selected node, or, when nothing is selected, the tree
 * from its topmost node.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ETRefreshAction extends Action{

    public void run() {

         IStructuredSelection selection = ETDatasourceNodeUtils.getInstance().getSelectedNodes();
         // With a selection, every selected node is refreshed with the deep flag set.
         if (!selection.isEmpty()) {

             Object[] selectedNodes = selection.toArray();
             for (Object element : selectedNodes) {
                IETDatasourceNode node = (IETDatasourceNode) element;
                 ETDatasourceNodeUtils.getInstance().refreshNode(node, true);
             }
         }
         else { // refresh the entire tree
             Object topNode = ETDatasourceNodeUtils .getInstance().getTopTreeNode();

             if (topNode instanceof IETDatasourceNode) {

                 // When the top node is not the display root, its parent is refreshed instead;
                 // e.g. a group shown at the top causes its parent to be refreshed. If the top
                 // node is not a datasource node, nothing is refreshed.
                 if (!ETRootManager.getInstance().isDisplayRoot(topNode))
                     topNode = ((IETDatasourceNode) topNode).getParent();
                 ETDatasourceNodeUtils.getInstance().refreshNode( (IETDatasourceNode) topNode, true);
             }
         }
    }
}
