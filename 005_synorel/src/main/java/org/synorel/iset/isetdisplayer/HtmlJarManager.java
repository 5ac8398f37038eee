package org.synorel.iset.isetdisplayer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HtmlJarManager keeps track of the names of Jar files and temporary
 * Html files we create by extracting media from a ForWeb definition.
 *
 * The Jar file names are constructed as follows:
 *      "item" + <unique number for this Jar file> + ".jar"
 *
 * Html accession numbers are constructed with the following prefixes
 *      "VB" + <unique number for this Html file>
 *
 * Only one of these objects is created for the lifetime of the program.
 * The <unique number> for both Jar file names and Html file accession numbers
 * resides in a single counter.
 *
 *  A temporary Html file within the Jar file is named as follows:
 *      ("item" + "<unique number>" + ".jar" )+ "!/" + "VB" + "<unique number>"  + ".htm"
 *
 *  The Html file may contain references to local media like images:
 *   <img src="VB1_images/cir1.gif">
 *
 *  The URL looks like the following:
 *   jar:mem://item10.jar!/VB10.htm
 *
 *  A call made to get a "mem" URL will result in an instance of MemoryHandler
 *  being created. To connect to the data that was created for this JarURLConnection,
 *  must use a URL that contains the unique ID of this memory handler.
 *
 * This memory handler can obtain this unique ID from the "mem" URL of this Jar file.
 * This object is accessed via the static "mem" protocol handler called "MemoryHandler"
**/


 
public class HtmlJarManager implements URLStreamHandlerFactory
{
    //
    // singleton object
    //
    private static HtmlJarManager instance;

    // If true, then write jar file to c:\test.jar
    private boolean outputJarToFile;

    /**
     * Holds the jar bytes in memory, or a file stream when outputJarToFile is set; null means the
     * next add starts a new jar.
     */
    private OutputStream outputStream;
    private JarOutputStream jarStream;    
       
    private MemoryURLConnection memoryConnection;
    
    /**
     * Shared by jar names and html accession numbers, so each number is handed out once for the
     * life of the program.
     */
    private static int accNumCounter;

    // Used for Accession Number (HTML reference) and JAR file name
    // The counter serves as a unique reference number to identify a
    // given Html item rendering within a JAR file, as well as a unique file
    // name for the JAR file itself.
    private int currentAccNum;

    private static final Logger logger = LoggerFactory.getLogger(HtmlJarManager.class);

    /**
     *  Construct a URL Stream Handler
    **/
    private HtmlJarManager() {
      //  This identifies the handler for the mem scheme

        URL.setURLStreamHandlerFactory(this);
        outputJarToFile = false;
        accNumCounter = 1;
        outputStream   = null;
        jarStream      = null;
        memoryConnection = null;
    }

    /**
     * Accessor method
     * if null, create new one
     */
    public static HtmlJarManager getInstance() {
        // Lazy creation is not synchronized; concurrent first calls could construct twice.
        if( instance == null ) {
            instance = new HtmlJarManager();
        }
        return instance;
    }    

    private void initConnection() {
        try {
            // Opening the mem URL for the current jar name ties the memory connection to this jar,
            // so allDone can hand the finished bytes to it.
            memoryConnection = (MemoryURLConnection) new URL("mem://" + buildJarName()).openConnection();
        }
        catch( Throwable t ) {
            logger.error("HtmlJarManager initConnection : " + t.getMessage());
            t.printStackTrace();
        }
    }

  

    private String buildJarName() {
        Integer accNum = new Integer(currentAccNum);
        return "item" + accNum.toString() +".jar";

    }


    /**
     * Returns an accession number to be used as a unique name for an
     * HTML reference within the Jar file.
     */
    public String getAccNumStr() {

        String accStr = constructAccNumStr(accNumCounter);
        // Records the number just issued so getCurrAccNumStr and buildJarName refer to it, e.g. a
        // counter of 10 yields "VB10" and "item10.jar", then becomes 11.
        currentAccNum = accNumCounter;
        accNumCounter++;
        return accStr;
    }

    /**
     * Returns the same accession number as the one last returned
     * by getAccNumStr
     */
    public String getCurrAccNumStr() {
        return constructAccNumStr(currentAccNum);
    }
    

    public String constructAccNumStr(int nNumber){
        Integer accNum = new Integer(nNumber);
        return "VB" + accNum.toString();
    }



    public void setOutputJarToFile(boolean onOff) {
        outputJarToFile = onOff;
    }

    private void openOutputStream() {

        try {
            // The stream is opened once per jar; later html and image entries are appended to the
            // same jar until allDone.
            if( outputStream == null ) {
                initConnection();

                if( outputJarToFile ) {
                    outputStream = new FileOutputStream("c:\\test.jar", true);
                    jarStream = new JarOutputStream(outputStream);
                }
                else {
                    outputStream = new ByteArrayOutputStream();
                    jarStream = new JarOutputStream(outputStream);                    
                }

            }
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }

    }


    /**
     * Call getAccNumStr before this so the jar name and the html name share the same number.
     */
    public void addHtml(String accNum, String htmlBuff) {

        openOutputStream();

        // create a new jar entry
        String htmlNameStr = accNum + ".htm";

        try {
            jarStream.putNextEntry(new JarEntry(htmlNameStr));

    // Write out a string
            jarStream.write(htmlBuff.getBytes());
            jarStream.closeEntry();
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
    
    }    



    /**
     *  The image's URL will be relative within the Html file
    **/
    public void addImage(String htmlFileName, String imgFileName, byte[] fileBuff) {

        openOutputStream();

        // Directory entry
        String imgEntryName = htmlFileName+"_images"+"/"+imgFileName;

        try {

            jarStream.putNextEntry(new JarEntry(imgEntryName));

            jarStream.write(fileBuff);
            jarStream.closeEntry();

        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }


    }


    
    /**
     *  Given the Html file name and the name of an image in that file,
     *  return the relative URL reference string of that image.
     *  <img src="<xxxx>"></img>
     */
    public String getImgSrcStr(String htmlFileName, String imageFileName) {
        return htmlFileName+"_images"+"/"+imageFileName;
    }

     /**
     *
     *  return an url to a temporary Html file.
     *  If a URL cannot be created, then null is returned.
     *
     * jar:mem://item10.jar!/VB10.htm
     */

    public URL getMemoryUrl(String accNum) {

        // Returns null when the URL cannot be built.
        URL retURL = null;

        try {

            String jarName = buildJarName();

            retURL = new URL( "jar:mem://"  + jarName + "!/" + accNum+".htm");
        }
        catch(MalformedURLException me) {
            me.printStackTrace();

        }



        return retURL;
    }


    public void allDone() {

        try {

            // Closing the jar stream writes the central directory; the bytes are only complete
            // after this.
            jarStream.flush();

            jarStream.close();

            if( outputJarToFile ) {
                FileOutputStream stm = (FileOutputStream)outputStream;
                stm.close();
            }
            else {
                ByteArrayOutputStream baos = (ByteArrayOutputStream)outputStream;
                byte[] finalBuff = baos.toByteArray();

                // In-memory mode hands the finished jar to the connection and resets the stream so
                // the next add opens a new jar.
                memoryConnection.setData(finalBuff);
                
                outputStream = null;
            }    


        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }


     }

     /**
      * Only the mem protocol is handled; returning null leaves other protocols to the default
      * handlers.
      */
     public URLStreamHandler createURLStreamHandler(String protocol){
     	MemoryHandler handle = null;
     	if (protocol.equals("mem")){
     		handle = MemoryHandler.getInstance();
     	}
     	return handle;
     	
     }
}
