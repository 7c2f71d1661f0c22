/*
 * Source of DBMS choices that keeps listeners and notifies them when the selection changes.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

public interface IDBMSSelectionProvider {

	void addDBMSSelectionListener(IDBMSSelectionListener i_listener);
	
	void removeDBMSSelectionListener(IDBMSSelectionListener i_listener);
	
	void dbmsSelectionChanged();
}
