/*
 * Backs the datasource property page with a controller that records validation errors per wizard
 * page and control, and pushes the resulting error message and validity onto the
 * DatasourcePropertyPage. Pages call invalidate to record a message, and validate or validatePage
 * to clear messages. After each clear, every stored message is rescanned and one remaining
 * message, if any, is shown. Driver-list and shell requests go to the owning page, while title and
 * alias-or-host calls do nothing here.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.property;

import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.IDatasource;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.Workbench;

/**
 * Datasource controller used by the datasource property page.
 */
public class DatasourcePropertyController
    implements IDatasourceController
{
    private IDatasource datasource;
    private DatasourcePropertyPage page;
    /**
     * For each wizard page, the controls that currently fail validation, mapped to their message;
     * a passing control has no entry, so an empty inner map means a valid page.
     */
    private Map<WizardPage, Map<Control, String>> validationMap;

    public DatasourcePropertyController(IDatasource datasource, DatasourcePropertyPage page) {
        this.datasource = datasource;
        this.page = page;
        this.validationMap = new HashMap<WizardPage, Map<Control, String>>();
    }

    @Override
    public IDatasource getDatasource() {
        return datasource;
    }

    @Override
    public void populateJDBCDriversList() {
        page.populateJDBCDriversList();
    }

    @Override
    public void run(IRunnableWithProgress runnable) {
        try {
            // Runs the task forked and not cancelable; any exception from it is caught below and
            // not passed on to the caller.
            Workbench.getInstance().getProgressService().run(true, false, runnable);
        } catch (Exception e) {
            // no worries
        }
    }

    @Override
    public void setTitle(String title) {
        // don't set the page title
    }

    @Override
    public void updateControls() {
        // The page is valid only if no control on any tracked page still holds a message.
        boolean pageComplete = true;
        for (WizardPage wizardPage : validationMap.keySet()) {
            for (Control ctrl : getPageMap(wizardPage).keySet()) {
                if (!isValid(wizardPage, ctrl)) {
                    pageComplete = false;
                }
            }
        }
        page.setValid(pageComplete);
    }

    @Override
    public boolean isConnected() {
        return ((this.datasource != null) && this.datasource.isConnected()) ? true : false;
    }

    @Override
    public boolean hasBusyConnections() {
        return ((this.datasource != null) && this.datasource.hasBusyConnections()) ? true : false;
    }

    @Override
    public void invalidate(WizardPage source, Control control, String message) {
        getPageMap(source).put(control, message);
        page.setErrorMessage(message);
        page.setValid(false);
    }

    @Override
    public boolean isPageValid(WizardPage dataSourceWizardPage) {
        return getPageMap(dataSourceWizardPage).isEmpty();
    }

    @Override
    public boolean isValid(WizardPage dataSourceWizardPage, Control control) {
        return ((control == null) || (getPageMap(dataSourceWizardPage).get(control) == null)) ? true : false;
    }

    @Override
    public void validate(WizardPage dataSourceWizardPage, Control control) {
        // Removing the entry clears this control's error; the removed message shows whether it had
        // been invalid.
        String oldMessage = getPageMap(dataSourceWizardPage).remove(control);
        String newMessage = null;

        // determine whether validation succeeds
        for (WizardPage validationPage : validationMap.keySet()) {
            for (Control ctrl : getPageMap(validationPage).keySet()) {
                if (null != getPageMap(validationPage).get(ctrl)) {
                    newMessage = getPageMap(validationPage).get(ctrl);
                }
            }
        }

        page.setErrorMessage(newMessage);

        // While a message is still pending, validity is left unchanged; only when none remains is
        // the page marked valid, and a control that had just been invalid triggers a full recount.
        if (newMessage == null) {
            page.setValid(true);
            if (null != oldMessage) {
                updateControls();
            }
        }
    }

    @Override
    public void validatePage(WizardPage page) {
        Map<Control, String> pageMap = getPageMap(page);
        // After the page's errors are dropped, validating a null control removes nothing and just
        // shows whatever messages other pages still hold.
        pageMap.clear();
        validate(page, null);
    }

    /**
     * Get the map to store validation information
     */
    private Map<Control, String> getPageMap(WizardPage page) {
        // Creates the inner map on first access, so even queries such as isValid add an empty
        // entry for the page.
        if (!this.validationMap.containsKey(page)) {
            this.validationMap.put(page, new HashMap<Control, String>());
        }
        return this.validationMap.get(page);
    }

    @Override
    public void setUseAliasOrHost(boolean useAliasOrHost) {
    }

    @Override
    public boolean usingAliasOrHost() {
        return false;
    }

    public Shell getShell() {
        // Returns null until the page's control exists and after it is disposed.
        return ((page != null) && (page.getControl() != null) && (!page.getControl().isDisposed())) ? page.getShell() : null;
    }

}
