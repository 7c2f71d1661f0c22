/*
 * Holds the localized strings for this package's registration pages as public static fields. When
 * the class initializes, NLS.initializeMessages loads the bundle named after this class and
 * assigns each entry to the static String field of the same name.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.dbms;

import org.eclipse.osgi.util.NLS;

/**
 * Class used to define NLS properties used by this package.
 * 
 */
@SuppressWarnings("nls")
public final class ETMessages extends NLS {
	/**
	 * The fully qualified class name makes NLS look for an ETMessages properties file in this
	 * class's own package.
	 */
	private static final String BUNDLE_NAME = ETMessages.class.getName();

	/**
	 * Field names must match the bundle keys exactly. Some values, such as the SQL Server protocol
	 * names, are stored in datasource properties and compared against them, so changing their text
	 * changes what is stored and matched.
	 */
	public static String AliasedDataSourcePage2_0;
	public static String AliasedDataSourcePage2_1;
	public static String AliasedDataSourcePage2_2;
	public static String AliasedDataSourcePage2_3;
	public static String AliasedDataSourcePage2_5;
	public static String AliasedDataSourcePage2_6;
	public static String AliasedDataSourcePage2_7;
	public static String AliasedDataSourcePage2_8;
	public static String AliasedDataSourcePage2_9;
	

	public static String AliasedDataSourcePage2_10;

	public static String AliasedDataSourcePage2_11;

	public static String AliasedDataSourcePage2_12;

	public static String AliasedDataSourcePage2_13;

	public static String DatasourceRegistrationAliasedPage2_0;
	
	public static String DB2DatasourcePage2_0;
	
	public static String PostgreSQLDatasourcePage2_0;

	public static String MySQLDatasourcePage2_0;

	public static String OracleDatasourcePage2_0;
	public static String OracleDatasourcePage2_1;
	public static String OracleDatasourcePage2_2;
	public static String OracleDatasourcePage2_3;
	public static String OracleDatasourcePage2_4;
	public static String OracleDatasourcePage2_5;
	public static String OracleDatasourcePage2_6;
	public static String OracleDatasourcePage2_7;
	public static String OracleDatasourcePage2_8;

	public static String SQLServerDatasourcePage2_0;
	public static String SQLServerDatasourcePage2_1;
	public static String SQLServerDatasourcePage2_2;
	public static String SQLServerDatasourcePage2_3;
	public static String SQLServerDatasourcePage2_4;
	public static String SQLServerDatasourcePage2_6;
	public static String SQLServerDatasourcePage2_7;
	

	public static String SybaseDatasourcePage2_0;
	public static String SybaseDatasourcePage2_1;
	public static String SybaseDatasourcePage2_2;
	public static String SybaseDatasourcePage2_3;
	public static String SybaseDatasourcePage2_4;

	public static String InterbaseDatasourcePage2_0;

	public static String InterbaseDatasourcePage2_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	/**
	 * Only static fields are used, so no instances are created.
	 */
	private ETMessages() {
	}
}
