package com.lanronia.common.datasource.explorer.tests;

import com.lanronia.common.datasource.explorer.ui.wizards.registration.DatasourceRegistrationWizard;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.IDBMSSelectionListener;
import com.lanronia.dbconnection.EnumServerType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/** Drives the registration wizard and its dialogs through their widgets. */
final class WizardSupport {

	private WizardSupport() {
	}

	/**
	 * Opens the wizard in a non-blocking WizardDialog. Page 1 lists the DBMS types the licence check
	 * allows, which is none: showing page 1 then ends in its own "Index out of bounds", which the
	 * menu entries log; the dialog's pages are built by then.
	 */
	static void open(WizardDialog dialog) {
		dialog.setBlockOnOpen(false);
		try {
			dialog.open();
		} catch (IllegalArgumentException pageOneListsNoDbms) {
			// the code's own behaviour behind the licence check
		}
	}

	/**
	 * Behind the licence check: what page 1 does once a DBMS row is chosen (the type and page 1's name
	 * go into the datasource, every DBMS selection listener hears of the type, InterBase asks for a
	 * connection test), then Next to that type's page 2.
	 */
	static IWizardPage chooseDbms(WizardDialog dialog, DatasourceRegistrationWizard wizard, EnumServerType type) {
		wizard.getDatasource().setServerType(type);
		wizard.getDatasource().setProperty("DatasourceName", text(wizard.getStartingPage().getControl(), "Data source name:").getText());
		for (IWizardPage page : wizard.getPages()) {
			if (page instanceof IDBMSSelectionListener) {
				((IDBMSSelectionListener) page).newDBMSSelected(type);
			}
		}
		wizard.newDBMSSelected(type);
		wizard.getDatasource().setShouldTestConnection(type == EnumServerType.INTERBASE);
		press(button(dialog.getShell(), "Next >"));
		return dialog.getCurrentPage();
	}

	static Shell workbenchShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	static List<Control> controls(Control root) {
		List<Control> all = new ArrayList<Control>();
		all.add(root);
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				all.addAll(controls(child));
			}
		}
		return all;
	}

	/** The first Text or Combo after the label with that text. */
	static Control field(Control root, String label) {
		boolean found = false;
		for (Control c : controls(root)) {
			if (c instanceof Label && label.equals(((Label) c).getText())) {
				found = true;
			} else if (found && (c instanceof Text || c instanceof Combo)) {
				return c;
			}
		}
		throw new AssertionError("no field after label " + label);
	}

	static Text text(Control root, String label) {
		return (Text) field(root, label);
	}

	static Button button(Control root, String text) {
		for (Control c : controls(root)) {
			if (c instanceof Button && text.equals(((Button) c).getText().replace("&", ""))) {
				return (Button) c;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Clicks the button: a radio button is selected (its selected siblings cleared), a check button toggled. */
	static void press(Button button) {
		int style = button.getStyle();
		if ((style & SWT.RADIO) != 0) {
			for (Control sibling : button.getParent().getChildren()) {
				if (sibling != button && sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0
						&& ((Button) sibling).getSelection()) {
					((Button) sibling).setSelection(false);
					sibling.notifyListeners(SWT.Selection, new Event());
				}
			}
			button.setSelection(true);
		} else if ((style & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	static void select(Combo combo, String item) {
		int index = combo.indexOf(item);
		if (index < 0) {
			throw new AssertionError("no " + item + " in " + Arrays.asList(combo.getItems()));
		}
		combo.select(index);
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/** The texts of the labels in the shell, one a line. */
	static String texts(Shell shell) {
		StringBuilder sb = new StringBuilder();
		for (Control c : controls(shell)) {
			if (c instanceof Label && ((Label) c).getText().length() > 0) {
				sb.append(((Label) c).getText()).append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * Runs the action; the first new shell it opens (a modal dialog, whose open() blocks) is handed to
	 * the handler from the dialog's own event loop. The shell is closed if the handler leaves it open
	 * or fails; a failure is thrown here.
	 */
	static void onNextShell(final Consumer<Shell> handler, Runnable action) {
		final Display display = Display.getCurrent();
		final List<Shell> before = Arrays.asList(display.getShells());
		final Throwable[] failure = new Throwable[1];
		final boolean[] handled = new boolean[1];
		Runnable poll = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!before.contains(shell) && shell.isVisible()) {
						handled[0] = true;
						try {
							handler.accept(shell);
						} catch (Throwable t) {
							failure[0] = t;
						}
						if (!shell.isDisposed()) {
							shell.close();
						}
						return;
					}
				}
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, poll);
		try {
			action.run();
		} finally {
			display.timerExec(-1, poll);
		}
		if (failure[0] instanceof RuntimeException) {
			throw (RuntimeException) failure[0];
		} else if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		if (!handled[0]) {
			throw new AssertionError("no dialog opened");
		}
	}

	/** Runs the action, answers the message box it opens with the button, and returns the box's texts. */
	static String answer(final String buttonText, Runnable action) {
		final StringBuilder texts = new StringBuilder();
		onNextShell(shell -> {
			texts.append(texts(shell));
			press(button(shell, buttonText));
		}, action);
		return texts.toString();
	}
}
