package com.lanronia.common.datasource.explorer.workingset;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.IWorkingSet;

/**
 * Filter class that filters elements that are not in the specified working set.  This class is
 * not specific to a working set.
 * Rather, the working set that is being used to filter with needs to be specified via an accessor.
 *
 */

public class ETDatasourceWorkingSetFilter extends ViewerFilter {

	/**
	 * With no working set assigned, every element passes.
	 */
	IWorkingSet workingSet = null;	
	Set<Object> elementSet = null;
	
	public void setWorkingSet(IWorkingSet ws) { 
		this.workingSet = ws;
	}
	
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (workingSet == null) {
			return true;
		}
		 
		// We only care about elements of type IETDatasourceNode
		if(!(element instanceof IETDatasourceNode)) {		    	
			return true;
		}
		   	
		// Relies on filter having refreshed elementSet; a direct call to select before any filter
		// call would find it null.
		return elementSet.contains(element);
	}

	/**
	 * Snapshot of the working set's members, taken anew on each filter pass so changes to the set
	 * are picked up.
	 */
	private Set<Object> getIncludedElements() {
		if (workingSet == null) {
			return null;
		}
		Set<Object> result = new HashSet<Object>();
		IAdaptable[] elements = workingSet.getElements();
		for (int i= 0; i < elements.length; i++) {
			result.add(elements[i]);
		}
		return result;
	}
	
	/**
	 * @see org.eclipse.jface.viewers.ViewerFilter#filter(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object[])
	 */
	public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
	    // Refreshes the membership snapshot before the superclass calls select for each element.
	    elementSet = getIncludedElements();
	    return super.filter(viewer, parent, elements);
	}	
}
