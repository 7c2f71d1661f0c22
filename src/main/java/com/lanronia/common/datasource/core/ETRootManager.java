package com.lanronia.common.datasource.core;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.model.tree.INodeFactory;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.framework.emf.EmfServerManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Builds and holds the explorer tree: a hidden root whose only child, the display root, is the
 * group of the catalog's root folder. Nodes are made by the INodeFactory contributed to the
 * nodeFactory extension point.
 */
public class ETRootManager {

	public static final String NODE_FACTORY_EXT_POINT_ID = "com.lanronia.common.datasource.explorer.nodeFactory"; //$NON-NLS-1$

	private static ETRootManager instance;

	private IETDatasourceNode root;

	private INodeFactory nodeFactory;

	private ETRootManager() {
	}

	public static synchronized ETRootManager getInstance() {
		if (instance == null) {
			instance = new ETRootManager();
		}
		return instance;
	}

	/**
	 * The hidden root of the tree, built from the catalog on first use.
	 */
	public synchronized IETDatasourceNode getRoot() {
		if (root == null) {
			EmfServerManager serverManager = ETDatasourceManager.getInstance().getServerManager();
			// The tree is built on a local and published only when complete. If building throws,
			// root stays null and the next call builds it again.
			IETDatasourceNode newRoot = getNodeFactory().createRootNode();
			addFolder(newRoot, serverManager.getRootFolder(), serverManager);
			root = newRoot;
		}
		return root;
	}

	private void addFolder(IETDatasourceNode parent, ServerFolder folder, EmfServerManager serverManager) {
		// The group's label is the folder's toString.
		IETDatasourceNode node = getNodeFactory().createDatasourceGroupNode(folder.toString(), folder);
		node.setParent(parent);
		parent.addChild(node);
		// Among a group's children, its subfolders always come before its datasources.
		for (ServerFolder subFolder : folder.getSubFolders()) {
			addFolder(node, subFolder, serverManager);
		}
		for (ServerIdentifier server : serverManager.getServers(folder)) {
			// Nodes hold the cached datasource of each identifier, which getNodebyElement relies
			// on when comparing by identity.
			IETDatasource datasource = ETDatasourceManager.getInstance().getDatasource(server);
			IETDatasourceNode child = getNodeFactory().createDatasourceNode(datasource.getDisplayText(), datasource);
			child.setParent(node);
			node.addChild(child);
		}
	}

	/**
	 * Called only from getRoot, which holds the lock.
	 */
	private INodeFactory getNodeFactory() {
		if (nodeFactory == null) {
			// The first contribution that can be instantiated is used. Failed ones are logged and
			// skipped, and with no usable contribution null is returned.
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(NODE_FACTORY_EXT_POINT_ID)) {
				try {
					nodeFactory = (INodeFactory) element.createExecutableExtension("class"); //$NON-NLS-1$
					break;
				} catch (CoreException e) {
					Platform.getLog(ETRootManager.class).log(e.getStatus());
				}
			}
		}
		return nodeFactory;
	}

	/**
	 * True for the display root, the node of the catalog's root folder.
	 */
	public boolean isDisplayRoot(Object node) {
		IETDatasourceNode hiddenRoot = getRoot();
		// The display root is the hidden root's first child, compared by identity.
		return !hiddenRoot.getChildren().isEmpty() && hiddenRoot.getChildren().get(0) == node;
	}

	/**
	 * Finds, below start (the whole tree when null), the node of the given type whose data is the
	 * element.
	 */
	public IETDatasourceNode getNodebyElement(IETDatasourceNode start, ETDatasourceEnum type, Object element) {
		IETDatasourceNode node = start != null ? start : getRoot();
		// Searched depth-first, parent before children. Data is compared by identity, so element
		// must be the very object the node holds.
		if (node.getType() == type && node.getData() == element) {
			return node;
		}
		for (IETDatasourceNode child : node.getChildren()) {
			IETDatasourceNode found = getNodebyElement(child, type, element);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
