package com.lanronia.common.datasource.explorer;

import com.lanronia.common.datasource.explorer.images.ETImageManager;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.lanronia.common.datasource.explorer"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start has succeeded.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Images are disposed first, while the shared instance and the bundle are still there.
		ETImageManager.getInstance().disposeImages();
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
