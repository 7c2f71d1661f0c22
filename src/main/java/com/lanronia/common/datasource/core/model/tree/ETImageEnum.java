package com.lanronia.common.datasource.core.model.tree;

public enum ETImageEnum {

	/**
	 * Normal connection group 
	 */
	DATASOURCE_GROUP 
	{
		@Override
		public String getImageFile() {
			return "icons/datasource_Group.gif";
		}
	},
	/**
	 * Connection that's not currently connected
	 */
	DATASOURCE_DISCONNECTED 
	{
		@Override
		public String getImageFile() {
			return "icons/datasource_Disconnected.gif";
		}
	},
	/**
	 * Connection that is currently connected 
	 */
	DATASOURCE_CONNECTED 
	{
		@Override
		public String getImageFile() {
			return "icons/datasource_Connected.gif";
		}
	},
	/**
	 * Folder for databases / dbcomponents of connection.
	 */
	DATABASES
	{
		@Override
		public String getImageFile() {
			return "icons/databases.gif";
		}
	},
	BUSY
	{
		@Override
		public String getImageFile() {
			return "icons/busy.gif";
		}
	},
	REFRESH
	{
		@Override
		public String getImageFile() {
			return "icons/refresh.gif";
		}
	},
	/**
	 * The lone semicolon ends the constant list; it is required because the enum declares a member
	 * after the constants.
	 */
	;
	
	/**
	 * Each constant must override this; paths are relative to the plug-in.
	 */
	public abstract String getImageFile();

}
