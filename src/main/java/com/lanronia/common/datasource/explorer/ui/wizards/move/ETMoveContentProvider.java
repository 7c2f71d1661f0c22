/*
 * Supplies the move wizard's tree so that only datasource group nodes appear. At each level,
 * getGroupChildren keeps a node's children whose type is DATASOURCE_GROUP, and getElements,
 * getChildren and hasChildren all go through that same filter.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.move;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceContentProvider;

import java.util.ArrayList;
import java.util.List;

public class ETMoveContentProvider 
		extends ETDatasourceContentProvider
{
	public Object[] getElements(Object element)
	{
		return getChildren(element);
	}

	public boolean hasChildren(Object element) 
	{
		// A node with no group children gets no expand arrow, even if it has other children. The
		// filter is recomputed on every call rather than cached.
		if ( (element instanceof IETDatasourceNode) && 
			(getGroupChildren((IETDatasourceNode) element).size() == 0))
		{
			return false;
		}
		
		return true;
	}

	public Object[] getChildren(Object element) 
	{
		if (element instanceof IETDatasourceNode)
		{
			return getGroupChildren((IETDatasourceNode) element).toArray();
		}
		// Elements that are not datasource nodes get null rather than an empty array.
		return null;
	}

	
	/**
	 * Finds all datasource group nodes that are children of the specified node
	 * 
	 * @param parent
	 *            DatasourceNode that is the parent
	 * @return A List of datasource group nodes 
	 */
    private List<IETDatasourceNode> getGroupChildren(IETDatasourceNode parent) 
    {
        List<IETDatasourceNode> groups = new ArrayList<IETDatasourceNode>();
        for ( IETDatasourceNode child : parent.getChildren() )
        {
            if (child.getType() == ETDatasourceEnum.DATASOURCE_GROUP)
            {
            	groups.add(child);
            }
        }
        return groups;
    }
}
