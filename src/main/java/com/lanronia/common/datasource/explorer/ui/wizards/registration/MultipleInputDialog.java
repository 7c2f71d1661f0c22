/*
 * Collects labelled input fields before the dialog opens, builds a two-column form of labels and
 * controls from them, and returns each entered value keyed by its label after OK. The add methods
 * only queue FieldSummary records. createDialogArea turns each queued TEXT, COMBO or BROWSE record
 * into widgets and registers the widget in controlList. For each field that must not be empty, it
 * also adds a Validator and a modify listener. validateFields runs the validators and enables OK
 * only when all of them pass, and okPressed copies the widget text into valueMap for getValue and
 * getStringValue to read after the dialog closes.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import com.lanronia.common.datasource.explorer.Activator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MultipleInputDialog extends Dialog {

	/**
	 * Queued field specs. createDialogArea sets this list to null once the widgets exist, so every
	 * add method must be called before the dialog is opened.
	 */
	protected List<FieldSummary> fieldList = new ArrayList<FieldSummary>();
	/**
	 * Input widgets in creation order. Each one stores its label under FIELD_NAME, and okPressed
	 * uses that label as its key.
	 */
	protected List<Control> controlList = new ArrayList<Control>();
	protected List<Validator> validators = new ArrayList<Validator>();
	/**
	 * Keys are the field labels, so when two fields share a label only the later field's value is
	 * kept here.
	 */
	protected Map<Object, String> valueMap = new HashMap<Object, String>();
	private String title;
	/**
	 * Key under which each input widget stores its label through setData.
	 */
	protected static final String FIELD_NAME = "FIELD_NAME";

	protected static final int TEXT = 100;
	protected static final int COMBO = 101;
	protected static final int BROWSE = 102;
	protected static final int VARIABLE = 103;

	public MultipleInputDialog(Shell shell, String title) {
		super(shell);
		this.title = title;
		// Adds SWT.RESIZE to the default shell style so the user can resize the form.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// validateFields looks up the OK button, which exists only after super.createButtonBar
		// returns, so calling it here sets the first OK state from the initial values.
		Control control = super.createButtonBar(parent);
		validateFields();
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout glayout = new GridLayout(2, false);
		glayout.marginHeight = convertVerticalDLUsToPixels(7);
		glayout.marginWidth = convertHorizontalDLUsToPixels(7);
		glayout.verticalSpacing = convertVerticalDLUsToPixels(4);
		glayout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		composite.setLayout(glayout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		// A width hint of about 60 average characters keeps the form from shrinking to the width
		// of its labels.
		gd.widthHint = convertWidthInCharsToPixels(60);
		composite.setLayoutData(gd);

		// A queued type with no case below creates no widgets.
		for (FieldSummary fs : fieldList) {
			switch (fs.type) {
			case TEXT:
				createTextField(composite, fs.name, fs.initialValue, fs.allowsEmpty, fs.readOnly, fs.setFocus);
				break;
			case COMBO:
				createComboField(composite, fs.name, fs.initialValue, fs.allValues, fs.allowsEmpty, fs.readOnly,
						fs.enabled, fs.setFocus);
				break;
			case BROWSE:
				createBrowseField(composite, fs.name, fs.initialValue, fs.allowsEmpty);
				break;
			}
		}
		fieldList = null;
		Dialog.applyDialogFont(composite);
		return composite;
	}

	public void addBrowseField(String name, String initialValue, boolean allowsEmpty) {
		fieldList.add(new FieldSummary(MultipleInputDialog.BROWSE, name, initialValue, allowsEmpty));
	}

	public void addTextField(String name, String value, boolean allowsEmpty, boolean readOnly, boolean setFocus) {
		fieldList.add(new FieldSummary(MultipleInputDialog.TEXT, name, value, allowsEmpty, readOnly, setFocus));
	}

	public void addComboField(String name, String initialValue, List<String> allValues, boolean allowsEmpty,
			boolean readOnly, boolean enabled, boolean setFocus) {
		fieldList.add(new FieldSummary(MultipleInputDialog.COMBO, name, initialValue, allValues, allowsEmpty, readOnly,
				enabled, setFocus));
	}

	public void addTextField(String name, String initialValue, boolean allowsEmpty) {
		addTextField(name, initialValue, allowsEmpty, false, false);
	}

	public void addVariablesField(String name, String initialValue, boolean allowsEmpty) {
		fieldList.add(new FieldSummary(MultipleInputDialog.VARIABLE, name, initialValue, allowsEmpty));
	}

	protected void createTextField(Composite composite, String labelString, String initialValue, boolean allowsEmpty,
			boolean readOnly, boolean setFocus) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(labelString);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		label.setLayoutData(data);

		// READ_ONLY is or-ed in only on request; SWT.NONE adds no style bits.
		final Text text = new Text(composite, SWT.SINGLE | SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.NONE));
		data = new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(data);
		text.setData(MultipleInputDialog.FIELD_NAME, labelString);
		label.setSize(label.getSize().x, text.getSize().y);

		// The initial text is set before the modify listener is attached, so setting it does not
		// call validateFields before the OK button exists.
		if (initialValue != null) {
			text.setText(initialValue);
		}

		if (!allowsEmpty) {
			validators.add(new Validator() {
				@Override
				public boolean validate() {
					String str = text.getText();
					// Passes only when the text has a non-blank character and is at most 100
					// characters long. For example, "  " fails, "abc" passes and a 101-character
					// value fails.
					if (str.trim().length() > 0 && str.length() <= 100) {
						return true;
					} else {
						return false;
					}
				}
			});
			text.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					validateFields();
				}
			});
		}
		if (setFocus) {
			text.setFocus();
			text.selectAll();
		}
		controlList.add(text);
	}

	protected void createComboField(Composite composite, String labelString, String initialValue, List<String> allValues,
			boolean allowsEmpty, boolean readOnly, boolean enabled, boolean setFocus) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(labelString);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		label.setLayoutData(data);

		final Combo combo = new Combo(composite, SWT.SINGLE | SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.NONE));
		data = new GridData(GridData.FILL_HORIZONTAL);
		combo.setLayoutData(data);
		combo.setData(MultipleInputDialog.FIELD_NAME, labelString);
		combo.setEnabled(enabled);

		// If initialValue is not in allValues it is inserted first and selected. For items [a, b]
		// and initial value c, the combo shows [c, a, b] with index 0 selected.
		int sel = 0;
		String[] values = new String[allValues.size()];
		combo.setItems(allValues.toArray(values));
		sel = combo.indexOf(initialValue);
		if (sel == -1) {
			combo.add(initialValue, 0);
			sel = 0;
		}
		combo.select(sel);

		if (!allowsEmpty) {
			validators.add(new Validator() {
				@Override
				public boolean validate() {
					String str = combo.getText();
					if (str.trim().length() > 0 && str.length() <= 100) {
						return true;
					} else {
						return false;
					}
				}
			});
			combo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					validateFields();
				}
			});
		}
		if (setFocus) {
			combo.setFocus();
		}
		controlList.add(combo);
	}

	protected void createBrowseField(Composite composite, String labelString, String initialValue,
			boolean allowsEmpty) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(labelString);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		Composite browseComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		browseComposite.setLayout(layout);
		browseComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Text text = new Text(browseComposite, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		text.setLayoutData(data);
		text.setData(MultipleInputDialog.FIELD_NAME, labelString);
		label.setSize(label.getSize().x, text.getSize().y);

		if (initialValue != null) {
			text.setText(initialValue);
		}

		if (!allowsEmpty) {
			validators.add(new Validator() {
				@Override
				public boolean validate() {
					// Only the exact empty string fails here, so unlike text and combo fields, a
					// whitespace-only or very long path passes.
					return !text.getText().equals("");
				}
			});
			text.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					validateFields();
				}
			});
		}

		// createButton also adds a column to the composite's grid layout
		createButton(browseComposite, IDialogConstants.IGNORE_ID, "&Browse...", false)
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						DirectoryDialog dialog = new DirectoryDialog(getShell());
						dialog.setMessage("Select a file:");
						String currentPath = text.getText();
						// The current path seeds the chooser only when it is non-blank and exists
						// on disk; otherwise the chooser opens at its default location.
						if (!currentPath.trim().equals("") && new File(currentPath).exists()) {
							dialog.setFilterPath(currentPath);
						}
						String selectedDirectory = dialog.open();
						// A cancelled chooser returns null and leaves the field as it was. A
						// chosen path fires the modify listener, and with it revalidation when a
						// listener is attached.
						if (selectedDirectory != null) {
							text.setText(selectedDirectory);
						}
					}
				});
		controlList.add(text);
	}

	/**
	 * Base validator that always passes. The field builders override validate in anonymous
	 * subclasses that each read their own widget.
	 */
	protected class Validator {
		boolean validate() {
			return true;
		}
	}

	/**
	 * Holds the settings of one queued field until createDialogArea builds it.
	 */
	protected class FieldSummary {
		/** int representing the control type (ie TEXT, BROWSE, etc) */
		private int type;
		/** the name/label of the filed */
		private String name;
		/** the initial value to set in the input text field */
		private String initialValue;
		/** all values used to populate the combo oblect */
		private List<String> allValues;
		/** whether an empty input is to be considered valid or not */
		private boolean allowsEmpty;
		/** Whether the text field is editable or not. */
		private boolean readOnly;
		/** whether the combo field is clickable or not */
		private boolean enabled;
		/** boolean indicating whether the focus should be set to this field */
		private boolean setFocus;

		public FieldSummary(int type, String name, String value, boolean empty) {
			// The shorter constructors set readOnly and setFocus to false, enabled to true and
			// allValues to null, so only addComboField supplies a value list.
			this(type, name, value, empty, false /* readOnly */, false /* no setFocus */);
		}

		public FieldSummary(int type, String name, String value, boolean empty, boolean readOnly, boolean setFocus) {
			this(type, name, value, null, empty, readOnly, true, setFocus);
		}

		public FieldSummary(int type, String name, String initialValue, List<String> allValues, boolean allowsEmpty,
				boolean readOnly, boolean enabled, boolean setFocus) {
			this.type = type;
			this.name = name;
			this.initialValue = initialValue;
			this.allValues = allValues;
			this.allowsEmpty = allowsEmpty;
			this.readOnly = readOnly;
			this.enabled = enabled;
			this.setFocus = setFocus;
		}
	}

	@Override
	protected void okPressed() {
		// Only Text and Combo widgets are read. Browse fields register their inner Text, so their
		// path is captured too.
		for (Control c : controlList) {
			if (c instanceof Text) {
				valueMap.put(c.getData(MultipleInputDialog.FIELD_NAME), ((Text) c).getText());
			} else if (c instanceof Combo) {
				valueMap.put(c.getData(MultipleInputDialog.FIELD_NAME), ((Combo) c).getText());
			}
		}
		controlList = null;
		super.okPressed();
	}

	/**
	 * Returns null for a label that is not in the form, or when the dialog was not closed with OK.
	 */
	public Object getValue(String key) {
		return valueMap.get(key);
	}

	public String getStringValue(String key) {
		return (String) getValue(key);
	}

	public void validateFields() {

		// Stops at the first validator that fails. With no validators, OK is enabled.
		for (Validator v : validators) {
			if (!v.validate()) {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
				return;
			}
		}
		getButton(IDialogConstants.OK_ID).setEnabled(true);
	}

	/**
	 * Answer the dialog settings section name used to store persisted
	 * settings for this dialog.
	 *
	 * @return java.lang.String
	 */
	private String getDialogSettingsSectionName() {
		return "";
	}

	/**
	 * Answer the IDialogSettings object used to store dialog specific settings
	 * for this dialog.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		// Looks up this dialog's section in the plug-in's dialog settings and creates it on first
		// use. JFace uses the returned section to persist the dialog's size and position.
		IDialogSettings workbenchSettings = Activator.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection(getDialogSettingsSectionName());
		if (section == null) {
			section = workbenchSettings.addNewSection(getDialogSettingsSectionName());
		}
		return section;
	}
}
