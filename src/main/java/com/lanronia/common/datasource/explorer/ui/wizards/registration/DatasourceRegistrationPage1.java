/*
 * Runs the first wizard page for registering a datasource. On it the user picks a name (typed, or
 * built from the host), a DBMS type from the licensed platforms, a destination folder, an optional
 * subgroup and a category. Each choice is written straight into the controller's datasource as a
 * property or setter call. Choosing a DBMS type resets the datasource, maps the row text to a
 * server type, notifies the DBMS listeners and refreshes the wizard controls. Dialog settings
 * carry the DBMS row index, the subgroup flag and the alias-or-host flag from one opening to the
 * next. The page subscribes to category changes when constructed and unsubscribes in dispose.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import com.lanronia.common.datasource.core.ETCommonDatasourceContributorsProvider;
import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.model.tree.ETImageEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.DatasourceCategoriesManager;
import com.lanronia.common.datasource.core.support.IDataSourceCategoriesListener;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.explorer.support.ETDatasourceUtils;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.DatasourceGroup;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.IDatasource;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.IDriver;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.manager.ServerCategory;
import com.lanronia.dbconnection.manager.ServerFolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * The page is its own selection listener for both viewers, so selectionChanged must tell them
 * apart by the event's source.
 */
public class DatasourceRegistrationPage1 extends AbstractDatasourceRegistrationWizardPage implements ISelectionChangedListener, IDBMSSelectionProvider, IDatasourceNameModifier, IDataSourceCategoriesListener{

	/**
	 * Holds the row index of the last chosen DBMS type, read back and range-checked in
	 * pageAboutToShow.
	 */
	private static final String DIALOG_SETTING_DBMS_TYPE = "DIALOG_SETTING_DBMS_TYPE";
	/**
	 * Holds the subgroup flag; updateDSGroup reads this setting rather than the checkbox, so the
	 * setting must be written before updateDSGroup runs.
	 */
	private static final String DIALOG_SETTING_CREATE_SUBGROUP = "DIALOG_SETTING_CREATE_SUBGROUP";
	/**
	 * Holds whether the name is generated from alias or host instead of typed.
	 */
	private static final String DIALOG_SETTING_USE_ALIAS_OR_HOST = "DIALOG_SETTING_USE_ALIAS_OR_HOST";
	
	/**
	 * Id of the preference page that the category link opens.
	 */
	private static final String DS_PREFS_PAGE_ID = "com.lanronia.dbconnection.ui.preferences.DataSourcePreferencePage";
	
	/**
	 * Receives the new server type at the end of each dbmsSelectionChanged; duplicates are refused
	 * on add.
	 */
	private Collection<IDBMSSelectionListener> dbmsSelectionListeners;
	/**
	 * Receives names passed to datasourceNameModified; duplicates are refused on add.
	 */
	private Collection<IDatasourceNameModifyListener> datasourceNameListeners;

	private Text txtDatasourceName;

	private TableViewer serverTypeViewer;
	private TreeViewer serverFolderViewer;
	private Button chkCreateDSGroup;

	/**
	 * Static, so it is shared by every instance: only the first pageAboutToShow in the JVM forces
	 * alias-or-host mode on, and later ones restore the saved flag.
	 */
	private static boolean firstOpen = true;
	/**
	 * Filled by both label providers on every image request, so the same shared image can appear
	 * many times; dispose unregisters each entry.
	 */
	private List<Image> images = new ArrayList<Image>();

	private Button chkGenerateUniqueName;
	
	/**
	 * When set, that type's row is bolded, selected and locked, and pageAboutToShow skips
	 * restoring the saved row index.
	 */
	private EnumServerType serverType;
	/**
	 * Bold font made once, on first need, for the locked row, and disposed in dispose.
	 */
	private Font serverTypeFont;
	
	/**
	 * When false, pageAboutToShow skips dbmsSelectionChanged, so the datasource is not reset when
	 * the page is shown.
	 */
	private boolean shouldResetDatasource = true;
	private TableCombo categoryCombo;
	
