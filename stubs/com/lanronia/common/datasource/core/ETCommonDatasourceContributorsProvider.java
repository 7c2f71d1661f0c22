/*
 * Stand-in for the licence service of the product that hosts this plug-in (not part of this
 * project). Its licence manager licenses no DBMS platform: the registration wizard then lists none.
 */
package com.lanronia.common.datasource.core;

import com.lanronia.dbconnection.EnumServerType;

/**
 * Hands out the datasource licence manager.
 */
public class ETCommonDatasourceContributorsProvider {

	private static final ETCommonDatasourceContributorsProvider PROVIDER = new ETCommonDatasourceContributorsProvider();

	private final DatasourceLicenseManager licenseManager = new DatasourceLicenseManager();

	public static ETCommonDatasourceContributorsProvider getContributorsProvider() {
		return PROVIDER;
	}

	public DatasourceLicenseManager getDatasourceLicenseManager() {
		return licenseManager;
	}

	/**
	 * Answers which DBMS platforms are licensed: without a licence, none is.
	 */
	public static class DatasourceLicenseManager {

		public EnumServerType[] getLicensedPlatforms() {
			return new EnumServerType[0];
		}

		public boolean isPlatformLicensed(EnumServerType serverType) {
			return false;
		}
	}
}
