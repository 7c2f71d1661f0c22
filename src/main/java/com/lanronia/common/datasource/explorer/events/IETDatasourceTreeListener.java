/*
 * Callbacks that ETDatasourceTreeEventManager delivers for its two tree events.
 */
package com.lanronia.common.datasource.explorer.events;

import org.eclipse.swt.widgets.Item;

public interface IETDatasourceTreeListener{
	public void onUpdatePlus(Item item, Object element);
	public void onRefresh(Object element);
}
