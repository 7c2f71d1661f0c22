/*
 * Supplies the decorator contributions listed in the decorations dialog.
 */
package com.lanronia.common.datasource.explorer.ui.views.decorator;

import java.util.List;

public interface IDSDecorationDescriptor
{
  public List<IDSLabelDecoratorContribution> getContributions();

}
