package com.lanronia.common.datasource.explorer.ui.wizards.registration.manager;

import com.lanronia.common.datasource.core.ETDatasourceManager;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.ui.wizards.base.ETWizardDialog;
import com.lanronia.common.datasource.explorer.ui.wizards.login.ETLoginWizard;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.DatasourceRegistrationWizard;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.Datasource;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.DatasourceGroup;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.IDatasource;
import com.lanronia.dbconnection.manager.ServerFolder;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * {@link IETRegistrationManager} implementation backed by the
 * {@link DatasourceRegistrationWizard}.
 */
public class ETRegistrationManager implements IETRegistrationManager {

	/**
	 * Both fields stay null until createDatasourceDialog runs, so every other wizard-based method
	 * must be called after it.
	 */
	private DatasourceRegistrationWizard wizard;
	private WizardDialog dialog;
	/**
	 * Create a {@link DatasourceRegistrationWizard} and a {@link WizardDialog}.
	 * @param shell
	 */
	@Override
	public void createDatasourceDialog(Shell shell) {
		wizard = new DatasourceRegistrationWizard();
		dialog = new WizardDialog(shell, wizard);
	}

	/**
	 * Open the registration wizard dialog.
	 */
	@Override
	public int openDatasourceDialog() {
		// Returns the dialog's result code, for example Window.OK or Window.CANCEL from JFace.
		return dialog.open();
	}

	/**
	 * @return the {@link ServerFolder} the datasource was saved to 
	 */
	@Override
	public ServerFolder getServerFolder() {
		// Casts to DatasourceGroup, so this throws ClassCastException if the wizard's datasource
		// holds any other IDatasourceGroup implementation.
		return wizard.getDatasource() != null ? ((DatasourceGroup)wizard.getDatasource().getDatasourceGroup()).getServerFolder() : null;
	}

	/**
	 * @return the datasource registered under the wizard datasource's unique identifier
	 */
	@Override
	public IETDatasource getDatasource() {
		if (wizard.getDatasource() == null) {
			return null;
		}
		// Looks the live datasource up again by its saved "UniqueIdentifier" rather than using the
		// wizard model, which only wraps option lists.
		String uniqueIdentifier = (String)wizard.getDatasource().getProperty("UniqueIdentifier");
		return ETDatasourceManager.getInstance().getDatasource(uniqueIdentifier);
	}
	
	/**
	 * Create a login dialog using the {@link IETDatasource} and login error
	 */
	@Override
	public ETWizardDialog createLoginDialog(Shell shell, IETDatasource datasource, String loginErrors) {
    	// This local wizard shadows the field, so opening a login dialog leaves the
    	// registration wizard and dialog unchanged.
    	ETLoginWizard wizard = new ETLoginWizard();
    	wizard.initUIModel(datasource, true);
    	wizard.setLoginErrors(loginErrors);
        return new ETWizardDialog(shell, wizard);
	}

	/**
	 * Save credentials for a datasource.
	 */
	@Override
	public void saveDatasourceOptions(IETDatasource datasource) {
		try {
			// Editing in place (copy false) keeps the existing identifier, so save updates this
			// datasource instead of adding a new one.
			IDatasource customDatasource = new Datasource(datasource, false);
			// Only a datasource whose folder is known is written back.
			if (customDatasource.getDatasourceGroup() != null) {
				customDatasource.setProperty("DefaultUserId", datasource.getUsername());
				customDatasource.setProperty("DefaultPassword", datasource.getPassword());
				if (datasource.getLogonMode() != null) {
					customDatasource.setProperty("DefaultAuthenticationMode", datasource.getLogonMode().getName());
				}
				customDatasource.setProperty("AutoConnect", datasource.getAutoConnect());
				// Every failure, including a false return from save, is swallowed, so callers get
				// no signal that credentials were not stored.
				customDatasource.save();
			}
		} catch (Exception e) {
			// There was a problem saving the new credentials.
		}
	}
}
