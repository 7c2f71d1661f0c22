package com.lanronia.common.datasource.explorer.contrib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ETDecoratorManager {
	private static ETDecoratorManager instance = null;
	private ArrayList<IETDatasourceViewDecorator> decoratorsList = null;
	private Map<String, IETDatasourceViewDecorator> decoratorsMap=null;
	private static final String PRIORITY = "priority";
	private static final String PRIORITY_LOW = "Low";
	private static final String PRIORITY_MEDIUM = "Medium";
	private static final String PRIORITY_HIGH = "High";

	/**
	 * Retrieve all visual decorators configured for the datasource explorer.
	 * This method will not rebuild the decorators in the case they already exist.
	 * @return collection of IETDatasourceViewDecorator
	 */
	public ArrayList<IETDatasourceViewDecorator> getViewDecorators() {
		return getViewDecorators(false);
	}
	/**
	 * Retrieve all visual decorators configured for the datasource explorer.
	 * Unless refresh is true, this method will not rebuild the decorators in the case they already exist.
	 * @param refresh if true the decorators collection is rebuilt.
	 * @return collection of IETDatasourceViewDecorator
	 */
	public ArrayList<IETDatasourceViewDecorator> getViewDecorators(boolean refresh) {
		populateDecorators(refresh);
		return decoratorsList;
	}

	
	/**
	 * Returns null for an unknown identifier.
	 */
	public IETDatasourceViewDecorator getViewDecorator(String decoratorID) {
		populateDecorators(false);
		return decoratorsMap.get(decoratorID);
	}
	
	/**
	 * populates the decorators list according to their priority.
	 */
	private void populateDecorators(boolean refresh){
		// Builds once and reuses the result unless a refresh is requested; a refresh replaces both
		// the list and the map.
		if(decoratorsList == null || refresh){
			ArrayList<IETDatasourceViewDecorator> lowDecorators = new ArrayList<IETDatasourceViewDecorator>();
			ArrayList<IETDatasourceViewDecorator> medDecorators = new ArrayList<IETDatasourceViewDecorator>();
			ArrayList<IETDatasourceViewDecorator> highDecorators = new ArrayList<IETDatasourceViewDecorator>();
			decoratorsList = new ArrayList<IETDatasourceViewDecorator>();
			decoratorsMap = new HashMap<String,IETDatasourceViewDecorator>();
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint contributions = registry
					.getExtensionPoint("com.lanronia.common.datasource.explorer.dataSourceViewDecorator");
			IConfigurationElement[] elem;
			if (contributions != null) {
				IExtension[] extensions = contributions.getExtensions();
				for (int i = 0; i < extensions.length; i++) {
					IExtension extension = extensions[i];
					elem = extension.getConfigurationElements();
					
					try {
						
						// Only the first configuration element of each extension is read; an
						// extension with none contributes nothing.
						if (elem.length > 0) {
	
							String priority=elem[0].getAttribute(PRIORITY);
		
							IETDatasourceViewDecorator decorator = (IETDatasourceViewDecorator) elem[0].createExecutableExtension("class");
							// A missing or unrecognised priority value is treated as Medium; the
							// match is case-sensitive, so "low" lands in Medium.
							if(priority != null){
								if(priority.equals(PRIORITY_LOW)){
									lowDecorators.add(decorator);
								}else if(priority.equals(PRIORITY_MEDIUM)){
									medDecorators.add(decorator);
								}else if(priority.equals(PRIORITY_HIGH)){
									highDecorators.add(decorator);
								}else{
									medDecorators.add(decorator);
								}
							}else{
								medDecorators.add(decorator);
							}
							// Keyed by the extension's simple identifier, so a later extension
							// with the same identifier replaces the earlier one in the map, while
							// both stay in the list.
							decoratorsMap.put(extension.getSimpleIdentifier(), decorator);
						}
					} catch (CoreException ex) {
						// a decorator that cannot be created is skipped
					}
	
				}
			}
			// Final order is High, then Medium, then Low; within a band, the registry's extension
			// order is kept.
			decoratorsList.addAll(highDecorators);
			decoratorsList.addAll(medDecorators);
			decoratorsList.addAll(lowDecorators);
		}
	}

	private ETDecoratorManager() {
		// local to the singleton
	}

	/**
	 * Lazily created with no synchronization, so it is meant to be reached from one thread.
	 */
	public static ETDecoratorManager getInstance() {
		if (instance == null) {
			instance = new ETDecoratorManager();
		}
		return instance;
	}

}
