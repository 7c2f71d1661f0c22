/*
 * Hands out one shared DSDecorationDescriptor, created on the first createDescriptor call and
 * returned on every later call. Every caller therefore works on the same contributions list.
 */
package com.lanronia.common.datasource.explorer.ui.views.bookmark;

public final class DSDecorationDescriptorFactory{

	private static IDSDecorationDescriptor cachedDescriptor = null;
	
	private DSDecorationDescriptorFactory(){
	}
	
	public static IDSDecorationDescriptor createDescriptor(){
		
		if(cachedDescriptor == null){
			cachedDescriptor = new DSDecorationDescriptor();
		}
		
		return cachedDescriptor;
	}
	
}
