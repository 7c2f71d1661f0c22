/*
 * Factory contract: canCreateAdapter reports whether a type is supported, and createNodeAdapter
 * builds it for a node.
 */
package com.lanronia.common.datasource.explorer.contrib;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;

public interface IETDatasourceNodeAdapter {

	public Object createNodeAdapter(Class adapterType, IETDatasourceNode node);
	public boolean canCreateAdapter(Class adapterType);
}
