/*
 * Drives the datasource registration wizard from its DBMS-specific second page through to Finish
 * or Test Connection, for PostgreSQL, the generic JDBC page, InterBase, Oracle, MySQL and Sybase.
 * Each test starts from an empty catalog, and openOn builds a wizard for one server type, opens it
 * in a dialog and returns the type's second page. Results are read back from the page controls,
 * the wizard's datasource, the reread catalog and the explorer tree. Message boxes and sub-dialogs
 * are answered by handlers that are armed before the button that opens them is pressed.
 * closeWizard closes whatever dialog is still open.
 */
package com.lanronia.common.datasource.explorer.tests;

import static com.lanronia.common.datasource.explorer.tests.TestSupport.answer;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.button;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.controls;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.press;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.select;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.text;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.whenDialogOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanronia.common.datasource.explorer.ui.wizards.registration.DatasourceRegistrationWizard;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationMySQLPage2;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.JdbcDriverManager;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.framework.emf.EmfServerManager;

import java.net.ServerSocket;
import java.util.Arrays;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Registering a datasource through the wizard's DBMS pages, and testing connections there. */
public class RegistrationWizardTest {

	/**
	 * Both fields refer to the most recently opened wizard; a test that opens a second one
	 * replaces them.
	 */
	private DatasourceRegistrationWizard wizard;
	private WizardDialog dialog;

	@Before
	public void emptyCatalog() throws Exception {
		TestSupport.emptyCatalog();
	}

	@After
	public void closeWizard() {
		// Finish may already have disposed the shell, so the dialog is closed only while it is
		// still showing.
		if (dialog != null && dialog.getShell() != null && !dialog.getShell().isDisposed()) {
			dialog.close();
		}
	}

	/** Opens the wizard made for the type and, behind the licence check, goes on to the type's page 2. */
	private IWizardPage openOn(EnumServerType type) {
		wizard = new DatasourceRegistrationWizard(type);
		dialog = new WizardDialog(TestSupport.workbenchShell(), wizard);
		TestSupport.open(dialog);
		return TestSupport.chooseDbms(dialog, wizard, type);
	}

	private static Control page1Control(DatasourceRegistrationWizard wizard) {
		// Page 1 is the wizard's starting page; its controls hold the DBMS table and the group
		// tree.
		return wizard.getStartingPage().getControl();
	}

	/**
	 * Depth-first search that returns the first item whose text starts with the given text, so a
	 * decorated label such as a name followed by a count still matches. It returns null when
	 * nothing matches.
	 */
	private static TreeItem find(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().startsWith(text)) {
				return item;
			}
			TreeItem inner = find(item.getItems(), text);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	private static int closedPort() throws Exception {
		// Port 0 lets the system pick a free port. The socket is closed on leaving the block, so
		// nothing listens there and a connection to that port is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private void fillPostgres(IWizardPage page, String port) {
		// Host, port, default database and user for the PostgreSQL test server; no password is
		// entered.
		text(page.getControl(), "Host:").setText(TestSupport.pgHost());
		text(page.getControl(), "Port:").setText(port);
		text(page.getControl(), "Default database:").setText("test");
		text(page.getControl(), "User ID:").setText("postgres");
	}

