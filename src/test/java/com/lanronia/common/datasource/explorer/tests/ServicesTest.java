/*
 * Checks the extension services the explorer offers, each exercised through one example class in
 * this file that the bundle's plugin.xml contributes: a Save As provider, a node adapter, a view
 * decorator and a lightweight label decorator. The workbench creates the contributed instances
 * itself, so the examples record what happens in static fields that the tests read. The tests show
 * the explorer view, run the Save As command, adapt a tree node, recreate the view to watch the
 * decorator hooks, and list the decoration contributions.
 */
package com.lanronia.common.datasource.explorer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.contrib.ETDatasourceViewDecorator;
import com.lanronia.common.datasource.explorer.contrib.ETDecoratorManager;
import com.lanronia.common.datasource.explorer.contrib.ETNodeAdapterManager;
import com.lanronia.common.datasource.explorer.contrib.ETNodeCountDecorator;
import com.lanronia.common.datasource.explorer.contrib.ETToolTipDecorator;
import com.lanronia.common.datasource.explorer.contrib.IETDatasourceExplorerSavingServiceContrib;
import com.lanronia.common.datasource.explorer.contrib.IETDatasourceNodeAdapter;
import com.lanronia.common.datasource.explorer.contrib.IETDatasourceViewDecorator;
import com.lanronia.common.datasource.explorer.ui.views.decorator.DSDecorationDescriptorFactory;
import com.lanronia.common.datasource.explorer.ui.views.decorator.IDSLabelDecoratorContribution;
import com.lanronia.dbconnection.EnumServerType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.Test;

/**
 * The services the explorer offers other plug-ins, each used by one example
 * contribution of this bundle's plugin.xml.
 */
public class ServicesTest {

	/** Offers Save As while allowed; counts the calls. */
	public static class ExampleSavingService implements IETDatasourceExplorerSavingServiceContrib {
		/**
		 * Static because the test never holds the instance the workbench creates; the Save As test
		 * switches this flag and then restores it.
		 */
		static boolean allowed = true;
		static int saves;

		public boolean isSaveAsAllowed() {
			return allowed;
		}

		public void doSaveAs() {
			// Counts calls so the test can compare the count before and after the command.
			saves++;
			System.out.println("[example saving service] Save As");
		}
	}

	/** Adapts every node to a Note about it. */
	public static class ExampleNodeAdapter implements IETDatasourceNodeAdapter {
		public boolean canCreateAdapter(Class adapterType) {
			// Only Note is offered; every other adapter type is refused.
			return adapterType == Note.class;
		}

		public Object createNodeAdapter(Class adapterType, IETDatasourceNode node) {
			// Builds a new Note on each call. The adapter test requires the node to hand back the
			// same Note on the second request, so that result must be kept between calls.
			return new Note("about " + node.getLabel());
		}
	}

	public static final class Note {
		final String text;

		Note(String text) {
			this.text = text;
		}
	}

	/** Notes the view and tree it decorates, and answers for itself as an adapter of the view. */
	public static class ExampleViewDecorator extends ETDatasourceViewDecorator {
		/**
		 * Hold the last view and tree passed in; they are overwritten each time the view is
		 * created.
		 */
		static IViewPart view;
		static TreeViewer tree;

		public Composite decorateView(Composite parent, IViewPart aView) {
			view = aView;
			// Returning the parent unchanged leaves the view's own content in the same composite.
			return parent;
		}

		public void hookIntoTree(TreeViewer viewer) {
			tree = viewer;
		}

		public Object getAdapter(Class adapter) {
			// Answers only for its own class, so the test can fetch this instance through the
			// view.
			return adapter == ExampleViewDecorator.class ? this : null;
		}
	}

	/** Marks the datasources it decorates; off until switched on. */
	public static class ExampleLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {
		public void decorate(Object element, IDecoration decoration) {
			// Appends " *" to every element it is asked to decorate.
			decoration.addSuffix(" *");
		}
	}

