package com.lanronia.common.datasource.explorer.ui.views.decorator;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.navigator.CommonNavigator;

public interface IDSLabelDecoratorContribution
{

  /**
   * Called before the enabled state is read or written; a null navigator leaves the contribution
   * inactive.
   */
  void init(CommonNavigator navigator);

  /**
   * List of sub contributions of this contribution
   */
  List<IDSLabelDecoratorContribution> getChildren();

  /**
   * The icon to be displayed on the dialog
   */
  Image getImage();

  /**
   * The name to be displayed on the dialog
   */
  String getName();

  /**
   * Determines whether or not this label is enabled
   */
  boolean isEnabled();

  /**
   * Sets the value of the contribution as enabled or disabled
   */
  void setEnabled(boolean enabled);
}
