package com.lanronia.common.datasource.explorer.ui.wizards.registration.property;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * The following class is a property page showing the name, path and type
 * of a datasource explorer node
 */
public class ETNodeInfoPage extends PropertyPage {
	
	/**
	 * Prefixed to every label, so a root-level node "A" yields "/A" and its child "B" yields
	 * "/A/B".
	 */
	private static final String PATH_SEPERATOR = "/"; //$NON-NLS-1$

	private static final String NAME_TITLE = ETMessages.ETNodeInfoPage_0;
	private static final String PATH_TITLE = ETMessages.ETNodeInfoPage_1;
	private static final String TYPE_TITLE = ETMessages.ETNodeInfoPage_2;
	
	/**
	 * Builds the path from the root's child down to this node; the root's own label never appears
	 * unless the node itself is the root.
	 */
	private static String getPath(IETDatasourceNode node) {
		
		StringBuffer sb = new StringBuffer();
		sb.append(PATH_SEPERATOR + node.getLabel());
		
		// Nodes won't have a path if they are the root 
		// a.k.a "Datasource Explorer" node
		if (node.getType().equals(ETDatasourceEnum.DATASOURCE_ROOT))
			return sb.toString();
		
		// Not the root; build the path upward until we hit the root 
		// or we hit a null node
		IETDatasourceNode ancestor = node.getParent();
		
		// Each ancestor is inserted at the front, so the walk upward still produces a top-down
		// path.
		while (ancestor != null && (!ancestor.getType().equals(ETDatasourceEnum.DATASOURCE_ROOT))) {
			sb.insert(0, PATH_SEPERATOR + ancestor.getLabel());
			ancestor = ancestor.getParent();
		}
		
		return sb.toString();
	}
	
	/**
	 * Falls back to the generic type text for a null node or any type other than datasource or
	 * group.
	 */
	private static String getType(IETDatasourceNode node) {
		if (node != null) {
			if (node.getType().equals(ETDatasourceEnum.DATASOURCE))
				return ETMessages.ETNodeInfoPage_4;
			if (node.getType().equals(ETDatasourceEnum.DATASOURCE_GROUP))
				return ETMessages.ETNodeInfoPage_5;
		}
		// don't want to return null
		return ETMessages.ETNodeInfoPage_3;
	}
	
	/**
	 * The page is a name/path/type section followed by a horizontal separator.
	 */
	protected Control createContents(Composite parent) {
		Composite superComposite = new Composite(parent, SWT.NONE);
		superComposite.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		gd.grabExcessHorizontalSpace = true;
		superComposite.setLayoutData(gd);

		addFirstSection(superComposite);
		addSeparator(superComposite);
		
		return superComposite;
	}

	
	private void addFirstSection(Composite parent) {
		
		Composite composite = createDefaultComposite(parent);
		
		// Assumes the page is only registered for datasource nodes; any other element fails this
		// cast.
		IETDatasourceNode node = (IETDatasourceNode) getElement();
		
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(NAME_TITLE);
		// Read-only Text rather than Label so the user can select and copy the values.
		Text nameValue = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		nameValue.setText(node.getLabel());
		
		Label pathLabel = new Label(composite, SWT.NONE);
		pathLabel.setText(PATH_TITLE);
		Text pathValue = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		pathValue.setText(getPath(node));
		
		Label typeLabel = new Label(composite, SWT.NONE);
		typeLabel.setText(TYPE_TITLE);
		Text typeValue = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		typeValue.setText(getType(node));
	}

	/**
	 * Creates a separator that is used to describe a logical grouping
	 * 
	 * @param parent the parent composite
	 */
	private void addSeparator(Composite parent) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);

		GridData grData = new GridData();
		grData.horizontalAlignment = SWT.FILL;
		grData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(grData);
	}
	
	/**
	 * Creates a default composite that will be used as a logical grouping on
	 * the property page
	 * 
	 * @param parent -
	 *            the Composite that the composite will be put on
	 * @return Composite - the composite that was created
	 */
	private Composite createDefaultComposite(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		return composite;
	}

	protected void performDefaults() {
		super.performDefaults();
	}
	
	public boolean performOk() {
		return super.performOk();
	}
	
	public void createControl(Composite parent)
	{
		super.createControl(parent);
		// Applied after the controls exist so the dialog font reaches every child widget.
		Dialog.applyDialogFont(getControl());
	}
}
