/*
 * Opens the label decorations dialog from a view action, but only when the shared descriptor found
 * at least one decorator contribution, so no empty dialog appears; the view and selection hooks
 * keep no state.
 */
package com.lanronia.common.datasource.explorer.ui.views.decorator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class DSDecorationsDialogAction extends Action implements IAction, IViewActionDelegate
{
  public void run(IAction action)
  {
    // This call may trigger the one-time registry scan, so the first run does more work than later
    // ones.
    if (!DSDecorationDescriptorFactory.createDescriptor().getContributions().isEmpty())
    {
      DSLabelDecorationsDialog dialog = new DSLabelDecorationsDialog(Display.getDefault().getActiveShell());
      dialog.open();
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
   */
  public void init(IViewPart view)
  {
    // Nothing to do here
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface. action.IAction, org.eclipse.jface.viewers.ISelection)
   */
  public void selectionChanged(IAction action, ISelection selection)
  {
    // Nothing to do here
  }
}
