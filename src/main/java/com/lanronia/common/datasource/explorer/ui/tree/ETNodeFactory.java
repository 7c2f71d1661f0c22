package com.lanronia.common.datasource.explorer.ui.tree;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.ETImageEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.model.tree.INodeFactory;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.manager.ServerFolder;

/**
 * Singleton that builds explorer tree nodes with the node type and default icon already set.
 */
public class ETNodeFactory implements INodeFactory {

	// the instance of this class
	private static ETNodeFactory nodeFactory = null;

	/**
	 * private constructor
	 */
	private ETNodeFactory() {
		// nothing to do
	}

	/**
	 * returns the singleton instance
	 * 
	 * @return the only instance of ETNodeFactory
	 */
	public static ETNodeFactory getInstance() {
		// Lazy creation without synchronization, so two threads calling at once could each build
		// an instance.
		if (nodeFactory == null) {
			nodeFactory = new ETNodeFactory();
		}
		return nodeFactory;
	}

	/**
	 * create a new datasource group node
	 * 
	 * @param text
	 *            the name to display on the Explorer
	 * @param data
	 *            the user object
	 * @return the new datasource group node
	 */
	public IETDatasourceNode createDatasourceGroupNode(String text, ServerFolder data) {
		IETDatasourceNode node = new ETDatasourceNodeImpl(text, data,
				ETDatasourceEnum.DATASOURCE_GROUP);
		node.setImageType(ETImageEnum.DATASOURCE_GROUP);
		return node;
	}

	/**
	 * create a new datasource node
	 * 
	 * @param text
	 *            the name to display on the Explorer
	 * @param data
	 *            the user object
	 * @return the new datasource node
	 */
	public IETDatasourceNode createDatasourceNode(String text, IETDatasource data) {
		IETDatasourceNode node = new ETDatasourceNodeImpl(text, data,
				ETDatasourceEnum.DATASOURCE);
		// A new datasource starts with the disconnected icon. getNodeImage works out the real
		// state when the node is drawn.
		node.setImageType(ETImageEnum.DATASOURCE_DISCONNECTED);
		return node;
	}

	/**
	 * create a new root node
	 * 
	 * @return the root node
	 */
	public IETDatasourceNode createRootNode() {
		// The root node has no text or data and no image type set.
		return new ETDatasourceNodeImpl(null, null, ETDatasourceEnum.DATASOURCE_ROOT);
	}
}
