/*
 * Holds the dialog's localized title and message, which NLS fills from the messages bundle in this
 * package when the class first loads.
 */
package com.lanronia.common.datasource.explorer.ui.views.decorator;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
  private static final String BUNDLE_NAME = "com.lanronia.common.datasource.explorer.ui.views.decorator.messages"; //$NON-NLS-1$
  
  public static String DSLabelDecorationsDialog_DialogMessage;
  public static String DSLabelDecorationsDialog_DialogTitle;
  
  private Messages()
  {
  }
  
  static
  {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }
}
