/*
 * Checks that the catalog written in setup (Local Postgres at the root, and a Sales folder holding
 * Orders and a Reporting subfolder with Warehouse) appears nested in the view and reads back the
 * same through a new manager. It also checks that a duplicate folder name is refused, that a group
 * not yet shown has no children and that a category icon is made once.
 */
package com.lanronia.common.datasource.explorer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceExplorerTree;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.framework.emf.EmfServerManager;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.Before;
import org.junit.Test;

/** The view shows the stored catalog. */
public class CatalogViewTest {

	private ServerFolder sales;
	private ServerFolder reporting;

	@Before
	public void writeCatalog() throws Exception {
		TestSupport.emptyCatalog();
		EmfServerManager manager = TestSupport.serverManager();
		ServerFolder root = manager.getRootFolder();
		sales = manager.createServerFolder(root, "Sales");
		reporting = manager.createServerFolder(sales, "Reporting");
		TestSupport.addDatasource(root, "Local Postgres", EnumServerType.POSTGRESQL, "localhost", "5432", "test");
		TestSupport.addDatasource(sales, "Orders", EnumServerType.MYSQL, "localhost", "3306", "test");
		TestSupport.addDatasource(reporting, "Warehouse", EnumServerType.POSTGRESQL, "localhost", "5432", "postgres");
		// The catalog is written through the manager first, and then the tree is rebuilt from it.
		TestSupport.rebuildTree();
	}

	@Test
	public void viewShowsGroupsAndDatasourcesNestedAsStored() throws Exception {
		CommonNavigator view = TestSupport.showView();
		// expandAll creates every item; spin lets pending UI events run before the items are read.
		view.getCommonViewer().expandAll();
		TestSupport.spin(300);
		Tree tree = view.getCommonViewer().getTree();
		assertEquals(1, tree.getItemCount());
		TreeItem displayRoot = tree.getItem(0);
		// The count is the datasources in the whole subtree: Local Postgres, Orders and Warehouse
		// make 3 for the root, while Sales counts Orders and Warehouse as 2.
		assertEquals("Datasources (3)", displayRoot.getText());
		TreeItem salesItem = TestSupport.item(displayRoot.getItems(), "Sales");
		// Called only for its lookup, to check that the item is present.
		TestSupport.item(displayRoot.getItems(), "Local Postgres");
		assertEquals("Sales (2)", salesItem.getText());
		TreeItem reportingItem = TestSupport.item(salesItem.getItems(), "Reporting");
		TestSupport.item(salesItem.getItems(), "Orders");
		assertEquals("[Warehouse]", TestSupport.texts(reportingItem.getItems()).toString());
		assertNotNull(reportingItem.getImage());
	}

	@Test
	public void catalogReadBackByNewManagerGivesSameTree() throws Exception {
		// A new manager reads the stored catalog, so these checks see only what was stored, not
		// the live objects.
		EmfServerManager reread = TestSupport.rereadCatalog();
		ServerFolder root = reread.getRootFolder();
		assertEquals("Datasources", root.toString());
		assertEquals("[Sales]", root.getSubFolders().toString());
		ServerFolder rereadSales = root.getSubFolder("Sales");
		assertEquals("[Reporting]", rereadSales.getSubFolders().toString());
		assertEquals("Local Postgres", reread.getServers(root).get(0).getAlias());
		ServerIdentifier orders = reread.getServers(rereadSales).get(0);
		assertEquals("Orders", orders.getAlias());
		assertEquals(EnumServerType.MYSQL, orders.getServerType());
		assertEquals("3306", orders.getServerPort());
		// The unique id is stored too, so the reread server matches the live one.
		assertEquals(TestSupport.serverManager().getServer("Orders").getUniqueIdentifier(), orders.getUniqueIdentifier());
		assertEquals("Warehouse", reread.getServers(rereadSales.getSubFolder("Reporting")).get(0).getAlias());
	}

	/**
	 * Reporting already exists under Sales, so creating it there again throws.
	 */
	@Test(expected = DuplicateNameException.class)
	public void secondFolderOfTheSameNameIsRefused() throws Exception {
		TestSupport.serverManager().createServerFolder(sales, "Reporting");
	}

	@Test
	public void groupNotYetShownInTheTreeHasNoChildElements() throws Exception {
		ETDatasourceExplorerTree tree = (ETDatasourceExplorerTree) TestSupport.showView().getCommonViewer();
		IETDatasourceNode reporting = TestSupport.child(TestSupport.child(TestSupport.displayRoot(), "Sales"), "Reporting");
		// No tree item exists for Reporting because nothing was expanded, and the viewer then
		// reports no children even though the catalog holds Warehouse there.
		assertNull(tree.testFindItem(reporting));
		assertEquals(0, tree.getChildrenElements(reporting).length);
	}

	@Test
	public void iconOfADatasourceInACategoryIsMadeOnce() throws Exception {
		// Puts Orders in a category; asking twice for its image answers the same Image object, so
		// it is made once and reused.
		TestSupport.serverManager().getServer("Orders").getServerOptions().setCustomOption("Category", "Production");
		IETDatasourceNode orders = TestSupport.child(TestSupport.child(TestSupport.displayRoot(), "Sales"), "Orders");
		Image icon = ETDatasourceNodeUtils.getInstance().getNodeImage(orders);
		assertSame(icon, ETDatasourceNodeUtils.getInstance().getNodeImage(orders));
	}
}
