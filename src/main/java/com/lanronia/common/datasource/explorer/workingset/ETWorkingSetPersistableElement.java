package com.lanronia.common.datasource.explorer.workingset;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

@SuppressWarnings("restriction")
public class ETWorkingSetPersistableElement implements IPersistableElement {
	private IETDatasourceNode node;
	private static final String factoryId = "com.lanronia.common.datasource.explorer.WorkingSetFactory"; //$NON-NLS-1$
	public static final String pathKey = "DatasourcePath"; //$NON-NLS-1$
	public static final String pathDelimiter = ","; //$NON-NLS-1$

	public ETWorkingSetPersistableElement(IETDatasourceNode datasourceNode) {
		super();
		node = datasourceNode;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPersistableElement#getFactoryId()
	 */
	public String getFactoryId() {
		return factoryId;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPersistable#saveState(org.eclipse.ui.IMemento)
	 */
	@SuppressWarnings("unchecked")
	public void saveState(IMemento memento) {
		List<String> names = new ArrayList<String>();
		
		IETDatasourceNode node = this.node;
		
		// Walks from the node up to the root, so names are collected leaf first and reversed
		// below.
		while ( node != null ) {
			String name = null;
			
			// If the node is a datasource then we need to get the alias.
			// Otherwise use the datasource label. 
			if ( node.getType() == ETDatasourceEnum.DATASOURCE ) {
				IETDatasource datasource = (IETDatasource)node.getData();
				name = datasource.getAlias();
			} else {
				name = node.getLabel();
			}

			// Save the name
			if (name != null && name.length() >0)
				names.add( name );
			
			// Get the next node until the parent is null; this will result in being
			// at the root.
			node = node.getParent();
		}
		
		// Construct the path string by concatenating the path names
		StringBuilder path = new StringBuilder();
		// Reverse order puts the root first, e.g. collected [ds, group, root] becomes
		// "root,group,ds". A name that contains a comma is not escaped and splits into two
		// segments.
		for ( int i = names.size() - 1; i >= 0; i-- ) {
			String currentPath = names.get(i);
			
			path.append( currentPath );
			
			// Append a delimiter between the items
			if ( i > 0 )
				path.append(pathDelimiter);
		}
		
		// Store the path so the element can be restored
		memento.putString( 	pathKey,  
							path.toString() );
	}
}
