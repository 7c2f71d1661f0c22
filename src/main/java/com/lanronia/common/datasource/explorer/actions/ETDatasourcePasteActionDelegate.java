/*
 * Decides whether the datasource-tree paste command is enabled, and runs it through
 * ETDatasourcePasteAction. It shows the workbench's standard paste icons. It replaces the
 * inherited root-based enablement with its own check against ETDatasourceClipBoardManager's cut
 * and copy lists. That check uses the first node ETDatasourceNodeUtils reports as selected as the
 * paste target.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.dnd.ETDatasourceClipBoardManager;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ETDatasourcePasteActionDelegate extends ETGenericActionDelegate
        implements IObjectActionDelegate {

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // The icons come from the workbench's shared image registry, so the entry shows the
        // standard paste and greyed-out paste images.
        ISharedImages sharedImages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench().getSharedImages();
        action.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
        action.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
    }

    public void run(IAction action) {
        new ETDatasourcePasteAction().run();
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {

        // Pasting has a single target, so a multi-node selection disables the action outright.
        if(((StructuredSelection)selection).size() > 1){
            action.setEnabled(false);
        }else if(ETDatasourceClipBoardManager.getInstance().getCutList().size() == 0 && ETDatasourceClipBoardManager.getInstance().getCopyList().size() == 0) {
            action.setEnabled(false);
        	
        } else {
            // The target is read from the tree helper rather than from the selection argument
            // passed to this method.
            IStructuredSelection selectedNodes = ETDatasourceNodeUtils.getInstance().getSelectedNodes();

            if (selectedNodes != null) {
                List cutList = ETDatasourceClipBoardManager.getInstance().getCutList();
                Object targetNode = selectedNodes.getFirstElement();
                for (Iterator iterator = cutList.iterator(); iterator.hasNext();) {
                    IETDatasourceNode cutNode = (IETDatasourceNode) iterator.next();
                    // Identity comparison: a cut node cannot be pasted onto itself or back into
                    // the node it already sits under; e.g. cutting a datasource from group G and
                    // then selecting G disables paste.
                    if (cutNode == targetNode || cutNode.getParent() == targetNode) {
                        action.setEnabled(false);
                        return;
                    }
                }

                for (Iterator iterator = ETDatasourceClipBoardManager.getInstance().getCopyList().iterator(); iterator
                        .hasNext();) {
                    IETDatasourceNode copiedNode = (IETDatasourceNode) iterator.next();
                    // Only copied groups are checked, so a copied datasource may be pasted into
                    // its own parent, while a copied group may not be pasted into itself or its
                    // current parent.
                    if (copiedNode.getType().equals(ETDatasourceEnum.DATASOURCE_GROUP)) {
                        if (copiedNode == targetNode || copiedNode.getParent() == targetNode) {
                            action.setEnabled(false);
                            return;
                        }
                    }
                }

                // Reached only when no cut node or copied group conflicts with the target.
                action.setEnabled(true);
            }
        }
    }

}
