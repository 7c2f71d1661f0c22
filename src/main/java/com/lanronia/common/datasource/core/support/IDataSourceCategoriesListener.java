package com.lanronia.common.datasource.core.support;

/**
 * Told when the datasource categories change.
 */
public interface IDataSourceCategoriesListener {

	/**
	 * Takes no arguments; read the new state from DatasourceCategoriesManager.
	 */
	void onCategoriesChanged();
}
