/*
 * Collects the server aliases that the explorer's shared server manager auto-discovers for one
 * server type. They come back as a set with duplicates removed.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.util;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.manager.AutoDiscover;

import java.util.HashSet;
import java.util.Set;

public final class DatasourceManagerUtil {

	// prevent instantiation
	private DatasourceManagerUtil() {
	}

	public static Set<String> getDiscoveredAliases(EnumServerType serverType) {

		Set<String> discoveredAliases = new HashSet<String>();
		AutoDiscover autoDiscover = ETExplorerManager.getInstance()
				.getServerManager().getAutoDiscover(serverType);

		try {
			// Any NullPointerException here is swallowed and leaves the set empty. That includes a
			// null auto-discoverer or a null result.
			discoveredAliases.addAll(autoDiscover.findServers());
		} catch (NullPointerException e) {

		}

		return discoveredAliases;
	}

}
