package com.lanronia.common.datasource.logging;

import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Plugin;

/**
 * Makes the ETLog of a class of a plug-in.
 */
public class ETLogFactory {

	private ETLogFactory() {
	}

	/**
	 * The plug-in may be null (before it has started); errors then go to commons-logging only.
	 */
	public static ETLog getLog(Plugin plugin, Class<?> clazz) {
		// Without a plug-in, the class name is used as the id in statuses and dialog titles.
		return new ETLog(LogFactory.getLog(clazz), plugin != null ? plugin.getLog() : null,
				plugin != null ? plugin.getBundle().getSymbolicName() : clazz.getName());
	}
}
