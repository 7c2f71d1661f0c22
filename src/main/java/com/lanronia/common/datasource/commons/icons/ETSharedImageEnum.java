package com.lanronia.common.datasource.commons.icons;

/**
 * The shared images, by their file in the plug-in.
 */
public enum ETSharedImageEnum {
	DATASOURCE_LARGE("icons/datasource_large.png"), //$NON-NLS-1$
	JAR_LIB_OBJ("icons/jar_lib_obj.gif"), //$NON-NLS-1$
	JDBC_DRIVER("icons/jdbc_driver.gif"), //$NON-NLS-1$
	LOGIN_WIZARD("icons/login_wizard.png"); //$NON-NLS-1$

	/**
	 * A path relative to this plug-in's bundle, as given to imageDescriptorFromPlugin.
	 */
	private final String imageFile;

	private ETSharedImageEnum(String imageFile) {
		this.imageFile = imageFile;
	}

	public String getImageFile() {
		return imageFile;
	}
}
