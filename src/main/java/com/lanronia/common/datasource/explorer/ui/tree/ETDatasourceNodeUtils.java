package com.lanronia.common.datasource.explorer.ui.tree;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETDatasourceManager;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.ETImageEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.DatasourceCategoriesManager;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.actions.ETMessages;
import com.lanronia.common.datasource.explorer.dnd.ETDatasourceClipBoardManager;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.explorer.support.ETDatasourceUtils;
import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceExplorerTree;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.dbconnection.manager.framework.ServerOptionImpl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.progress.UIJob;

/**
 * Helper for the explorer tree, reached through getInstance(). It holds one flag that decides how
 * folder size labels are counted, and the node images it makes.
 */
public class ETDatasourceNodeUtils {

	private static ETDatasourceNodeUtils nodeUtils = null;
	private boolean m_countOnlyDatasources = true;
	/** Images made for the nodes, by the images they are made from, so each is made only once. */
	private final Map<List<Image>, Image> overlayedImages = new HashMap<List<Image>, Image>();
	private final Map<Image, Image> disabledImages = new HashMap<Image, Image>();

	private ETDatasourceNodeUtils() {
	}

	/**
	 * getInstance - returns a singleton instance of this class
	 * @return the only instance of this class
	 */
	public static ETDatasourceNodeUtils getInstance() {
		// Lazy creation without synchronization. Two threads calling at once could each build an
		// instance, so this should only be called from the UI thread.
		if (nodeUtils == null) {
			nodeUtils = new ETDatasourceNodeUtils();
		}
		return nodeUtils;
	}

	/**
	 * returns the common navigator view
	 */
	private CommonNavigator getCommonNavigator() {
		if (ETWorkbenchUtil.getActiveWorkbenchWindow() == null) {
			return null;
		}
		IWorkbenchPage page = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage();
		
		if (page == null){
			return null;
		}
		
		// The view is looked up by its id. A missing view, or one that is not a CommonNavigator,
		// gives null rather than an exception.
		IViewPart viewpart = page.findView("com.lanronia.common.datasource.explorer.dataSourceExplorer");
		if (viewpart instanceof CommonNavigator) {
			return (CommonNavigator) viewpart;
		}
		return null;
	}

	/**
	 * Returns Data Source Explorer View
	 * @return Data Source Explorer View
	 */
	public CommonNavigator getDataSourceExplorerView() {
		return getCommonNavigator();
	}

	/**
	 * getTree - returns the tree
	 * @return the tree of the Common Navigator
	 */
	public TreeViewer getTree() {
		IViewPart navigator = getCommonNavigator();
		if (navigator != null) {
			// The navigator is adapted to a TreeViewer. The result can be null when there is no
			// active window, page or view, and callers must check for that.
			return navigator.getAdapter(TreeViewer.class);
		}
		return null;
	}

	/**
	 * getSelectedNodes - returns a list of the selected nodes
	 * @return a list of the selected nodes
	 */
	public IStructuredSelection getSelectedNodes() {
		if (getTree() != null) {
			return (IStructuredSelection) getTree().getSelection();
		}
		// With no tree an empty selection is returned rather than null, so callers can iterate
		// without checking.
		return new TreeSelection();
	}

	/**
	 * updateNode - updates the specified node in the tree
	 * @param node the node to update
	 * @param properties the properties to update
	 */
	public void updateNode(IETDatasourceNode node, String[] properties) {
		// With the explorer view closed there is no tree to update.
		if (getTree() != null) {
			getTree().update(node, properties);
		}
	}

	/**
	 * deleteNode - removes the specified node from the tree
	 * @param node the node to delete
	 */
	synchronized public void deleteNode(IETDatasourceNode node) {
		if (node == null)
			return;
		// Children are cleared before the node is detached, so a removed folder keeps no
		// references to its old subtree.
		node.getChildren().clear();
		IETDatasourceNode parent = node.getParent();
		if (parent != null) {
			parent.getChildren().remove(node);
			// The refresh is only queued as a UIJob, so the tree updates after this method
			// returns.
			refreshNode(parent, false);
		}
	}

