/*
 * Checks that the view menu's Label Decorations dialog switches the datasource counts decorator
 * off and on again. It also checks that the shared image manager hands out a live image when a
 * decorated pair is asked for again after being released. The counts test builds a catalog with
 * one folder, shows the explorer and reads the first two tree labels after each switch. setCounts
 * drives the dialog through a handler that is set up before the dialog action runs. The decorator
 * state belongs to the whole workbench, so countsOn turns it back on after each test.
 */
package com.lanronia.common.datasource.explorer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.explorer.ui.views.decorator.DSDecorationsDialogAction;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.manager.ServerFolder;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Test;

/** The Label Decorations dialog of the view menu switches the group counts. */
public class LabelDecorationsTest {

	private static final String COUNTS = "com.lanronia.common.datasource.explorer.datasourceDecorator";

	/**
	 * Runs even when an assertion fails between the two switches, so later tests still see the
	 * counts.
	 */
	@After
	public void countsOn() throws Exception {
		PlatformUI.getWorkbench().getDecoratorManager().setEnabled(COUNTS, true);
	}

	/** Ticks or clears "Datasource counts" in the dialog and presses OK. */
	private static void setCounts(boolean on) throws Throwable {
		// The handler is prepared before run is called, because run is what opens the dialog.
		TestSupport.Driven driven = TestSupport.whenDialogOpens(shell -> {
			Tree tree = TestSupport.controls(shell, Tree.class).get(0);
			TestSupport.tick(TestSupport.item(tree.getItems(), "Datasource counts"), on);
			TestSupport.press(shell, "OK");
		});
		new DSDecorationsDialogAction().run(null);
		driven.check();
	}

	/** The texts of the group items, once the labels (decorated a moment later) show the expected ones. */
	private static String texts(CommonNavigator view, String expected) {
		String texts = null;
		// Decoration is applied a moment after the tree is built, so the labels are polled every
		// 100 ms until they match, giving up after 30 reads (about 3 seconds). The loop runs at
		// least once because texts starts as null. The last read is returned even when it never
		// matched, so the assertion shows the actual labels.
		for (int i = 0; i < 30 && !expected.equals(texts); i++) {
			TestSupport.spin(100);
			TreeItem root = view.getCommonViewer().getTree().getItem(0);
			texts = root.getText() + " / " + root.getItem(0).getText();
		}
		return texts;
	}

	@Test
	public void datasourceCountsGoAndComeBack() throws Throwable {
		TestSupport.emptyCatalog();
		ServerFolder sales = TestSupport.serverManager().createServerFolder(TestSupport.serverManager().getRootFolder(), "Sales");
		TestSupport.addDatasource(sales, "Orders", EnumServerType.MYSQL, TestSupport.mysqlHost(), TestSupport.mysqlPort(), "test");
		TestSupport.rebuildTree();
		CommonNavigator view = TestSupport.showView();
		view.getCommonViewer().expandAll();
		// One datasource in Sales gives a count of 1 on both the root and the group.
		assertEquals("Datasources (1) / Sales (1)", texts(view, "Datasources (1) / Sales (1)"));

		setCounts(false);
		assertEquals(false, PlatformUI.getWorkbench().getDecoratorManager().getEnabled(COUNTS));
		assertEquals("Datasources / Sales", texts(view, "Datasources / Sales"));

		setCounts(true);
		assertEquals("Datasources (1) / Sales (1)", texts(view, "Datasources (1) / Sales (1)"));
	}

	@Test
	public void imageDecoratedAgainAfterItsLastUserLeftIsNotDisposed() {
		Image base = new Image(Display.getCurrent(), 16, 16);
		Image decorator = new Image(Display.getCurrent(), 8, 8);
		try {
			ETImageManager images = ETImageManager.getInstance();
			images.unregisterImage(images.decorateImage(base, decorator));
			Image again = images.decorateImage(base, decorator);
			// Releasing the only user of the decorated image and then asking for the same base and
			// decorator again must not hand back a disposed image.
			assertFalse(again.isDisposed());
			images.unregisterImage(again);
		} finally {
			// The test created both images itself, so it disposes them whatever the outcome.
			base.dispose();
			decorator.dispose();
		}
	}
}
