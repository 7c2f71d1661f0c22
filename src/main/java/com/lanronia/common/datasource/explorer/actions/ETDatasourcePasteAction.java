/*
 * Paste command. It picks a target: the first selected element or, with nothing selected, the top
 * tree node, which is replaced by its parent unless it is the display root. If that target is not
 * a data source node, the clipboard is pasted into it and the target is refreshed.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.dnd.ETDatasourceClipBoardManager;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;

public class ETDatasourcePasteAction extends ETClipboardAction {
	public void run() {
		Object selectedObject = ETDatasourceNodeUtils.getInstance().getSelectedNodes().getFirstElement();
		
		if (selectedObject == null) {
			selectedObject = ETDatasourceNodeUtils.getInstance().getTopTreeNode();
			
			if ((selectedObject instanceof IETDatasourceNode) && (ETRootManager.getInstance().isDisplayRoot(selectedObject) == false)) {
				selectedObject = ((IETDatasourceNode) selectedObject).getParent();
			}
		}
			
		// Only nodes that are not data sources, such as groups or the root, accept a paste. Any
		// other target does nothing.
		if ((selectedObject instanceof IETDatasourceNode) && (!((IETDatasourceNode) selectedObject).getType().equals(ETDatasourceEnum.DATASOURCE)) ) {
			for (Object next : ETDatasourceClipBoardManager.getInstance().getCutList()) {
				IETDatasourceNode cutNode = (IETDatasourceNode) next;
				// Pasting a cut node onto itself or into its current parent cancels the whole
				// clipboard: both the cut and copy lists are cleared and nothing is pasted.
				if (cutNode.equals(selectedObject) || cutNode.getParent().equals(selectedObject)) {
					// Can't do a cut operation on the currently selected
					// object.
					ETDatasourceClipBoardManager.getInstance().getCutList().clear();
					ETDatasourceClipBoardManager.getInstance().getCopyList().clear();
					return;
				}
			}
			
			ETDatasourceClipBoardManager.getInstance().paste((IETDatasourceNode) selectedObject);
			ETDatasourceNodeUtils.getInstance().refreshNode((IETDatasourceNode) selectedObject, true);
		}
	}
}