	@Test
	public void aCustomPropertyRowMovedBySortingCanBeRemoved() throws Exception {
		fillPostgres(openOn(EnumServerType.POSTGRESQL), TestSupport.pgPort());
		press(dialog.getShell(), "Next >");
		// Next > leads to page 3, which holds the connection property table and its Add and Remove
		// buttons.
		Control page3 = dialog.getCurrentPage().getControl();
		TestSupport.Driven add = whenDialogOpens(shell -> {
			((Combo) TestSupport.field(shell, "Name")).setText("ApplicationName");
			text(shell, "Value").setText("wizard");
			press(shell, "OK");
		});
		// Add opens the property dialog that the handler above fills in; the new row is appended
		// after the existing one.
		press(page3, "Add...");
		add.check();
		Table options = controls(page3, Table.class).get(0);
		assertEquals(Arrays.asList("currentSchema", "ApplicationName"), TestSupport.texts(options.getItems()));
		// sorting by name moves the new row up
		options.getColumn(0).notifyListeners(SWT.Selection, new Event());
		// Sorting by name puts ApplicationName ahead of currentSchema, and the selection follows
		// the new row, so Remove acts on it.
		assertEquals("ApplicationName", options.getSelection()[0].getText());
		// Remove asks for confirmation, which is answered OK.
		TestSupport.Driven confirm = answer("OK");
		press(page3, "Remove");
		confirm.check();
		assertEquals(Arrays.asList("currentSchema"), TestSupport.texts(options.getItems()));
	}

	@Test
	public void aFailedInterBaseTestKeepsTheChosenDriver() throws Exception {
		JdbcDriverManager drivers = TestSupport.serverManager().getJdbcDriverManager();
		// A second driver of the Firebird type is added, so the InterBase page has more than one
		// driver to choose from.
		drivers.add(new JdbcDriver("Other Firebird Driver", "org.firebirdsql.jdbc.FBDriver", EnumServerType.FIREBIRD,
				drivers.getManagerClassLoaderSelector()));
		try {
			IWizardPage page2 = openOn(EnumServerType.INTERBASE);
			assertEquals("Firebird JDBC Driver", wizard.getDatasource().getDriver().getName());
			TestSupport.Driven box = answer("OK");
			press(page2.getControl(), "Test Connection");
			String failure = box.check().toString();
			// The connection is expected to fail here; afterwards the chosen driver must still be
			// the one picked when the page opened.
			assertTrue(failure, failure.contains("The connection failed"));
			assertEquals("Firebird JDBC Driver", wizard.getDatasource().getDriver().getName());
		} finally {
			// Removed in finally so the shared driver list is back as it was for later tests.
			drivers.remove(drivers.get("Other Firebird Driver"));
		}
	}

	@Test
	public void postgresRegisteredThroughItsPageAndFinishIsInCatalogAndTree() throws Exception {
		ServerFolder sales = TestSupport.serverManager().createServerFolder(null, "Sales");
		// The folder is created before the tree is rebuilt, so it appears in the group tree of
		// page 1.
		TestSupport.rebuildTree();
		IWizardPage page2 = openOn(EnumServerType.POSTGRESQL);
		Table dbmsTypes = controls(page1Control(wizard), Table.class).get(0);
		assertEquals("the licence check lists no DBMS", 0, dbmsTypes.getItemCount());
		// page 1's group tree: choose Sales
		Tree groups = controls(page1Control(wizard), Tree.class).get(0);
		select(find(groups.getItems(), "Sales"));

		fillPostgres(page2, TestSupport.pgPort());
		press(dialog.getShell(), "Next >");
		// Page 3 preselects the PostgreSQL driver.
		assertEquals("PostgreSQL JDBC Driver", ((Combo) TestSupport.field(dialog.getCurrentPage().getControl(), "JDBC driver:")).getText());
		dialog.updateButtons();
		assertTrue(button(dialog.getShell(), "Finish").isEnabled());
		press(dialog.getShell(), "Finish");
		// Gives any work started by Finish time to complete before the catalog and the tree are
		// inspected.
		TestSupport.spin(300);

		// With no alias entered, the stored alias is expected to be the host name.
		String name = TestSupport.pgHost();
		assertTrue("the wizard closes", dialog.getShell() == null || dialog.getShell().isDisposed());
		EmfServerManager reread = TestSupport.rereadCatalog();
		// The saved datasource is read from a fresh copy of the catalog, in the Sales subfolder.
		// Its port, default database option, user and driver name are compared with what the pages
		// held.
		ServerIdentifier stored = reread.getServers(reread.getRootFolder().getSubFolder("Sales")).get(0);
		assertEquals(name, stored.getAlias());
		assertEquals(EnumServerType.POSTGRESQL, stored.getServerType());
		assertEquals(TestSupport.pgPort(), stored.getServerPort());
		assertEquals("test", stored.getServerOptions().getServerOption("DefaultDatabase").getValue());
		assertEquals("postgres", stored.getUserName());
		assertEquals("PostgreSQL JDBC Driver", stored.getJdbcDriverName());
		// The live server manager must place the new datasource in the same Sales folder object.
		assertEquals(sales, TestSupport.serverManager().getServerFolder(TestSupport.serverManager().getServer(name)));

		CommonNavigator view = TestSupport.showView();
		view.getCommonViewer().expandAll();
		TestSupport.spin(300);
		TreeItem salesNode = find(view.getCommonViewer().getTree().getItems(), "Sales");
		assertNotNull(salesNode);
		// The datasource shows as the first child of the Sales node.
		assertEquals(name, salesNode.getItems()[0].getText());
	}

