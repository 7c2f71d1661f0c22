package com.lanronia.common.datasource.explorer.contrib;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public final class ETMessages extends NLS {
	private static final String BUNDLE_NAME = ETMessages.class.getName();

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * A missing key is returned wrapped in '!' marks, so it shows in the UI instead of
	 * throwing.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
	
	public static ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}
	
    // strings to be externalized
    public static String ExplorerToolTip;
    
    
    static {
    	// initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }   

}
