package com.lanronia.common.datasource.explorer.ui.wizards.move;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceSorter;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The class ETMoveToGroupWizardPage adds the following:
 * <pre>
 *     -Tree view to choose an existing Datasource Group.   
 * </pre>
 */
public class ETMoveToGroupWizardPage 
		extends WizardPage 
{
	// The DatasourceNode that will be moved by the user's selections
	private IETDatasourceNode node;

	// The current selected node
    private IETDatasourceNode selectedNode;

    public final static String P_MOVE_DATASOURCE_GROUP_WIZARD_PAGE_ID = "moveDatasourceGroupWizardPage"; //$NON-NLS-1$
    public final static int P_VIEWER_MINIMUM_HEIGHT = 200;
    public final static int P_DEFAULT_VERTICAL_INDENT = 8;
    
    private TreeViewer viewer = null;

    /**
     * Constructor for <b>ETMoveToGroupWizardPage</b>.
     * <br>
     * 
     * @param node
     */    
    public ETMoveToGroupWizardPage(IETDatasourceNode node) 
    {
        super(P_MOVE_DATASOURCE_GROUP_WIZARD_PAGE_ID); 
        this.node = node;

        setTitle(ETMessages.MoveToGroupWizard_0);
        setDescription(ETMessages.MoveToGroupWizardPage_1);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) 
    {
        // Initialize the composite
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));

        generateTreeViewer(composite);
        addListeners();

        setControl(composite);
    }
    
    /**
     * Creates and populates the Tree Viewer.
     * 
     * @param treeParent Composite
     */
    private void generateTreeViewer(Composite treeParent)
    {
        // SINGLE selection means only the first selected element is ever read.
        viewer = new TreeViewer(treeParent, SWT.BORDER | SWT.SINGLE);
        
        // labelProvider is used to define how the nodes are displayed
        viewer.setLabelProvider(new ETMoveLabelProvider());
        
        // contentProvider is used to define what is displayed in the viewer
        viewer.setContentProvider(new ETMoveContentProvider());
        
        // sorter is used to sort the contents of the tree into Alphabetical order
        viewer.setSorter(new ETDatasourceSorter());
        
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        // Keeps the tree at least 200 pixels tall even when the dialog is sized small.
        gridData.minimumHeight = P_VIEWER_MINIMUM_HEIGHT;

        viewer.getTree().setLayoutData(gridData);
  
        // input is set with the DatasourceRoot object, where all of the nodes in the tree find their root
        viewer.setInput(ETRootManager.getInstance().getRoot());

    }
    
    /**
     * Adds the listeners to the tree viewer.
     */
    private void addListeners()
	{
        viewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event) 
            {
                // An empty or non-node selection leaves selectedNode at its previous value.
                IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                
                if (selection.getFirstElement() instanceof IETDatasourceNode)
                {
                    selectedNode = (IETDatasourceNode) selection.getFirstElement();
                }
                // Makes the wizard call canFinish, which runs checkValid and so updates the error
                // message.
                getWizard().getContainer().updateButtons();
            }
        });
	}
    
    /**
     * Validates the selected target group and sets an error message when the
     * node cannot be moved there.
     * 
     * @return boolean TRUE if the node can be moved to the selected node
     */
    public boolean checkValid()
    {
        boolean isValid = false;
        // Checks run in this order and only the first failure's message is shown. With no group
        // chosen yet nothing is valid; moving a node to its current parent is reported before the
        // other checks.
        if (selectedNode == null)
        {
            setErrorMessage(null);
        } else if (node.getParent().equals(selectedNode))
        {
            setErrorMessage(NLS.bind(ETMessages.MoveError_0, selectedNode.getLabel(), node.getLabel()));    
        } else if (nodeIsAncestorOrEqualsSelected())
        {
            setErrorMessage(ETMessages.MoveError_1);
            
        }else if (nodeDuplicatesExistingGroup())
        {
            setErrorMessage(NLS.bind(ETMessages.MoveError_2, selectedNode.getLabel(), node.getLabel()));
            
        }else
        {
            // Clears any message left over from an earlier selection.
            setErrorMessage(null);
            isValid = true;
        }
        
        return isValid;
    }
    
    /**
     * Check if the selected node already contains a group with the same label as the given node.
     * 
     * @return true if such a group exists
     */
    private boolean nodeDuplicatesExistingGroup() 
    {
        if(selectedNode != null)
        {
            for(IETDatasourceNode child : selectedNode.getChildren())
            {
                if(child.getType() == ETDatasourceEnum.DATASOURCE_GROUP)
                {
                    // Names are compared ignoring case, so "Prod" and "prod" count as duplicates.
                    if(child.getLabel().equalsIgnoreCase(node.getLabel()))
                    {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * Check our node to see if it is an ancestor of the selected.
     * 
     * @return true if our node equals the selected node or is one of its ancestors
     */
    private boolean nodeIsAncestorOrEqualsSelected()
    {
    	// check if the nodes are essentially the same
    	if(node.equals(selectedNode))
    	{
    		return true;
    	}
        
        //walks up the selected node ancestry, checking our node against the 
        //parents of the selected until all ancestry is checked or node is a
        //parent of the selected.
        if(selectedNode != null)
        {
            // Starts from the parent because equality with the selected node itself was already
            // checked above.
            IETDatasourceNode ancestor = selectedNode.getParent();
            while(ancestor != null)
            {
                if(ancestor.equals(node))
                {
                    return true;
                }
                ancestor = ancestor.getParent();
            }
        } else
        {
            //if null, it obviously can't be an ancestor.
            return false;
        }
        
        return false;
    }

    /**
     * This returns the selected Node.
     * 
     * @return IETDatasourceNode - selected Datasource Node.
     */
    public IETDatasourceNode getSelectedNode() 
    {
        return selectedNode;
    }
}
