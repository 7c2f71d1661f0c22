/*
 * Records a bookmark for the folder that holds the selected data source tree node. run picks the
 * folder node: the selected node itself when its data is a ServerFolder, or its parent when it is
 * a data source inside a folder. addBookmark asks for a name checked by a validator built on that
 * folder. saveToFile then adds one "name->path" line to a text file in the bookmarks directory,
 * with the path built by getParentPath. Each of these methods reads the current selection from
 * ETDatasourceNodeUtils again instead of passing it along.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.support.ETNameValidator;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;
import com.lanronia.common.datasource.ui.dialogs.ETAddBookmarkDialog;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.ui.DataSourceUtil;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ETAddBookmarkDelegate implements IWorkbenchWindowActionDelegate {
	static String data;
	
	public void run(IAction action) {
		IETDatasourceNode datasourceNode = (IETDatasourceNode) ETDatasourceNodeUtils.getInstance().getSelectedNodes().getFirstElement();
		
		if ((datasourceNode != null) && (datasourceNode.getData() != null)) {
			// Any other kind of node, and a data source whose parent is not a folder, leaves the
			// action doing nothing.
			if (ServerFolder.class.isAssignableFrom(datasourceNode.getData().getClass())) {
				addBookmark(datasourceNode);
			} else if (IETDatasource.class.isAssignableFrom(datasourceNode.getData().getClass())) {
				if ((datasourceNode.getParent() != null) && (datasourceNode.getParent().getData() instanceof ServerFolder)) {
					addBookmark(datasourceNode.getParent());
				}
			}
		}
		
	}

	private void addBookmark(IETDatasourceNode parentNode) {
		// The dialog gets the selected node's label, while the validator is built on parentNode,
		// which is the folder and not necessarily the selected node.
		IETDatasourceNode datasourceNode = (IETDatasourceNode) ETDatasourceNodeUtils.getInstance().getSelectedNodes().getFirstElement();
		ETAddBookmarkDialog dialog = new ETAddBookmarkDialog(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(),
				ETMessages.ETAddBookmarkAction_0, ETMessages.ETAddBookmarkAction_1, datasourceNode.getLabel(), new ETNameValidator(
				null, parentNode, false));

		// Nothing is written when the dialog is cancelled.
		if (dialog.open() == Dialog.OK) {
			// Create the add Bookmark
			saveToFile(dialog.getName());
		}
	}

	private void saveToFile(String bkMarkName) {
		IETDatasourceNode datasourceNode = (IETDatasourceNode) ETDatasourceNodeUtils.getInstance().getSelectedNodes().getFirstElement();
		BufferedWriter bufferedWriter = null;
    FileWriter fileWriter = null;
    PrintWriter out = null;
    // The path comes from the selected node, not from the folder passed to addBookmark, so
    // bookmarking a data source records the data source's own label first.
    String parentPath = getParentPath(datasourceNode);
    try {
    	String bookMarksPath = DataSourceUtil.getBookMarksPath();
    	IPath iPath = new Path(bookMarksPath);
    	// Creates any missing parent directories so that opening the file below does not fail for
    	// lack of a directory.
    	if (iPath.toFile().exists() == false) {
    		iPath.toFile().mkdirs();
    	}
	    // Opening in append mode means every save adds a new line and earlier bookmarks are kept.
	    fileWriter = new FileWriter(bookMarksPath + "/" + "filename.txt", true);
	    bufferedWriter = new BufferedWriter(fileWriter);
	    out = new PrintWriter(bufferedWriter);
	    // For example, name "Prod" and path "@DS1@GroupA" are written as "Prod->@DS1@GroupA".
	    out.println(bkMarkName + "->" + parentPath);
	    out.close();
    }
    catch (FileNotFoundException fileNotFoundException) {
    	// FileNotFoundException is a subclass of IOException, so it has to be caught first. Both
    	// cases show the same general failure dialog.
    	MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), ETMessages.ETErrorMessageTitle, ETMessages.ETGeneralFailureMessage);
    }
    catch (IOException ioException) {
    	MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), ETMessages.ETErrorMessageTitle, ETMessages.ETGeneralFailureMessage);
    }
    finally {
    	// Closing here also covers the exception path. PrintWriter.close may be called twice, and
    	// it closes the buffered and file writers under it.
    	if (out != null) {
    		out.close();
    	}
    }
	}

	private String getParentPath(IETDatasourceNode datasourceNode) {
		String parentText = "";
		// Walks from the node up to the tree root, adding "@label" for each node but leaving out
		// the root, whose parent is null. For Root > GroupA > DS1 with DS1 selected, the result is
		// "@DS1@GroupA". Both branches add the same text.
		while (datasourceNode.getParent() != null) {
			if(datasourceNode.getType() == ETDatasourceEnum.DATASOURCE){
				parentText = parentText + "@" + datasourceNode.getLabel();
			}
			else{
				parentText = parentText+ "@" + datasourceNode.getLabel();
			}
			datasourceNode = datasourceNode.getParent();
			}
		return parentText;
	}

	
	/**
	 * The selection is read from ETDatasourceNodeUtils when the action runs, so these lifecycle
	 * callbacks are left empty.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		
	}
	
	public void dispose() {
		
	}
	
	public void init(IWorkbenchWindow window) {
		
	}

}
