/*
 * Binds the workbench's global Delete, Rename, Properties, Refresh, Cut, Copy, Paste and Move
 * commands to this explorer's actions according to the selected tree node. updateActionBars reads
 * the selection through getSelectedNode, creates the actions through initActions, installs the
 * handlers on the view's action bars and then pushes the change to the UI. The action fields start
 * as null, are created on first use and are reused afterwards.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class ETDatasourceActionProvider extends CommonActionProvider {
	private IAction deleteDatasourceAction = null;
	private IAction deleteGroupAction = null;
	private IAction refreshAction = null; 
	private IAction cutAction = null;
	private IAction copyAction = null;
	private IAction pasteAction = null;
	private IAction renameDatasourceAction = null;
	private IAction renameGroupAction = null;
	private IAction propertiesAction = null;
	private IAction moveToAction = null;
	
	protected IETDatasourceNode getSelectedNode() {
		// The viewer is taken from the view part's adapter. Only the first selected element
		// counts, and null is returned when the selection is not structured or its first element
		// is not a tree node.
		ICommonViewerWorkbenchSite viewSite= (ICommonViewerWorkbenchSite)getActionSite().getViewSite();
	    IViewPart part= (IViewPart)viewSite.getPart();
	    TreeViewer viewer = part.getAdapter(TreeViewer.class);
		ISelection selection = viewer.getSelection();
		
		IETDatasourceNode datasourceNode = null;
		
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).getFirstElement() instanceof IETDatasourceNode) {
			datasourceNode = (IETDatasourceNode) ((IStructuredSelection)selection).getFirstElement();
		}
		
		return (datasourceNode);
	} // getSelectedNode
	
	/**
	 * Each action is created only while its field is still null, so repeated calls reuse the same
	 * instances.
	 */
	private void initActions() {
		if (deleteDatasourceAction == null) {
			deleteDatasourceAction = new ETUnregisterDatasourceAction();
		}
		
		if (deleteGroupAction == null) {
			deleteGroupAction = new ETRemoveGroupAction();
		}
		
		if (refreshAction == null) {
			refreshAction = new ETRefreshAction();
		} 
		
		if (cutAction == null) {
			cutAction = new ETDatasourceCutAction();
		} 
		
		if (copyAction == null) {
			copyAction = new ETDatasourceCopyAction();
		}
		
		if (pasteAction == null) {
			pasteAction = new ETDatasourcePasteAction();
		}
		
		if (renameDatasourceAction == null) {
			renameDatasourceAction = new ETRenameDatasourceAction();
		}
		
		if (renameGroupAction == null) {
			renameGroupAction = new ETRenameGroupDatasourceAction();
		}
		
		if (propertiesAction == null) {
			// Create and configure the props action
			TreeViewer viewer= ETDatasourceNodeUtils.getInstance().getTree();
			
			propertiesAction = new PropertyDialogAction(new SameShellProvider(viewer.getControl().getShell()), viewer);
		}
		
		if (moveToAction == null) {
			moveToAction = new ETMoveToGroupAction();
		}
	} // initActions
	
	public void updateActionBars() {
		IETDatasourceNode datasourceNode = getSelectedNode();
		// With no node selected, the handlers installed earlier stay in place and no actions are
		// created.
		if (datasourceNode == null) {
			return;
		}
		
		initActions();
		
		ICommonViewerWorkbenchSite viewSite= (ICommonViewerWorkbenchSite)getActionSite().getViewSite();
	    IActionBars actionBars = viewSite.getActionBars();
	    
		// Delete, rename and properties depend on the node type; the properties handler is only
		// installed for data sources and cleared for groups. Other handlers apply to every node type.
		if (datasourceNode.getType() == ETDatasourceEnum.DATASOURCE) {
			actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteDatasourceAction);
			actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(), renameDatasourceAction);
			actionBars.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), propertiesAction);
		} else if (datasourceNode.getType() == ETDatasourceEnum.DATASOURCE_GROUP) {
			actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteGroupAction);
			actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(), renameGroupAction);
			actionBars.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), null);
		}

		actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);
		actionBars.setGlobalActionHandler(ActionFactory.MOVE.getId(), moveToAction);

		// Makes the menus and toolbars pick up the changed handlers.
		actionBars.updateActionBars();
	} // updateActionBars
} // ETDatasourceActionProvider
