/*
 * Represents a boolean plugin preference as a leaf row in the decorations dialog. Its state is the
 * preference store value under the given key, and setting it also saves the plugin's preferences
 * so the change persists. Without a preference store it reads false and ignores writes.
 */
package com.lanronia.common.datasource.explorer.ui.views.decorator;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DSLabelDecoratorPreference implements IDSLabelDecoratorContribution
{
  private String name;
  private String prefKey;
  private AbstractUIPlugin activator;
  private Image icon;

  public DSLabelDecoratorPreference(String name, String preferenceKey, AbstractUIPlugin activator, Image icon)
  {
    this.name = name;
    this.prefKey = preferenceKey;
    this.activator = activator;
    this.icon = icon;
  }

  public void init(CommonNavigator navigator)
  {
    // nothing to do here
  }

  public List<IDSLabelDecoratorContribution> getChildren()
  {
    // Null, not an empty list; callers check for null before iterating.
    return null;
  }

  public Image getImage()
  {
    return icon;
  }

  public String getName()
  {
    return name;
  }

  public boolean isEnabled()
  {
    if (activator.getPreferenceStore() != null)
    {
      return activator.getPreferenceStore().getBoolean(prefKey);
    }
    return false;
  }

  public void setEnabled(boolean value)
  {
    if (activator.getPreferenceStore() != null)
    {
      activator.getPreferenceStore().setValue(prefKey, value);
      activator.savePluginPreferences();
    }
  }
}
