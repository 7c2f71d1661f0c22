/*
 * A label decorator that leaves every element unchanged: it adds no image overlay, returns the
 * text as given, keeps no listeners, and reports that no property change affects labels.
 */
package com.lanronia.common.datasource.explorer.ui.views.decorator;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class DataSourceDecorator implements ILabelDecorator
{
  public static final String ID = "com.lanronia.common.datasource.explorer.datasourceDecorator"; //$NON-NLS-1$

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image,
   * java.lang.Object)
   */
  public Image decorateImage(Image image, Object element)
  {
    // Returning null tells the viewer to keep the undecorated image.
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String, java.lang.Object)
   */
  public String decorateText(String text, Object element)
  {
    // The text comes back unchanged, so the label stays exactly as the base provider produced it.
    return text;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener (org.eclipse.jface.viewers.ILabelProviderListener)
   */
  public void addListener(ILabelProviderListener listener)
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
   */
  public void dispose()
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang .Object,
   * java.lang.String)
   */
  public boolean isLabelProperty(Object element, String property)
  {
    // False means no property change ever forces a relabel through this decorator.
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener (org.eclipse.jface.viewers.ILabelProviderListener)
   */
  public void removeListener(ILabelProviderListener listener)
  {
  }
}