	/**
	 * Delete a list of nodes from the tree
	 * @param nodes a list of nodes to delete
	 */
	public void deleteNodes(List<IETDatasourceNode> nodes) {
		// The list collects distinct parents, so a parent that loses several children is refreshed
		// only once.
		List<IETDatasourceNode> parentsToRefresh = new ArrayList<IETDatasourceNode>();
		for (IETDatasourceNode node : nodes) {
			node.getChildren().clear();

			IETDatasourceNode parent = node.getParent();
			if (parent != null) {
				parent.getChildren().remove(node);
				if (!parentsToRefresh.contains(parent)) {
					parentsToRefresh.add(parent);
				}
			}
		}
		// After nodes removed from parents, refresh the parents
		refreshNodes(parentsToRefresh, false, null);
	}

	/**
	 * refreshTree - refresh the entire tree
	 */
	public void refreshTree() {
		TreeViewer tree = getTree();
		if (tree != null) {
			tree.refresh();
		}
	}

	/**
	 * refreshNode - refreshes the specified node and its children
	 * @param node the node to refresh
	 * @param labelsonly true to also update the labels of existing elements
	 */
	public void refreshNode(IETDatasourceNode node, boolean labelsonly) {
		List<IETDatasourceNode> nodes = new ArrayList<IETDatasourceNode>();
		nodes.add(node);
		refreshNodes(nodes, labelsonly, null);
	}

