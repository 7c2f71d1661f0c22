/*
 * Runs a one-page wizard that moves a given datasource node under a group chosen in the page's
 * tree. addPages creates the page, and canFinish and getSelectedNode then read from it, so both
 * rely on addPages having run first.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.move;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;

/**
 * The wizard for moving a node into a Datasource group.
 */
public class ETMoveToGroupWizard 
		extends Wizard 
		implements IWizard
{
	private IETDatasourceNode node;
	private ETMoveToGroupWizardPage page = null;
	
	/**
	 * Create the Move Group wizard.
	 * @param node
	 */
	public ETMoveToGroupWizard(IETDatasourceNode node) 
	{
		super();
		this.node = node;
		
		setWindowTitle(ETMessages.MoveToGroupWizard_0);
		
		this.setDefaultPageImageDescriptor(ETImageManager.getInstance()
                .getPluginImageDescriptor("icons/DatasourceGroupWizardIcon.png")); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	@Override
	public boolean canFinish()
	{
		// Delegates to the page, whose checkValid also sets or clears the error message shown in
		// the wizard.
		return page.checkValid();
	}
	
	private IETDatasourceNode getSelectedNode()
	{
		return page.getSelectedNode();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() 
	{
		page = new ETMoveToGroupWizardPage(node);
		addPage(page);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() 
	{
		if (node != getSelectedNode())
		{
			ETDatasourceNodeUtils.getInstance().moveNode(node, getSelectedNode());
			// After moveNode, refreshTree updates the explorer so it shows the node under its new
			// group.
			ETDatasourceNodeUtils.getInstance().refreshTree();
		}
		return true;
	}
}
