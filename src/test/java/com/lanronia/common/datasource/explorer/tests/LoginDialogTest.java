/*
 * Exercises the login wizard dialog that ETRegistrationManager creates for a datasource that is
 * already registered, and its saveDatasourceOptions call. Each test starts from an empty catalog
 * holding a PostgreSQL datasource and a MySQL-type datasource in the root folder. openLogin opens
 * the dialog without blocking and fills in the user and password fields, and the test then presses
 * buttons. Stored results are checked through reloaded, which rereads the catalog, so the
 * assertions see what was persisted rather than the objects in memory.
 */
package com.lanronia.common.datasource.explorer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanronia.common.datasource.core.ETDatasourceManager;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.manager.ETRegistrationManager;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;

import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The login dialog that IETRegistrationManager offers to other plug-ins. */
public class LoginDialogTest {

	private IETDatasource postgres;
	private IETDatasource mariadb;
	/**
	 * Holds only the most recently opened dialog; closeDialog closes that one.
	 */
	private WizardDialog dialog;

	@Before
	public void registerDatasources() throws Exception {
		TestSupport.emptyCatalog();
		postgres = ETDatasourceManager.getInstance().getDatasource(TestSupport.addDatasource(TestSupport.serverManager().getRootFolder(),
				"Billing", EnumServerType.POSTGRESQL, TestSupport.pgHost(), TestSupport.pgPort(), "test"));
		mariadb = ETDatasourceManager.getInstance().getDatasource(TestSupport.addDatasource(TestSupport.serverManager().getRootFolder(),
				"Shop", EnumServerType.MYSQL, TestSupport.mysqlHost(), TestSupport.mysqlPort(), "test"));
	}

	@After
	public void closeDialog() {
		if (dialog != null) {
			dialog.close();
		}
	}

	private Shell openLogin(IETDatasource datasource, String user, String password) {
		dialog = new ETRegistrationManager().createLoginDialog(TestSupport.workbenchShell(), datasource, null);
		// Without this, open would not return until the dialog closed, and the fields could not be
		// filled.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		TestSupport.text(shell, "User name:").setText(user);
		TestSupport.text(shell, "Password:").setText(password);
		return shell;
	}

	private static ServerIdentifier reloaded(IETDatasource datasource) {
		// The datasource is looked up in the reread catalog by its unique identifier, not by its
		// name.
		return TestSupport.rereadCatalog().getServerByUniqueId(datasource.getUniqueIdentifier());
	}

	@Test
	public void testButtonConnectsWithRightPasswordAndReportsWrongOne() {
		Shell shell = openLogin(postgres, "postgres", "");
		assertEquals("Connect to Billing", shell.getText());
		// The message box answer is armed before the button is pressed, since pressing Test
		// Connection opens the box.
		TestSupport.Driven box = TestSupport.answer("OK");
		TestSupport.press(shell, "Test Connection");
		List<String> success = box.check();
		assertTrue(success.toString(), success.contains("The connection was successful."));
		// Closed here because the next openLogin replaces the dialog field, and only the last
		// dialog is closed after the test.
		dialog.close();

		shell = openLogin(mariadb, "root", "wrong");
		box = TestSupport.answer("OK");
		TestSupport.press(shell, "Test Connection");
		List<String> failure = box.check();
		// The wrong password must produce the failure prefix together with the server's own
		// access-denied text.
		assertTrue(failure.toString(), failure.toString().contains("The connection failed: ") && failure.toString().contains("Access denied"));
	}

	@Test
	public void finishSavesCredentialsReadBackAfterReload() {
		Shell shell = openLogin(postgres, "reporter", "s3cret");
		TestSupport.press(shell, "Finish");
		// Finish closes the dialog, which disposes its shell.
		assertTrue(shell.isDisposed());
		ServerIdentifier stored = reloaded(postgres);
		assertEquals("reporter", stored.getUserName());
		assertEquals("s3cret", stored.getPassword());
	}

	@Test
	public void finishKeepsStoredTrustedConnection() {
		((ServerIdentifier) mariadb.getData()).setTrustedConnection(1);
		// The trusted-connection flag is saved before the dialog opens, so the assertion shows
		// whether Finish keeps a stored value that the dialog does not show.
		TestSupport.serverManager().save();
		TestSupport.press(openLogin(mariadb, "root", "pw"), "Finish");
		assertEquals(1, reloaded(mariadb).getTrustedConnection());
	}

	@Test
	public void saveDatasourceOptionsStoresCredentialsInCatalog() {
		mariadb.setUsername("reader");
		mariadb.setPassword("pw");
		mariadb.setAutoConnect(false);
		// No dialog is opened; the options set on the datasource are written straight to the
		// catalog.
		new ETRegistrationManager().saveDatasourceOptions(mariadb);
		ServerIdentifier stored = reloaded(mariadb);
		assertEquals("reader", stored.getUserName());
		assertEquals("pw", stored.getPassword());
		assertEquals(false, stored.getAutoConnect());
	}
}
