/*
 * Tests bookmarks end to end through the Datasource Explorer. Setup writes a catalog with a
 * Production folder holding Orders and Billing, shows the view and moves the real bookmark file
 * out of the way; teardown writes the old bytes back or removes the folders the test made. Each
 * test registers handlers that drive the add or bookmarks dialog, runs the action, calls check()
 * once it has returned and then compares the lines of the bookmark file. The add dialog's static
 * name cache is cleared around every test, so the dialog reads whatever the file holds at that
 * moment.
 */
package com.lanronia.common.datasource.explorer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.actions.ETAddBookmarkDelegate;
import com.lanronia.common.datasource.explorer.ui.views.bookmark.DSDecorationsDialogAction;
import com.lanronia.common.datasource.ui.dialogs.ETAddBookmarkDialog;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.ui.DataSourceUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Bookmarks. The bookmark file is the real one under the user's folder: the test
 * starts without it and puts back afterwards whatever was there.
 */
public class BookmarkTest {

	/**
	 * The bookmark file, filename.txt inside the bookmarks folder; every test compares its lines.
	 */
	private File file;
	/**
	 * Bytes the file held before the test, or null when it did not exist.
	 */
	private byte[] saved;
	/**
	 * Outermost folder of the bookmarks path that was missing before the test, or null when the
	 * whole path existed; teardown deletes it, with everything in it, when there was no earlier
	 * file.
	 */
	private File created;
	private CommonNavigator view;
	private IETDatasourceNode orders;

	@Before
	public void writeCatalogAndSetBookmarksAside() throws Exception {
		TestSupport.emptyCatalog();
		ServerFolder production = TestSupport.serverManager().createServerFolder(TestSupport.serverManager().getRootFolder(), "Production");
		TestSupport.addDatasource(production, "Orders", EnumServerType.POSTGRESQL, TestSupport.pgHost(), TestSupport.pgPort(), "test");
		TestSupport.addDatasource(production, "Billing", EnumServerType.POSTGRESQL, TestSupport.pgHost(), TestSupport.pgPort(), "test");
		TestSupport.rebuildTree();
		view = TestSupport.showView();
		// The Orders node under Production; the tests check that going to a bookmark selects this
		// same object.
		orders = TestSupport.child(TestSupport.child(TestSupport.displayRoot(), "Production"), "Orders");

		File folder = new File(DataSourceUtil.getBookMarksPath());
		file = new File(folder, "filename.txt");
		// Read before deleting, so the user's bookmarks can be put back and each test starts with
		// no bookmark file.
		saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		file.delete();
		// Walks up from the folder while each level is missing and keeps the last one. For a/b/c
		// where only a exists, created ends as a/b; when the folder exists the loop does not run
		// and created stays null.
		for (File missing = folder; !missing.exists(); missing = missing.getParentFile()) {
			created = missing;
		}
		// The file was just removed, so cached names must not outlive it.
		forgetBookmarkNames();
	}

	@After
	public void putBookmarksBack() throws Exception {
		// When saved is non-null the file existed, so its folder is still there and the write
		// needs no directories.
		file.delete();
		if (saved != null) {
			Files.write(file.toPath(), saved);
		} else if (created != null) {
			// Reached only when there was no earlier file; removing the outermost created folder
			// leaves the path as it was.
			delete(created);
		}
		forgetBookmarkNames();
	}

	/**
	 * Depth first: listFiles answers null for a plain file, which ends the loop, and a folder's
	 * children go before the folder so its own delete can succeed.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** The add dialog reads the saved names once; let it read them again from the file. */
	private static void forgetBookmarkNames() throws Exception {
		// The field is set with null as the target, which works only for a static field; null
		// makes the dialog load the names again.
		Field data = ETAddBookmarkDialog.class.getDeclaredField("data");
		data.setAccessible(true);
		data.set(null, null);
	}

	/**
	 * A missing file counts as no lines, so "[]" means either no file or an empty one.
	 */
	private List<String> lines() throws Exception {
		return file.exists() ? Files.readAllLines(file.toPath(), Charset.defaultCharset()) : new ArrayList<String>();
	}

