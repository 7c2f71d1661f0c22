/*
 * Holds localized strings as public static fields that Eclipse's NLS fills from a properties
 * bundle when the class loads. The static initializer at the end does the loading. Code elsewhere
 * reads these fields directly.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.property;

import org.eclipse.osgi.util.NLS;

public final class ETMessages extends NLS
{
    /**
     * The bundle name is this class's fully qualified name, so the properties file must sit beside
     * the class with the same base name.
     */
    private static final String BUNDLE_NAME = ETMessages.class.getName();
    
    private ETMessages()
    {
    } 
    
        /**
         * Each field name must match a key in the bundle, because NLS assigns values by field
         * name.
         */
        public static String DatasourcePropertyPage_0;
        public static String DatasourcePropertyPage_Category;
	public static String DatasourcePropertyPage_data_source_name;
	public static String DatasourcePropertyPage_error_title;
	public static String DatasourcePropertyPage_error_msg;
	public static String DatasourcePropertyPage_tab1_title;
	public static String DatasourcePropertyPage_tab2_title;
	public static String DatasourcePropertyPage_title;
	public static String DatasourcePropertyPage_Category_Preferences;
        
        public static String ETNodeInfoPage_0;
        public static String ETNodeInfoPage_1;
        public static String ETNodeInfoPage_2;
        public static String ETNodeInfoPage_3;
        public static String ETNodeInfoPage_4;
        public static String ETNodeInfoPage_5;

    
  static
    {
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }
}
