/*
 * Builds the decorations dialog's contribution list by scanning every extension of the workbench
 * decorator point. It keeps only decorators aimed at the data source node type, named either in
 * their objectClass attribute or in an objectClass test nested in their first enablement element.
 * Each kept decorator becomes a top-level row whose children are preference toggles built from its
 * sub-elements. The list is built once and cached. Icons load from the contributing bundle, are
 * cached by path, and are released by dispose().
 */
package com.lanronia.common.datasource.explorer.ui.views.decorator;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.views.decorator.api.IDSDecoratorPrferenceActivatorProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DSDecorationDescriptor implements IDSDecorationDescriptor
{
  private static final String ICON = "icon"; //$NON-NLS-1$
  private static final String ID = "id"; //$NON-NLS-1$
  private static final String NAME = "name"; //$NON-NLS-1$
  private static final String LABEL = "label"; //$NON-NLS-1$
  private static final String ENABLEMENT = "enablement"; //$NON-NLS-1$
  private static final String OBJECTCLASS = "objectClass"; //$NON-NLS-1$
  private static final String DECORATION_POINT_ID = "org.eclipse.ui.decorators"; //$NON-NLS-1$
  private static final String ACTIVATOR = "activatorProvider"; //$NON-NLS-1$
  private static final String PREFERENCE_KEY = "preferenceKey"; //$NON-NLS-1$

  private static final Logger LOG = Logger.getLogger(DSDecorationDescriptor.class);

  /**
   * Null until the first getContributions() call builds it; later calls return the same list
   * without rereading the registry.
   */
  private List<IDSLabelDecoratorContribution> contributions;
  /**
   * Keyed by the icon path alone, so two bundles naming the same path share one image.
   */
  private Map<String, Image> imageCache = new HashMap<String, Image>();

  public DSDecorationDescriptor()
  {
  }

  public List<IDSLabelDecoratorContribution> getContributions()
  {
    if (contributions == null)
    {
      contributions = new ArrayList<IDSLabelDecoratorContribution>();
      IConfigurationElement[] decoratorElements = Platform.getExtensionRegistry().getConfigurationElementsFor(
        DECORATION_POINT_ID);
      if (decoratorElements != null)
      {
        for (IConfigurationElement element : decoratorElements)
        {
          String id = element.getAttribute(ID);
          String contributionName = element.getAttribute(LABEL);
          // If the objectClass attribute is not the data source node, look for it in the enablement tag
          String objectClassName = element.getAttribute(OBJECTCLASS);
          // A decorator whose objectClass is absent or names some other type is kept only if its
          // enablement expression tests for the data source node; otherwise the name stays empty
          // and the check below drops it.
          if (!IETDatasourceNode.class.getCanonicalName().equals(objectClassName))
          {
            objectClassName = ""; //$NON-NLS-1$
            IConfigurationElement[] enablement = element.getChildren(ENABLEMENT);
            if (enablement.length > 0)
            {
              objectClassName = getObjectClass(enablement[0]);
            }
          }
          // The id is required because enabled state is read and written through the decorator
          // manager by this id.
          if (id != null && StringUtils.isNotEmpty(objectClassName))
          {
            DSLabelDecoratorContribution contribution = new DSLabelDecoratorContribution(contributionName, id, null);
            contributions.add(contribution);
            // Each child element is tried on its own: one whose activator provider cannot be
            // created is logged and skipped without affecting the rest.
            for (IConfigurationElement subElement : element.getChildren())
            {
              try
              {
                String name = subElement.getAttribute(NAME);
                String preferenceKey = subElement.getAttribute(PREFERENCE_KEY);
                String icon = subElement.getAttribute(ICON);
                Object providerObject = subElement.createExecutableExtension(ACTIVATOR);

                if (providerObject instanceof IDSDecoratorPrferenceActivatorProvider)
                {
                  AbstractUIPlugin activator = ((IDSDecoratorPrferenceActivatorProvider) providerObject)
                    .getDefaultActivatorInstance();
                  Image image = getIcon(icon, subElement.getContributor().getName());

                  // A row missing any of these four values is dropped without logging.
                  if (name != null && preferenceKey != null && image != null && activator != null)
                  {
                    contribution.getChildren().add(new DSLabelDecoratorPreference(name, preferenceKey, activator, image));
                  }
                }
              }
              catch (Exception e)
              {
                LOG.error(e.getLocalizedMessage(), e);
              }
            }
          }
        }
      }
    }
    return contributions;
  }

  /**
   * Retrieves the object class name for the data source in the enablement tag.
   * Returns an empty string if it is not the data source node class.
   */
  private String getObjectClass(IConfigurationElement config)
  {
    String name = ""; //$NON-NLS-1$
    if (config.getName().equals(OBJECTCLASS))
    {
      name = config.getAttribute(NAME);
      if (!IETDatasourceNode.class.getCanonicalName().equals(name))
      {
        return ""; //$NON-NLS-1$
      }
    }
    else
    {
      // Any other element, such as a composite expression, is searched depth-first, stopping at
      // the first descendant whose objectClass test names the node class.
      IConfigurationElement[] children = config.getChildren();
      for (IConfigurationElement element : children)
      {
        name = getObjectClass(element);
        if (StringUtils.isNotEmpty(name))
        {
          break;
        }
      }
    }
    return name;
  }

  private Image getIcon(String icon, String contributor)
  {
    Image image = null;
    if (icon != null)
    {
      image = imageCache.get(icon);
      // A cached image that has been disposed is reloaded instead of returned.
      if (image == null || image.isDisposed())
      {
        Path iconPath = new Path(icon);
        // A path not found in the contributing bundle gives a null URL and therefore a null image,
        // which makes the caller drop that row.
        URL iconURL = FileLocator.find(Platform.getBundle(contributor), iconPath, null);
        if (iconURL != null)
        {
          image = ImageDescriptor.createFromURL(iconURL).createImage();
          imageCache.put(icon, image);
        }
      }
    }
    return image;
  }

  /**
   * The preference rows hold these same Image objects, so they are disposed along with the cache.
   */
  public void dispose()
  {
    for (Image image : imageCache.values())
    {
      if (image != null && !image.isDisposed())
      {
        image.dispose();
      }
    }
    imageCache.clear();
  }
}
