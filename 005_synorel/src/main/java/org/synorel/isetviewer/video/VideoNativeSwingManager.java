/*
 * Sets up the embedded native browser layer and builds Flash video panels from the caller's
 * playback settings. The first getInstance call creates the single instance, which turns off AWT
 * mixing, runs XULRunner.init on Windows and opens the NativeInterface. A static flag records
 * whether the interface is open, and openInterface and closeInterface both check it. createContent
 * takes a player from JFlashPlayerFactory, merges the caller's params and playback values into
 * Flash variables, fixes the embed parameters, loads a URL from ETSWebServer and runs the page's
 * init script. It reads the mime type and SWF file name, so both must be set through their setters
 * first.
 */
package org.synorel.isetviewer.video;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.FlashPluginOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.synorel.iset.isetdisplayer.ETSWebServer;
import org.synorel.isetviewer.tcs.InputArguments;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

	public class VideoNativeSwingManager { 
	private String pathWindows = "";
	private String pathAdobeFlash = "";
	private String fileNameSwf = "";
	private String strMimetype;
	private String strProgressbartype;
	private static boolean nativeInterfaceInitialized=false;
	private static VideoNativeSwingManager  instance=null;
	private static final Logger logger = LoggerFactory.getLogger(VideoNativeSwingManager.class);
	        
	public static enum Platform {
	        WIN32, WIN64, MAC32, MAC64, LINUX32, LINUX64
	    }
	    
	    /**
	     * Maps the JVM data model and OS name to a Platform. A data model other than "32" or "64"
	     * is logged and treated as 32-bit. The OS name is tested for win, then mac, then linux,
	     * and matching none of them yields null.
	     */
	    public static Platform getPlatform() {
	        int is64Bit = 0; // assume 32-bit for lazy cases
	        String arch = System.getProperty("sun.arch.data.model");

	        if (arch.equals("32")) {
	            is64Bit = 0;
	        } else if (arch.equals("64")) {
	            is64Bit = 1;
	        } else {
	            logger.error("unknown data-model: '%s'", arch);
	        }
	        
	        boolean found;
	        arch = System.getProperty("os.name").toLowerCase();
	        
	        // WINDOWS
	        found = arch.indexOf("win") != -1;
	        if (found) return is64Bit == 0 ? Platform.WIN32 : Platform.WIN64;
	        
	        // MAC
	        found = arch.indexOf("mac") != -1;
	        if (found) return is64Bit == 0 ? Platform.MAC32 : Platform.MAC64;

	        // LINUX
	        found = arch.indexOf("linux") != -1;
	        if (found) return is64Bit == 0 ? Platform.LINUX32 : Platform.LINUX64;
	        
	        logger.error("unknown os: '%s'", arch);
	        
	        return null;
	    }
	    
	    public static boolean isWindows() {
	    	// A null platform equals none of the constants, so isWindows, isMac and isLinux all
	    	// return false for an unknown OS.
	    	return getPlatform() == Platform.WIN32 || getPlatform() == Platform.WIN64;
	    }

	    public static boolean isMac() {
	    	return getPlatform() == Platform.MAC32 || getPlatform() == Platform.MAC64;
	    }
	  
	    public static boolean isLinux() {
	    	return getPlatform() == Platform.LINUX32 || getPlatform() == Platform.LINUX64;
	    }
	  
	  
	/**
	 * Creates the instance lazily; the second null check inside the lock stops two threads that
	 * both saw null from each building an instance.
	 */
	public static VideoNativeSwingManager getInstance()
	  {  
	    if (instance == null)
	    {
	      synchronized(VideoNativeSwingManager.class)
	      { 
	              if (instance == null)
	              {  instance = new VideoNativeSwingManager();
	              }
	      }
	    }
	    return instance;
	  }
	  
	  private VideoNativeSwingManager() {
	        
		  // Turns off AWT heavyweight/lightweight component mixing before any native component is
		  // created.
		  System.setProperty("sun.awt.disableMixing", "true");
		  if(isWindows()) {
			  XULRunner.init();
		  }
		  openInterface();
	  }
	@Override
	public void finalize()
	  { logger.info(" NativeInterface_finalize flashPlayer_instance" );
	    closeInterface();
	  }
	  
	  public void closeInterface() {
		  logger.info(" trying to close_NativeInterface flashPlayer_instance ..." ); 
	    if (isNativeInterfaceInitialized()) {
	    	// An exception from close is only logged; the flag is still cleared, so a later
	    	// openInterface calls NativeInterface.open again.
	    	try {
	      NativeInterface.close();
	    	} catch(Exception e) {logger.error(e.getMessage());  }
	      setNativeInterfaceInitialized(false);   
	      logger.info("  ... NativeInterface_close is now closed()"); 
	    }
	  }
	   
	  
	  
	  public void openInterface() {
		  logger.info(" trying to open_NativeInterface flashPlayer_instance ..." ); 
	    // Because of the static flag, repeated calls open the interface only once.
	    if (!isNativeInterfaceInitialized()) {
	      NativeInterface.open();
	      setNativeInterfaceInitialized(true);
	      logger.info("  ... NativeInterface_open is now opened()"); 
	    }
	  }
	  
	  
	  public static boolean isNativeInterfaceInitialized()
	  {
	    return nativeInterfaceInitialized;
	  }
	  
	  /**
	   * Only updates the flag; it neither opens nor closes the interface.
	   */
	  public static void setNativeInterfaceInitialized(boolean _nativeInterfaceInitialized)
	  {
	    nativeInterfaceInitialized = _nativeInterfaceInitialized;
	  }
	
	  /**
	   * Logs the settings and passes everything except width and height to createContent; the int
	   * width and height appear only in the log, while the panel size values come from paramWidth
	   * and paramHeight.
	   */
	  public IETSFlashPlayer getFlashPanelOnly(String fileValue, int width, int height, String autoPlay, 
			  String replayCount, String timeDuration , boolean useInterrupt, String runMode, String mediaControls, String progressBarType, String paramWidth, String paramHeight,
			  HashMap<String,String> params, String resourcePath, int interruptType) throws IOException {
		
		  logger.info(" InteractivePanel-File-["+fileValue+"] Height["+height+"] Width["+width+"]" );
		  logger.info("                 -Autoplay ["+autoPlay+"] Replaycount ["+replayCount+"] Timeduration ["+timeDuration+"] RunMode ["+runMode+"] SendInterrupt ["+useInterrupt+"]" ); 
		  logger.info("                 -Mediacontrols ["+mediaControls+"] Progressbartype ["+progressBarType+"] KeyValue ["+(params==null?"0 parameters":params.size())+"]" );
	    
	    		  return createContent(fileValue,autoPlay, replayCount,  timeDuration,  useInterrupt,  runMode, mediaControls, 
			   progressBarType,  paramWidth,  paramHeight, params, resourcePath,interruptType);
		  
	  }
	  
	  public IETSFlashPlayer createContent(String fileValue,
	  String autoPlay,String replayCount, String timeDuration , boolean useInterrupt, String runMode, 
	  String mediaControls, String progressBarType, String widthParam, String heightParam, 
	  HashMap<String,String> params, String resourcePath, int interruptType) throws IOException {
		IETSFlashPlayer flashPlayer_instance ;
		flashPlayer_instance = JFlashPlayerFactory.getFlashPlayerFromPool() ;
		logger.info(" flashPlayer_instance JFlashPlayer.hashCode "+flashPlayer_instance.hashCode());
		// When the interface is not open, this only logs and goes on building the panel.
		if(!isNativeInterfaceInitialized()) {
			logger.info(" ... flashPlayer_instance - nativeInterfaceInitialized is not open - error" );

		} 
	  
		FlashPluginOptions flashPanelOptions = new FlashPluginOptions();
		String paramFile=fileValue;
		String paramAutoPlay=autoPlay;
		String paramReplayCount=replayCount;
		String paramTimeDuration=timeDuration; 
		String paramMediaControls=mediaControls;
		
			String paramProgressBarType=progressBarType; 
		String paramWidth=widthParam; 
		String paramHeight=heightParam; 
		// Turned into text because every Flash variable is a string; for example -1 becomes "-1".
		String paramInterruptType=interruptType + "";
		
		boolean displayResponse = false;
		boolean displayError = false;
		HashMap<String, String> reqParams = new HashMap();
		
		if (params != null) {
	      HashMap<String, String> initialParams = params;
	      // showResponse counts as on only when its value is "1", compared without regard to case.
	      if ((initialParams != null) && (initialParams.containsKey("showResponse")) && 
	        (initialParams.get("showResponse").equalsIgnoreCase("1"))) {
	        displayResponse = true;
	      }
	      if (initialParams != null) {
	        Iterator initialParamKeys = initialParams.keySet().iterator();
	        while (initialParamKeys.hasNext())
	        {
	          String k = (String)initialParamKeys.next();
	          logger.info("Initial Param " + k + ":" + initialParams.get(k));
	          // Every caller entry is copied, so keys outside the fixed set still reach Flash; the
	          // fixed keys put below replace any caller entry with the same name.
	          reqParams.put(k, initialParams.get(k));
	        }
	      }
	    }
	    if (InputArguments.getInstance().isShowError()) {
	      displayError = true;
	    }
	    // A showResponse of "1" in params or the show-error input argument forces showResponse to
	    // "1"; otherwise the caller's own value stays as copied.
	    if ((displayResponse) || (displayError)) {
	      reqParams.put("showResponse", "1");
	    }
		reqParams.put("paramFile",paramFile); 
	    reqParams.put("paramAutoPlay",paramAutoPlay); 
	    reqParams.put("paramReplayCount",paramReplayCount); 
	    reqParams.put("paramTimeDuration",paramTimeDuration); 
		  reqParams.put("runMode",runMode); 
		  reqParams.put("paramMediaControls",paramMediaControls); 
		  reqParams.put("paramProgressBarType",paramProgressBarType); 
		  reqParams.put("paramWidth",paramWidth); 
		  reqParams.put("paramHeight",paramHeight);
		reqParams.put("paramInterruptType",paramInterruptType);
		String urlString="";
		int index = -1;
		// Failures while building the base URL are caught and logged, so the panel still loads,
		// just without urlString and JFlashHashCode.
		try {
			urlString = ETSWebServer.getDefaultWebServer().getResourcePathURL(resourcePath,getFileNameSwf());
			logger.info(" ResourcePathURL "+urlString);
			if(urlString.startsWith("http://")) {
				String temp = urlString.substring(urlString.indexOf("//") + 2);
				if (temp.indexOf('/') != -1) {
					index = temp.indexOf('/') + 8; 
				} 
			}
			
			// index stays -1 for a URL that is not http or has no path, and then neither urlString
			// nor JFlashHashCode is sent.
			if (index > 0) {
				urlString = urlString.substring(0, index) + "videomedia/";
				reqParams.put("urlString", urlString);
				reqParams.put("JFlashHashCode", flashPlayer_instance.getJFlashPlayer().hashCode() + "");
			} 
		} catch(Exception e) {logger.info(" ETSWebServer - "+e);}
		if (reqParams != null) {
	      Iterator reqParamKeys = reqParams.keySet().iterator();
	      while (reqParamKeys.hasNext())
	      {
	        String k = (String)reqParamKeys.next();
	        logger.info("[" + k + ":" + reqParams.get(k) + "] ");
	      }
	    }
		
		flashPanelOptions.setVariables(reqParams);
	    
	    Map<String, String> parameters = new HashMap();
	    parameters.put("id", "myEmbeddedObject");
	    parameters.put("name", "myEmbeddedObject");
	    parameters.put("quality", "high");
	    parameters.put("allowScriptAccess", "always");
	    parameters.put("wmode", "transparent");
	    
	    // flv and mp4 media play at native size with "noscale"; every other type is scaled to fit
	    // with "showall".
	    if ((getStrMimetype().equals("flv")) || (getStrMimetype().equals("mp4"))) {
	      parameters.put("scale", "noscale");
	    } else {
	      parameters.put("scale", "showall");
	    }
	    parameters.put("salign", "lt");
	    
	    parameters.put("menu", "false");
	    parameters.put("variable1", "value1");
	    
	    flashPanelOptions.setParameters(parameters);
	    
	    // For flv and mp4, the configured SWF player is loaded and the media file reaches it as
	    // paramFile; any other type is loaded directly from fileValue as the Flash movie.
	    if ((getStrMimetype().equals("flv")) || (getStrMimetype().equals("mp4"))) {
	    	flashPlayer_instance.getJFlashPlayer().load(ETSWebServer.getDefaultWebServer().getResourcePathURL(resourcePath, getFileNameSwf()), flashPanelOptions);
	    } else {
	    	flashPlayer_instance.getJFlashPlayer().load(ETSWebServer.getDefaultWebServer().getResourcePathURL(resourcePath,fileValue), flashPanelOptions);
	    }
	    // Runs init() from the script defined when the player was created, which installs the
	    // mouse handlers that suppress right clicks.
	    flashPlayer_instance.getJFlashPlayer().getWebBrowser().executeJavascript("javascript:init();");
	
	   return flashPlayer_instance;
	  } 
	
	  public void setPathWindows(String pathWindows)
	  { this.pathWindows = pathWindows;
	  }
	  
	  public String getPathWindows()
	  { 
	         return this.pathWindows; 
	  }
	  
	  public void setPathAdobeFlash(String pathAdobeFlash)
	  { this.pathAdobeFlash = pathAdobeFlash ;
	  }
	  
	  public String getPathAdobeFlash()
	  { 
	         return this.pathAdobeFlash; 
	  }
	  
	  public void setStrMimetype(String strMimetype)
	  {
	     this.strMimetype = strMimetype ;
	  }
	  
	  public String getStrMimetype()
	  { 
	         return this.strMimetype; 
	  }
	  
	   public void setFileNameSwf(String fileNameSwf)
	  { this.fileNameSwf = fileNameSwf ;
	  }
	  
	  public String getFileNameSwf()
	  { 
	         return this.fileNameSwf; 
	  }
	  
	  public void setStrProgressbartype(String strProgressbartype)
	  { this.strProgressbartype = strProgressbartype ;
	  }
	  
	  public String getStrProgressbartype()
	  { 
	         return this.strProgressbartype; 
	  }
	  
	  public WebBrowser getMozillaBrowser(){
	     return WebBrowser.factory().getMozilla();
	  }
	  
	     public WebBrowser getDefaultBrowser()
	  { 
	         return new WebBrowser();
	  }
	  
}
