/*
 * Registration page for a plain JDBC datasource. It adds a button that opens the JDBC driver
 * editor and a connection URL field bound to the datasource's "JDBCConnectionUrl" property.
 * txtConnectionURLChanged stores the trimmed URL and marks the field valid or invalid. It runs on
 * each edit, after each driver change, and each time the page is shown after the first. Closing
 * the driver editor rebuilds the driver list, reselects the chosen driver and checks the URL
 * again.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms;

import com.lanronia.common.datasource.explorer.ui.wizards.registration.DatasourceRegistrationPage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.ETJDBCDriverEditorDialog;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.ETMessages;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;
import com.lanronia.dbconnection.EnumServerType;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides the necessary controls to input and retrieve JDBC
 * information that is needed to connect to back-end datasource.
 * 
 */
public class DatasourceRegistrationJDBCPage2 extends DatasourceRegistrationPage2 {

	protected Text txtConnectionURL;
	private boolean firstOpen = true;

	/**
	 * Constructor for DatasourceRegistrationJDBCPage2.
	 */
	public DatasourceRegistrationJDBCPage2(IDatasourceController controller) {
		super(EnumServerType.JDBC, controller);
	}

	@Override
	public void createCustomControls(Composite parent) {
		Group cGeneral = addAdvancedInfoGroup(parent, true);

		Button b = new Button(cGeneral, SWT.NONE);
		b.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		b.setToolTipText(ETMessages.AbstractDatasourceRegistrationWizardPage_6);
		b.setText(ETMessages.AbstractDatasourceRegistrationWizardPage_5);
		initializeDialogUnits(b);
		setButtonLayoutData(b);
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				// Result of the editor: the dialog's driver on OK. On cancel, it is the combo's
				// current driver when the selection index is above 0, and otherwise the empty
				// string.
				String selectedDriver = "";
				EnumServerType st = getDatasourceController().getDatasource().getServerType();
				ETJDBCDriverEditorDialog dlg = new ETJDBCDriverEditorDialog(getShell(), st);
				dlg.create();

				// Preloads the editor with the combo's current driver only when one is selected.
				int selectionIndex = cboJDBCDriver.getSelectionIndex();
				if (selectionIndex >= 0)
					dlg.setDriverName(cboJDBCDriver.getText());

				if (dlg.open() == Dialog.OK) {
					selectedDriver = dlg.getDriverName();
				} else if (cboJDBCDriver.getSelectionIndex() > 0) // make sure there was a previous selection
				{
					selectedDriver = cboJDBCDriver.getText();
				}

				// update drivers because we may have added new ones
				populateJDBCDriversList();
				// The list is rebuilt before this selection, so the index comes from the new item
				// order, which may include drivers added in the editor.
				cboJDBCDriver.select(cboJDBCDriver.indexOf(selectedDriver));
				jdbcDriverSelected(); // re-check the JDBC URL for the selected driver
				driverChosen();
			}
		});

		Composite cConnectionURL = new Composite(cGeneral, SWT.NONE);
		cConnectionURL.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		gd.widthHint = 150;
		gd.horizontalSpan = 2;
		cConnectionURL.setLayoutData(gd);

		Label l = new Label(cConnectionURL, SWT.NONE);
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		l.setText(ETMessages.AbstractDataSourceWizardPage_34);

		txtConnectionURL = new Text(cConnectionURL, SWT.BORDER);
		txtConnectionURL.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		txtConnectionURL.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				txtConnectionURLChanged();
			}
		});

		try {
			String connectionURL = (String) getDatasourceController().getDatasource().getProperty("JDBCConnectionUrl");
			// SWT's Text.setText rejects null, so if the property is absent or not a String, the
			// exception is swallowed and the field stays empty.
			txtConnectionURL.setText(connectionURL);
		} catch (Exception e) {
			// noop
		}

		// The setText above already ran txtConnectionURLChanged through the modify listener. This
		// call then leaves the field invalidated with a null message until the next edit or a
		// later page show.
		invalidate(txtConnectionURL, null);
		addRequiredFieldDecoration(txtConnectionURL);
	}

	@Override
	/**
	 * JDBC drivers combo box has changed
	 */
	protected void jdbcDriverSelected() {
		super.jdbcDriverSelected();
		// txtConnectionURL is null until createCustomControls creates it, so a driver change
		// before then skips the URL check.
		if (txtConnectionURL != null) {
			txtConnectionURLChanged();
		}
	}

	@Override
	public void setPageComplete(boolean complete) {
		// intentionally ignored
    }

    @Override
    protected void pageAboutToShow()
    {
        super.pageAboutToShow();
        // The first show only clears the flag and keeps the state set during creation. Every later
        // show checks the URL again.
        if(!firstOpen)
        {
            txtConnectionURLChanged();
        }
        else
        {
            firstOpen = false;
        }
	}

	protected void txtConnectionURLChanged() {
		String connectionURL = txtConnectionURL.getText().trim();
		// The trimmed URL is stored before the checks so that isValidURL examines the new value. A
		// URL that then fails the checks is still stored on the datasource.
		getDatasourceController().getDatasource().setProperty("JDBCConnectionUrl", connectionURL);
		boolean valid = true;

		// check for an empty or invalid connection URL
		if (StringUtils.isEmpty(connectionURL)) {
			this.invalidate(this.txtConnectionURL, ETMessages.AbstractDataSourceWizardPage_36);
			valid = false;
		} else if (!getDatasourceController().getDatasource().isValidURL()) {
			this.invalidate(this.txtConnectionURL, ETMessages.AbstractDataSourceWizardPage_35);
			valid = false;
		}
		if (valid) {
			this.validate(txtConnectionURL);
		}
	}
}
