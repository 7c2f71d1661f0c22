/*
 * Labels each decorations dialog row with the contribution's name and image, returns null for
 * anything else, and keeps no listeners or resources.
 */
package com.lanronia.common.datasource.explorer.ui.views.decorator;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class DecorationTreeLabelProvider implements ILabelProvider
{

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
   */
  public Image getImage(Object element)
  {
    if (element instanceof IDSLabelDecoratorContribution)
    {
      IDSLabelDecoratorContribution contribution = (IDSLabelDecoratorContribution) element;
      // The image belongs to the contribution, so this provider must not dispose it; top-level
      // rows have none, and preference rows use the descriptor's cached icon.
      return contribution.getImage();
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
   */
  public String getText(Object element)
  {
    if (element instanceof IDSLabelDecoratorContribution)
    {
      IDSLabelDecoratorContribution contribution = (IDSLabelDecoratorContribution) element;
      // Top-level names come from the decorator's label attribute and may be null when that
      // attribute is absent.
      return contribution.getName();
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener (org.eclipse.jface.viewers.ILabelProviderListener)
   */
  public void addListener(ILabelProviderListener listener)
  {
    // Nothing to do here
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
   */
  public void dispose()
  {
    // Nothing to do here
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang .Object, java.lang.String)
   */
  public boolean isLabelProperty(Object element, String property)
  {
    // Any property change on a contribution counts as affecting its label, so property-based
    // viewer updates always relabel these rows.
    return (element instanceof IDSLabelDecoratorContribution);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener (org.eclipse.jface.viewers.ILabelProviderListener)
   */
  public void removeListener(ILabelProviderListener listener)
  {
    // Nothing to do here
  }
}
