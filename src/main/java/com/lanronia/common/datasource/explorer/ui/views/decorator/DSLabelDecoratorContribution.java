/*
 * Represents one registered workbench decorator in the dialog, with preference toggles as mutable
 * children. Its enabled state is not stored here; it is read from and written to the workbench
 * decorator manager under the decorator's id. That manager is obtained only by init() with a
 * non-null navigator, and before that isEnabled() reports false and setEnabled() does nothing.
 */
package com.lanronia.common.datasource.explorer.ui.views.decorator;

import com.lanronia.common.datasource.explorer.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.navigator.CommonNavigator;

public class DSLabelDecoratorContribution implements IDSLabelDecoratorContribution
{
  private String id;
  private Image icon;
  private List<IDSLabelDecoratorContribution> children;
  private String name;
  /**
   * Set by init and kept, so a later init with null does not clear it.
   */
  private IDecoratorManager manager;

  public DSLabelDecoratorContribution(String name, String id, Image icon)
  {
    this.name = name;
    this.id = id;
    this.icon = icon;
    // A fresh mutable list that the descriptor fills with preference rows after construction;
    // never null, unlike a preference's children.
    children = new ArrayList<IDSLabelDecoratorContribution>();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanronia.common.datasource.explorer.ui.views.decorator.IDSLabelDecoratorContribution# init(org.eclipse.ui.navigator.CommonNavigator)
   */
  public void init(CommonNavigator navigator)
  {
    if (navigator != null)
    {
      manager = Activator.getDefault().getWorkbench().getDecoratorManager();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanronia.common.datasource.explorer.ui.views.decorator.IDSLabelDecoratorContribution#getChildren()
   */
  public List<IDSLabelDecoratorContribution> getChildren()
  {
    return children;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanronia.common.datasource.explorer.ui.views.decorator.IDSLabelDecoratorContribution#getImage()
   */
  public Image getImage()
  {
    return icon;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanronia.common.datasource.explorer.ui.views.decorator.IDSLabelDecoratorContribution#getName()
   */
  public String getName()
  {
    return name;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanronia.common.datasource.explorer.ui.views.decorator.IDSLabelDecoratorContribution#isEnabled()
   */
  public boolean isEnabled()
  {
    if (manager != null)
    {
      return manager.getEnabled(this.id);
    }
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanronia.common.datasource.explorer.ui.views.decorator.IDSLabelDecoratorContribution#setEnabled(boolean)
   */
  public void setEnabled(boolean value)
  {
    if (manager != null)
    {
      try
      {
        // A CoreException leaves the decorator's state unchanged and is not reported to the
        // caller.
        manager.setEnabled(this.id, value);
      }
      catch (CoreException e)
      {
        // ignored
      }
    }
  }
}
