package com.lanronia.common.datasource.explorer.tests;

import com.lanronia.common.datasource.core.ETDatasourceManager;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceExplorerView;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.dbconnection.manager.framework.emf.EmfServerManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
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

/** Shared steps of the tests: an empty catalog, the view, the database settings. */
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
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			while (display.readAndDispatch()) {
			}
			if (Job.getJobManager().isIdle() && System.currentTimeMillis() > end - millis + 200) {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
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
		options.getServerOption("JDBCDriver").setValue(manager.getJdbcDriverManager().recommendDriver(null, null, null, null, type).getName());
		return manager.addServer(options, folder, new ExtendedServerOptionList(new ArrayList<Object>()));
	}

	/** The display root: the node of the catalog's root folder. */
	static IETDatasourceNode displayRoot() {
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

	/** All controls of the type below the composite, in widget order. */
	static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(controls((Composite) child, type));
			}
		}
		return found;
	}

	/** The text field that follows the label with the given text. */
	static Text textAfter(Composite parent, String label) {
		for (Label l : controls(parent, Label.class)) {
			if (label.equals(l.getText())) {
				Control[] siblings = l.getParent().getChildren();
				for (int i = 0; i < siblings.length - 1; i++) {
					if (siblings[i] == l) {
						return (Text) siblings[i + 1];
					}
				}
			}
		}
		throw new AssertionError("no text field after " + label);
	}

	/** Clicks the enabled button with the given label (mnemonic left out) as the user would. */
	static void press(Composite parent, String label) {
		for (Button button : controls(parent, Button.class)) {
			if (label.equals(button.getText().replace("&", "")) && button.isVisible()) {
				if (!button.isEnabled()) {
					throw new AssertionError("button " + label + " is disabled");
				}
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/**
	 * Closes the next message box that opens (it would block the test) and answers its title and
	 * texts, filled once it has closed.
	 */
	static List<String> closeNextMessageDialog() {
		final List<String> texts = new ArrayList<String>();
		final Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			private int tries;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof MessageDialog) {
						texts.add(shell.getText());
						for (Label label : controls(shell, Label.class)) {
							texts.add(label.getText());
						}
						((MessageDialog) shell.getData()).close();
						return;
					}
				}
				if (tries++ < 300) {
					display.timerExec(100, this);
				}
			}
		});
		return texts;
	}

	/**
	 * Runs the driver on the next shell that opens, once the code under test has opened it (its
	 * open() blocks the test); a failing driver closes the shell. Call check() on the answer after.
	 */
	static Driven whenDialogOpens(final ShellDriver driver) {
		final Driven driven = new Driven();
		final Display display = Display.getCurrent();
		final List<Shell> before = Arrays.asList(display.getShells());
		display.timerExec(100, new Runnable() {
			private int tries;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && !before.contains(shell)) {
						driven.ran = true;
						try {
							driver.drive(shell);
						} catch (Throwable t) {
							driven.failure = t;
							if (!shell.isDisposed()) {
								shell.close();
							}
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

	/** Fills and closes a dialog. */
	interface ShellDriver {
		void drive(Shell shell) throws Throwable;
	}

	/** What became of a dialog driver. */
	static final class Driven {
		private boolean ran;
		private Throwable failure;

		void check() throws Throwable {
			if (failure != null) {
				throw failure;
			}
			if (!ran) {
				throw new AssertionError("no dialog opened");
			}
		}
	}

	/** Ticks or clears the check box of a tree or table item as the user's click does. */
	static void tick(Item item, boolean checked) {
		Event event = new Event();
		event.item = item;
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
		item.getParent().notifyListeners(SWT.Expand, event);
		item.setExpanded(true);
	}

	/** The item with the given text among the items, or an error naming them. */
	static <T extends Item> T item(T[] items, String text) {
		List<String> texts = new ArrayList<String>();
		for (T item : items) {
			if (text.equals(item.getText())) {
				return item;
			}
			texts.add(item.getText());
		}
		throw new AssertionError("no item " + text + " in " + texts);
	}
}
