package com.lanronia.common.datasource.ui.dialogs;

import com.lanronia.dbconnection.ui.DataSourceUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the name of a bookmark. Besides the given validator's checks, a name that another
 * bookmark already has is refused.
 */
public class ETAddBookmarkDialog extends InputDialog {

	/** The names of the saved bookmarks, read from the bookmarks file on first use. */
	private static Set<String> data;

	public ETAddBookmarkDialog(Shell parentShell, String title, String message, String initialName,
			final IInputValidator validator) {
		super(parentShell, title, message, initialName, new IInputValidator() {
			public String isValid(String newText) {
				String error = validator != null ? validator.isValid(newText) : null;
				// The given validator's error takes precedence. Otherwise the name is checked
				// against the in-memory set of names.
				if (error == null && getData().contains(newText)) {
					error = ETMessages.ETAddBookmarkDialog_duplicate;
				}
				return error;
			}
		});
	}

	private static synchronized Set<String> getData() {
		// If reading fails, the set stays empty and the file is not read again.
		if (data == null) {
			data = new HashSet<String>();
			File file = new File(DataSourceUtil.getBookMarksPath(), "filename.txt"); //$NON-NLS-1$
			try {
				if (file.exists()) {
					// The file is read with the platform's default charset.
					for (String line : Files.readAllLines(file.toPath(), Charset.defaultCharset())) {
						// A line is name->rest, and the name is the text before the first arrow:
						// "prod->x" gives "prod".
						int arrow = line.indexOf("->"); //$NON-NLS-1$
						// arrow > 0 skips lines with no arrow and lines that start with one, which
						// give no name.
						if (arrow > 0) {
							data.add(line.substring(0, arrow));
						}
					}
				}
			} catch (IOException e) {
				// no bookmarks can be read: none are known
			}
		}
		return data;
	}

	public static synchronized void addToData(String name) {
		getData().add(name);
	}

	public static synchronized void removeFromData(String name) {
		getData().remove(name);
	}

	@Override
	protected void okPressed() {
		// Recorded before closing, so later dialogs refuse the same name.
		addToData(getValue());
		super.okPressed();
	}

	/**
	 * The name entered.
	 */
	public String getName() {
		return getValue();
	}
}