	/**
	 * serverType is assigned after the delegated constructor but before createControl, which reads
	 * it to lock the type table.
	 */
	protected DatasourceRegistrationPage1(IDatasourceController controller, EnumServerType serverType) {
		this(controller);
		this.serverType = serverType;
	}
	/**
	 * Registering here pairs with the removal in dispose; onCategoriesChanged then refills the
	 * category combo.
	 */
	protected DatasourceRegistrationPage1(IDatasourceController controller) {
		super("Page1", ETMessages.DataSourcePage1_2, ETMessages.DataSourcePage1_3,controller); //$NON-NLS-1$
		dbmsSelectionListeners = new ArrayList<IDBMSSelectionListener>();
		datasourceNameListeners = new ArrayList<IDatasourceNameModifyListener>();
		DatasourceCategoriesManager.getInstance().addModelChangeListener(this);
	}

	@Override
	public void createControl(Composite parent) {
		GridData gd = new GridData(SWT.FILL, SWT.END, true, false);
		// The hint is a third of the display width; for example, a 3840-pixel display with two
		// monitors gives 1280, then 640 after the split below.
		gd.widthHint = Display.getCurrent().getBounds().width / 3;

		Monitor[] monitors = Display.getCurrent().getMonitors();
		if (monitors.length > 1) {
			// the display bounds span all monitors, so share the width among them
			gd.widthHint /= monitors.length;
		}

		// The layout data goes on the parent container the wizard supplies, not on this page's own
		// composite.
		parent.setLayoutData(gd);

		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout());
		c.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
		setControl(c);

		Composite topPanel = new Composite(c, SWT.NONE);
		GridLayout topLayout = new GridLayout(2, false);
		topLayout.marginHeight = 0;
		topLayout.verticalSpacing = 9;

		topPanel.setLayout(topLayout);
		topPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		chkGenerateUniqueName = new Button(topPanel,SWT.CHECK);
		chkGenerateUniqueName.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		chkGenerateUniqueName.setText(ETMessages.DatasourceRegistrationPage1_0);
		
