package com.lanronia.common.datasource.explorer.ui.views;

import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.contrib.ETDecoratorManager;
import com.lanronia.common.datasource.explorer.contrib.ETExplorerToolTipDecorator;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.explorer.workingset.ETDatasourceWorkingSetFilter;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.IAggregateWorkingSet;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkingSet;

/**
 * This provides the tree for the datasource explorer.
 */
public class ETDatasourceContentProvider implements ITreeContentProvider  {

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof IETDatasourceNode) {
            // Returns a fresh array built from the node's children, so the caller cannot change
            // the node's list through it.
            return ((IETDatasourceNode)parentElement).getChildren().toArray();
        }
        // Elements that are not datasource nodes are shown as leaves.
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof IETDatasourceNode) {
            return ((IETDatasourceNode)element).getParent();
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof IETDatasourceNode) {
            // Answers from the node's current child list, without building an array.
            return !((IETDatasourceNode)element).getChildren().isEmpty();
        }
        return false;
    }

    @Override
    public void dispose() {
    }

    @Override
    public Object[] getElements(Object inputElement) {
        
        //working sets can be set to the viewer as input -- need to ignore the input
        if (inputElement == null || inputElement instanceof IWorkspaceRoot || inputElement instanceof IWorkingSet || inputElement instanceof IPersistableElement) {
            // A null, workspace root, working set or persistable input falls back to the
            // datasource root, so the viewer always lists the root's children rather than the
            // input's.
            inputElement = ETRootManager.getInstance().getRoot();
        }
        return getChildren(inputElement);
    }

    /**
     * Set the working set filter for the workingset on the given viewer
     */
    private void setWorkingSetFilter(Viewer viewer, IWorkingSet workingSet)
    {
        ETDatasourceWorkingSetFilter filter  = getFilter(viewer);
        if (filter != null)
            filter.setWorkingSet(workingSet);
    }

    
    /**
     * Return the WorkingSetFilter on the viewer passed in
     */
    private ETDatasourceWorkingSetFilter getFilter(Viewer viewer)
    {
        TreeViewer treeViewer = null;
        if (viewer instanceof IAdaptable) {
            treeViewer = ((IAdaptable)viewer).getAdapter(TreeViewer.class);
            // Assumes the adapter lookup returns a TreeViewer; a viewer that is adaptable but
            // returns null here would fail on getFilters.
            ViewerFilter[] filters = treeViewer.getFilters();
            for (int i = 0; i < filters.length; i++) {
                ViewerFilter filter = filters[i];
                // The first working set filter found is the one used; any later ones on the viewer
                // are left as they are.
                if (filter instanceof ETDatasourceWorkingSetFilter) {
                    return (ETDatasourceWorkingSetFilter)filter;                    
                }
            }
        }
        return null;
    }
    
    /**
     * Check if the input has changed and if we need to set working sets
     * for the view, and update the tooltip as well
     * 
     * @param viewer The viewer
     * @param oldInput Old working set 
     * @param newInput New working set
     */
    private void updateWorkingSetContent(Viewer viewer, Object oldInput, Object newInput)
    {
        // need to get the toolTip decorator for updates
        ETExplorerToolTipDecorator toolTipDecorator = (ETExplorerToolTipDecorator) ETDecoratorManager.getInstance().getViewDecorator(ETExplorerToolTipDecorator.decoratorID);

        // The old working set is cleared before the new one is applied, so switching to a plain
        // input leaves no stale filter behind.
        if (oldInput instanceof IWorkingSet)
            setWorkingSetFilter(viewer, null);

        // could have a working set (with aggregate children) or a plain
        // resource
        if (newInput instanceof IWorkingSet)
        {
            IWorkingSet workingSet = (IWorkingSet) newInput;
            // When the viewer has no working set filter, this call does nothing, but the tooltip
            // below is still updated.
            setWorkingSetFilter(viewer, workingSet);
            // The navigator hands one chosen working set over wrapped in an aggregate of one.
            if (workingSet.isAggregateWorkingSet() && ((IAggregateWorkingSet) workingSet).getComponents().length == 1)
                workingSet = ((IAggregateWorkingSet) workingSet).getComponents()[0];

            // need to set the tooltip to be the name of the working set only if it isnt an aggregateworkingset
            if (workingSet.isAggregateWorkingSet())
                toolTipDecorator.setToolTip(ETMessages.MultipleWorkingSetsToolTip);
            else
                toolTipDecorator.setToolTip(ETMessages.WorkingSetToolTip + " " + workingSet.getName()); //$NON-NLS-1$
        }
        else
        {
            // remove the tooltip
            toolTipDecorator.setToolTip(null);
        }
    }
    
	/**
	 * Refresh the datasource byte size indicators if needed
	 * @param viewer
	 */
	private void refreshSizeIndicators(Viewer viewer)
	{
		// Size indicators are refreshed only for tree viewers; other viewers are skipped.
		if (viewer instanceof TreeViewer) {
			ETDatasourceNodeUtils.getInstance().refreshSizeIndicators((TreeViewer) viewer);
		}
		
	}
    
    /**
     * Filter and tooltip are updated before the size query, so the query runs on the viewer with
     * its new working set applied.
     */
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // see if we need to attach the workingset filters to our viewer
        updateWorkingSetContent(viewer, oldInput, newInput);
        
		// Query the size of the datasource nodes if the size indicators
		// are enabled
		refreshSizeIndicators(viewer);
    }

}
