/*
 * Labels datasource nodes in the move tree with their own getLabel text and passes every other
 * element to the inherited datasource label provider.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.move;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceLabelProvider;

public class ETMoveLabelProvider 
		extends ETDatasourceLabelProvider
{
	public String getText(Object element)
	{
		if (element instanceof IETDatasourceNode)
		{
			IETDatasourceNode dsNode = (IETDatasourceNode)element;
			return dsNode.getLabel();
		}
		else
		{
			return super.getText(element);
		}
	}
}
