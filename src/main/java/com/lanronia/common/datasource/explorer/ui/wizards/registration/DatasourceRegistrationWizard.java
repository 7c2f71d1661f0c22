/*
 * Runs a multi-page wizard that registers a new datasource. The first page picks the DBMS and the
 * name. A DBMS-specific second page is swapped in whenever the selection changes, and a third page
 * completes the entry, with a JDBC variant used for the JDBC type. The wizard also acts as the
 * pages' controller: it keeps a per-page map of controls to error messages, and that map drives
 * page completion and the button state. On Finish it can test an InterBase connection, then saves
 * the shared IDatasource, stores page settings, and inserts the new node and any missing folder
 * nodes into the explorer tree.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import com.lanronia.common.datasource.commons.icons.ETIconManager;
import com.lanronia.common.datasource.commons.icons.ETSharedImageEnum;
import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETDatasourceManager;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.Activator;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.explorer.ui.tree.ETNodeFactory;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationDB2Page2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationInterBasePage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationJDBCPage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationOraclePage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationPostgreSQLPage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationSQLServerPage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms.DatasourceRegistrationSybasePage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.Datasource;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.IDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.manager.ServerFolder;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class DatasourceRegistrationWizard extends Wizard implements
	IWizard, IDatasourceController, IDBMSSelectionListener, INewWizard {

    /**
     * Key of this wizard's section in the plugin's dialog settings, which the pages can read and
     * write across sessions.
     */
    private final static String DIALOG_SETTING_ID = "NewDatasourceWizard";

    /**
     * One second page per server type, filled in addPages; DB2 and OS390 share one page class
     * built with different types.
     */
    private Map<EnumServerType, DatasourceRegistrationPage2> dbmsPages;
    private DatasourceRegistrationPage1 page1;
    /**
     * The second page for the currently selected DBMS; starts as the DB2 page and is replaced by
     * newDBMSSelected.
     */
    private DatasourceRegistrationPage2 page2;
    private DatasourceRegistrationPage3 page3;
    private DatasourceRegistrationJDBCPage3 jdbcPage3;
    /**
     * For each page, the controls that currently have an error and their messages; a page with an
     * empty map counts as valid.
     */
    private Map<IWizardPage, Map<Control, String>> validationMap;
    private IDatasource datasource;
    private boolean useAliasOrHost;
    /**
     * Stays null when built through the no-argument or IDatasource constructor; handed to page1 so
     * it can preselect a DBMS.
     */
    private EnumServerType serverType;
    /**
     * Set to false only when the InterBase connection test fails, and reset to true by the Finish
     * attempt that it blocks.
     */
    private boolean driverChecked = true;

    public DatasourceRegistrationWizard() {
	this(new Datasource());
    }

    public DatasourceRegistrationWizard(EnumServerType i_serverType) {
	this(new Datasource());
	// Assigned after the delegated constructor, which is enough because pages are built later in
	// addPages.
	serverType = i_serverType;
    }

    public DatasourceRegistrationWizard(IDatasource i_datasource) {
	super();
	datasource = i_datasource;
	setWindowTitle(ETMessages.DatasourceWizard_0);
	setDefaultPageImageDescriptor(ETIconManager.getSharedCachedImageDescriptor(ETSharedImageEnum.DATASOURCE_LARGE));
	validationMap = new HashMap<IWizardPage, Map<Control, String>>();
	IDialogSettings settings = Activator.getDefault().getDialogSettings();
	IDialogSettings section = settings.getSection(DIALOG_SETTING_ID);
	// The section is created on first use, so settings are never null for the pages.
	if (section == null) {
	    section = settings.addNewSection(DIALOG_SETTING_ID);
	}
	setDialogSettings(section);
    }

    /**
     * Page order comes from this method, not from addPage order. Page1 leads to the selected DBMS
     * page, and any DBMS page leads to jdbcPage3 for JDBC or page3 otherwise. Either third page
     * returns null, which ends the wizard; for example, Oracle gives page1, Oracle page, page3.
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
	if (page.equals(page1)) {
	    return page2;
	}
	if (dbmsPages.containsValue(page)) {
	    if (getDatasource().getServerType().equals(EnumServerType.JDBC)) {
		return jdbcPage3;
	    }

	    return page3;
	}
	return null;
    }

    /**
     * Runs forked and cancellable in the dialog's progress area. Any exception, including a
     * cancel, is printed and not rethrown, so callers cannot tell success from failure.
     */
    public void run(IRunnableWithProgress i_runnableWithProgress) {
	try {
	    setNeedsProgressMonitor(true);
	    getContainer().run(true, true, i_runnableWithProgress);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Prefixes the base wizard title; with base T and argument Oracle the window shows "T:
     * Oracle".
     */
    public void setTitle(String i_title) {
	StringBuilder title = new StringBuilder(ETMessages.DatasourceWizard_0);
	title.append(": ");
	title.append(i_title);
	setWindowTitle(title.toString());
    }

    public boolean isConnected() {
	return false;
    }

    public boolean hasBusyConnections() {
	return false;
    }

    /**
     * Delegates to page3 only; jdbcPage3 is not refilled here.
     */
    public void populateJDBCDriversList() {
	page3.populateJDBCDriversList();
    }

    public IDatasource getDatasource() {
	return datasource;
    }

    public boolean performFinish() {
	// InterBase only: when the test fails, returning false keeps the dialog open. The next Finish
	// skips the prompt, because the test flag was already cleared, and goes on to save.
	if (datasource.getServerType().equals(EnumServerType.INTERBASE)) {
	    checkForTheGoodDriver();
	    if (!driverChecked) {
		driverChecked = true;
		return false;
	    }
	}
	// Settings are stored only after a successful save; page2 is whichever DBMS page is current at
	// this point.
	if (datasource.save()) {
	    page1.saveSettings();
	    page2.saveSettings();
	    page3.saveSettings();
	    registerNode();
	    return true;
	}
	// A failed save leaves the dialog open behind the error box.
	MessageDialog.openError(PlatformUI.getWorkbench()
		.getActiveWorkbenchWindow().getShell(), ETMessages.DatasourceWizard_1, ETMessages.DatasourceWizard_2);
	return false;
    }

    /**
     * Finds the saved datasource by its UniqueIdentifier property and builds a tree node for it.
     * The stack holds that node at the bottom with folder nodes above it, the outermost folder on
     * top. Popping therefore walks from the outermost folder down, attaching each node to the one
     * popped before it unless it is already that node's child. For folder A containing folder B
     * holding datasource D, the stack is D, B, A: A attaches to nothing, B goes under A, and D
     * goes under B.
     */
    private void registerNode() {
	String uniqueIdentifier = (String) getDatasource().getProperty("UniqueIdentifier");
	if (uniqueIdentifier != null) {
	    IETDatasource datasource = ETDatasourceManager.getInstance()
		    .getDatasource(uniqueIdentifier);
	    if (datasource != null) {
		IETDatasourceNode datasourceNode = ETNodeFactory
			.getInstance().createDatasourceNode(
				datasource.getDisplayText(), datasource);
		Stack<IETDatasourceNode> nodesToRefresh = new Stack<IETDatasourceNode>();
		nodesToRefresh.push(datasourceNode);
		populateNodesToRefresh(nodesToRefresh, ETExplorerManager
			.getInstance().getServerFolder(datasource));
		IETDatasourceNode child = null;
		IETDatasourceNode parent = null;
		while (!nodesToRefresh.isEmpty()) {
		    // The node popped in the previous pass becomes the parent of the one popped now.
		    parent = child;
		    child = nodesToRefresh.pop();
		    if (parent != null
			    && (child.getParent() == null || !child.getParent().equals(parent))) {
			child.setParent(parent);
			parent.addChild(child);
			ETDatasourceNodeUtils.getInstance().refreshNode(
				parent, true);
		    }
		}
		// The whole tree is refreshed once all parent-child links are set.
		ETDatasourceNodeUtils.getInstance().refreshTree();
	    }
	}
    }

    /**
     * Recurses up through the folder's parents until a null parent. It reuses a group node already
     * known to the root manager, or creates one, and pushes each folder so that outer folders land
     * on top.
     */
    private void populateNodesToRefresh(Stack<IETDatasourceNode> nodesToRefresh,
	    ServerFolder serverFolder) {
	if (serverFolder == null) {
	    return;
	}
	IETDatasourceNode serverFolderNode = ETRootManager.getInstance().getNodebyElement(
		null, ETDatasourceEnum.DATASOURCE_GROUP, serverFolder);
	if (serverFolderNode == null) {
	    serverFolderNode = ETNodeFactory.getInstance()
		    .createDatasourceGroupNode(serverFolder.toString(),
			    serverFolder);
	}
	nodesToRefresh.push(serverFolderNode);
	populateNodesToRefresh(nodesToRefresh, serverFolder.getParent());
    }

    public boolean canFinish() {
	// The third page checked depends on the current server type, matching the navigation in
	// getNextPage.
	if (page1.isPageComplete() && page2.isPageComplete() && ((getDatasource().getServerType().equals(EnumServerType.JDBC) ? jdbcPage3.isPageComplete() : page3.isPageComplete()))) {
	    return true;
	}
	return false;
    }

    /**
     * Builds every DBMS page up front so switching DBMS only swaps page2. Every DBMS page must
     * implement both listener interfaces, or the casts below fail with ClassCastException.
     */
    public void addPages() {
	dbmsPages = new HashMap<EnumServerType, DatasourceRegistrationPage2>();
	dbmsPages.put(EnumServerType.DB2, new DatasourceRegistrationDB2Page2(this, EnumServerType.DB2));
	dbmsPages.put(EnumServerType.ORACLE, new DatasourceRegistrationOraclePage2(this));
	dbmsPages.put(EnumServerType.JDBC, new DatasourceRegistrationJDBCPage2(this));
	dbmsPages.put(EnumServerType.OS390, new DatasourceRegistrationDB2Page2(this, EnumServerType.OS390));
	dbmsPages.put(EnumServerType.SQLSERVER, new DatasourceRegistrationSQLServerPage2(this));
	dbmsPages.put(EnumServerType.SYBASE, new DatasourceRegistrationSybasePage2(this));
	dbmsPages.put(EnumServerType.INTERBASE, new DatasourceRegistrationInterBasePage2(this));
	dbmsPages.put(EnumServerType.POSTGRESQL, new DatasourceRegistrationPostgreSQLPage2(this));
	page1 = new DatasourceRegistrationPage1(this, serverType);
	page2 = dbmsPages.get(EnumServerType.DB2);
	page3 = new DatasourceRegistrationPage3(this);
	jdbcPage3 = new DatasourceRegistrationJDBCPage3(this);
	addPage(page1);
	// HashMap iteration order fixes the addPage order here, which does not matter because
	// getNextPage decides navigation.
	for (IWizardPage dbmsPage : dbmsPages.values()) {
	    addPage(dbmsPage);
	    page1.addDBMSSelectionListener((IDBMSSelectionListener) dbmsPage);
	    page1.addDatasourceNameModifyListener((IDatasourceNameModifyListener) dbmsPage);
	}
	addPage(page3);
	addPage(jdbcPage3);
	// Registers this wizard and page3 with page1 so a DBMS change updates page2 and the third
	// page.
	page1.addDBMSSelectionListener(this);
	page1.addDBMSSelectionListener(page3);
    }

    /**
     * Receives page1's DBMS changes and makes the matching page the next one.
     */
    public void newDBMSSelected(EnumServerType i_serverType) {
	page2 = dbmsPages.get(i_serverType);
    }

    /**
     * Assumes the container is a WizardDialog. It skips the button update before any page is
     * shown, since the dialog has nothing to update yet.
     */
    public void updateControls() {
	if (((WizardDialog) getContainer()).getCurrentPage() != null) {
	    ((WizardDialog) getContainer()).updateButtons();
	}
    }

    /**
     * Left empty; the datasource and server type come only through the constructors.
     */
    public void init(IWorkbench i_workbench, IStructuredSelection i_selection) {
    }

    /**
     * Records the control's message, shows it, and marks the page incomplete; a second call for
     * the same control replaces its message.
     */
    public void invalidate(WizardPage i_wizardPage, Control i_control,
	    String i_errorMessage) {
	getPageMap(i_wizardPage).put(i_control, i_errorMessage);

	i_wizardPage.setErrorMessage(i_errorMessage);
	i_wizardPage.setPageComplete(false);
    }

    public boolean isPageValid(WizardPage i_wizardPage) {
	return getPageMap(i_wizardPage).isEmpty();
    }

    /**
     * A null control, or one with no recorded message, counts as valid.
     */
    public boolean isValid(WizardPage i_wizardPage, Control i_control) {
	if (i_control != null && getPageMap(i_wizardPage).get(i_control) != null) {
	    return false;
	}

	return true;
    }

    /**
     * Clears this control's error. If other errors remain, the page shows the message of the last
     * non-null entry, whose order follows HashMap iteration and is unspecified, and it stays
     * incomplete. Buttons are updated only if this control actually had an error. With no errors
     * left, the message is cleared and the page becomes complete.
     */
    public void validate(WizardPage i_wizardPage, Control i_control) {
	String message = getPageMap(i_wizardPage).remove(i_control);
	if (!getPageMap(i_wizardPage).isEmpty()) {
	    String newMessage = null;
	    for (Iterator iterator = getPageMap(i_wizardPage).keySet()
		    .iterator(); iterator.hasNext();) {
		Control control = (Control) iterator.next();

		if (getPageMap(i_wizardPage).get(control) != null) {
		    newMessage = getPageMap(i_wizardPage).get(control)
			    .toString();
		}
	    }
	    i_wizardPage.setErrorMessage(newMessage);
	    if (message != null) {
		updateControls();
	    }
	    return;
	}
	i_wizardPage.setErrorMessage(null);
	i_wizardPage.setPageComplete(true);
	updateControls();
    }

    /**
     * Forgets all errors for the page without changing its message or completion state.
     */
    public void validatePage(WizardPage i_wizardPage) {
	getPageMap(i_wizardPage).clear();
    }

    /**
     * Creates each page's map on first request, so callers never see null.
     */
    private Map<Control, String> getPageMap(WizardPage i_wizardPage) {
	if (!validationMap.containsKey(i_wizardPage)) {
	    validationMap.put(i_wizardPage, new HashMap<Control, String>());
	}
	return validationMap.get(i_wizardPage);
    }

    public void setUseAliasOrHost(boolean i_usingAlias) {
	useAliasOrHost = i_usingAlias;
    }

    public boolean usingAliasOrHost() {
	return useAliasOrHost;
    }

    /**
     * Runs only while the datasource still asks for a test, and clears that request first so the
     * user is asked at most once. syncExec blocks until the dialogs close, so driverChecked is
     * final before performFinish reads it. Declining the question leaves driverChecked true and
     * the save goes ahead.
     */
    private void checkForTheGoodDriver() {
	if (datasource.shouldTestConnection()) {
	    datasource.setShouldTestConnection(false);
	    Display.getDefault().syncExec(new Runnable() {

		public void run() {
		    if (MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
			    ETMessages.DatasourceWizard_1,
			    ETMessages.DatasourceRegistrationWizard_0)) {
			// Fails only when both the datasource test and page3's InterBase test fail; otherwise
			// page3 is told the InterBase driver works.
			if (!datasource.testConnection() && !page3.testConnectionForInterBase()) {
			    MessageDialog.openError(DatasourceRegistrationWizard.this.getShell(),
				    ETMessages.AbstractDataSourceWizardPage_1,
				    MessageFormat.format(ETMessages.AbstractDataSourceWizardPage_4, datasource.getErrorMessage()));
			    driverChecked = false;
			} else {
			    DatasourceRegistrationWizard.this.page3.setDriverForInterBase(true);
			    MessageDialog.openInformation(DatasourceRegistrationWizard.this.getShell(),
				    ETMessages.AbstractDataSourceWizardPage_1,
				    ETMessages.AbstractDataSourceWizardPage_2);
			}
		    }
		}

	    });
	}
    }
}
