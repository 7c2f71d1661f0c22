/*
 * Listener given the datasource name each time it is edited.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import java.util.EventListener;

public interface IDatasourceNameModifyListener extends EventListener {

	void datasourceNameModified(String i_datasourceName);
}
