package com.lanronia.common.datasource.explorer.contrib;

/**
 * This interface allows extenders to take part in the explorer's save-as handling.
 *
 */
public interface IETDatasourceExplorerSavingServiceContrib 
{
	/**
	 * Asked before doSaveAs is offered to the user.
	 */
	public boolean isSaveAsAllowed();
	public void doSaveAs();

}
