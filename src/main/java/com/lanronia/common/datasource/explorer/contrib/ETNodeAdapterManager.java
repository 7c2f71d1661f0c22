/*
 * Singleton that creates and caches adapter objects for datasource tree nodes. On the first
 * getAdapter call it loads factories from the dataSourceNodeAdapter extension point. For each node
 * and adapter class it then asks the factories in registry order and caches the first result. A
 * reverse map from adapter back to node lets getDatasourceNode and populateChildAdapters start
 * from an adapter, and both read maps that only getAdapter creates.
 */
package com.lanronia.common.datasource.explorer.contrib;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ETNodeAdapterManager {

	private static String extensionPoint = "com.lanronia.common.datasource.explorer.dataSourceNodeAdapter";
	private static ETNodeAdapterManager instance = null;
	private List<IETDatasourceNodeAdapter> adapterList = null;
	/**
	 * Maps each node to its adapter class to adapter table; it is created together with
	 * reverseLookupMap on the first getAdapter call.
	 */
	private Map<IETDatasourceNode, Map<Class,Object>> adapterNodeMap = null;
	private Map<Object,IETDatasourceNode> reverseLookupMap = null;

	private ETNodeAdapterManager()
	{		
	}
	/**
	 * retrieves the singleton instance. The singleton object is created if needed.
	 * @return the ETNodeAdapterManager instance.
	 */
	public static ETNodeAdapterManager getInstance(){
		if(instance==null){
			instance=new ETNodeAdapterManager();
		}
		return instance;
	}

	
	
	public IETDatasourceNode getDatasourceNode(Object adapter){
		return reverseLookupMap.get(adapter);
	}
	
	public Object getAdapter(Class adapterType, IETDatasourceNode node){
		Object adapter = null;
		if(adapterList == null){
			populateAdapters();
			adapterNodeMap = new HashMap<IETDatasourceNode, Map<Class,Object>>();
			reverseLookupMap = new HashMap<Object, IETDatasourceNode>();
		}
		Map map = adapterNodeMap.get(node);
		if(map==null){
			map = new HashMap<Class,Object>();
			adapterNodeMap.put(node,map);
		}
		adapter = map.get(adapterType);
		// Only the first factory whose canCreateAdapter accepts the type is used. If none accepts
		// it, null is stored, which later lookups read as a miss, so the factories are asked
		// again.
		if(adapter==null){			
			for(IETDatasourceNodeAdapter adapterFactory : adapterList){				
				if(adapterFactory.canCreateAdapter(adapterType)){
					adapter = adapterFactory.createNodeAdapter(adapterType, node);
					break;
				}
			}
			map.put(adapterType, adapter);
			// Registers the adapter so that getDatasourceNode can map it back to this node.
			reverseLookupMap.put(adapter,node);
		}	
		return adapter;
	}
	
	
	/**
	 * Finds the node the given adapter was made for and calls getAdapter with the same type on
	 * each of its children, dropping the results; an object the reverse map does not know does
	 * nothing.
	 */
	public void populateChildAdapters(Class adapterType, Object node){
		IETDatasourceNode datasourceNode = getDatasourceNode(node);
		if(datasourceNode != null){
			List children = datasourceNode.getChildren();
			for(Object child : children){				
					((IETDatasourceNode)child).getAdapter(adapterType);
			}
		}
	}

	
	private void populateAdapters(){
		if(adapterList == null){
			adapterList = new ArrayList<IETDatasourceNodeAdapter>();
			IConfigurationElement[] elem;
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint contributions = registry
					.getExtensionPoint(extensionPoint);
			if (contributions != null) {
				IExtension[] extensions = contributions.getExtensions();
				for (int i = 0; i < extensions.length; i++) {
					IExtension extension = extensions[i];					
					elem = extension.getConfigurationElements();
					
					try {
									
						// Only the first configuration element of each extension is read,
						// instantiated from its class attribute.
						IETDatasourceNodeAdapter adapter = (IETDatasourceNodeAdapter) elem[0].createExecutableExtension("class");
						adapterList.add(adapter);
						
					} catch (CoreException ex) {
						// an adapter that cannot be created is logged and skipped
						Platform.getLog(ETNodeAdapterManager.class).log(ex.getStatus());
					}
	
				}
			}
		}
	}
}
