/*
 * Implements INodeFactory by passing each call, with its arguments unchanged, to the ETNodeFactory
 * singleton. Group, datasource and root nodes made through this interface are therefore whatever
 * ETNodeFactory returns.
 */
package com.lanronia.common.datasource.explorer.contrib;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.model.tree.INodeFactory;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.ui.tree.ETNodeFactory;
import com.lanronia.dbconnection.manager.ServerFolder;

public class ETNodeProvider implements INodeFactory {

	@Override
	public IETDatasourceNode createDatasourceGroupNode(String name, ServerFolder serverFolder) {
		return ETNodeFactory.getInstance().createDatasourceGroupNode( name,  serverFolder);		
	}

	@Override
	public IETDatasourceNode createDatasourceNode(String name, IETDatasource dataSource) {
		return ETNodeFactory.getInstance().createDatasourceNode(name,dataSource);
	}

	@Override
	public IETDatasourceNode createRootNode() {		
		return ETNodeFactory.getInstance().createRootNode();
	}

}
