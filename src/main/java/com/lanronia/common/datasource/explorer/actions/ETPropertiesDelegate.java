/*
 * Opens the standard property dialog for the datasource tree's current selection. The tree viewer
 * is both the selection provider for PropertyDialogAction and the source of the parent shell. The
 * dialog therefore shows properties of whatever the viewer has selected when run is called.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.PropertyDialogAction;

public class ETPropertiesDelegate implements IObjectActionDelegate
{

   public void setActivePart(IAction action, IWorkbenchPart part)
   {
   }

   public void run(IAction action)
   {
      TreeViewer tree = ETDatasourceNodeUtils.getInstance().getTree();

        PropertyDialogAction propertiesAction = new PropertyDialogAction(new SameShellProvider(tree.getControl().getShell()),
   tree);
      propertiesAction.run();
   }

   public void selectionChanged(IAction action, ISelection selection)
   {
   }


}
