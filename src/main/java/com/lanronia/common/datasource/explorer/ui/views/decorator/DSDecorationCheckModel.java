/*
 * Holds the checked state of each decorator contribution for one dialog session. It is seeded from
 * isEnabled() of every top-level contribution and of its direct children. The check listener
 * updates it, and the tree content provider reads it to decide which rows can expand.
 */
package com.lanronia.common.datasource.explorer.ui.views.decorator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DSDecorationCheckModel
{
  private Map<IDSLabelDecoratorContribution, Boolean> cache;

  public DSDecorationCheckModel(List<IDSLabelDecoratorContribution> contributions)
  {
    cache = new HashMap<IDSLabelDecoratorContribution, Boolean>();
    initMap(contributions);
  }

  private void initMap(List<IDSLabelDecoratorContribution> contributions)
  {
    for (IDSLabelDecoratorContribution contribution : contributions)
    {
      cache.put(contribution, new Boolean(contribution.isEnabled()));
      // Preference rows return null children, so only one level below the top is seeded.
      if (contribution.getChildren() != null)
      {
        for (IDSLabelDecoratorContribution child : contribution.getChildren())
        {
          cache.put(child, new Boolean(child.isEnabled()));
        }
      }
    }
  }

  public boolean isChecked(IDSLabelDecoratorContribution contribution)
  {
    Boolean checked = cache.get(contribution);
    // A contribution that was never seeded or set counts as unchecked.
    if (checked != null && checked.booleanValue() == true)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public void setChecked(IDSLabelDecoratorContribution contribution, boolean checked)
  {
    cache.put(contribution, new Boolean(checked));
  }
}
