/*
 * Drives the workbench's working-set wizard, its selection dialog and the datasource view through
 * their SWT controls. Before each test the catalog is rebuilt with two folders and three
 * datasources. After each test any open wizard is closed, sets whose names begin with "Prod" are
 * removed and the view is hidden. One test makes a set on the wizard page, selects it in the view,
 * checks the filtered tree and then restores the saved set after the tree is rebuilt. The other
 * test checks the name page's error messages.
 */
package com.lanronia.common.datasource.explorer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.manager.ServerFolder;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.dialogs.IWorkingSetNewWizard;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A datasource working set made in the working-set dialogs filters the view. */
public class WorkingSetTest {

	/**
	 * The working-set page type passed to createWorkingSetNewWizard, so the wizard offers only the
	 * datasource page.
	 */
	private static final String TYPE_ID = "com.lanronia.common.datasource.explorer.workingSet";
	/**
	 * JUnit creates a new instance for each test, so this is looked up again for every test.
	 */
	private final IWorkingSetManager manager = PlatformUI.getWorkbench().getWorkingSetManager();
	/**
	 * Set by openNewWizard so that removeWorkingSets can close a dialog that a failed assertion
	 * left open.
	 */
	private WizardDialog dialog;

	@Before
	public void writeCatalog() throws Exception {
		TestSupport.emptyCatalog();
		ServerFolder root = TestSupport.serverManager().getRootFolder();
		ServerFolder production = TestSupport.serverManager().createServerFolder(root, "Production");
		ServerFolder test = TestSupport.serverManager().createServerFolder(root, "Test");
		// Production holds Orders and Billing on PostgreSQL, and Test holds Scratch on MySQL; the
		// assertions below rely on this layout.
		TestSupport.addDatasource(production, "Orders", EnumServerType.POSTGRESQL, TestSupport.pgHost(), TestSupport.pgPort(), "test");
		TestSupport.addDatasource(production, "Billing", EnumServerType.POSTGRESQL, TestSupport.pgHost(), TestSupport.pgPort(), "test");
		TestSupport.addDatasource(test, "Scratch", EnumServerType.MYSQL, TestSupport.mysqlHost(), TestSupport.mysqlPort(), "test");
		// Rebuilds the tree so the view's nodes reflect the catalog just written.
		TestSupport.rebuildTree();
	}

	/** Removes the working sets and closes the view, which forgets the one it showed. */
	@After
	public void removeWorkingSets() throws Exception {
		if (dialog != null) {
			dialog.close();
		}
		for (IWorkingSet workingSet : manager.getWorkingSets()) {
			// The prefix covers the "Prod" set made by either test; other working sets are left
			// alone.
			if (workingSet.getName().startsWith("Prod")) {
				manager.removeWorkingSet(workingSet);
			}
		}
		// showView returns the view, which is then hidden; the class comment says closing it makes
		// it forget its working set.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(TestSupport.showView());
		TestSupport.spin(200);
	}

	/** Opens the workbench's new working set wizard on the datasource page, as the New... button does. */
	private IWorkingSetNewWizard openNewWizard() {
		IWorkingSetNewWizard wizard = manager.createWorkingSetNewWizard(new String[] { TYPE_ID });
		dialog = new WizardDialog(TestSupport.workbenchShell(), wizard);
		// Without blocking, open returns at once, and the test can then drive the dialog on the
		// same thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		TestSupport.spin(200);
		return wizard;
	}

	private static List<String> labels(IAdaptable[] elements) {
		List<String> labels = new ArrayList<String>();
		for (IAdaptable element : elements) {
			// The element labels come from toString, and the expected lists in the tests are built
			// from those strings.
			labels.add(element.toString());
		}
		return labels;
	}

