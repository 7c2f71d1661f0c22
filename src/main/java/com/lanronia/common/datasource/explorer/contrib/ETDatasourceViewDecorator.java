/*
 * No-op base for view decorators: decorateView returns the given parent, hookIntoTree and dispose
 * do nothing, and getAdapter returns null, so subclasses override only what they need.
 */
package com.lanronia.common.datasource.explorer.contrib;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;

public abstract class ETDatasourceViewDecorator implements
		IETDatasourceViewDecorator {

	public Composite decorateView(Composite parent, IViewPart view) {
		return parent;
	}
	public void hookIntoTree(TreeViewer viewer) {		
	}
	
	public void dispose() {
	}
	public Object getAdapter(Class adapter) {
		return null;
	}

}
