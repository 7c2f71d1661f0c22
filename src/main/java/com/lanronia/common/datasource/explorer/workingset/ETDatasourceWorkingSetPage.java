/*
 * Lets the user name a working set and choose datasource nodes from a checkbox tree, then creates
 * a workbench working set from the checked nodes or updates an existing one. setSelection may be
 * called before or after createControl: before, it only stores the working set, which
 * createControl then applies; after, it applies it at once. Checking a node checks its whole
 * subtree and recomputes the checked and grayed state of each ancestor up to the top level. Edits
 * to the name, the checks or the buttons run validateInput, which sets the page messages and page
 * completion. finish reads the checked elements and either asks the working set manager for a new
 * set or renames the stored one and replaces its elements.
 */
package com.lanronia.common.datasource.explorer.workingset;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceLabelProvider;
import com.lanronia.common.datasource.explorer.ui.views.ETDatasourceSorter;

import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IWorkingSetPage;

public class ETDatasourceWorkingSetPage extends WizardPage implements
		IWorkingSetPage {
	/**
	 * Pixel hints for the tree's GridData, so the tree starts at a usable size however much it
	 * later grows.
	 */
	private static final int SIZING_SELECTION_WIDGET_WIDTH = 50;
	private static final int SIZING_SELECTION_WIDGET_HEIGHT = 200;
	private ETDatasourceCheckBoxTreeViewer tree = null;
	private Text text = null;
	/**
	 * Set by setSelection just before it fills the name field. The modify event from that fill
	 * calls validateInput, which clears the flag and returns without showing messages.
	 */
	private boolean firstCheck = false;
	/**
	 * Null until setSelection or finish runs. While it is null, finish creates a new working set.
	 * While it is set, finish edits that working set, and validateInput accepts its current name
	 * as not a duplicate.
	 */
	private IWorkingSet workingSet = null;

	public ETDatasourceWorkingSetPage() {
		super("datasourceWorkingSetPage", ETMessages.getString("WorkingSetPage.Title"), null); //$NON-NLS-1$ //$NON-NLS-2$
		setDescription( ETMessages.getString("WorkingSetPage.Description") ); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc) @see org.eclipse.ui.dialogs.IWorkingSetPage#finish()
	 */
	public void finish() {
		ArrayList checkedElements = new ArrayList(10);
		Object[] result = tree.getCheckedElements();

		for (int i = 0; i < result.length; i++)
			checkedElements.add(result[i]);

		// The checked elements are cast to IAdaptable, so each node shown in the tree must be
		// adaptable. A new set is created only when no working set was selected; otherwise the
		// selected set is changed in place.
		if (workingSet == null)
			workingSet = PlatformUI.getWorkbench().getWorkingSetManager()
					.createWorkingSet(getWorkingSetName(),
							(IAdaptable[]) checkedElements.toArray(new IAdaptable[checkedElements.size()]));
		else {
			workingSet.setName(getWorkingSetName());
			workingSet.setElements((IAdaptable[]) checkedElements.toArray(new IAdaptable[checkedElements.size()]));
		}
	}

	/*
	 * (non-Javadoc) @see org.eclipse.ui.dialogs.IWorkingSetPage#getSelection()
	 */
	public IWorkingSet getSelection() {
		return workingSet;
	}

	/*
	 * (non-Javadoc) @see
	 * org.eclipse.ui.dialogs.IWorkingSetPage#setSelection(org.eclipse.ui.
	 * IWorkingSet)
	 */
	public void setSelection(IWorkingSet workingSet) {
		if (workingSet == null)
			throw new IllegalArgumentException(ETMessages.getString("WorkingSetPage.NotNullError")); //$NON-NLS-1$
		this.workingSet = workingSet;

		// if called before widgets have been created
		// remember working set and set values during
		// widget creation (see createControl).
		if ((getShell() == null) || (text == null))
			return;

		// avoid that error message is immediately shown
		// after setting working set
		firstCheck = true;

		// Restores the checks before the name is set. setText then fires the modify listener,
		// which uses up the firstCheck flag.
		initializeCheckedState();
		text.setText(workingSet.getName());
	}

	private ETWorkingSetContentProvider createContentProvider() {
	    // Added wrapper class so we can update the datasource count
		return new ETWorkingSetContentProvider();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.
	 * widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Must run before the convertHorizontalDLUsToPixels and convertVerticalDLUsToPixels calls
		// below, because those calls depend on the font metrics it records.
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);

		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		setControl(composite);

		Label label = new Label(composite, SWT.WRAP);
		label.setText(ETMessages.getString("WorkingSetPage.Name")); //$NON-NLS-1$

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		label.setLayoutData(data);

		text = new Text(composite, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);

		text.setLayoutData(data);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});
		text.setFocus();

		label = new Label(composite, SWT.WRAP);
		label.setText(ETMessages.getString("WorkingSetPage.Contents")); //$NON-NLS-1$

		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		label.setLayoutData(data);

		tree = new ETDatasourceCheckBoxTreeViewer(composite);
		// Hash lookup makes the element-to-item lookups fast; getGrayed, setSubtreeChecked and
		// setCheckedElements all rely on those lookups.
		tree.setUseHashlookup(true);

		tree.setContentProvider(createContentProvider());

		// Added custom label provider
		tree.setLabelProvider(new ETDatasourceLabelProvider());
		
		tree.setSorter(new ETDatasourceSorter());
		
		// The content provider's getElements recounts datasources from the root each time it is
		// called, then returns the input's children.
		tree.setInput(ETRootManager.getInstance().getRoot());

		data = new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);

		data.heightHint = SIZING_SELECTION_WIDGET_HEIGHT;
		data.widthHint = SIZING_SELECTION_WIDGET_WIDTH;
		tree.getControl().setLayoutData(data);
		tree.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(final CheckStateChangedEvent event) {
				handleCheckStateChange(event);
			}
		});

		tree.addTreeListener(new ITreeViewerListener() {
			public void treeCollapsed(TreeExpansionEvent event) {
				// do nothing
			}

			// The Runnable is empty, so the wait cursor only flashes while the expansion event is
			// handled. Grayed elements skip even that.
			public void treeExpanded(TreeExpansionEvent event) {
				Object element = event.getElement();
				if (!tree.getGrayed(element)) {
					BusyIndicator.showWhile(getShell().getDisplay(),
							new Runnable() {
								public void run() {
									// empty runnable intended to display the
									// wait cursor
								}
							});
				}
			}
		});

		Composite buttonComposite = new Composite(composite, SWT.NONE);
		layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		buttonComposite.setLayout(layout);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		buttonComposite.setLayoutData(data);

		Button selectAllButton = new Button(buttonComposite, SWT.PUSH);
		selectAllButton.setText(ETMessages.getString("WorkingSetPage.SelectAll")); //$NON-NLS-1$
		selectAllButton.setToolTipText(ETMessages.getString("WorkingSetPage.SelectAllDesc")); //$NON-NLS-1$

		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Example: if the input is a DATASOURCE_ROOT node with children [A, B], only A's
				// subtree is checked and B stays unchecked. Any other input is checked whole.
				Object input = tree.getInput();

				// Do not allow framework to select root to prevent REPOMANAGER from
				// being selected as well
				if ( input instanceof IETDatasourceNode )
				{
					IETDatasourceNode node = (IETDatasourceNode)input;
					if ( node.getType() == ETDatasourceEnum.DATASOURCE_ROOT &&
							node.getChildren() != null && !node.getChildren().isEmpty() &&
							node.getChildren().get( 0 ) != null )
						input = node.getChildren().get( 0 );
				}
				
				tree.setSubtreeChecked(input, true);
				validateInput();
			}
		});

		setButtonLayoutData(selectAllButton);

		Button deselectAllButton = new Button(buttonComposite, SWT.PUSH);
		deselectAllButton.setText(ETMessages.getString("WorkingSetPage.DeselectAll")); //$NON-NLS-1$
		deselectAllButton.setToolTipText(ETMessages.getString("WorkingSetPage.DeselectAllDesc")); //$NON-NLS-1$
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tree.setCheckedElements(new Object[0]);
				validateInput();
			}
		});

		setButtonLayoutData(deselectAllButton);

		// Applies a working set that setSelection stored before the widgets existed.
		initializeCheckedState();
		if (workingSet != null)
			text.setText(workingSet.getName());

		// initial validation
		setPageComplete(false);
		Dialog.applyDialogFont(composite);
	}

	/**
	 * The order matters. The element's gray is cleared first, then its subtree follows the new
	 * state, then the ancestors are recomputed from their children. The work runs under a wait
	 * cursor because checking a subtree can create many items.
	 */
	private void handleCheckStateChange(final CheckStateChangedEvent event) {
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
			public void run() {
				Object element = event.getElement();
				boolean state = event.getChecked();

				tree.setGrayed(element, false);
				tree.setSubtreeChecked(element, state);
				tree.setParentsCheckedGrayed(element, state);

				validateInput();
			}
		});
	}

	private String getWorkingSetName() {
		return text.getText();
	}

	// checks the name and the selection and updates the page messages
	private void validateInput() {
		String errorMessage = null;
		String infoMessage = null;
		String newText = text.getText();

		// The whitespace test comes before the firstCheck test, so a padded name is reported even
		// right after setSelection.
		if (!newText.equals(newText.trim()))
			errorMessage = ETMessages.getString("WorkingSetPage.NoWhiteSpaces"); //$NON-NLS-1$

		else if (firstCheck) {
			firstCheck = false;
			return;
		}

		if (newText.equals("")) //$NON-NLS-1$
			errorMessage = ETMessages.getString("WorkingSetPage.NoEmptyName"); //$NON-NLS-1$

		IWorkingSet[] workingSets = null;

		// The duplicate scan is skipped when an error already exists or when the name still equals
		// the edited working set's name.
		if (errorMessage == null && (workingSet == null || !newText.equals(workingSet.getName()))) {
			workingSets = PlatformUI.getWorkbench().getWorkingSetManager().getWorkingSets();

			for (int i = 0; i < workingSets.length; i++) {
				if (newText.equals(workingSets[i].getName())) {
					errorMessage = ETMessages.getString("WorkingSetPage.DuplicateName"); //$NON-NLS-1$
				}
			}
		}

		// infoMessage is always null at this point, so this reduces to checking whether any
		// element is checked.
		if (infoMessage == null && tree.getCheckedElements().length == 0) {
			infoMessage = ETMessages.getString("WorkingSetPage.NoSelection"); //$NON-NLS-1$
		}

		setMessage(infoMessage, IMessageProvider.INFORMATION);
		setErrorMessage(errorMessage);

		setPageComplete(errorMessage == null);
	}

	/**
	 * setCheckedElements checks only the stored elements. The walk that follows grays each checked
	 * item that has a mix of checked and unchecked children.
	 */
	private void initializeCheckedState() {
		if (workingSet != null) {
			IAdaptable[] elements = workingSet.getElements();
			tree.setCheckedElements(elements);
			TreeItem[] rootItems = tree.getTree().getItems();

			for (TreeItem rootItem : rootItems) {
				setCheckState(rootItem);
			}
		}
	}

	/**
	 * Recurses only into checked items. The subtree under an unchecked item is never visited, and
	 * its gray state is left unchanged.
	 */
	private void setCheckState(TreeItem item) {
		if (item.getChecked()) {
			boolean hasCheckedChild = false;
			boolean hasUncheckedChild = false;

			TreeItem[] children = item.getItems();

			for (int j = 0; j < children.length; j++) {
				TreeItem curr = children[j];
				// A child counts as unchecked if it is unchecked or grayed. Example: a checked
				// item whose children are [checked, unchecked] becomes grayed. If all its children
				// are checked and none is grayed, the item is not grayed. If it has no children,
				// it is not grayed.
				hasCheckedChild |= curr.getChecked();
				hasUncheckedChild |= !curr.getChecked() ? true :
					curr.getGrayed() ? true : false;
				setCheckState(curr);
			}

			item.setGrayed(hasCheckedChild && hasUncheckedChild);
		}
	}

	/**
	 * Adds upward propagation of check state, which the checkbox tree viewer it extends does not
	 * provide.
	 */
	private class ETDatasourceCheckBoxTreeViewer extends CheckboxTreeViewer {
		public ETDatasourceCheckBoxTreeViewer(Composite composite) {
			super(composite);
		}

		/**
		 * A parent becomes checked if any child is checked. It becomes grayed if it is checked and
		 * some child is unchecked or grayed. The method then repeats for the grandparent, and a
		 * null item at the top level ends the recursion.
		 */
		private void updateParentItems(TreeItem item) {
			if (item != null) {
				Item[] children = getChildren(item);
				boolean containsCheckedTreeItem = false;
				boolean grayed = false;

				for (int i = 0; i < children.length; i++) {
					TreeItem curr = (TreeItem) children[i];
					containsCheckedTreeItem |= curr.getChecked();
					grayed |= !curr.getChecked() ? true :
						curr.getGrayed() ? true : false;
				}

				item.setChecked(containsCheckedTreeItem);
				item.setGrayed(containsCheckedTreeItem && grayed ? true : false);
				updateParentItems(item.getParentItem());
			}
		}

		public boolean setParentsCheckedGrayed(Object element, boolean state) {
			Assert.isNotNull(element);

			// Returns the widget for the element, creating items if needed, without expanding it.
			// Returns false when the element has no tree item.
			Widget item = internalExpand(element, false);

			if (item instanceof TreeItem) {
				// Starts from the parent because the caller has already set the element's own
				// state.
				TreeItem parentItem = ((TreeItem) item).getParentItem();
				updateParentItems(parentItem);
				return true;
			}
			return false;
		}
	}
}
