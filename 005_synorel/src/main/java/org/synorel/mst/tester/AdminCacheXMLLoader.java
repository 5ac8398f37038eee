/*
 * Supplies ACD, delivery-template and test-data XML to the admin cache from local files rather
 * than a live source. The constructor only stores file locations. Each getter opens its file when
 * it is called, drops anything before the first '<' on the first line, and joins all lines into
 * one string. Because every call reads the file again, edits made between calls are picked up.
 */
package org.synorel.mst.tester;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.synorel.mst.cache.GetSourceXMLIF;

public class AdminCacheXMLLoader implements GetSourceXMLIF
{
    private String acdXMLFile;
    private List<File> dtXMLFiles;
    private String testDataXMLFile;
    
    /**
     * Nothing is opened here, so a bad path surfaces only when a getter runs.
     */
    public AdminCacheXMLLoader(String acdXMLFile, List<File> dtXMLFiles, String testDataXMLFile)
    {
        this.acdXMLFile = acdXMLFile;
        this.dtXMLFiles = dtXMLFiles;
        this.testDataXMLFile = testDataXMLFile;
    }
    
    @Override
    public String getTestDataXML(String pkgId, String adminCode)
    {
        try
        {
            StringBuffer testDataXML = new StringBuffer();
            File testDataFile = new File(testDataXMLFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(testDataFile)));
            
            // Lines are appended with no separator, so "<a>" followed by "<b/>" becomes "<a><b/>".
            // The reader decodes bytes with the platform default charset.
            String s = reader.readLine();            
            // Remove if any data before <
            s = s.substring(s.indexOf("<"));
            
            while (s != null)
            {
                testDataXML.append(s);
                s = reader.readLine();
            }
            
            reader.close();
            
            return testDataXML.toString();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }   
    }

    /**
     * pkgId and adminCode are ignored. The result holds one string per template file, in list
     * order. A failure on any file discards all of them and returns null.
     */
    @Override
    public List<String> getDeliveryTemplateXML(String pkgId, String adminCode)
    {
        try
        {
            ArrayList<String> delTempXML = new ArrayList<>();
            
            for (File file : dtXMLFiles)
            {
                StringBuffer sf = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                
                String s = reader.readLine();
                // Remove if any data before <
                s = s.substring(s.indexOf("<"));
                
                while (s != null)
                {
                    sf.append(s);
                    s = reader.readLine();
                }
                
                reader.close();
                
                delTempXML.add(sf.toString());
            }
            
            return delTempXML;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }        
    }

    /**
     * The whole ACD file becomes a single element of the returned list.
     */
    @Override
    public List<String> getACDXML(String pkgId, String adminCode)
    {
        try
        {
            StringBuffer acdXML = new StringBuffer();
            File acdFile = new File(acdXMLFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(acdFile)));
            
            String s = reader.readLine();
            // Remove if any data before <
            s = s.substring(s.indexOf("<"));
            
            while (s != null)
            {
                acdXML.append(s);
                s = reader.readLine();
            }
            
            reader.close();
            List<String> acd = new ArrayList<String>();
            acd.add(acdXML.toString());
            return acd;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }        
    }
}
