/*
 * Shows a datasource's connection settings as an Eclipse property page with two tabs, a general
 * tab and a database-specific tab, chosen by the datasource's server type. setElement wraps the
 * selected tree node's datasource in a new Datasource and a DatasourcePropertyController, which
 * then collects validation errors from both tabs and from the name field. The relabeled Defaults
 * button runs a connection test; OK saves the name, category and any dirty properties and
 * refreshes the tree node, while Cancel resets the datasource. The category combo is refilled when
 * categories change, for which the page registers on creation and unregisters on dispose.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.property;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETDatasourceManager;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.DatasourceCategoriesManager;
import com.lanronia.common.datasource.core.support.IDataSourceCategoriesListener;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.support.ETDatasourceUtils;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.AbstractDatasourceRegistrationWizardPage;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.DatasourceRegistrationJDBCPage3;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.DatasourceRegistrationPage3;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationDB2Page2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationInterBasePage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationJDBCPage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationMySQLPage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationOraclePage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationPostgreSQLPage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationSQLServerPage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationSybasePage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.Datasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ServerCategory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.PropertyPage;

public class DatasourcePropertyPage
    extends PropertyPage
    implements IDataSourceCategoriesListener
{

    /**
     * Created in setElement, so the element must be set before createContents or performDefaults
     * run.
     */
    private IDatasourceController datasourceController;
    // page 2 contentPage contains database credential information (general page)
    private AbstractDatasourceRegistrationWizardPage content1;
    // page 3 contentPage contains database-specific information
    private AbstractDatasourceRegistrationWizardPage content2;
    /**
     * Tree node for this datasource, looked up in setElement; save and WrappedComposite read it,
     * and the lookup failing leaves it unset.
     */
    private IETDatasourceNode datasourceNode;
    /**
     * Set the first time a tab is hidden, so the initial validation of both pages happens once.
     */
    private boolean initFlag;
    private Text txtDatasourceName;
    /**
     * True only while the name field holds a changed name that passed every check; save writes the
     * name only then.
     */
    private boolean shouldSaveName;
    /**
     * The combo's data holds the currently chosen ServerCategory, which save reads and which
     * populateCategoriesCombo keeps across refills.
     */
    private TableCombo categoryCombo;
    private static final String DS_PREF_PAGE_ID = "com.lanronia.dbconnection.ui.preferences.DataSourcePreferencePage"; //$NON-NLS-1$

    @Override
    public void setElement(IAdaptable element) {
        super.setElement(element);
        // The element must be an IETDatasourceNode whose data is an IETDatasource; anything else
        // fails with a ClassCastException here.
        String uid = ((IETDatasource) ((IETDatasourceNode) element).getData()).getUniqueIdentifier();
        // The page edits a newly built Datasource for this identifier, not the managed datasource
        // object itself.
        Datasource datasource = new Datasource(ETDatasourceManager.getInstance().getDatasource(uid), false);

        datasourceController = new DatasourcePropertyController(datasource, this);

        setTitle(ETMessages.DatasourcePropertyPage_title);

        //use the existing UI Node so we do not reset/reload any UI Objects
        try {
            String uniqueIdentifier = (String) datasourceController.getDatasource().getProperty("UniqueIdentifier");
            IETDatasource ds = ETDatasourceManager.getInstance().getDatasource(uniqueIdentifier);
            // Any exception from this lookup is caught and leaves datasourceNode as it was.
            datasourceNode = ETRootManager.getInstance().getNodebyElement(null, ETDatasourceEnum.DATASOURCE, ds);
        } catch (Exception e) {
        }
    }

    @Override
    protected void performDefaults() {
        // For DB2 the driver list on the second tab is refilled before the connection test runs.
        if (datasourceController.getDatasource().getServerType().equals(EnumServerType.DB2)) {
            if (content2 instanceof DatasourceRegistrationPage3) {
                ((DatasourceRegistrationPage3) content2).populateJDBCDriversList();
            }
        }
        // Success reports it, clears the error text and revalidates both tabs; failure shows the
        // datasource's own error message in the dialog.
        if (datasourceController.getDatasource().testConnection()) {
            MessageDialog.openInformation(null, com.lanronia.common.datasource.explorer.ui.wizards.registration.ETMessages.AbstractDataSourceWizardPage_1, com.lanronia.common.datasource.explorer.ui.wizards.registration.ETMessages.AbstractDataSourceWizardPage_2);
            setErrorMessage(null);
            datasourceController.validatePage(content1);
            datasourceController.validatePage(content2);
        } else {
            MessageDialog.openError(null, com.lanronia.common.datasource.explorer.ui.wizards.registration.ETMessages.AbstractDataSourceWizardPage_1, MessageFormat.format(com.lanronia.common.datasource.explorer.ui.wizards.registration.ETMessages.AbstractDataSourceWizardPage_4, new Object[] { datasourceController.getDatasource().getErrorMessage() }));
        }
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        // The Defaults and Apply buttons exist only after super.createControl; the Defaults button
        // then runs performDefaults' connection test.
        getDefaultsButton().setText(com.lanronia.common.datasource.explorer.ui.wizards.registration.ETMessages.AbstractDataSourceWizardPage_0);
        getApplyButton().setText(ETMessages.DatasourcePropertyPage_0);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.lanronia.talon.help.datasource_property_page");
        Dialog.applyDialogFont(parent);

        // Registers for category changes so the combo can be refilled; dispose removes the
        // listener again.
        DatasourceCategoriesManager.getInstance().addModelChangeListener(this);
    }

    /**
     * Called through the controller; does nothing unless the second tab is a
     * DatasourceRegistrationPage3.
     */
    public void populateJDBCDriversList() {
        if (content2 instanceof DatasourceRegistrationPage3) {
            ((DatasourceRegistrationPage3) content2).populateJDBCDriversList();
        }
    }

    @Override
    public boolean performOk() {
        boolean result = true;

        // save runs first and short-circuits: when it fails, super.performOk is skipped and false
        // keeps the dialog open.
        if (save() && super.performOk()) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void dispose() {
        DatasourceCategoriesManager.getInstance().removeModelChangeListener(this);
        super.dispose();
    }

    /**
     * Saves the current state of this Database's Connection properties.
     */
    private boolean save() {
        // Resetting the flag keeps a later save from writing the same name again.
        if (shouldSaveName) {
            datasourceController.getDatasource().setProperty("DatasourceName", txtDatasourceName.getText());
            shouldSaveName = false;
        }

        // The category is always written from the combo's data, whether or not the user changed
        // it.
        datasourceController.getDatasource().setProperty("Category", ((ServerCategory) categoryCombo.getData()).getName());

        // When no property changed, nothing is saved or refreshed and the method still reports
        // success.
        if (datasourceController.getDatasource().isDirty()) {
            if (datasourceController.getDatasource().save()) {
                //setData Object with new Datasource
                try {
                    // After saving, the managed datasource is fetched again by identifier and the
                    // tree node gets it and its new display text; a null node or missing
                    // datasource raises the NullPointerException caught below.
                    String uniqueIdentifier = (String) datasourceController.getDatasource().getProperty("UniqueIdentifier");

                    IETDatasource ds = ETDatasourceManager.getInstance().getDatasource(uniqueIdentifier);
                    datasourceNode.setData(ds);
                    datasourceNode.setLabel(ds.getDisplayText());
                } catch (NullPointerException ex) {
                    // if the above information cannot be found the node is left as it is
                }
            } else {
                // Returning false makes performOk fail, so the dialog stays open with the edits.
                MessageDialog.openError(null, ETMessages.DatasourcePropertyPage_error_title, ETMessages.DatasourcePropertyPage_error_msg);

                // indicate save failure
                return false;
            }

            //Refresh the tree node
            List selNodes = new ArrayList();
            // Both the parent and the node itself are refreshed after a successful save.
            selNodes.add(datasourceNode.getParent());
            selNodes.add(datasourceNode);
            ETDatasourceNodeUtils.getInstance().refreshNodes(selNodes, true, datasourceNode);
        }
        return true;
    }

    @Override
    public boolean performCancel() {
        // Discards unsaved edits to the datasource before the dialog closes.
        datasourceController.getDatasource().resetDatasource(false);
        return super.performCancel();
    }

    @Override
    protected Control createContents(Composite parent) {
        // DB2 and OS390 share the DB2 page with the type passed in, Firebird reuses the InterBase
        // page, and only JDBC gets its own second page; every other listed type uses
        // DatasourceRegistrationPage3 as the second page.
        EnumServerType serverType = datasourceController.getDatasource().getServerType();
        if (serverType.equals(EnumServerType.DB2) || serverType.equals(EnumServerType.OS390)) {
            content1 = new DatasourceRegistrationDB2Page2(datasourceController, serverType);
            content2 = new DatasourceRegistrationPage3(datasourceController);
        } else if (serverType.equals(EnumServerType.ORACLE)) {
            content1 = new DatasourceRegistrationOraclePage2(datasourceController);
            content2 = new DatasourceRegistrationPage3(datasourceController);
        } else if (serverType.equals(EnumServerType.JDBC)) {
            content1 = new DatasourceRegistrationJDBCPage2(datasourceController);
            content2 = new DatasourceRegistrationJDBCPage3(datasourceController);
        } else if (serverType.equals(EnumServerType.MYSQL)) {
            content1 = new DatasourceRegistrationMySQLPage2(datasourceController);
            content2 = new DatasourceRegistrationPage3(datasourceController);
        } else if (serverType.equals(EnumServerType.SQLSERVER)) {
            content1 = new DatasourceRegistrationSQLServerPage2(datasourceController);
            content2 = new DatasourceRegistrationPage3(datasourceController);
        } else if (serverType.equals(EnumServerType.SYBASE)) {
            content1 = new DatasourceRegistrationSybasePage2(datasourceController);
            content2 = new DatasourceRegistrationPage3(datasourceController);
        } else if (serverType.equals(EnumServerType.INTERBASE)) {
            content1 = new DatasourceRegistrationInterBasePage2(datasourceController);
            content2 = new DatasourceRegistrationPage3(datasourceController);
        } else if (serverType.equals(EnumServerType.FIREBIRD)) {
            content1 = new DatasourceRegistrationInterBasePage2(datasourceController);
            content2 = new DatasourceRegistrationPage3(datasourceController);
        } else if (serverType.equals(EnumServerType.POSTGRESQL)) {
            content1 = new DatasourceRegistrationPostgreSQLPage2(datasourceController);
            content2 = new DatasourceRegistrationPage3(datasourceController);
        }

        // Each page sits in a WrappedComposite on its own tab, so showing or hiding the tab
        // reaches the page and can disable it while connected.
        TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        tabFolder.setFont(parent.getFont());

        TabItem connectionTabItem = new TabItem(tabFolder, SWT.NONE);
        WrappedComposite tab1 = new WrappedComposite(tabFolder, content1, SWT.NONE);
        tab1.setFont(tabFolder.getFont());
        tab1.setLayout(new GridLayout());

        TabItem advancedTabItem = new TabItem(tabFolder, SWT.NONE);
        WrappedComposite tab2 = new WrappedComposite(tabFolder, content2, SWT.NONE);
        tab2.setFont(tabFolder.getFont());
        tab2.setLayout(new GridLayout());

        // The name and category rows are built inside the first tab before content1 creates its
        // controls, so in the one-column layout they sit above the page's own fields.
        Composite container = new Composite(tab1, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        container.setLayout(gridLayout);
        container.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        Composite composite = new Composite(container, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        Label lbl = new Label(composite, SWT.HORIZONTAL);
        lbl.setText(ETMessages.DatasourcePropertyPage_data_source_name);

        txtDatasourceName = new Text(composite, SWT.BORDER | SWT.SINGLE);
        GridData txtDatasourceNameGd = new GridData(SWT.FILL, SWT.NONE, true, true);
        // A width hint of 400 pixels sets the field's preferred width in the two-column grid.
        txtDatasourceNameGd.widthHint = 400;
        txtDatasourceName.setLayoutData(txtDatasourceNameGd);
        txtDatasourceName.setText((String) datasourceController.getDatasource().getProperty("DatasourceName"));
        txtDatasourceName.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                String oldText = (String) datasourceController.getDatasource().getProperty("DatasourceName");
                String newText = txtDatasourceName.getText();

                // For a changed name, checks run in order and only the first failure is recorded
                // against content1: empty, longer than MAX_DATASOURCE_NAME_LENGTH, rejected by
                // isDatasourceNameValid, or already used by a registered server.
                if (!oldText.equals(newText)) {
                    if (StringUtils.isEmpty(newText)) {
                        datasourceController.invalidate(content1, txtDatasourceName, com.lanronia.common.datasource.explorer.ui.wizards.registration.ETMessages.DataSourcePage1_6);
                    } else if (ETDatasourceUtils.isDatasourceNameTooLong(newText)) {
                        datasourceController.invalidate(content1, txtDatasourceName, NLS.bind(com.lanronia.common.datasource.explorer.ui.wizards.registration.ETMessages.DataSourcePage1_7, Integer.valueOf(ETDatasourceUtils.MAX_DATASOURCE_NAME_LENGTH)));
                    } else if (!ETDatasourceUtils.isDatasourceNameValid(newText)) {
                        datasourceController.invalidate(content1, txtDatasourceName, com.lanronia.common.datasource.explorer.ui.wizards.registration.ETMessages.DataSourcePage1_8);
                    } else if (ETExplorerManager.getInstance().getServerManager().getServer(newText) != null) {
                        datasourceController.invalidate(content1, txtDatasourceName, com.lanronia.common.datasource.explorer.ui.wizards.registration.ETMessages.DataSourcePage1_9);
                    } else {
                        datasourceController.validate(content1, txtDatasourceName);
                        shouldSaveName = true;
                    }
                } else {
                    // Typing back the stored name clears any name error and unsets shouldSaveName,
                    // so save leaves the name alone.
                    datasourceController.validate(content1, txtDatasourceName);
                    shouldSaveName = false;
                }
            }
        });

        createCategorySection(composite);

        content1.createControl(tab1);
        content2.createControl(tab2);

        connectionTabItem.setControl(tab1);
        connectionTabItem.setText(ETMessages.DatasourcePropertyPage_tab1_title);

        advancedTabItem.setControl(tab2);
        advancedTabItem.setText(ETMessages.DatasourcePropertyPage_tab2_title);

        // Returns the given parent rather than the tab folder.
        return parent;
    }

    private void createCategorySection(Composite parent) {
        Label lblCategory = new Label(parent, SWT.HORIZONTAL);
        lblCategory.setText(ETMessages.DatasourcePropertyPage_Category);
        GridData lblCategoryData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        lblCategory.setLayoutData(lblCategoryData);

        categoryCombo = new TableCombo(parent, SWT.BORDER | SWT.READ_ONLY);
        GridData comboCategoryData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        categoryCombo.setLayoutData(comboCategoryData);

        populateCategoriesCombo();

        categoryCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Copies the chosen item's ServerCategory into the combo's data, which save and
                // later refills read.
                categoryCombo.setData(categoryCombo.getTable().getItem(categoryCombo.getSelectionIndex()).getData());
            }
        });

        Link categoryPrefLink = new Link(parent, SWT.NONE);
        GridData categoryPrefLinkData = new GridData(SWT.END, SWT.CENTER, true, false);
        categoryPrefLinkData.horizontalSpan = 2;
        categoryPrefLink.setLayoutData(categoryPrefLinkData);
        categoryPrefLink.setText(ETMessages.DatasourcePropertyPage_Category_Preferences);
        categoryPrefLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens the datasource preference page in a dialog over this page's shell.
                PreferenceDialog preferenceDialog = PreferencesUtil.createPreferenceDialogOn(getShell(), DS_PREF_PAGE_ID, null, null);
                preferenceDialog.open();
            }
        });
    }

    private void populateCategoriesCombo() {
        int index = 0;
        int selectedIdx = 0;
        // After the first fill the combo keeps its own choice, saved or not.
        Object currentCategory = categoryCombo.getData() == null ? datasourceController.getDatasource().getProperty("Category")
                : ((ServerCategory) categoryCombo.getData()).getName();
        // A null or blank category becomes the empty string and is then matched against category
        // names like any other value.
        if (StringUtils.isBlank((String) currentCategory)) {
            currentCategory = "";
        }

        if (categoryCombo.getTable() != null) {
            // Clears old rows so a refill from onCategoriesChanged does not duplicate items.
            categoryCombo.getTable().removeAll();
        }

        // index counts only rows that did not match, so at a match it equals that row's position:
        // with categories A, B, C and current B, A moves index to 1 and B records selectedIdx 1.
        // With no match selectedIdx stays 0 and the first category is chosen.
        for (ServerCategory currentElement : DatasourceCategoriesManager.getInstance().getCategories(true)) {
            TableItem item = new TableItem(categoryCombo.getTable(), SWT.NONE);
            item.setText(currentElement.getDecoratedName());
            item.setImage(DatasourceCategoriesManager.getInstance().getCategoryImage(currentElement.getName()));
            item.setData(currentElement);

            // remember the index of the datasource's current category
            if ((currentElement.getName() != null) && currentElement.getName().equals(currentCategory) || (currentElement.getName() == null) && (currentCategory == null)) {
                selectedIdx = index;
            } else {
                index++;
            }
        }

        categoryCombo.select(selectedIdx);
        // Keeps the combo's data in step with the selection, since save reads the data, not the
        // selection index.
        categoryCombo.setData(categoryCombo.getTable().getItem(selectedIdx).getData());
    }

    @Override
    public void onCategoriesChanged() {
        // Refills using the combo's own current choice, so an unsaved category pick is kept if
        // that category is still listed.
        populateCategoriesCombo();
    }

    private class WrappedComposite
        extends Composite
    {

        private AbstractDatasourceRegistrationWizardPage wrappedPage;

        public WrappedComposite(Composite parent, AbstractDatasourceRegistrationWizardPage wrappedPage, int style) {
            super(parent, style);
            this.wrappedPage = wrappedPage;
        }

        @Override
        public void setVisible(boolean visible) {
            // Only showing is forwarded to the wrapped page; hiding is not.
            if (visible) {
                this.wrappedPage.setVisible(visible);
            }
            //Disable all children if currently connected
            if (ETDatasourceManager.getInstance().isConnectedDatasource((ServerIdentifier) ((IETDatasource) datasourceNode.getData()).getData())) {
                // This check runs on every show and hide, and it reads datasourceNode, so
                // setElement must have found the node.
                recursivelyDisable();
            }

            super.setVisible(visible);
            // The first time any tab is hidden, both pages are validated; initFlag is shared by
            // the two tabs, so this happens once in total.
            if (!initFlag && !visible) {
                datasourceController.validatePage(content1);
                datasourceController.validatePage(content2);
                initFlag = true;
            }
        }

        /**
         * Disable all children in the widget tree
         */
        public void recursivelyDisable() {
            // Disables this composite first, then walks every descendant depth first through
            // recurse.
            this.setEnabled(false);
            for (Control child : this.getChildren()) {
                recurse(child);
            }
        }

        /**
         * Recurse over widget types
         */
        private void recurse(Control control) {
            // Composites are descended into so that nested fields are disabled as well.
            control.setEnabled(false);

            if (control instanceof Composite) {
                for (Control child : ((Composite) control).getChildren()) {
                    recurse(child);
                }
            }
        }

    }

}
