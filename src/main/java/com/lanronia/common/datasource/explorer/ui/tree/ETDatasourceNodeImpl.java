/*
 * Mutable explorer tree node holding a label, an arbitrary data object, a node type, an image
 * type, a parent link and a lazily created child list. It also answers provider-style calls that
 * take an element argument, ignoring that argument and answering from its own fields. Adapters for
 * action filters and working-set persistence are built locally, and all other adapter types go to
 * a shared adapter manager. addChild does not set the child's parent, so callers must link both
 * directions themselves.
 */
package com.lanronia.common.datasource.explorer.ui.tree;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.ETImageEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.actions.ETDatasourceNodeActionFilter;
import com.lanronia.common.datasource.explorer.contrib.ETNodeAdapterManager;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.explorer.workingset.ETWorkingSetPersistableElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IPersistableElement;

public class ETDatasourceNodeImpl implements IETDatasourceNode {

	private String label;
	private Object data;
	private ETDatasourceEnum type;
	private ETImageEnum imageType;
	private IETDatasourceNode parent;
	private int treeCount = 0;
	private boolean busy = false;
	/**
	 * Stays null until the first addChild, so leaf nodes allocate no list.
	 */
	private List<IETDatasourceNode> children = null;

	public ETDatasourceNodeImpl(String label, Object data, ETDatasourceEnum type) {

		setLabel(label);
		setData(data);
		setType(type);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return this.data;
	}

	public void setType(ETDatasourceEnum type) {
		this.type = type;
	}

	public ETDatasourceEnum getType() {
		return this.type;
	}

	public void setImageType(ETImageEnum imageType) {
		this.imageType = imageType;
	}

	public ETImageEnum getImageType() {
		return this.imageType;
	}

	public void addChild(IETDatasourceNode node) {
		if (children == null) {
			children = new ArrayList<IETDatasourceNode>();
		}

		children.add(node);
	}

	public List<IETDatasourceNode> getChildren() {
		if (children == null) {
			// Returns the immutable empty list when no child was ever added, so callers must use
			// addChild rather than adding to this result.
			return Collections.EMPTY_LIST;
		}
		// Once created, the live backing list is returned, so changes made through it affect this
		// node directly.
		return children;
	}

	public void setParent(IETDatasourceNode parent) {
		this.parent = parent;
	}

	public IETDatasourceNode getParent() {
		return this.parent;
	}

	public void setTreeCount(int treeCount) {
		this.treeCount = treeCount;
	}

	public int getTreeCount() {
		return this.treeCount;
	}

	public String toString() {
		// Datasource nodes display the datasource alias rather than the stored label.
		if (data instanceof IETDatasource) {
			IETDatasource datasource = (IETDatasource) data;
			return datasource.getAlias();
		} else {
			return getLabel();
		}
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean getBusy() {
		return this.busy;
	}

	/**
	 * IActionFilter and IPersistableElement requests get a new object on each call.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getAdapter(Class clazz) {
		if (clazz == IActionFilter.class) {
			return new ETDatasourceNodeActionFilter();
		} else if (clazz == IPersistableElement.class) {
			return new ETWorkingSetPersistableElement(this);
		}
		return ETNodeAdapterManager.getInstance().getAdapter(clazz, this);
	}
	
	/**
	 * The element argument is ignored here and in the overloads below; they always describe this
	 * node.
	 */
	public String getLabel(Object element) {
		return getLabel();
	}
	
	public Object[] getChildren(Object element) {
		return getChildren().toArray();
	}
	
	public ImageDescriptor getImageDescriptor(Object object) {
		// Requires setImageType to have been called, because the constructor leaves imageType
		// null.
		return ETImageManager.getInstance().getPluginImageDescriptor(imageType.getImageFile());
	}
	
	public Object getParent(Object element) {
		return parent;
	}
}
