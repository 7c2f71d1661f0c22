/*
 * Checks that the explorer bundle is installed and active, that its view id is found in the
 * workbench view registry, and that a product is defined for the running platform.
 */
package com.lanronia.common.datasource.explorer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceExplorerView;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** The plug-in starts in the IDE and its view is registered. */
public class PluginStartTest {

	@Test
	public void bundleIsActiveAndViewRegistered() {
		Bundle bundle = Platform.getBundle("com.lanronia.common.datasource.explorer");
		// A null bundle means the plug-in is not installed in the test runtime.
		assertNotNull(bundle);
		assertNotNull(PlatformUI.getWorkbench().getViewRegistry().find(ETDatasourceExplorerView.VIEW_ID));
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertNotNull(Platform.getProduct());
	}
}
