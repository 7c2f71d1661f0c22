/*
 * Runs as a view action. When run, it reloads the saved bookmarks through the shared descriptor.
 * If any exist, it opens the bookmark dialog on the active shell; otherwise it shows an
 * information box. selectionChanged and init do nothing, so the action does not depend on the view
 * or its selection.
 */
package com.lanronia.common.datasource.explorer.ui.views.bookmark;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class DSDecorationsDialogAction extends Action implements IAction, IViewActionDelegate {

	/**
	 * Constructor for DSDecorationsDialogAction.
	 */
	public DSDecorationsDialogAction() {
		super();
	}

	/*
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// getContributions rereads the bookmark file, so this check reflects the file's contents
		// when the action is run. The dialog reads the file again while building its tree.
		if (!DSDecorationDescriptorFactory.createDescriptor().getContributions().isEmpty()){
			DSLabelDecorationsDialog dialog = new DSLabelDecorationsDialog(Display.getDefault().getActiveShell());
			dialog.open();
		}else{
			MessageBox box = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_INFORMATION);
			box.setMessage(Messages.Bookmarks_NoBookmarkMessage);
			box.open();
		}
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void init(IViewPart view) {
	}

}
