/*
 * A bookmark entry as shown in the tree: its display name, its image and an optional list of child
 * entries.
 */
package com.lanronia.common.datasource.explorer.ui.views.bookmark;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public interface IBookmarkContribution {
	public String getName();
	/**
	 * A null return is treated by the tree as having no children.
	 */
	public List<IBookmarkContribution> getChildren();
	public Image getImage();
}
