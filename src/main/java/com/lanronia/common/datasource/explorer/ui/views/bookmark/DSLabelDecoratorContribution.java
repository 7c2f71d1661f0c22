package com.lanronia.common.datasource.explorer.ui.views.bookmark;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * One saved bookmark: its name and the path of the bookmarked node ("@"-separated labels from the
 * node up to the display root).
 */
public class DSLabelDecoratorContribution implements IBookmarkContribution {

	private String name;
	private final String path;
	/**
	 * This class never disposes the image.
	 */
	private final Image image;

	public DSLabelDecoratorContribution(String name, String path, Image image) {
		this.name = name;
		this.path = path;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	/** A bookmark is a leaf. */
	public List<IBookmarkContribution> getChildren() {
		// Null, not an empty list, so callers must check for null before iterating.
		return null;
	}

	public Image getImage() {
		return image;
	}
}
