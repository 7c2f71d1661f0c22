/*
 * Help context identifiers, each formed by appending a page-specific suffix to the shared PREFIX,
 * used to attach wizard, login and property pages to their help topics.
 */
package com.lanronia.common.datasource.explorer.ui;

/**
 * Help context IDs.
 */
public interface IHelpContextIds {
	final String PREFIX = "com.lanronia.talon.help."; //$NON-NLS-1$
	final String DATASOURCE_REGISTRATION_PAGE_1 = PREFIX + "new_data_source_wizard_1";
	final String DATASOURCE_REGISTRATION_PAGE_2 = PREFIX + "new_datasource_wizard_2";
	final String DATASOURCE_REGISTRATION_PAGE_3 = PREFIX + "new_datasource_wizard_3";
	final String LOGIN_WIZARD = PREFIX + "login_wizard";
	final String DATASOURCE_PROPERTY_PAGE = PREFIX + "datasource_property_page";
}
