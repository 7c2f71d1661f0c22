/*
 * Before each test the catalog is rebuilt to a fixed shape, and the explorer's tree is rebuilt
 * from it. Each test then edits the tree through the view's context menu, its toolbar, workbench
 * commands, the Move wizard or the drop assistant. It checks the result twice: in the tree items
 * the view shows, and in a new manager that reads the catalog file again. Answers to dialogs the
 * code under test opens are scheduled with whenDialogOpens before the action runs, because the
 * dialog's open blocks the test until the timer answers it; the returned Driven values are checked
 * afterwards.
 */
package com.lanronia.common.datasource.explorer.tests;

import static com.lanronia.common.datasource.explorer.tests.TestSupport.answer;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.button;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.controls;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.press;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.texts;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.whenDialogOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanronia.common.datasource.core.ETDatasourceManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.actions.ETCreateDataSourceGroupAction;
import com.lanronia.common.datasource.explorer.dnd.ETDatasourceDropAdapterAssistant;
import com.lanronia.common.datasource.explorer.ui.tree.ETNodeFactory;
import com.lanronia.common.datasource.explorer.ui.wizards.move.ETMoveToGroupWizard;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.framework.emf.EmfServerManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.Before;
import org.junit.Test;

/**
 * Editing the tree through the view's context menu, its toolbar, the global keys, the Move
 * wizard and drag and drop; each change shows in the tree and is kept in the catalog file.
 */
public class TreeEditTest {

	/**
	 * The explorer view shown after the catalog is written; shown, select, choose and enabled all
	 * work on its viewer.
	 */
	private CommonNavigator view;
	/**
	 * Kept from the in-memory manager so tests can compare its unique identifier with what the
	 * reread catalog holds, and can toggle its connected state.
	 */
	private ServerIdentifier orders;

	/**
	 * The catalog is emptied first so no earlier test's edits carry over; rebuildTree runs only
	 * after every folder and datasource is added, so the tree is built from this catalog.
	 */
	@Before
	public void writeCatalog() throws Exception {
		TestSupport.emptyCatalog();
		EmfServerManager manager = TestSupport.serverManager();
		ServerFolder root = manager.getRootFolder();
		// Resulting catalog: the root holds Sales (with Reporting, which holds Warehouse, and
		// Orders), Archive, and Local Postgres.
		ServerFolder sales = manager.createServerFolder(root, "Sales");
		ServerFolder reporting = manager.createServerFolder(sales, "Reporting");
		manager.createServerFolder(root, "Archive");
		// Hosts and ports come from system properties, with local defaults.
		TestSupport.addDatasource(root, "Local Postgres", EnumServerType.POSTGRESQL, TestSupport.pgHost(), TestSupport.pgPort(), "test");
		orders = TestSupport.addDatasource(sales, "Orders", EnumServerType.MYSQL, TestSupport.mysqlHost(), TestSupport.mysqlPort(), "test");
		TestSupport.addDatasource(reporting, "Warehouse", EnumServerType.POSTGRESQL, TestSupport.pgHost(), TestSupport.pgPort(), "postgres");
		TestSupport.rebuildTree();
		view = TestSupport.showView();
	}

	/** The folder at the path of names below the catalog's root folder, or null. */
	private static ServerFolder folder(EmfServerManager manager, String... path) {
		// An empty path yields the root; the loop stops once a lookup gives null, so ("Sales",
		// "Q1") with no Sales folder answers null instead of failing.
		ServerFolder folder = manager.getRootFolder();
		for (int i = 0; i < path.length && folder != null; i++) {
			folder = folder.getSubFolder(path[i]);
		}
		return folder;
	}

