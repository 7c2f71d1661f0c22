/*
 * Wraps a commons-logging Log: debug, info, trace and warn pass straight through, while error and
 * fatal also record an ERROR status in the plug-in's Eclipse log when one was given. The overloads
 * taking notifyUser then show the message in an error dialog titled with the plug-in id.
 */
package com.lanronia.common.datasource.logging;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * A commons-logging Log that also writes errors to the plug-in's Eclipse log and can show them to
 * the user.
 */
public class ETLog implements Log {

	private final Log log;

	/**
	 * Null when the plug-in had not started; errors then reach only the commons-logging log.
	 */
	private final ILog pluginLog;

	private final String pluginId;

	public ETLog(Log log, ILog pluginLog, String pluginId) {
		this.log = log;
		this.pluginLog = pluginLog;
		this.pluginId = pluginId;
	}

	/**
	 * Logs the error and, when notifyUser is true, shows it in an error dialog.
	 */
	public void error(Object message, boolean notifyUser) {
		error(message, null, notifyUser);
	}

	public void error(Object message, Throwable t, boolean notifyUser) {
		error(message, t);
		if (notifyUser) {
			final String text = String.valueOf(message);
			// syncExec runs the dialog on the UI thread and blocks the caller until the dialog is
			// closed, so this works from worker threads too.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(Display.getDefault().getActiveShell(), pluginId, text);
				}
			});
		}
	}

	public void error(Object message) {
		error(message, (Throwable) null);
	}

	public void error(Object message, Throwable t) {
		log.error(message, t);
		if (pluginLog != null) {
			// The status carries the throwable too, so the Eclipse log keeps its stack trace.
			pluginLog.log(new Status(IStatus.ERROR, pluginId, String.valueOf(message), t));
		}
	}

	/**
	 * Fatal messages are handled as errors, so they also reach the Eclipse log.
	 */
	public void fatal(Object message) {
		error(message);
	}

	public void fatal(Object message, Throwable t) {
		error(message, t);
	}

	public void debug(Object message) {
		log.debug(message);
	}

	public void debug(Object message, Throwable t) {
		log.debug(message, t);
	}

	public void info(Object message) {
		log.info(message);
	}

	public void info(Object message, Throwable t) {
		log.info(message, t);
	}

	public void trace(Object message) {
		log.trace(message);
	}

	public void trace(Object message, Throwable t) {
		log.trace(message, t);
	}

	public void warn(Object message) {
		log.warn(message);
	}

	public void warn(Object message, Throwable t) {
		log.warn(message, t);
	}

	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	public boolean isErrorEnabled() {
		return log.isErrorEnabled();
	}

	public boolean isFatalEnabled() {
		return log.isFatalEnabled();
	}

	public boolean isInfoEnabled() {
		return log.isInfoEnabled();
	}

	public boolean isTraceEnabled() {
		return log.isTraceEnabled();
	}

	public boolean isWarnEnabled() {
		return log.isWarnEnabled();
	}
}