	@Test
	public void bookmarkOfANodeIsRenamedGoneToAndRemovedInTheBookmarksDialog() throws Throwable {
		// Datasource > Add Bookmark... on the selected node
		view.getCommonViewer().setSelection(new StructuredSelection(orders), true);
		// The name field comes filled with the node's name, Orders; the handler replaces it before
		// pressing OK.
		TestSupport.Driven add = TestSupport.whenDialogOpens(shell -> {
			Text name = TestSupport.controls(shell, Text.class).get(0);
			assertEquals("Orders", name.getText());
			name.setText("My orders");
			TestSupport.press(shell, "OK");
		});
		new ETAddBookmarkDelegate().run(null);
		add.check();
		assertEquals("[My orders->@Orders@Production@Datasources]", lines().toString());

		// view menu > Bookmarks...: rename it, then go to it
		view.getCommonViewer().setSelection(StructuredSelection.EMPTY);
		// Selection was cleared just before, so the assertSame below shows that choosing the
		// bookmark is what selected Orders again.
		TestSupport.Driven renameAndGo = TestSupport.whenDialogOpens(shell -> {
			Tree tree = TestSupport.controls(shell, Tree.class).get(0);
			TestSupport.select(TestSupport.item(tree.getItems(), "My orders"));
			// The rename dialog opens from inside this handler, so its handler is registered
			// before Rename is pressed and checked right after.
			TestSupport.Driven rename = TestSupport.whenDialogOpens(renameShell -> {
				TestSupport.controls(renameShell, Text.class).get(0).setText("Orders bm");
				TestSupport.press(renameShell, "OK");
			});
			TestSupport.press(shell, "Rename");
			rename.check();
			TestSupport.select(TestSupport.item(tree.getItems(), "Orders bm"));
			TestSupport.press(shell, "OK");
		});
		new DSDecorationsDialogAction().run(null);
		renameAndGo.check();
		assertEquals("[Orders bm->@Orders@Production@Datasources]", lines().toString());
		assertSame(orders, ((IStructuredSelection) view.getCommonViewer().getSelection()).getFirstElement());

		// Remove empties the tree at once, and the file is empty afterwards even though the dialog
		// is left with Cancel.
		TestSupport.Driven remove = TestSupport.whenDialogOpens(shell -> {
			TestSupport.select(TestSupport.item(TestSupport.controls(shell, Tree.class).get(0).getItems(), "Orders bm"));
			TestSupport.press(shell, "Remove");
			assertEquals(0, TestSupport.controls(shell, Tree.class).get(0).getItemCount());
			TestSupport.press(shell, "Cancel");
		});
		new DSDecorationsDialogAction().run(null);
		remove.check();
		assertEquals("[]", lines().toString());
	}

	@Test
	public void addDialogRefusesEmptyAndTakenNames() throws Throwable {
		// Writes one bookmark straight into the file; setup already recorded any folder this
		// creates, so teardown removes it.
		Files.createDirectories(file.getParentFile().toPath());
		Files.write(file.toPath(), "My orders->@Orders@Production@Datasources\n".getBytes());
		view.getCommonViewer().setSelection(new StructuredSelection(TestSupport.child(orders.getParent(), "Billing")), true);
		List<String> errors = new ArrayList<String>();
		TestSupport.Driven add = TestSupport.whenDialogOpens(shell -> {
			List<Text> texts = TestSupport.controls(shell, Text.class);
			// For an empty name and for the name already in the file, the second text shows a
			// message and OK stays disabled; Cancel then leaves the file as written.
			for (String name : new String[] { "", "My orders" }) {
				texts.get(0).setText(name);
				errors.add(texts.get(1).getText());
				assertFalse(name, TestSupport.button(shell, "OK").isEnabled());
			}
			TestSupport.press(shell, "Cancel");
		});
		new ETAddBookmarkDelegate().run(null);
		add.check();
		assertEquals("[The name cannot be empty., A bookmark with this name already exists.]", errors.toString());
		assertEquals("[My orders->@Orders@Production@Datasources]", lines().toString());
	}

	@Test
	public void bookmarksDialogWithNoBookmarksSavedOnlySaysSo() throws Throwable {
		final Display display = Display.getCurrent();
		final List<Object> seen = new ArrayList<Object>();
		// the message is a native box, out of SWT's reach: note the dialogs open, then press Escape
		display.timerExec(1500, () -> {
			// Fires while run() is still blocking; it records any open shell that belongs to a
			// JFace Dialog, and none is expected.
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof Dialog) {
					seen.add(shell.getData());
				}
			}
			// Escape closes the message box; KeyDown and KeyUp are both posted so it sees a whole
			// key press.
			seen.add("Escape");
			Event key = new Event();
			key.type = SWT.KeyDown;
			key.keyCode = SWT.ESC;
			key.character = SWT.ESC;
			display.post(key);
			key.type = SWT.KeyUp;
			display.post(key);
		});
		// Blocks until the box closes; had it returned before the timer fired, seen would stay
		// empty and the assertion would fail.
		new DSDecorationsDialogAction().run(null);
		// it blocked until Escape, in a box and not in the bookmarks dialog
		assertEquals("[Escape]", seen.toString());
	}
}
