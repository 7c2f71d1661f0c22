/*
 * Deletes each datasource node in a given collection through ETExplorerManager as a job, skipping
 * entries that are not datasource nodes. performAction advances the progress monitor once per
 * element, checks a cancel flag set by onActionCancelled before each element, and records the
 * nodes it deleted, which getNodesToDelete returns. Per-node ActionFailedExceptions are collected
 * instead of stopping the loop. At the end they are thrown together as a
 * MultipleActionsFailedException, which generateErrorStatus turns into a MultiStatus with one
 * child per message.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.Activator;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.common.datasource.manager.jobs.ETEasyJob;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;

class RemoveMultipleJob extends ETEasyJob
{
	/** The log instance for this class. */
	private static Log log = ETLogFactory.getLog(Activator.getDefault(), RemoveMultipleJob.class);

	/**
	 * Raw collection: elements of any type may appear and are filtered in performAction.
	 */
	private Collection selection = null;
	/**
	 * Set by onActionCancelled and reset at the start of each performAction.
	 */
	private boolean hasToStop;
	/**
	 * Null until performAction runs, then rebuilt on each run; it holds only nodes whose delete
	 * succeeded, even when the job ends by throwing.
	 */
	private Collection<IETDatasourceNode> nodesToDelete = null; 
	
	public RemoveMultipleJob(String name, Composite shell, Collection selection)
	{
		super(name, shell, System.currentTimeMillis(), null);
		this.progressMonitor = new NullProgressMonitor();
		this.selection = selection;
	}

	public Collection<IETDatasourceNode> getNodesToDelete()
	{
		return nodesToDelete;
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.common.datasource.manager.jobs.ETEasyJob#onActionCancelled()
	 */
	@Override
	public void onActionCancelled()
	{
		this.hasToStop = true;
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.common.datasource.manager.jobs.ETEasyJob#performAction(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void performAction(IProgressMonitor progressMonitor) throws Exception
	{
		// The total work is selection.size(), and worked(1) runs for every element reached,
		// skipped ones included: four elements with one folder still advance the monitor four
		// units.
		progressMonitor.beginTask(getName(), selection.size());
		hasToStop = false;
		nodesToDelete = new ArrayList<IETDatasourceNode>();
		Collection<String> errorMessages = new ArrayList<String>();
		
		for (Object o : selection)
		{
			// Cancellation takes effect only between elements; a delete already under way
			// finishes.
			if (this.hasToStop)
			{
				break;
			}

			progressMonitor.worked(1);
			
			if (!(o instanceof IETDatasourceNode))
			{
				continue;
			}

			IETDatasourceNode node = (IETDatasourceNode)o;
			progressMonitor.subTask(node.getLabel());

			try
			{
				// Folders and other node types are skipped without recording an error.
				if (node.getType() != ETDatasourceEnum.DATASOURCE)
				{
					continue;
				}
				
				// delete datasource
				deleteDataSource(node);

				// add the node to the nodes to delete
				nodesToDelete.add(node);
			}
			catch(ActionFailedException afe)
			{
				// Collected and reported together, through generateErrorStatus, once the loop ends
				errorMessages.add(afe.getMessage());
			}
		}
	
		// done is called before the throw, so the monitor is closed even when some deletes failed.
		progressMonitor.done();
		if (!errorMessages.isEmpty())
		{
			throw new MultipleActionsFailedException(ETMessages.ETMultipleFailureMessage, errorMessages);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.common.datasource.manager.jobs.ETEasyJob#generateErrorStatus(java.lang.Throwable)
	 */
	@Override
	protected IStatus generateErrorStatus(Throwable t)
	{
		IStatus status = null;
		
		if (t instanceof MultipleActionsFailedException)
		{
			MultipleActionsFailedException e = (MultipleActionsFailedException)t;
			// The top-level status uses the exception's short message with ERROR severity, and the
			// children hold the collected messages.
			MultiStatus ms = new MultiStatus("com.lanronia.common.datasource.explorer", IStatus.ERROR, t.getLocalizedMessage(), t); //$NON-NLS-1$
			
			for (String msg : e.getErrorMessages())
			{
				ms.add(new Status(IStatus.ERROR, "com.lanronia.common.datasource.explorer", IStatus.ERROR, msg, null)); //$NON-NLS-1$
			}
			
			status = ms;
		}
		else 
		{
			// Any other throwable gets ETEasyJob's default status.
			status = super.generateErrorStatus(t);
		}
		
		return status;
	}
	
	private void deleteDataSource(IETDatasourceNode datasourceNode) throws ActionFailedException
	{
		IETDatasource datasource = (IETDatasource)datasourceNode.getData();
		
		// A false return becomes an exception naming the node's label, which performAction
		// collects.
		if (!ETExplorerManager.getInstance().deleteDatasource(datasource) )
		{
			// Datasource deletion failed
			throw new ActionFailedException(ETMessages.ETGeneralFailureMessage + ETMessages.ETDatasourceUnRegisterAction_4 + datasourceNode.getLabel());
		}
		
		// Reached only after a successful delete.
		log.info(ETMessages.ETDBExplorerView_19 + " " + datasourceNode.getLabel());
	}
}
