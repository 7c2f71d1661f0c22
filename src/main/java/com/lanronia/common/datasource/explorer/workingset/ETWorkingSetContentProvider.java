package com.lanronia.common.datasource.explorer.workingset;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceContentProvider;

import java.util.List;

/**
 * Content provider for the working-set tree that walks the datasource tree from the root each time
 * top-level elements are requested.
 */
public class ETWorkingSetContentProvider extends ETDatasourceContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// The walk always starts from the global root, whatever input is passed, and runs again on
		// every refresh of the top level.
		updateDatasourceCount(ETRootManager.getInstance().getRoot());

		return getChildren(inputElement);
	}
	
	public void updateDatasourceCount(IETDatasourceNode node) {
		// Make sure we are counting the datasource group nodes or the 
		// datasource root node.
		if ( node.getType() == ETDatasourceEnum.DATASOURCE_GROUP || 
			 node.getType() == ETDatasourceEnum.DATASOURCE_ROOT ) {
			
			// A null child list would fail in the loop.
			List<IETDatasourceNode> children = node.getChildren();
			for (IETDatasourceNode child : children)
				updateDatasourceCount(child);
		}
	}
	


}
