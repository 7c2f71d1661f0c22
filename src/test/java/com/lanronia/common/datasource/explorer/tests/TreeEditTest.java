package com.lanronia.common.datasource.explorer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanronia.common.datasource.core.ETDatasourceManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.actions.ETCreateDataSourceGroupAction;
import com.lanronia.common.datasource.explorer.dnd.ETDatasourceDropAdapterAssistant;
import com.lanronia.common.datasource.explorer.ui.tree.ETNodeFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.framework.emf.EmfServerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;

/**
 * Issue 4: editing the tree through the view's context menu, its toolbar, the global keys, the Move
 * wizard and drag and drop; each change shows in the tree and is kept in the catalog file.
 */
public class TreeEditTest {

	private CommonNavigator view;
	private ServerIdentifier orders;
	/** Failures met while answering a dialog, reported by the test after the dialog closed. */
	private final List<Throwable> dialogFailures = new ArrayList<Throwable>();

	@Before
	public void writeCatalog() throws Exception {
		TestSupport.emptyCatalog();
		EmfServerManager manager = TestSupport.serverManager();
		ServerFolder root = manager.getRootFolder();
		ServerFolder sales = manager.createServerFolder(root, "Sales");
		ServerFolder reporting = manager.createServerFolder(sales, "Reporting");
		manager.createServerFolder(root, "Archive");
		TestSupport.addDatasource(root, "Local Postgres", EnumServerType.POSTGRESQL, TestSupport.pgHost(), TestSupport.pgPort(), "test");
		orders = TestSupport.addDatasource(sales, "Orders", EnumServerType.MYSQL, TestSupport.mysqlHost(), TestSupport.mysqlPort(), "test");
		TestSupport.addDatasource(reporting, "Warehouse", EnumServerType.POSTGRESQL, TestSupport.pgHost(), TestSupport.pgPort(), "postgres");
		TestSupport.rebuildTree();
		view = TestSupport.showView();
	}

	@After
	public void reportDialogFailures() throws Throwable {
		if (!dialogFailures.isEmpty()) {
			throw dialogFailures.get(0);
		}
	}

	// ------------------------------------------------------------------------------ helpers

	/** The catalog as a restarted IDE reads it: a new manager on the catalog file. */
	private static EmfServerManager reread() {
		return new EmfServerManager(new File(Platform.getStateLocation(FrameworkUtil.getBundle(ETDatasourceManager.class)).toFile(),
				ETDatasourceManager.CATALOG_FILE));
	}

	/** The folder at the path of names below the catalog's root folder, or null. */
	private static ServerFolder folder(EmfServerManager manager, String... path) {
		ServerFolder folder = manager.getRootFolder();
		for (int i = 0; i < path.length && folder != null; i++) {
			folder = folder.getSubFolder(path[i]);
		}
		return folder;
	}

	private static List<String> aliases(EmfServerManager manager, ServerFolder folder) {
		List<String> names = new ArrayList<String>();
		for (ServerIdentifier server : manager.getServers(folder)) {
			names.add(server.getAlias());
		}
		return names;
	}

	private static IETDatasourceNode node(String... path) {
		IETDatasourceNode node = TestSupport.displayRoot();
		for (String label : path) {
			assertNotNull(label, node = TestSupport.child(node, label));
		}
		return node;
	}

	/** The texts, without item counts, of the tree items under the path of labels below the display root. */
	private List<String> shown(String... path) {
		view.getCommonViewer().expandAll();
		TestSupport.spin(300);
		TreeItem item = view.getCommonViewer().getTree().getItem(0);
		for (String label : path) {
			TreeItem found = null;
			for (TreeItem child : item.getItems()) {
				if (label.equals(plain(child.getText()))) {
					found = child;
				}
			}
			assertNotNull("no tree item " + label, found);
			item = found;
		}
		List<String> texts = new ArrayList<String>();
		for (TreeItem child : item.getItems()) {
			texts.add(plain(child.getText()));
		}
		return texts;
	}

	private static String plain(String text) {
		return text.replaceAll(" \\(\\d+\\)$", "").replace("&", "");
	}

	private void select(IETDatasourceNode... nodes) {
		view.getCommonViewer().setSelection(new StructuredSelection(nodes), true);
		TestSupport.spin(200);
	}

	/** Opens the view's context menu for the current selection and chooses the entry. */
	private void choose(String label) {
		Menu menu = view.getCommonViewer().getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		try {
			menuItem(menu, label).notifyListeners(SWT.Selection, new Event());
		} finally {
			menu.notifyListeners(SWT.Hide, new Event());
		}
		TestSupport.spin(500);
	}

