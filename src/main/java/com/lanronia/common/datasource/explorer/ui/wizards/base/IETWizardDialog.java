/*
 * Empty marker interface, implemented by this package's wizard dialog.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.base;

public interface IETWizardDialog {
}
