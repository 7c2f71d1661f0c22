/*
 * Copy command: if canExecute allows, it gathers the selected tree nodes, skipping other objects,
 * hands them to the clipboard manager's copy and refreshes the whole tree.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.dnd.ETDatasourceClipBoardManager;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;

import java.util.ArrayList;
import java.util.List;

public class ETDatasourceCopyAction extends ETClipboardAction {
	public void run() {
		// When the display root is among the selected nodes, the whole selection is refused, not
		// only the root.
		if (canExecute() == false) {
			return;
		}
		List<IETDatasourceNode> copyList = new ArrayList<IETDatasourceNode>();
		for (Object next : ETDatasourceNodeUtils.getInstance().getSelectedNodes().toArray()) {
			if (next instanceof IETDatasourceNode) {
				copyList.add((IETDatasourceNode) next);
			}
		}

		ETDatasourceClipBoardManager.getInstance().copy(copyList);
		ETDatasourceNodeUtils.getInstance().refreshTree();
	}
}
