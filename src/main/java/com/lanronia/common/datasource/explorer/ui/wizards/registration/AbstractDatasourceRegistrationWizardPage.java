/*
 * Builds the widgets that the datasource registration pages share: a JDBC driver combo, a table of
 * custom connection properties with add, edit and remove actions, and a Test Connection button.
 * Each row of the table carries a CustomProperty as its item data, and the same objects sit in the
 * properties list. Every table edit is also written into the datasource's
 * "\\JDBCCustomConnectionProperties" map. Picking a driver in the combo sets the datasource driver
 * and rebuilds the table from that driver's special properties and the stored map. For InterBase,
 * a failed connection test retries with Firebird drivers, and a success then picks the server type
 * and driver from the database name. addAdvancedInfoGroup must run before populateJDBCDriversList
 * does anything, and addCustomOptionsGroup creates the list, cache and buttons that the table
 * editing needs.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import com.lanronia.common.datasource.core.ETDatasourceManager;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.explorer.support.ETDatasourceUtils;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.Driver;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.IDatasource;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.IDriver;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.property.DatasourcePropertyController;
import com.lanronia.dbconnection.ConnectionDef;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.JdbcDriverManager;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public abstract class AbstractDatasourceRegistrationWizardPage extends WizardPage
{
	/**
	 * Separator between the base name and the numeric suffix in createNewDSName; truncation also
	 * searches for it so that the suffix is kept.
	 */
	private static final String DS_NAME_SEP = "_#";
	/**
	 * Placeholders that fillUrl replaces in a driver's URL template before asking the driver for
	 * its property list.
	 */
	private static final String PORT = "<PORT>"; //$NON-NLS-1$
	private static final String SERVER_TYPE = "<server_type>"; //$NON-NLS-1$
	protected static final String EMPTY = ""; //$NON-NLS-1$
	/**
	 * Set to true by addAdvancedInfoGroup; populateJDBCDriversList does nothing while it is false.
	 */
	private boolean pageContainsAdvInfo;
	private Button chkConnectUsingJDBCDriver;
	protected Combo cboJDBCDriver;
	private Table tblCustomOptions;
	private Button btnEditProperty;
	private Button btnRemoveProperty;
	/**
	 * True when the combo lists more than one driver after populateJDBCDriversList.
	 */
	private boolean enableDriverSelection;
	/**
	 * Reset to null on every fill of the combo; compared with the datasource driver name and
	 * skipped by the Firebird fallback.
	 */
	private String nativeDriverName;
	/**
	 * Takes the first listed driver name once and keeps it afterwards, because it is assigned only
	 * while it is null.
	 */
	private String prevSelectedJDBCDriverName;
	/**
	 * Static, so one value is shared by every instance of every subclass; when it is true,
	 * getCurrentDriverName returns nativeDriverName instead of the combo text.
	 */
	private static boolean isNativeDriverSelected;
	/**
	 * Set by a combo selection and not reset here; while it is true, populateCustomPropertiesTable
	 * rewrites untyped names into the spelling the driver uses.
	 */
	private boolean driverSelectionChanged;
	/**
	 * Null until addCustomOptionsGroup creates it; while it is null, populateCustomPropertiesTable
	 * returns without doing anything.
	 */
	private List<CustomProperty> properties;
	/**
	 * Maps a JDBC driver name to the sorted property names that driver reports, filled lazily by
	 * getDriverSpecificProperties.
	 */
	private Map<String, List<String>> driverPropertiesInfoCache;
	/**
	 * Given to addAdvancedInfoGroup; when it is false, populateJDBCDriversList also runs
	 * handleUseJDBCDriverCheck.
	 */
	private boolean useCustomURL;
	private IDatasourceController datasourceController;
	/**
	 * Case-insensitive order for the TreeSet of driver property names, so names that differ only
	 * in case are kept once, as first added.
	 */
	private Comparator<String> propertyComparator;
	
	/**
	 * Class holding together information about the property kind, name and value 
	 */
	class CustomProperty
	{
		/**
		 * Null for a property the user typed in; non-null for one of the driver's special property
		 * kinds, which is matched by kind rather than by name.
		 */
		protected ConnectionDef.EnumSpecialDriverPropertiesType type;
		protected String propertyName;
		protected String value;

		public CustomProperty( ConnectionDef.EnumSpecialDriverPropertiesType type, String propertyName, String value ) {
			
			this.type = type;
			this.propertyName= propertyName;
			this.value = value;
		}

		/**
		 * Builds an untyped property, such as the ones the user adds.
		 */
		public CustomProperty( String propertyName, String value ) {
			this( null, propertyName, value );
		}

		public void setValue( String value ) {
			this.value = value;
		}
		
		public void setPropertyName( String propertyName ) {
			this.propertyName = propertyName;
		}
		
		/**
		 * 2 properties are deemed equal if:
		 * <ul>
		 * <li> they are the same instance
		 * <li> OR
		 * <ul>
		 * <li> if type != null for both → same type
		 * <li> otherwise, names are the same ignoring case
		 * </ul>
		 * </ul>
		 */
		@Override
		public boolean equals( Object o ) {
			
			if ( o == this ) {
				return true;
			}
			
			if ( !( o instanceof CustomProperty )) {
				return false;
			}
			
			CustomProperty cp = (CustomProperty )o;
			
			if ( this.type != null && cp.type != null ) {
				return this.type.equals( cp.type );
			}
			
			// At least one side is untyped here, so a typed and an untyped property still match
			// when their names agree apart from case.
			return this.propertyName.equalsIgnoreCase( cp.propertyName );
		}
		
		@Override
		public int hashCode() {
			
			int result = 17;
			result = 31 * result + (( this.type != null ) ? this.type.hashCode() : 0 );
			result = 31 * result + this.propertyName.hashCode();
			
			return result;
		}
		
		/**
		 * Used by populateCustomPropertiesTable to give a typed property the primary name the
		 * current driver uses for its kind.
		 */
		public void copyPropertyName( CustomProperty cp ) {
			this.propertyName = cp.propertyName;
		}
		
		/**
		 * Used to pull a value from a map entry into a property that is already listed.
		 */
		public void copyValue( CustomProperty cp ) {
			this.value = cp.value;
		}
	}

	public AbstractDatasourceRegistrationWizardPage( String pageName,
													 String title,
													 String description,
													 IDatasourceController controller )
	{
		super( pageName );
		setTitle( title );
		setDescription( description );
		pageContainsAdvInfo = false;
		datasourceController = controller;
		
		// initialize the comparator used in sorting to ignore case...
		this.propertyComparator = new Comparator<String>() {

			@Override
			public int compare( String name1, String name2 ) {
				
				if ( name1 == null ) {
					return 0;
				}
				
				return name1.compareToIgnoreCase( name2 );
			}
		};			
	}

	protected boolean pageContainsAdvInfo()
	{
		return pageContainsAdvInfo;
	}

	public IDatasourceController getDatasourceController()
	{
		return datasourceController;
	}
	
	@Override
	public boolean isPageComplete()
	{
		// The page counts as complete only when the wizard flag is set and the controller also
		// accepts this page.
		if( super.isPageComplete() && getDatasourceController().isPageValid( this ))
			return true;
		else
			return false;
	}

	/**
	 * Empty hook that subclasses may override to store their settings.
	 */
	public void saveSettings()
	{}

	protected void addTestConnectionButton( Composite parent )
	{
		// The button is created only when the controller is the registration wizard itself; other
		// controllers get no test button.
		if ( getDatasourceController() instanceof DatasourceRegistrationWizard ) {
			
			final AbstractDatasourceRegistrationWizardPage thisFinal = this;
			Button btnTestConnection = new Button( parent, SWT.NONE );
			btnTestConnection.setText( ETMessages.AbstractDataSourceWizardPage_0 );
			
			btnTestConnection.addSelectionListener( new SelectionAdapter() {
	
				public void widgetSelected( SelectionEvent e ) {
					
					// For DB2 the next page's driver list is refilled first, which can also reset
					// the datasource driver to that page's first entry, so the test runs with the
					// driver that page shows.
					if ( getDatasourceController().getDatasource().getServerType().equals( EnumServerType.DB2 )) {
						
						final IWizardPage wp = getNextPage();
						
						if ( wp instanceof DatasourceRegistrationPage3 ) {
							((DatasourceRegistrationPage3 )wp ).populateJDBCDriversList();
						}
					}
					
					// True only for an InterBase datasource with no native driver selected and
					// connection testing enabled; the call also switches testing off.
					boolean interBase = checkForInterBase();
						
					// The Firebird fallback runs only if the first test failed and the InterBase
					// check passed, and the error appears only when both of these fail.
					if ( !getDatasourceController().getDatasource().testConnection() &&
		        	     ( !interBase || !testConnectionForInterBase() ))
		        	{
		        		MessageDialog.openError( getShell(),
		        								 ETMessages.AbstractDataSourceWizardPage_1,
		        								 MessageFormat.format( ETMessages.AbstractDataSourceWizardPage_4,
		        								 					   getDatasourceController().getDatasource().getErrorMessage()));
		        	} else {
		        		
		        		// we successfully connected to InterBase/Firebird; update necessary info
		        		setDriverForInterBase( interBase );
		        		MessageDialog.openInformation( getShell(),
		    				 ETMessages.AbstractDataSourceWizardPage_1,
		    				 ETMessages.AbstractDataSourceWizardPage_2 );
		        		// After a success the page is revalidated, its error cleared and it is
		        		// marked complete, so Next and Finish become available.
		        		getDatasourceController().validatePage( thisFinal );
		        		thisFinal.setErrorMessage( null );
		        		thisFinal.setPageComplete( true );
		        	}
				}
			} );
			// setButtonLayoutData works in dialog units, so they must be set up from the button's
			// font first; the GridData set afterwards then replaces the one it created.
			initializeDialogUnits( btnTestConnection );
			setButtonLayoutData( btnTestConnection );
			btnTestConnection.setLayoutData( new GridData( SWT.END,
																 SWT.FILL,
																 true,
																 false ));
		}
	}

	/**
	 * Builds the group after the table is created, so the properties list and cache must exist
	 * before populateCustomPropertiesTable runs, or that call returns without filling anything.
	 */
	protected void addCustomOptionsGroup( Composite parent )
	{
		Group grpCustomOptions = new Group( parent, SWT.NONE );
		grpCustomOptions.setText( ETMessages.AbstractDataSourceWizardPage_5 );
		grpCustomOptions.setLayout( new GridLayout( 2, false ));
		grpCustomOptions.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ));

		tblCustomOptions = new Table(grpCustomOptions, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL |
											   SWT.V_SCROLL | SWT.FULL_SELECTION);
		// The table spans three rows of the first column, so the three buttons stack beside it in
		// the second column.
		tblCustomOptions.setLayoutData( new GridData( SWT.FILL,
																SWT.FILL,
																true,
																true,
																1,
																3 ));
		tblCustomOptions.setLinesVisible( true );
		tblCustomOptions.setHeaderVisible( true );
		// Marks the table as ascending before any column has been clicked; each column's listener
		// below starts from ascending as well.
		tblCustomOptions.setSortDirection( SWT.UP );
		
		String[] names = { ETMessages.AbstractDataSourceWizardPage_6,
						   ETMessages.AbstractDataSourceWizardPage_7 };

		for ( int i = 0; i < names.length; ++i ) {
			
			final TableColumn column = new TableColumn( tblCustomOptions, SWT.NONE );
			column.setText( names[i] );
			column.setWidth( 150 );
			
			column.addSelectionListener( new SelectionListener(){
				
				// Each column keeps its own direction, which flips after every sort: the first
				// click sorts ascending, the next descending.
				private int sortDirection = SWT.UP;
				
				@Override
				public void widgetSelected( SelectionEvent e) {
					sort();
				}
				
				@Override
				public void widgetDefaultSelected( SelectionEvent e ) {
					sort();
				}
				
				// Insertion sort done by re-creating items: each item is moved to the first
				// earlier position it should precede. For example, ascending rows b, a, c: "a"
				// goes before "b" to give a, b, c, and "c" stays.
				private void sort() {
					
					// save the selected items
					Collection<String> selected = new ArrayList<String>();
					// The selection is saved by column-0 text, because the moved items are
					// disposed and re-created and would lose it.
					for ( TableItem item: tblCustomOptions.getSelection() ) {
						selected.add( item.getText() );
					}
					
					TableItem[] items = tblCustomOptions.getItems();
					Collator collator = Collator.getInstance(Locale.getDefault() );
					
					for ( int i = 1; i < items.length; i++ ) {
						
						// The column index is looked up on each pass so that the comparison uses
						// the column whose header was clicked.
						String value1 = items[i].getText( tblCustomOptions.indexOf( column ));
						
						for ( int j = 0; j < i; j++ ) {
							
							String value2 = items[j].getText( tblCustomOptions.indexOf( column ));
							
							boolean moveItem = ( sortDirection == SWT.UP  )
											   ? ( collator.compare( value1, value2 ) < 0 )
											   : ( collator.compare( value1, value2 ) > 0 );
							
							if ( moveItem ) {
								
								// The text of columns 0 and 1 and the item's data, a
								// CustomProperty, are carried over to the re-created item.
								String[] values = { items[i].getText(0), items[i].getText(1) };
								Object data = items[i].getData();
								
								items[i].dispose();
								TableItem item = new TableItem( tblCustomOptions, SWT.NONE, j);
								item.setText( values );
								item.setData( data );
								// Disposing and inserting shift the item positions, so the array
								// is fetched again before the next comparison.
								items = tblCustomOptions.getItems();
								
								break;
							}
						}
					}
					
					tblCustomOptions.setSortDirection( sortDirection );
					if ( sortDirection == SWT.UP ) {
						sortDirection = SWT.DOWN;
					} else {
						sortDirection = SWT.UP;
					}
					
					tblCustomOptions.setSortColumn( column );
					
					// restore the selection
					Collection<TableItem> selectedItems = new ArrayList<TableItem>();
					// Every row whose column-0 text equals a saved name is selected again.
					for ( String textToSelect: selected ) {
						for ( TableItem currentItem: tblCustomOptions.getItems()) {
							if ( textToSelect.equals( currentItem.getText() )) {
								selectedItems.add( currentItem );
							}
						}
					}
					
					tblCustomOptions.setSelection( selectedItems.toArray( new TableItem[ selectedItems.size() ]));
				}
			});
		}

		// Must be created before populateCustomPropertiesTable, which returns without doing
		// anything while the list is null.
		properties = new ArrayList<CustomProperty>();
		driverPropertiesInfoCache = new HashMap<String, List<String>>();
		
		// populate the Custom Properties list
		populateCustomPropertiesTable();

		// add the 'Add','Edit','Remove' buttons to manipulate the custom properties list
		Button btnAddProperty = new Button( grpCustomOptions, SWT.NONE );
		btnEditProperty = new Button( grpCustomOptions, SWT.NONE );
		btnRemoveProperty = new Button( grpCustomOptions, SWT.NONE );
		// Edit and Remove share this GridData; Add gets a new one from setButtonLayoutData.
		GridData gd = new GridData( SWT.FILL, SWT.BEGINNING, false, false );
		btnAddProperty.setLayoutData( gd );
		btnAddProperty.setText( ETMessages.AbstractDataSourceWizardPage_8 );
		initializeDialogUnits( btnAddProperty );
		setButtonLayoutData( btnAddProperty );
		btnAddProperty.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected( SelectionEvent e ) {
				addCustomProperty();
			}
		});
		btnEditProperty.setLayoutData( gd );
		btnEditProperty.setText( ETMessages.AbstractDataSourceWizardPage_20 );
		// Edit and Remove stay disabled until a row is selected or added.
		btnEditProperty.setEnabled( false );
		btnEditProperty.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected( SelectionEvent e ) {
				editCustomProperty( tblCustomOptions.getSelection() );
			}
		});
		btnRemoveProperty.setLayoutData( gd );
		btnRemoveProperty.setText( ETMessages.AbstractDataSourceWizardPage_28);
		btnRemoveProperty.setEnabled( false );
		btnRemoveProperty.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected( SelectionEvent e ) {
				removeCustomProperty( tblCustomOptions.getSelection() );
			}
		});
		tblCustomOptions.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected( SelectionEvent e ) {
				if (( e.widget instanceof Table ) && ( e.widget != null )) {
					Table tbl = (Table )e.widget;
					enableEditRemoveButtons( tbl.getSelection() != null );
				}
			}
		});
		// Double-clicking a row opens the same editor as the Edit button.
		tblCustomOptions.addMouseListener( new MouseAdapter(){
			public void mouseDoubleClick( MouseEvent e ) {
				editCustomProperty( tblCustomOptions.getSelection() );
			}
		});
		// The Delete key removes the selected row, after the same confirmation as the Remove
		// button.
		tblCustomOptions.addKeyListener( new KeyAdapter(){
			public void keyPressed( KeyEvent e ) {
				if ( e.keyCode == SWT.DEL ) {
					removeCustomProperty( tblCustomOptions.getSelection() );
				}
			}
		});
		
		// The test button goes into the parent, below the group rather than beside the table.
		addTestConnectionButton( parent );		
	}

	/**
	 * Shows the add dialog again and again until the user enters a name not already in the table
	 * or cancels; a rejected entry is shown again in the reopened dialog.
	 */
	private void addCustomProperty() {

		boolean hasDupes = false;
		boolean done = false;
		String prevName = null;
		String prevValue = null;
		while ( !done ) {
			
			final MultipleInputDialog dlg =
					new MultipleInputDialog( getShell(), ETMessages.AbstractDataSourceWizardPage_11);
			// The name field offers the names the current driver reports and, after a rejected
			// attempt, starts with the rejected name.
			dlg.addComboField( ETMessages.AbstractDataSourceWizardPage_12,
							   ( prevName != null ) ? prevName : "",
							   getDriverSpecificProperties(),
							   false,
							   false,
							   true,
							   ( prevName != null ));
			dlg.addTextField( ETMessages.AbstractDataSourceWizardPage_14,
							  ( prevValue != null ) ? prevValue : "",
							  false );
				
			if ( dlg.open() == MultipleInputDialog.OK ) {
				
				String[] props = null;
				// The typed name takes the driver's own spelling when they match apart from case;
				// for example, "LOGINTIMEOUT" becomes "loginTimeout" if the driver lists that
				// name.
				props = new String[] {
						getDriverSpecificPropertyName( dlg.getStringValue( ETMessages.AbstractDataSourceWizardPage_12 )),
						dlg.getStringValue( ETMessages.AbstractDataSourceWizardPage_14 )
						};
				
				hasDupes = false;
				TableItem[] items = tblCustomOptions.getItems();
				for ( TableItem item: items ) {
					// Duplicates are found by comparing column 0 of every row without regard to
					// case.
					if ( item.getText( 0 ).equalsIgnoreCase( props[0] )) {
						hasDupes = true;
						break;
					}
				}

				if ( !hasDupes ) {
					final TableItem newItem = new TableItem( tblCustomOptions, SWT.NONE );
					newItem.setText( props );
					tblCustomOptions.setFocus();
					tblCustomOptions.setSelection( newItem );
					enableEditRemoveButtons( true );
					
					// create the custom property entry and persist it in the connection def.
					CustomProperty property = new CustomProperty( props[0], props[1] );
					this.properties.add( property );
					newItem.setData( property );
					
					// Expects the datasource to hold a HashMap under this key already; the new
					// entry is put into it and the map is set back.
					@SuppressWarnings( "unchecked" )
					HashMap<String, String> connProperties = 
							(HashMap<String, String>) getDatasourceController().getDatasource().getProperty( "\\JDBCCustomConnectionProperties" );
					
					connProperties.put( property.propertyName, property.value );
					getDatasourceController().getDatasource().setProperty( "\\JDBCCustomConnectionProperties",
																		   connProperties );
					
					done = true;
				} else {

					MessageDialog.openError( getShell(),
								 				  ETMessages.AbstractDataSourceWizardPage_18,
								 				  ETMessages.AbstractDataSourceWizardPage_19 );
					// will redisplay the dialog, with the offending entry still in the text field
					done = false;
					prevName = props[0];
					prevValue = props[1];
				}
					
			} else {
				done = true;
				// On cancel, Edit and Remove follow whether any row is still selected.
				enableEditRemoveButtons( tblCustomOptions.getSelectionCount() > 0 );
			}
		}
	}
	
	/**
	 * Only the first selected row is edited. The dialog loops like the add dialog, reopening with
	 * the rejected entries after a duplicate name.
	 */
	private void editCustomProperty( final TableItem[] selections ) {
		
		if ( selections.length == 0 ) {
			return;
		}
		
		boolean hasDupes = false;
		boolean done = false;
		String prevName = null;
		String prevValue = null;
		while ( !done ) {
			
			final TableItem selection = selections[0];
			final MultipleInputDialog dlg =
				new MultipleInputDialog( getShell(),
										 ETMessages.AbstractDataSourceWizardPage_23);
			
			String currentName = selection.getText( 0 );
			String currentValue = selection.getText( 1 );
			CustomProperty property = (CustomProperty )selection.getData();
			// For a predefined property the name cannot be typed and is kept as chosen instead of
			// being matched to the driver's spelling.
			boolean predefined = ( property.type != null );
			
			dlg.addComboField( ETMessages.AbstractDataSourceWizardPage_12,
							   ( prevName != null ) ? prevName : currentName,
							   getDriverSpecificProperties(),
							   false,
							   false,
							   !predefined, // if it's a predefined property, don't let user manipulate it by
							   				// typing in stuffs
							   ( prevName != null ));
			dlg.addTextField( ETMessages.AbstractDataSourceWizardPage_14,
							  ( prevValue != null ) ? prevValue : currentValue,
							  false,
							  false,
							  false );
			
			if ( dlg.open() == MultipleInputDialog.OK ) {
				
				String[] props = null;
				String propName = dlg.getStringValue( ETMessages.AbstractDataSourceWizardPage_12 );
				propName = (predefined )
				           ? propName
				           : getDriverSpecificPropertyName( propName );
				props = new String[] {
						propName, dlg.getStringValue( ETMessages.AbstractDataSourceWizardPage_14 )
				};				
				
				@SuppressWarnings( "unchecked" )
				HashMap<String, String> connProperties = 
						(HashMap<String, String>) getDatasourceController().getDatasource().getProperty( "\\JDBCCustomConnectionProperties" );
				
				// A change of name, apart from case, needs a duplicate check; a case-only change
				// or a value change takes the else branch.
				if ( !currentName.equalsIgnoreCase( props[0] )) {
					
					// check for duplicate
					hasDupes = false;
					for ( TableItem item: tblCustomOptions.getItems() ) {
						if ( item.getText( 0 ).equalsIgnoreCase( props[0] )) {
							hasDupes = true;
							break;
						}
					}
					
					if ( !hasDupes ) {
						selection.setText( props );
						
						// old property removed...use new
						CustomProperty newProperty = new CustomProperty( property.type, props[0], props[1] );
						this.properties.add( newProperty );
						this.properties.remove( property );
						selection.setData( newProperty );
						connProperties.put( newProperty.propertyName, newProperty.value );
						connProperties.put( property.propertyName, null );
						
						getDatasourceController().getDatasource().setProperty( "\\JDBCCustomConnectionProperties",
								   connProperties );
						
						done = true;
					} else {
						
						MessageDialog.openError( getShell(),
				 				  ETMessages.AbstractDataSourceWizardPage_18,
				 				  ETMessages.AbstractDataSourceWizardPage_19 );
						// will redisplay the dialog, with the offending entry still in the text field
						done = false;
						prevName = props[0];
						prevValue = props[1];
					}
				} else {
					
					// The name is equal apart from case, but its case may still change, so the old
					// key is set to null before the new key is written; for example, "ssl" to
					// "SSL" gives ssl=null and SSL=value.
					selection.setText( props );
					// only value changed...update property from old
					CustomProperty propertyToModify = (CustomProperty )selection.getData();
					connProperties.put( propertyToModify.propertyName, null );
					propertyToModify.setPropertyName( props[0] );
					propertyToModify.setValue( props[1] );
					connProperties.put( propertyToModify.propertyName, propertyToModify.value );

					getDatasourceController().getDatasource().setProperty( "\\JDBCCustomConnectionProperties",
							   connProperties );
					
					done = true;
				}
				
				tblCustomOptions.setFocus();
			} else {
				done = true;
			}
		}
	}
	
	private void removeCustomProperty( final TableItem[] items) {
		
		if ( items.length == 0 ) {
			return;
		}
			
		// The confirmation names the first selected row, which is also the row that gets removed.
		if ( MessageDialog.openConfirm( getShell(),
										ETMessages.AbstractDataSourceWizardPage_30,
										MessageFormat.format( ETMessages.AbstractDataSourceWizardPage_31, items[0].getText( 0 )))) {
			
			// save the attributes we'll clear so we can update the JDBCCustomConnectionProperties property.
			String propName = items[0].getText( 0 );
			
			// reset the values in the connection def, then clear the table entry.
			properties.remove( items[0].getData() );
			resetPropertyValue( (CustomProperty )items[0].getData() );
			// Removes the row at the selection index, which is the row in items[0] because the
			// table allows only a single selection.
			tblCustomOptions.remove( tblCustomOptions.getSelectionIndex() );
			enableEditRemoveButtons( false );
			
			// the removed property's value is set to an empty string
			@SuppressWarnings( "unchecked" )
			HashMap<String, String> connProperties = 
					(HashMap<String, String>) getDatasourceController().getDatasource().getProperty( "\\JDBCCustomConnectionProperties" );
			// Unlike a rename, which writes null, a removal leaves the name in the map with an
			// empty string.
			connProperties.put( propName, "" );
			getDatasourceController().getDatasource().setProperty( "\\JDBCCustomConnectionProperties",
					   connProperties );
		}
	}
	
	/**
	 * Maps a special kind's code to a datasource key and a default value. Codes other than 0, 3,
	 * 4, 5 and 6 leave the key null, so nothing is written.
	 */
	private void resetPropertyValue( CustomProperty property ) {
		
		// no need to reset custom property
		if ( property.type == null ) {
			return;
		}
		
		String key = null;		
		Object defaultValue = null;
		switch ( property.type.getType() ) {
			
			case 0: // character set
				key = "CharacterSet";
				defaultValue = EMPTY;
				break;				
				
			// Packet size default: 4096 when the driver class name contains "jtds"; otherwise 512
			// for a Sybase server whose class name contains "SybDriver"; otherwise 0.
			case 3: // packet size
				key = "PacketSize";
				
				String driverClass = getDatasourceController().getDatasource().getDriver().getClassName();				
				int size = 0; // default
				if ( StringUtils.contains( driverClass, "jtds" )) { //$NON-NLS-1$
					size = 4096;
				} else if ( getDatasourceController().getDatasource().getServerType().equals( EnumServerType.SYBASE )) {
					if ( StringUtils.contains( driverClass, "SybDriver" )) { //$NON-NLS-1$
						size = 512;
					}
				}
				
				defaultValue = size;
				break;				
				
			case 4: // max connections
				key = "MaxConnections";
				defaultValue = 0;
				break;				
				
			case 5: // SQL id
				key = "Default Schema";
				defaultValue = EMPTY;
				break;				
				
			case 6: // current function path
				key = "DefaultFunctionPath";
				defaultValue = EMPTY;
				break;
		}
		
		if ( key != null ) {
			// The property gets the default as a string, while the datasource gets the raw value,
			// an Integer for packet size and max connections.
			property.setValue( String.valueOf( defaultValue ));
			getDatasourceController().getDatasource().setProperty( key, defaultValue );
		}
	}

	private void enableEditRemoveButtons( boolean enabled )
	{
		btnRemoveProperty.setEnabled( enabled );
		btnEditProperty.setEnabled( enabled );
	}

 	/**
 	 * Returns the cached names for the current JDBC driver, or asks the java.sql.Driver for them
 	 * with a URL filled from the manager's template for the driver class. When no template exists
 	 * nothing is cached and null is returned, so the lookup is tried again on the next call.
 	 */
 	@SuppressWarnings("unchecked")
	private List<String> getDriverSpecificProperties() {
 		
 		final JdbcDriver jdbcDriver = 
 				((Driver )getDatasourceController().getDatasource().getDriver()).getJdbcDriver();	
 		List<String> propList = driverPropertiesInfoCache.get( jdbcDriver.getName() );

 		if ( propList == null ) {
 			
 			// TreeSet with the case-insensitive comparator: the names come out sorted and differ
 			// by more than case.
 			final Collection<String> propertiesList = new TreeSet<String>( this.propertyComparator );
 			final java.sql.Driver driver = jdbcDriver.getDriver();			
 			final Runnable runnable = new Runnable() {
 				public void run()
 				{ 
 					String urlTemplate = getDriverManager().getUrlTemplateForClass( jdbcDriver.getClassName());

 					if ( StringUtils.isNotEmpty( urlTemplate )) { 	
 						String url = fillUrl( urlTemplate,
 											  getDatasourceController().getDatasource().getServerType());
 						DriverPropertyInfo[] propInfo = new DriverPropertyInfo[0];
 						
 						// If getPropertyInfo throws, propInfo stays an empty array, so an empty
 						// list is cached for this driver.
 						try {
 							propInfo = driver.getPropertyInfo( url, null );
 						} catch ( SQLException e ) {
 							e.printStackTrace();
 						} catch ( Exception e ){ 
 							// serious issue...
 						}
 						for ( DriverPropertyInfo info : propInfo ) {
 							propertiesList.add( info.name );
 						}
 						
 						driverPropertiesInfoCache.put( jdbcDriver.getName(), new ArrayList<String>( propertiesList ));
 					}
 				}
 			};
 	
 			// BusyIndicator runs the lookup on the calling thread, which must be the UI thread for
 			// Display.getCurrent to return a display.
 			BusyIndicator.showWhile( Display.getCurrent(), runnable );
 			
 			propList = driverPropertiesInfoCache.get( jdbcDriver.getName() );
 		}
 		
 		return propList;
	}
	
	/**
	 * Returns the driver's spelling of a name that matches apart from case, or the name unchanged
	 * when the driver lists nothing that matches.
	 */
	private String getDriverSpecificPropertyName( String prop ) {
		
		String result = prop;
		List<String> props = getDriverSpecificProperties();

		if (( props != null ) && ( props.size() > 0 )) {
			for ( String propName: props ) {
				if ( propName.equalsIgnoreCase( prop )) {
					result = propName;
					break;
				}
			}
		}
		
		return result;
	}
	
 	private String fillUrl( String urlTemplateString, EnumServerType serverType )
 	{
 		return urlTemplateString.replaceFirst( PORT, "5000" ). //$NON-NLS-1$
 								 replaceFirst( SERVER_TYPE,
 						 							serverType.equals( EnumServerType.SQLSERVER ) ?
 						 								"sqlserver" : //$NON-NLS-1$
 						 								"sybase" ); //$NON-NLS-1$
 	}

	@SuppressWarnings( "unchecked" )
	protected Group addAdvancedInfoGroup( Composite parent, boolean useCustomURL )
	{
		// Enables populateJDBCDriversList for this page.
		pageContainsAdvInfo = true;
		this.useCustomURL = useCustomURL;
		Group grpUsingJDBCDriver = new Group( parent, SWT.NONE );
		grpUsingJDBCDriver.setText( ETMessages.AbstractDataSourceWizardPage_32 );
		grpUsingJDBCDriver.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ));
		grpUsingJDBCDriver.setLayout( new GridLayout( 2, false ));
		
		// create a composite to house the label and the driver combo
		Composite comp = new Composite( grpUsingJDBCDriver, SWT.NONE );
		comp.setLayout( new GridLayout( 2, false ));
		comp.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ));

		Label lbChooseJDBCDriver = new Label( comp, SWT.NONE );
		lbChooseJDBCDriver.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ));
		lbChooseJDBCDriver.setText( ETMessages.AbstractDataSourceWizardPage_33 );		
		cboJDBCDriver = new Combo( comp, SWT.BORDER | SWT.READ_ONLY );
		cboJDBCDriver.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ));
		
		// populate the list of known JDBC Drivers when a driver is already set
		String selectedDriver = (String )getDatasourceController().getDatasource().getProperty( "JDBCDriver" );
		if ( selectedDriver != null ) {
			populateJDBCDriversList();
			// If the stored name is not listed, indexOf returns -1 and SWT ignores that selection.
			cboJDBCDriver.select( cboJDBCDriver.indexOf( selectedDriver ));
			jdbcDriverSelected();
		}
		// Both kinds of selection mark the driver as changed, apply it to the datasource and then
		// call the driverChosen hook.
		cboJDBCDriver.addSelectionListener( new SelectionListener() {
			public void widgetSelected( SelectionEvent e )
			{
				driverSelectionChanged = true;
				jdbcDriverSelected();
				driverChosen();
			}
			public void widgetDefaultSelected( SelectionEvent e )
			{
				driverSelectionChanged = true;
				jdbcDriverSelected();
				driverChosen();
			}
		});
		
		return grpUsingJDBCDriver;
	}

	private void handleUseJDBCDriverCheck()
	{
		final IDatasource datasource = getDatasourceController().getDatasource();

		if ( datasource.getSID() != null ) {
			//if this is an update
			ETDatasourceManager.getInstance().isConnectedDatasource( datasource.getSID() );
		}
	}

	/**
	 * Returns a collection of Connection Properties that are identified as "special" for a
	 * specific driver.
	 */
	private Map<ConnectionDef.EnumSpecialDriverPropertiesType, Collection<String>> getSpecialConnectionProperties()
	{
		final JdbcDriver jdbcDriver = ((Driver )getDatasourceController().getDatasource().getDriver()).getJdbcDriver();
		
		Map<ConnectionDef.EnumSpecialDriverPropertiesType, Collection<String>> props = null;	
		
		if ( jdbcDriver != null ) {
			
			ConnectionDef cdef = jdbcDriver.createConnectionDef( null, null, null );
			props = cdef.getSpecialConnectionProperties();
		}
		
		return props;
	}
	
	/**
	 * Rebuilds the table from three sources: the driver's special kinds, the stored
	 * custom-property map and the properties list. Names it replaces are set to null in the map,
	 * and the map is written back before the rows are re-created.
	 */
	private void populateCustomPropertiesTable() {
		
		// Called from jdbcDriverSelected even before addCustomOptionsGroup has run; until then it
		// returns here.
		if ( properties == null ) {
			return;
		}
		
		IDatasource dsource = getDatasourceController().getDatasource();
		@SuppressWarnings("unchecked")
		HashMap<String, String> connProperties =
				(HashMap<String, String>) getDatasourceController().getDatasource()
													 			   .getProperty( "\\JDBCCustomConnectionProperties" );
		ServerIdentifier sid = dsource.getSID();

		Map<ConnectionDef.EnumSpecialDriverPropertiesType, Collection<String>> specialProperties =
				getSpecialConnectionProperties();
		
		CustomProperty proxy = null;
		CustomProperty currentProperty = null;
		if ( specialProperties != null ) {
			
			 // Within each kind, the first name is the primary one and becomes the typed property;
			 // any further names are aliases whose stored values can be folded into it.
			 for ( ConnectionDef.EnumSpecialDriverPropertiesType propertyType: specialProperties.keySet() ) {
				 
				 Collection<String> propertyNames = specialProperties.get( propertyType );
				 boolean isInitialValue = true;
				 
				 for ( String propertyName: propertyNames ) {
					 
					if ( isInitialValue ) {
						
						isInitialValue = false;
						proxy = new CustomProperty( propertyType, propertyName, null ); 
						// A property of this kind is already listed (matched by kind): it takes
						// the primary name of the current driver, the old map key is set to null
						// and the new key gets the value.
						currentProperty = getProperty( proxy );
						if ( currentProperty != null ) {
							connProperties.put( currentProperty.propertyName, null );
							currentProperty.copyPropertyName( proxy );
							connProperties.put( currentProperty.propertyName, currentProperty.value );
							continue;
						}
						
						// For an existing datasource the first value comes from its server
						// identifier, and a packet size of 0 is replaced by the driver default; a
						// new datasource gets the defaults from resetPropertyValue.
						if ( sid != null  ) {
							switch ( propertyType.getType() ) {
								case 0: // character set
									proxy.setValue( sid.getCharacterSet() );
									break;
								case 3: // packet size
									proxy.setValue( String.valueOf( sid.getPacketSize() ));
									if ( sid.getPacketSize() == 0 ) {
										this.resetPropertyValue( proxy );
									}
									break;
								case 4: // max connections
									proxy.setValue( String.valueOf( sid.getMaxConnections()));
									break;
								case 5: // SQL id
									proxy.setValue( sid.getCurrentSQLID());
									break;
								case 6: // current function path
									proxy.setValue( sid.getCurrentFunctionPath());
									break;
							}
						} else {
							this.resetPropertyValue( proxy );
						}
						
						// Codes 1 and 2 get no value from the server identifier, so such a
						// property is added with a null value.
						this.properties.add( proxy );
					} else { // property array
						
						// try to find the same name in existing properties...
						if ( connProperties != null ) {
							for ( String existingName: connProperties.keySet() ) {
								if ( existingName.equalsIgnoreCase( propertyName )) {
									proxy = new CustomProperty( propertyType, existingName, connProperties.get( existingName ));
									currentProperty = getProperty( proxy );
									// found it...copy the value, but only if it's empty
									if ( currentProperty != null && StringUtils.isEmpty( currentProperty.value )) {
										currentProperty.copyValue( proxy );
										connProperties.put( existingName, null );
									}
									break;
								}
							}
						}
					}
				}
			}
		}

		// add the properties that are not in the Custom Options table list...
		if ( connProperties != null ) {
			// Loops over a copy of the keys because the loop body puts entries into the map.
			for ( String propName: new ArrayList<String>( connProperties.keySet())) {
				if ( connProperties.get( propName ) != null ) {
					// An untyped probe matches a listed property by name apart from case, whether
					// the listed one is typed or not.
					proxy = new CustomProperty( propName, connProperties.get( propName ));
					currentProperty = getProperty( proxy );
					
					if ( currentProperty != null ) { // found the property in there...need to update with latest values
						currentProperty.copyValue( proxy );
						currentProperty.copyPropertyName( proxy );
						connProperties.put( currentProperty.propertyName, currentProperty.value );
					} else { 
						// could not find property in list
						this.properties.add( proxy ); 
					}

					// After a driver change, untyped names that differ only in case from the new
					// driver's name are written back under that name, which the listed property
					// takes too.
					if ( this.driverSelectionChanged && // user changed driver selection
						 (( currentProperty == null ) || ( currentProperty.type == null )) && //property does not have special type
						  !propName.equals( getDriverSpecificPropertyName( propName ))) { // and not already driver specific
						CustomProperty listed = ( currentProperty != null ) ? currentProperty : proxy;
						connProperties.put( propName, null );
						listed.setPropertyName( getDriverSpecificPropertyName( propName ));
						connProperties.put( listed.propertyName, listed.value );
					}
				}
			}
		}
		
		// collect the properties to show; special properties not supported by the driver are cleared
		Set<CustomProperty> propertiesToShow = new HashSet<CustomProperty>();

		for ( CustomProperty property: this.properties ) {
			
			// A typed property whose kind the current driver does not have gets its map key set to
			// null and is left out of the table, though it stays in the list; untyped properties
			// are shown.
			if ( property.type != null &&
				 ( property.type == null || 
				   specialProperties == null ||
				   ( !specialProperties.containsKey( property.type )))) {
				connProperties.put( property.propertyName, null );
			} else {
				propertiesToShow.add( property );
			}
		}
		
		getDatasourceController().getDatasource().setProperty( "\\JDBCCustomConnectionProperties",
															   connProperties );
		
		// Rows are added in the set's iteration order, with no particular sorting; the column
		// headers sort them when clicked.
		tblCustomOptions.removeAll();
		
		for ( CustomProperty prop: propertiesToShow ) {
			TableItem item = new TableItem( tblCustomOptions, SWT.NONE );
			item.setData( prop );
			item.setText( new String[] { prop.propertyName, prop.value } );
		}
	}
	
	/**
	 * Returns the first listed property equal to the probe: same kind when both are typed,
	 * otherwise same name apart from case. Returns null when there is none.
	 */
	private CustomProperty getProperty( CustomProperty property ) {
		
		CustomProperty matchingProperty = null;

		for ( CustomProperty prop: this.properties ) {
			if ( property.equals( prop )) {
				matchingProperty = prop;
				break;
			}
		}		
		
		return matchingProperty;
	}
	
	protected void driverChosen()
	{
		// After the user picks an InterBase driver, connection testing is switched off, so
		// checkForInterBase and its Firebird fallback do not run on the next test.
		if ( getDatasourceController().getDatasource().getServerType().equals( EnumServerType.INTERBASE ) ) {

			// changing the driver should turn off testConnection
			getDatasourceController().getDatasource().setShouldTestConnection( false );
		}
	}
	
	/**
	 * Enumerates the list of known JDBC Drivers on the system and adds them to the combobox.
	 */
	public void populateJDBCDriversList()
	{
		if ( pageContainsAdvInfo ) {			

			final String dsConnectionName =
					(String )getDatasourceController().getDatasource().getProperty( "DatasourceName" );
			
  			final EnumServerType serverType =
					getDatasourceController().getDatasource().getServerType();
			// Returns without doing anything until the datasource has a name and a server type and
			// the combo exists.
			if ( dsConnectionName == null || serverType == null || cboJDBCDriver == null ) { 
				return; 
			}
			
			Runnable runnable = new Runnable()
			{
				public void run()
				{
					
					 // if we're creating an IBM DB2 Driver, it's the SP translator for an z/OS OS,
					 // use the db2 drivers.
					EnumServerType serType = ( serverType.equals( EnumServerType.OS390 )) ?
											  EnumServerType.DB2 : serverType;
										
					Collection<JdbcDriver> drivers = getDrivers( serType );
						
					// The old item count is read before the combo is cleared.
					int oldCount = cboJDBCDriver.getItemCount();
					cboJDBCDriver.removeAll();
					JdbcDriver firstDriver = null;
					nativeDriverName = null;
					
					for ( JdbcDriver driver : drivers ) {
						cboJDBCDriver.add( driver.getName() );
						if ( firstDriver == null ) {
							firstDriver = driver;
						}
						if ( prevSelectedJDBCDriverName== null ) {
							prevSelectedJDBCDriverName = driver.getName();
						}
					}
					// Driver choice counts as enabled only when there is more than one driver to
					// choose from.
					enableDriverSelection = cboJDBCDriver.getItemCount() > 1;
					
					if ( !useCustomURL ) {
						handleUseJDBCDriverCheck();
					}
						
					final String existingDriverName = getDatasourceController().getDatasource().getDriver().getName();
					int existingDriverIndex = cboJDBCDriver.indexOf( existingDriverName );
					
	               if ( existingDriverIndex == -1 ) { //not found...see if we're talking w/ our special Native Drivers 
						if (!StringUtils.isEmpty( nativeDriverName) &&
       							getDatasourceController().getDatasource().getDriver().getName().equals( nativeDriverName )) {
       						isNativeDriverSelected = true;
						} else {
							// The current driver is not listed, so the first entry is selected and
							// also set as the datasource driver.
							cboJDBCDriver.select( 0 );
							// When the current driver is not offered, the first driver in the list
							// becomes the datasource driver. If the list is empty, firstDriver is
							// null here.
							getDatasourceController().getDatasource().setDriver( new Driver( firstDriver ));
						}
					} else {
						cboJDBCDriver.select( existingDriverIndex );
						// The current driver is listed, so the shared native-driver flag is
						// cleared.
						isNativeDriverSelected = false;
					}
					// invalidate the page when no drivers are available for the server type
					if (( oldCount >= 0 ) &&
						( drivers.isEmpty())) {
						// An empty driver list for this server type marks the combo invalid with a
						// message; any other outcome validates it.
						invalidate( cboJDBCDriver,
									ETMessages.AbstractDatasourceRegistrationWizardPage_9 );
					} else {
						validate( cboJDBCDriver );
					}
				}
			};
			
			BusyIndicator.showWhile( Display.getCurrent(), runnable );
		}
	}

	public Combo getComboJDBCDriver()
	{
		return cboJDBCDriver;
	}

	/**
	 * When the combo exists, the driver whose name matches the current driver name among the
	 * server type's drivers becomes the datasource driver, and no match leaves the driver as it
	 * was. Without a combo, the manager recommends a driver from the JDBCDriver and Protocol
	 * properties. The custom-property table is then rebuilt for the driver.
	 */
	protected void jdbcDriverSelected()
	{
		if ( cboJDBCDriver != null || isNativeDriverSelected ) {
			
			// see if we're dealing with our special Native Driver impl...
			JdbcDriver driverToSet = null;
			Collection<JdbcDriver> drivers = getDrivers( getDatasourceController().getDatasource().getServerType());
			String driverName = getCurrentDriverName();
			
			for ( JdbcDriver driver: drivers ) {
				if ( driver.getName().equals( driverName ))  {
					driverToSet = driver;
					break;
				}
			}
			
			if ( driverToSet != null ) {
				getDatasourceController().getDatasource().setDriver( new Driver( driverToSet ));
			}
			
		} else {
			//get the appropriate jdbc driver for the connection
			final JdbcDriver jdbcDriver =
				getDriverManager().recommendDriver( (String )getDatasourceController().getDatasource().getProperty( "JDBCDriver" ),
				                                    EMPTY,
				                                    null,
				                                    (String )getDatasourceController().getDatasource().getProperty( "Protocol" ),
				                                    getDatasourceController().getDatasource().getServerType() );
	
			//set it as the driver
			getDatasourceController().getDatasource().setDriver( new Driver( jdbcDriver ));
		}
		//assuming everything is OK
		validate( cboJDBCDriver );
 		populateCustomPropertiesTable();
	}
	
	private String getCurrentDriverName() {
		// The native driver name wins while the shared flag is set; otherwise the combo text, or
		// null when there is no combo.
		return ( isNativeDriverSelected )
				? nativeDriverName
				: ( cboJDBCDriver != null )
				  ? cboJDBCDriver.getText()
				  : null;		
	}

	protected boolean isNativeDriverSelected()
	{
		return isNativeDriverSelected;
	}

	/**
	 * Put a decoration to a UI control to indicate that the control represent a required field.
	 * @param control
	 */
	protected void addRequiredFieldDecoration( Control control )
	{
		addFieldDecoration( control,
							SWT.LEFT | SWT.TOP,
							FieldDecorationRegistry.DEC_REQUIRED,
							ETMessages.AbstractDatasourceRegistrationWizardPage_3,
							false );
	}

	/**
	 * Add a Field Decoration to a UI control.
	 * @param control			The UI control that holds the field
	 * @param position			The position of the field decoration (SWT.xxx).
	 * @param decorationId	The ID of the decoration (FieldDecorationRegistry.DEC_RequiredField)
	 * @param description		The text that describe the field
	 * @param onlyOnFocus		If the descoration is displayed only when the field has focus
	 */
	protected void addFieldDecoration( Control control,
													Integer position,
													String decorationId,
													String description,
													boolean onlyOnFocus )
	{
		// A null position falls back to top left, the same position addRequiredFieldDecoration
		// passes.
		final ControlDecoration txtDecoration =
			new ControlDecoration( control, position != null ? position.intValue() :
																(SWT.LEFT | SWT.TOP) );
		txtDecoration.setDescriptionText( description );
		txtDecoration.setShowHover( true );
		txtDecoration.setShowOnlyOnFocus( onlyOnFocus );
		FieldDecoration dec =
			FieldDecorationRegistry.getDefault().getFieldDecoration( decorationId );
		// The image is taken from the default registry by decoration id.
		txtDecoration.setImage( dec.getImage() );
	}

	public void invalidate( Control control, String msg )
	{
		// The controller keeps the valid or invalid state per page and control.
		getDatasourceController().invalidate( this, control, msg );
	}

	public void validate( Control control )
	{
		getDatasourceController().validate( this, control );
	}

	public void setVisible( boolean visible )
	{
		//if the control hasn't yet been disposed
		if ( !getControl().isDisposed() ) {
			// The page's normal visibility change comes first, then pageAboutToShow runs each time
			// the page becomes visible.
			super.setVisible( visible );
			// Page is about to be shown to user
			// Setup widgets
			if ( visible ) {
				pageAboutToShow();
			}
		}
	}

	/**
	 * Generates a unique data source name using a default and the set of server names
	 * already used.
	 * 
	 * @param prefix String representing the default name to use as the base name for the
	 *               new server.
	 * 
	 * @return String representing the unique name.
	 */
	protected String createNewDSName( String prefix )
	{
		int count = 2;
		// Backslashes become underscores in every candidate. For example, prefix "a\b" tries
		// "a_b" first, then "a_b_#2", "a_b_#3" and so on until the server manager reports no
		// server with that name.
		prefix = prefix.replaceAll( "\\\\", "_" );
		String name = prefix;
		
		while ( ETExplorerManager.getInstance().getServerManager().getServer( name ) != null ) { 
			name = prefix + DS_NAME_SEP + count++;			
		}
		
		// Truncation keeps the suffix: with "_#3" found, the result is the first
		// MAX_DATASOURCE_NAME_LENGTH minus 3 characters of the name followed by "_#3". Without a
		// separator the name is simply cut to the maximum length.
		if ( ETDatasourceUtils.isDatasourceNameTooLong( name )) {
			
			// keep the numeric suffix, if any, when truncating
			int sepIndex = name.lastIndexOf( DS_NAME_SEP );
			String extension = ( sepIndex >= 0 ) ? name.substring( sepIndex, name.length()) : EMPTY;
			
			name = name.substring( 0, ETDatasourceUtils.MAX_DATASOURCE_NAME_LENGTH - extension.length());
			name += extension;
		}
		
		return name;
	}

	protected boolean checkForInterBase()
	{
		boolean isInterBase = false;

		// A selected native driver is left out of the Firebird fallback.
		if ( getDatasourceController().getDatasource().getServerType().equals( EnumServerType.INTERBASE ) &&
			 !isNativeDriverSelected ) {

			final IDatasource datasource = getDatasourceController().getDatasource();
			if ( datasource.shouldTestConnection() ) {

				// turn this feature off; we'll turn it back on when a successful connection
				// is obtained.
				datasource.setShouldTestConnection( false );
				isInterBase = true;
			}
		}

		return isInterBase;
	}

	/**
	 * Sets each Firebird driver in turn, skipping the current and native names, and stops at the
	 * first one that connects, leaving it as the datasource driver.
	 */
	public boolean testConnectionForInterBase()
	{
		//----------------------------------------------------------------------------------
		// try out the Firebird drivers until the connection succeeds
		//----------------------------------------------------------------------------------
		final JdbcDriverManager dm = getDriverManager();
		final Collection<JdbcDriver> drivers = dm.getAll(EnumServerType.FIREBIRD );
		String currentDriverName = getCurrentDriverName();
		final IDriver chosenDriver = getDatasourceController().getDatasource().getDriver();

		for ( JdbcDriver driver : drivers ) {

			//do not try the previously tried driver
			if ( !driver.getName().equals( currentDriverName ) &&
				 !driver.getName().equals( nativeDriverName )) {

				getDatasourceController().getDatasource().setDriver( new Driver( driver ));
				if ( getDatasourceController().getDatasource().testConnection() ) {
					return true;
				}
			}
		}

		// none connected: give the datasource back the driver the user chose
		getDatasourceController().getDatasource().setDriver( chosenDriver );
		return false;
	}

	/**
	 * Runs only after a successful test that passed the InterBase check. A database name
	 * containing "interbase" or "firebird", apart from case, picks the driver by name, or else by
	 * class; if neither word appears or no driver is found, nothing changes.
	 */
	protected void setDriverForInterBase( boolean testedForInterBase )
	{
		final IDatasource datasource = getDatasourceController().getDatasource();

		// after a successful InterBase connection test, update the server type and driver
		// according to the database name.
		if ( datasource.getServerType().equals( EnumServerType.INTERBASE ) &&
			 testedForInterBase ) {
			
			final String dbName = (String )datasource.getProperty( "JDBCDatabaseName" );
			JdbcDriver jdbcDriver = null;
			EnumServerType serType = EnumServerType.JDBC;
			final JdbcDriverManager dm = getDriverManager();
			//  check the database name first
			if ( dbName.toLowerCase().contains( "interbase" )) { //$NON-NLS-1$
				serType = EnumServerType.INTERBASE;
				jdbcDriver = dm.get( "InterBase JDBC Driver" ); //$NON-NLS-1$
				if ( jdbcDriver == null ) {
					jdbcDriver = dm.getDriverFromClass("interbase.interclient.Driver"); //$NON-NLS-1$
				}
			} else if (dbName.toLowerCase().contains( "firebird" )) { //$NON-NLS-1$ 
				
				serType = EnumServerType.FIREBIRD;
				jdbcDriver = dm.get( "Firebird JDBC Driver" ); //$NON-NLS-1$
				if ( jdbcDriver == null ) {
					jdbcDriver = dm.getDriverFromClass("org.firebirdsql.jdbc.FBDriver"); //$NON-NLS-1$
				}
			}
			
			if ( jdbcDriver != null ) {		
				
				datasource.setServerType( serType );
				datasource.setProperty( "JDBCDriver", jdbcDriver.getName());
				datasource.setProperty( "JDBCDriverClass", jdbcDriver.getClassName());
				// The next page's combo is used for the selection when that page is
				// DatasourceRegistrationPage3, while the list refill and driver selection run on
				// this page.
				Combo cboJDBCDrv = cboJDBCDriver;
				IWizardPage wp = this.getNextPage();
				if (wp instanceof DatasourceRegistrationPage3) {
					cboJDBCDrv = ((DatasourceRegistrationPage3 )wp).getComboJDBCDriver();
				}
				if ( cboJDBCDrv != null ) {
					populateJDBCDriversList();
					cboJDBCDrv.select( cboJDBCDrv.indexOf( jdbcDriver.getName() ));
					jdbcDriverSelected();						
				}
			}
		}
	}

	private Collection<JdbcDriver> getDrivers( EnumServerType serverType )
	{
		final JdbcDriverManager dm = getDriverManager();
		final Collection<JdbcDriver> drivers = dm.getAll( serverType );
		// InterBase and Firebird are offered each other's drivers as well as their own.
		if ( serverType.equals( EnumServerType.INTERBASE )) {
			drivers.addAll( dm.getAll( EnumServerType.FIREBIRD ));
		} else if ( serverType.equals( EnumServerType.FIREBIRD )) {
			drivers.addAll( dm.getAll( EnumServerType.INTERBASE ));
		}

		return drivers;
	}

	private JdbcDriverManager getDriverManager() {
		// The driver manager comes from the explorer's server manager.
		return ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager();				
	}
	
	/**
	 * Called from setVisible each time the page becomes visible, so subclasses can refresh their
	 * widgets from the datasource.
	 */
	protected abstract void pageAboutToShow();
	
	@Override
	public Shell getShell() {
		
		Shell shell = super.getShell();
		
		// A page with no shell of its own, hosted by the property controller, borrows that
		// controller's shell so that its dialogs still have a parent.
		if (( shell == null ) && ( datasourceController instanceof DatasourcePropertyController )) {
			shell = ((DatasourcePropertyController )datasourceController).getShell();
		}
		
		return shell;
	}	
}
