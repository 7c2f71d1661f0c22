package com.lanronia.common.datasource.explorer.ui.views.decorator.api;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Interface used to transfer the default activator instance to the decorator
 */
public interface IDSDecoratorPrferenceActivatorProvider
{
	/**
	 * Returns the default Activator instance
	 */
	public AbstractUIPlugin getDefaultActivatorInstance();
}
