package com.lanronia.common.datasource.core.support;

import com.lanronia.dbconnection.manager.ServerCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.FrameworkUtil;

/**
 * The categories a datasource can be put in (development, test, production), with the image of
 * each and the decorator drawn on the icons of the datasources in it.
 */
public class DatasourceCategoriesManager {

	private static final String CATEGORY_IMAGE = "icons/category.gif"; //$NON-NLS-1$
	private static final String DECORATOR_IMAGE = "icons/decorator_category.gif"; //$NON-NLS-1$

	private static DatasourceCategoriesManager instance;

	private final List<ServerCategory> categories = new ArrayList<ServerCategory>();

	/**
	 * ListenerList ignores a listener that has already been added.
	 */
	private final ListenerList<IDataSourceCategoriesListener> listeners = new ListenerList<IDataSourceCategoriesListener>();

	private ImageRegistry images;

	private DatasourceCategoriesManager() {
		// Fixed at construction. Nothing here adds or removes a category.
		categories.add(new ServerCategory("Development")); //$NON-NLS-1$
		categories.add(new ServerCategory("Test")); //$NON-NLS-1$
		categories.add(new ServerCategory("Production")); //$NON-NLS-1$
	}

	public static synchronized DatasourceCategoriesManager getInstance() {
		if (instance == null) {
			instance = new DatasourceCategoriesManager();
		}
		return instance;
	}

	/**
	 * The categories; with includeNone, first a category with an empty name for "no category".
	 */
	public Collection<ServerCategory> getCategories(boolean includeNone) {
		// A new list on each call, so callers may change it without touching the categories.
		List<ServerCategory> result = new ArrayList<ServerCategory>();
		if (includeNone) {
			// The empty-named category means none. isCategory is false for it, so it gets no
			// image.
			result.add(new ServerCategory("")); //$NON-NLS-1$
		}
		result.addAll(categories);
		return result;
	}

	private boolean isCategory(String name) {
		for (ServerCategory category : categories) {
			// Compared exactly and with case. A null name matches no category.
			if (category.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	private Image getImage(String file) {
		// Created on first use, on the default display. Each file's image is then made once and
		// reused.
		if (images == null) {
			images = new ImageRegistry(Display.getDefault());
		}
		Image image = images.get(file);
		if (image == null) {
			ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
					FrameworkUtil.getBundle(DatasourceCategoriesManager.class).getSymbolicName(), file);
			// A file that is not found is not registered, so each call looks it up again and
			// returns null.
			if (descriptor != null) {
				images.put(file, descriptor);
				image = images.get(file);
			}
		}
		return image;
	}

	/**
	 * The image shown beside a category's name; null for no category.
	 */
	public Image getCategoryImage(String category) {
		return isCategory(category) ? getImage(CATEGORY_IMAGE) : null;
	}

	/**
	 * The overlay for the icons of datasources in the category; null for no category.
	 */
	public Image getDecoratorImage(String category) {
		return isCategory(category) ? getImage(DECORATOR_IMAGE) : null;
	}

	public void addModelChangeListener(IDataSourceCategoriesListener listener) {
		listeners.add(listener);
	}

	public void removeModelChangeListener(IDataSourceCategoriesListener listener) {
		listeners.remove(listener);
	}
}
