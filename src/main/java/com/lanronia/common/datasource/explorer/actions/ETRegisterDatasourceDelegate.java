/*
 * Opens the datasource registration dialog from a workbench window action. The window given to
 * init is used when present, otherwise the active workbench window. The dialog is created and
 * opened inside the progress service's runInUI, under a scheduling rule that reports conflicts
 * only with itself. Failures from that run are logged, not shown to the user.
 */
package com.lanronia.common.datasource.explorer.actions;

import com.lanronia.common.datasource.explorer.Activator;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.manager.ETRegistrationManager;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.manager.IETRegistrationManager;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ETRegisterDatasourceDelegate implements IWorkbenchWindowActionDelegate {

	/**
	 * Set by init; while it is still null, run falls back to the active workbench window.
	 */
	private IWorkbenchWindow window;	
	private static Log log = ETLogFactory.getLog(Activator.getDefault(), ETRegisterDatasourceDelegate.class);

	

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
		//set up a final reference for the inner class
		final IWorkbenchWindow workbenchWindow;
		if(window == null){
			workbenchWindow = ETWorkbenchUtil.getActiveWorkbenchWindow();
		} else {
			workbenchWindow = window;
		}
		
		try {
			workbenchWindow.getWorkbench().getProgressService()
					.runInUI(workbenchWindow, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException {

						// A fresh manager is created per run, so no dialog state carries over
						// between invocations.
						IETRegistrationManager registrationManager = new ETRegistrationManager();
						if (registrationManager != null) {
							registrationManager
									.createDatasourceDialog(workbenchWindow
											.getShell());
							registrationManager.openDatasourceDialog();
						}					
					}
				  },
					new ISchedulingRule() {
							// A new rule instance is passed on each run, and its own checks report
							// containment and conflict only with that same instance.
							public boolean contains(ISchedulingRule rule) {
 								  if (rule == this) { 
									  return true; 
								  }
 
								  return false; 
							}
 
							public boolean isConflicting(ISchedulingRule rule) {
								  if (rule == this) { 
									  return true; 
								  }

								  return false; 
							}
 
				       });
		} catch (InvocationTargetException e) {
			// The wrapped exception's message is logged together with the wrapper; nothing is
			// logged when there is no target exception.
			if(e.getTargetException()!=null){
				log.error(e.getTargetException().getLocalizedMessage(),e);
			}
		} catch (InterruptedException e) {
			log.error(e.getLocalizedMessage(),e);
		}

	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
		
	}
}
