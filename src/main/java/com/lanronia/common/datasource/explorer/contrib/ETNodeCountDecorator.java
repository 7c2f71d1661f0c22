/*
 * Refreshes the size indicators of the explorer tree whenever the tree reports a refresh.
 * hookIntoTree casts the viewer to ETDatasourceExplorerTree and keeps it. It then registers a
 * listener whose onRefresh hands the whole tree to ETDatasourceNodeUtils, whatever node was
 * refreshed, while onUpdatePlus does nothing.
 */
package com.lanronia.common.datasource.explorer.contrib;

import com.lanronia.common.datasource.explorer.events.IETDatasourceTreeListener;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceExplorerTree;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Item;

public class ETNodeCountDecorator extends ETDatasourceViewDecorator implements
		IETDatasourceViewDecorator {
	private ETDatasourceExplorerTree datasourceTree;

	public void hookIntoTree(TreeViewer viewer) {
		datasourceTree = (ETDatasourceExplorerTree) viewer;
		datasourceTree.addTreeListener(new IETDatasourceTreeListener() {
			@Override
			public void onRefresh(Object node) {
				ETDatasourceNodeUtils.getInstance().refreshSizeIndicators(
						datasourceTree);
			}

			@Override
			public void onUpdatePlus(Item item, Object data) {
				// currently does nothing.
			}
		});
	}

}
