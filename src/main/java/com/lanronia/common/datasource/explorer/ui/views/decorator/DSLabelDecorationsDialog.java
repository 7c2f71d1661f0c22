/*
 * Shows the decorator contributions as a checkbox tree and applies the user's choices when OK is
 * pressed. While the dialog is open, check changes live only in a DSDecorationCheckModel, which
 * also gates expansion: a contribution's preference children appear only while it is checked. On
 * OK the tree's check states are written back through setEnabled, recursing only into checked
 * contributions. The data source explorer view, if open, is then refreshed so its labels reflect
 * the new settings. Cancel changes no enabled state.
 */
package com.lanronia.common.datasource.explorer.ui.views.decorator;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

public class DSLabelDecorationsDialog extends Dialog
{
  private static final int TREE_HEIGHT_HINT = 160;

  private CheckboxTreeViewer treeViewer;
  /**
   * Null when the explorer view is not open in the active page; the contributions are then
   * initialised with null, which gives them no decorator manager unless an earlier dialog already
   * set one.
   */
  private CommonNavigator navigator;
  private DSDecorationCheckModel checkModel;

  public DSLabelDecorationsDialog(Shell parent)
  {
    super(parent);
    initNavigator();
  }

  private void initNavigator()
  {
    IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
      .findView("com.lanronia.common.datasource.explorer.dataSourceExplorer"); //$NON-NLS-1$
    if (view != null)
    {
      this.navigator = (CommonNavigator) view;
    }
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    getShell().setText(Messages.DSLabelDecorationsDialog_DialogTitle);
    Composite area = (Composite) super.createDialogArea(parent);
    
    Composite panel = new Composite(area, SWT.NONE);
    GridLayout layout = new GridLayout();
    panel.setLayout(layout);
    Label message = new Label(panel, SWT.NONE);
    message.setText(Messages.DSLabelDecorationsDialog_DialogMessage);
    
    IDSDecorationDescriptor descriptor = DSDecorationDescriptorFactory.createDescriptor();
    for (IDSLabelDecoratorContribution contribution : descriptor.getContributions())
    {
      // init must run before the check model is built, because the model seeds itself from
      // isEnabled(), which needs the decorator manager that init sets.
      contribution.init(navigator);
    }
    checkModel = new DSDecorationCheckModel(descriptor.getContributions());
    
    treeViewer = new CheckboxTreeViewer(panel);
    GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
    layoutData.heightHint = TREE_HEIGHT_HINT;
    treeViewer.getTree().setLayoutData(layoutData);
    treeViewer.setContentProvider(new DecorationTreeContentProvider(checkModel));
    treeViewer.setLabelProvider(new DecorationTreeLabelProvider());
    // The content provider ignores the input and returns the descriptor's contributions, so any
    // non-null object will do.
    treeViewer.setInput(new Object());
    initCheckState();
    
    
    treeViewer.addCheckStateListener(new ICheckStateListener()
    {
      /*
       * (non-Javadoc)
       * 
       * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged (org.eclipse.jface.viewers.CheckStateChangedEvent)
       */
      public void checkStateChanged(CheckStateChangedEvent event)
      {
        if (event.getElement() instanceof IDSLabelDecoratorContribution)
        {
          IDSLabelDecoratorContribution contribution = (IDSLabelDecoratorContribution) event.getElement();
          checkModel.setChecked(contribution, event.getChecked());
          treeViewer.refresh(event.getElement());
          // Checking a contribution makes its children visible, so the subtree is expanded and
          // each child's box is set from the model's seeded state; unchecking only refreshes,
          // which hides the children.
          if (event.getChecked() && contribution.getChildren() != null)
          {
            treeViewer.expandToLevel(contribution, AbstractTreeViewer.ALL_LEVELS);
            for (IDSLabelDecoratorContribution childContribution : contribution.getChildren())
            {
              treeViewer.setChecked(childContribution, checkModel.isChecked(childContribution));
            }
            treeViewer.refresh(event.getElement());
          }          
        }        
      }
    });
    
    return area;
  }
  
  private void initCheckState()
  {
    IDSDecorationDescriptor descriptor = DSDecorationDescriptorFactory.createDescriptor();
    List<IDSLabelDecoratorContribution> contributions = descriptor.getContributions();
    // Expanding first creates the child items so setChecked can reach them; the tree is collapsed
    // again afterwards.
    treeViewer.expandAll();
    for (IDSLabelDecoratorContribution contribution : contributions)
    {
      treeViewer.setChecked(contribution, contribution.isEnabled());
      if (contribution.getChildren() != null)
      {
        for (IDSLabelDecoratorContribution childContribution : contribution.getChildren())
        {
          treeViewer.setChecked(childContribution, childContribution.isEnabled());
        }
      }      
    }
    treeViewer.collapseAll();
  }
  
  /**
   * An unchecked contribution is disabled, but its children's enabled state is left as it was.
   */
  private void updateCheckState(IDSLabelDecoratorContribution contribution)
  {
    contribution.setEnabled(treeViewer.getChecked(contribution));
    if (contribution.isEnabled() && contribution.getChildren() != null)
    {
      for (IDSLabelDecoratorContribution childContribution : contribution.getChildren())
      {
        updateCheckState(childContribution);
      }
    }
  }
  
  @Override
  protected void okPressed()
  {
    // If the tree is already disposed its check states cannot be read, so nothing is applied.
    if (treeViewer != null && treeViewer.getTree() != null && !treeViewer.getTree().isDisposed())
    {
      IDSDecorationDescriptor descriptor = DSDecorationDescriptorFactory.createDescriptor();
      for (IDSLabelDecoratorContribution contribution : descriptor.getContributions())
      {
        updateCheckState(contribution);
      }
    }
    if (navigator != null)
    {
      // Refreshing with label updates makes the explorer redraw its decorations with the new
      // settings.
      navigator.getCommonViewer().refresh(true);
    }
    super.okPressed();
  }
}