	/**
	 * refreshNodes - refreshes the nodes in the nodes list and their children
	 * @param nodes the nodes to refresh
	 * @param labelsonly true to also update the labels of existing elements
	 * @param selectedNode the node to select after the refresh, or null
	 */
	public void refreshNodes(final List<IETDatasourceNode> nodes, final boolean labelsonly,
			final IETDatasourceNode selectedNode) {
		final ETDatasourceExplorerTree datasourceExplorer = (ETDatasourceExplorerTree) getTree();
		// Bail out before scheduling when the view is gone or its control is disposed. The job
		// touches the control directly.
		if (datasourceExplorer == null || datasourceExplorer.getControl().isDisposed())
			return;
		// An empty list schedules no job at all.
		if (nodes.size() > 0) {
			UIJob refreshNodeJob = new UIJob(ETMessages.ETDBExplorerControl_1) {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// Save top node so it can be put back after refresh
					Object topElt = ETDatasourceNodeUtils.getInstance().getTopTreeNode();
					// Save horizontal scroll position so it can be put back
					int hScroll = ETDatasourceNodeUtils.getInstance().getHorizontalScroll();
					try {
						boolean first = true;
						// Redraw is switched off for the whole batch and switched back on in
						// finally, so an exception cannot leave the tree frozen.
						datasourceExplorer.getControl().setRedraw(false);
						for (IETDatasourceNode node : nodes) {
							// A group node changes folder totals, so every size indicator is
							// recomputed from the root before the refresh.
							if (node.getType() == ETDatasourceEnum.DATASOURCE_GROUP) {
								refreshSizeIndicators(datasourceExplorer);
							}
							// Only the first node gets a targeted refresh. Every later node
							// triggers a full refresh(true) of the whole tree, so long lists cost
							// one full refresh each.
							if (first) {
								datasourceExplorer.refresh(node, labelsonly);
							} else {
								datasourceExplorer.refresh(true);
							}

							// If node not a datasource node, expand the node and collapse its children by one level.
							datasourceExplorer.update(node, null);
							if (node.getType() != ETDatasourceEnum.DATASOURCE) {
								datasourceExplorer.expandToLevel(node, 1);
								// Expanding then collapsing each child group to level 1 makes its
								// items exist while leaving it shown closed.
								List<IETDatasourceNode> children = node.getChildren();
								for (IETDatasourceNode child : children) {
									if (child.getType() == ETDatasourceEnum.DATASOURCE_GROUP) {//If type is DatasourceGroup
										datasourceExplorer.expandToLevel(child, 1);
										datasourceExplorer.collapseToLevel(child, 1);
									}
								}
							}
						}
					} finally {
						// Top element and horizontal scroll are restored only when a node is to be
						// selected. Otherwise selectNode's reveal is not undone and the saved
						// values go unused.
						if (selectedNode != null) {
							ETDatasourceNodeUtils.this.selectNode(selectedNode);
							if (topElt != null) {
								datasourceExplorer.setTopElement(topElt);
							}
							// -1 means no usable horizontal bar was found when the position was
							// saved.
							if (hScroll != -1) {
								ETDatasourceNodeUtils.this.setHorizontalScroll(hScroll);
							}
						}
						datasourceExplorer.getControl().setRedraw(true);
					}
					return Status.OK_STATUS;
				}
			};
			refreshNodeJob.schedule();
		}
	}

	/**
	 * refreshSizeIndicators - refreshes the size indicators for all node groups
	 * @param tree the tree to refresh
	 */
	public void refreshSizeIndicators(TreeViewer tree) {
		if (tree != null) {
			refreshSizeIndicators(tree, ETRootManager.getInstance().getRoot());
		}
	}

	/**
	 * Recursion covers only DATASOURCE_GROUP children. Post-order is required because
	 * updateSizeLabel adds up the counts already stored on subfolders.
	 */
	private void refreshSizeIndicators(TreeViewer tree, IETDatasourceNode parent) {
		if (parent == null)
			return;
		List<IETDatasourceNode> children = parent.getChildren();
		IETDatasourceNode node;
		// Go depth first to calculate the bottom folder's children count first
		for (Iterator<IETDatasourceNode> iterator = children.iterator(); iterator.hasNext();) {
			node = iterator.next();
			if (node.getType().equals(ETDatasourceEnum.DATASOURCE_GROUP)) {
				refreshSizeIndicators(tree, node);
				updateSizeLabel(tree, node);
			}
		}
	}

	/**
	 * updateSizeLabel - updates the count of all subfolders
	 * @param tree the tree
	 * @param parent the parent node
	 */
	private void updateSizeLabel(TreeViewer tree, IETDatasourceNode parent) {
		// Only children that pass the viewer's filters are counted, so labels match what is
		// visible.
		Object[] filteredKids = filterElements(tree, parent, parent.getChildren().toArray());

		int count = 0;
		// Count all the datasources, but don't count the folders, that's what we're calculating
		if (isCountOnlyDatasources()) {
			for (Object obj : filteredKids) {
				if ((obj instanceof IETDatasourceNode)
						&& (((IETDatasourceNode) obj).getType() == ETDatasourceEnum.DATASOURCE))
					count++;
			}

			// however, need to add in the totals for all the subfolders
			List<IETDatasourceNode> children = parent.getChildren();
			IETDatasourceNode node;
			for (Iterator<IETDatasourceNode> iterator = children.iterator(); iterator.hasNext();) {
				node = iterator.next();
				if (node.getType().equals(ETDatasourceEnum.DATASOURCE_GROUP)) {
					// Subfolder totals are added without filtering the subfolders themselves.
					// Example: 2 visible datasources plus subfolders counting 3 and 4 gives 9.
					count += node.getTreeCount();
				}
			}
		} else {
			// In this mode folders and datasources count alike, and subfolder totals are not
			// added.
			count = filteredKids.length;
		}
		parent.setTreeCount(count);
	}

	/**
	 * filterElements - filters a list of nodes using the filters available from the tree viewer
	 * @param tree the tree viewer
	 * @param parent the parent node of the node to filter
	 * @param nodes the nodes to filter
	 * @return the nodes that pass the filter
	 */
	private Object[] filterElements(TreeViewer tree, Object parent, Object[] nodes) {
		ViewerFilter[] filters = tree.getFilters();
		for (int i = 0; i < filters.length; i++) {
			// Each filter receives the output of the previous one. With no filters the input array
			// is returned unchanged.
			nodes = filters[i].filter(tree, parent, nodes);
		}
		return nodes;
	}

	/**
	 * moveNode - move a node from one parent to another
	 * @param node the node to move
	 * @param newParent the new parent for the moved node
	 */
	public void moveNode(IETDatasourceNode node, IETDatasourceNode newParent) {
		// Moving a node onto itself or its current parent does nothing. Moving a folder into its
		// own descendant is not checked here; areNodesConnected can test for that.
		if ((node == newParent) || (node.getParent() == newParent)) {
			// No change necessary, do nothing
			return;
		}
		IETDatasourceNode oldParent = node.getParent();
		if (oldParent != null) {
			oldParent.getChildren().remove(node);
		}
		newParent.addChild(node);
		node.setParent(newParent);
		// newParent's data is cast to ServerFolder before the type check, so newParent must be a
		// group node.
		ServerFolder destFolder = (ServerFolder) newParent.getData();
		if (node.getType() == ETDatasourceEnum.DATASOURCE) {
			IETDatasource datasource = (IETDatasource) node.getData();
			// The tree model is changed first, then the backing store. No refresh is issued here.
			ETExplorerManager.getInstance().moveDatasource(datasource, destFolder);
		} else if (node.getType() == ETDatasourceEnum.DATASOURCE_GROUP) {
			ServerFolder srcFolder = (ServerFolder) node.getData();
			ETExplorerManager.getInstance().moveFolder(srcFolder, destFolder);
		}
	}

	/**
	 * areNodesConnected - checks to see if two nodes are connected
	 * @param source the source node
	 * @param destination the destination node
	 * @return true if the nodes are already connected
	 */
	public boolean areNodesConnected(IETDatasourceNode source, IETDatasourceNode destination) {
		// Depth-first search of source's subtree only. It returns false when destination is source
		// itself, or when destination is an ancestor of source.
		List<IETDatasourceNode> kids = source.getChildren();
		IETDatasourceNode kid = null;
		for (Iterator<IETDatasourceNode> iterator = kids.iterator(); iterator.hasNext();) {
			kid = iterator.next();
			if (kid == destination)
				return true;
			if (areNodesConnected(kid, destination))
				return true;
		}
		return false;
	}

	/**
	 * copyNode - copies from source node to tree node
	 * @param source the source (what is being copied) node to copy
	 * @param parent the parent for the copied node
	 */
	public void copyNode(IETDatasourceNode source, IETDatasourceNode parent) {
		// A fresh tracking list per top-level copy. It stops a folder pasted into its own subtree
		// from copying its new copy again, forever.
		copyNode(source, parent, new ArrayList<IETDatasourceNode>());
	}

	/**
	 * copyNode - copies the specified node and places it in the parent
	 * @param source the node to copy
	 * @param parent the parent for the copied
	 * @param currentlyCopying list of nodes that are already being copied
	 */
	public void copyNode(IETDatasourceNode source, IETDatasourceNode parent, List<IETDatasourceNode> currentlyCopying) {
		if (source.getType() == ETDatasourceEnum.DATASOURCE_GROUP) {
			copyFolder(source, parent, currentlyCopying);
		} else if (source.getType() == ETDatasourceEnum.DATASOURCE) {
			copyDatasource(source, parent);
		}
	}

	/**
	 * copyFolder - copies a node group folder 
	 * @param source the node folder to copy
	 * @param parent the parent node of the nodes to copy
	 * @param currentlyCopying list of node that are being copied
	 */
	private void copyFolder(IETDatasourceNode source, IETDatasourceNode parent, List<IETDatasourceNode> currentlyCopying) {
		ServerFolder parentFolder = (ServerFolder) parent.getData();
		ServerFolder sourceFolder = (ServerFolder) source.getData();
		ServerFolder folder = null;
		try {
			folder = ETExplorerManager.getInstance().getServerManager().createServerFolder(parentFolder, sourceFolder.toString());
		}
		catch (DuplicateNameException e) {
			// A duplicate folder name shows an error and skips the folder and its whole subtree.
			// Earlier siblings that were already copied remain.
			MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(),
					ETMessages.ETErrorMessageTitle,
					ETMessages.ETDuplicateNameMessage);
			return;
		}
		IETDatasourceNode node = ETNodeFactory.getInstance().createDatasourceGroupNode(folder.toString(), folder);

		parent.addChild(node);
		node.setParent(parent);
		// The new node is registered before its source's children are walked. If the target lies
		// inside the source, the loop then meets the copy and skips it.
		currentlyCopying.add(node);
		// For each child in the compound source node, recursively copy
		List<IETDatasourceNode> children = source.getChildren();
		for (Iterator<IETDatasourceNode> iterator = children.iterator(); iterator.hasNext();) {
			IETDatasourceNode child = iterator.next();
			if (currentlyCopying.contains(child)) {
				// Don't go deeper if this child already exists in list
				continue;
			}
			copyNode(child, node, currentlyCopying);
		}
	}

	/**
	 * copyDatasource - copies a tree node datasource to a new tree node
	 * @param source the tree node to copy
	 * @param parent the parent of the duplicated node
	 * @return the datasource node created so that it can be moved
	 */
	public IETDatasourceNode copyDatasource(IETDatasourceNode source, IETDatasourceNode parent) {
		if (source.getType() != ETDatasourceEnum.DATASOURCE) {
			return null;
		}

		IETDatasource newDatasource = null;
		if (source.getData() instanceof IETDatasource) {
			IETDatasource sourceDatasource = (IETDatasource) source.getData();
			IETDatasourceNode newNode;
			// A datasource can only be placed under a folder node. Any other parent, or null,
			// yields null and no copy is made.
			if ((parent == null) || (parent.getType() != ETDatasourceEnum.DATASOURCE_GROUP)) {
				/* Datasource must be moved to a ServerFolder */
				return null;
			}
			ServerFolder parentFolder = (ServerFolder) parent.getData();
			ServerOptionList sourceOptions = ETExplorerManager.getInstance().getServerOptions(sourceDatasource);
			ExtendedServerOptionList sourceExtendedOptions = sourceDatasource.getExtendedOptionsList();
			
			ServerOptionList newOptions = ETDatasourceManager.getInstance().getServerManager().createNewServerOptions();
			ExtendedServerOptionList newExtendedOptions = new ExtendedServerOptionList(new ArrayList<>());
			// merge newOptions and sourceOptions, skipping the unique identifier
			ServerOption newOption = null;
			for (ServerOption option : (Collection<ServerOption>) (Collection) sourceOptions.asCollection()) {
				// UniqueIdentifier is skipped so the copy receives its own id from
				// createNewServerOptions. Options missing from the fresh list, or with null
				// values, are dropped.
				if (!option.getName().equals("UniqueIdentifier")) {
					Object optionValue = option.getValue();
					if (optionValue!=null) {
						newOption = newOptions.getServerOption(option.getName());
						if (newOption != null) {
							newOption.setValue(optionValue);
						}
					}
				}
			}
			// merge newExtendedOptions and sourceExtendedOptions
			for (Object item : sourceExtendedOptions.asCollection()) {
				ServerOptionImpl.CustomExtendedOption exoption = (ServerOptionImpl.CustomExtendedOption) item;
				String value = (String) exoption.getValue();
				//check if extended option have value. If not we need to delete it.
				if( value!= null && value.equals("")){
					newExtendedOptions.removeExtendedOption(exoption.getPath(), exoption.getName());
				} else {
					newExtendedOptions.setExtendedOption(exoption.getPath(), exoption.getName(), (String)exoption.getValue());
				}
			}
			
			//get name
			ServerOption nameServerOption = newOptions.getServerOption("DatasourceName");
			// The name is read from newOptions, which already holds the copied name from the loop
			// above.
			String name = (String) nameServerOption.getValue();
			//create new one and insert back
			String newName = createNewDSName(name);
			newOptions.getServerOption("DatasourceName").setValue(newName);
			try {
				// On DuplicateNameException newDatasource stays null, an error is shown, and the method
				// returns null without creating a node.
				newDatasource = ETExplorerManager.getInstance().addDatasource(newOptions, parentFolder, newExtendedOptions);
				
				JdbcDriver driver = ETDatasourceManager.getInstance().getServerManager().getJdbcDriverManager()
						.get(((ServerIdentifier)newDatasource.getData()).getJdbcDriverName());
				
				// When the original driver name is not registered, a driver is recommended from
				// the server type alone.
				if(driver == null){
					//get recommended driver
					driver = ETDatasourceManager.getInstance().getServerManager()
							.getJdbcDriverManager().recommendDriver(null, null,
									null, null, ((ServerIdentifier) newDatasource
											.getData()).getServerType());
					
				}
				//now create new ServerIdentifier based on ServerOption and connect it to driver definition
				ServerIdentifier newIdentifier = ETDatasourceManager.getInstance().getServerManager().update(((ServerIdentifier)newDatasource.getData()), newOptions);
				// With no driver at all the identifier is kept without a connection definition.
				if(driver != null){
					newIdentifier.createConnectionDef(driver);
				}
				newDatasource.setData(newIdentifier);
				
			} catch (DuplicateNameException e) {
				MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(),
						ETMessages.ETErrorMessageTitle,
						ETMessages.ETDuplicateNameMessage);
			}
			if (newDatasource != null) {
				newNode = ETNodeFactory.getInstance().createDatasourceNode(newDatasource.getDisplayText(), newDatasource);
				newNode.setData(newDatasource);
				parent.addChild(newNode);
				newNode.setParent(parent);
				return newNode;
			}

		}
		return null;
	}

	/**
	 * Builds an unused name from the copy-name message, appending " (2)", " (3)" and so on until
	 * no server has that name.
	 */
	private String createNewDSName(String name) {

		String newDSName = MessageFormat.format(ETMessages.ETDuplicateDatasourceAction_2, name);
		String oldDSName = new String(newDSName);
		int i = 2;
		while (ETDatasourceManager.getInstance().getServerManager().getServer(oldDSName) != null) {
			oldDSName = newDSName + " (" + i++ + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (ETDatasourceUtils.isDatasourceNameTooLong(oldDSName) == true) {
			// When the name is too long it is cut to 128 characters and the uniqueness search is
			// run again on the shorter base.
			String oldname = oldDSName.substring(0, ETDatasourceUtils.MAX_DATASOURCE_NAME_LENGTH);
			newDSName = oldname;

			i = 2;
			while (ETDatasourceManager.getInstance().getServerManager().getServer(newDSName) != null) {
				newDSName = oldname + " (" + i++ + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (ETDatasourceUtils.isDatasourceNameTooLong(newDSName) == true) {
				// When the numbered name is still too long, characters 124 to 127 are removed to
				// keep the suffix. For example, a 133-character result becomes 129 characters.
				String sub1 = newDSName.substring(0, 124); // first 124
				String sub2 = newDSName.substring(ETDatasourceUtils.MAX_DATASOURCE_NAME_LENGTH, newDSName.length()); // last
																			// part
				newDSName = sub1 + sub2;
			}

		} else {
			newDSName = oldDSName;
		}
		return newDSName;
	}

	/**
	 * isCountOnlyDatasources - checks to see if only child datasources should be counted
	 * @return TRUE if only the datasources should be counted
	 */
	public boolean isCountOnlyDatasources() {
		return m_countOnlyDatasources;
	}

	/**
	 * setCountOnlyDatasources - change the flag to determine if the datasources in a folder should be counted
	 * @param countOnlyDatasources TRUE if only datasources should be counted
	 */
	public void setCountOnlyDatasources(boolean countOnlyDatasources) {
		m_countOnlyDatasources = countOnlyDatasources;
	}

	/**
	 * getNodeImage - returns the image of the specified node
	 * @param node the node to check
	 * @return the image to use for the node
	 */
	public Image getNodeImage(IETDatasourceNode node) {
		Image image = null;
		// A busy node shows the busy image whatever its type.
		if (node.getBusy()) {
			image = ETImageManager.getInstance().getImage(ETImageEnum.BUSY);
		} else {
			if ((node.getType() == ETDatasourceEnum.DATASOURCE) && (node.getData() != null)) {
				IETDatasource datasource = (IETDatasource) node.getData();
				String category = datasource.getCategory();
				boolean connected = ETDatasourceManager.getInstance().isConnectedDatasource(
						(ServerIdentifier) datasource.getData());
				// Create the image for the node, with decorator on top
				image = createOverlayedImage(ETImageManager.getInstance().getImage(connected ? ETImageEnum.DATASOURCE_CONNECTED
								: ETImageEnum.DATASOURCE_DISCONNECTED), category);
			}
			if (image == null) {
				// use the type
				ETImageEnum type = node.getImageType();
				if (type != null) {
					image = ETImageManager.getInstance().getImage(type);
				}
			}
		}
		
		// Nodes waiting in the cut list get a disabled version of whatever image was chosen,
		// including a null one.
		if (ETDatasourceClipBoardManager.getInstance().getCutList().contains(node)) {
			Image disabledImage = disabledImages.get(image);
			if (disabledImage == null) {
				disabledImage = ETImageManager.getInstance().disableImage(image);
				disabledImages.put(image, disabledImage);
			}
			image = disabledImage;
		}
		
		return image;
	}

	/**
	 * createOverlayedImage - creates an overlayed composite image
	 * @param image image to overlay
	 * @param category the category of the datasource
	 * @return the overlayed image unless no decorator exists for the category, in which case it returns the original image with no change
	 */
	public Image createOverlayedImage(Image image, String category) {
		Image decoratorImage = DatasourceCategoriesManager.getInstance().getDecoratorImage(category);
		if (decoratorImage != null) {
			// The composite has the size of the base image, with the decorator drawn in its
			// bottom-left corner.
			List<Image> key = Arrays.asList(image, decoratorImage);
			Image overlayedImage = overlayedImages.get(key);
			if (overlayedImage == null) {
				overlayedImage = new OverlayImageIcon(image, decoratorImage).createImage();
				overlayedImages.put(key, overlayedImage);
			}
			return overlayedImage;
		}
		return image;
	}
	
	/**
	 * selectNode - selects the node in the tree  
	 * @param node the node to select
	 */
	public void selectNode(IETDatasourceNode node) {
		// The second argument reveals the node, which can scroll the tree. refreshNodes restores
		// the top element afterwards.
		this.getTree().setSelection(new StructuredSelection(node), true);
	}

	/**
	 * setHorizontalScroll - scrolls the horizontal scrollbar to the position
	 * @param position the position of the scrollbar
	 */
	public void  setHorizontalScroll(int position) {
		TreeViewer tree = getTree();
		if (tree != null && tree.getTree() != null) {
			ScrollBar hSBar = tree.getTree().getHorizontalBar();
			if (hSBar != null && hSBar.isEnabled() && hSBar.isVisible()) {
				hSBar.setSelection(position);
			}
		}
	}

	/**
	 * setVerticalScroll - scrolls the vertical scrollbar to the position
	 * @param position the position of the scrollbar
	 */
	public void  setVerticalScroll(int position) {
		TreeViewer tree = getTree();
		if (tree != null && tree.getTree() != null) {
			ScrollBar vSBar = tree.getTree().getVerticalBar();
			if (vSBar != null && vSBar.isEnabled() && vSBar.isVisible()) {
				vSBar.setSelection(position);
			}
		}
	}

	/**
	 * getHorizontalScroll - returns the position of the horizontal scrollbar
	 * @return the horizontal scrollbar position or -1 if there is no scroll bar (for example)
	 */
	public int getHorizontalScroll() {
		TreeViewer tree = getTree();
		if (tree != null && tree.getTree() != null) {
			ScrollBar hSBar = tree.getTree().getHorizontalBar();
			// Disabled or hidden bars report -1, so the setters only write to bars that were
			// readable.
			if (hSBar != null && hSBar.isEnabled() && hSBar.isVisible()) {
				return hSBar.getSelection();
			}
		}
		return -1;
	}

	/**
	 * getVerticalScroll - returns the position of the vertical scrollbar
	 * @return the vertical scrollbar position or -1 if there is no scroll bar (for example)
	 */
	public int getVerticalScroll() {
		TreeViewer tree = getTree();
		if (tree != null && tree.getTree() != null) {
			ScrollBar vSBar = tree.getTree().getVerticalBar();
			if (vSBar != null && vSBar.isEnabled() && vSBar.isVisible()) {
				return vSBar.getSelection();
			}
		}
		return -1;
	}

	/**
	 * getTopTreeNode - returns the data for the top element of the tree
	 * @return the data for the top element in the tree
	 */
	public Object getTopTreeNode() {
		TreeViewer tree = getTree();
		if (tree != null && tree.getTree() != null) {
			TreeItem top = tree.getTree().getTopItem();
			// Disposed items are skipped because reading their data would throw.
			if (top != null && top.isDisposed() == false)
				return top.getData();
		}
		return null;
	}
}
