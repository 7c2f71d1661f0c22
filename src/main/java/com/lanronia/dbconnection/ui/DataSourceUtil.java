package com.lanronia.dbconnection.ui;

import com.lanronia.common.datasource.explorer.ui.views.bookmark.DSDecorationDescriptor;

/**
 * Locations of the files the Datasource Explorer keeps outside the catalog.
 */
public final class DataSourceUtil {

	/**
	 * Only static members, so no instances.
	 */
	private DataSourceUtil() {
	}

	/**
	 * @return the bookmarks folder, without a trailing separator: the folder DSDecorationDescriptor
	 *         reads the bookmarks from (APPDATA, else the user location, then IDERA, then SQLTuner
	 *         for that one product, then Bookmark).
	 */
	public static String getBookMarksPath() {
		// Bookmarks written and read only line up while this stays the folder
		// DSDecorationDescriptor reads.
		return DSDecorationDescriptor.getAppDataPath("IDERA", "Bookmark"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
