/*
 * Makes the explorer tree's nodes; ETRootManager takes the first contribution to its nodeFactory
 * extension point and asks for one root, then groups and datasources.
 */
package com.lanronia.common.datasource.core.model.tree;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.manager.ServerFolder;

/**
 * Builds the nodes of the datasource explorer tree.
 */
public interface INodeFactory {

	IETDatasourceNode createDatasourceGroupNode(String name, ServerFolder serverFolder);

	IETDatasourceNode createDatasourceNode(String name, IETDatasource dataSource);

	IETDatasourceNode createRootNode();
}