	/**
	 * Aliases in the order the manager lists them; tests compare the list's toString, such as
	 * "[Orders]".
	 */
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
			// The assignment sits inside the assertion, so a missing label fails with that label
			// as the message instead of a later NullPointerException.
			assertNotNull(label, node = TestSupport.child(node, label));
		}
		return node;
	}

	/** The texts, without item counts, of the tree items under the path of labels below the display root. */
	private List<String> shown(String... path) {
		// expandAll makes the viewer create items for every level, so getItems below finds the
		// children; the spin lets the viewer's pending updates run.
		view.getCommonViewer().expandAll();
		TestSupport.spin(300);
		// Item 0 is the display root's item; each label is matched with item counts left out, so
		// "Sales" finds "Sales (2)".
		TreeItem item = view.getCommonViewer().getTree().getItem(0);
		for (String label : path) {
			item = TestSupport.item(item.getItems(), label);
		}
		List<String> texts = new ArrayList<String>();
		for (TreeItem child : item.getItems()) {
			texts.add(TestSupport.plain(child.getText()));
		}
		return texts;
	}

	private void select(IETDatasourceNode... nodes) {
		// With no nodes this sets an empty selection, which the new-group test uses for a group at
		// the top level.
		view.getCommonViewer().setSelection(new StructuredSelection(nodes), true);
		TestSupport.spin(200);
	}

	/** Opens the view's context menu for the current selection and chooses the entry; checks the dialogs it was to answer. */
	private void choose(String label, TestSupport.Driven... dialogs) {
		// The Show event comes before the entries are read so the menu holds the entries for the
		// current selection; Hide runs in finally so a missing entry still leaves the menu hidden.
		Menu menu = view.getCommonViewer().getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		try {
			TestSupport.item(menu.getItems(), label).notifyListeners(SWT.Selection, new Event());
		} finally {
			menu.notifyListeners(SWT.Hide, new Event());
		}
		// The spin lets the chosen action finish; the dialogs are checked only afterwards, so one
		// that never opened or whose steps failed makes the test fail here.
		TestSupport.spin(500);
		for (TestSupport.Driven dialog : dialogs) {
			dialog.check();
		}
	}

	/** Whether the entry of the view's context menu is enabled for the current selection. */
	private boolean enabled(String label) {
		Menu menu = view.getCommonViewer().getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		try {
			// Read between Show and Hide, while the entries reflect the current selection.
			return TestSupport.item(menu.getItems(), label).isEnabled();
		} finally {
			menu.notifyListeners(SWT.Hide, new Event());
			TestSupport.spin(100);
		}
	}

	/** Runs a command as its key binding does (Delete, F2, Ctrl+X, Ctrl+V). */
	private void key(String commandId) throws Exception {
		// Dispatches the command to its active handler, the same path a key binding takes; no
		// trigger event is passed.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
		TestSupport.spin(500);
	}

	/** Answers the next name dialog with the name and OK. */
	private static TestSupport.Driven enterName(String name) {
		return whenDialogOpens(shell -> {
			// The name dialog's first Text is taken as the name field.
			controls(shell, Text.class).get(0).setText(name);
			press(shell, "OK");
		});
	}

	// ------------------------------------------------------------------------------ the edits

	@Test
	public void newGroupFromEmptySelectionMenuAndFromToolbar() throws Exception {
		// With nothing selected, the new group is made at the top level.
		select();
		choose("New Data Source Group...", enterName("Europe"));
		assertTrue(shown().contains("Europe"));

		select(node("Sales"));
		// The answer is scheduled before the toolbar action runs, because run() blocks in the name
		// dialog.
		TestSupport.Driven q1 = enterName("Q1");
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction() instanceof ETCreateDataSourceGroupAction) {
				((ActionContributionItem) item).getAction().run();
			}
		}
		TestSupport.spin(1000);
		q1.check();
		// Sales now lists Q1 before Reporting, with the datasource after both groups.
		assertEquals("[Q1, Reporting, Orders]", shown("Sales").toString());

		EmfServerManager catalog = TestSupport.rereadCatalog();
		assertNotNull(folder(catalog, "Europe"));
		assertNotNull(folder(catalog, "Sales", "Q1"));
	}

	@Test
	public void renameGroup() throws Exception {
		select(node("Sales"));
		choose("Rename", enterName("Sales EU"));
		assertTrue(shown().contains("Sales EU"));
		assertFalse(shown().contains("Sales"));
		EmfServerManager catalog = TestSupport.rereadCatalog();
		// The rename keeps the group's contents: Orders and the Reporting subgroup move under the
		// new name.
		assertNull(folder(catalog, "Sales"));
		assertEquals("[Orders]", aliases(catalog, folder(catalog, "Sales EU")).toString());
		assertNotNull(folder(catalog, "Sales EU", "Reporting"));
	}

	@Test
	public void removeGroupWithItsContents() throws Exception {
		select(node("Sales"));
		// The removal asks for confirmation, answered with OK; Orders and Warehouse (inside
		// Sales/Reporting) go with the group, and Local Postgres stays.
		choose("Remove Group", answer("OK"));
		assertEquals("[Archive, Local Postgres]", shown().toString());
		EmfServerManager catalog = TestSupport.rereadCatalog();
		assertEquals("[Archive]", catalog.getRootFolder().getSubFolders().toString());
		assertNull(catalog.getServer("Orders"));
		assertNull(catalog.getServer("Warehouse"));
		assertNotNull(catalog.getServer("Local Postgres"));
	}

	@Test
	public void renameDatasourceUnlessConnected() throws Exception {
		select(node("Sales", "Orders"));
		choose("Rename", enterName("Orders EU"));
		assertEquals("[Reporting, Orders EU]", shown("Sales").toString());
		EmfServerManager catalog = TestSupport.rereadCatalog();
		assertEquals("[Orders EU]", aliases(catalog, folder(catalog, "Sales")).toString());
		// Renaming keeps identity: the datasource under the new alias has the same unique
		// identifier as before.
		assertEquals(orders.getUniqueIdentifier(), catalog.getServer("Orders EU").getUniqueIdentifier());

		// Set on the in-memory identifier and reset in finally, so a failing assertion still
		// leaves Orders disconnected.
		orders.setConnected(true);
		try {
			select(node("Sales", "Orders EU"));
			// For a connected datasource the Rename entry is expected to be disabled.
			assertFalse(enabled("Rename"));
		} finally {
			orders.setConnected(false);
		}
	}

	@Test
	public void unregisterDatasources() throws Exception {
		// Two datasources from different folders are selected at once; a single OK answer is
		// scheduled for the confirmation.
		select(node("Local Postgres"), node("Sales", "Orders"));
		choose("Unregister", answer("OK"));
		assertEquals("[Archive, Sales]", shown().toString());
		assertEquals("[Reporting]", shown("Sales").toString());
		EmfServerManager catalog = TestSupport.rereadCatalog();
		assertNull(catalog.getServer("Local Postgres"));
		assertNull(catalog.getServer("Orders"));
		assertNotNull(catalog.getServer("Warehouse"));
	}

	@Test
	public void duplicateDatasource() throws Exception {
		select(node("Sales", "Orders"));
		choose("Duplicate");
		// The copy is placed in the same group as the original, named "Copy of Orders", and listed
		// before Orders.
		assertEquals("[Reporting, Copy of Orders, Orders]", shown("Sales").toString());
		EmfServerManager catalog = TestSupport.rereadCatalog();
		ServerIdentifier copy = catalog.getServer("Copy of Orders");
		assertEquals(folder(catalog, "Sales"), catalog.getServerFolder(copy));
		assertEquals(EnumServerType.MYSQL, copy.getServerType());
		assertEquals(TestSupport.mysqlPort(), copy.getServerPort());
		// The copy must not share the original's unique identifier.
		assertFalse(orders.getUniqueIdentifier().equals(copy.getUniqueIdentifier()));
	}

	@Test
	public void copyPasteGroupAndCutPasteDatasourceByKeys() throws Exception {
		select(node("Sales"));
		choose("Copy");
		select(node("Archive"));
		choose("Paste");
		// The pasted group keeps its name "Sales", since Archive holds no group of that name; the
		// datasources copied inside it are renamed "Copy of ...".
		assertEquals("[Sales]", shown("Archive").toString());
		assertEquals("[Reporting, Copy of Orders]", shown("Archive", "Sales").toString());

		select(node("Local Postgres"));
		// Cut and Paste run as global commands; the datasource is moved, so it leaves the root.
		key(IWorkbenchCommandConstants.EDIT_CUT);
		select(node("Archive"));
		key(IWorkbenchCommandConstants.EDIT_PASTE);
		assertEquals("[Sales, Local Postgres]", shown("Archive").toString());
		assertEquals("[Archive, Sales]", shown().toString());

		EmfServerManager catalog = TestSupport.rereadCatalog();
		assertEquals("[Copy of Orders]", aliases(catalog, folder(catalog, "Archive", "Sales")).toString());
		// The copy reaches every level: Warehouse is copied into the nested Reporting group too.
		assertEquals("[Copy of Warehouse]", aliases(catalog, folder(catalog, "Archive", "Sales", "Reporting")).toString());
		assertEquals("[Orders]", aliases(catalog, folder(catalog, "Sales")).toString());
		assertEquals("[Local Postgres]", aliases(catalog, folder(catalog, "Archive")).toString());
		// The cut left no datasource directly in the root folder.
		assertEquals("[]", aliases(catalog, catalog.getRootFolder()).toString());
	}

	private static TransferData localTransfer() {
		// The first type the local selection transfer supports, enough for validateDrop to
		// recognise a drag from the same workbench.
		return LocalSelectionTransfer.getTransfer().getSupportedTypes()[0];
	}

	@Test
	public void dragAndDropIntoGroup() throws Exception {
		ETDatasourceDropAdapterAssistant assistant = new ETDatasourceDropAdapterAssistant();
		// Stands in for a drag source: the dragged items, a datasource and a group together, are
		// placed on the local selection transfer.
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(new Object[] { node("Sales", "Orders"), node("Sales", "Reporting") }));
		assertTrue(assistant.validateDrop(node("Archive"), DND.DROP_MOVE, localTransfer()).isOK());
		// No drop adapter or event is passed, so the items moved can only come from the selection
		// set on the transfer above.
		assistant.handleDrop(null, null, node("Archive"));
		TestSupport.spin(300);
		assertEquals("[Reporting, Orders]", shown("Archive").toString());
		assertEquals("[]", shown("Sales").toString());
		EmfServerManager catalog = TestSupport.rereadCatalog();
		assertEquals("[Orders]", aliases(catalog, folder(catalog, "Archive")).toString());
		assertEquals("[Warehouse]", aliases(catalog, folder(catalog, "Archive", "Reporting")).toString());
		// Reporting moved as a whole, Warehouse included, and no longer exists under Sales.
		assertNull(folder(catalog, "Sales", "Reporting"));
	}

	/** Picks the group by its path of labels in the Move wizard's tree, as a click does. */
	private static void pick(Shell shell, String... path) {
		// The wizard's first tree; each level is expanded so its child items exist before the next
		// label is looked up.
		TreeItem[] items = controls(shell, Tree.class).get(0).getItems();
		TreeItem item = null;
		for (String label : path) {
			item = TestSupport.item(items, label);
			TestSupport.expand(item);
			items = item.getItems();
		}
		// The path must not be empty, otherwise item is still null here.
		TestSupport.select(item);
	}

	@Test
	public void moveToGroupWizard() throws Exception {
		// Built without a dialog; addPages creates the pages, and with no group picked yet
		// canFinish must be false.
		ETMoveToGroupWizard unchosen = new ETMoveToGroupWizard(node("Sales", "Orders"));
		unchosen.addPages();
		assertFalse(unchosen.canFinish());
		select(node("Sales", "Orders"));
		choose("Move to Group...", whenDialogOpens(shell -> {
			// The wizard's tree has "Datasources" as its top item, with the groups below it.
			pick(shell, "Datasources", "Archive");
			press(shell, "Finish");
		}));
		assertEquals("[Orders]", shown("Archive").toString());
		assertEquals("[Reporting]", shown("Sales").toString());
		EmfServerManager catalog = TestSupport.rereadCatalog();
		assertEquals("[Orders]", aliases(catalog, folder(catalog, "Archive")).toString());
		assertEquals("[]", aliases(catalog, folder(catalog, "Sales")).toString());
	}

	@Test
	public void refreshShowsNodesAddedToTheModel() throws Exception {
		// Builds the Sales items before the model changes, so the later check shows that the
		// viewer does not pick up the new node without a refresh.
		shown("Sales");
		IETDatasourceNode sales = node("Sales");
		// The datasource goes into the catalog through the manager, and its node is attached to
		// the Sales node by hand, with a parent and a child link.
		ServerIdentifier added = TestSupport.addDatasource((ServerFolder) sales.getData(), "Added", EnumServerType.POSTGRESQL,
				TestSupport.pgHost(), TestSupport.pgPort(), "test");
		IETDatasource datasource = ETDatasourceManager.getInstance().getDatasource(added);
		IETDatasourceNode addedNode = ETNodeFactory.getInstance().createDatasourceNode(datasource.getDisplayText(), datasource);
		addedNode.setParent(sales);
		sales.getChildren().add(addedNode);
		assertFalse(shown("Sales").contains("Added"));
		select(sales);
		// The Refresh entry makes the viewer read the node's children again, placing Added between
		// Reporting and Orders.
		choose("Refresh");
		assertEquals("[Reporting, Added, Orders]", shown("Sales").toString());
	}

	// ------------------------------------------------------------------------------ error paths

	/** Types each name into the open name dialog and checks the message it shows and that OK is off. */
	private static void refused(Shell shell, String name, String message) {
		// setText fires the field's modify listeners; texts includes the dialog's read-only error
		// line.
		controls(shell, Text.class).get(0).setText(name);
		assertTrue(texts(shell).toString(), texts(shell).toString().contains(message));
		assertFalse(button(shell, "OK").isEnabled());
	}

	@Test
	public void newGroupNameEmptyDuplicateOrTooLongIsRefused() throws Exception {
		select();
		// A one-element array so the lambda can hand out the inner Driven.
		TestSupport.Driven[] error = new TestSupport.Driven[1];
		choose("New Data Source Group...", whenDialogOpens(shell -> {
			refused(shell, "", "The name cannot be empty.");
			refused(shell, "Sales", "An item with this name already exists.");
			// 201 characters is one more than the 200 allowed.
			refused(shell, "x".repeat(201), "The name cannot be longer than 200 characters.");
			// the catalog refuses a name that differs only in case
			controls(shell, Text.class).get(0).setText("sales");
			// The error box's answer is scheduled before OK, because pressing OK opens the box and
			// blocks.
			error[0] = whenDialogOpens(box -> {
				assertTrue(texts(box).toString().contains("A group with this name may already exist."));
				press(box, "OK");
			});
			press(shell, "OK");
		}));
		// choose has already checked the outer dialog, so error[0] was set by the time this runs.
		error[0].check();
		assertEquals("[Archive, Sales, Local Postgres]", shown().toString());
		// The catalog still holds only the two original top-level groups.
		assertEquals("[Sales, Archive]", TestSupport.rereadCatalog().getRootFolder().getSubFolders().toString());
	}

	@Test
	public void datasourceNameDuplicateOrTooLongIsRefused() throws Exception {
		select(node("Sales", "Orders"));
		choose("Rename", whenDialogOpens(shell -> {
			// A name differing from an existing datasource only in case is refused.
			refused(shell, "local postgres", "An item with this name already exists.");
			// 129 characters is one more than the 128 allowed for a datasource name.
			refused(shell, "x".repeat(129), "The data source name cannot be longer than 128 characters.");
			press(shell, "Cancel");
		}));
		assertEquals("[Reporting, Orders]", shown("Sales").toString());
		assertNotNull(TestSupport.rereadCatalog().getServer("Orders"));
	}

	@Test
	public void groupIntoItselfOrItsSubgroupIsRefused() throws Exception {
		ETDatasourceDropAdapterAssistant assistant = new ETDatasourceDropAdapterAssistant();
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(node("Sales")));
		// Dropping a group onto its own subgroup is expected to give CANCEL severity, not just a
		// non-OK status.
		assertEquals(IStatus.CANCEL, assistant.validateDrop(node("Sales", "Reporting"), DND.DROP_MOVE, localTransfer()).getSeverity());

		select(node("Sales"));
		choose("Move to Group...", whenDialogOpens(shell -> {
			// Both targets are picked in turn: the group itself and its subgroup; each pick
			// replaces the previous selection, and Finish must stay disabled.
			for (String[] target : new String[][] { { "Datasources", "Sales" }, { "Datasources", "Sales", "Reporting" } }) {
				pick(shell, target);
				assertTrue(texts(shell).toString(), texts(shell).toString().contains("A group cannot be moved into itself or into one of its subgroups."));
				assertFalse(button(shell, "Finish").isEnabled());
			}
			press(shell, "Cancel");
		}));
		assertEquals("[Reporting, Orders]", shown("Sales").toString());
		assertNotNull(folder(TestSupport.rereadCatalog(), "Sales", "Reporting"));
	}
}
