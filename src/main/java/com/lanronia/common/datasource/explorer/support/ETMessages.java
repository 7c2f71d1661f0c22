package com.lanronia.common.datasource.explorer.support;

import com.lanronia.common.datasource.explorer.Activator;
import com.lanronia.common.datasource.logging.ETLogFactory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;

public final class ETMessages {

	private static final String BUNDLE_NAME = ETMessages.class.getName();
	/**
	 * Loaded once at class init; the properties bundle shares this class's fully qualified name.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private static Log log = ETLogFactory.getLog(Activator.getDefault(), ETMessages.class);
	private ETMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is logged and shown as "!key!" so it is visible in the UI instead
			// of throwing.
			log.warn(e, e);
			return '!' + key + '!';
		}
	}

	public static ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}
}