	@Test
	public void saveAsGoesToTheSavingServiceThatAllowsIt() throws Exception {
		CommonNavigator view = TestSupport.showView();
		// The view is activated so that Save As is routed to it.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(view);
		IHandlerService handlers = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IHandlerService.class);
		// The count is taken first because the static counter keeps calls made earlier in the same
		// session.
		int saves = ExampleSavingService.saves;
		handlers.executeCommand("org.eclipse.ui.file.saveAs", null); // File > Save As...
		assertEquals(saves + 1, ExampleSavingService.saves);

		// With Save As disallowed, the view must report it as off, and a second command must not
		// reach the service.
		ExampleSavingService.allowed = false;
		try {
			assertFalse(view.isSaveAsAllowed());
			try {
				handlers.executeCommand("org.eclipse.ui.file.saveAs", null);
			} catch (NotEnabledException disabled) {
				// the workbench may already know Save As is off
			}
			assertEquals(saves + 1, ExampleSavingService.saves);
		} finally {
			// Restored so later tests see Save As allowed again.
			ExampleSavingService.allowed = true;
		}
	}

	@Test
	public void nodesAdaptThroughTheContributedAdapter() throws Exception {
		TestSupport.emptyCatalog();
		TestSupport.addDatasource(TestSupport.serverManager().getRootFolder(), "Orders", EnumServerType.MYSQL,
				TestSupport.mysqlHost(), TestSupport.mysqlPort(), "test");
		// The tree is rebuilt so the new datasource appears under the display root.
		TestSupport.rebuildTree();
		IETDatasourceNode orders = TestSupport.child(TestSupport.displayRoot(), "Orders");
		Note note = (Note) orders.getAdapter(Note.class);
		assertEquals("about Orders", note.text);
		// The second request must return the same Note, not a new one.
		assertSame(note, orders.getAdapter(Note.class));
		// The manager maps the adapter back to the node it was made for.
		assertSame(orders, ETNodeAdapterManager.getInstance().getDatasourceNode(note));
	}

	@Test
	public void contributedViewDecoratorDecoratesTheViewBeforeLowerPriorities() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Hiding the view and showing it again creates it anew, so the decorator hooks run during
		// this test.
		page.hideView(TestSupport.showView());
		CommonNavigator view = TestSupport.showView();
		assertSame(view, ExampleViewDecorator.view);
		assertSame(view.getCommonViewer(), ExampleViewDecorator.tree);
		ExampleViewDecorator decorator = (ExampleViewDecorator) view.getAdapter(ExampleViewDecorator.class);
		assertNotNull(decorator);

		List<Class<?>> order = new ArrayList<Class<?>>();
		for (IETDatasourceViewDecorator each : ETDecoratorManager.getInstance().getViewDecorators()) {
			order.add(each.getClass());
		}
		// The instance the view adapts to must be the one in the manager's list, not a second
		// copy.
		assertSame(decorator, ETDecoratorManager.getInstance().getViewDecorators().get(order.indexOf(ExampleViewDecorator.class)));
		// The list order decides the decoration order: the example decorator must come before the
		// count decorator, which must come before the tooltip decorator.
		assertTrue(order.toString(), order.indexOf(ExampleViewDecorator.class) < order.indexOf(ETNodeCountDecorator.class));
		assertTrue(order.toString(), order.indexOf(ETNodeCountDecorator.class) < order.indexOf(ETToolTipDecorator.class));
	}

	@Test
	public void labelDecorationOfDatasourceNodesWithAFurtherTestIsOffered() {
		List<String> names = new ArrayList<String>();
		for (IDSLabelDecoratorContribution each : DSDecorationDescriptorFactory.createDescriptor().getContributions()) {
			names.add(each.getName());
		}
		// Only the names are compared; the example contribution must be among those the descriptor
		// factory returns.
		assertTrue(names.toString(), names.contains("Example decoration"));
	}
}
