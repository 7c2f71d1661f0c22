/*
 * Opens the workbench preferences dialog on the SQL filter page, with that page id as the only
 * entry the dialog lists, passing no parent shell and no page data.
 */
package com.lanronia.common.datasource.explorer.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class ETFilterAction extends Action {
	public void run() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
				"com.lanronia.common.datasource.sqlfilter.manager.ui.preferences",
				new String[] { "com.lanronia.common.datasource.sqlfilter.manager.ui.preferences" },
				null);
		dialog.open();
	}
}
