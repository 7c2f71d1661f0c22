package com.lanronia.common.datasource.explorer.ui.wizards.registration.model;

import com.lanronia.dbconnection.manager.ServerFolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * This implementation of the {@link IDatasourceGroup}
 * wraps a {@link ServerFolder}.
 */
public class DatasourceGroup implements IDatasourceGroup {

	private ServerFolder folder;
	private List<IDatasourceGroup> children;
	
	public DatasourceGroup(ServerFolder folder) {
		// A null folder fails the assertion at once rather than later when a method is used.
		Assert.isNotNull(folder);
		
		this.folder = folder;
	}

	/**
	 * Lookup the children {@link IDatasourceGroup}.
	 */
	@Override
	public List<IDatasourceGroup> getChildGroups() {
		// Child groups are built once on first call; subfolders added later are not seen by this
		// instance.
		if (children == null) {
			children = new ArrayList<IDatasourceGroup>();
			Collection subFolders = folder.getSubFolders();
			if (subFolders != null) {
				for (Object o : subFolders) {
					children.add(new DatasourceGroup((ServerFolder)o));
				}
			}
		}
		return children;
	}

	/**
	 * @return the name of the current {@link ServerFolder}
	 */
	@Override
	public String getName() {
		// The folder's toString value is used as the display name.
		return folder.toString();
	}

	/**
	 * @return the hashcode for the {@link ServerFolder}.
	 */
	@Override
	public int hashCode() {
		// Equality and hash code both follow the wrapped folder, so two wrappers of one folder
		// count as the same group.
		return folder.hashCode();
	}
	
	/**
	 * Compare the specified {@link DatasourceGroup}
	 * to the current {@link ServerFolder}.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof DatasourceGroup) {
			return ((DatasourceGroup)o).folder.equals(folder);
		} else {
			return false;
		}
	}

	/**
	 * @return the current folder as a {@link ServerFolder} object.
	 */
	public ServerFolder getServerFolder() {
		return folder;
	}	
}
