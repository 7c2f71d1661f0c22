/*
 * Registration page for InterBase that always connects through generic JDBC. It hides the alias
 * and configuration choices and shows only a database file path field in the JDBC group. The field
 * is tied to the datasource's "DatabaseFilePath" property: each edit writes the property and
 * checks it, and refreshGenericJDBCConfig copies it again. canUseAlias and useGenericJDBC are
 * fixed at false and true so the superclass stays in generic JDBC mode.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms;

import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DatasourceRegistrationInterBasePage2 extends DatasourceRegistrationAliasedPage2 {

	private Text txtDatabaseName;
	private boolean firstOpen;

	/**
	 * Constructor for DatasourceRegistrationInterBasePage2.
	 */
	public DatasourceRegistrationInterBasePage2(IDatasourceController controller) {
		super(com.lanronia.dbconnection.EnumServerType.INTERBASE, controller);
	}

	@Override
	public void createCustomControls(Composite parent) {
		Composite container = super.createControls(parent, com.lanronia.dbconnection.EnumServerType.INTERBASE);

		// Setting exclude makes GridLayout skip each hidden control, so no empty gap is left. The
		// container's layout(true, true) call below then recomputes the sizes of all descendants.
		super.radioAlias.setVisible(false);
		((GridData) super.radioAlias.getLayoutData()).exclude = true;

		super.radioConfig.setVisible(false);
		((GridData) super.radioConfig.getLayoutData()).exclude = true;

		super.useAliasGroup.setVisible(false);
		((GridData) super.useAliasGroup.getLayoutData()).exclude = true;

		container.layout(true, true);

		// always use jdbc
		GridLayout gl = new GridLayout(2, false);
		// Two columns put the label and the path field on one row.
		this.useGenericJDBCGroup.setLayout(gl);

		Label l = new Label(this.useGenericJDBCGroup, SWT.NONE);
		l.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false,
				false));
		l.setText(ETMessages.InterbaseDatasourcePage2_0);
		l.setEnabled(true);

		txtDatabaseName = new Text(this.useGenericJDBCGroup, SWT.BORDER);
		txtDatabaseName.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		txtDatabaseName.setEnabled(true);

		String databaseFilePath = (String) this.getDatasourceController().getDatasource().getProperty("DatabaseFilePath");
		txtDatabaseName.setText(databaseFilePath != null ? databaseFilePath : "");

		txtDatabaseName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateDatabaseName();
			}
		});

		// The field begins invalidated with a null message until validateDatabaseName runs on the
		// first edit.
		this.invalidate(txtDatabaseName, null);
	}

	@Override
	protected void refreshGenericJDBCConfig() {
		// set the DatabaseFilePath to txtDatabaseName.getText();
		this.getDatasourceController().getDatasource().setProperty("DatabaseFilePath", this.txtDatabaseName.getText());
	}

	@Override
	protected void refreshLayout(boolean onSelection) {
		super.refreshLayout(onSelection);
		// Adds the required-field marker again after each superclass layout refresh.
		addRequiredFieldDecoration(txtDatabaseName);
	}

	private void validateDatabaseName() {
		// Skips the check before the field exists and while it is disabled.
		if (txtDatabaseName != null && txtDatabaseName.isEnabled()) {
			final String databaseFilePath = this.txtDatabaseName.getText();
			this.getDatasourceController().getDatasource().setProperty("DatabaseFilePath", databaseFilePath);
			// An empty path invalidates the field with InterbaseDatasourcePage2_1. When firstOpen
			// is set, the flag is cleared once and no message is posted. A non-empty path
			// validates the field.
			if (StringUtils.isEmpty(databaseFilePath)) {
				if (this.firstOpen) {
					this.firstOpen = false;
				} else {
					this.invalidate(this.txtDatabaseName, ETMessages.InterbaseDatasourcePage2_1);
				}
			} else {
				this.validate(txtDatabaseName);
			}
		}
	}

	@Override
	protected boolean canUseAlias() {
		return false;
	}

	@Override
	protected boolean useGenericJDBC() {
		return true;
	}
}
