package de.dalremex.unipin.Util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter to make sure a valid file is selected. Tests if the file is 
 * readable and if the extension matches the required extension. If the test 
 * succeeds, the file is included in the list of possible choices for display 
 * in the view.
 */
final class ExtensionFilter implements FilenameFilter {
	
	//reference to parent instance
	final FileDialog fileDialog;
	
	/**
	 * @param parent reference to the file dialog using this filter
	 */
	ExtensionFilter(FileDialog parent) {
		// The dialog is read on every accept call, so changing its fields changes what later
		// listings show.
		this.fileDialog = parent;
	}
	
	/**
	 * Accept a given file and test if it is a valid entry.
	 * @param dir path to directory which contains checked file
	 * @param name filename to be checked for validity
	 * @return whether or not file is accepted (true if all checks passed
	 *  successfully) 
	 */
	@Override
	public final boolean accept(File dir, String name) {
		
		// Entries that cannot be read are rejected, whatever their type or extension.
		boolean result = false;
		
		//get file handle
		File f = new File(dir, name); 
		
		//check if file is readable
		if(f.canRead()) {
			
			//if directories should be selected
			if(fileDialog.selectable) {
				
				//test for directory
				result = f.isDirectory();
			}
			
			/*
			 * otherwise: check if requested file extension is given 
			 * (for normal file selection)
			 */
			else {
				// Only the entry name is lowercased, so an extension given with capitals never
				// matches. Directories always pass, so the user can still browse into them.
				boolean test;
				
				//if no specific extension was requested
				if(fileDialog.fileExtension == null)
					
					//ignore extension completely
					test = true;
				
				//otherwise:
				else
					
					//check if current entry is of requested type
					test = name.toLowerCase().endsWith(fileDialog.fileExtension);
				
				//test for such a file
				result = test || f.isDirectory();
			}
		}
		return result;
	}
}
