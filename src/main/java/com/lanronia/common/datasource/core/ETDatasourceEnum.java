package com.lanronia.common.datasource.core;

/**
 * The kinds of node in the datasource explorer tree.
 */
public enum ETDatasourceEnum {
	/** The hidden root of the tree. */
	DATASOURCE_ROOT,
	/** A datasource group (a folder of the catalog). */
	DATASOURCE_GROUP,
	/** A registered datasource. */
	DATASOURCE
}
