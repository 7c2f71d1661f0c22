package com.lanronia.common.datasource.explorer.ui.wizards.registration.manager;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.manager.ServerFolder;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Callers first create the registration dialog, then open it, then read back the folder and
 * datasource it produced.
 */
public interface IETRegistrationManager {

	/**
	 * Create a dialog for collecting datasource properties and registering
	 * a new datasource.
	 * @param parentShell to display the wizard in.
	 */
	void createDatasourceDialog(Shell parentShell);

	/**
	 * Open the previously created datasource dialog.
	 */
	int openDatasourceDialog();
	
	/**
	 * Return the {@link ServerFolder} the datasource was saved to
	 * @return {@link ServerFolder}
	 */
	ServerFolder getServerFolder();
	
	/**
	 * @return {@link IETDatasource}
	 */
	IETDatasource getDatasource();
	
	/**
	 * Create a new login dialog to be used when database credentials need to be
	 * collected. 
	 * @param shell
	 * @param datasource
	 * @param loginErrors
	 * @return the login dialog
	 */
	WizardDialog createLoginDialog(Shell shell, IETDatasource datasource, String loginErrors);

	/**
	 * Save the specified datasource to a datasource manager.
	 * @param datasource
	 */
	void saveDatasourceOptions(IETDatasource datasource);
}
