package com.lanronia.dbconnection.ui;

import java.io.File;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Locations of the files the Datasource Explorer keeps outside the catalog.
 */
public final class DataSourceUtil {

	private DataSourceUtil() {
	}

	/**
	 * @return the bookmarks folder, created when missing, without a trailing separator. It is the
	 *         folder DSDecorationDescriptor reads: APPDATA (else the user location, else user.home),
	 *         then IDERA, then SQLTuner for that one product, then Bookmark.
	 */
	public static String getBookMarksPath() {
		String path = System.getenv("APPDATA"); //$NON-NLS-1$
		if (path == null || path.length() == 0) {
			Location location = Platform.getUserLocation();
			path = location != null && location.getURL() != null ? location.getURL().getPath() : System.getProperty("user.home"); //$NON-NLS-1$
			if (path.endsWith(File.separator)) {
				path = path.substring(0, path.length() - 1);
			}
		}
		path = path + File.separator + "IDERA"; //$NON-NLS-1$
		IProduct product = Platform.getProduct();
		if (product != null && "com.lanronia.dboptimizer.sqlquerytuner".equalsIgnoreCase(product.getId())) { //$NON-NLS-1$
			path = path + File.separator + "SQLTuner"; //$NON-NLS-1$
		}
		path = path + File.separator + "Bookmark"; //$NON-NLS-1$
		new File(path).mkdirs();
		return path;
	}
}
