package com.lanronia.common.datasource.explorer.ui.views.bookmark;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Shows each bookmark contribution using its own name and image. Any other element gets null text
 * and a null image.
 */
public class DecorationTreeLabelProvider implements ILabelProvider{

	public Image getImage(Object element) {
		if(element instanceof IBookmarkContribution){
			return ((IBookmarkContribution)element).getImage();
		}
		return null;
	}

	public String getText(Object element) {
		if(element instanceof IBookmarkContribution){
			return ((IBookmarkContribution)element).getName();
		}
		return null;
	}

	/**
	 * Any property change on a contribution counts as affecting its label.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return element instanceof IBookmarkContribution;
	}

	/**
	 * Listeners are ignored, so this provider never sends label-change notifications.
	 */
	public void addListener(ILabelProviderListener listener) {
		// no listener support
	}

	public void removeListener(ILabelProviderListener listener) {
		// no listener support
	}

	public void dispose() {
	}

}
