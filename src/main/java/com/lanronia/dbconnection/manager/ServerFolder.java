package com.lanronia.dbconnection.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the datasource catalog; its name is unique among its siblings, ignoring case.
 */
public class ServerFolder {

	private String name;
	private ServerFolder parent;
	/**
	 * A live list: the server manager adds and removes entries here and keeps its own folder map
	 * in step.
	 */
	private final List<ServerFolder> subFolders = new ArrayList<ServerFolder>();

	/** Folders are made by the server manager, which also keeps the parent's list of sub-folders. */
	public ServerFolder(String name, ServerFolder parent) {
		this.name = name;
		this.parent = parent;
	}

	/** @return the parent folder, null for the root folder */
	public ServerFolder getParent() {
		return parent;
	}

	/**
	 * Changes only this link; moving the folder between the parents' lists is the manager's job.
	 */
	public void setParent(ServerFolder parent) {
		this.parent = parent;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** @return the live list of sub-folders, in stored order */
	public List<ServerFolder> getSubFolders() {
		return subFolders;
	}

	/** @return the sub-folder with that name, ignoring case, or null */
	public ServerFolder getSubFolder(String name) {
		for (ServerFolder folder : subFolders) {
			// The match ignores case, so "Test" finds "test"; duplicate-name checks rely on this.
			if (folder.name.equalsIgnoreCase(name)) {
				return folder;
			}
		}
		return null;
	}

	/** @return the folder name */
	@Override
	public String toString() {
		// EmfServerManager writes this text as the folder name and uses it in its duplicate
		// checks.
		return name;
	}
}
