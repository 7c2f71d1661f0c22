/*
 * Base class for clipboard commands. canExecute returns false when any selected tree node is the
 * display root, so subclasses refuse to act on it. It returns true otherwise, including for an
 * empty selection. Selected objects that are not tree nodes are skipped.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;

import java.util.Iterator;

import org.eclipse.jface.action.Action;

public class ETClipboardAction extends Action {
@SuppressWarnings("unchecked")
	public boolean canExecute(){
	Iterator iterator = ETDatasourceNodeUtils.getInstance().getSelectedNodes().iterator();
	while (iterator.hasNext()) {
		Object element = iterator.next();
		if (element instanceof IETDatasourceNode){
			if (ETRootManager.getInstance().isDisplayRoot(element)){
				return (false);
			}
		}
	}
	return (true);
} // canExecute
}
