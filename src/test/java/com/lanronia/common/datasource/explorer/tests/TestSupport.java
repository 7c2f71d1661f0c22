package com.lanronia.common.datasource.explorer.tests;

import com.lanronia.common.datasource.core.ETDatasourceManager;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceExplorerView;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.DatasourceRegistrationWizard;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.IDBMSSelectionListener;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.dbconnection.manager.framework.emf.EmfServerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.osgi.framework.FrameworkUtil;

/** Shared steps of the tests: an empty catalog, the view, the database settings, and driving widgets and dialogs. */
final class TestSupport {

	private TestSupport() {
	}

	static String pgHost() {
		return System.getProperty("dse.pg.host", "localhost");
	}

	static String pgPort() {
		return System.getProperty("dse.pg.port", "5432");
	}

	static String mysqlHost() {
		return System.getProperty("dse.mysql.host", "localhost");
	}

	static String mysqlPort() {
		return System.getProperty("dse.mysql.port", "3306");
	}

	/** Runs the UI event loop until no job is running, for at most the given time. */
	static void spin(long millis) {
		// Must run on the UI thread, where Display.getCurrent() is not null.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			while (display.readAndDispatch()) {
			}
			// end - millis is the start time. Stop early once no job runs, but not within the
			// first 200 ms, so events dispatched in that time can still start jobs.
			if (Job.getJobManager().isIdle() && System.currentTimeMillis() > end - millis + 200) {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		// Handles events posted during the last sleep or by a job that just ended.
		while (display.readAndDispatch()) {
		}
	}

	static EmfServerManager serverManager() {
		return ETDatasourceManager.getInstance().getServerManager();
	}

	/** Empties the catalog and lets the explorer build its tree again from it. */
	static void emptyCatalog() throws Exception {
		EmfServerManager manager = serverManager();
		ServerFolder root = manager.getRootFolder();
		// Walks copies, so removing entries cannot disturb the lists being iterated.
		for (ServerIdentifier server : new ArrayList<ServerIdentifier>(manager.getServers(root))) {
			manager.removeServer(server);
		}
		for (ServerFolder folder : new ArrayList<ServerFolder>(root.getSubFolders())) {
			manager.deleteServerFolder(folder);
		}
		rebuildTree();
	}

	/** The tree is built from the catalog once; the tests start it again on the catalog they wrote. */
	static void rebuildTree() throws Exception {
		// The field is named by a string, so a rename in ETRootManager fails here with
		// NoSuchFieldException rather than at compile time. Clearing it makes the next read build
		// the tree from the catalog again.
		Field root = ETRootManager.class.getDeclaredField("root");
		root.setAccessible(true);
		root.set(ETRootManager.getInstance(), null);
		CommonNavigator view = showView();
		view.getCommonViewer().refresh();
		spin(500);
	}

	static CommonNavigator showView() throws Exception {
		CommonNavigator view = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(ETDatasourceExplorerView.VIEW_ID);
		// without a window manager a closed dialog leaves no active shell: make the workbench's active again
		view.getSite().getShell().forceActive();
		spin(200);
		return view;
	}

	/** Registers a datasource in the folder through the manager. */
	static ServerIdentifier addDatasource(ServerFolder folder, String name, EnumServerType type, String host, String port,
			String database) throws Exception {
		EmfServerManager manager = serverManager();
		ServerOptionList options = manager.createNewServerOptions();
		options.getServerOption("DatasourceName").setValue(name);
		options.getServerOption("DBMSType").setValue(type.getClassName());
		options.getServerOption("DBMSComputerName").setValue(host);
		options.getServerOption("DBMSComputerPort").setValue(port);
		options.getServerOption("DefaultDatabase").setValue(database);
		// The driver is the manager's recommendation for the type alone; every other hint is null.
		options.getServerOption("JDBCDriver").setValue(manager.getJdbcDriverManager().recommendDriver(null, null, null, null, type).getName());
		return manager.addServer(options, folder, new ExtendedServerOptionList(new ArrayList<Object>()));
	}

	/** The display root: the node of the catalog's root folder. */
	static IETDatasourceNode displayRoot() {
		// Fails with IndexOutOfBoundsException when the root has no children.
		return ETRootManager.getInstance().getRoot().getChildren().get(0);
	}

	/** The child of the node with the given label, or null. */
	static IETDatasourceNode child(IETDatasourceNode node, String label) {
		for (IETDatasourceNode child : node.getChildren()) {
			if (label.equals(child.toString())) {
				return child;
			}
		}
		return null;
	}

