package com.lanronia.common.datasource.explorer.ui.tree;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Draws a decorator over a base icon. The result keeps the base icon's size, and the decorator
 * sits at the bottom-left.
 */
public class OverlayImageIcon extends CompositeImageDescriptor {
	private Image baseImage, overlayImage;
	private Point sizeOfBaseImage;

	/**
	 * OverlayImageIcon - constructs a new image for the data tree 
	 * @param baseImage the base image to use
	 * @param overlayImage the overlay to put on the base image
	 */
	public OverlayImageIcon(Image baseImage, Image overlayImage) {
		this.baseImage = baseImage;
		this.overlayImage = overlayImage;
		// The size is captured once here, so a later change to baseImage does not resize the
		// composite.
		this.sizeOfBaseImage = new Point(baseImage.getBounds().width, baseImage.getBounds().height);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.resource.CompositeImageDescriptor#drawCompositeImage(int, int)
	 */
	protected void drawCompositeImage(int imageWidth, int imageHeight) {
		Point size = getSize();
		int width = size.x;
		int height = size.y;

		// get the y position of the image
		ImageData data = overlayImage.getImageData();
		int x = 0;
		// Anchors the overlay to the bottom edge. An overlay taller than the base gets a negative
		// y and is cut off at the top.
		int y = height - data.height;

		drawImage(this.baseImage.getImageData(), 0, 0);
		drawImage(this.overlayImage.getImageData(), x, y);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
	 */
	protected Point getSize() {
		return this.sizeOfBaseImage;
	}
}
