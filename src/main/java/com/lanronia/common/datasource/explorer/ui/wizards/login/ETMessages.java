/*
 * Holds the login wizard's localized texts: the static block has NLS fill each public String field
 * from the message bundle named after this class, matching each field name to a key.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.login;

import org.eclipse.osgi.util.NLS;

public final class ETMessages extends NLS {
	private static final String BUNDLE_NAME = ETMessages.class.getName();

	public static String ETLoginWizard_0;
	
	
	
	public static String ETLoginPage_0;
	public static String ETLoginPage_1;
	
	public static String ETLoginPage_2;
	public static String ETLoginPage_3;
	public static String ETLoginPage_4;
	public static String ETLoginPage_5;
	
	public static String ETLoginPage_7;
	public static String ETLoginPage_8;
	public static String ETLoginPage_9;
	public static String ETLoginPage_10;
	public static String ETLoginPage_11;

	public static String ETLoginPage_12;
	public static String ETLoginPage_13;
	public static String ETLoginPage_14;
	public static String ETLoginPage_15;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private ETMessages() {
	}
}
