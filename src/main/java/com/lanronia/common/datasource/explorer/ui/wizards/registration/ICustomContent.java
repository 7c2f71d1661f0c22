/*
 * Lets a page add extra SWT controls under a parent and mark a single control valid or invalid
 * with a message.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ICustomContent {
	
	void createCustomControls(Composite i_parent);
	
	void validate(Control i_control);
	
	void invalidate(Control i_control, String i_invalidationMessage); 

}