	/** Whether the entry of the view's context menu is enabled for the current selection. */
	private boolean enabled(String label) {
		Menu menu = view.getCommonViewer().getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		try {
			return menuItem(menu, label).isEnabled();
		} finally {
			menu.notifyListeners(SWT.Hide, new Event());
			TestSupport.spin(100);
		}
	}

	private static MenuItem menuItem(Menu menu, String label) {
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : menu.getItems()) {
			if (label.equals(plain(item.getText()))) {
				return item;
			}
			texts.add(item.getText());
		}
		fail("no menu entry " + label + " in " + texts);
		return null;
	}

	/** Runs a command as its key binding does (Delete, F2, Ctrl+X, Ctrl+V). */
	private void key(String commandId) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
		TestSupport.spin(500);
	}

	/**
	 * Answers the next dialog the code opens: the steps fill it and press a button (they run on
	 * the dialog's own event loop). A dialog left open by failing steps is closed.
	 */
	private void onNextDialog(final Consumer<Shell> steps) {
		final Display display = Display.getCurrent();
		final long end = System.currentTimeMillis() + 10000;
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof Dialog) {
						try {
							steps.accept(shell);
						} catch (Throwable t) {
							dialogFailures.add(t);
						}
						if (!shell.isDisposed()) {
							shell.close();
						}
						return;
					}
				}
				if (System.currentTimeMillis() < end) {
					display.timerExec(50, this);
				} else {
					dialogFailures.add(new AssertionError("no dialog opened"));
				}
			}
		});
	}

	/** Answers the next dialog by typing the text (unless null) and pressing the button. */
	private void answer(final String text, final String button) {
		onNextDialog(shell -> {
			if (text != null) {
				type(shell, text);
			}
			press(shell, button);
		});
	}

	private static void type(Shell shell, String text) {
		widgets(shell, Text.class).get(0).setText(text);
	}

	private static void press(Shell shell, String label) {
		button(shell, label).notifyListeners(SWT.Selection, new Event());
	}

	private static Button button(Shell shell, String label) {
		for (Button button : widgets(shell, Button.class)) {
			if (label.equals(plain(button.getText()))) {
				return button;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** The texts the dialog shows: its labels and its read-only texts (the error line). */
	private static String shownText(Shell shell) {
		StringBuilder text = new StringBuilder();
		for (Label label : widgets(shell, Label.class)) {
			text.append(label.getText()).append('\n');
		}
		for (Text line : widgets(shell, Text.class)) {
			if ((line.getStyle() & SWT.READ_ONLY) != 0) {
				text.append(line.getText()).append('\n');
			}
		}
		return text.toString();
	}

	private static <T extends Control> List<T> widgets(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(widgets((Composite) child, type));
			}
		}
		return found;
	}

	// ------------------------------------------------------------------------------ the jobs

	@Test
	public void newGroupFromEmptySelectionMenuAndFromToolbar() throws Exception {
		select();
		answer("Europe", "OK");
		choose("New Data Source Group...");
		assertTrue(shown().contains("Europe"));

		select(node("Sales"));
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction() instanceof ETCreateDataSourceGroupAction) {
				answer("Q1", "OK");
				((ActionContributionItem) item).getAction().run();
			}
		}
		TestSupport.spin(1000);
		assertEquals("[Q1, Reporting, Orders]", shown("Sales").toString());

		EmfServerManager catalog = reread();
		assertNotNull(folder(catalog, "Europe"));
		assertNotNull(folder(catalog, "Sales", "Q1"));
	}

	@Test
	public void renameGroup() throws Exception {
		select(node("Sales"));
		answer("Sales EU", "OK");
		choose("Rename");
		assertTrue(shown().contains("Sales EU"));
		assertFalse(shown().contains("Sales"));
		EmfServerManager catalog = reread();
		assertNull(folder(catalog, "Sales"));
		assertEquals("[Orders]", aliases(catalog, folder(catalog, "Sales EU")).toString());
		assertNotNull(folder(catalog, "Sales EU", "Reporting"));
	}

	@Test
	public void removeGroupWithItsContents() throws Exception {
		select(node("Sales"));
		answer(null, "OK");
		choose("Remove Group");
		assertEquals("[Archive, Local Postgres]", shown().toString());
		EmfServerManager catalog = reread();
		assertEquals("[Archive]", catalog.getRootFolder().getSubFolders().toString());
		assertNull(catalog.getServer("Orders"));
		assertNull(catalog.getServer("Warehouse"));
		assertNotNull(catalog.getServer("Local Postgres"));
	}

	@Test
	public void renameDatasourceUnlessConnected() throws Exception {
		select(node("Sales", "Orders"));
		answer("Orders EU", "OK");
		choose("Rename");
		assertEquals("[Reporting, Orders EU]", shown("Sales").toString());
		EmfServerManager catalog = reread();
		assertEquals("[Orders EU]", aliases(catalog, folder(catalog, "Sales")).toString());
		assertEquals(orders.getUniqueIdentifier(), catalog.getServer("Orders EU").getUniqueIdentifier());

		orders.setConnected(true);
		try {
			select(node("Sales", "Orders EU"));
			assertFalse(enabled("Rename"));
		} finally {
			orders.setConnected(false);
		}
	}

	@Test
	public void unregisterDatasources() throws Exception {
		select(node("Local Postgres"), node("Sales", "Orders"));
		answer(null, "OK");
		choose("Unregister");
		assertEquals("[Archive, Sales]", shown().toString());
		assertEquals("[Reporting]", shown("Sales").toString());
		EmfServerManager catalog = reread();
		assertNull(catalog.getServer("Local Postgres"));
		assertNull(catalog.getServer("Orders"));
		assertNotNull(catalog.getServer("Warehouse"));
	}

	@Test
	public void duplicateDatasource() throws Exception {
		select(node("Sales", "Orders"));
		choose("Duplicate");
		assertEquals("[Reporting, Copy of Orders, Orders]", shown("Sales").toString());
		EmfServerManager catalog = reread();
		ServerIdentifier copy = catalog.getServer("Copy of Orders");
		assertEquals(folder(catalog, "Sales"), catalog.getServerFolder(copy));
		assertEquals(EnumServerType.MYSQL, copy.getServerType());
		assertEquals(TestSupport.mysqlPort(), copy.getServerPort());
		assertFalse(orders.getUniqueIdentifier().equals(copy.getUniqueIdentifier()));
	}

	@Test
	public void copyPasteGroupAndCutPasteDatasourceByKeys() throws Exception {
		select(node("Sales"));
		choose("Copy");
		select(node("Archive"));
		choose("Paste");
		assertEquals("[Sales]", shown("Archive").toString());
		assertEquals("[Reporting, Copy of Orders]", shown("Archive", "Sales").toString());

		select(node("Local Postgres"));
		key(IWorkbenchCommandConstants.EDIT_CUT);
		select(node("Archive"));
		key(IWorkbenchCommandConstants.EDIT_PASTE);
		assertEquals("[Sales, Local Postgres]", shown("Archive").toString());
		assertEquals("[Archive, Sales]", shown().toString());

		EmfServerManager catalog = reread();
		assertEquals("[Copy of Orders]", aliases(catalog, folder(catalog, "Archive", "Sales")).toString());
		assertEquals("[Copy of Warehouse]", aliases(catalog, folder(catalog, "Archive", "Sales", "Reporting")).toString());
		assertEquals("[Orders]", aliases(catalog, folder(catalog, "Sales")).toString());
		assertEquals("[Local Postgres]", aliases(catalog, folder(catalog, "Archive")).toString());
		assertEquals("[]", aliases(catalog, catalog.getRootFolder()).toString());
	}

	private static TransferData localTransfer() {
		return LocalSelectionTransfer.getTransfer().getSupportedTypes()[0];
	}

	@Test
	public void dragAndDropIntoGroup() throws Exception {
		ETDatasourceDropAdapterAssistant assistant = new ETDatasourceDropAdapterAssistant();
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(new Object[] { node("Sales", "Orders"), node("Sales", "Reporting") }));
		assertTrue(assistant.validateDrop(node("Archive"), DND.DROP_MOVE, localTransfer()).isOK());
		assistant.handleDrop(null, null, node("Archive"));
		TestSupport.spin(300);
		assertEquals("[Reporting, Orders]", shown("Archive").toString());
		assertEquals("[]", shown("Sales").toString());
		EmfServerManager catalog = reread();
		assertEquals("[Orders]", aliases(catalog, folder(catalog, "Archive")).toString());
		assertEquals("[Warehouse]", aliases(catalog, folder(catalog, "Archive", "Reporting")).toString());
		assertNull(folder(catalog, "Sales", "Reporting"));
	}

	/** Picks the group by its path of labels in the Move wizard's tree, as a click does. */
	private static void pick(Shell shell, String... path) {
		Tree tree = widgets(shell, Tree.class).get(0);
		TreeItem[] items = tree.getItems();
		TreeItem item = null;
		for (String label : path) {
			item = null;
			for (TreeItem candidate : items) {
				if (label.equals(candidate.getText())) {
					item = candidate;
				}
			}
			assertNotNull(label, item);
			Event expand = new Event();
			expand.item = item;
			tree.notifyListeners(SWT.Expand, expand);
			items = item.getItems();
		}
		tree.setSelection(item);
		Event select = new Event();
		select.item = item;
		tree.notifyListeners(SWT.Selection, select);
	}

	@Test
	public void moveToGroupWizard() throws Exception {
		select(node("Sales", "Orders"));
		onNextDialog(shell -> {
			pick(shell, "Datasources", "Archive");
			press(shell, "Finish");
		});
		choose("Move to Group...");
		assertEquals("[Orders]", shown("Archive").toString());
		assertEquals("[Reporting]", shown("Sales").toString());
		EmfServerManager catalog = reread();
		assertEquals("[Orders]", aliases(catalog, folder(catalog, "Archive")).toString());
		assertEquals("[]", aliases(catalog, folder(catalog, "Sales")).toString());
	}

	@Test
	public void refreshShowsNodesAddedToTheModel() throws Exception {
		shown("Sales");
		IETDatasourceNode sales = node("Sales");
		ServerIdentifier added = TestSupport.addDatasource((ServerFolder) sales.getData(), "Added", EnumServerType.POSTGRESQL,
				TestSupport.pgHost(), TestSupport.pgPort(), "test");
		IETDatasource datasource = ETDatasourceManager.getInstance().getDatasource(added);
		IETDatasourceNode addedNode = ETNodeFactory.getInstance().createDatasourceNode(datasource.getDisplayText(), datasource);
		addedNode.setParent(sales);
		sales.getChildren().add(addedNode);
		assertFalse(shown("Sales").contains("Added"));
		select(sales);
		choose("Refresh");
		assertEquals("[Reporting, Added, Orders]", shown("Sales").toString());
	}

	// ------------------------------------------------------------------------------ error paths

	/** Types each name into the open name dialog and checks the message it shows and that OK is off. */
	private static void refused(Shell shell, String name, String message) {
		type(shell, name);
		assertTrue(shownText(shell), shownText(shell).contains(message));
		assertFalse(button(shell, "OK").isEnabled());
	}

	@Test
	public void newGroupNameEmptyDuplicateOrTooLongIsRefused() throws Exception {
		select();
		onNextDialog(shell -> {
			refused(shell, "", "The name cannot be empty.");
			refused(shell, "Sales", "An item with this name already exists.");
			refused(shell, "x".repeat(201), "The name cannot be longer than 200 characters.");
			// the catalog refuses a name that differs only in case
			type(shell, "sales");
			onNextDialog(error -> {
				assertTrue(shownText(error).contains("A group with this name may already exist."));
				press(error, "OK");
			});
			press(shell, "OK");
		});
		choose("New Data Source Group...");
		assertEquals("[Archive, Sales, Local Postgres]", shown().toString());
		assertEquals("[Sales, Archive]", reread().getRootFolder().getSubFolders().toString());
	}

	@Test
	public void datasourceNameDuplicateOrTooLongIsRefused() throws Exception {
		select(node("Sales", "Orders"));
		onNextDialog(shell -> {
			refused(shell, "local postgres", "An item with this name already exists.");
			refused(shell, "x".repeat(129), "The data source name cannot be longer than 128 characters.");
			press(shell, "Cancel");
		});
		choose("Rename");
		assertEquals("[Reporting, Orders]", shown("Sales").toString());
		assertNotNull(reread().getServer("Orders"));
	}

	@Test
	public void groupIntoItselfOrItsSubgroupIsRefused() throws Exception {
		ETDatasourceDropAdapterAssistant assistant = new ETDatasourceDropAdapterAssistant();
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(node("Sales")));
		assertEquals(IStatus.CANCEL, assistant.validateDrop(node("Sales", "Reporting"), DND.DROP_MOVE, localTransfer()).getSeverity());

		select(node("Sales"));
		onNextDialog(shell -> {
			for (String[] target : new String[][] { { "Datasources", "Sales" }, { "Datasources", "Sales", "Reporting" } }) {
				pick(shell, target);
				assertTrue(shownText(shell), shownText(shell).contains("A group cannot be moved into itself or into one of its subgroups."));
				assertFalse(button(shell, "Finish").isEnabled());
			}
			press(shell, "Cancel");
		});
		choose("Move to Group...");
		assertEquals("[Reporting, Orders]", shown("Sales").toString());
		assertNotNull(folder(reread(), "Sales", "Reporting"));
	}
}
