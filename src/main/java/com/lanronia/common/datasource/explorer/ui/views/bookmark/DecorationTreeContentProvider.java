/*
 * Flat content provider for the bookmark tree. Its elements are the shared descriptor's
 * contribution list, which the constructor reloads from the file. The checkModel argument is not
 * read. The dialog edits that list directly through getContributions and then refreshes the
 * viewer.
 */
package com.lanronia.common.datasource.explorer.ui.views.bookmark;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class DecorationTreeContentProvider implements ITreeContentProvider{

	private List<IBookmarkContribution> contributions;
	
	public DecorationTreeContentProvider(DSDecorationCheckModel checkModel) {
	    setContributions(DSDecorationDescriptorFactory.createDescriptor().getContributions());
	}

	public Object[] getChildren(Object parentElement) {
		return null;
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		if(element instanceof IBookmarkContribution){
			IBookmarkContribution contribution = (IBookmarkContribution) element;
			// A null or empty child list both count as a leaf. Here getChildren always returns
			// null, so the tree stays one level deep.
			if(contribution.getChildren() != null && !contribution.getChildren().isEmpty()){
				return true;
			}
			else{
				return false;
			}
		}
		return false;
	}

	public Object[] getElements(Object inputElement) {
		if(getContributions() != null){
			// toArray gives the viewer a snapshot, so later list edits appear only after a
			// refresh.
			return getContributions().toArray();
		}
		return null;
	}

	public void dispose() {
		// After dispose, the list reference is dropped and getElements returns null.
		setContributions(null);
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public List<IBookmarkContribution> getContributions() {
		return contributions;
	}

	public void setContributions(List<IBookmarkContribution> contributions) {
		this.contributions = contributions;
	}
}
