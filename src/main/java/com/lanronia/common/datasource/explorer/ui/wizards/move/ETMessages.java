/*
 * Holds the localized strings for the move-to-group wizard. The static block has NLS fill each
 * public static String field from a bundle named after this class's fully qualified name.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.move;

import org.eclipse.osgi.util.NLS;

/**
 * NLS Strings for this plugin
 *
 */
public class ETMessages extends NLS 
{
	private static final String BUNDLE_NAME = ETMessages.class.getName();

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	public static String MoveToGroupWizard_0;
	
	public static String MoveToGroupWizardPage_1;
	public static String MoveError_0;
	public static String MoveError_1;
	public static String MoveError_2;
	
	/**
	 * Private, so the class serves only as a holder of static message fields.
	 */
	private ETMessages()
	{
		// Do nothing
	}
}
