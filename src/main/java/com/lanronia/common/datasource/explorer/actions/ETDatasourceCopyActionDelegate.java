/*
 * Object contribution for Copy. setActivePart gives the contributed action the workbench's shared
 * copy icons, for both the enabled and disabled states, and run builds a new
 * ETDatasourceCopyAction each time and runs it.
 */
package com.lanronia.common.datasource.explorer.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ETDatasourceCopyActionDelegate extends ETGenericActionDelegate implements IObjectActionDelegate {
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// The icons come from the active window's workbench, so an active workbench window must
		// exist when the part is set.
		ISharedImages sharedImages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench().getSharedImages();
		
		action.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		action.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
	} // setActivePart
	
	public void run(IAction action) {
		ETDatasourceCopyAction copyAction = new ETDatasourceCopyAction();
		copyAction.run();
	}
} // ETDatasourceCopyActionDelegate
