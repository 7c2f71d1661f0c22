/*
 * Restores saved working-set elements by mapping a comma-separated path stored in a memento back
 * to an explorer tree node. The first call walks the whole tree from the root and caches every
 * node under its path. Later calls reuse that cache, so nodes added to the tree afterwards are not
 * found.
 */
package com.lanronia.common.datasource.explorer.workingset;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class ETDatasourceWorkingSetFactory implements IElementFactory 
{    
	Map<String,IETDatasourceNode> treePathMap = null;
	
	public ETDatasourceWorkingSetFactory() 
	{     
    }

	public IAdaptable createElement(IMemento memento) 
	{		
		initTreePathMap();
	    String datasourcePath = memento.getString("DatasourcePath");
	    // Returns null when no cached node has the stored path.
	    return treePathMap.get(datasourcePath);
	
	}

	private void initTreePathMap()
	{
		if(treePathMap == null){
			treePathMap = new HashMap<String,IETDatasourceNode>();
			// Recursively step through the tree and add nodes to tree path map 
			addTreeNodeToMap(ETRootManager.getInstance().getRoot(), "");
		}
	}
	private void addTreeNodeToMap(IETDatasourceNode node, String path)
	{
		String pathBase = path;
		String pathSegment = null;
		boolean hasChildren = false;
		
		// Datasource nodes are keyed by alias instead of label, and their children are never
		// visited.
		if(node.getType() == ETDatasourceEnum.DATASOURCE){
			pathSegment = ((IETDatasource)node.getData()).getAlias();
		} else {
			pathSegment = node.getLabel();		
			if(node.getChildren().size() != 0){
				hasChildren = true;
			}
		}	
			
		// A node with a null or empty segment is not stored. Its children keep the parent's path
		// unchanged, with no extra comma.
		if(pathSegment != null && pathSegment.length() > 0){
			pathBase += pathSegment;
			// If two nodes produce the same path, the one visited later replaces the earlier
			// entry.
			treePathMap.put(pathBase, node);
			if(hasChildren){
				// Example: a root labelled "Explorer" with a group "Prod" holding alias "db1"
				// gives the keys "Explorer", "Explorer,Prod" and "Explorer,Prod,db1".
				pathBase += ",";			
			}
		}
		
		if(hasChildren){
			for(IETDatasourceNode child : node.getChildren()){
				addTreeNodeToMap(child,pathBase);
			}
		}
	}
}
