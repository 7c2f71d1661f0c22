package com.lanronia.common.datasource.explorer.workingset;

import com.lanronia.common.datasource.explorer.Activator;
import com.lanronia.common.datasource.logging.ETLogFactory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;

public final class ETMessages {
	/**
	 * The bundle base name is this class's fully qualified name, so the properties file must sit
	 * beside the class with the same base name.
	 */
	private static final String BUNDLE_NAME = ETMessages.class.getName();

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);
	
	
	private static Log log = null;
	static
	{
		log = ETLogFactory.getLog( Activator.getDefault(), 
									ETMessages.class);
	}

	private ETMessages() {
	}


	/**
	 * Return the resource value for the given key in the resource file,
	 * or an error string if the key is not found.
	 * @param key Key identifier into the properties file
	 * @return Description fetched from the properties file
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} 
 		catch (MissingResourceException e) {
				log.warn( e, e );
 				// A missing key is logged and returned as "!key!", so it shows in the UI
 				// instead of throwing.
 				return '!' + key + '!';
		}
	}


	public static ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}
}
