package com.lanronia.common.datasource.explorer.images;

import com.lanronia.common.datasource.core.model.tree.ETImageEnum;
import com.lanronia.common.datasource.explorer.Activator;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

/**
 * This class provides common image management capabilities.
 * It keeps track of the consumers of the images it creates.
 * Clients can also dispose images and disable images if necessary.
 */
@SuppressWarnings("nls")
public final class ETImageManager {
	/**
	 * A map of (URL, Image) stores 
	 * all the images created by this class (i.e. getPluginImage()).
	 */
	private Map<URL, Image> urlImageMap = new HashMap<URL, Image>();
	
	/**
	 * Disposed by disposeImages, but no method fills it.
	 */
	private Map<ImageDescriptor, Image> descriptorImageMap = new HashMap<ImageDescriptor, Image>();

	private Map<String, Image> classImageMap = new HashMap<String, Image>();

	private Map<String, Image> pluginImageFileMap = new HashMap<String, Image>();
	
	/**
	 * 
	 * The Map consists of a mapping from Image to a Map from Image to its
	 * associated "decorated" version
	 * 
	 */
	private Map<Image, HashMap<Image, Image>> imageToDecoratorMap = new HashMap<Image,
			HashMap<Image,Image>>();

	/** The same mapping for the images decorated in the lower left corner. */
	private Map<Image, HashMap<Image, Image>> imageToLeftDecoratorMap = new HashMap<Image,
			HashMap<Image,Image>>();
	
	/**
	 * 
	 * The image consumer list to keep track of the clients who
	 * are using the same Image object.
	 * 
	 */
	private Map<Image, Integer> consumers = new HashMap<Image, Integer>();
	
	private static ETImageManager imageManager = null;
	
	private ETImageManager(){}

	public static ETImageManager getInstance(){
		if(imageManager == null){
			imageManager = new ETImageManager();
		}
		return imageManager;
	}
	
	/**
	 * Each call increments the consumer count of the returned image; callers should balance it
	 * with unregisterImage.
	 */
	public Image getImage(ETImageEnum imageEnum)
	{
		//plugin path defined within ETImageEnum
		return getPluginImage(Activator.getDefault(), imageEnum.getImageFile());
	}
	
	
	/*
	 * Creates an image from a specified URL.
	 */
	private Image getPluginImage(AbstractUIPlugin containerPlugin, String fileName) {
		// Any failure, including a null URL from an unready bundle, yields null instead of an
		// exception.
		try {

			// Resolve the image URL in the plugin
			URL url = getPluginImageURL(containerPlugin, fileName);

			// Is the image already there?
			if (urlImageMap.containsKey(url) && !urlImageMap.get(url).isDisposed()) {
				Image image = urlImageMap.get(url);
				registerConsumer(image);
				return image;
			}
			InputStream in = url.openStream();
			Image image = null;
			try {
				image = getImage(in);
				urlImageMap.put(url, image);
				registerConsumer(image);
			} finally {
				// The stream is closed even when decoding fails.
				in.close();
			}
			return image;
		} 
		catch (Throwable e) {
			// Image could not be loaded
			return null;
		}
	}

	/*
	 * This method returns the URL of a given file in a given container plugin.
	 */
	private URL getPluginImageURL(AbstractUIPlugin containerPlugin, String fileName) throws Exception {

		Bundle bundle = containerPlugin.getBundle();
		if (!isBundleReady(bundle)) {
			return null;
		}
		URL url = findURL(bundle, fileName);
		if (url == null) {
			try {
				url = new URL(fileName);
			} catch (MalformedURLException e) {
				url = null;
			}
		}

		return url;
	}

	/*
	 * Returns an Image created from an input stream
	 */
	private Image getImage(InputStream stream) {
		
		// Display.getCurrent() is null off the UI thread, so this must run on the SWT UI thread.
		Display display = Display.getCurrent();
		ImageData data = new ImageData(stream);
		// Pixel index 0 is treated as having no transparency, so a transparent pixel at index 0
		// gets no mask.
		if (data.transparentPixel > 0) { 
			return new Image(display, data, data.getTransparencyMask()); 
		}
		return new Image(display, data); 
	}
	
