/*
 * Builds the datasource explorer as a common navigator view: it creates the tree viewer, keeps the
 * toolbar's create-group action in step with the selection, and supplies a context menu. In
 * createPartControl, view decorators may first wrap the parent composite. The superclass then
 * creates the viewer through createCommonViewer, and the popup menu is wired to it. The menu is
 * rebuilt on every show by fillContextMenu: a hand-built set of group actions when nothing is
 * selected, and navigator extension actions otherwise. Decorators also take part in adapter lookup
 * and disposal, and save-as goes to the first saving service contributed through an extension
 * point that allows it.
 */
package com.lanronia.common.datasource.explorer.ui.views;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.Activator;
import com.lanronia.common.datasource.explorer.actions.ETCreateDataSourceGroupAction;
import com.lanronia.common.datasource.explorer.actions.ETDatasourceCopyAction;
import com.lanronia.common.datasource.explorer.actions.ETDatasourceCutAction;
import com.lanronia.common.datasource.explorer.actions.ETDatasourcePasteAction;
import com.lanronia.common.datasource.explorer.actions.ETMoveToGroupAction;
import com.lanronia.common.datasource.explorer.actions.ETRefreshAction;
import com.lanronia.common.datasource.explorer.actions.ETRemoveGroupAction;
import com.lanronia.common.datasource.explorer.actions.ETRenameGroupDatasourceAction;
import com.lanronia.common.datasource.explorer.contrib.ETDecoratorManager;
import com.lanronia.common.datasource.explorer.contrib.IETDatasourceExplorerSavingServiceContrib;
import com.lanronia.common.datasource.explorer.contrib.IETDatasourceViewDecorator;
import com.lanronia.common.datasource.explorer.dnd.ETDatasourceClipBoardManager;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.explorer.support.ETNameValidator;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.explorer.ui.tree.ETNodeFactory;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.manager.ETRegistrationManager;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.manager.IETRegistrationManager;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;
import com.lanronia.common.datasource.ui.dialogs.ETDatasourceGroupDialog;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ServerFolder;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * This is the main DB Explorer view
 */
public class ETDatasourceExplorerView extends CommonNavigator {

	/**
	 * Records errors from the datasource registration dialog run and from creating saving service
	 * extensions.
	 */
	private static final Log LOG = ETLogFactory.getLog(Activator.getDefault(), ETDatasourceExplorerView.class);
	
	public static final String VIEW_ID = "com.lanronia.common.datasource.explorer.dataSourceExplorer";
	
	/**
	 * Assigned in createCommonViewer and returned by getAdapter for TreeViewer requests that
	 * neither the superclass nor a decorator answers; null until the viewer is created.
	 */
	private ETDatasourceExplorerTree datasourceTree;
	/** The properties action of the last menu shown with nothing selected; it listens to the tree. */
	private PropertyDialogAction emptySelectionPropertiesAction;
	/**
	 * Attribute name passed to createExecutableExtension when a saving service is instantiated.
	 */
	public static final String ATTR_CLASS= "class"; //$NON-NLS-1$
	/**
	 * Extension point queried by getActiveSavingServiceProvider on every save-as check.
	 */
	public static final String SAVING_SERVICE_PROVIDER_EXT_POINT_ID = "com.lanronia.common.datasource.explorer.dataSourceExplorerSavingServiceProvider";

