package com.lanronia.common.datasource.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Access to the active workbench window, from any thread.
 */
public class ETWorkbenchUtil {

	private ETWorkbenchUtil() {
	}

	/**
	 * The active workbench window, or the first window when none is active; null without a
	 * workbench window.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		// A one-element array lets the runnable hand its result back.
		final IWorkbenchWindow[] window = new IWorkbenchWindow[1];
		// syncExec blocks until the runnable has run on the UI thread, so window[0] is set before
		// it is returned.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				window[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// With no active window, for example while none has focus, the first open window
				// is used.
				if (window[0] == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
					window[0] = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
				}
			}
		});
		return window[0];
	}

	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}
}
