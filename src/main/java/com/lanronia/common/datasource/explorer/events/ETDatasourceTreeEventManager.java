/*
 * Broadcasts tree update and refresh events to the registered IETDatasourceTreeListener objects.
 * The listener list is created on the first addListener call, so until then the fire methods
 * notify nobody. Each listener runs inside SafeRunner, so an exception thrown by one listener is
 * handled there and the remaining listeners are still called.
 */
package com.lanronia.common.datasource.explorer.events;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.widgets.Item;

public class ETDatasourceTreeEventManager {
	ListenerList listenerList = null;
	
	private Object[] getListeners(){
		if(listenerList == null)
			return new Object[0];
		return listenerList.getListeners();
	}
	
	public void addListener(IETDatasourceTreeListener listener){
		if(listenerList ==  null){
			listenerList = new ListenerList();
		}
		// ListenerList ignores a listener that is already present, so adding one twice still gives
		// a single notification.
		listenerList.add(listener);
	}

	public void fireOnUpdatePlus(final Item item, final Object element) {
		for (Object entry : getListeners()) {
			final IETDatasourceTreeListener listener = (IETDatasourceTreeListener) entry;
			SafeRunner.run(new SafeRunnable() {
				public void run() {
					listener.onUpdatePlus(item, element);
				}
			});
		}
	}
	
	public void fireOnRefresh(final Object element) {
		for (Object entry : getListeners()) {
			final IETDatasourceTreeListener listener = (IETDatasourceTreeListener) entry;
			SafeRunner.run(new SafeRunnable() {
				public void run() {
					listener.onRefresh(element);
				}
			});
		}
	}
}
