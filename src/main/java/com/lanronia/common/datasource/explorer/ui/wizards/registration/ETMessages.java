/*
 * Message holder that Eclipse NLS fills at class load. Each public static String takes the value
 * of the key with the same name in the properties bundle named after this class. The wizard and
 * its pages read these fields directly as labels, titles and dialog texts. A field with no
 * matching key gets NLS's missing-message text instead of null.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import org.eclipse.osgi.util.NLS;

public final class ETMessages extends
		NLS {
	/**
	 * The fully qualified class name makes the bundle sit beside this class as
	 * ETMessages.properties, with locale variants resolved by NLS.
	 */
	private static final String BUNDLE_NAME = ETMessages.class.getName();

	/**
	 * Private because the class only carries static fields and is never instantiated.
	 */
	private ETMessages() {
	}

	/**
	 * Field names are the bundle keys, so renaming a field without renaming its key loses the
	 * text.
	 */
	public static String AbstractDatasourceRegistrationWizardPage_3;
	public static String AbstractDatasourceRegistrationWizardPage_5;
	public static String AbstractDatasourceRegistrationWizardPage_6;
	public static String AbstractDatasourceRegistrationWizardPage_9;
	
	public static String AbstractDataSourceWizardPage_0;
	/**
	 * Title of the connection-test result dialogs shown for the InterBase check.
	 */
	public static String AbstractDataSourceWizardPage_1;
	/**
	 * Body of the dialog shown when the InterBase connection test succeeds.
	 */
	public static String AbstractDataSourceWizardPage_2;
    /**
     * Formatted with MessageFormat, with the datasource's error message as the first argument,
     * when the InterBase test fails.
     */
    public static String AbstractDataSourceWizardPage_4;
	public static String AbstractDataSourceWizardPage_5;
	public static String AbstractDataSourceWizardPage_6;
	public static String AbstractDataSourceWizardPage_7;
	public static String AbstractDataSourceWizardPage_8;
	public static String AbstractDataSourceWizardPage_11;
	public static String AbstractDataSourceWizardPage_12;
	public static String AbstractDataSourceWizardPage_14;
	public static String AbstractDataSourceWizardPage_18;
	public static String AbstractDataSourceWizardPage_19;
	public static String AbstractDataSourceWizardPage_20;
	public static String AbstractDataSourceWizardPage_23;
	public static String AbstractDataSourceWizardPage_28;
	public static String AbstractDataSourceWizardPage_30;
	public static String AbstractDataSourceWizardPage_31;
	public static String AbstractDataSourceWizardPage_32;
	public static String AbstractDataSourceWizardPage_33;
	public static String AbstractDataSourceWizardPage_34;
	public static String AbstractDataSourceWizardPage_35;
	public static String AbstractDataSourceWizardPage_36;
	public static String AbstractDataSourceWizardPage_37;

	public static String DataSourcePage1_12;
	public static String DataSourcePage1_2;
	public static String DataSourcePage1_3;
	public static String DataSourcePage1_4;
	public static String DataSourcePage1_5;
	public static String DataSourcePage1_6;
	public static String DataSourcePage1_7;
	public static String DataSourcePage1_8;
	public static String DataSourcePage1_9;

	public static String DataSourcePage2_6;
	public static String DataSourcePage2_7;
	public static String DataSourcePage2_8;
	public static String DataSourcePage2_9;
	public static String DataSourcePage2_10;
	
	public static String DataSourcePage3_1;
	public static String DataSourcePage3_2;
	public static String DataSourcePage1_10;
	public static String DataSourcePage1_11;
	public static String DataSourcePage2_11;
	public static String DataSourcePage2_12;
	public static String DataSourcePage2_13;
	public static String DataSourcePage2_14;
	public static String DataSourcePage2_15;
	public static String DataSourcePage2_16;
	public static String DataSourcePage2_17;
	public static String DataSourcePage2_18;
	public static String DataSourcePage2_19;
	public static String DataSourcePage2_20;
	public static String DataSourcePage2_21;
	public static String DataSourcePage2_22;
	public static String DataSourcePage2_23;
	public static String DataSourcePage2_24;
	public static String DataSourcePage2_25;
	public static String DataSourcePage2_26;
	public static String DataSourcePage2_27;
	public static String DataSourcePage2_28;
	public static String DataSourcePage2_29;
	public static String DataSourcePage2_30;
	public static String DataSourcePage2_31;

	public static String DatasourceRegistrationPage1_0;
	public static String DatasourceRegistrationPage1_1;
	public static String DatasourceRegistrationPage1_2;
	
    /**
     * Window title and the prefix that setTitle puts before a colon.
     */
    public static String DatasourceWizard_0;
	/**
	 * Title of the failed-save error box and of the InterBase test question.
	 */
	public static String DatasourceWizard_1;
	/**
	 * Body of the error box shown when saving the datasource fails.
	 */
	public static String DatasourceWizard_2;

	public static String ETJDBCDriverEditorDialog_0;
	public static String ETJDBCDriverEditorDialog_1;
	public static String ETJDBCDriverEditorDialog_2;
	public static String ETJDBCDriverEditorDialog_3;
	public static String ETJDBCDriverEditorDialog_4;
	public static String ETJDBCDriverEditorDialog_5;
	public static String ETJDBCDriverEditorDialog_6;
	public static String ETJDBCDriverEditorDialog_7;
	public static String ETJDBCDriverEditorDialog_8;
	public static String ETJDBCDriverEditorDialog_9;
	public static String ETJDBCDriverEditorDialog_10;
	public static String ETJDBCDriverEditorDialog_11;
	public static String ETJDBCDriverEditorDialog_12;
	public static String ETJDBCDriverEditorDialog_13;
	public static String ETJDBCDriverEditorDialog_14;
	public static String ETJDBCDriverEditorDialog_15;
	public static String ETJDBCDriverEditorDialog_16;
	public static String ETJDBCDriverEditorDialog_17;
	public static String ETJDBCDriverEditorDialog_18;
	public static String ETJDBCDriverEditorDialog_19;
	public static String ETJDBCDriverEditorDialog_20;
	public static String ETJDBCDriverEditorDialog_21;
	public static String ETJDBCDriverEditorDialog_23;
	public static String ETJDBCDriverEditorDialog_26;
	public static String ETJDBCDriverEditorDialog_27;
	public static String ETJDBCDriverEditorDialog_28;
	public static String ETJDBCDriverEditorDialog_29;
	public static String ETJDBCDriverEditorDialog_30;
	public static String ETJDBCDriverEditorDialog_31;
	public static String ETJDBCDriverEditorDialog_32;
	public static String ETJDBCDriverEditorDialog_33;
	public static String ETJDBCDriverEditorDialog_34;
	public static String ETJDBCDriverEditorDialog_35; 
	
	/**
	 * Question asking whether to test the InterBase connection before finishing.
	 */
	public static String DatasourceRegistrationWizard_0;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

}