	@Test
	public void badPortKeepsFinishOffAndANameTakenMeanwhileIsReportedAtFinish() throws Exception {
		IWizardPage page2 = openOn(EnumServerType.POSTGRESQL);
		// "54x" is not a number, so page 2 shows the port error and Finish stays disabled.
		fillPostgres(page2, "54x");
		dialog.updateButtons();
		assertEquals("The port must be a positive number.", ((WizardPage) page2).getErrorMessage());
		assertFalse(button(dialog.getShell(), "Finish").isEnabled());

		text(page2.getControl(), "Port:").setText(TestSupport.pgPort());
		ServerFolder root = TestSupport.serverManager().getRootFolder();
		// A datasource whose alias is the PostgreSQL host is added behind the wizard's back, so
		// the alias the wizard would save is already taken when Finish is pressed.
		TestSupport.addDatasource(root, TestSupport.pgHost(), EnumServerType.POSTGRESQL, TestSupport.pgHost(), TestSupport.pgPort(), "test");
		TestSupport.Driven box = answer("OK");
		press(dialog.getShell(), "Finish");
		String error = box.check().toString();
		assertTrue(error, error.contains("The data source could not be saved."));
		assertFalse("the wizard stays open", dialog.getShell().isDisposed());
		// Only the datasource added directly sits in the root folder; the wizard saved nothing.
		assertEquals(1, TestSupport.serverManager().getServers(root).size());
	}

	@Test
	public void testConnectionOnThePagesAnswersSuccessOrTheDriversMessage() throws Exception {
		final IWizardPage postgres = openOn(EnumServerType.POSTGRESQL);
		fillPostgres(postgres, TestSupport.pgPort());
		TestSupport.Driven box = answer("OK");
		press(postgres.getControl(), "Test Connection");
		String success = box.check().toString();
		assertTrue(success, success.contains("The connection was successful."));

		// A free port with nothing listening, so the second test connection is refused and the
		// message names the host and the port.
		int port = closedPort();
		text(postgres.getControl(), "Port:").setText(String.valueOf(port));
		box = answer("OK");
		press(postgres.getControl(), "Test Connection");
		String failure = box.check().toString();
		assertTrue(failure, failure.contains("The connection failed: Connection to " + TestSupport.pgHost() + ":" + port + " refused"));
		// Closed before the next wizard opens, because openOn replaces the dialog field and only
		// the last dialog is closed after the test.
		dialog.close();

		// MariaDB through the generic JDBC page and its embedded driver
		final IWizardPage jdbc = openOn(EnumServerType.JDBC);
		// The generic page takes a driver choice and a full connection URL instead of separate
		// host and port fields.
		select((Combo) TestSupport.field(jdbc.getControl(), "JDBC driver:"), "MariaDB Generic JDBC Driver");
		text(jdbc.getControl(), "Connection URL:").setText("jdbc:mariadb://" + TestSupport.mysqlHost() + ":" + TestSupport.mysqlPort() + "/test");
		text(jdbc.getControl(), "User ID:").setText("root");
		box = answer("OK");
		press(jdbc.getControl(), "Test Connection");
		success = box.check().toString();
		assertTrue(success, success.contains("The connection was successful."));
	}

