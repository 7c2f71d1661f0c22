/*
 * Answers attribute tests from plugin contributions for explorer tree nodes. testAttribute first
 * matches the attribute name against the node type: "datasource" matches a data source node and
 * "datasourceGroup" matches a group. Otherwise, under the NodeTypeActionFilter name, the value
 * picks one of three checks. Targets that are not nodes, and any other name or value, give false.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;

import org.eclipse.ui.IActionFilter;

public class ETDatasourceNodeActionFilter implements IActionFilter {
	private static final String NODE_TYPE_ACTION_FILTER = "NodeTypeActionFilter";
	private static final String IS_DATASOURCE = "isDatasource";
	private static final String IS_NOT_JDBC_DATASOURCE = "isNotJDBCDatasource"; //$NON-NLS-1$
	private static final String IS_NOT_DATASOURCE = "isNotDatasource"; //$NON-NLS-1$

	private static String DATASOURCE_NAME = "datasource";
	private static String DATASOURCEGROUP_NAME = "datasourceGroup";

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionFilter#testAttribute(java.lang.Object, java.lang.String, java.lang.String)
	 */
	public boolean testAttribute(Object target, String name, String value) {
	
	if(target instanceof IETDatasourceNode){
		IETDatasourceNode datasourceNode= (IETDatasourceNode) target;
		if (datasourceNode.getType().equals(ETDatasourceEnum.DATASOURCE)){
			if (name.equals(DATASOURCE_NAME)){ 
				return true;
			}
		}
		else if (datasourceNode.getType().equals(ETDatasourceEnum.DATASOURCE_GROUP)){
			if (name.equals(DATASOURCEGROUP_NAME)) {
				return true;
			}
		}
	
		// Also reached when the type test did not match. For example, a data source tested with
		// name "datasourceGroup" falls through here and ends as false.
		if (NODE_TYPE_ACTION_FILTER.equals(name)) {
			if (IS_DATASOURCE.equals(value)) {
				return isDatasource(target);
			}
			if (IS_NOT_DATASOURCE.equals(value)) {
				return !isDatasource(target);
			}
			if (IS_NOT_JDBC_DATASOURCE.equals(value)) {
				return isNotJDBCDatasource(target);
			}

		}
	}
	return false;
	}
	
	private boolean isDatasource(Object target) {
		return target instanceof IETDatasourceNode && ((IETDatasourceNode)target).getType().equals(ETDatasourceEnum.DATASOURCE);
	}

	/**
	 * True only for data source nodes whose server type is not JDBC. Groups and other nodes give
	 * false.
	 */
	private boolean isNotJDBCDatasource(Object target) {
		if (!isDatasource(target)) {
			return false;
		}
		IETDatasourceNode datasourceNode = (IETDatasourceNode) target;
		
		// The cast relies on a data source node always carrying an IETDatasource as its data.
		IETDatasource datasource = (IETDatasource) datasourceNode.getData();
		if (datasource.getServerType().equals(EnumServerType.JDBC)) {
			return false;
		}
		return true;
	}
}
