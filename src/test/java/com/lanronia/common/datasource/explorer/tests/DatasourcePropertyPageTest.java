/*
 * Opens the Datasource property page on a registered PostgreSQL datasource without blocking, then
 * drives its fields. It checks that name, host and port are saved to the stored catalog and the
 * tree, that Test Connection reports both success and failure, and that the fields are disabled
 * while the datasource is marked connected.
 */
package com.lanronia.common.datasource.explorer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;

import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Datasource property page of a registered datasource. */
public class DatasourcePropertyPageTest {

	/**
	 * Passed to createPropertyDialogOn so the dialog opens on this page.
	 */
	static final String PAGE_ID = "com.lanronia.common.datasource.explorer.datasourcePropertyPage";

	private ServerIdentifier server;
	private PreferenceDialog dialog;

	@Before
	public void registerDatasource() throws Exception {
		TestSupport.emptyCatalog();
		// db.invalid lies under the reserved .invalid domain, and neither it nor port 1 can be
		// reached, so tests that need a working connection type in the real host and port first.
		server = TestSupport.addDatasource(TestSupport.serverManager().getRootFolder(), "Inventory", EnumServerType.POSTGRESQL,
				"db.invalid", "1", "test");
		// Set after creation and then saved, so the stored entry carries the user too.
		server.setUserName("postgres");
		TestSupport.serverManager().save();
		TestSupport.rebuildTree();
	}

	@After
	public void closeDialog() {
		// Clears the connected flag that the read-only test sets.
		server.setConnected(false);
		if (dialog != null) {
			dialog.close();
		}
	}

	private Shell openPage() {
		IETDatasourceNode node = TestSupport.child(TestSupport.displayRoot(), "Inventory");
		dialog = PreferencesUtil.createPropertyDialogOn(TestSupport.workbenchShell(), node, PAGE_ID, null, null);
		// A non-blocking open returns at once, so the test can fill in the shell; spin lets the
		// page finish building.
		dialog.setBlockOnOpen(false);
		dialog.open();
		TestSupport.spin(200);
		return dialog.getShell();
	}

	@Test
	public void okSavesNameHostAndPortToCatalogAndTree() throws Exception {
		Shell shell = openPage();
		TestSupport.text(shell, "Data source name:").setText("Inventory PG");
		TestSupport.text(shell, "Host:").setText(TestSupport.pgHost());
		TestSupport.text(shell, "Port:").setText(TestSupport.pgPort());
		TestSupport.press(shell, "Apply and Close");
		TestSupport.spin(300);
		assertTrue(shell.isDisposed());

		// Read through a new manager, so these values come from the stored catalog.
		ServerIdentifier stored = TestSupport.rereadCatalog().getServerByUniqueId(server.getUniqueIdentifier());
		assertEquals("Inventory PG", stored.getAlias());
		assertEquals(TestSupport.pgHost(), stored.getServerName());
		assertEquals(TestSupport.pgPort(), stored.getServerPort());

		CommonNavigator view = TestSupport.showView();
		view.getCommonViewer().expandAll();
		TestSupport.spin(200);
		TreeItem displayRoot = view.getCommonViewer().getTree().getItem(0);
		// Inventory is the only datasource, so it is the first child of the root item.
		assertEquals("Inventory PG", displayRoot.getItem(0).getText());
	}

	@Test
	public void testConnectionButtonReportsSuccessAndFailure() throws Exception {
		Shell shell = openPage();
		TestSupport.text(shell, "Host:").setText(TestSupport.pgHost());
		TestSupport.text(shell, "Port:").setText(TestSupport.pgPort());
		// Arranged before the press; check() returns the texts the message box showed.
		TestSupport.Driven box = TestSupport.answer("OK");
		TestSupport.press(shell, "Test Connection");
		List<String> success = box.check();
		assertTrue(success.toString(), success.contains("The connection was successful."));

		// Port 1 gives no connection, so the same button now reports a failure.
		TestSupport.text(shell, "Port:").setText("1");
		box = TestSupport.answer("OK");
		TestSupport.press(shell, "Test Connection");
		List<String> failure = box.check();
		assertTrue(failure.toString(), failure.toString().contains("The connection failed: "));
	}

	@Test
	public void pageIsReadOnlyWhileConnected() throws Exception {
		// Set before the page opens, so the page is built with its fields disabled.
		server.setConnected(true);
		Shell shell = openPage();
		assertFalse(TestSupport.text(shell, "Host:").isEnabled());
		assertFalse(TestSupport.text(shell, "Data source name:").isEnabled());
		assertFalse(TestSupport.text(shell, "User ID:").isEnabled());
	}
}
