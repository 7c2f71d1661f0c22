/*
 * Loads localized dialog texts from a message bundle into static string fields when the class
 * first loads.
 */
package com.lanronia.common.datasource.ui.dialogs;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS {
	private static final String BUNDLE_NAME = "com.lanronia.common.datasource.ui.dialogs.ETMessages"; //$NON-NLS-1$
	/**
	 * Filled from the bundle entry whose key matches this field's name exactly, so renaming it
	 * needs the key renamed too.
	 */
	public static String ETAddBookmarkDialog_duplicate;
	static {
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	private ETMessages() {
	}
}
