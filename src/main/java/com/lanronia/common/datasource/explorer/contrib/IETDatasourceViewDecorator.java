package com.lanronia.common.datasource.explorer.contrib;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;

/**
 * The ViewDecorator provides an extension mechanism for the datasource explorer view.
 * This can be used to customize a view beyond the capabilities provided by the viewer,
 * for example by hooking into the tree viewer or adding controls to the view.
 * The decorator can customize the view via creating controls in the provided composite or via any of the
 * available SWT APIs. Multiple decorators can be contributed.
 * The decorator is not actually delegated to form the view. In this respect it is not a decorator in the
 * pure GoF pattern sense.
 *
 */
public interface IETDatasourceViewDecorator extends IAdaptable {

	
	/**
	 * May add controls inside parent; the returned composite is the one the view goes on to use.
	 */
	public Composite decorateView(Composite parent, IViewPart view);
	
	/**
	 * Called with the explorer's tree viewer; implementations here cast it to
	 * ETDatasourceExplorerTree.
	 */
	public void hookIntoTree(TreeViewer viewer);
	
	/**
	 * Releases whatever the decorator created or hooked.
	 */
	public void dispose();
}
