package com.lanronia.common.datasource.explorer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanronia.common.datasource.explorer.actions.ETFilterActionDelegate;

import org.eclipse.jface.preference.PreferenceDialog;
import org.junit.Test;

/**
 * Filter... opens the Preferences dialog on the SQL filter page of another
 * plug-in. That plug-in is not installed, so the dialog lists no page.
 */
public class FilterActionTest {

	@Test
	public void filterOpensPreferencesOnTheAbsentSqlFilterPage() throws Throwable {
		TestSupport.Driven driven = TestSupport.whenDialogOpens(shell -> {
			// The dialog that owns a shell is its data. The message shows what opened instead.
			assertTrue(String.valueOf(shell.getData()), shell.getData() instanceof PreferenceDialog);
			PreferenceDialog dialog = (PreferenceDialog) shell.getData();
			// No page because the SQL filter plug-in is missing, yet the dialog still opens.
			assertEquals(0, dialog.getTreeViewer().getTree().getItemCount());
			TestSupport.press(shell, "Cancel");
		});
		new ETFilterActionDelegate().run(null);
		driven.check();
	}
}
