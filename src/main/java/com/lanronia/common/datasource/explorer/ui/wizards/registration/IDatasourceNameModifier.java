/*
 * Source of datasource name edits that keeps listeners and passes them the new name.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

public interface IDatasourceNameModifier {

	void addDatasourceNameModifyListener(IDatasourceNameModifyListener i_listener);
	
	void removeDatasourceNameModifyListener(IDatasourceNameModifyListener i_listener);
	
	void datasourceNameModified(String i_datasourceName);
}