	/** The catalog as a restarted IDE reads it: a new manager on the catalog file. */
	static EmfServerManager rereadCatalog() {
		// A new manager sees only what was written to the file in the bundle's state location, not
		// the live manager's memory.
		return new EmfServerManager(new File(Platform.getStateLocation(FrameworkUtil.getBundle(ETDatasourceManager.class)).toFile(),
				ETDatasourceManager.CATALOG_FILE));
	}

	static Shell workbenchShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Opens the registration wizard in a non-blocking WizardDialog. Page 1 lists the DBMS types the
	 * licence check allows, which is none: showing page 1 then ends in its own "Index out of bounds",
	 * which the menu entries log; the dialog's pages are built by then.
	 */
	static void open(WizardDialog dialog) {
		dialog.setBlockOnOpen(false);
		try {
			dialog.open();
		} catch (IllegalArgumentException pageOneListsNoDbms) {
			// the code's own behaviour behind the licence check
		}
	}

	/**
	 * Behind the licence check: what page 1 does once a DBMS row is chosen (the type and page 1's name
	 * go into the datasource, every DBMS selection listener hears of the type, InterBase asks for a
	 * connection test), then Next to that type's page 2.
	 */
	static IWizardPage chooseDbms(WizardDialog dialog, DatasourceRegistrationWizard wizard, EnumServerType type) {
		wizard.getDatasource().setServerType(type);
		// The name comes from the first Text after page 1's "Data source name:" label. The type is
		// set before any listener hears of it.
		wizard.getDatasource().setProperty("DatasourceName", text(wizard.getStartingPage().getControl(), "Data source name:").getText());
		for (IWizardPage page : wizard.getPages()) {
			if (page instanceof IDBMSSelectionListener) {
				((IDBMSSelectionListener) page).newDBMSSelected(type);
			}
		}
		wizard.newDBMSSelected(type);
		wizard.getDatasource().setShouldTestConnection(type == EnumServerType.INTERBASE);
		press(dialog.getShell(), "Next >");
		return dialog.getCurrentPage();
	}