	@Test
	public void oraclePageGeneratesTheConnectDescriptorAndParsesItBack() throws Exception {
		IWizardPage oracle = openOn(EnumServerType.ORACLE);
		Control page = oracle.getControl();
		// Selects entering host, port and service details, from which the page builds a connect
		// descriptor in the multi-line text field.
		press(page, "Specify the connection details");
		text(page, "Host name:").setText("dbhost");
		text(page, "Port:").setText("1522");
		text(page, "SID or service name:").setText("orcl.example");
		text(page, "Instance name:").setText("inst1");
		// The descriptor field is the first multi-line Text on the page.
		Text descriptor = controls(page, Text.class).stream().filter(c -> (c.getStyle() & SWT.MULTI) != 0).findFirst().get();
		String generated = descriptor.getText();
		assertEquals("(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=dbhost)(PORT=1522))"
				+ "(CONNECT_DATA=(SERVICE_NAME=orcl.example)(INSTANCE_NAME=inst1)))", generated);

		// In descriptor mode, edits to the descriptor text update the separate fields.
		press(page, "Use a connect descriptor");
		// A descriptor with SID instead of SERVICE_NAME selects the SID option.
		descriptor.setText("(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=other)(PORT=1600))(CONNECT_DATA=(SID=XE)))");
		assertEquals("other", text(page, "Host name:").getText());
		assertTrue(button(page, "SID").getSelection());
		// Setting the generated descriptor back restores all four fields and the service-name
		// option. The datasource URL is then the thin-driver prefix followed by the descriptor.
		descriptor.setText(generated);
		assertEquals("dbhost", text(page, "Host name:").getText());
		assertEquals("1522", text(page, "Port:").getText());
		assertEquals("orcl.example", text(page, "SID or service name:").getText());
		assertEquals("inst1", text(page, "Instance name:").getText());
		assertTrue(button(page, "Service name").getSelection());
		assertEquals("jdbc:oracle:thin:@" + generated, wizard.getDatasource().getDynamicURL());
	}

	@Test
	public void mySqlPageMarksAnAllDigitPortTooLongForAnIntInvalidWhenMySqlIsChosen() {
		// Building the MySQL page needs a wizard, so one is opened on PostgreSQL and the MySQL
		// page is made separately on a spare composite.
		openOn(EnumServerType.POSTGRESQL);
		DatasourceRegistrationMySQLPage2 mysql = new DatasourceRegistrationMySQLPage2(wizard);
		mysql.createControl(new Composite(dialog.getShell(), SWT.NONE));
		// Eleven digits pass an all-digit check but exceed the int maximum of 2147483647, which
		// has ten digits, so the port cannot be parsed as an int.
		text(mysql.getControl(), "Port:").setText("99999999999");
		// The page is expected to validate the port when MySQL is selected.
		mysql.newDBMSSelected(EnumServerType.MYSQL);
		assertFalse(wizard.isPageValid(mysql));
	}

	@Test
	public void sybasePrincipalIsStoredAgainWhenTrustedConnectionIsTickedAgain() {
		Control page = openOn(EnumServerType.SYBASE).getControl();
		// The alias option is chosen first. Then trusted connection is ticked, the principal is
		// entered, and the box is cleared and ticked again.
		press(page, "Use a server alias");
		press(page, "Use trusted connection");
		text(page, "Server principal:").setText("sybase/dbhost@EXAMPLE.COM");
		press(page, "Use trusted connection");
		press(page, "Use trusted connection");
		// The principal entered before the box was cleared must be stored again once the box is
		// ticked a second time.
		assertEquals("sybase/dbhost@EXAMPLE.COM", wizard.getDatasource().getProperty("ServerPrincipal"));
	}
}
