/*
 * Opens the property dialog on the explorer's root node, on a group and on a datasource, with the
 * Info page preselected. For each it compares the name, path and type labels and the ids of all
 * pages the dialog holds. Before the nodes are fetched from the display root, a catalog with one
 * group holding one MySQL-type datasource is built and the tree is rebuilt.
 */
package com.lanronia.common.datasource.explorer.tests;

import static org.junit.Assert.assertEquals;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.manager.ServerFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** The Info property page of each kind of node, and which pages each node is offered. */
public class NodeInfoPageTest {

	private static final String PAGE_ID = "com.lanronia.common.datasource.explorer.nodeInfoPage";

	/** Opens the node's property dialog on the Info page; answers name, path, type and the page ids. */
	private static String info(IETDatasourceNode node) {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(TestSupport.workbenchShell(), node, PAGE_ID, null, null);
		// Non-blocking, so open returns and the labels can be read while the dialog is up.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// Gives the dialog's pages time to be built before the labels are read.
			TestSupport.spin(200);
			Shell shell = dialog.getShell();
			List<String> pages = new ArrayList<String>();
			for (IPreferenceNode page : dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
				pages.add(page.getId());
			}
			// Sorted so the comparison does not depend on the order in which the page manager
			// lists the pages.
			Collections.sort(pages);
			return TestSupport.text(shell, "Name:").getText() + " | " + TestSupport.text(shell, "Path:").getText()
					+ " | " + TestSupport.text(shell, "Type:").getText() + " | " + pages;
		} finally {
			// Closed in finally so that a missing label does not leave the dialog open for later
			// tests.
			dialog.close();
		}
	}

	@Test
	public void infoShowsNamePathAndTypeOfRootGroupAndDatasource() throws Exception {
		TestSupport.emptyCatalog();
		ServerFolder sales = TestSupport.serverManager().createServerFolder(null, "Sales");
		TestSupport.addDatasource(sales, "Orders", EnumServerType.MYSQL, TestSupport.mysqlHost(), TestSupport.mysqlPort(), "test");
		TestSupport.rebuildTree();
		IETDatasourceNode root = TestSupport.displayRoot();
		IETDatasourceNode group = TestSupport.child(root, "Sales");

		assertEquals("Datasources | /Datasources | Data Source Group | [" + PAGE_ID + "]", info(root));
		assertEquals("Sales | /Datasources/Sales | Data Source Group | [" + PAGE_ID + "]", info(group));
		// Only the datasource is offered a second page, the datasource property page; the expected
		// list is written in sorted order.
		assertEquals("Orders | /Datasources/Sales/Orders | Data Source | [" + DatasourcePropertyPageTest.PAGE_ID + ", " + PAGE_ID + "]",
				info(TestSupport.child(group, "Orders")));
	}
}
