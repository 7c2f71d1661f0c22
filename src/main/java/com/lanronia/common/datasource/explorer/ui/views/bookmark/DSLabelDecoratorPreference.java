/*
 * Bookmark contribution whose enabled flag is stored as a boolean under prefKey in the given
 * plugin's preference store. The name and icon are fixed when it is constructed, and it has no
 * children.
 */
package com.lanronia.common.datasource.explorer.ui.views.bookmark;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DSLabelDecoratorPreference implements IBookmarkContribution{
	private String prefKey;
	private AbstractUIPlugin activator;
	private String name;
	private Image icon;
	
	public DSLabelDecoratorPreference(String name, String prefKey, AbstractUIPlugin activator, Image icon) {
		this.name = name;
		this.prefKey = prefKey;
		this.activator = activator;
		this.icon = icon;
	}

	public List<IBookmarkContribution> getChildren() {
		return null;
	}
	
	public Image getImage() {
		return icon;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * When the plugin has no preference store, the flag reads as false.
	 */
	public boolean isEnabled(){
		if(activator.getPreferenceStore() != null){
			return activator.getPreferenceStore().getBoolean(prefKey);
		}
		return false;
		
	}
	
	public void setEnabled(boolean enabled){
		IPreferenceStore preferenceStore = activator.getPreferenceStore();
		if( preferenceStore != null){
			preferenceStore.setValue(prefKey, enabled);
			// Preferences are saved right after each change, so the flag persists without a
			// separate save step.
			activator.savePluginPreferences();
		}
	}

}
