package com.lanronia.common.datasource.explorer.ui.views;

import com.lanronia.common.datasource.explorer.contrib.ETDecoratorManager;
import com.lanronia.common.datasource.explorer.contrib.IETDatasourceViewDecorator;
import com.lanronia.common.datasource.explorer.events.ETDatasourceTreeEventManager;
import com.lanronia.common.datasource.explorer.events.IETDatasourceTreeListener;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * The DatasourceTree in the Explorer view.
 */
public class ETDatasourceExplorerTree extends CommonViewer implements IAdaptable
{
	/**
	 * The event manager notifies the tree listeners of plus updates and refreshes
	 */
	ETDatasourceTreeEventManager eventManager = null;

	public ETDatasourceExplorerTree(String id, Composite parent, int style)
	{
		super(id, parent, style);
	}

	@Override
	protected void updatePlus(Item item, Object element)
	{
		// Skips disposed items, so neither the base update nor the listeners ever see them.
		if (!item.isDisposed())
		{
			super.updatePlus(item, element);
			// Listeners are told only after the base class has updated the expand indicator.
			getEventManager().fireOnUpdatePlus(item, element);
		}
	}

	@Override
	public void refresh(Object element)
	{
		// In this overload listeners are notified after the refresh has run.
		super.refresh(element);
		getEventManager().fireOnRefresh(element);
	}

	@Override
	public void refresh(Object element, boolean updateLabels)
	{
		// In this overload listeners are notified before the refresh runs, the reverse of the
		// single-argument form.
		getEventManager().fireOnRefresh(element);
		super.refresh(element, updateLabels);
	}

	/**
	 * 
	 * @return The event mgr
	 */
	protected ETDatasourceTreeEventManager getEventManager()
	{
		// The event manager is created lazily on first use, so listeners can be added before any
		// events fire.
		if (eventManager == null)
		{
			this.eventManager = new ETDatasourceTreeEventManager();
		}
		return eventManager;
	}

	public void addTreeListener(IETDatasourceTreeListener listener)
	{
		getEventManager().addListener(listener);
	}

	/**
	 * Get the children elements of the element passed in.
	 * @param element The element to find
	 * @return The array of children elements
	 */
	public Object[] getChildrenElements(Object element)
	{
		Object[] elements;
		// An element with no item yet (e.g. under an unexpanded node) has no children items.
		Widget item = findItem(element);
		Item[] children = item == null ? new Item[0] : getChildren(item);

		elements = new Object[children.length];
		for (int i = 0; i < children.length; i++)
		{
			elements[i] = children[i].getData();
		}

		return elements;
	}
	
	public void createChildrenElements(Object element)
	{
		Widget item = findItem(element);
		this.createChildren(item);
	}

	/**
	 * Get the number of children items
	 * @param element The element in question
	 * @return the number of children items or 0 if not found
	 */
	public int getChildCountForElement(Object element)
	{
		Widget item = findItem(element);
		if (item instanceof TreeItem)
		{
			return ((TreeItem) item).getItemCount();
		}
		// Returns zero when the element has no tree item, including when it is the tree itself.
		return 0;
	}

	/**
	 * Scrolls the tree so that the item of the given element is the top item
	 * 
	 */
	public void setTopElement(Object element)
	{
		Widget item = findItem(element);
		if (item instanceof TreeItem)
		{
			TreeItem implItem = (TreeItem) item;

			// Does nothing if the element has no tree item.
			getTree().setTopItem(implItem);
		}
	}

	@Override
	public Object getAdapter(Class adapter)
	{
		// see if we can get an adapter from one of our decorators
		for (Iterator i = ETDecoratorManager.getInstance().getViewDecorators().iterator(); i.hasNext(); )
		{
			// Decorators are checked in the order the manager returns them; the first non-null
			// adapter wins, ahead of the TreeViewer fallback.
			IETDatasourceViewDecorator decorator = (IETDatasourceViewDecorator) i.next();
			Object result = decorator.getAdapter(adapter);
			if (result != null)
				return result;
		}

		// or return this if we can adapt to a TreeViewer
		if (adapter.equals(TreeViewer.class))
		{
			// This is what the content provider relies on to find its working set filter.
			return this;
		}
		return null;
	}
	
	
}
