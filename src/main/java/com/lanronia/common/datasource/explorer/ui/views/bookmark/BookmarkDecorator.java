/*
 * Supplies a label decorator that leaves every label unchanged. Text passes through as-is, no
 * image is produced, and listener registration and disposal do nothing. ID exposes a fixed
 * identifier string.
 */
package com.lanronia.common.datasource.explorer.ui.views.bookmark;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class BookmarkDecorator implements ILabelDecorator {
	public static final String ID			= "com.lanronia.common.datasource.explorer.Bookmark";
	
	public Image decorateImage(Image image, Object element) {
		// Returning null means no decoration, so viewers keep the original image.
		return null;
	}

	public String decorateText(String text, Object element) {
		return text;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		
	}
}
