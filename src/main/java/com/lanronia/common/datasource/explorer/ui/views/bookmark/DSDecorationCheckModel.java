package com.lanronia.common.datasource.explorer.ui.views.bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a snapshot of the contributions passed in; later changes to the source list do not reach
 * this cache.
 */
public class DSDecorationCheckModel {
	private List<IBookmarkContribution> cache = new ArrayList<IBookmarkContribution>();
	
	public DSDecorationCheckModel(List<IBookmarkContribution> contributions){
		//initialize the cache with the given contributions
		initMap(contributions); 
	}
	
	/**
	 * Initialize the cache with the given contributions
	 */
	private void initMap(List<IBookmarkContribution> contributions) {		
		// A null list throws here; an empty list leaves the cache empty.
		for(IBookmarkContribution contribution : contributions){
			cache.add(contribution);
		}
	}
}
