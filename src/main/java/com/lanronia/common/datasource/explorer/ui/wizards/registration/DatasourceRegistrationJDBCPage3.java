package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import com.lanronia.common.datasource.explorer.ui.wizards.registration.controller.IDatasourceController;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Part 3 of the Datasource Wizard used to add a new Datasource node.
 * This page shows the custom options group.
 */
public class DatasourceRegistrationJDBCPage3 
        extends AbstractDatasourceRegistrationWizardPage 
{	
    /**
     * Creates wizard page.
     * 
     * @param controller DatasourceController
     */
    public DatasourceRegistrationJDBCPage3(IDatasourceController controller) 
    {
    	// "Page3" is the page name the wizard uses to identify this page.
    	super("Page3", 
    	ETMessages.DataSourcePage3_1, //$NON-NLS-1$
    	ETMessages.DataSourcePage3_2, //$NON-NLS-1$
    	controller);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) 
    {
        // Initialize the composite
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The composite is registered as the page control before its children are built.
        setControl(composite);

		    // Build the section
		    addCustomOptionsGroup(composite);
		
		    // Runs after the options group is built so the dialog font also reaches those new
		    // controls.
		    Dialog.applyDialogFont(parent);
    }
    
    /**
     * Nothing needs preparing before this page is shown.
     */
    protected void pageAboutToShow() 
    {
             
    }
}
