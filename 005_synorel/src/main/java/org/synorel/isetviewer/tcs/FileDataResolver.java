package org.synorel.isetviewer.tcs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.synorel.iset.instructionset.DataResolver;

/**
 * Default implementation of a data resolver. Reads data from files, or from
 * the file URL codebase when files are accessed through a URL.
 */
public class FileDataResolver implements DataResolver
{
  private String baseDirectory; // directory which contains the files
  private ArrayList caseVariants = new ArrayList(); // array of Strings

  public FileDataResolver()
  {
  }

  public FileDataResolver(String baseDirectory)
  {
    this.baseDirectory = baseDirectory;
  }

  public InputStream getData(String dataName)
  {
    // Files reached through a URL are resolved against the URL codebase.
    if( ItemDisplayerFrame.isFileUrl() )
    {
      return getDataForUrl(dataName);
    }
	    
    try
    {
      String inFile;
      
      // A 23-character name is taken as a component ID and mapped to a short file name before
      // lookup.
      if (dataName.length() == 23)
        inFile =  convertComponentID(dataName);
      else
        inFile = dataName;

      File file = getDataFile(inFile);

      return new FileInputStream(file);
    }
    catch (FileNotFoundException e)
    {
      throw new RuntimeException("Failed to get data " + dataName, e);
    }
  }  

	/**
	 * Return a URL-based InputStream for a named referenced item file. If the
	 * request for the given name fails, different case combinations of the
	 * file name are tried.
	 * 
	 * @param dataName
	 *             the name of the item data type to retrieve.
	 *             
	 * @return an InputStream to the desired item data, or null if none could be opened.
	 */
  public InputStream getDataForUrl(String dataName)
  {
    // Use 'codebase' element to build base of URL.
    // Use 'sessionId' element to be appended to the URL.
    
    URL url;
    InputStream itemInputStream = null;
    String fileName = dataName;
    
    try 
    {
      // Only the first ".CTL" is rewritten; the dot matches any character in the pattern.
      if( fileName.endsWith(".CTL") )
      {
        fileName   = fileName.replaceFirst(".CTL", ".ctl");
      }
      if( fileName.length() == 23 )
      {
        // The component ID is mapped to its short file name, as in file mode.
        fileName = convertComponentID(fileName);
      }
      
      
      String codebase  = ItemDisplayerFrame.getFileUrlCodebase(); 
      String sessionId = ItemDisplayerFrame.getFileUrlSessionId();

      if( sessionId != null )
      {
        // The session ID is appended after the file name, so it must already carry its own
        // separator.
        url = new URL(codebase + fileName + sessionId);
      }
      else
      {
        url = new URL(codebase + fileName);
      }


      try
      {
        // If the name as given fails, every upper and lower case spelling of it is tried.
        itemInputStream = url.openStream();
      }
      catch (Exception e)
      {
      	// Collect all variants in our ArrayList.
        caseVariants.clear();
        getAllCaseCombinations( fileName );
        
        // Now, make sure we try each combination until one works.
        int nVariants = caseVariants.size(); 
        
        // Variants are tried from the end of the list backward.
        int n = nVariants - 1;
        
        while( n >= 0 )
        {
          try 
          {
            if( sessionId != null )
            {
              url = new URL(codebase + caseVariants.get(n) + sessionId);
            }
            else
            {
              url = new URL(codebase + caseVariants.get(n));
            }
            
            itemInputStream = url.openStream();
            break;
          }
          catch (Exception ioe)
          {
            n--;
          }   
        }
      }

    } 
    catch (MalformedURLException e)
    {
      throw new RuntimeException("Failed to get data " + fileName, e);
    } 
    catch (IOException e)
    {
      throw new RuntimeException("Failed to get data " + fileName, e);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Failed to get data " + fileName, e);
    }

    // Null when neither the name nor any variant could be opened.
    return itemInputStream;
  }
  
  /**
   * Generate all case combinations of the given file name and add them to the
   * list of case variants.
   * 
   * The number of case combinations will be 2^n, where n is the number of characters in the
   * name.
   */
  public void getAllCaseCombinations ( String filename )
  {
  	char[] arr = new char[filename.length()];
    generateCaseVariants(filename, arr, 0);
  }
  
  /**
   * Fills position k first with lowercase, then with uppercase, and recurses, so each full array
   * is one variant.
   */
  private ArrayList generateCaseVariants(String s, char[] a, int k) 
  {
    if (k == s.length()) 
    {
    	String theVariant = new String(a);
    	caseVariants.add(theVariant);
    }
    else 
    {
      char c = s.charAt(k);
      a[k] = Character.toLowerCase(c);
      generateCaseVariants(s, a, k + 1);
      a[k] = Character.toUpperCase(c);
      generateCaseVariants(s, a, k + 1);
    }
    
    return caseVariants;
  }
  

  /**
   * Method for getting the DataFile associated with the given item name.
   * 
   * @param dataName
   *            the name of the item data type to retrieve.
   * @return a file which corresponds to the given name.
   */
  public File getDataFile(String dataName)
  {
    File file;

    if (baseDirectory == null)
    {
      file = new File(System.getProperty("user.dir") + File.separator
          + dataName);
    } else
    {
      // URL mode expects baseDirectory to end with its own separator.
      if (ItemDisplayerFrame.isFileUrl())
        file = new File(baseDirectory + dataName);
      else
        file = new File(baseDirectory + File.separator + dataName);
    }

    return file;
  }

  /**
   * Needs at least 20 characters: characters 6-14 give the base name and 17-20 the extension.
   */
  public String convertComponentID(String componentid)
  {
    String inName = componentid.substring(6, 14).toLowerCase();
    String outName = componentid.substring(17, 20).toLowerCase();
    
    // Replace a trailing "xx" with characters 15-17 of the component ID.
    if( outName.endsWith("xx") )
      outName = outName.replaceFirst("xx", componentid.substring(15,17) );
        
    return inName.trim() + "." + outName;
  }
  
  public InputStream getInputStream(File file)
  {
    if (ItemDisplayerFrame.isFileUrl())
    {
      try
      {
        // Unlike getFileSize, this appends the session ID when one is set.
        String sessionId = ItemDisplayerFrame.getFileUrlSessionId();
        String urlAddress = ItemDisplayerFrame.getFileUrlCodebase()
            + file.getName() + (sessionId != null ? sessionId : "");
        URL url = new URL(urlAddress);

        URLConnection uConnection = url.openConnection();
        return uConnection.getInputStream();
      }
      catch (MalformedURLException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      try
      {
        return new FileInputStream(file);
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
    }

    // Null when the stream could not be opened; the error is only printed.
    return null;
  }
  
  
  public long getFileSize(File file)
  {
    long size;
    
    if (ItemDisplayerFrame.isFileUrl())
    {
      try
      {
        URL url = new URL(ItemDisplayerFrame.getFileUrlCodebase() + file.getName());

        URLConnection uConnection = url.openConnection();

        // getContentLength gives -1 when the length is unknown.
        return uConnection.getContentLength(); 
      }
      catch (MalformedURLException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      // A failed URL lookup reports size 0.
      size = 0;
    }
    else
    {
      size = file.length();
    }
    return size;
  }
  
}
