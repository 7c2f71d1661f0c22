/*
 * Provides the wizard page where a database server is chosen in one of two ways. The first is
 * through a server alias: a combo with case-insensitive auto-completion and background discovery
 * on Win32, or a plain text field elsewhere. The second is a direct host and port connection.
 * Radio clicks call refreshLayout, which enables one group, validates its fields and writes alias,
 * host, port and server-type-specific properties into the controller's datasource. pageAboutToShow
 * sets the page up once per DBMS choice, guarded by a flag that newDBMSSelected sets again. The
 * chosen connect type is stored in the dialog settings, and useAlias reads it back, or reads the
 * datasource itself when an existing datasource is being edited.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms;

import com.lanronia.common.datasource.core.ETDatasourceImpl;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.model.tree.ETImageEnum;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.DatasourceRegistrationPage2;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.DatasourceRegistrationPage3;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.property.DatasourcePropertyController;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.AutoDiscover;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Subclasses must supply refreshGenericJDBCConfig and may override canUseAlias and enablePort;
 * widget fields are created by createControls and used by every later method, so that must run
 * first.
 */
public abstract class DatasourceRegistrationAliasedPage2 extends DatasourceRegistrationPage2
{

	protected Composite useAliasGroup;
	/**
	 * Exists only when isUsingAliasCombo is true; txtAlias exists only otherwise, so exactly one
	 * of the two is created.
	 */
	protected Combo cboAliases;
	protected Text txtAlias;
	protected Button radioConfig;
	private Button btnRefresh;
	private Label lblServerAlias;
	/**
	 * True until pageAboutToShow has run once after a DBMS selection; newDBMSSelected sets it
	 * again so the next showing rebuilds the page state.
	 */
	private boolean isNewDBMSSelected = true;
	/**
	 * Discovered alias names shared by the proposal provider, the combo listeners and the
	 * discovery runnable; discoverServers replaces the whole list, and it stays null until
	 * discovery or an edited alias fills it.
	 */
	private ArrayList<String> aliases;
	private boolean isUsingAliasCombo = Platform.getOS().equals(Platform.OS_WIN32); //I.e.: On Win32, it will offer a combo + auto-completion.
	
	protected Group grpServer;
	protected Button radioAlias;
	protected Composite useGenericJDBCGroup;
	/**
	 * Taken from the shared image cache only in the combo variant; dispose hands it back.
	 */
	private Image refreshImage;

    public DatasourceRegistrationAliasedPage2(EnumServerType serverType, IDatasourceController mainPage)
    {
        super(serverType, mainPage);

        // canUseAlias returns this flag unless overridden, so by default this changes nothing; an
        // override can switch the page to the text field. The override runs before the subclass's
        // own field initializers, so it must not rely on them.
        this.isUsingAliasCombo &= this.canUseAlias();
    }

    /**
     * Chooses the alias radio label from the server type's numeric value; any value not listed
     * leaves the label empty.
     */
    protected String getRadioAliasText(EnumServerType serverType)
    {
    	String str = "";
    	
    	switch (serverType.getValue()) {
    	case 1 :
    		str = ETMessages.AliasedDataSourcePage2_0;
    		break;
    	case 2 :
    		str = ETMessages.AliasedDataSourcePage2_2;
    		break;
    	case 4 :
    		str = ETMessages.AliasedDataSourcePage2_3;
    		break;
    	case 5 :
    		str = ETMessages.AliasedDataSourcePage2_1;
    		break;
    	case 11 :
    		str = ETMessages.AliasedDataSourcePage2_3;
    		break;
    	case 3 :
    		str = ETMessages.AliasedDataSourcePage2_0;
    		break;
    	}
		return str;
	}
    
    /**
     * Builds the server group, then the alias part, then the direct-connection part; the last must
     * come after the alias part because it adds listeners to radioAlias.
     */
    protected Composite createControls(Composite parent, EnumServerType serverType) 
    {
        createControlsGroup(parent, serverType);
        createAliasControls(grpServer, serverType);
        createGenericJDBCControls(grpServer, serverType);
        return grpServer;
    }

    protected void createControlsGroup(Composite parent, EnumServerType serverType)
    {
        grpServer = new Group(parent, SWT.NONE);
        // The Interbase group title also names Firebird.
        if (serverType == EnumServerType.INTERBASE)
        	grpServer.setText(serverType.getName() + "/" + EnumServerType.FIREBIRD.getName()); //$NON-NLS-1$
        else
        	grpServer.setText(serverType.getName());
        // Two columns, so each radio and each indented group span both with horizontalSpan 2.
        grpServer.setLayout(new GridLayout(2, false));
        grpServer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    }