	/**
	 * Returns a decorated version of the "image" based on the
	 * "decorator" image. The decorator is drawn in the lower right
	 * corner of the image with a single pixel of padding.
	 * 
	 * @param image
	 *            the base image
	 * @param decorator
	 *            the decorator
	 * @return the decorated image 
	 */
	public Image decorateImage(Image image, Image decorator) {
		// The cache is keyed by base image then decorator; the left-corner method has its own.
		HashMap decoratorMap = imageToDecoratorMap.get(image);
		if (decoratorMap == null) {
			decoratorMap = new HashMap<Image, Image>();
			imageToDecoratorMap.put(image, decoratorMap);
		}
		Image decoratedImage = (Image)decoratorMap.get(decorator);
		if (decoratedImage == null || decoratedImage.isDisposed()) {
			ImageData imageData = image.getImageData();
			ImageData decoratorData = decorator.getImageData();
	
			decoratedImage	=	new Image(Display.getCurrent(),
								imageData.width,
								imageData.height);
	
			GC gc	=	new GC(decoratedImage);
			gc.drawImage(image, 0, 0);
			// For a 16x16 image and 8x8 decorator this draws at (7, 7), leaving one pixel of
			// padding at the right and bottom.
			gc.drawImage(decorator,	imageData.width	-	decoratorData.width	-	1,
									imageData.height	-	decoratorData.height	-	1);
			// The GC holds a native handle and must be disposed once drawing ends.
			gc.dispose();
	
			decoratorMap.put(decorator, decoratedImage);
		}
		registerConsumer(decoratedImage);
		return decoratedImage;
	}
	
	/**
	 * Decorates the "image" with the "decorator" in the lower left
	 * hand corner, scaling the decorator to half of the image's width.
	 * @param image
	 * @param decorator
	 * @return
	 */
	public Image decorateImageLeftDownCorner(Image image, Image decorator) {
		HashMap decoratorMap = imageToLeftDecoratorMap.get(image);
		if (decoratorMap == null) {
			decoratorMap = new HashMap<Image, Image>();
			imageToLeftDecoratorMap.put(image, decoratorMap);
		}
		Image decoratedImage = (Image)decoratorMap.get(decorator);
		if (decoratedImage == null || decoratedImage.isDisposed()) {
			ImageData imageData = image.getImageData();
			ImageData decoratorData = decorator.getImageData();
	
			decoratedImage	=	new Image(Display.getCurrent(),
								imageData.width,
								imageData.height);
	
			GC gc = new GC(decoratedImage);
			gc.drawImage(image, 0, 0);
			// The decorator is scaled into a square of half the image's width, placed at half its
			// height; for 16x16 that is an 8x8 box at (0, 8).
			gc.drawImage(decorator, 0, 0, decoratorData.width, decoratorData.height, 0,
					imageData.height / 2, imageData.width / 2, imageData.width / 2);
			gc.dispose();

			decoratorMap.put(decorator, decoratedImage);
		}
		registerConsumer(decoratedImage);
		return decoratedImage;
	}
	
	/**
	 * Not cached or counted; the caller owns the returned image and must dispose it.
	 */
	public Image disableImage(Image image) {
		Display display = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay();
		return  new Image(display, image, SWT.IMAGE_DISABLE);
	}

	
	/**
	 * Registers an image consumer. Please note that any clients using 
	 * this ETImageManager should call this method to inform the 
	 * registration of an image consumer.
	 * 
	 * @param image the image to register;
	 */
	public synchronized void registerConsumer(Image image) {
		if (image == null) {
			return;
		}
		Integer intCount = consumers.get(image);
		consumers.put(image, ((intCount == null) ? 1
				: intCount.intValue() + 1));	
	}

	// dispose the images created via this ETImageManager class.
	public void disposeImages() {
		// Decorated images in imageToDecoratorMap and imageToLeftDecoratorMap are neither disposed
		// nor cleared here.
		for (Image image : urlImageMap.values())
		{
			image.dispose();
			image = null;
		}
		urlImageMap.clear();
		
		for (Image image : classImageMap.values())
		{
			image.dispose();
			image = null;
		}
		classImageMap.clear();
		
		for (Image image : descriptorImageMap.values())
		{
			image.dispose();
			image = null;
		}
		descriptorImageMap.clear();
		
		for (Image image : pluginImageFileMap.values())
		{
			image.dispose();
			image = null;
		}
		pluginImageFileMap.clear();
		
		consumers.clear();
	}
	
	
	/*
	 * Returns true if the bundle is ready to use.
	 */
	private boolean isBundleReady(Bundle bundle) {
		if (bundle == null)
			return false;

		return isBundleReady(bundle.getState());
	}
	
	
	
	
	/*
	 * Returns true if bundle is ready to use.
	 * @param bundleState Platform's bundle state constant.
	 * @return boolean true if resolved, starting, stopping, active
	 */
	private boolean isBundleReady(int bundleState) {
		// True if the state is RESOLVED, STARTING, STOPPING or ACTIVE; INSTALLED and UNINSTALLED
		// return false.
		boolean ret;

		ret = false;
		if ((bundleState & (Bundle.RESOLVED | Bundle.STARTING | Bundle.STOPPING
												| Bundle.ACTIVE)) != 0)
			ret = true;

		return (ret);
	}
	
