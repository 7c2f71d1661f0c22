package com.lanronia.common.datasource.ui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the name of a datasource group, checked by the given validator.
 */
public class ETDatasourceGroupDialog extends InputDialog {

	public ETDatasourceGroupDialog(Shell parentShell, String title, String message, String initialName,
			IInputValidator validator) {
		// A null validator accepts any name.
		super(parentShell, title, message, initialName, validator);
	}

	/**
	 * For a rename: the initial name is the group's current name, shown selected.
	 */
	public ETDatasourceGroupDialog(Shell parentShell, String title, String message, String currentName,
			IInputValidator validator, boolean rename) {
		this(parentShell, title, message, currentName, validator);
	}

	/**
	 * The name entered.
	 */
	public String getName() {
		// The text confirmed with OK, or null after Cancel, since InputDialog sets its value when
		// a button is pressed.
		return getValue();
	}
}
