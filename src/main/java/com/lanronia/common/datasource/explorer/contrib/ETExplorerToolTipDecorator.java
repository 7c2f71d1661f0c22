/*
 * Lets callers set the explorer view's tooltip text. decorateView keeps the view, cast to
 * ETDatasourceExplorerView, and setToolTip forwards text to it; setToolTip does nothing until
 * decorateView has run.
 */
package com.lanronia.common.datasource.explorer.contrib;

import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceExplorerView;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;

public class ETExplorerToolTipDecorator extends ETDatasourceViewDecorator
		implements IETDatasourceViewDecorator {

	static public String decoratorID = "com.lanronia.common.datasource.explorer.ExplorerToolTipDecorator";

	ETDatasourceExplorerView explorerView=null;
	
	public Composite decorateView(Composite parent, IViewPart view) {
		explorerView = (ETDatasourceExplorerView)view;
		return parent;
	}

	public void hookIntoTree(TreeViewer viewer) {

	}

	public void setToolTip(String tooltip){
		if(explorerView != null){
			// Null or empty text restores the default text from ETMessages.ExplorerToolTip.
			if(tooltip==null || tooltip.length()==0){
				explorerView.setExplorerToolTip(ETMessages.ExplorerToolTip);
			}else{
				explorerView.setExplorerToolTip(tooltip);
			}
		}
	}
}