	protected void createAliasControls(Composite parent, EnumServerType serverType)
	{
        // The alias radio starts selected only when the combo variant is in use and the stored
        // preference is alias; in the text variant it therefore always starts unselected.
        boolean usingAlias = this.isUsingAliasCombo && this.canUseAlias() && this.useAlias();

        this.radioAlias = new Button(parent, SWT.RADIO);
        this.radioAlias.setSelection(usingAlias);
        this.radioAlias.setText(getRadioAliasText(serverType));
        this.radioAlias.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

        // Passes the enabled state on to each direct child so that each child's own enabled flag
        // follows the group.
        this.useAliasGroup = new Composite(parent, SWT.NONE) {
            @Override
            public void setEnabled(boolean enabled)
            {
                super.setEnabled(enabled);
                
                for (Control control : this.getChildren())
                {
                	control.setEnabled(enabled);
                }
            }            
        };
        // Three columns: label, combo or text field, and refresh button; the text variant leaves
        // the third column empty.
        GridLayout layout = new GridLayout(3, false);
        layout.marginLeft = 30;
        layout.marginRight = 30;
        this.useAliasGroup.setLayout(layout);
        this.useAliasGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        this.useAliasGroup.setEnabled(usingAlias);
        
        this.lblServerAlias = new Label(this.useAliasGroup, SWT.NONE);
        this.lblServerAlias.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false)); 
        this.lblServerAlias.setText(ETMessages.AliasedDataSourcePage2_5);
        
        if (this.isUsingAliasCombo)
        {
        	this.cboAliases = new Combo(this.useAliasGroup, SWT.DROP_DOWN | SWT.BORDER);
        	this.cboAliases.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        	this.cboAliases.addSelectionListener(new SelectionListener() 
        	{
				
				public void widgetSelected(SelectionEvent e)
				{
					onSelect();
				}
				
				public void widgetDefaultSelected(SelectionEvent e)
				{
					onSelect();
				}
				
				// Both selection events end here. A validation mark is cleared only when the text
				// matches a discovered alias ignoring case. The datasource is then always updated,
				// and the host and port fields are refreshed from it.
				private void onSelect()
				{
			        String aliasName = cboAliases.getText();
			        
			        if (!aliasName.equals(ETMessages.AliasedDataSourcePage2_10)
			        		&& aliasName.length()>0 && aliases != null)
			        {
			        	boolean found = false;
			        	for (String alias:aliases)
			        	{
			        		if (aliasName.equalsIgnoreCase(alias))
			        		{
			        			found = true;
			        			break;
			        		}
			        	}
			        		
			        	if (found)
			        	{
			        		validate(cboAliases);
			        	}
			        }
	                
					// This order matters: saving with host lookup writes DBMSComputerName and
					// DBMSComputerPort, and refreshLayoutOnAliasChanges copies those values into
					// the direct-connection fields.
					saveInfoFromSelectedServer(true);
					refreshLayoutOnAliasChanges();
				}        		
        	});
        	addFieldDecoration(cboAliases, SWT.TOP | SWT.LEFT, "DEC_CONTENT_PROPOSAL", ETMessages.DatasourceRegistrationAliasedPage2_0, true); //$NON-NLS-1$
        	addProposalProviderToAliasCombo();
        	
        	btnRefresh = new Button(this.useAliasGroup, SWT.PUSH);
        	btnRefresh.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));  
        	this.refreshImage = ETImageManager.getInstance().getSharedCachedImage(ETImageEnum.REFRESH);
        	btnRefresh.setImage(this.refreshImage);
        	btnRefresh.setToolTipText(ETMessages.AliasedDataSourcePage2_6);
        	
        	btnRefresh.setEnabled(false);
        	
        	btnRefresh.addSelectionListener(new SelectionAdapter() {
	    	    public void widgetSelected(SelectionEvent e)
	    	    {
	    	    	repopulateServerList();
	    	    }
	    	}); 
        }
        else 
        {
            this.txtAlias = new Text(this.useAliasGroup, SWT.BORDER);
            this.txtAlias.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false)); 
        
            this.txtAlias.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e)
                {
                    // Skips events raised while the field is being disposed or is hidden, when its
                    // text is not user input.
                    if(txtAlias.isDisposed() || !txtAlias.isVisible())
                    {
                        return;
                    }
                    saveInfoFromSelectedServer(true);
                    refreshLayoutOnAliasChanges();
                    
                    // The save runs first, so an emptied field has already cleared ServerAlias and
                    // DBMSComputerName before being marked invalid.
                    if (StringUtils.isEmpty(txtAlias.getText()))
            		{
            			invalidate(txtAlias, ETMessages.AliasedDataSourcePage2_13);
            		}
            		else
            		{
            			validate(txtAlias);
            		}
                }
                
            });
        }
	}

    protected void createGenericJDBCControls(Composite parent, EnumServerType serverType)
	{
        // useGenericJDBC is the opposite of useAlias. In the text variant the alias radio starts
        // unselected, so both radios can start unselected there.
        final boolean useGenericJDBC = this.useGenericJDBC();
        
		this.radioConfig = new Button(parent, SWT.RADIO);
		this.radioConfig.setSelection(useGenericJDBC);
		this.radioConfig.setText(ETMessages.AliasedDataSourcePage2_7);
		this.radioConfig.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        
		// Enables children and grandchildren, two levels deep, then calls enablePort last so the
		// subclass gets the final say on the port field.
		this.useGenericJDBCGroup = new Composite(parent, SWT.NONE) {
			@Override
            public void setEnabled(boolean enabled)
            {
                super.setEnabled(enabled);
                
                for(Control control : this.getChildren())
                {
                    control.setEnabled(enabled);
                    if(control instanceof Composite)
                    {
                        for (Control internalControl : ((Composite) control).getChildren())
                        {
                            internalControl.setEnabled(enabled);
                        }
                    }
                }
                
                // Subclasses decide how the port field gets enabled.
                DatasourceRegistrationAliasedPage2.this.enablePort(enabled);
            }
        };
        GridLayout layout = new GridLayout(2, false);
        layout.marginLeft = 30;
        layout.marginRight = 30;
        this.useGenericJDBCGroup.setLayout(layout);
        this.useGenericJDBCGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        
        // A radio click fires selection on both the radio being cleared and the one being set;
        // checking getSelection makes refreshLayout run once, from the newly selected radio.
        SelectionListener selectionListener = new SelectionListener()
        {
            @Override
			public void widgetSelected(SelectionEvent e)
            {
                if (DatasourceRegistrationAliasedPage2.this.radioAlias.getSelection())
                {
                    refreshLayout(true);
                }
            }

            @Override
			public void widgetDefaultSelected(SelectionEvent e)
            {
                if (DatasourceRegistrationAliasedPage2.this.radioAlias.getSelection())
                {
                    refreshLayout(true);
                }
            }
        };
        this.radioAlias.addSelectionListener(selectionListener);

        selectionListener = new SelectionListener()
        {
            @Override
			public void widgetSelected(SelectionEvent e)
            {
                if (DatasourceRegistrationAliasedPage2.this.radioConfig.getSelection())
                {
                    refreshLayout(true);
                }
            }

            @Override
			public void widgetDefaultSelected(SelectionEvent e)
            {
                if (DatasourceRegistrationAliasedPage2.this.radioConfig.getSelection())
                {
                    refreshLayout(true);
                }
            }
        };
        this.radioConfig.addSelectionListener(selectionListener);

        // The group is enabled only after its child fields exist, so the setEnabled override above
        // reaches them.
        this.addHostAndPort(this.useGenericJDBCGroup, serverType);
        
        this.useGenericJDBCGroup.setEnabled(useGenericJDBC);
	}

    /**
     * @param enable the port enablement to be set
     */
    protected void enablePort(boolean enable) 
    {
    	// Default: the port simply follows the group's state; subclasses override it to apply
    	// their own rules.
    	this.txtPort.setEnabled(enable);
	}

    private void addProposalProviderToAliasCombo()
    {
    	// Offers every discovered alias that starts with the typed text, ignoring case, in list
    	// order. For example "pr" matches "PROD" and "prTest" but not "APR". The position argument
    	// is not used, so the whole combo text is the prefix.
    	IContentProposalProvider cp = new IContentProposalProvider() {
			@Override
			public IContentProposal[] getProposals(String contents, int position)
			{
                List<Object> proposals = new ArrayList<Object>();
                if (aliases != null) {
	                for (int i = 0; i < aliases.size(); i++)
	                {
	                    String proposal = aliases.get(i);
	                    if (proposal.toLowerCase().startsWith(contents.toLowerCase()))
	                    {
	                        proposals.add(proposal);
	                    }
	                }
                }
                
                IContentProposal[] propArray = new IContentProposal[proposals.size()];
                for (int i = 0; i < proposals.size(); i++)
                {
                    final String proposal = (String) proposals.get(i);
                    IContentProposal contentProposal = new IContentProposal() {
                        @Override
                        public String getContent()
                        {
                            return proposal;
                        }

                        @Override
                        public String getDescription()
                        {
                            return null;
                        }

                        @Override
                        public String getLabel()
                        {
                            return null;
                        }

                        @Override
                        public int getCursorPosition()
                        {
                            // Places the caret after the inserted alias.
                            return proposal.length();
                        }
                    };
                    propArray[i] = contentProposal;
                }
                return propArray;
			}
        };
        KeyStroke ks = null;
        try {
            String autoActivationChars = "Ctrl+Space"; //$NON-NLS-1$
            ks = KeyStroke.getInstance(autoActivationChars);
        } catch (ParseException ex) {
            // no key stroke: proposals are then shown without a key binding
        }

        ContentProposalAdapter adapter;
        // Always true here, because this method is only called from the combo branch of
        // createAliasControls.
        if (this.isUsingAliasCombo)
        {
	        adapter = new ContentProposalAdapter(this.cboAliases, new ComboContentAdapter(), cp, ks, null);
	        adapter.setPopupSize(new Point(250, 100));
	        adapter.addContentProposalListener(new IContentProposalListener() {
	
				@Override
	            public void proposalAccepted(IContentProposal proposal)
	            {
				    // indexOf returns -1 when the accepted alias is not a combo item, and SWT's
				    // Combo.select ignores an out-of-range index, leaving the selection unchanged.
				    int index = cboAliases.indexOf(proposal.getContent());
				    
		            cboAliases.select(index);
		            
		            saveInfoFromSelectedServer(true);
		            validate(cboAliases);
	            }
	        });
	        
	        cboAliases.addModifyListener(new ModifyListener() {

	        	// Text from the previous event, kept per listener, so a change made right after
	        	// the discovery marker can be told apart from user input.
	        	private String lastCboValue = ""; //$NON-NLS-1$
	        	
				@Override
				public void modifyText(ModifyEvent e)
				{
					if(cboAliases.isDisposed() || !cboAliases.isVisible())
				    {
				        return;
				    }
					
					String aliasNameFromCombo = cboAliases.getText();
					String aliasInList = null;
					boolean cboAliasIsNotValid = true;
				    
				    // The two marker items placed by discovery and by an empty list are not user
				    // input: they are remembered and nothing is validated or saved.
				    if (aliasNameFromCombo.equals(ETMessages.AliasedDataSourcePage2_10)
				    		|| aliasNameFromCombo.equals(ETMessages.AliasedDataSourcePage2_11))
				    {
				    	lastCboValue = new String(aliasNameFromCombo);
				    	return;
				    }
				
				    // check that the value in the cbo is in the list of aliases
				    if (aliasNameFromCombo.length()>0 && aliases != null)
				    {
				    	for (String alias:aliases)
				    	{
				    		if (aliasNameFromCombo.equalsIgnoreCase(alias))
				    		{
				    			aliasInList = alias;
				    			cboAliasIsNotValid = false;
				    			break;
				    		}
				    	}
				    	
				    	if (!cboAliasIsNotValid)
				    	{
				    		int index = cboAliases.indexOf(aliasInList);
				    		
				    		cboAliases.select(index);
				    		
				    		validate(cboAliases);
				    		
				    		saveInfoFromSelectedServer(true);
							refreshLayoutOnAliasChanges();
				    		
				    		return;
				    	}
				    	
				    	// Non-empty text that matches no alias is marked invalid, then saved below
				    	// without host lookup.
				    	invalidate(cboAliases, ETMessages.AliasedDataSourcePage2_12);
				    }
				    else if (!lastCboValue.equals(ETMessages.AliasedDataSourcePage2_10))
				    {
				    	if (StringUtils.isEmpty(aliasNameFromCombo))
				    	{
				    		invalidate(cboAliases, ETMessages.AliasedDataSourcePage2_13);
				    	}
				    	else
				    	{
				    		invalidate(cboAliases, ETMessages.AliasedDataSourcePage2_12);
				    	}
				    }
				    
				    // Stores the unmatched text as the alias without a host lookup, so the
				    // datasource gets an identifier holding only that alias.
				    saveInfoFromSelectedServer(false);
				    lastCboValue = new String(aliasNameFromCombo);
				}
			});
        }
    }

    /** {@inheritDoc}
	 */
    @Override
    public void saveSettings()
    {
        // Stores the connect type only when a radio is selected, because getSelectedConnectType
        // returns null otherwise.
        if (this.getDialogSettings() != null && this.getSelectedConnectType() != null)
        {
            this.getDialogSettings().put("DialogSettingConnectType", this.getSelectedConnectType().getValue()); //$NON-NLS-1$
        }
    }
    
	/**
	 * onSelection is true for a radio click and false when driven by a DBMS change. It decides
	 * whether the radios or the stored preference are read, and whether empty required fields are
	 * flagged and the choice is persisted.
	 */
	protected void refreshLayout(boolean onSelection)
	{
        boolean usingAlias = (onSelection) ? this.radioAlias.getSelection() : this.useAlias();
        // The result is also forced off when the page cannot use aliases.
        usingAlias = usingAlias & this.canUseAlias();
        
        boolean usingGenericJDBC = (onSelection) ? this.radioConfig.getSelection() : this.useGenericJDBC();

        // Alias wins if both are true; if neither is, no field work is done and both groups end
        // disabled.
        if (usingAlias)
        {
        	this.refreshAliasLayout(onSelection);
        }
        else if (usingGenericJDBC)
        {
        	this.refreshGenericJDBCLayout(onSelection);
        }
        
        
        // Enabling the direct-connection group also calls enablePort through its setEnabled
        // override.
        this.useAliasGroup.setEnabled(usingAlias);
        this.useGenericJDBCGroup.setEnabled(usingGenericJDBC);
        
        // Only reached with onSelection true from a radio listener that has just seen its radio
        // selected, so getSelectedConnectType is not null here.
        if (this.getDialogSettings()!=null && onSelection)
        {
            this.getDialogSettings().put("DialogSettingConnectType", this.getSelectedConnectType().getValue()); //$NON-NLS-1$
        }        
	}

	protected void refreshAliasLayout(boolean onSelection)
	{
    	if (this.isUsingAliasCombo)
    	{
    		this.updateAliasCombo();
    		
    		// Selection index -1 means the typed text is not a combo item; the empty-list marker
    		// counts as no choice either.
    		if (this.cboAliases.getSelectionIndex()==-1 
            		|| this.cboAliases.getText().equals(ETMessages.AliasedDataSourcePage2_11))
            {
            	invalidate(this.cboAliases, ETMessages.AliasedDataSourcePage2_8);
            }
    	}
    	else 
    	{
    		if (StringUtils.isEmpty(this.txtAlias.getText()) && onSelection)
    		{
    			invalidate(this.txtAlias, ETMessages.AliasedDataSourcePage2_13);
    		}
    	}
    	
    	// Host and port are not used in alias mode, so their marks are cleared. The stored host
    	// name is blanked, while the port keeps the field's text.
    	validate(this.txtHostName);
        validate(this.txtPort);

    	this.getDatasourceController().getDatasource().setProperty("DBMSComputerName", ""); //$NON-NLS-1$ //$NON-NLS-2$
    	this.getDatasourceController().getDatasource().setProperty("DBMSComputerPort", this.txtPort.getText()); //$NON-NLS-1$
	}

	protected void refreshGenericJDBCLayout(boolean onSelection)
	{
    	// An empty host is flagged only on a radio click; on a DBMS change the field just gets its
    	// required-field decoration.
    	if (StringUtils.isEmpty(this.txtHostName.getText().trim()) && onSelection)
    	{
    		invalidate(this.txtHostName, this.getRequiredHostNameMessage());        		
    	}
    	else
    	{
    		this.addRequiredFieldDecoration(this.txtHostName);
    	}
    	
    	// An empty or non-numeric port, or a string of digits too long for an int, is always
    	// invalid. A zero port counts as invalid only on a radio click; the short-circuit guards
    	// parseInt.
    	if (StringUtils.isBlank(this.txtPort.getText()) 
    			|| !StringUtils.isNumeric(this.txtPort.getText().trim())
    			|| NumberUtils.toInt(this.txtPort.getText().trim(), -1) < 0
    			|| (Integer.parseInt(this.txtPort.getText().trim()) <= 0 && onSelection))
    	{
    		// For example "1433" passes and "abc" fails, while "0" fails only on a radio click.
    		invalidate(this.txtPort, ETMessages.AliasedDataSourcePage2_9);
    	}

    	validate(this.cboAliases);
    	validate(this.txtAlias);
    	
        // Clearing ServerAlias switches the datasource to a direct connection before the subclass
        // hook runs with host and port already stored.
        this.getDatasourceController().getDatasource().setProperty("ServerAlias", ""); //$NON-NLS-1$ //$NON-NLS-2$
        this.getDatasourceController().getDatasource().setProperty("DBMSComputerName", this.txtHostName.getText()); //$NON-NLS-1$
        this.getDatasourceController().getDatasource().setProperty("DBMSComputerPort", this.txtPort.getText()); //$NON-NLS-1$
        refreshGenericJDBCConfig();
	}
    
    /**
     * Returns the EnumConnectType selected by the user or null if none.
     */
    protected EnumConnectType getSelectedConnectType()
    {
        // The alias radio is checked first; null means neither radio exists yet or neither is
        // selected.
        if (this.radioAlias != null && this.radioAlias.getSelection())
        {
            return EnumConnectType.ALIAS;
        }

        if (this.radioConfig != null && this.radioConfig.getSelection())
        {
            return EnumConnectType.DIRECT_CONNECTION;
        }

        return null;
    }
    
    /**
     * Called last in refreshGenericJDBCLayout, after ServerAlias is cleared and host and port are
     * stored, to update subclass-specific settings.
     */
    protected abstract void refreshGenericJDBCConfig();

	/**
	 * Refresh the layout for datasources with an alias
	 */
	protected void refreshLayoutOnAliasChanges()
	{
		// Missing properties become empty text, so a blank alias also blanks both fields.
		String name = (String) this.getDatasourceController().getDatasource().getProperty(
                "DBMSComputerName"); //$NON-NLS-1$
        this.txtHostName.setText(name != null ? name : "");
        validate(this.txtHostName);
        
        String port = ((String) this.getDatasourceController().getDatasource().getProperty(
                "DBMSComputerPort")); //$NON-NLS-1$
        this.txtPort.setText(port != null ? port : "");
        validate(this.txtPort);
	}

    @Override
    protected void pageAboutToShow()
    {
        // Runs its setup only on the first showing after a DBMS selection; later showings keep
        // whatever the user entered.
        if (!this.isNewDBMSSelected)
        {
            return;
        }
        
        Object alias = null;
        
        // An existing alias is read only when editing the properties of a saved datasource.
        if (this.getDatasourceController() instanceof DatasourcePropertyController)
        {
        	alias = this.getDatasourceController().getDatasource().getProperty("ServerAlias"); //$NON-NLS-1$
        }
        
        boolean usingAlias = this.canUseAlias() && this.useAlias();
        boolean usingGenericJDBC = this.useGenericJDBC();
        
        this.radioAlias.setSelection(usingAlias);
        this.useAliasGroup.setEnabled(usingAlias);
        this.radioConfig.setSelection(usingGenericJDBC);
        this.useGenericJDBCGroup.setEnabled(usingGenericJDBC);

        if (this.isUsingAliasCombo && !this.cboAliases.isDisposed())
		{
	        // Makes sure the edited datasource's alias is both in the list and in the combo, then
	        // selects it. For example, with no discovery done and alias "X", the list becomes
	        // ["X"] and "X" is selected.
	        if (alias != null && !StringUtils.isEmpty(String.valueOf(alias)))
	        {
	            if (this.aliases == null)
	            {
	                this.aliases = new ArrayList<String>();
	            }

	            // This check is case-sensitive, unlike the ignore-case matching used elsewhere on
	            // the page.
	            if (aliases.contains(alias) == false)
	            {
	            	this.aliases.add((String) alias);
	            }
	
	            if (this.cboAliases.getItemCount() == 0 || this.cboAliases.indexOf((String) alias) == -1)
	            {
	            	this.cboAliases.add((String) alias);
	            }
	
	            int indexOf = this.cboAliases.indexOf((String) alias);
	            this.cboAliases.select(indexOf);
	            
	            // The next page's driver list is rebuilt for the selected alias.
	            if (this.getNextPage() instanceof DatasourceRegistrationPage3)
	            {
	            	((DatasourceRegistrationPage3) this.getNextPage()).populateJDBCDriversList();
	            }
	        }
		}
		else if (!this.isUsingAliasCombo)
		{
			if(alias != null && !StringUtils.isEmpty(String.valueOf(alias)))
			{
				this.txtAlias.setText((String) alias);
			}
		}
        
        // The rest, including the base class's pageAboutToShow, is skipped once the widgets are
        // disposed.
        if(!this.radioAlias.isDisposed())
        {
            if (this.radioAlias.getSelection())
            {
                validate(this.txtHostName);
                validate(this.txtPort);
                if (this.isUsingAliasCombo)
        		{
                    // An empty combo gets the no-alias marker, which is selected and marked
                    // invalid with a null message.
                    if (this.cboAliases.getItemCount() == 0)
                    {
                        this.cboAliases.add(ETMessages.AliasedDataSourcePage2_11);
                        this.cboAliases.select(this.cboAliases.indexOf(ETMessages.AliasedDataSourcePage2_11));
                        invalidate(this.cboAliases, null);
                    }
                    else
                    {
                    	// Defaults to the first alias when nothing is selected, then saves with
                    	// host lookup so the datasource matches the combo.
                    	if (this.cboAliases.getSelectionIndex() == -1)
                    	{
                    		 this.cboAliases.select(0);
                    	}
                    	
                    	saveInfoFromSelectedServer(true);
                    }
        		}
        		else
        		{
        			if(StringUtils.isEmpty(this.txtAlias.getText()))
        			{
        				invalidate(this.txtAlias, null);
        			}
        		}
            }
            else
            {
                // Direct mode copies both fields into the datasource and clears marks only on
                // fields that have text.
                this.getDatasourceController().getDatasource().setProperty("DBMSComputerName", //$NON-NLS-1$
                		this.txtHostName.getText());
                if(!StringUtils.isEmpty(this.txtHostName.getText()))
                {
                    validate(this.txtHostName);
                }
                
                this.getDatasourceController().getDatasource().setProperty("DBMSComputerPort", //$NON-NLS-1$
                		this.txtPort.getText());

                
                if(!StringUtils.isEmpty(this.txtPort.getText()))
                {
                    validate(this.txtPort);
                }

                try
                {
                    // Valid when the port is digits with value 0 or more, or empty for a server
                    // type whose port is optional. For example "1521" passes, "" passes only if
                    // isPortOptional says so, and "15a" fails. A digit string too long for an int
                    // makes parseInt throw, which lands in the catch below.
                    if ((!StringUtils.isEmpty(this.txtPort.getText().trim())
                            && (StringUtils.isNumeric(this.txtPort.getText().trim()) 
                            		&& Integer.parseInt(this.txtPort.getText().trim()) >= 0)) 
                        || (StringUtils.isEmpty(this.txtPort.getText().trim()) 
                        		&& this.isPortOptional(this.getServerType())))
                    {
                        validate(this.txtPort);
                    }
                    else
                    {
                        invalidate(this.txtPort, com.lanronia.common.datasource.explorer.ui.wizards.registration.ETMessages.DataSourcePage2_18);
                    }
                }
                catch (NumberFormatException formatEx)
                {
                    invalidate(this.txtPort, com.lanronia.common.datasource.explorer.ui.wizards.registration.ETMessages.DataSourcePage2_18);
                }
            }
            
            super.pageAboutToShow();
        }
        // Cleared even when the widgets were disposed, so a later showing does nothing until the
        // next newDBMSSelected.
        this.isNewDBMSSelected = false;
    }

	/**
	 * Update the combo with the alias list
	 */
	private void updateAliasCombo()
	{
		// Rebuilds the items from the list and keeps the earlier text if it is still an item.
		// Empty text selects index 0. Text that is not an item gives indexOf -1, which SWT's
		// select ignores.
		if (this.aliases != null && !this.aliases.isEmpty())
        {
            		String txt = cboAliases.getText();
            		
	        		cboAliases.removeAll();
	        		
	        		for (String alias:aliases)
	    			{
	        			cboAliases.add(alias);
	    			}
	        		
	        		int index = 0;
	        		if (!StringUtils.isEmpty(txt))
	        		{
	        			index = cboAliases.indexOf(txt);
	        		}
	        		
	        		cboAliases.select(index);
	        		
	        		validate(cboAliases);
        }
        else if (this.cboAliases.getItemCount() == 0)
        {
            		this.cboAliases.add(ETMessages.AliasedDataSourcePage2_11);
            		this.cboAliases.select(this.cboAliases.indexOf(ETMessages.AliasedDataSourcePage2_11));
            		invalidate(this.cboAliases, null);
        }
        else if (this.cboAliases.getText().equals(ETMessages.AliasedDataSourcePage2_11))
        {
            		invalidate(this.cboAliases, null);
        }
        
        // Runs on every path, so the datasource always reflects the combo after an update.
        saveInfoFromSelectedServer(true);
	}
    
	private void repopulateServerList()
	{
        final AutoDiscover autoDiscover = ETExplorerManager.getInstance().getServerManager()
                .getAutoDiscover(this.getDatasourceController().getDatasource().getServerType());
        // The discovery marker is added and selected so the combo shows it while discovery runs;
        // the combo listener ignores that text.
        this.cboAliases.add(ETMessages.AliasedDataSourcePage2_10);
        this.cboAliases.select(this.cboAliases.indexOf(ETMessages.AliasedDataSourcePage2_10));
        
        
        // The display is captured here, on the UI thread, so the runnable can send widget work
        // back to it.
        final Display display = this.getControl().getDisplay();
        IRunnableWithProgress runnable = new IRunnableWithProgress()
        {
            @Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                monitor.beginTask(MessageFormat.format(ETMessages.AliasedDataSourcePage2_10,
                    DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().getServerType()
                            .getName()), IProgressMonitor.UNKNOWN);
                // The old list is emptied before discovery; discoverServers replaces it only when
                // it finds something, so a failed search leaves an empty list.
                if (DatasourceRegistrationAliasedPage2.this.aliases != null)
                {
                    DatasourceRegistrationAliasedPage2.this.aliases.clear();
                }

                discoverServers(DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().getServerType(), autoDiscover, monitor);
                monitor.done();
                
                // syncExec runs the widget updates on the display's thread and waits for them, as
                // widgets may only be touched there. If nothing was found the combo stays empty.
                display.syncExec(new Runnable() {

					@Override
					public void run()
					{
						DatasourceRegistrationAliasedPage2.this.cboAliases.removeAll();
						DatasourceRegistrationAliasedPage2.this.cboAliases.clearSelection();
		                if (DatasourceRegistrationAliasedPage2.this.aliases != null && !DatasourceRegistrationAliasedPage2.this.aliases.isEmpty())
		                {
		                	updateAliasCombo();
		                }
					}
                	
                });
            }
        };

        try
        {
            this.getDatasourceController().run(runnable);
        }
        catch (Exception e)
        {
            return;
        }
        finally
        {
        	this.getDatasourceController().updateControls();
        }
	}

	/**
	 * Collects server names, and for SQL Server also host names, into the shared alias list. When
	 * findServers returns null a case-insensitive sorted set is used, so hosts "b" and "A" become
	 * ["A", "b"]. Cancellation is checked before each search. The list is left as it was when both
	 * searches return null.
	 */
	protected void discoverServers(EnumServerType serverType, AutoDiscover autoDiscover, IProgressMonitor monitor)
	{
		if (!monitor.isCanceled() && autoDiscover != null)
		{
			Collection<String> serv = autoDiscover.findServers();
			
			if (serverType == EnumServerType.SQLSERVER && !monitor.isCanceled())
			{
                Collection<String> hosts = autoDiscover.findHosts();
                if (hosts != null)
                {
                    if (serv == null)
                    {
                			serv = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
                    }
                    serv.addAll(hosts);
                }
		    }
			
			if (serv != null)
			{
				this.aliases = new ArrayList<String>(serv);
			}
		}
	}
    
	/**
	 * Stores the connection details of the selected alias in the datasource.
	 * 
	 * @param lookupHostInfo whether the host information of the alias is looked up
	 */
	protected void saveInfoFromSelectedServer(boolean lookupHostInfo)
	{
        // The alias is null when the alias radio is not selected or when the combo shows the
        // no-alias marker. In the text variant it is the field's text, which may be empty.
        final String alias = (this.radioAlias.getSelection()) 
        						? ((this.isUsingAliasCombo) 
        								? ((!this.cboAliases.getText().equals(ETMessages.AliasedDataSourcePage2_11))
        									? this.cboAliases.getText()
        									: null)
        								: this.txtAlias.getText())
        						: null;
        
        // BusyIndicator runs the work at once on the calling thread, showing a busy cursor
        // meanwhile.
        BusyIndicator.showWhile(null, new Runnable()
        {
            @Override
            public void run()
            {
                IETDatasource serviceInfo = null;

                if (alias != null && !StringUtils.isEmpty(alias))
                {
                    // The datasource name and wizard title come from the alias only while this
                    // page is current and the controller reports alias-or-host use, so calls made
                    // while another page is shown do not rename it.
                    if (!alias.equals(ETMessages.AliasedDataSourcePage2_11)
                            && DatasourceRegistrationAliasedPage2.this.getDatasourceController().usingAliasOrHost()
                            && DatasourceRegistrationAliasedPage2.this.isCurrentPage())
                    {
                    	String name = createNewDSName(alias);
                        DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource()
                                .setProperty("DatasourceName", name); //$NON-NLS-1$
                        DatasourceRegistrationAliasedPage2.this.getDatasourceController().setTitle(name);
                    }

                    // DB2 never looks the alias up; its datasource info holds only the alias.
                    if (DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().getServerType().equals(EnumServerType.DB2))
                    {
                        ServerIdentifier identifier = new ServerIdentifier();
                        identifier.getPreConnectionDef().setServerAlias(alias);
                        serviceInfo = new ETDatasourceImpl(identifier);
                    }
                    else
                    {
                        // Without lookup, or when the lookup finds nothing, a datasource built
                        // only from the alias is used, so serviceInfo always has a value from here
                        // on.
                        if (lookupHostInfo)
                        {
	                        serviceInfo = ETExplorerManager.getInstance().getAliasData(
	                                DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().getServerType(),
	                                alias);
                        }
						if (serviceInfo == null)
						{
							ServerIdentifier identifier = new ServerIdentifier();
							identifier.getPreConnectionDef().setServerAlias(alias);
							serviceInfo = new ETDatasourceImpl(identifier);
						}
                    }

                    // The host name is written for every type except DB2 and OS390, which are
                    // instead marked as service-name connections and get their JDBC driver list
                    // rebuilt.
                    if (!DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().getServerType().equals(EnumServerType.DB2)
                    		&& !DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().getServerType().equals(EnumServerType.OS390))
                    {
                        DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource()
                                .setProperty("DBMSComputerName", //$NON-NLS-1$
                                        serviceInfo != null ? serviceInfo.getServerName() : alias);
                    }
                    else
                    {
                        DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().setProperty("IsServiceName", Boolean.TRUE); //$NON-NLS-1$
                        DatasourceRegistrationAliasedPage2.this.getDatasourceController().populateJDBCDriversList();
                    }

                    // Oracle also stores the service name, the service-name flag and the connect
                    // descriptor taken from the alias info.
                    if (DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().getServerType().equals(EnumServerType.ORACLE))
                    {
                        DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().setProperty(
                                "DBMSServerServiceName", //$NON-NLS-1$
                                serviceInfo != null ? serviceInfo.getService() : "");
                        DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource()
                                .setProperty(
                                        "IsServiceName", //$NON-NLS-1$
                                        serviceInfo != null ? serviceInfo.isServiceName() : Boolean.TRUE
                                                .booleanValue());
                        DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().setProperty(
                                "ConnectDescriptor", //$NON-NLS-1$
                                serviceInfo != null ? serviceInfo.getConnectDescriptor() : "");
                    }

                    // SQL Server falls back to a fixed protocol message when the alias info has no
                    // protocol.
                    if (DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().getServerType().equals(EnumServerType.SQLSERVER))
                    {
                        DatasourceRegistrationAliasedPage2.this
                                .getDatasourceController()
                                .getDatasource()
                                .setProperty(
                                        "Protocol", //$NON-NLS-1$
                                        serviceInfo != null && serviceInfo.getProtocol() != null ? serviceInfo.getProtocol() : ETMessages.SQLServerDatasourcePage2_3);
                    }

                    // The port stays empty only without alias info; otherwise String.valueOf turns
                    // the looked-up port into the stored text.
                    String port = "";

                    if (serviceInfo != null)
                    {
                        port = String.valueOf(serviceInfo.getServerPort());
                    }

                    DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().setProperty("ServerAlias", alias); //$NON-NLS-1$
                    DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().setProperty("DBMSComputerPort", port); //$NON-NLS-1$
                }
                else
                {
                    // With no alias, ServerAlias and the host name are cleared, DB2 and Oracle are
                    // set back to service-name mode, and the stored port is left as it was.
                    if (DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().getServerType().equals(EnumServerType.DB2))
                    {
                    	DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().setProperty(
                                "IsServiceName", Boolean.TRUE); //$NON-NLS-1$
                    }
                    
                    if (DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().getServerType().equals(EnumServerType.ORACLE))
                    {
                        DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().setProperty("DBMSServerServiceName", ""); //$NON-NLS-1$
                        DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().setProperty(
                                "IsServiceName", Boolean.TRUE); //$NON-NLS-1$
                    }

                    DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().setProperty("ServerAlias", ""); //$NON-NLS-1$
                    DatasourceRegistrationAliasedPage2.this.getDatasourceController().getDatasource().setProperty("DBMSComputerName", ""); //$NON-NLS-1$
                }
            }
        });        
        
	}
	
	/** {@inheritDoc}
	 */
	@Override
	public void newDBMSSelected(EnumServerType serverType)
	{
        // Set first so the next pageAboutToShow redoes its setup. The layout is refreshed from the
        // stored preference, not the radios, and only when the chosen type is this page's server
        // type.
        this.isNewDBMSSelected = true;
        
        if (serverType.equals(this.getServerType()))
        {
        	this.refreshLayout(false);
        }
        
        super.newDBMSSelected(serverType);
	}

    /**
     * Default: aliases are allowed exactly when the Win32 combo is in use.
     */
    protected boolean canUseAlias()
    {
        return this.isUsingAliasCombo;
    }
	
	/** {@inheritDoc}
	 * 
	 * Releases: this.refreshImage (if not null).
	 */
	@Override
	public void dispose()
    {
		super.dispose();
		
		// refreshImage comes from a shared image cache, which owns it, so only this page's use is
		// released here. It is only set when the combo variant was built.
		if(this.refreshImage != null)
		{
			ETImageManager.getInstance().unregisterImage(this.refreshImage);
		}
	}	
	
	/**
	 * Returns true if alias was the connect type that was used, false if not (or if the information is not available).
	 */
	protected boolean useAlias()
	{
		// When editing a saved datasource, a non-empty ServerAlias decides. Otherwise the dialog
		// settings are read: an explicit radio entry first, parsed with Boolean.valueOf so only
		// "true" in any case counts, then the stored connect type number compared with ALIAS. With
		// neither source the answer is false.
		if (this.getDatasourceController() instanceof DatasourcePropertyController)
		{
			Object alias = this.getDatasourceController().getDatasource().getProperty("ServerAlias"); //$NON-NLS-1$
			if (alias != null && !StringUtils.isEmpty(String.valueOf(alias)))
			{
				return true;
			}
			return false;
		}
		else if(this.getDialogSettings() != null)
        {
        	String prevSelectedRadio = this.getDialogSettings().get("DIALOG_SETTING_RADIO_TYPE"); //$NON-NLS-1$
            if(prevSelectedRadio != null)
            {
                return Boolean.valueOf(prevSelectedRadio).booleanValue();
            }
            else if(this.getDialogSettings().get("DialogSettingConnectType") != null) //$NON-NLS-1$
            {
                DatasourceRegistrationPage2.EnumConnectType connectType = DatasourceRegistrationPage2.EnumConnectType.get(this.getDialogSettings().getInt("DialogSettingConnectType")); //$NON-NLS-1$
                return DatasourceRegistrationPage2.EnumConnectType.ALIAS.equals(connectType);
            }
        }
		
		return false;
	}
	
	/**
	 * Returns true if the generic jdbc information was the last connect type used, false if not (or if the information is not available).
	 */
	protected boolean useGenericJDBC()
	{
        // Always the opposite of useAlias, so a missing preference selects the direct connection.
        return !this.useAlias();
	}
}
