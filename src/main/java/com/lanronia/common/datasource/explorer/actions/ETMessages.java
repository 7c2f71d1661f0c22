/*
 * Holds the localized strings for the explorer actions. When the class is initialized, Eclipse NLS
 * fills each public static String field with the value whose key equals the field name, from the
 * properties bundle named after this class. A separate ResourceBundle over the same base name
 * serves key lookups at run time through getString.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.explorer.Activator;
import com.lanronia.common.datasource.logging.ETLogFactory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

public final class ETMessages extends NLS {
    /**
     * The bundle's base name is the fully qualified class name, so the properties file must sit in
     * this package with this class's simple name.
     */
    private static final String BUNDLE_NAME = ETMessages.class.getName();

    /**
     * Loaded during class initialization; if no bundle of this base name exists, getBundle throws
     * MissingResourceException and the class fails to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    
    /**
     * Used by getString to record missing keys; static initializers run in textual order, so it is
     * set before the NLS block runs.
     */
    private static Log log = ETLogFactory.getLog(Activator.getDefault(), ETMessages.class);


    // tree actions
    public static String ETRegisterMultipleDatasourcesAction_0;
    /**
     * Field names are the property keys, so renaming a field means renaming its key too, or the
     * field loses its intended text.
     */
    public static String ETRegisterMultipleDatasourcesAction_1;
    public static String ETRegisterMultipleDatasourcesAction_2;
    public static String ETRegisterMultipleDatasourcesAction_3;
    public static String ETRegisterMultipleDatasourcesAction_4;

    public static String ETAutoDiscoverDatasourcesAction_0;
    public static String ETAutoDiscoverDatasourcesAction_1;
    public static String ETAutoDiscoverDatasourcesAction_2;
    public static String ETAutoDiscoverDatasourcesAction_3;

    public static String InitialAutoDiscover_0;
    public static String InitialAutoDiscover_1;

    public static String ETDuplicateDatasourceAction_2;

    public static String ETDatasourceGroupRenameAction_0;
    public static String ETDatasourceGroupRenameAction_1;

    public static String ETDatasourceGroupRemoveAction_0;
    public static String ETDatasourceGroupRemoveAction_1;
    public static String ETDatasourceGroupRemoveAction_2;
    public static String ETDatasourceGroupRemoveAction_3;
    public static String ETDatasourceGroupRemoveAction_4;

    public static String ETDatasourceGroupCreateAction_0;
    public static String ETDatasourceGroupCreateAction_1;
    public static String ETDatasourceGroupCreateAction_2;

    public static String ETAddBookmarkAction_0;
    public static String ETAddBookmarkAction_1;
    public static String ETAddBookmarkAction_2;
    public static String ETAddBookmarkAction_3;

    public static String ETDatasourceUnRegisterAction_0;
    public static String ETDatasourceUnRegisterAction_1;
    public static String ETDatasourceUnRegisterAction_2;
    public static String ETDatasourceUnRegisterAction_3;
    public static String ETDatasourceUnRegisterAction_4;

    public static String ETDatasourceRenameAction_0;
    public static String ETDatasourceRenameAction_1;

    public static String ETErrorMessageTitle;
    public static String ETDuplicateNameMessage;
    public static String ETGeneralFailureMessage;

    public static String ETDeleteDatasourceGroups_ConfirmTitle;
    public static String ETDeleteDatasourceGroups_ConfirmMessage_0;
    public static String ETDeleteDatasourceGroups_ConfirmMessage_1;

    public static String ETDBExplorerView_19;

    public static String ETMultipleFailureMessage;

    public static String ETDBExplorerControl_1;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }

    /**
     * Private so the class is used only through its static fields and methods.
     */
    private ETMessages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            log.warn(e, e);
            // A missing key never throws; it returns the key wrapped in exclamation marks, e.g.
            // "!Foo!", so it shows in the UI.
            return '!' + key + '!';
        }
    }

    /**
     * Gives callers the same bundle instance that getString reads, for lookups this class does not
     * wrap.
     */
    public static ResourceBundle getResourceBundle() {
        return RESOURCE_BUNDLE;
    }
}
