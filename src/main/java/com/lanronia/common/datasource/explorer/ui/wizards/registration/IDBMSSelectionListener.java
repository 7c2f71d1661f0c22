/*
 * Listener told which server type the user has just chosen as DBMS.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import com.lanronia.dbconnection.EnumServerType;

import java.util.EventListener;

public interface IDBMSSelectionListener extends
		EventListener {

	void newDBMSSelected(EnumServerType i_serverType);
}