	/**
	 * Replaces the default viewer with the datasource tree, using the view site's id,
	 * multi-selection and both scroll bars.
	 */
	@Override
	protected CommonViewer createCommonViewer(Composite aParent) {
		datasourceTree = new ETDatasourceExplorerTree(getViewSite().getId(), aParent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
	    // Listeners are attached here, before the viewer is returned, so the selection handling
	    // and decorator hooks are in place before the superclass continues building the part.
	    initListeners(datasourceTree);
	    return datasourceTree;
	}
	
	/**
	 * Adds one selection listener that turns the toolbar's create-group action on or off, then
	 * lets each view decorator hook into the viewer.
	 */
	@Override
	protected void initListeners(TreeViewer aViewer){
		super.initListeners(aViewer);
		final TreeViewer viewer = aViewer;
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // The action is enabled only if every selected element is an IETDatasourceNode;
                // for an empty selection the loop never runs, so it stays enabled. Example: two
                // datasource nodes plus one non-node element disables it at the third element.
                for (Iterator iter = ((TreeSelection) viewer.getSelection()).iterator(); iter.hasNext();) {
                    Object element = iter.next();
                    if (!(element instanceof IETDatasourceNode)) {
                        setCreateDataSourceGroupDisabled();
                        return;
                    }
                }
                setCreateDataSourceGroupEnabled();
            }
            private void setCreateDataSourceGroupEnabled(){
                setCreateDataSourceGroupActionEnabled(true);
            }
            private void setCreateDataSourceGroupDisabled(){
                setCreateDataSourceGroupActionEnabled(false);
            }
            // Changes only the first toolbar item whose action is an
            // ETCreateDataSourceGroupAction; if that action has not yet been added by
            // createPartControl, nothing changes.
            private void setCreateDataSourceGroupActionEnabled(boolean enabled){
                IContributionItem[] contributionItems = getViewSite().getActionBars().getToolBarManager().getItems();
                for (int i = 0; i < contributionItems.length; i++) {
                    if (contributionItems[i] instanceof ActionContributionItem) {
                        if (((ActionContributionItem) contributionItems[i]).getAction() instanceof ETCreateDataSourceGroupAction) {
                            ((ActionContributionItem) contributionItems[i]).getAction().setEnabled(enabled);
                            break;
                        }
                    } 
                }
            }
		});	
		for (IETDatasourceViewDecorator decorator : ETDecoratorManager.getInstance().getViewDecorators()) {
			decorator.hookIntoTree(viewer);
		}
	}	
		
	public void createPartControl(Composite aParent) {
		
		Composite parent = aParent;
		
		 // Call decorators to put the tree inside something other than SWT panel (or do something similar).
        for (IETDatasourceViewDecorator decorator : ETDecoratorManager.getInstance().getViewDecorators(true)) {
            parent = decorator.decorateView(parent, this);
        }
        
        // Creates the viewer through createCommonViewer; this must come before the menu wiring
        // below, which reads getCommonViewer.
        super.createPartControl(parent);  
        
     // Create menu manager.	
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each display, so fillContextMenu always rebuilds it from the
		// current selection rather than adding to stale items.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});

		// Create context menu.
		Menu contextMenu = menuMgr.createContextMenu(getCommonViewer().getTree());
		getCommonViewer().getTree().setMenu(contextMenu);

		// Register menu for extension.
		IWorkbenchPartSite partSite = getSite();
		// Registering the menu with the site lets other plug-ins contribute items to it.
		partSite.registerContextMenu(menuMgr, getCommonViewer());
		
		// Make selection available.
		partSite.setSelectionProvider(getCommonViewer());

		// The toolbar's create group action, which the selection listener enables and disables.
		getViewSite().getActionBars().getToolBarManager().add(new ETCreateDataSourceGroupAction());

	}
	
	/**
	 * With nothing selected, builds a fixed menu around the tree's top node; with a selection, the
	 * menu comes from the navigator action service.
	 */
	protected void fillContextMenu(IMenuManager aMenu) {
		IStructuredSelection selection = (IStructuredSelection) getCommonViewer().getSelection();
		if (selection.isEmpty()) {
			ActionGroup actionGroup = new ActionGroup() {
				
				@Override
				public void fillContextMenu(IMenuManager aMenu) {
					// The empty-selection menu acts on the top tree node rather than on a
					// selection, and stays empty when there is no top node.
					Object node = ETDatasourceNodeUtils.getInstance().getTopTreeNode();
						if (node != null) {
							// isNode is taken from the original top node, before it may be
							// replaced by its parent. When the node is not the display root, the
							// parent becomes the target for paste and group creation.
							boolean isNode = node instanceof IETDatasourceNode;
							if(node instanceof IETDatasourceNode){
								if(!ETRootManager.getInstance().isDisplayRoot(node)){
									node = ((IETDatasourceNode)node).getParent();
								}
							}
							//create actions
							ETDatasourceCutAction cutAction = new ETDatasourceCutAction();
							IWorkbenchWindow window =  PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							ISharedImages sharedImages= window.getWorkbench().getSharedImages();
							cutAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
							cutAction.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT_DISABLED));
							cutAction.setText(ETMessages.ETDatasourceExplorerView_0);
							// Cut and copy have nothing to act on without a selection, so they are
							// always shown disabled here.
							cutAction.setEnabled(false);
							
							ETDatasourceCopyAction copyAction = new ETDatasourceCopyAction();
							copyAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
							copyAction.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
							copyAction.setText(ETMessages.ETDatasourceExplorerView_1);
							copyAction.setEnabled(false);
							
							ETDatasourcePasteAction pasteAction = new ETDatasourcePasteAction();
							pasteAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
							pasteAction.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
							pasteAction.setText(ETMessages.ETDatasourceExplorerView_2);
							// Paste starts enabled only for a datasource node and is then
							// narrowed: it is disabled when both clipboard lists are empty.
							pasteAction.setEnabled(isNode);
							// A cut node disables paste if it is the target or a direct child of
							// it. Among copied nodes, only groups are checked this way. Example: a
							// copied plain datasource whose parent is the target leaves paste
							// enabled, but a copied group with that parent disables it.
							if(ETDatasourceClipBoardManager.getInstance().getCutList().size()!=0 || ETDatasourceClipBoardManager.getInstance().getCopyList().size()!=0){
								Iterator<IETDatasourceNode> iterator = ETDatasourceClipBoardManager.getInstance().getCutList().iterator();
								while (iterator.hasNext()) {
									IETDatasourceNode next = iterator.next();
									if(next.equals(node) || next.getParent().equals(node)){
										pasteAction.setEnabled(false);		
									}
								}
								iterator=ETDatasourceClipBoardManager.getInstance().getCopyList().iterator();
								while (iterator.hasNext()) {
									IETDatasourceNode next = iterator.next();
									if(next.getType().equals(ETDatasourceEnum.DATASOURCE_GROUP)){
										if(next.equals(node) || next.getParent().equals(node)){
											pasteAction.setEnabled(false);		
										}
									}		
								}
							}else{
								pasteAction.setEnabled(false);
							}
							
							ETRemoveGroupAction removeGroupAction = new ETRemoveGroupAction();
							removeGroupAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
							removeGroupAction.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
							removeGroupAction.setText(ETMessages.ETDatasourceExplorerView_3);
							removeGroupAction.setEnabled(false);
				
							ETRenameGroupDatasourceAction renameAction = new ETRenameGroupDatasourceAction();
							renameAction.setText(ETMessages.ETDatasourceExplorerView_4);
							renameAction.setEnabled(false);
							renameAction.setImageDescriptor(ETImageManager.getInstance().getPluginImageDescriptor(Activator.getDefault(), "icons/rename_group.gif"));
							
							ETMoveToGroupAction moveAction = new ETMoveToGroupAction();
							moveAction.setText(ETMessages.ETDatasourceExplorerView_5);
							moveAction.setImageDescriptor(ETImageManager.getInstance().getPluginImageDescriptor(Activator.getDefault(), "icons/move_group.gif"));
							moveAction.setEnabled(false);
							
							ETRefreshAction refreshAction = new ETRefreshAction();
							refreshAction.setText(ETMessages.ETDatasourceExplorerView_6);
							refreshAction.setImageDescriptor(ETImageManager.getInstance().getPluginImageDescriptor(Activator.getDefault(), "icons/refresh.gif"));
							refreshAction.setEnabled(isNode);
							
							// The properties action below is bound to the tree kept by
							// ETDatasourceNodeUtils, and its shell comes from that tree's control.
							TreeViewer treeViewer = ETDatasourceNodeUtils.getInstance().getTree();
							// The properties action is built from the shared tree, not from this
							// view's viewer, and stays disabled with no selection. The one of the
							// previous menu stops listening to the tree.
							if (emptySelectionPropertiesAction != null) {
								emptySelectionPropertiesAction.dispose();
							}
							PropertyDialogAction propertiesAction = new PropertyDialogAction(new SameShellProvider(treeViewer.getControl().getShell()), treeViewer);
							emptySelectionPropertiesAction = propertiesAction;
							propertiesAction.setText(ETMessages.ETDatasourceExplorerView_10);
							propertiesAction.setEnabled(false);
							
							// The register and create-group entries are added directly to the
							// menu, ahead of the "additions" group, and only when the target is a
							// datasource group.
							if(isNode){
								if (((IETDatasourceNode) node).getType().equals(ETDatasourceEnum.DATASOURCE_GROUP)){
									Action registerDatasourceAction = new Action(){
										@Override
										public void run() {
											try {
													// Creating and opening the registration dialog run
													// in the UI thread under the progress service. The
													// scheduling rule passed conflicts only with itself.
													window.getWorkbench().getProgressService().runInUI(window, new IRunnableWithProgress() {
													public void run(final IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
														IETRegistrationManager regManager = new ETRegistrationManager();				
														regManager.createDatasourceDialog(window.getShell());
														regManager.openDatasourceDialog();
													}
												}, new ISchedulingRule(){
													public boolean contains(ISchedulingRule aRule) {
														if(aRule == this){
															return true;
														}
														return false;
													}
													public boolean isConflicting(ISchedulingRule aRule) {
														if(aRule == this){
															return true;
														}
														return false;
													}
												});
											} catch (InvocationTargetException e) {
												// An InvocationTargetException is logged only when
												// it carries a target exception; otherwise it is
												// dropped silently.
												if(e.getTargetException()!=null){
													LOG.error(e.getTargetException().getLocalizedMessage(), e);
												}
											} catch (InterruptedException e) {
												LOG.error(e.getLocalizedMessage(), e);
											}																			
										}
										// Text and image are supplied by overriding the getters,
										// so they are looked up on each call rather than stored in
										// the action.
										@Override
										public String getText() {
											return ETMessages.ETDatasourceExplorerView_12;
										}
										
										@Override
										public ImageDescriptor getImageDescriptor() {
											return ETImageManager.getInstance().getPluginImageDescriptor(Activator.getDefault(), "icons/register_datasource.gif");
										}									
									};
									aMenu.add(registerDatasourceAction);
									
									Action createGroupAction = new Action(){
										@Override
										public void run() {
											// The target is re-read when the action runs, not
											// captured from menu time, with the same parent
											// substitution as the menu; a top node that is not a
											// datasource node aborts.
											Object item = ETDatasourceNodeUtils.getInstance().getTopTreeNode();
											if (item == null || !(item instanceof IETDatasourceNode)){
												return;
											}
											if(!ETRootManager.getInstance().isDisplayRoot(item)){
												item = ((IETDatasourceNode)item).getParent();
											}
											IETDatasourceNode parent = (IETDatasourceNode)item;
											// Only a node whose data is a ServerFolder can receive
											// a new group; anything else ends the action with no
											// message.
											if(parent.getData() == null || !(parent.getData() instanceof ServerFolder)){
												return;
											} 
											ETDatasourceGroupDialog dialog = new ETDatasourceGroupDialog(
																ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(),
																ETMessages.ETDatasourceExplorerView_13, ETMessages.ETDatasourceExplorerView_14, ETMessages.ETDatasourceExplorerView_18, 
																new ETNameValidator(null, parent, false));
											// The dialog's validator checks the name against the
											// parent node; cancelling the dialog does nothing.
											if (dialog.open()==Dialog.OK){
												String name = dialog.getName();
												ServerFolder folder = null;
												try{
													// The folder is created through the server manager
													// first. Both a DuplicateNameException and a null
													// result show the same error and leave the tree
													// untouched.
													folder = ETExplorerManager.getInstance().getServerManager().
																createServerFolder((ServerFolder) parent.getData(), name);
												}catch(DuplicateNameException dne){
													MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), ETMessages.ETDatasourceExplorerView_16, ETMessages.ETDatasourceExplorerView_17);
													return;
												}
												if(folder != null){
													// The tree model is updated to match: the new group
													// node is linked to the parent in both directions,
													// then the parent is refreshed.
													IETDatasourceNode node = ETNodeFactory.getInstance().createDatasourceGroupNode(name, folder);
													node.setParent(parent);
													parent.addChild(node);
													ETDatasourceNodeUtils.getInstance().refreshNode(parent, false);
												}else{
													MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), ETMessages.ETDatasourceExplorerView_16, ETMessages.ETDatasourceExplorerView_17);
												}
											}
										}
										@Override
										public String getText(){
											return ETMessages.ETDatasourceExplorerView_15;
										}
										
										@Override
										public ImageDescriptor getImageDescriptor() {
											return ETImageManager.getInstance().getPluginImageDescriptor(Activator.getDefault(), "icons/new_datasource_group.png");
										}
									};
									aMenu.add(createGroupAction);
								}
							}
							// The remaining actions are appended to the "additions" group in the
							// order listed; the separators are added to the menu directly, not to
							// that group.
							aMenu.add(new GroupMarker("additions"));
							aMenu.appendToGroup("additions", renameAction);
							aMenu.appendToGroup("additions", removeGroupAction);
							aMenu.add(new Separator());
							aMenu.appendToGroup("additions", refreshAction);
							aMenu.add(new Separator());
							aMenu.appendToGroup("additions", cutAction);
							aMenu.appendToGroup("additions", copyAction);
							aMenu.appendToGroup("additions", pasteAction);
							aMenu.add(new Separator());
							aMenu.appendToGroup("additions", propertiesAction);
			
							// Call super class to fill menu.
							super.fillContextMenu(aMenu);
						} 			
				}
			};
			// The empty selection is set as context only while the group fills the menu, then
			// cleared.
			actionGroup.setContext(new ActionContext(selection));
			actionGroup.fillContextMenu(aMenu);
			actionGroup.setContext(null);
		} else {
			// Pass menu along to menu extensions (action provider).
			getNavigatorActionService().fillContextMenu(aMenu);
		}
	}
	
	/**
	 * Sets the view's title tool tip to the given text
	 */
	public void setExplorerToolTip(String aToolTip) {
		setTitleToolTip(aToolTip);
	}
	
	/**
	 * Returns the default tool tip text for any element but a working set input, which keeps the
	 * tool tip the content provider set for it
	 * @see org.eclipse.ui.navigator.CommonNavigator#getFrameToolTipText(java.lang.Object)
	 */
	public String getFrameToolTipText(Object aElement) {
		if (aElement instanceof IWorkingSet) {
			return getTitleToolTip();
		}
		return ETMessages.DefaultToolTip; // $NON-NLS-1$
	}
	
	@Override
	public void dispose() {
    	// Every decorator is disposed before the superclass releases the view.
    	for (IETDatasourceViewDecorator decorator : ETDecoratorManager.getInstance().getViewDecorators()) {
            decorator.dispose();
        }	    
    	
    	super.dispose();
	}
	
	/**
	 * Lookup order: the superclass first, then each decorator in turn, then a TreeViewer request
	 * falls back to datasourceTree; anything else yields null.
	 */
	@Override
	public Object getAdapter(Class adapter){
		Object result = super.getAdapter(adapter);
        if (result != null) {
            return result;
        }

        // The decorators can override CommonNavigator behavior by supplying their own implementations
        // of getAdapter() and returning non-null values.
        for (IETDatasourceViewDecorator decorator : ETDecoratorManager.getInstance().getViewDecorators()) {
            result = decorator.getAdapter(adapter);
            if (result != null) {
                return result;
            }
        }
        
        if(adapter.equals(TreeViewer.class)){
        	return datasourceTree;
        }
        return null;		
	}
		
	/**
	 * Does nothing when no contributed saving service currently allows save-as.
	 */
	public void doSaveAs(){
		final IETDatasourceExplorerSavingServiceContrib activeSavingServiceProvider = getActiveSavingServiceProvider();
		if (activeSavingServiceProvider != null) {
			activeSavingServiceProvider.doSaveAs();
		}
	}
	
	/**
	 * Each call instantiates the contributed services afresh through
	 * getActiveSavingServiceProvider.
	 */
	public boolean isSaveAsAllowed(){
		final IETDatasourceExplorerSavingServiceContrib activeSavingServiceProvider = getActiveSavingServiceProvider();
		if (activeSavingServiceProvider != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first contributed saving service whose isSaveAsAllowed is true, or null when the
	 * extension point is missing or none allows it.
	 */
	private IETDatasourceExplorerSavingServiceContrib getActiveSavingServiceProvider() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extPoint = registry.getExtensionPoint(SAVING_SERVICE_PROVIDER_EXT_POINT_ID);
	
		IExtension [] extensions = extPoint != null ? extPoint.getExtensions() : null;
		if (extensions != null){
			for (int j = 0; j < extensions.length; j++) {
	
				// Only the first configuration element of each extension is used to create its
				// service.
				IConfigurationElement [] configurationElements = 
							extensions[j].getConfigurationElements();
	
				try {
					IETDatasourceExplorerSavingServiceContrib savingService = (IETDatasourceExplorerSavingServiceContrib) 
							configurationElements[0].createExecutableExtension(ATTR_CLASS);
					if(savingService == null){
						continue;
					}
					if(savingService.isSaveAsAllowed()){
						return savingService;
					}				
				} catch (CoreException e) {
					// A service that fails to instantiate is logged and skipped, and the search
					// moves on to the next extension.
					LOG.error(e.getLocalizedMessage(), e);
				}
			}
		}
		return null;
	}

	public void selectReveal(ISelection aSelection) {
		CommonViewer commViewer = getCommonViewer();
		
        // Selects and reveals the given elements; does nothing before the viewer exists.
        if (commViewer != null)
        	commViewer.setSelection(aSelection, true);
        
	}


	
}
