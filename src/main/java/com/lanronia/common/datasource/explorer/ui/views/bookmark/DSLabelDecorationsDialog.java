/*
 * Dialog that lists saved bookmarks in a single-selection tree. Remove and Rename buttons are
 * enabled only while an item is selected. Pressing OK selects the bookmarked node in the
 * datasource tree. Remove and rename both rewrite the bookmark file: each remaining entry is
 * written as "name->path" to a temp file, the original is deleted, and the temp file is renamed
 * over it. A bookmark path is a list of '@'-separated labels, which getDataSourceNode resolves by
 * climbing to the node just below the datasource root and then descending by label.
 */
package com.lanronia.common.datasource.explorer.ui.views.bookmark;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.actions.ETMessages;
import com.lanronia.common.datasource.explorer.support.ETNameValidator;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeImpl;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;
import com.lanronia.common.datasource.ui.dialogs.ETAddBookmarkDialog;
import com.lanronia.dbconnection.ui.DataSourceUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class DSLabelDecorationsDialog extends Dialog{
	private TreeViewer treeViewer;
	private Button rename;
	private Button remove;

	private DSDecorationCheckModel checkModel;

	public DSLabelDecorationsDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.Bookmarks_DialogTitle);

		// The tree area is created before the buttons so that it sits above them in the dialog
		// area.
		Composite area = (Composite)super.createDialogArea(parent);
		createTreeArea(area);
		createRemoveAndRenameButtons(area);
		return area;
	}


	private void createRemoveAndRenameButtons(Composite area) {
		Composite editPane = new Composite(area, 131092);
		// The pane has four equal columns, and the two buttons fill the first two cells.
		editPane.setLayout(new GridLayout(4, true));
		remove = new Button(editPane, SWT.NO_FOCUS);
		remove.setText("Remove");
		remove.setEnabled(false);
		remove.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// A null name together with the remove flag tells the shared handler to drop the
				// selected entry instead of renaming it.
				handleModificationsAndSaveToFile(null,true);
			}
		});
		rename = new Button(editPane, SWT.NO_FOCUS);
		rename.setText("Rename");
		rename.setEnabled(false);
						
			rename.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					renameToFile();
				}
			});
		
	}

	/**
	 * The cast assumes that every element in the tree is a DSLabelDecoratorContribution. A null
	 * first element means nothing is selected.
	 */
	protected boolean isTreeElementSelected(){
		final TreeSelection selection =  (TreeSelection)treeViewer.getSelection();  
		DSLabelDecoratorContribution bookmark = (DSLabelDecoratorContribution)selection.getFirstElement();
		if (bookmark == null) {
			return false;
		}
		return true;
	}

	private void createTreeArea(Composite parentComposite){

		Composite composite = new  Composite(parentComposite, SWT.NONE);
		composite.setLayout(new GridLayout());
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.Bookmarks_DialogMessage);
		IDSDecorationDescriptor desc = DSDecorationDescriptorFactory.createDescriptor();

		// getContributions reloads the file. The content provider then fetches the descriptor's
		// shared list again, so the tree shows that list and not the model's copy.
		checkModel = new DSDecorationCheckModel(desc.getContributions());
		treeViewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL); 
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeViewer.getTree().setLayoutData(gd);
		treeViewer.setContentProvider(new DecorationTreeContentProvider(checkModel));	
		treeViewer.setLabelProvider(new DecorationTreeLabelProvider());
		// A placeholder input is enough, because the content provider's getElements ignores the
		// input object.
		treeViewer.setInput(new Object());
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {	
			@Override
			public void selectionChanged(SelectionChangedEvent event) { 
				handleTreeSelectionChange();
			}
		});
	}
	
	/**
	 * This runs on every selection change, including the empty selection left after an item is
	 * removed, which disables both buttons again.
	 */
	protected void handleTreeSelectionChange() {
		// Remove and Rename buttons should only be enabled when you select an item in the tree.
		boolean selected = isTreeElementSelected();
		remove.setEnabled(selected);
		rename.setEnabled(selected);
	}
	
	protected void renameToFile(){
		final TreeSelection selection = (TreeSelection) treeViewer
				.getSelection();
		DSLabelDecoratorContribution bookmark = (DSLabelDecoratorContribution) selection
				.getFirstElement();

		if (bookmark == null) {
			return;

		}

		// The path is split on '@' so that it can be resolved to a node, which is then handed to
		// the name validator used by the rename prompt.
		String[] nodeConstruction = bookmark.getPath().split("@");
		ETDatasourceNodeImpl treeNode = getDataSourceNode(nodeConstruction);
		// The prompt is pre-filled with the bookmark's current name.
		ETAddBookmarkDialog addBookmarkDialog = new ETAddBookmarkDialog(
				ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(),
				ETMessages.ETAddBookmarkAction_3,
				ETMessages.ETAddBookmarkAction_1,
				bookmark.getName(),
				new ETNameValidator(null, treeNode, false));

		if ((addBookmarkDialog.open() == Window.OK)) {
			// On OK, the new name is applied through the same rewrite used by Remove, with the
			// remove flag off.
			handleModificationsAndSaveToFile(addBookmarkDialog.getName(),false);
					}
	}
	
	
	/**
	 * The selected item is taken out of the viewer first, and its old name is dropped from the
	 * shared name data. The handler then walks the provider's list and writes every entry whose
	 * name differs from the selected name. A matching entry is either written under the new name,
	 * renamed in memory and re-registered, or remembered for removal. The file swap happens only
	 * after the writer is closed, and the tree is refreshed from the list at the end.
	 */
	private void handleModificationsAndSaveToFile(String newName,boolean isRemoveAction) {
		final TreeSelection selection =  (TreeSelection)treeViewer.getSelection();  
		DSLabelDecoratorContribution selectedBookmark = (DSLabelDecoratorContribution)selection.getFirstElement();  
        PrintWriter out=null;
        String bookMarksPath = DataSourceUtil.getBookMarksPath();
        File inputFile = new File(bookMarksPath+"/"+"filename.txt");
        File outputFile = new File(bookMarksPath+"/"+"filename_temp.txt");
        boolean result = false;
        try {		
        	// Passing false to FileWriter truncates any leftover temp file from an earlier run.
        	out = new PrintWriter(new BufferedWriter(new FileWriter(bookMarksPath+"/"+"filename_temp.txt",false)));
            // For a rename, the entry stays in the list, so the final refresh brings it back under
            // its new name.
            treeViewer.remove(selectedBookmark);
            ETAddBookmarkDialog.removeFromData(selectedBookmark.getName());
            DSLabelDecoratorContribution removedBookmark=null;
            DecorationTreeContentProvider contentProvider = (DecorationTreeContentProvider) treeViewer.getContentProvider();
    		for(IBookmarkContribution bookmarkContribution:contentProvider.getContributions()){
    			DSLabelDecoratorContribution bookmark = null;
    			if(bookmarkContribution instanceof DSLabelDecoratorContribution){
    				bookmark = (DSLabelDecoratorContribution)bookmarkContribution;
    				// Entries are matched by name, not by identity, and a matching entry is never
    				// copied to the file unchanged.
    				if(bookmark.getName().equals(selectedBookmark.getName())){
    					if(!isRemoveAction){
    						out.println(newName+"->"+bookmark.getPath());
    						bookmark.setName(newName);
    						ETAddBookmarkDialog.addToData(newName);
    					}else{
    						removedBookmark = bookmark;
						}

					}else{
						out.println(bookmark.getName()+"->"+bookmark.getPath());}
				}
    		}
    		// The removal happens after the loop because changing the list during the for-each
    		// would throw a ConcurrentModificationException.
    		if(removedBookmark!=null){
    			contentProvider.getContributions().remove(removedBookmark);
				}
            // result becomes true only if the writer opened and the whole loop finished without an
            // IOException.
            result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
            if (out != null)
                out.close();
		}

        // The original file is deleted only on success, and the temp file is renamed only if that
        // delete succeeded. Otherwise the original is kept.
        if (result){
        	if(inputFile.delete())
                outputFile.renameTo(inputFile);
        	
        }
        
        // The refresh re-reads the elements from the provider's list, so renamed entries reappear
        // and removed ones stay gone.
        treeViewer.refresh();
	}

	/**
	 * Select the chosen bookmark's node in the tree. Make sure the bookmark path is still valid.
	 * If it isn't, display an error message.
	 */
	protected void okPressed(){
		// The tree can already be disposed by the time OK is handled, so the lookup is skipped in
		// that case.
		if(ifTreeExists()){
			final TreeSelection selection =  (TreeSelection)treeViewer.getSelection();  
			DSLabelDecoratorContribution bookmark = (DSLabelDecoratorContribution)selection.getFirstElement();  

			if(bookmark != null){
				String[] nodeConstruction = bookmark.getPath().split("@");
				ETDatasourceNodeImpl treeNode = getDataSourceNode(nodeConstruction);
				// The resolved node must carry the label of the path's second part. For example,
				// with path "x@Orders@db", the node found must be labelled "Orders".
				if(treeNode == null || !treeNode.getLabel().equals(nodeConstruction[1])){
					// path is no longer good. 

					MessageBox box = new MessageBox(getShell(), SWT.ICON_INFORMATION);
					box.setMessage(Messages.Bookmarks_ErrorDialogMessage);
					box.open();

				}
				else{
					ETDatasourceNodeUtils.getInstance().selectNode(treeNode);     
				}
			}
		}

		// The dialog closes whether or not the node was found.
		super.okPressed();
	}
	private boolean ifTreeExists() {
		if (treeViewer == null || treeViewer.getTree()==null || treeViewer.getTree().isDisposed())
			return false;
		return true;
	}

	/**
	 * The climb stops at the ancestor whose parent is DATASOURCE_ROOT, or at a node with no
	 * parent. A two-part path returns that ancestor without comparing labels. For example, with
	 * "p0@p1@p2@p3", the ancestor must be labelled "p3", its child labelled "p2" is searched next,
	 * and the grandchild labelled "p1" is returned. Part p0 is never read.
	 */
	private ETDatasourceNodeImpl getDataSourceNode(String[] nodeConstruction) {

		ETDatasourceNodeImpl treeNode = (ETDatasourceNodeImpl) ETDatasourceNodeUtils.getInstance().getTopTreeNode();

		while (treeNode.getParent() != null &&
				treeNode.getParent().getType() != ETDatasourceEnum.DATASOURCE_ROOT){
			treeNode = (ETDatasourceNodeImpl) treeNode.getParent();

		}
		if (nodeConstruction.length == 2){
			return treeNode;
		}else

			if (treeNode.getLabel().equals(nodeConstruction[nodeConstruction.length-1])) {
				if (nodeConstruction.length == 2){
					return treeNode;
				}
				else {
					return getDataSourceNodeRecursively(treeNode,nodeConstruction,nodeConstruction.length-1);
				}
			} else {
				return null;
			}

	}

	@SuppressWarnings("unchecked")
	private ETDatasourceNodeImpl getDataSourceNodeRecursively(ETDatasourceNodeImpl treeNode,
			String[] nodeConstruction, int level) {

		// level counts the path parts still to match, read from right to left. At level 2, the
		// child matching nodeConstruction[1] is the result.
		if (level > 1) {
			List<IETDatasourceNode>children = treeNode.getChildren();
			if(children == null)
				return null;
			// Only the first child with a matching label is followed. If the deeper search fails,
			// other children with the same label are not tried.
			for (IETDatasourceNode node : children){
				if (node.getLabel().equals(nodeConstruction[level-1])){
					if (level==2){
						return (ETDatasourceNodeImpl) node;
					}
					else {
						return getDataSourceNodeRecursively((ETDatasourceNodeImpl) node,nodeConstruction,level-1);
					}
				}
			}
		}

		return null;
	}

}
