/*
 * Replaces the explorer tree's tooltip with a small shell that shows where a hovered datasource
 * node's server definition lives, or else the node's text. hookIntoTree wires treeListener to the
 * tree. MouseHover builds the shell under the pointer, while moving to another item, KeyDown,
 * FocusOut and Dispose close it. Inside the shell, labelListener selects the node on a click and
 * closes the shell on a click or when the pointer leaves.
 */
package com.lanronia.common.datasource.explorer.contrib;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETDatasourceManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceExplorerTree;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.framework.emf.EmfServerManager;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

public class ETToolTipDecorator extends ETDatasourceViewDecorator {

	/**
	 * Key under which the label stores the node it shows, read back for the click selection and
	 * for the same-item check.
	 */
	private static final String TOOLTIP = "_TOOLTIP"; //$NON-NLS-1$
	
	private ETDatasourceExplorerTree datasourceTree;

	private final Listener labelListener = new Listener() {
        public void handleEvent(Event event) {
            Label label = (Label)event.widget;
            switch (event.type) {
                // No break: after selecting the label's node, control falls through so that a
                // click also disposes the tip shell.
                case SWT.MouseDown:
                	//bring the appropriate node into focus
                	datasourceTree.setSelection(new StructuredSelection(label.getData(TOOLTIP)));
                case SWT.MouseExit:
                    label.getShell().dispose();
                    return;
            }
        }
    };
	
    /**
     * Returns the server location of a datasource node as text, or an empty string for other node
     * types or when the server manager has no URI for it.
     */
    private String getDatasourceURI(Object node){
    	String uri = ""; //$NON-NLS-1$
    	if(node instanceof IETDatasourceNode){
    		if(((IETDatasourceNode)node).getType()==ETDatasourceEnum.DATASOURCE){
    			EmfServerManager serverManager = (EmfServerManager)ETDatasourceManager.getInstance().getServerManager();
    			// A datasource node's data is an IETDatasource whose own data is the
    			// ServerIdentifier used for the lookup.
    			ServerIdentifier serverIdentifier = (ServerIdentifier)((IETDatasource)((IETDatasourceNode)node).getData()).getData();
    			URI serverURI = serverManager.lookupURI(serverIdentifier);
    			if(serverURI!=null){
    				// File URIs give a filesystem path, platform URIs a decoded platform path, and
    				// anything else its full string form.
    				if(serverURI.isFile()){
    					uri = serverURI.toFileString();
    				}else if(serverURI.isPlatform()){
    					uri = serverURI.toPlatformString(true);
    				}else{ 
    					uri = serverURI.toString();
    				}
    			}
    		}
    	}
    	return uri;
    }
    
    /**
     * Holds at most one open tip shell and its label across events; cases that break fall through
     * to the close step at the end.
     */
    private Listener treeListener = new Listener() {

		Shell tip = null;

		Label label = null;

		public void handleEvent(Event event) {
			switch (event.type) {
			// These events break to the end, so any open tip is closed.
			case SWT.Dispose:
			case SWT.KeyDown:
			case SWT.FocusOut:
				break;
			case SWT.MouseMove: {
				if (tip == null) {
					return;
				}
				// The tip stays only while the pointer is over the item whose node the label
				// shows; no item, another item or an SWTException breaks to the close step.
				try {
					TreeItem item = datasourceTree.getTree().getItem(new Point(
							event.x, event.y));
					// don't close the tip while the mouse stays on the same item
					if (item != null && item.getData()==label.getData(TOOLTIP)) {
						return;
					}
				} catch (SWTException e) {
				}
				break;
			}
			case SWT.MouseHover: {
				try {
					TreeItem item = datasourceTree.getTree().getItem(
							new Point(event.x, event.y));
					if (item != null) {
						// The previous tip is disposed before a new one is built; labelListener
						// may already have disposed it.
						if (tip != null && !tip.isDisposed())
							tip.dispose();
						Object node = item.getData();
						if(node!=null){
							String uri = getDatasourceURI(node);
							if (uri == null || uri.length()==0){
								uri = node.toString();
							}
							if (uri != null) {
								tip = new Shell(datasourceTree.getTree().getShell(),
										SWT.ON_TOP | SWT.TOOL);
								FillLayout layout = new FillLayout();
								layout.marginHeight = 1;
								layout.marginWidth = 1;
								tip.setLayout(layout);
								label = new Label(tip, SWT.NONE);
								label
										.setForeground(tip.getDisplay()
												.getSystemColor(
														SWT.COLOR_INFO_FOREGROUND));
								label
										.setBackground(tip.getDisplay()
												.getSystemColor(
														SWT.COLOR_INFO_BACKGROUND));
								label.setData(TOOLTIP, node);
								label.setText(uri);
								label.addListener(SWT.MouseExit, labelListener);
								label.addListener(SWT.MouseDown, labelListener);
								Point size = tip.computeSize(SWT.DEFAULT,
										SWT.DEFAULT);
								Point position = datasourceTree.getTree().toDisplay(
										event.x, event.y);
								// The top-left corner is the hover point in display coordinates
								// moved down 26 pixels, so a hover at display point (100, 200)
								// puts the tip at (100, 226).
								tip.setBounds(position.x, position.y + 24+2, size.x, size.y);
								tip.setVisible(true);
							}
						}
					}
				} catch (SWTException e) {
				}
				// Returns instead of breaking, so the tip just built is not closed by the step
				// below.
				return;
			}
			default:
				return;
			}
			if (tip != null) {
				tip.dispose();
				tip = null;
				label = null;
			}
		}
	};

	@Override
	public void hookIntoTree(TreeViewer viewer) {
		datasourceTree = (ETDatasourceExplorerTree)viewer;
		// Clears the tree's own tooltip text, leaving the custom shell as the only tooltip.
		datasourceTree.getTree().setToolTipText(""); //$NON-NLS-1$
		datasourceTree.getTree().addListener(SWT.FocusOut, treeListener);
		datasourceTree.getTree().addListener(SWT.Dispose, treeListener);
		datasourceTree.getTree().addListener(SWT.KeyDown, treeListener);
		datasourceTree.getTree().addListener(SWT.MouseMove, treeListener);
		datasourceTree.getTree().addListener(SWT.MouseHover, treeListener);
	}

}
