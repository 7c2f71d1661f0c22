/*
 * Opens the move-to-group wizard for the first node selected in the datasource tree, in a wizard
 * dialog on the active workbench shell. The node comes from ETDatasourceNodeUtils rather than from
 * a selection argument, and any further selected nodes are ignored.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.explorer.ui.wizards.move.ETMoveToGroupWizard;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class ETMoveToGroupAction extends Action
{

   public void run()
   {
      IStructuredSelection selection = ETDatasourceNodeUtils.getInstance().getSelectedNodes();
      IETDatasourceNode selectedNode = (IETDatasourceNode)selection.getFirstElement();
      ETMoveToGroupWizard newWiz = new ETMoveToGroupWizard(selectedNode);
      WizardDialog dialog = new WizardDialog(ETWorkbenchUtil.getActiveWorkbenchShell(), newWiz);
      dialog.open();
   }
}
