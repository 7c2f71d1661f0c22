package com.lanronia.common.datasource.explorer.ui.wizards.registration.model;

import java.util.List;

/**
 * This interface is used for defining a group
 * to store a new {@link Datasource}. 
 * 
 * A group can have children that contain datasources or 
 * other groups.
 */
public interface IDatasourceGroup {

	/**
	 * @return the name of the current group.
	 */
	String getName();
	
	/**
	 * @return the list of child groups.
	 */
	List<IDatasourceGroup> getChildGroups();
}
