/*
 * Holds one shared clipboard for datasource tree nodes, and keeps the cut and copy lists mutually
 * exclusive because copy and cut each clear both lists before filling one. paste first moves any
 * cut nodes, then copies any copied nodes under the target through ETDatasourceNodeUtils. It
 * empties each list after use and refreshes the tree once at the end.
 */
package com.lanronia.common.datasource.explorer.dnd;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;

import java.util.ArrayList;
import java.util.List;

public class ETDatasourceClipBoardManager {
	public static ETDatasourceClipBoardManager clipBoardManager = null;
	private List<IETDatasourceNode> cutList = null;
	private List<IETDatasourceNode> copyList = null;
	
	private ETDatasourceClipBoardManager(){}
	
	/**
	 * Creates the single instance lazily on the first call, with no synchronization.
	 */
	public static ETDatasourceClipBoardManager getInstance(){
		if(clipBoardManager == null){
			 clipBoardManager = new ETDatasourceClipBoardManager();
		}
		return clipBoardManager;
	}
	
	public  List<IETDatasourceNode> getCopyList(){
		if(this.copyList == null){
			this.copyList = new ArrayList<IETDatasourceNode>();
		}
		return copyList;
	}
	
	public  List<IETDatasourceNode> getCutList(){
		if(this.cutList == null){
			this.cutList = new ArrayList<IETDatasourceNode>();
		}
		return cutList;
	}
	
	/**
	 * Copying discards a pending cut, so the next paste duplicates only these nodes.
	 */
	public void copy(List<IETDatasourceNode> nodes){
		getCopyList().clear();
		getCutList().clear();
		getCopyList().addAll(nodes);
	}
	
	public void cut(List<IETDatasourceNode> nodes){
		getCutList().clear();
		getCopyList().clear();
		getCutList().addAll(nodes);
	}
	
	public void paste(IETDatasourceNode node){
		pasteCut(node);
		pasteCopy(node);
		ETDatasourceNodeUtils.getInstance().refreshTree();
	}
	
	private void pasteCut(IETDatasourceNode targetNode){
		for(IETDatasourceNode node : getCutList()) {
			ETDatasourceNodeUtils.getInstance().moveNode(node, targetNode);
		}
		// Because the list is cleared after the move, pasting a second time after a cut does
		// nothing.
		getCutList().clear();
	}
	
	private void pasteCopy(IETDatasourceNode targetNode){
		for(IETDatasourceNode node : getCopyList()) {
			ETDatasourceNodeUtils.getInstance().copyNode(node, targetNode);
		}
		getCopyList().clear();
	}
}
