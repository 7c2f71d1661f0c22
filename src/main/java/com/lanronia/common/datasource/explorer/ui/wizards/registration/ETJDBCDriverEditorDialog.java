/*
 * A modal dialog for editing the JDBC drivers registered for one server type. The left table lists
 * models built from the driver manager, and the right form edits the selected model's name, class,
 * archives, URL template and alias flag. Each edit sets `dirty`. Switching drivers, creating one
 * or pressing OK first calls updateChanges, which copies the form into the current model,
 * validates it and re-registers it with the manager; if that fails, the user can discard the
 * edits. Archive scans load classes from each jar to find java.sql.Driver implementations, and
 * they run under progress or busy-cursor services.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import com.lanronia.common.datasource.commons.icons.ETIconManager;
import com.lanronia.common.datasource.commons.icons.ETSharedImageEnum;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.explorer.Activator;
import com.lanronia.common.datasource.logging.ETLog;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.JdbcDriverManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public final class ETJDBCDriverEditorDialog extends Dialog
{
    /**
     * Cast to ETLog in the error handlers wherever the error variant with a trailing boolean flag
     * is used.
     */
    private static Log log = ETLogFactory.getLog(Activator.getDefault(), ETJDBCDriverEditorDialog.class);

    /**
     * Filter patterns for the add-archive file dialog, matched by position with the three filter
     * names set there.
     */
    private static final String[] EXTENSIONS = { "*.jar", "*.zip", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * Resolved with Class.forName during scans; an archive class that is assignable to this
     * interface counts as a driver.
     */
    private static final String JAVA_SQL_DRIVER = "java.sql.Driver"; //$NON-NLS-1$

    /**
     * Height hint for the archives table, in pixels.
     */
    private static final int DRIVER_PROPERTIES_HEIGHT = 150;

    /**
     * Width hint shared by the archives table, the driver class combo and the URL template field.
     */
    private static final int DRIVER_PROPERTIES_WIDTH = 300;

    // driver name list
    private TableViewer tblDrivers;

    /**
     * Backing list of the drivers table. The content provider reads it directly, so any change
     * needs refreshDriversTable before it shows.
     */
    private List<JdbcDriverModel> customDrivers = new ArrayList<JdbcDriverModel>();

    /**
     * The model the form shows and that updateChanges writes into, or null when nothing is
     * selected. okPressed and removeSelectedDriver assert that the table selection equals it.
     */
    private JdbcDriverModel currentDriver;

    // buttons at the bottom of the driverlist..
    private Button btnNewDriver;

    private Button btnRemoveDriver;

    // dialog elements
    private Text txtDriverVersion;

    private Text txtDriverName;

    private TableViewer tblRequiredJars;

    /**
     * Archives of the current driver as files, rebuilt from its jars by refreshDriverInfo. The
     * LinkedHashSet keeps insertion order and drops a file added twice. updateDriverManager
     * registers the driver with this set, not with the model's jars.
     */
    private final Collection<File> driverArchives = new LinkedHashSet<File>();

    private Button btnAddJar;

    private Button btnScanForJars;

    private Button btnDeleteJar;

    private Combo cmbDriverClass;

    private Text txtUrlTemplate;

    private Button chkDriverSupportsAliases;

    /**
     * Looked up in the constructor and used for every register, unregister and URL-template
     * lookup.
     */
    private JdbcDriverManager driverManager;

    /**
     * Has two roles. Before the dialog is built, it holds the name to preselect;
     * initializeControls then clears it, and okPressed sets it to the chosen driver's name.
     */
    private String driverName;

    private EnumServerType serverType;

    /**
     * True when an editable control changed since the last load or save. updateChanges does
     * nothing while it is false.
     */
    private boolean dirty;

    /**
     * Last folder chosen in the scan dialog, reused as that dialog's starting path.
     */
    private String previousDriversFolder;

    /**
     * The driver manager is fetched here from the explorer manager singleton, so that manager must
     * be ready before the dialog is constructed.
     */
    public ETJDBCDriverEditorDialog(Shell parentShell, EnumServerType serverType)
    {
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.serverType = serverType;
        dirty = false;
        currentDriver = null;
        driverManager = ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager();
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        // Builds the two-pane layout. Every control must exist before initializeControls fills
        // them at the end. Listeners are attached only after that first fill, so the initial load
        // fires no dirty-marking handlers.
        parent = (Composite) super.createDialogArea(parent);

        // main container
        SashForm parentSash = new SashForm(parent, SWT.HORIZONTAL);
        parentSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // driver sash (left)
        Group driversGroup = new Group(parentSash, SWT.NONE);
        driversGroup.setText(ETMessages.ETJDBCDriverEditorDialog_27);
        driversGroup.setLayout(new GridLayout(1, false));
        driversGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // No SWT.MULTI style, so only one driver can be selected at a time.
        tblDrivers = new TableViewer(driversGroup, SWT.BORDER);
        tblDrivers.setContentProvider(new IStructuredContentProvider()
        {

            public Object[] getElements(Object inputElement)
            {
                // Ignores the viewer input and returns a snapshot of customDrivers on each
                // refresh.
                return customDrivers.toArray(new JdbcDriverModel[customDrivers.size()]);
            }

            public void dispose()
            {
                // Unused
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {
                // Unused
            }
        });
        tblDrivers.setLabelProvider(new LabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                return ((JdbcDriverModel) element).getName();
            }

            @Override
            public Image getImage(Object element)
            {
                return ETIconManager.getSharedCachedImage(ETSharedImageEnum.JDBC_DRIVER);
            }
        });
        tblDrivers.setInput(customDrivers);
        tblDrivers.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // new & remove button panel
        Composite btnPanel = new Composite(driversGroup, SWT.NONE);
        btnPanel.setLayout(new GridLayout(2, true));
        btnPanel.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));

        btnNewDriver = new Button(btnPanel, SWT.NONE);
        btnNewDriver.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        btnNewDriver.setText(ETMessages.ETJDBCDriverEditorDialog_28);

        initializeDialogUnits(btnNewDriver);
        btnRemoveDriver = new Button(btnPanel, SWT.NONE);
        btnRemoveDriver.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        btnRemoveDriver.setText(ETMessages.ETJDBCDriverEditorDialog_29);

        // driver properties sash (right)
        Group driverPropertiesGroup = new Group(parentSash, SWT.NONE);
        driverPropertiesGroup.setText(ETMessages.ETJDBCDriverEditorDialog_15);
        // Spans two rows so the form can grow beside the drivers group.
        driverPropertiesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
        driverPropertiesGroup.setLayout(new GridLayout(2, false));

        // Driver name
        Label lblDriverName = new Label(driverPropertiesGroup, SWT.NONE);
        lblDriverName.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
        lblDriverName.setText(ETMessages.ETJDBCDriverEditorDialog_16);

        txtDriverName = new Text(driverPropertiesGroup, SWT.BORDER);
        txtDriverName.setEnabled(false);
        txtDriverName.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

        // Driver version
        Label lblDriverVersion = new Label(driverPropertiesGroup, SWT.NONE);
        lblDriverVersion.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
        lblDriverVersion.setText(ETMessages.ETJDBCDriverEditorDialog_17);

        txtDriverVersion = new Text(driverPropertiesGroup, SWT.BORDER);
        txtDriverVersion.setEnabled(false);
        txtDriverVersion.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

        // archives table
        Composite archivesPanel = new Composite(driverPropertiesGroup, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        archivesPanel.setLayout(gridLayout);
        archivesPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        Label lblJarFiles = new Label(archivesPanel, SWT.NONE);
        lblJarFiles.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));
        lblJarFiles.setText(ETMessages.ETJDBCDriverEditorDialog_18);

        // archives table
        tblRequiredJars = new TableViewer(archivesPanel, SWT.BORDER | SWT.MULTI);
        tblRequiredJars.setContentProvider(new IStructuredContentProvider()
        {

            public Object[] getElements(Object inputElement)
            {
                return driverArchives.toArray(new File[driverArchives.size()]);
            }

            public void dispose()
            {
                // Unused
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {
                // Unused
            }
        });
        tblRequiredJars.setLabelProvider(new LabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                File file = (File) element;
                String fileName  = file.getName();
                String filePath = file.getParent();
                // For example, a file /opt/lib/pg.jar is shown as "pg.jar - /opt/lib".
                return fileName + " - " + filePath; //$NON-NLS-1$
            }
            
            @Override
            public Image getImage(Object element)
            {
                return ETIconManager.getSharedCachedImage(ETSharedImageEnum.JAR_LIB_OBJ);
            }
        });
        tblRequiredJars.setInput(driverArchives);
        // Spans three rows so the scan, add and delete buttons stack in the second column beside
        // the table.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3);
        gridData.heightHint = DRIVER_PROPERTIES_HEIGHT;
        gridData.widthHint = DRIVER_PROPERTIES_WIDTH;
        tblRequiredJars.getControl().setLayoutData(gridData);

        // bookmark for the Browse button
        btnScanForJars = new Button(archivesPanel, SWT.NONE);
        btnScanForJars.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        btnScanForJars.setText(ETMessages.ETJDBCDriverEditorDialog_19);
        initializeDialogUnits(btnScanForJars);
        // setButtonLayoutData replaces the GridData set two lines above with standard button
        // sizing.
        setButtonLayoutData(btnScanForJars);

        // bookmark for the Add button
        btnAddJar = new Button(archivesPanel, SWT.NONE);
        btnAddJar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        btnAddJar.setText(ETMessages.ETJDBCDriverEditorDialog_20);

        // bookmark for the Delete button
        btnDeleteJar = new Button(archivesPanel, SWT.NONE);
        btnDeleteJar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        btnDeleteJar.setText(ETMessages.ETJDBCDriverEditorDialog_21);

        // class / url template / aliases panel
        Composite driverClassPanel = new Composite(driverPropertiesGroup, SWT.NONE);
        gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        driverClassPanel.setLayout(gridLayout);
        driverClassPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        // Driver Class
        Label lblDriverClass = new Label(driverClassPanel, SWT.NONE);
        lblDriverClass.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
        lblDriverClass.setText(ETMessages.ETJDBCDriverEditorDialog_23);

        // The combo is editable, so any class name can be typed. Its items are rebuilt from
        // archive scans by addPossibleDriverNames.
        cmbDriverClass = new Combo(driverClassPanel, SWT.DROP_DOWN | SWT.SIMPLE);
        GridData comboGridData = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
        comboGridData.widthHint = DRIVER_PROPERTIES_WIDTH;
        cmbDriverClass.setLayoutData(comboGridData);

        // URL template
        Label lblUrlTemplate = new Label(driverClassPanel, SWT.NONE);
        lblUrlTemplate.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
        lblUrlTemplate.setText(ETMessages.ETJDBCDriverEditorDialog_35);

        // Stays disabled until enableJDBCDriverInfo enables it for a driver that is not a factory
        // driver.
        txtUrlTemplate = new Text(driverClassPanel, SWT.BORDER);
        txtUrlTemplate.setEnabled(false);
        GridData txtGridData = new GridData(SWT.FILL, GridData.CENTER, false, false, 2, 1);
        txtGridData.widthHint = DRIVER_PROPERTIES_WIDTH;
        txtUrlTemplate.setLayoutData(txtGridData);

        // Driver Supports Aliases
        chkDriverSupportsAliases = new Button(driverClassPanel, SWT.CHECK);
        GridData chkDriverGridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1);
        chkDriverGridData.verticalIndent = 10;
        chkDriverSupportsAliases.setLayoutData(chkDriverGridData);
        chkDriverSupportsAliases.setText(ETMessages.ETJDBCDriverEditorDialog_26);

        initializeControls();
        addListeners();

        // Weights of 2 to 4 give the drivers list one third of the width.
        parentSash.setWeights(new int[] { 2, 4 });

        applyDialogFont(parent);

        return parent;
    }

    private void initializeControls()
    {
        // Selects the driver named through setDriverName before opening. A null or unknown name
        // falls back to the first driver.
        populateDriversTable(serverType);
        selectDriver(getDriver(driverName));
        // Cleared so that after Cancel getDriverName returns "" rather than the preselected name.
        driverName = ""; //$NON-NLS-1$
    }

    /**
     * Wires every control. The delete key and the buttons share the same remove methods, and each
     * editable control sets dirty.
     */
    private void addListeners()
    {
        tblDrivers.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                changeDriverSelection();
            }
        });

        tblDrivers.getTable().addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if (e.keyCode == SWT.DEL)
                {
                    removeSelectedDriver();
                }
            }
        });

        btnNewDriver.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                createNewDriver();
            }
        });

        btnRemoveDriver.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                removeSelectedDriver();
            }
        });

        // The version field gets no listener, since it is always disabled.
        txtDriverName.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                dirty = true;
            }
        });

        btnScanForJars.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.OPEN);
                dialog.setMessage(ETMessages.ETJDBCDriverEditorDialog_11);
                dialog.setFilterPath(previousDriversFolder);
                String folder = dialog.open();
                if (folder != null)
                {
                    previousDriversFolder = folder;
                    // pmd.run is called with fork set to true, so this scan runs on a worker
                    // thread and writes driverArchives directly. The table is refreshed only after
                    // the modal progress dialog returns.
                    IRunnableWithProgress runnable = new IRunnableWithProgress()
                    {
                        public void run(IProgressMonitor monitor)
                        {

                            ArrayList<String> files = searchDrivers(previousDriversFolder, true, monitor);
                            for (String fileItem : files)
                            {
                                File currentJAR = new File(fileItem);

                                driverArchives.add(currentJAR);
                            }
                            
                        }
                    };

                    try
                    {
                        ProgressMonitorDialog pmd = new ProgressMonitorDialog(getShell());
                        // A cancel or failure is ignored. Archives added before it stay in the set
                        // and are handled below.
                        pmd.run(true, true, runnable);
                    }
                    catch (Exception ie)
                    {
                        // do nothing
                    }

                    // Now update corresponding fields
                    refreshArchivesTable();
                    // Rebuilds the class combo from all archives, not only the newly found ones.
                    addPossibleDriverNames(driverArchives);
                    // The template is filled only when empty, so an existing template is not
                    // overwritten.
                    if (StringUtils.isEmpty(txtUrlTemplate.getText()))
                    {
                        updateUrlTemplate();
                    }
                    dirty = true;
                }
            };
        });

        btnAddJar.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
                dialog.setFilterNames(new String[] { ETMessages.ETJDBCDriverEditorDialog_30, ETMessages.ETJDBCDriverEditorDialog_31, ETMessages.ETJDBCDriverEditorDialog_5 });
                dialog.setFilterExtensions(EXTENSIONS);
                if (dialog.open() != null)
                {
                    String[] fileNames = dialog.getFileNames();
                    for (int i = 0; i < fileNames.length; i++)
                    {
                        // getFileNames returns bare names, so each one is joined to the folder the
                        // dialog reports as its filter path.
                        String fileName = dialog.getFilterPath() + File.separator + fileNames[i];
                        File currentJAR = new File(fileName);

                        driverArchives.add(currentJAR);
                        refreshArchivesTable();
                    }
                    addPossibleDriverNames(driverArchives);
                    if (StringUtils.isEmpty(txtUrlTemplate.getText()))
                    {
                        updateUrlTemplate();
                    }
                    dirty = true;
                }
            };
        });

        btnDeleteJar.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                removeSelectedArchives();
            }
        });

        tblRequiredJars.getTable().addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if (e.keyCode == SWT.DEL)
                {
                    removeSelectedArchives();
                }
            }
        });

        cmbDriverClass.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                dirty = true;
            }
        });

        // Picking an item or pressing Enter in the combo recomputes the URL template and
        // overwrites any typed one. Typing a class only marks the form dirty.
        cmbDriverClass.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                updateUrlTemplate();
            }

            public void widgetSelected(SelectionEvent e)
            {
                updateUrlTemplate();
            }
        });

        txtUrlTemplate.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                dirty = true;
            }
        });

        chkDriverSupportsAliases.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                dirty = true;
            };
        });
    }

    /**
     * Asks the manager for the template of the class in the combo; a null result shows as an empty
     * field. Does nothing once the template field is disposed.
     */
    private void updateUrlTemplate()
    {
        if (!txtUrlTemplate.isDisposed())
        {
            String driverClass = cmbDriverClass.getText();
            String urlTemplate = driverManager.getUrlTemplateForClass(driverClass);
            txtUrlTemplate.setText(urlTemplate == null ? "" : urlTemplate); //$NON-NLS-1$
        }
    }

    /**
     * Removes every selected file, then rebuilds the class combo. A class no longer found in the
     * remaining archives has its combo text cleared.
     */
    private void removeSelectedArchives()
    {
        if (!tblRequiredJars.getSelection().isEmpty())
        {
            for (Iterator it = ((IStructuredSelection) tblRequiredJars.getSelection()).iterator(); it.hasNext();)
            {
                File file = (File) it.next();
                driverArchives.remove(file);
            }

            dirty = true;
            refreshArchivesTable();
            addPossibleDriverNames(driverArchives);
        }

    }

    /**
     * Selects the first archive after each refresh. Delete stays enabled only when archives exist
     * and the current driver is not a factory driver, so currentDriver must be set whenever
     * driverArchives is not empty.
     */
    private void refreshArchivesTable()
    {
        tblRequiredJars.refresh();
        if (driverArchives.size() > 0)
        {
            tblRequiredJars.getTable().select(0);
            btnDeleteJar.setEnabled(!currentDriver.isFactory());
        }
        else
        {
            btnDeleteJar.setEnabled(false);
        }
    }

    /**
     * Walks folder f recursively and returns the paths of .jar and .zip files for which hasDrivers
     * finds a driver class. Only the top call (first is true) owns the monitor task: one unit up
     * front plus one per top-level entry. A folder with 3 entries gives a 4-unit task. Nested
     * calls report subtasks only. Cancellation is checked before every entry at every depth and
     * throws OperationCanceledException.
     */
    private ArrayList<String> searchDrivers(String f, boolean first, IProgressMonitor mon)
    {

        ArrayList<String> jarsFound = new ArrayList<String>();
        File file = new File(f);
        if (file.isDirectory())
        {
            // file.list() can return null for a folder that cannot be read; it is skipped.
            String files[] = file.list();
            if (files == null)
            {
                return jarsFound;
            }
            if (first)
            {
                mon.beginTask(ETMessages.ETJDBCDriverEditorDialog_34, files.length + 1);
                mon.worked(1);
            }
            for (int i = 0; i < files.length; i++)
            {
                if (mon.isCanceled())
                {
                    throw new OperationCanceledException();
                }
                boolean isArchive = false;
                boolean driverExists = false;
                String fName = f + File.separator + files[i];

                // Shows each path as it is visited, including paths inside nested folders.
                mon.subTask(MessageFormat.format(ETMessages.ETJDBCDriverEditorDialog_33, fName));

                File tmp = new File(fName);

                // check whether these are jar archives...
                if (tmp.isFile())
                {
                    if (fName.endsWith(".jar") || fName.endsWith(".zip")) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        isArchive = true;
                    }

                    // Runs for every regular file, whatever its extension. A file that JarFile
                    // cannot open just yields false.
                    driverExists = this.hasDrivers(fName);

                    if (isArchive && driverExists)
                    {
                        jarsFound.add(fName);
                    }
                }
                else if (tmp.isDirectory())
                {
                    // Nested results are merged in directory-listing order.
                    ArrayList<String> candidates = searchDrivers(fName, false, mon);
                    jarsFound.addAll(candidates);
                }

                if (first)
                {
                    mon.worked(1);
                }
            }

            if (first)
            {
                mon.done();
            }
        }
        return jarsFound;
    }

    /**
     * Opens candidateFile as a jar and tries to load each .class entry through a class loader over
     * that archive alone. Returns true at the first class assignable to java.sql.Driver. Any
     * Throwable while loading, such as a missing dependency, skips just that entry. An archive
     * that cannot be opened, or one with no driver class, gives false.
     */
    private boolean hasDrivers(String candidateFile)
    {
        JarFile file;
        Class<?> driverClass = null;
        Enumeration enumeration;
        URLClassLoader loader = null;
        try
        {
            file = new JarFile(candidateFile);
        }
        catch (IOException e)
        {
            return false;
        }
        try
        {
            enumeration = file.entries();

            try
            {
                loader = new URLClassLoader(new URL[] { new File(candidateFile).toURL() });
            }
            catch (MalformedURLException e1)
            {
                // The finally block still runs on these early returns; loader is null here, which
                // the null check there covers.
                return false;
            }

            try
            {
                driverClass = Class.forName(JAVA_SQL_DRIVER);
            }
            catch (ClassNotFoundException cnfe)
            {
                return false;
            }

            while (enumeration.hasMoreElements())
            {
                JarEntry entry = (JarEntry) enumeration.nextElement();
                // For a jar entry, toString gives the entry's path, such as org/x/Driver.class.
                String itemName = entry.toString();
                Class<?> cls = null;
                if (!itemName.endsWith(".class")) //$NON-NLS-1$
                {
                    continue;
                }

                String itemClassName = convertToClassName(itemName);

                try
                {
                    cls = loader.loadClass(itemClassName);
                    // Tested against the interface resolved by this dialog's loader, not the
                    // archive's, so a match means the class really implements the shared
                    // java.sql.Driver.
                    if (driverClass.isAssignableFrom(cls))
                    {
                        return true;
                    }
                }
                catch (Throwable e)
                {
                    continue;
                }
            }

            return false;
        }
        finally
        {
            // Releases the archive and every jar the loader opened.
            try
            {
                file.close();
                if (loader != null)
                {
                    loader.close();
                }
            }
            catch (IOException e)
            {
                // the answer is known already
            }
        }
    }

    /**
     * Saves pending edits first and stops if the user keeps invalid ones. The new model is only
     * added to the list here. dirty is set so that the next updateChanges validates it and
     * registers it with the manager.
     */
    private void createNewDriver()
    {
        if (!updateChanges())
        {
            return;
        }

        try
        {
            // InterBase uses a fixed message text in place of its server type's class name.
            String defaultName = MessageFormat.format(ETMessages.ETJDBCDriverEditorDialog_6, serverType != EnumServerType.INTERBASE ? serverType.getClassName() : ETMessages.ETJDBCDriverEditorDialog_0);
            String driverName = defaultName;
            int count = 2;
            // Tries the default name, then adds " 2", " 3" and so on to it until the name is
            // unused. If "X" and "X 2" exist, the result is "X 3".
            while (getDriver(driverName) != null)
            {
                driverName = defaultName + " " + count; //$NON-NLS-1$
                count++;
            }

            // Server types without a known default class get "", which fails the class-name check
            // on the next save.
            JdbcDriverModel createdDriver = createDefaultJDBCDriver(driverName, getDefaultClassName(serverType));

            if (createdDriver == null)
            {
                return;
            }

            customDrivers.add(createdDriver);
            refreshDriversTable();

            // currentDriver is set inside selectDriver before the table selection changes, so the
            // selection listener sees no switch and does not save again.
            selectDriver(createdDriver);
            dirty = true;
        }
        catch (Exception ie)
        {
            ((ETLog) log).error(ie.getCause() != null ? ie.getCause() : ie, ie.getCause() != null ? ie.getCause() : ie, true);
            // The error dialog shows the cause's message when there is one, otherwise the
            // exception's own message.
            MessageDialog.openError(getShell(), ETMessages.ETJDBCDriverEditorDialog_2, ie.getCause() != null ? ie.getCause().getMessage() : ie.getMessage());
        }
    }

    /**
     * Factory drivers cannot be removed. After confirmation, the driver is unregistered and
     * dropped from the list whether or not the manager held it. This covers a new driver that was
     * never saved, which is simply dropped. The first remaining driver is then shown.
     */
    private void removeSelectedDriver()
    {
        IStructuredSelection selection = (IStructuredSelection) tblDrivers.getSelection();
        if (!selection.isEmpty())
        {
            JdbcDriverModel selectedDriver = (JdbcDriverModel) selection.getFirstElement();
            // Holds because changeDriverSelection makes each newly selected row current, or
            // restores the old selection when a save is refused.
            Assert.isTrue(selectedDriver == currentDriver);

            try
            {
                // removing a JdbcDriver
                if (selectedDriver.isFactory())
                {
                    ((ETLog) log).error(ETMessages.ETJDBCDriverEditorDialog_1, true);
                    MessageDialog.openError(getShell(), ETMessages.ETJDBCDriverEditorDialog_2, ETMessages.ETJDBCDriverEditorDialog_1);
                    return;
                }
                
                boolean answer = MessageDialog.openConfirm(getShell(), ETMessages.ETJDBCDriverEditorDialog_3,
                        MessageFormat.format(ETMessages.ETJDBCDriverEditorDialog_4, selectedDriver.getName()));
                if (answer == true)
                {
                    // The model loses its link to the registered driver only when the manager
                    // reports that it removed one.
                    if (driverManager.remove(selectedDriver.getDriver()))
                    {
                        selectedDriver.setDriver(null);
                    }
                    customDrivers.remove(selectedDriver);
                    refreshDriversTable();
                    selectFirstAvailableDriver();
                    // Pending edits to the removed driver are dropped, not saved.
                    dirty = false;
                }
            }
            catch (Exception ie)
            {
                ((ETLog) log).error(ie.getCause() != null ? ie.getCause() : ie, ie.getCause() != null ? ie.getCause() : ie, true);
                MessageDialog.openError(getShell(), ETMessages.ETJDBCDriverEditorDialog_2, ie.getCause() != null ? ie.getCause().getMessage() : ie.getMessage());
            }
        }
    }

    /**
     * Saves the old driver before a switch. If the user keeps invalid edits, the old row is
     * selected again. That setSelection fires this listener once more, but the selected row then
     * equals currentDriver, so it does nothing. An empty selection clears and disables the form.
     */
    private void changeDriverSelection()
    {
        IStructuredSelection selection = (IStructuredSelection) tblDrivers.getSelection();
        if (!selection.isEmpty())
        {
            JdbcDriverModel selectedDriver = (JdbcDriverModel) selection.getFirstElement();
            if (selectedDriver != currentDriver)
            {
                if (!updateChanges())
                {
                    tblDrivers.setSelection(new StructuredSelection(currentDriver), true);
                }
                else
                {
                    currentDriver = selectedDriver;
                    refreshDriverInfo();
                }
            }
        }
        else
        {
            enableJDBCDriverInfo(false);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // OK is the default button, so Enter in a text field triggers okPressed.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);

        // The generic JDBC type gets a fixed title. Other types get a formatted title, with
        // InterBase using a message text in place of its class name.
        if (serverType != EnumServerType.JDBC)
        {
            String title = MessageFormat.format(ETMessages.ETJDBCDriverEditorDialog_7, serverType != EnumServerType.INTERBASE ? serverType.getClassName() : ETMessages.ETJDBCDriverEditorDialog_0);
            shell.setText(title);
        }
        else
        {
            shell.setText(ETMessages.ETJDBCDriverEditorDialog_14);
        }
    }

    /**
     * DB2 and OS390 share one class. Every type not listed, such as JDBC or FIREBIRD, returns "".
     */
    private String getDefaultClassName(EnumServerType serverType)
    {
        if (serverType == EnumServerType.DB2 || serverType == EnumServerType.OS390)
        {
            return "COM.ibm.db2.jdbc.app.DB2Driver"; //$NON-NLS-1$
        }
        else if (serverType == EnumServerType.ORACLE)
        {
            return "oracle.jdbc.OracleDriver"; //$NON-NLS-1$
        }
        else if (serverType == EnumServerType.MYSQL)
        {
            return "org.gjt.mm.mysql.Driver"; //$NON-NLS-1$
        }
        else if (serverType == EnumServerType.SQLSERVER)
        {
            return "com.microsoft.jdbc.sqlserver.SQLServerDriver"; //$NON-NLS-1$
        }
        else if (serverType == EnumServerType.SYBASE)
        {
            return "com.sybase.jdbc2.jdbc.SybDriver"; //$NON-NLS-1$
        }
        else if (serverType == EnumServerType.INTERBASE)
        {
            return "org.firebirdsql.jdbc.FBDriver"; //$NON-NLS-1$
        }
        else if (serverType == EnumServerType.POSTGRESQL)
        {
            return "org.postgresql.Driver"; //$NON-NLS-1$
        }
        return "";
    }

    /**
     * Returns the driverName.
     * 
     * @return String
     */
    public String getDriverName()
    {
        return driverName;
    }

    /**
     * Sets the driverName. Before the dialog is created, only the name is kept, for
     * initializeControls to select.
     * 
     * @param driverName
     *            The driverName to set
     */
    public void setDriverName(String driverName)
    {
        // Before the shell exists, only the name is stored. Afterwards the driver is shown at
        // once, and pending edits to the driver shown before are dropped, because
        // refreshDriverInfo resets dirty.
        this.driverName = driverName;
        if (getShell() == null)
        {
            return;
        }

        JdbcDriverModel driver = getDriver(driverName);
        selectDriver(driver);
        refreshDriverInfo();
    }

    /**
     * OK first saves pending edits; a refused save keeps the dialog open. With no selection
     * nothing happens, and the OK button itself is disabled while a factory driver or no driver is
     * shown.
     */
    @Override
    protected void okPressed()
    {
        if (!updateChanges())
        {
            return;
        }

        IStructuredSelection selection = (IStructuredSelection) tblDrivers.getSelection();
        if (!selection.isEmpty())
        {
            JdbcDriverModel selectedDriver = (JdbcDriverModel) selection.getFirstElement();
            Assert.isTrue(selectedDriver == currentDriver);
            driverName = selectedDriver.getName();
            super.okPressed();
        }
    }

    /**
     * Returns the class name of the serverType.
     * 
     * @return String
     */
    public String getServerType()
    {
        // Returns the class name of the server type, not the enum value.
        return serverType.getClassName();
    }

    /**
     * Reloads customDrivers from the manager under a busy cursor. busyCursorWhile runs the
     * runnable off the UI thread. InterBase and Firebird drivers are merged in both directions.
     * Drivers with an empty name are left out. Any exception is logged, and the drivers added
     * before it are kept. A null server type leaves the list and table untouched.
     */
    private void populateDriversTable(final EnumServerType serverType)
    {
        if (serverType == null)
        {
            return;
        }
        IRunnableWithProgress runnable = new IRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {

                try
                {
                    customDrivers.clear();
                    Collection<JdbcDriver> driverList = driverManager.getAll(serverType);
                    // InterBase and Firebird share their drivers
                    if(serverType.equals(EnumServerType.INTERBASE))
                    {
                        driverList.addAll(driverManager.getAll(EnumServerType.FIREBIRD));
                    }
                    else if(serverType.equals(EnumServerType.FIREBIRD))
                    {
                        driverList.addAll(driverManager.getAll(EnumServerType.INTERBASE));
                    }
                    if (driverList != null)
                    {
                        ETExplorerManager.getInstance().getDriverFilterSet();
                        for (JdbcDriver driver : driverList)
                        {
                            if(!StringUtils.isEmpty(driver.getName()))
                            {
                                customDrivers.add(new JdbcDriverModel(driver));
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    log.error(e, e);
                }
            }
        };

        try
        {
            // Interruption and runnable failures are ignored; the table is refreshed with whatever
            // list was built.
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(runnable);
        }
        catch (InterruptedException ie)
        {
        }
        catch (InvocationTargetException ite)
        {
        }

        refreshDriversTable();
    }

    /**
     * Builds a temporary JdbcDriver from the form and copies its values into the model; only the
     * URL template is read straight from its text field. The type-4 flag is always the inverse of
     * the aliases checkbox. The version string comes from the temporary driver, not from the
     * disabled version field. An exception is logged, and the model keeps whatever had been copied
     * before it.
     */
    private void updateCurrentDriverFromUI()
    {
        try
        {
            Assert.isNotNull(currentDriver);
            
            JdbcDriver driverFromUI = new JdbcDriver(txtDriverName.getText(), cmbDriverClass.getText(), serverType,
                    driverManager.getManagerClassLoaderSelector());
            for (File archiveFile : driverArchives)
            {
                driverFromUI.addJar(archiveFile.toURL());
            }
            driverFromUI.setCanUseAliases(chkDriverSupportsAliases.getSelection());
            driverFromUI.setType4(!chkDriverSupportsAliases.getSelection());
            
            currentDriver.setUrlTemplate(txtUrlTemplate.getText());
            currentDriver.setName(driverFromUI.getName());
            currentDriver.setClassName(driverFromUI.getClassName());
            currentDriver.setServerType(driverFromUI.getServerType());
            currentDriver.setJars(driverFromUI.getJars());
            currentDriver.setCanUseAliases(driverFromUI.getCanUseAliases());
            currentDriver.setType4(driverFromUI.isType4());
            currentDriver.setVersionString(driverFromUI.getVersionString());
        }
        catch (Exception e)
        {
            log.error(e, e);
        }
    }

    /**
     * Builds a model with an empty version and no jars, plus the template the manager knows for
     * className, or "" when it knows none. Nothing is registered here.
     */
    private JdbcDriverModel createDefaultJDBCDriver(String aJdbcDriverName, String className)
    {
        JdbcDriverModel driver = new JdbcDriverModel();
        driver.setName(aJdbcDriverName);
        driver.setVersionString(""); //$NON-NLS-1$
        driver.setClassName(className);
        driver.setJars(Collections.EMPTY_LIST);
        driver.setServerType(serverType);
        String urlTemplate = driverManager.getUrlTemplateForClass(className);
        driver.setUrlTemplate(urlTemplate != null? urlTemplate: ""); //$NON-NLS-1$
        return driver;
    }

    /**
     * Rebuilds the combo items from the driver classes found in the archives. The old text is kept
     * only if the scan finds it. Example: a default org.postgresql.Driver survives adding a jar
     * that contains it. If the jar only holds com.x.D, the text is cleared, and on a first scan
     * (previous item count 0) the combo then selects com.x.D.
     */
    private void addPossibleDriverNames(Collection<File> someArchiveFiles)
    {
        String previousSelection = cmbDriverClass.getText();
        int previousItemCount = cmbDriverClass.getItemCount();

        cmbDriverClass.removeAll();
        // Puts the earlier text back after the items are cleared.
        cmbDriverClass.setText(previousSelection);

        if (someArchiveFiles == null)
        {
            // A null collection just leaves the combo without items and with the old text.
            return;
        }

        // Blocks under a busy cursor until every archive has been scanned.
        Collection<String> possibleDrivers = getPossibleDriverNames(someArchiveFiles);

        if (!possibleDrivers.contains(previousSelection))
        {
            cmbDriverClass.setText(""); //$NON-NLS-1$
        }

        Iterator it = possibleDrivers.iterator();
        try
        {
            while (it.hasNext())
            {
                String driverClassName = (String) it.next();
                cmbDriverClass.add(driverClassName);
            }
        }
        catch (Exception e)
        {
        }

        // Auto-selection happens only when the combo had no items before, so a later rescan never
        // overrides the user's choice.
        if (StringUtils.isEmpty(cmbDriverClass.getText()) && previousItemCount == 0 && cmbDriverClass.getItemCount() > 0)
        {
            cmbDriverClass.select(0);
        }
    }

    /**
     * For each archive, it opens the jar and a class loader over that file alone, lists every file
     * entry whose name contains .class, and loads each one. It collects the names of classes
     * assignable to java.sql.Driver. The result is a LinkedList, so a class found in two archives
     * appears twice. An archive that fails is skipped but still counts one monitor unit. The list
     * is filled on the worker thread and read after busyCursorWhile returns.
     */
    private Collection<String> getPossibleDriverNames(final Collection<File> archiveObjects)
    {
        final Collection<String> availableDrivers = new LinkedList<String>();
        IRunnableWithProgress runnable = new IRunnableWithProgress()
        {
            @SuppressWarnings("unchecked")
            public void run(IProgressMonitor monitor)
            {
                monitor.beginTask(ETMessages.ETJDBCDriverEditorDialog_32, archiveObjects.size());
                for (File currentFile : archiveObjects)
                {
                    // try-with-resources closes the jar and the loader after each archive.
                    try (JarFile file = new JarFile(currentFile);
                            URLClassLoader loader = new URLClassLoader(new URL[] { currentFile.toURL() }))
                    {
                        Enumeration enumeration = file.entries();
                        LinkedList<String> someClassEntries = new LinkedList<String>();

                        while (enumeration.hasMoreElements())
                        {
                            JarEntry entry = (JarEntry) enumeration.nextElement();

                            if (!entry.isDirectory())
                            {
                                // Matches names containing .class anywhere; convertToClassName
                                // cuts each name at the first occurrence.
                                if (entry.getName().indexOf(".class") != -1) //$NON-NLS-1$
                                {
                                    someClassEntries.add(entry.getName());
                                }
                            }

                        }
                        // A failure here, or opening the jar, aborts only this archive through the
                        // catch below.
                        Class driver = Class.forName(JAVA_SQL_DRIVER);
                        for (Iterator itr = someClassEntries.iterator(); itr.hasNext();)
                        {
                            String listItem = (String) itr.next();
                            String className = convertToClassName(listItem);
                            Class cls = null;
                            try
                            {
                                cls = loader.loadClass(className);
                                if (driver.isAssignableFrom(cls))
                                {
                                    availableDrivers.add(cls.getName());
                                }
                            }
                            catch (Throwable e)
                            {
                                continue;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Do nothing
                    }

                    // one archive processed, increment worked monitor
                    monitor.worked(1);
                }
                monitor.done();
            }
        };

        try
        {
            // Any exception is ignored, so the caller may get a partial list.
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(runnable);
        }
        catch (Exception exp)
        {
            // Do nothing
        }
        return availableDrivers;
    }

    /**
     * Requires name to contain ".class"; callers filter for it. Replacing "/" with "." keeps the
     * length, so the index found in the original name still applies. Example: "org/x/Driver.class"
     * becomes "org.x.Driver".
     */
    private String convertToClassName(String name)
    {
        int index = name.indexOf(".class"); //$NON-NLS-1$
        return name.replaceAll("/", "."). //$NON-NLS-1$ //$NON-NLS-2$
                substring(0, index);
    }

    /**
     * Returns true when nothing changed, when the save succeeded, or when the user discarded the
     * edits. Returns false when the user keeps invalid edits. Checks run in order (name, class,
     * then version), and only the first failure is shown. A rejected registration or a duplicate
     * name also offers the discard question.
     */
    private boolean updateChanges()
    {
        if (!dirty)
        {
            return true;
        }

        updateCurrentDriverFromUI();
        String errorMessage = null;
        if (StringUtils.isEmpty(currentDriver.getName()))
        {
            errorMessage = ETMessages.ETJDBCDriverEditorDialog_8;
        }
        else if (StringUtils.isEmpty(currentDriver.getClassName()))
        {
            errorMessage = ETMessages.ETJDBCDriverEditorDialog_9;
        }
        else if (StringUtils.isEmpty(currentDriver.getVersionString()))
        {
            errorMessage = MessageFormat.format(ETMessages.ETJDBCDriverEditorDialog_10, currentDriver.getName());
        }

        if (errorMessage != null)
        {
            return discardChanges(errorMessage);
        }

        try
        {
            
            Assert.isNotNull(currentDriver);
            if (!updateDriverManager(currentDriver))
            {
                return discardChanges(ETMessages.ETJDBCDriverEditorDialog_12);
            }
        }
        catch (DuplicateNameException ie)
        {
            // duplicate name: offer to discard the changes
            return discardChanges(ETMessages.ETJDBCDriverEditorDialog_13);
        }

        // The name may have changed, so the list labels are refreshed.
        refreshDriversTable();
        dirty = false;

        return true;
    }

    /**
     * Asks whether to discard. On yes, a model with no registered driver behind it is dropped from
     * the list and currentDriver becomes null, while any other model is reloaded from its
     * registered driver. On no, the edits and dirty stay as they are, and the caller must abort.
     */
    private boolean discardChanges(String errorMessage)
    {
        boolean discard = MessageDialog.openQuestion(getShell(), ETMessages.ETJDBCDriverEditorDialog_3, errorMessage);
        if (discard)
        {
            if (currentDriver.getDriver() == null)
            {
                customDrivers.remove(currentDriver);
                currentDriver = null;
            }
            else
            {
                // reset the models version
                currentDriver.loadFromJdbcDriver();
            }

            refreshDriversTable();
            dirty = false;
            return true;
        }
        return false;
    }

    private void refreshDriversTable()
    {
        tblDrivers.refresh();
        // Enabled whenever any driver exists; the factory-driver check happens when the remove is
        // attempted.
        btnRemoveDriver.setEnabled(!customDrivers.isEmpty());
    }

    /**
     * Loads the current model into the form, read-only for factory drivers, or clears and disables
     * the form when there is none. Jar entries that are not URLs are skipped.
     */
    private void refreshDriverInfo()
    {
        if (currentDriver != null)
        {
            enableJDBCDriverInfo(!currentDriver.isFactory());
            
            txtDriverName.setText(currentDriver.getName());
            txtDriverVersion.setText(currentDriver.getVersionString());

            cmbDriverClass.setText(currentDriver.getClassName());
            // Marks the form dirty through the modify listeners, which the reset at the end
            // undoes.
            txtUrlTemplate.setText(currentDriver.getUrlTemplate());
            
            chkDriverSupportsAliases.setSelection(currentDriver.getCanUseAliases());

            Collection jars = currentDriver.getJars();
            driverArchives.clear();
            for (Object urlObject : jars)
            {
                if (urlObject instanceof URL)
                {
                    File currentJAR = new File(((URL) urlObject).getFile());
                    driverArchives.add(currentJAR);
                }
            }

            refreshArchivesTable();
            // The class text set above stays only if the archive scan finds that class; otherwise
            // it is cleared or replaced.
            addPossibleDriverNames(driverArchives);

            // Reset last, because the setText calls above and the combo rebuild fire modify
            // listeners that set dirty.
            dirty = false;
        }
        else
        {
            enableJDBCDriverInfo(false);
        }
    }

    /**
     * Disabling also empties every field and the archive set. The version field is never enabled.
     * The OK button follows the same flag.
     */
    private void enableJDBCDriverInfo(boolean enable)
    {
        if (!enable)
        {
            txtDriverName.setText(""); //$NON-NLS-1$
            cmbDriverClass.setText(""); //$NON-NLS-1$
            txtDriverVersion.setText(""); //$NON-NLS-1$
            txtUrlTemplate.setText(""); //$NON-NLS-1$
            chkDriverSupportsAliases.setSelection(false);
            driverArchives.clear();
            // Set after the setText calls, whose modify listeners mark the form dirty.
            dirty = false;
        }

        txtDriverName.setEnabled(enable);
        cmbDriverClass.setEnabled(enable);
        txtUrlTemplate.setEnabled(enable);
        chkDriverSupportsAliases.setEnabled(enable);

        tblRequiredJars.getControl().setEnabled(enable);
        btnAddJar.setEnabled(enable);
        btnScanForJars.setEnabled(enable);
        // The delete button has to be disabled if the factory drivers are selected
        btnDeleteJar.setEnabled(enable);

        // The OK button does not exist yet while createDialogArea runs, because the button bar is
        // built after the dialog area.
        if (getButton(IDialogConstants.OK_ID) != null)
        {
            getButton(IDialogConstants.OK_ID).setEnabled(enable);
        }
    }

    /**
     * Shows the given driver without saving pending edits; null falls back to the first driver.
     */
    private void selectDriver(JdbcDriverModel driver)
    {
        if (driver != null)
        {
            // Set before the table selection so that the selection listener sees no switch and
            // skips updateChanges.
            currentDriver = driver;
            tblDrivers.setSelection(new StructuredSelection(driver), true);
            refreshDriverInfo();
        }
        else
        {
            selectFirstAvailableDriver();
        }
    }

    /**
     * Shows the first listed driver. With an empty list, currentDriver becomes null and the form
     * is cleared and disabled.
     */
    private void selectFirstAvailableDriver()
    {
        for (Iterator it = customDrivers.iterator(); it.hasNext();)
        {
            JdbcDriverModel driver = (JdbcDriverModel) it.next();
            currentDriver = driver;
            tblDrivers.setSelection(new StructuredSelection(driver), true);
            refreshDriverInfo();
            return;
        }
        currentDriver = null;

        refreshDriverInfo();
    }

    /**
     * Returns the first model whose name matches exactly, case included, or null. A null name
     * matches nothing.
     */
    private JdbcDriverModel getDriver(String driverName)
    {
        for (Iterator it = customDrivers.iterator(); it.hasNext();)
        {
            JdbcDriverModel driver = (JdbcDriverModel) it.next();
            if (driver.getName().equals(driverName))
            {
                return driver;
            }
        }
        return null;
    }

    /**
     * Unregisters the model's old driver first, so that its own name cannot clash, then registers
     * a new JdbcDriver built from the model and the current archive set. On success the model is
     * linked to it. If the add returns false or throws, finally puts the old driver back, provided
     * it had been removed. A malformed archive URL is logged and gives false.
     * DuplicateNameException passes to updateChanges.
     */
    private boolean updateDriverManager(JdbcDriverModel driver) throws DuplicateNameException
    {
        JdbcDriver oldDriver = driver.getDriver();
        boolean removed = driverManager.remove(oldDriver);
        boolean success = false;

        try
        {
            JdbcDriver newDriver = new JdbcDriver(driver.getName(), driver.getClassName(), driver.getServerType(),
                    driverManager.getManagerClassLoaderSelector());
            // Reads the form's archive set, so the form must be showing this driver when the
            // method is called.
            for (File archiveFile : driverArchives)
            {
                newDriver.addJar(archiveFile.toURL());
            }

            newDriver.setCanUseAliases(driver.getCanUseAliases());
            newDriver.setType4(driver.isType4());
            newDriver.setUrlTemplate(driver.getUrlTemplate());
            
            success = driverManager.add(newDriver);
            if (success)
            {
                // update the driver model
                driver.setDriver(newDriver);
            }
            return success;
        }
        catch (MalformedURLException e)
        {
            ((ETLog) log).error(e.getMessage(), e, true);
        }
        finally
        {
            // restore the previous driver if the new one could not be registered
            if (removed && !success)
            {
                // Runs both after a false result and after an exception from the add, so the
                // manager keeps its previous entry.
                driverManager.add(oldDriver);
            }
        }
        return success;
    }
}