	/** The root and all controls below it of the type, in widget order. */
	static <T extends Control> List<T> controls(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Pre-order: the root, then each child's subtree. field() relies on this order.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(controls(child, type));
			}
		}
		return found;
	}

	/** The first Text or Combo after the label with that text. */
	static Control field(Control root, String label) {
		// Set at the matching label; the next Text or Combo in widget order is the answer, even if
		// other labels come between.
		boolean found = false;
		for (Control c : controls(root, Control.class)) {
			if (c instanceof Label && label.equals(((Label) c).getText())) {
				found = true;
			} else if (found && (c instanceof Text || c instanceof Combo)) {
				return c;
			}
		}
		throw new AssertionError("no field after label " + label);
	}

	static Text text(Control root, String label) {
		return (Text) field(root, label);
	}

	/** The button with the given label (mnemonic left out). */
	static Button button(Control root, String label) {
		for (Button button : controls(root, Button.class)) {
			// The first match in widget order wins.
			if (label.equals(button.getText().replace("&", ""))) {
				return button;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/**
	 * Clicks the enabled button with the given label as the user would: a radio button is selected
	 * (its selected siblings cleared), a check button toggled.
	 */
	static void press(Control root, String label) {
		Button button = button(root, label);
		// A user cannot click a disabled button, so pressing one fails the test.
		if (!button.isEnabled()) {
			throw new AssertionError("button " + label + " is disabled");
		}
		int style = button.getStyle();
		// A radio button selected from code leaves its siblings selected and sends no events. The
		// selected sibling is therefore cleared and notified first, as a click deselects it before
		// selecting the new one.
		if ((style & SWT.RADIO) != 0) {
			for (Control sibling : button.getParent().getChildren()) {
				if (sibling != button && sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0
						&& ((Button) sibling).getSelection()) {
					((Button) sibling).setSelection(false);
					sibling.notifyListeners(SWT.Selection, new Event());
				}
			}
			button.setSelection(true);
		} else if ((style & SWT.CHECK) != 0) {
			// Toggled before the event, so the listeners read the new state.
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	static void select(Combo combo, String item) {
		int index = combo.indexOf(item);
		if (index < 0) {
			throw new AssertionError("no " + item + " in " + Arrays.asList(combo.getItems()));
		}
		// Combo.select sends no Selection event, so it is sent here for the listeners.
		combo.select(index);
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/** The texts a shell shows: its title, its labels and its read-only texts (a dialog's error line). */
	static List<String> texts(Shell shell) {
		// Title first, then non-empty labels, then read-only texts; editable texts hold input, not
		// messages.
		List<String> texts = new ArrayList<String>();
		texts.add(shell.getText());
		for (Label label : controls(shell, Label.class)) {
			if (label.getText().length() > 0) {
				texts.add(label.getText());
			}
		}
		for (Text line : controls(shell, Text.class)) {
			if ((line.getStyle() & SWT.READ_ONLY) != 0) {
				texts.add(line.getText());
			}
		}
		return texts;
	}

	/**
	 * Runs the steps on the next shell that opens, once the code under test has opened it (its open()
	 * blocks the test); a shell the steps leave open or fail in is closed. Call check() on the answer after.
	 */
	static Driven whenDialogOpens(final Consumer<Shell> steps) {
		final Driven driven = new Driven();
		final Display display = Display.getCurrent();
		// The shells already open are recorded now, so the driver must be created before the call
		// that opens the dialog, or that dialog counts as old.
		final List<Shell> before = Arrays.asList(display.getShells());
		// The test thread is blocked inside the dialog's open(), so the steps run from a timer in
		// that dialog's event loop; the timer fires every 100 ms, at most 301 times (about 30 s).
		display.timerExec(100, new Runnable() {
			private int tries;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && !before.contains(shell)) {
						// Read before the steps run, so check() reports what the dialog showed
						// when it opened.
						driven.texts = texts(shell);
						try {
							steps.accept(shell);
						} catch (RuntimeException | Error failure) {
							driven.failure = failure;
						}
						// Closing lets the blocked open() return even when the steps failed or
						// left the dialog up.
						if (!shell.isDisposed()) {
							shell.close();
						}
						return;
					}
				}
				if (tries++ < 300) {
					display.timerExec(100, this);
				}
			}
		});
		return driven;
	}

	/** Answers the next message box with the button; check() gives the box's texts. */
	static Driven answer(final String button) {
		return whenDialogOpens(shell -> press(shell, button));
	}

	/** What became of a dialog's steps. */
	static final class Driven {
		private List<String> texts;
		private Throwable failure;

		/** Throws what failed in the steps, or that no dialog opened; answers the texts the dialog showed. */
		List<String> check() {
			// The catch keeps only RuntimeException or Error, so neither cast can fail.
			if (failure instanceof Error) {
				throw (Error) failure;
			} else if (failure != null) {
				throw (RuntimeException) failure;
			} else if (texts == null) {
				// texts is set as soon as a new shell is seen, so null means none opened within
				// the polling time.
				throw new AssertionError("no dialog opened");
			}
			return texts;
		}
	}

	/** Ticks or clears the check box of a tree or table item as the user's click does. */
	static void tick(Item item, boolean checked) {
		Event event = new Event();
		event.item = item;
		// The CHECK detail marks the event as a check box click, not a plain selection; setChecked
		// itself notifies no one.
		event.detail = SWT.CHECK;
		if (item instanceof TreeItem) {
			((TreeItem) item).setChecked(checked);
			((TreeItem) item).getParent().notifyListeners(SWT.Selection, event);
		} else {
			((TableItem) item).setChecked(checked);
			((TableItem) item).getParent().notifyListeners(SWT.Selection, event);
		}
	}

	/** Expands a tree item as the user's click does, so the viewer creates its children. */
	static void expand(TreeItem item) {
		Event event = new Event();
		event.item = item;
		// setExpanded alone sends no event, and the viewer creates the children on the Expand
		// event, so the event goes first.
		item.getParent().notifyListeners(SWT.Expand, event);
		item.setExpanded(true);
	}

	/** Selects a tree item as the user's click does. */
	static void select(TreeItem item) {
		// setSelection sends no event, so the Selection listeners are notified here.
		item.getParent().setSelection(item);
		Event event = new Event();
		event.item = item;
		item.getParent().notifyListeners(SWT.Selection, event);
	}

	/** An item's text without its mnemonic and without the item count the view's decorator adds. */
	static String plain(String text) {
		// "Sales (3)" becomes "Sales" and "&Copy" becomes "Copy". Only a count at the very end,
		// after a space, is removed.
		return text.replaceAll(" \\(\\d+\\)$", "").replace("&", "");
	}

	static List<String> texts(Item[] items) {
		List<String> texts = new ArrayList<String>();
		for (Item item : items) {
			texts.add(item.getText());
		}
		return texts;
	}

	/** The item with the given text (mnemonic and item count left out) among the items, or an error naming them. */
	static <T extends Item> T item(T[] items, String text) {
		for (T item : items) {
			if (text.equals(plain(item.getText()))) {
				return item;
			}
		}
		throw new AssertionError("no item " + text + " in " + texts(items));
	}
}
