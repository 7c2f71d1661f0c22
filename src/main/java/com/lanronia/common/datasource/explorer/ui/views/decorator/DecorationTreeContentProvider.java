/*
 * Feeds the decorations dialog tree. The roots are the descriptor's contributions, fetched once
 * when the provider is built, and a contribution's children are shown only while the shared check
 * model marks it checked. Because children depend on the model, the dialog must refresh a node
 * after changing its check state for the tree to change shape.
 */
package com.lanronia.common.datasource.explorer.ui.views.decorator;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class DecorationTreeContentProvider implements ITreeContentProvider
{
  private List<IDSLabelDecoratorContribution> contributions;
  private DSDecorationCheckModel model;

  public DecorationTreeContentProvider(DSDecorationCheckModel model)
  {
    IDSDecorationDescriptor descriptor = DSDecorationDescriptorFactory.createDescriptor();
    contributions = descriptor.getContributions();
    this.model = model;
  }

  public Object[] getChildren(Object parentElement)
  {
    if (parentElement instanceof IDSLabelDecoratorContribution)
    {
      IDSLabelDecoratorContribution contribution = (IDSLabelDecoratorContribution) parentElement;
      if (model.isChecked(contribution))
      {
        if (contribution.getChildren() != null)
        {
          return contribution.getChildren().toArray();
        }
      }
    }
    // Unchecked or childless contributions, and any other element, give null rather than an empty
    // array.
    return null;
  }

  public Object getParent(Object element)
  {
    // No parent links are given, so the viewer cannot reveal an element by walking up from it.
    return null;
  }

  public boolean hasChildren(Object element)
  {
    if (element instanceof IDSLabelDecoratorContribution)
    {
      IDSLabelDecoratorContribution contribution = (IDSLabelDecoratorContribution) element;
      if (model.isChecked(contribution))
      {
        if (contribution.getChildren() != null && !contribution.getChildren().isEmpty())
        {
          return true;
        }
      }
    }
    return false;
  }

  public Object[] getElements(Object inputElement)
  {
    if (contributions != null)
    {
      // The input element is ignored; the roots come from the descriptor list captured in the
      // constructor.
      return contributions.toArray();
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IContentProvider#dispose()
   */
  public void dispose()
  {
    contributions = null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse .jface.viewers.Viewer, java.lang.Object,
   * java.lang.Object)
   */
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
    // Nothing to do here
  }

}