	@Test
	public void workingSetMadeOnThePageFiltersTheViewAndIsKeptAcrossRestarts() throws Throwable {
		IWorkingSetNewWizard wizard = openNewWizard();
		Shell shell = dialog.getShell();
		// The first Text in the dialog is the name field.
		TestSupport.controls(shell, Text.class).get(0).setText("Prod");
		Tree tree = TestSupport.controls(shell, Tree.class).get(0);
		TestSupport.expand(tree.getItem(0));
		// The assertion below expects that ticking the folder puts the root, the folder and both
		// its datasources into the set, in that order.
		TestSupport.tick(TestSupport.item(tree.getItem(0).getItems(), "Production"), true);
		TestSupport.press(shell, "Finish");
		IWorkingSet workingSet = wizard.getSelection();
		assertEquals("[Datasources, Production, Billing, Orders]", labels(workingSet.getElements()).toString());
		// The wizard only builds the set; adding it to the manager lets the selection dialog list
		// it.
		manager.addWorkingSet(workingSet);

		// View menu: Top Level Elements > Working Sets, then Select Working Set... > Prod
		CommonNavigator view = TestSupport.showView();
		// Sets the same property as Top Level Elements > Working Sets in the view menu.
		view.getNavigatorContentService().findStateModel("org.eclipse.ui.navigator.resources.workingSets")
				.setBooleanProperty("org.eclipse.ui.navigator.resources.workingSets.showTopLevelWorkingSets", true);
		// The handler is registered before run() because the selection dialog is modal and run()
		// returns only after it closes; select.check() follows.
		TestSupport.Driven select = TestSupport.whenDialogOpens(selection -> {
			TestSupport.press(selection, "Selected Working Sets");
			TestSupport.tick(TestSupport.item(TestSupport.controls(selection, Table.class).get(0).getItems(), "Prod"), true);
			TestSupport.press(selection, "OK");
		});
		viewMenuAction(view, "Select Working Set...").run();
		select.check();
		// Expands the whole tree so the nested items exist when their texts are read.
		view.getCommonViewer().expandAll();
		TestSupport.spin(300);
		TreeItem displayRoot = view.getCommonViewer().getTree().getItem(0);
		// Only Production is left under the root, shown with its count of 2; the Test folder is
		// filtered out.
		assertEquals("[Production (2)]", TestSupport.texts(displayRoot.getItems()).toString());
		assertEquals("[Billing, Orders]", TestSupport.texts(displayRoot.getItem(0).getItems()).toString());
		assertEquals("Working set: Prod", view.getTitleToolTip());

		// the workbench saves the set at shutdown and reads it back on the next start from the tree built anew
		StringWriter saved = new StringWriter();
		// Writing the set to a string and reading it back follows the workbench's save at shutdown
		// and restore at start.
		XMLMemento memento = XMLMemento.createWriteRoot("workingSet");
		workingSet.saveState(memento);
		memento.save(saved);
		// The rebuilt tree has new node objects, so the assertSame checks below prove the set was
		// resolved against the new tree. Indexes 1 and 3 match the order asserted earlier.
		TestSupport.rebuildTree();
		IWorkingSet restored = manager.createWorkingSet(XMLMemento.createReadRoot(new StringReader(saved.toString())));
		IETDatasourceNode production = TestSupport.child(TestSupport.displayRoot(), "Production");
		assertEquals("Prod", restored.getName());
		assertSame(production, restored.getElements()[1]);
		assertSame(TestSupport.child(production, "Orders"), restored.getElements()[3]);
	}

	@Test
	public void pageRefusesEmptyBlankEdgedAndDuplicateNames() throws Exception {
		// An existing "Prod" set is needed to bring up the duplicate-name message.
		manager.addWorkingSet(manager.createWorkingSet("Prod", new IAdaptable[0]));
		openNewWizard();
		Text name = TestSupport.controls(dialog.getShell(), Text.class).get(0);
		// Going from "x" to "" makes the field really change, so the page checks an empty name.
		name.setText("x");
		name.setText("");
		assertEquals("The name cannot be empty.", dialog.getCurrentPage().getErrorMessage());
		// A leading space is enough to get the edge message.
		name.setText(" Prod2");
		assertEquals("The name cannot begin or end with a space.", dialog.getCurrentPage().getErrorMessage());
		name.setText("Prod");
		assertEquals("A working set with this name already exists.", dialog.getCurrentPage().getErrorMessage());
		// Whichever message is shown, the page must not allow Finish.
		assertFalse(dialog.getCurrentPage().isPageComplete());
	}

	/** The action of the view menu entry with the given label (mnemonic left out). */
	private static org.eclipse.jface.action.IAction viewMenuAction(CommonNavigator view, String label) {
		// Only the menu's top-level items are searched; entries inside submenus are never found.
		for (IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems()) {
			if (item instanceof ActionContributionItem
					&& label.equals(((ActionContributionItem) item).getAction().getText().replace("&", ""))) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError("no view menu entry " + label);
	}
}
