/*
 * Duplicates each selected datasource into the parent it already belongs to, then repaints the
 * tree once. Nodes of other types in the selection are skipped, and each parent that received a
 * copy is recorded once. After copying, the tree is frozen and cleared of selection, each marked
 * parent is refreshed, and the whole tree is refreshed before drawing resumes.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ETDuplicateDatasourceDelegate
        implements IObjectActionDelegate {
    public void setActivePart(IAction action, IWorkbenchPart part) {
    }

    public void run(IAction action) {
        // Get a list of copied datasources
        List<IETDatasourceNode> nodeList = new ArrayList<IETDatasourceNode>();
        // temp parent node list
        Stack<IETDatasourceNode> parents = new Stack<IETDatasourceNode>();

        for (Object selected : ETDatasourceNodeUtils.getInstance().getSelectedNodes().toArray()) {
            IETDatasourceNode node = (IETDatasourceNode) selected;
            if (node.getType() == ETDatasourceEnum.DATASOURCE) {
            	//copy datasource
                IETDatasourceNode parent = node.getParent();
                // A null result means no copy was made; such a node adds nothing and its parent is
                // not marked.
                IETDatasourceNode newNode = ETDatasourceNodeUtils.getInstance().copyDatasource(node, node.getParent());
                if (newNode != null) {
                	// add new node to list
                    nodeList.add(newNode);
                    // mark parent for later refresh
                    if(!parents.contains(parent)) parents.push(parent);
                }
            }
        }
        // freeze the tree
        ETDatasourceNodeUtils.getInstance().getTree().getTree().setRedraw(false);
        // clear all selection
        ETDatasourceNodeUtils.getInstance().getTree().getTree().deselectAll();
        // refresh the marked parent nodes
        while(!parents.isEmpty())
        	ETDatasourceNodeUtils.getInstance().refreshNode(parents.pop(), false);

        // Runs even when nothing was copied, e.g. when only groups were selected.
        ETDatasourceNodeUtils.getInstance().refreshTree();
        // Drawing resumes only after all refreshes, so the user sees one repaint instead of one
        // per parent.
        ETDatasourceNodeUtils.getInstance().getTree().getTree().setRedraw(true);
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }
}
