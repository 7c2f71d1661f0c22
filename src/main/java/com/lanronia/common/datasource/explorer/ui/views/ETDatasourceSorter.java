/*
 * Orders the datasource tree so that group nodes come first: the viewer sorter compares categories
 * before labels, so groups (-1) always sort ahead of all other elements (0). Within each category,
 * the inherited label comparison applies.
 */
package com.lanronia.common.datasource.explorer.ui.views;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;

import org.eclipse.jface.viewers.ViewerSorter;

public class ETDatasourceSorter extends ViewerSorter {

	//Core categories used for sorting DB tree
    private static final int CATEGORY_DATASOURCE_GROUP = -1;
    private static final int CATEGORY_OTHER = 0;	
		
	public int category(final Object aElement) {
        if ((aElement instanceof IETDatasourceNode) &&
        	( ((IETDatasourceNode) aElement).getType() == ETDatasourceEnum.DATASOURCE_GROUP )){
            return CATEGORY_DATASOURCE_GROUP;
        }
        return CATEGORY_OTHER;
    }
}
