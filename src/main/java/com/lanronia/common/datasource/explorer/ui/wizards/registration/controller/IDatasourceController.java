package com.lanronia.common.datasource.explorer.ui.wizards.registration.controller;

import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.IDatasource;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Control;

/**
 * Pages of the registration wizard reach the datasource being registered, run long tasks and
 * record per-control validity through this interface. The page classes call getDatasource,
 * populateJDBCDriversList, validate and invalidate.
 */
public interface IDatasourceController {

	/**
	 * Returns the datasource for the current datasource registration process.
	 */
	public IDatasource getDatasource();

	/**
	 * This will update all sub-controls
	 */
	public void updateControls();

	/**
	 * Calles the run() method of the provided {@link IRunnableWithProgress}
	 * 
	 * @param runnable
	 *            a runnable to execute with progress
	 */
	public void run(IRunnableWithProgress runnable);

	public void setTitle(String title);

	/**
	 * Called after server-type or connection properties change, so the driver choices match the
	 * current datasource.
	 */
	public void populateJDBCDriversList();

	/**
	 * check if the datasource is connected
	 * 
	 * @return true if the datasource is connected
	 */
	public boolean isConnected();

	/**
	 * Checks if there are connections actively used
	 * 
	 * @return true if there are busy connections
	 */
	public boolean hasBusyConnections();

	/**
	 * check if the page is valid (has no messages)
	 * 
	 * @param page
	 *            the page to check
	 * @return true if the page is valid
	 */
	public boolean isPageValid(WizardPage page);

	/**
	 * Validates the provided page.
	 * 
	 * @param page
	 *            the page to be validated
	 */
	public void validatePage(WizardPage page);

	/**
	 * check if the controls is valid for this page
	 * 
	 * @param page
	 *            the page to check
	 * @param control
	 *            the control to check
	 * @return true if the control is valid
	 */
	public boolean isValid(WizardPage page, Control control);

	/**
	 * Validates the control on the provided page.
	 * 
	 * @param page
	 *            the page to be validated
	 * @param control
	 *            the control to be validated
	 */
	public void validate(WizardPage page, Control control);

	/**
	 * Invalidates the control on the provided page.
	 * 
	 * @param page
	 *            the page to be invalidated
	 * @param control
	 *            the control ot be invalidated
	 * @param message
	 *            the invalidation message
	 */
	public void invalidate(WizardPage page, Control control, String message);

	/**
	 * To set whether the page is using alias or host.
	 * 
	 * @param using
	 *            if true then using Alias/Host.
	 */
	public void setUseAliasOrHost(boolean using);

	/**
	 * Returns true of Alias/Host is being used by the page.
	 */
	public boolean usingAliasOrHost();
}
