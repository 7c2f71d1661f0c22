package com.lanronia.common.datasource.explorer.ui.views.bookmark;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the bookmark view's localized strings. The static initializer fills the four public String
 * fields from the messages bundle by matching each field name to a key. The private constructor
 * prevents instances.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = 
		"com.lanronia.common.datasource.explorer.ui.views.bookmark.messages"; //$NON-NLS-1$

	public static String Bookmarks_DialogMessage;
	public static String Bookmarks_DialogTitle;
	public static String Bookmarks_ErrorDialogMessage;
	public static String Bookmarks_NoBookmarkMessage;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
