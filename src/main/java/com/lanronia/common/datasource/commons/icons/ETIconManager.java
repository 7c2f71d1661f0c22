/*
 * Keeps one lazily built ImageRegistry holding a descriptor for each ETSharedImageEnum constant,
 * keyed by the constant's name and located in this bundle. Both lookups go through getRegistry, so
 * callers need no set-up call.
 */
package com.lanronia.common.datasource.commons.icons;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.FrameworkUtil;

/**
 * Shared images, created once and disposed with the display.
 */
public class ETIconManager {

	private static ImageRegistry registry;

	private ETIconManager() {
	}

	/**
	 * Synchronized so two first callers cannot build two registries; images created from it are
	 * tied to the default display.
	 */
	private static synchronized ImageRegistry getRegistry() {
		if (registry == null) {
			registry = new ImageRegistry(Display.getDefault());
			for (ETSharedImageEnum image : ETSharedImageEnum.values()) {
				registry.put(image.name(), AbstractUIPlugin.imageDescriptorFromPlugin(
						FrameworkUtil.getBundle(ETIconManager.class).getSymbolicName(), image.getImageFile()));
			}
		}
		return registry;
	}

	public static Image getSharedCachedImage(ETSharedImageEnum image) {
		return getRegistry().get(image.name());
	}

	public static ImageDescriptor getSharedCachedImageDescriptor(ETSharedImageEnum image) {
		return getRegistry().getDescriptor(image.name());
	}
}