		// Default selection and normal selection run the same handler.
		chkGenerateUniqueName.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
				useAliasOrHostSelected();
			}

			public void widgetSelected(SelectionEvent e) {
				useAliasOrHostSelected();
			}

			// Checking the box disables manual entry, stores the flag in the controller and the
			// settings, then reruns validation, which in alias mode regenerates the name.
			private void useAliasOrHostSelected() {
				boolean selection = chkGenerateUniqueName.getSelection();
				txtDatasourceName.setEnabled(!selection);
				getDatasourceController().setUseAliasOrHost(selection);
				getDialogSettings().put(DIALOG_SETTING_USE_ALIAS_OR_HOST,getDatasourceController().usingAliasOrHost());
				updateDataSourceNameStatus();
			}
		});
		/*
		 *
		 * Datasource Name Section
		 */

		Label lblDatasourceName = new Label(topPanel, SWT.HORIZONTAL);
		lblDatasourceName.setText(ETMessages.DataSourcePage1_4);

		txtDatasourceName = new Text(topPanel, SWT.BORDER | SWT.SINGLE);
		
		// An absent or empty host falls back to a default message text as the name source.
		String host = (String)getDatasourceController().getDatasource().getProperty("DBMSComputerName");
		if (host == null || StringUtils.isEmpty(host)) {
			host = ETMessages.DataSourcePage1_5;
		}

		String dsName = createNewDSName(host);
		// The text is set before the modify listener is attached, so this first assignment does
		// not run updateDataSourceNameStatus; the title and property below are set by hand
		// instead.
		txtDatasourceName.setText(dsName);
		
		getDatasourceController().setTitle(dsName);
		getDatasourceController().getDatasource().setProperty("DatasourceName",dsName);
		txtDatasourceName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		txtDatasourceName.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				updateDataSourceNameStatus();
			}
		});

		// If the initial name already belongs to a registered server, the field is marked invalid
		// with no message.
		if (ETExplorerManager.getInstance().getServerManager().getServer(txtDatasourceName.getText()) != null) {
			invalidate(txtDatasourceName, null);
		}

		Composite panel = new Composite(c, SWT.NONE);
		panel.setLayout(new GridLayout(2, true));
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// ----------- 1st column -----------
		Composite column1 = new Composite(panel, SWT.NONE);
		GridLayout columnLayout = new GridLayout(1, false);
		columnLayout.marginRight =1;
		columnLayout.marginWidth = 0;
		column1.setLayout(columnLayout);
		column1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		new Label(column1, SWT.HORIZONTAL).setText(ETMessages.DataSourcePage1_10);

		Composite compTable = new Composite(column1, SWT.SINGLE);
		compTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The single column gets weight 1 below, so it fills the whole table width.
		TableColumnLayout tl = new TableColumnLayout();
		compTable.setLayout(tl);


		Table table = new Table(compTable, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(false);
		table.setLinesVisible(false);

		serverTypeViewer = new TableViewer(table);
		serverTypeViewer.setContentProvider(new ServerTypeContentProvider());
		serverTypeViewer.setLabelProvider(new ServerTypeLabelProvider());
		serverTypeViewer.addSelectionChangedListener(this);
		serverTypeViewer.setUseHashlookup(true);
		// The content provider ignores its input, so any non-null object just triggers the load of
		// the licensed types.
		serverTypeViewer.setInput(new Object());
		// The sorter is set before the scan below, so row indexes found there match the sorted
		// order.
		serverTypeViewer.setSorter(new ViewerSorter());
		// The row is matched by its display text. INTERBASE's row carries the combined
		// InterBase/Firebird label that ServerTypeContentProvider builds.
		if (serverType != null){
			// For example, a fixed INTERBASE type is searched for as its name joined to FIREBIRD's
			// name with a slash.
			String name = serverType.equals(EnumServerType.INTERBASE) ? serverType.getName() + "/" + EnumServerType.FIREBIRD.getName() : serverType.getName();
			for (int i = 0;i < table.getItemCount();i++) {
				TableItem item = table.getItem(i);
				if (name.equals(item.getText()) ) {
					if (serverTypeFont == null) {
						FontRegistry fr = new FontRegistry();
						serverTypeFont = fr.getBold(item.getFont().getFontData()[0].getName());
					}
					item.setFont(serverTypeFont);
					table.setSelection(i);
					// Disabling the table keeps the fixed type from being changed.
					table.setEnabled(false);
					break;
				}
			}
		}
		TableColumn col = new TableColumn(table, SWT.LEFT | SWT.SINGLE);
		col.setResizable(false);
		// Each click on the column reverses the row order through SelectionSorter.
		col.addSelectionListener(new SelectionSorter());
		col.pack();
		tl.setColumnData(col, new ColumnWeightData(1));

		// ----------- 2nd column -----------
		Composite column2 = new Composite(panel, SWT.NONE);

		columnLayout = new GridLayout(1, false);
		columnLayout.marginLeft=1;
		columnLayout.marginWidth = 0;
		column2.setLayout(columnLayout);
		column2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label lblSelectDBMSWillStorePrivContainerGroup = new Label(column2, SWT.NONE);
		lblSelectDBMSWillStorePrivContainerGroup.setText(ETMessages.DataSourcePage1_11);
		lblSelectDBMSWillStorePrivContainerGroup.setLayoutData(new GridData());

		// Selecting a folder here sets the datasource group through selectionChanged.
		serverFolderViewer = new TreeViewer(column2, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		serverFolderViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		serverFolderViewer.getTree().setHeaderVisible(false);
		serverFolderViewer.getTree().setLinesVisible(false);
		serverFolderViewer.setContentProvider(new ServerFolderContentProvider());
		serverFolderViewer.setLabelProvider(new ServerFolderLabelProvider());
		serverFolderViewer.addSelectionChangedListener(this);
		serverFolderViewer.setInput(new Object());
		serverFolderViewer.setComparator(new ViewerComparator());
		// The folder is preselected from the explorer: the first selected node is used when it is
		// a datasource group, otherwise the root folder; setSelection fires selectionChanged, so
		// the datasource group is set too.
		try {
			Object selection = null;
			IStructuredSelection datasourceNodeSelection = ETDatasourceNodeUtils.getInstance().getSelectedNodes();
			
			if(datasourceNodeSelection != null && !datasourceNodeSelection.isEmpty())
			{
				Object selectedElem = datasourceNodeSelection.getFirstElement();
				if (selectedElem instanceof IETDatasourceNode)
				{
					IETDatasourceNode datasourceNode = (IETDatasourceNode)selectedElem;
					if (datasourceNode.getType().equals(
							ETDatasourceEnum.DATASOURCE_GROUP)){
						selection = datasourceNode.getData();
					}
				}
			}
			
			if (selection != null){
				serverFolderViewer.setSelection(new StructuredSelection(selection),true);
			}else{
				serverFolderViewer.setSelection(new StructuredSelection(ETExplorerManager.getInstance().getServerManager().getRootFolder()),true);
			}
		} catch (Exception e) {
			// On any failure the tree is left without a preselected folder and the stack trace is
			// printed.
			e.printStackTrace();
		}
		serverFolderViewer.expandAll();

		Composite subgroupPanel = new Composite(c, SWT.NONE);
		subgroupPanel.setLayout(new GridLayout());
		subgroupPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		chkCreateDSGroup = new Button(subgroupPanel, SWT.CHECK);
		chkCreateDSGroup.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		chkCreateDSGroup.setText(ETMessages.DataSourcePage1_12);
		chkCreateDSGroup.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// The setting is stored first because updateDSGroup reads it, not the button.
				getDialogSettings().put(DIALOG_SETTING_CREATE_SUBGROUP,chkCreateDSGroup.getSelection());
				updateDSGroup();
			}

			public void widgetSelected(SelectionEvent e) {
				getDialogSettings().put(DIALOG_SETTING_CREATE_SUBGROUP,chkCreateDSGroup.getSelection());
				updateDSGroup();
			}
		});

		
		createCategorySection(c);
		
		// Applied after every widget exists, so all of them get the dialog font.
		Dialog.applyDialogFont(c);

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(getControl(), "com.lanronia.talon.help.new_data_source_wizard_1");
	}

	/**
	 * Builds the category label, the read-only combo and the link that opens the datasource
	 * preference page.
	 */
	private void createCategorySection(Composite parent){
		Composite compContainer = new Composite(parent, SWT.NONE);
		compContainer.setLayout(new GridLayout(2,false));
		compContainer.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		
		Label labelCategory = new Label(compContainer,SWT.HORIZONTAL);
		labelCategory.setText(ETMessages.DatasourceRegistrationPage1_1);
		labelCategory.setLayoutData(new GridData(SWT.LEAD,SWT.CENTER,false,false));
		
		categoryCombo= new TableCombo(compContainer,SWT.BORDER|SWT.READ_ONLY);
		categoryCombo.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		populateCategoryCombo();
		
		categoryCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				updateDatasourceCategory();
			}
		});
		
		Link link = new Link(compContainer,SWT.NONE);
		GridData data = new GridData(SWT.END,SWT.CENTER,true,false);
		data.horizontalSpan = 2;
		link.setLayoutData(data);
		link.setText(ETMessages.DatasourceRegistrationPage1_2);
		link.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Opened on this page's shell, with no other pages shown and no data passed.
				PreferenceDialog pd = PreferencesUtil.createPreferenceDialogOn(getShell(),DS_PREFS_PAGE_ID,null,null);
				pd.open();
			}
		});
	}
	
	
	/**
	 * Refills the combo from the categories manager, storing each ServerCategory as the item data
	 * that updateDatasourceCategory reads back. Selecting the first entry here does not write the
	 * Category property; that happens on the next combo selection or dbmsSelectionChanged.
	 */
	private void populateCategoryCombo(){
		if (categoryCombo.getTable() != null){
			categoryCombo.getTable().removeAll();
		}
		Collection<ServerCategory> categories = DatasourceCategoriesManager.getInstance().getCategories(true);
		for (ServerCategory category : categories){
			TableItem item  = new TableItem(categoryCombo.getTable(),SWT.NONE);
			item.setText(category.getDecoratedName());
			item.setImage(DatasourceCategoriesManager.getInstance().getCategoryImage(category.getName()));
			item.setData(category);
		}
		categoryCombo.select(0);
	}
	
	private void updateDatasourceCategory(){
		// Maps the combo's selection index back to its table item and stores the category's plain
		// name, not its decorated display name.
		TableItem item = categoryCombo.getTable().getItem(categoryCombo.getSelectionIndex());
		ServerCategory category = (ServerCategory) item.getData();
		getDatasourceController().getDatasource().setProperty("Category", category.getName());
	}
	
	
	
	/**
	 * Checks the name in order (empty, too long, invalid, already used by a server), and the first
	 * failure sets the field's message. It then syncs the name into the datasource and title.
	 */
	private void updateDataSourceNameStatus(){
		String name = txtDatasourceName.getText();
		
		if (StringUtils.isEmpty(name)) {
			invalidate(txtDatasourceName, ETMessages.DataSourcePage1_6);
		} else if (ETDatasourceUtils.isDatasourceNameTooLong(name)) {
			// The maximum length is bound into the message so the user sees the limit.
			invalidate(txtDatasourceName, NLS.bind(ETMessages.DataSourcePage1_7, ETDatasourceUtils.MAX_DATASOURCE_NAME_LENGTH));
		} else if (!ETDatasourceUtils.isDatasourceNameValid(name)) {
			invalidate(txtDatasourceName, ETMessages.DataSourcePage1_8);
		} else if (ETExplorerManager.getInstance().getServerManager().getServer(name) != null) {
			invalidate(txtDatasourceName, ETMessages.DataSourcePage1_9);
		} else {
			validate(txtDatasourceName);
		}
		
		if (getDatasourceController().usingAliasOrHost()){
			String newName = null;
			// A blank name is regenerated from the default host text instead.
			if (StringUtils.isBlank(name)) {
				newName = createNewDSName(ETMessages.DataSourcePage1_5);
			}
			else{
				newName = createNewDSName(name);
			}
			
			getDatasourceController().getDatasource().setProperty("DatasourceName",newName);
			if (!newName.equals(name)){
				// setText fires the modify listener, which re-enters this method with the
				// generated name; the inequality check avoids writing the text again once it
				// already holds the generated name.
				txtDatasourceName.setText(newName);
				getDatasourceController().setTitle(newName);
			}
		}else{
			getDatasourceController().getDatasource().setProperty("DatasourceName",name);
			getDatasourceController().setTitle(name);
		}
		
	}
	
	@Override
	protected void pageAboutToShow() {
		boolean useAliasOrHost = true;
		if (firstOpen){
			if (getDialogSettings() != null) {
				getDialogSettings().put(DIALOG_SETTING_USE_ALIAS_OR_HOST, useAliasOrHost);
			}
			getDatasourceController().setUseAliasOrHost(useAliasOrHost);
			firstOpen = false;
		}else{
			// On later openings in alias mode, the text is refilled from the datasource's stored
			// name so it shows the generated value.
			useAliasOrHost = getDialogSettings().getBoolean(DIALOG_SETTING_USE_ALIAS_OR_HOST);
			getDatasourceController().setUseAliasOrHost(useAliasOrHost);
			if (useAliasOrHost){
				Object datasourceName = getDatasourceController().getDatasource().getProperty("DatasourceName");
				if (datasourceName instanceof String){
					txtDatasourceName.setText((String)datasourceName);
				}
			}
		}

		int dbmsType = 0;
		
		if (serverType == null) {
			try {
				// A missing or non-numeric saved value raises NumberFormatException and leaves the
				// default row 0.
				dbmsType = getDialogSettings().getInt(DIALOG_SETTING_DBMS_TYPE);
			} catch (NumberFormatException nfe) {
			}
	
			// An out-of-range index falls back to row 0; for example, a saved 7 with only 5 rows
			// gives 0.
			if (dbmsType < 0 || dbmsType > serverTypeViewer.getTable().getItemCount() - 1) {
				dbmsType = 0;
			}
			serverTypeViewer.getTable().setSelection(dbmsType);
		}
		if (shouldResetDatasource){
			// Runs even when a fixed type locked the table, so the datasource always matches the
			// row selected in createControl.
			dbmsSelectionChanged();
		}
		
		chkCreateDSGroup.setSelection(getDialogSettings().getBoolean(DIALOG_SETTING_CREATE_SUBGROUP));
		
		chkGenerateUniqueName.setSelection(useAliasOrHost);		
		// The text field is only editable when names are not generated.
		txtDatasourceName.setEnabled(!useAliasOrHost);
	}

	@Override
	public void saveSettings() {
		getDialogSettings().put(DIALOG_SETTING_DBMS_TYPE,serverTypeViewer.getTable().getSelectionIndex());
		getDialogSettings().put(DIALOG_SETTING_CREATE_SUBGROUP,chkCreateDSGroup.getSelection());
		getDialogSettings().put(DIALOG_SETTING_USE_ALIAS_OR_HOST,getDatasourceController().usingAliasOrHost());
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// The folder viewer's first selected ServerFolder is wrapped as the datasource group.
		if (event.getSelectionProvider().equals(serverFolderViewer)) {
			getDatasourceController().getDatasource().setDatasourceGroup(
					new DatasourceGroup((ServerFolder) ((IStructuredSelection) event.getSelection()).getFirstElement()));
		}
		if (event.getSelectionProvider().equals(serverTypeViewer)) {
			dbmsSelectionChanged(); // change selection
		}
	}

	public synchronized void addDBMSSelectionListener(IDBMSSelectionListener listener) {
		if (!dbmsSelectionListeners.contains(listener))
			dbmsSelectionListeners.add(listener);
	}

	/**
	 * Resets the datasource and its credentials, maps the selected row text to a server type, and
	 * keeps the current driver only when that type is unchanged. It then rewrites the name and
	 * category, notifies listeners, updates the subgroup, saves the row index and refreshes the
	 * wizard controls.
	 */
	public synchronized void dbmsSelectionChanged() {
		IDatasource datasource = getDatasourceController().getDatasource();
		IDriver currentDriver = datasource.getDriver();
	
		datasource.resetDatasource(true);
		datasource.resetSecurityCredentials();
		// This is the fallback server value used when no enum name matches the selected row text.
		// EnumServerType.JDBC is then taken as the type.
		int serverValue = EnumServerType.JDBC.getValue();
	
		int index = serverTypeViewer.getTable().getSelectionIndex();
		if(index == -1){
			// nothing selected, fall back to the first entry
			index = 0;
		}
		// Rows are matched by text against each type's name; the combined row only matches
		// INTERBASE through the literal label in the second branch, which must match the label
		// built by ServerTypeContentProvider.
		Collection<EnumServerType> serverTypes = (Collection<EnumServerType>) EnumServerType.getAllObjects(EnumServerType.class);
		for (EnumServerType serverType : serverTypes) {
			final String selectedServer = serverTypeViewer.getTable().getItem(index).getText();
			if (serverType.getName().equals(selectedServer)) {
				serverValue = serverType.getValue();
				break;
			}else if ( serverType.equals(EnumServerType.INTERBASE) && selectedServer.equals("InterBase/Firebird")){
				serverValue = serverType.getValue();
				break;
			}
		}
		// A new type gets no driver argument; an unchanged type keeps its current driver object.
		if (EnumServerType.get(serverValue) != currentDriver.getServerType()){
			datasource.setServerType(EnumServerType.get(serverValue));
		}else{
			datasource.setServerType(EnumServerType.get(serverValue),currentDriver);
		}
		datasource.setProperty("DatasourceName", txtDatasourceName.getText());
		// Rewritten here because resetDatasource cleared the properties set earlier.
		updateDatasourceCategory();
		for (IDBMSSelectionListener listener : dbmsSelectionListeners) {
			listener.newDBMSSelected(datasource.getServerType());
		}
		updateDSGroup();
		// Saves the table's own index, which can be -1 when nothing is selected, not the local
		// fallback of 0.
		getDialogSettings().put(DIALOG_SETTING_DBMS_TYPE, serverTypeViewer.getTable().getSelectionIndex());
		getDatasourceController().updateControls();
		// Connection testing is only requested for INTERBASE.
		datasource.setShouldTestConnection(datasource.getServerType().equals(EnumServerType.INTERBASE));
	}
	
	/**
	 * When the subgroup setting is on, the new group is named after the datasource's server type;
	 * otherwise an empty name is passed.
	 */
	private void updateDSGroup(){
		if (getDialogSettings().getBoolean(DIALOG_SETTING_CREATE_SUBGROUP)) {
			getDatasourceController().getDatasource().setNewGroup(getDatasourceController().getDatasource().getServerType().getName());
		} else {
			getDatasourceController().getDatasource().setNewGroup(""); //$NON-NLS-1$
		}
	}
	public synchronized void removeDBMSSelectionListener(IDBMSSelectionListener listener) {
		dbmsSelectionListeners.remove(listener);
	}

	/**
	 * Elements are the type-name strings, and every row shows the same databases image.
	 */
	private class ServerTypeLabelProvider extends LabelProvider implements ITableLabelProvider {

		public String getColumnText(Object element, int columnIndex) {
			return (String) element;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			Image image;
			image = ETImageManager.getInstance().getSharedCachedImage(ETImageEnum.DATABASES);
			images.add(image);
			return image;
		}
	}

	/**
	 * Builds the row labels once, from the licensed platforms. When INTERBASE is licensed and
	 * FIREBIRD is listed, FIREBIRD gets no row and INTERBASE's row takes the combined name.
	 */
	private final class ServerTypeContentProvider implements IStructuredContentProvider {

		private Object types[];

		private ServerTypeContentProvider() {
			EnumServerType[] licensedPlatforms = ETCommonDatasourceContributorsProvider.getContributorsProvider().getDatasourceLicenseManager().getLicensedPlatforms();
			int contentLength = licensedPlatforms.length;
			// Firebird is skipped below only when it is found here, with InterBase licensed
			boolean firebirdFound = false;
			if (ETCommonDatasourceContributorsProvider.getContributorsProvider().getDatasourceLicenseManager().isPlatformLicensed(EnumServerType.INTERBASE)){
				
				// Firebird is listed together with InterBase, so it needs no entry of its own
				for (EnumServerType enumServerType : licensedPlatforms) {
					if (enumServerType == EnumServerType.FIREBIRD){
						firebirdFound = true;
						break;
					}
					
				}
				// One slot fewer when FIREBIRD will be skipped.
				this.types = new Object[contentLength-(firebirdFound?1:0)];
			}else{
				this.types = new Object[contentLength];
			}
			int offset =0;
			for (int i = 0;i < contentLength;i++){
				// For example, licensed [X, INTERBASE, FIREBIRD, Y] gives 3 rows: X at 0, the
				// combined name at 1, FIREBIRD skipped with offset 1, then Y at 2.
				if (licensedPlatforms[i] == EnumServerType.INTERBASE){
					 StringBuilder sb = new StringBuilder("").append(licensedPlatforms[i].getName()).append("/").append(EnumServerType.FIREBIRD.getName());
					 this.types[i-offset] = sb.toString();

				}else if (licensedPlatforms[i] == EnumServerType.FIREBIRD && firebirdFound){
					offset++;
					continue;
				}else{
					this.types[i-offset] = licensedPlatforms[i].getName();
				}

			}
		}

		/**
		 * The input is ignored; the same precomputed array is always returned.
		 */
		public Object[] getElements(Object element) {
			return types;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Shows each folder's toString with the shared group image.
	 */
	private class ServerFolderLabelProvider extends LabelProvider {

		public String getText(Object element) {
			if (element instanceof ServerFolder) {
				return element.toString();
			}
			return super.getText(element);
		}

		public Image getImage(Object element) {
			Image image = ETImageManager.getInstance().getSharedCachedImage(ETImageEnum.DATASOURCE_GROUP);
			images.add(image);
			return image;
		}
	}

	/**
	 * The dummy input object maps to a single top node, the server manager's root folder, and each
	 * folder's children are its subfolders.
	 */
	private class ServerFolderContentProvider implements ITreeContentProvider {

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof ServerFolder) {
				return ((ServerFolder) parentElement).getSubFolders().toArray();
			}
			// Elements that are not folders have no children.
			return null;
		}

		public Object getParent(Object element) {
			if (element instanceof ServerFolder) {
				return ((ServerFolder) element).getParent();
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			if (element instanceof ServerFolder) {
				return ((ServerFolder) element).getSubFolders().size() > 0;
			}
			return false;
		}

		/**
		 * A folder input lists its subfolders directly; any other input shows the root folder as
		 * the only top node.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof ServerFolder) {
				return ((ServerFolder) inputElement).getSubFolders().toArray();
			} else {
				return new Object[] { ETExplorerManager.getInstance().getServerManager().getRootFolder() };
			}
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	/**
	 * ascend starts true, so the first click sorts descending; each click flips the flag and
	 * installs a new sorter.
	 */
	private class SelectionSorter extends SelectionAdapter {

		private boolean ascend = true;

		/* (non-Javadoc)
		 * @see
		 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
		 * .swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e) {
			ascend = !ascend;

			serverTypeViewer.setSorter(new ViewerSorter() {
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {
					String s1 = (String) e1;
					String s2 = (String) e2;
					if (ascend) {
						// Reuses the default string comparison, with arguments swapped for
						// descending order.
						return super.compare(viewer, s1, s2);
					}
					return super.compare(viewer, s2, s1);
				}
			});
		}
	}
	@Override
	public void dispose() {
		DatasourceCategoriesManager.getInstance().removeModelChangeListener(this);
		for (Image image : images) {
			ETImageManager.getInstance().unregisterImage(image);
		}
		images.clear();
		if (serverTypeFont!= null){
			serverTypeFont.dispose();
			serverTypeFont = null;
		}
		super.dispose();
	}
	/**
	 * Synchronized, like the other listener methods, and duplicates are ignored.
	 */
	public synchronized void addDatasourceNameModifyListener(IDatasourceNameModifyListener listener) {
		if (!datasourceNameListeners.contains(listener)) {
			datasourceNameListeners.add(listener);
		}
	}

	/**
	 * Forwards the name to every registered name listener.
	 */
	public synchronized void datasourceNameModified(String newName) {
		for (IDatasourceNameModifyListener listener : datasourceNameListeners) {
			listener.datasourceNameModified(newName);
		}
	}

	public synchronized void removeDatasourceNameModifyListener(IDatasourceNameModifyListener listener) {
		datasourceNameListeners.remove(listener);
	}
	/**
	 * Lets the wizard keep the datasource's current settings when the page is shown again.
	 */
	public void setShouldResetDatasource(boolean shouldResetDatasource) {
		this.shouldResetDatasource = shouldResetDatasource;
	}
	@Override
	public void onCategoriesChanged() {
		populateCategoryCombo();
	}
}
