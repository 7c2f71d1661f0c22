/*
 * Loads the view's localized strings. The bundle name is this class's own fully qualified name, so
 * the properties file sits at the matching package path. The static block uses NLS to copy each
 * key into the public static field with the same name. Fields declared after that block still keep
 * their values, because they have no initializers to overwrite them. The same bundle is also
 * exposed as a ResourceBundle through getResourceBundle.
 */
package com.lanronia.common.datasource.explorer.ui.views;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public final class ETMessages {
   
	private static final String BUNDLE_NAME = ETMessages.class.getName();

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String WorkingSetToolTip;
    public static String DefaultToolTip;
    public static String MultipleWorkingSetsToolTip;
    
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	public static ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}
    public static String ETDatasourceExplorerView_0;
    public static String ETDatasourceExplorerView_1;
    public static String ETDatasourceExplorerView_10;
    public static String ETDatasourceExplorerView_11;
    public static String ETDatasourceExplorerView_12;
    public static String ETDatasourceExplorerView_13;
    public static String ETDatasourceExplorerView_14;
    public static String ETDatasourceExplorerView_15;
    public static String ETDatasourceExplorerView_16;
    public static String ETDatasourceExplorerView_17;
    public static String ETDatasourceExplorerView_18;
    public static String ETDatasourceExplorerView_2;
    public static String ETDatasourceExplorerView_3;
    public static String ETDatasourceExplorerView_4;
    public static String ETDatasourceExplorerView_5;
    public static String ETDatasourceExplorerView_6;
    public static String ETDatasourceExplorerView_7;
    public static String ETDatasourceExplorerView_8;
    public static String ETDatasourceExplorerView_9;
}
