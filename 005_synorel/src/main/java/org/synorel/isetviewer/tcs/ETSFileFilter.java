/*
 * A Swing file chooser filter that shows every directory and any file whose lowercased name ends
 * with one of a comma-separated list of suffixes. It also labels itself with those suffixes.
 */
package org.synorel.isetviewer.tcs;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ETSFileFilter extends FileFilter
{
	  private String[] extensions;
	  private String description;
	  
	  public ETSFileFilter(String ext_list,String desc_) 
	  {
	    // The list is split on commas without trimming, so any spaces stay part of a suffix. Only
	    // the file name is lowercased, so entries must be lowercase to match.
	    extensions = ext_list.split(",");
	    description = desc_;
	  }

	  public boolean accept(File file) 
	  {
	    if (file.isDirectory()) 
	    {
	      return true; // We will display the directories also
	    }

	    String filename = file.getName();
	    
	    filename = filename.toLowerCase();
	    
	    for (int i = 0; i < extensions.length; i++) 
	    {
	    	if ( filename.endsWith(extensions[i]) ) 
	    	{
	    		return true;
	    	}
	    }

	    return false;
	  }

	  public String getDescription() 
	  {
		  // For example, ("ets,xml", "Tests") yields "Tests(*.ets, *.xml)"; split always returns
		  // at least one element, so index 0 exists.
		  String desc = description + "(";
			
		  desc += "*." + extensions[0];
			
		  for (int i = 1; i < extensions.length;i++)
		  {
			  desc += ", *." + extensions[i];
		  }
			
		  desc += ")";
	    
		  return desc; // return the description string for the file
	                 // chooser.
	  }
	}
