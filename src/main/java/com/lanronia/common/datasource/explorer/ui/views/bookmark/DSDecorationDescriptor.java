/*
 * Reads saved bookmarks from a text file in a per-user application-data folder and returns them as
 * DSLabelDecoratorContribution entries. Each line of the file has the form "name->path".
 * getAppDataPath builds the folder from the APPDATA variable or the Eclipse user location, then
 * adds the vendor, an optional product-specific folder and the product. getContributions keeps one
 * list instance for the life of the descriptor and clears and refills it on every call, so anyone
 * still holding the list sees it change.
 */
package com.lanronia.common.datasource.explorer.ui.views.bookmark;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.eclipse.core.runtime.Platform;

public class DSDecorationDescriptor  implements IDSDecorationDescriptor{
	private List<IBookmarkContribution> contributions;

	public DSDecorationDescriptor() {
	}

	public List<IBookmarkContribution> getContributions() {
		if (contributions == null){
			contributions = new ArrayList<IBookmarkContribution>();
		}else{
			// Clearing the existing list rather than replacing it means the tree's content
			// provider, which holds this same list, sees the reloaded entries.
			contributions.clear();
		}
		Scanner scan = null;
		DSLabelDecoratorContribution contribution;
		String bookMarksPath = getAppDataPath("IDERA","Bookmark");
		try {
			String line;
			scan = new Scanner(new File(bookMarksPath+"//filename.txt"));
			while(scan.hasNext()){
				line=scan.nextLine();		
				// The text before "->" becomes the name and the text after it becomes the path, so
				// the line "Sales->a@b@c" yields name "Sales" and path "a@b@c".
				String[] dataFromFile = line.split("->");
				contribution = new DSLabelDecoratorContribution(dataFromFile[0],dataFromFile[1], null);
				contributions.add(contribution);
			}
			scan.close();
		} catch (FileNotFoundException e) {
			// no bookmarks saved yet
		}

		return contributions;
	}
	
	
	/**
	 * For example, with APPDATA set to "C:\U", vendor "V" and product "P", this returns
	 * "C:\U\V\P". When the running product id matches, it returns "C:\U\V\SQLTuner\P" instead.
	 */
	public static String getAppDataPath(String vendor,String product) {
		String appDataPath = System.getenv("APPDATA");
		if (appDataPath == null || appDataPath.length() == 0){
			appDataPath = Platform.getUserLocation().getURL().getPath();
			// The trailing separator is stripped so that appending File.separator plus the vendor
			// does not double it.
			if (appDataPath.endsWith(File.separator))
				appDataPath = appDataPath.substring(0, appDataPath.length() - 1);
		}
		appDataPath = appDataPath + (File.separator) + vendor;
		
		if ( "com.lanronia.dboptimizer.sqlquerytuner".equalsIgnoreCase(Platform.getProduct().getId())){
			appDataPath = appDataPath + (File.separator) + "SQLTuner";
			}
		// A null or empty product adds no final folder, so the result ends at the vendor or
		// SQLTuner level.
		if (product != null && !"".equals(product)){
			appDataPath = appDataPath + (File.separator) + product;
			}

		
		return appDataPath;
	}
}
