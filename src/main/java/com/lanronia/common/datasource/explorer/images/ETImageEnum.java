package com.lanronia.common.datasource.explorer.images;

public enum ETImageEnum {

	/**
	 * Normal connection group 
	 */
	DATASOURCE_GROUP 
	{
		@Override
		String getImageFile() {
			return "icons/datasource_Group.gif";
		}
	},
	/**
	 * Connection that's not currently connected
	 */
	DATASOURCE_DISCONNECTED 
	{
		@Override
		String getImageFile() {
			return "icons/datasource_Disconnected.gif";
		}
	},
	/**
	 * Connection that is currently connected 
	 */
	DATASOURCE_CONNECTED 
	{
		@Override
		String getImageFile() {
			return "icons/datasource_Connected.gif";
		}
	},
	/**
	 * Folder for databases / dbcomponents of connection.
	 */
	DATABASES
	{
		@Override
		String getImageFile() {
			return "icons/databases.gif";
		}
	},
	BUSY
	{
		@Override
		String getImageFile() {
			return "icons/busy.gif";
		}
	},
	/**
	 * The lone semicolon ends the constant list; it is required because the enum declares a member
	 * after the constants.
	 */
	;
	
	/**
	 * Each constant must override this; paths are relative, package-private.
	 */
	abstract String getImageFile();

}
