package com.lanronia.common.datasource.core.model.tree;

import com.lanronia.common.datasource.core.ETDatasourceEnum;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A node of the datasource explorer tree: the root, a datasource group or a datasource.
 */
public interface IETDatasourceNode extends IAdaptable {

	void setLabel(String label);

	String getLabel();

	void setData(Object data);

	/** The ServerFolder of a group node, the IETDatasource of a datasource node. */
	Object getData();

	/**
	 * Decided by the factory method that made the node; there is no setter.
	 */
	ETDatasourceEnum getType();

	void setImageType(ETImageEnum imageType);

	ETImageEnum getImageType();

	/**
	 * Does not set the child's parent. ETRootManager calls setParent before addChild.
	 */
	void addChild(IETDatasourceNode node);

	/** The live list of children. */
	List<IETDatasourceNode> getChildren();

	void setParent(IETDatasourceNode parent);

	IETDatasourceNode getParent();

	void setTreeCount(int treeCount);

	int getTreeCount();

	boolean getBusy();
}