	/*
	 * Helper method to interface to FileLocator.
	 * @param bundle The bundle this request is in regard to.
	 * @param path Path of file we're searching for in the bundle.
	 * @return URL or null if unreachable
	 */
	private URL findURL(Bundle bundle, String path) {
		return FileLocator.find(bundle, new Path(path), null);
	}
	
	/**
	 * Disposes matches in the caches but leaves the disposed entries in the maps; getPluginImage
	 * reloads disposed URL entries and the decorate methods redraw disposed entries on next use.
	 */
	private void disposeImage(Image image) {
		//check decorators caches
		List<HashMap<Image,Image>> decoratorMaps = new ArrayList<HashMap<Image,Image>>(imageToDecoratorMap.values());
		decoratorMaps.addAll(imageToLeftDecoratorMap.values());
		for (HashMap<Image,Image> decoratorMap : decoratorMaps)
		{
			for (Image decoratedImage : decoratorMap.values())
			{
				if (decoratedImage.equals(image))
				{
					decoratedImage.dispose();
					decoratedImage = null;
				}
			}
		}
		
		//check urls cache
		for (Image cachedImage : urlImageMap.values())
		{
			if (image.equals(cachedImage))
			{
				cachedImage.dispose();
				cachedImage = null;
			}
		}
		
		
		//check desc cache
		for (Image cachedImage : descriptorImageMap.values())
		{
			if (image.equals(cachedImage))
			{
				cachedImage.dispose();
				cachedImage = null;
			}
		}
		
	}
	
	/**
	 * 
	 * Unregisters an image consumer. Please note that any clients using 
	 * this ETImageManager should call this method to inform the 
	 * unregistration of an image consumer.
	 * 
	 * @param image the image to unregister;
	 */
	public synchronized void unregisterImage(Image image) {

		// An image never registered counts as 0 and is disposed on the first unregister.
		int count = consumers.get(image) == null ? 0 : 
			consumers.get(image).intValue();
		// Disposal happens only when the last consumer leaves; for example a count of 3 drops to 2
		// and the image stays alive.
		if (count <= 1) {
			disposeImage(image);
			consumers.remove(image);
		}
		else {
			consumers.put(image, (Integer.valueOf(count - 1)));
		}
	}
	/**
	 * Gets a shared cached image for the file defined in the given ETImageEnum.
	 * 
	 * @param imageEnum the enum holding the image file location
	 * @return The Image desired. Null if not able to cache it.
	 */
	public Image getSharedCachedImage(ETImageEnum imageEnum) {
		return getPluginImage(Activator.getDefault(), imageEnum.getImageFile());
	}

	/**
	 * Given a containerPlugin and a fileName, this method returns an image
	 * descriptor for the file in the plugin.
	 * 
	 */
	public ImageDescriptor getPluginImageDescriptor(AbstractUIPlugin containerPlugin, String fileName) {
		try {
			URL url = getPluginImageURL(containerPlugin, fileName);
			// If the URL is null the descriptor is created from null rather than failing here.
			return ImageDescriptor.createFromURL(url);
		} catch (Throwable e) {
			// Image could not be found
			return ImageDescriptor.createFromURL(null);
		}
	}
	
	/**
	 * Given the fileName, this method returns an image descriptor
	 * for the file in this plugin.
	 * 
	 */
	public ImageDescriptor getPluginImageDescriptor(String fileName) {
		return getPluginImageDescriptor(Activator.getDefault(), fileName);
	}
	
	/**
	 * Unregisters the list of images consumer.
	 * 
	 * @param list the list of images;
	 */
	public void unregisterImages(List<Image> list) {
		// Each entry releases one consumer count, so an image listed twice is released twice.
		for (Iterator<Image> iter = list.iterator(); iter.hasNext(); ) {
			Image element = iter.next();
			unregisterImage(element);
		}
		// The caller's list is emptied after release.
		list.clear();
	}
}
