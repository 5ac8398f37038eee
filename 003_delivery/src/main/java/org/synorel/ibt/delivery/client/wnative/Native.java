/*
 * Static facade over the native Windows helpers in NativeUtils and SysinfoUtils. A static
 * initializer decides once whether native calls are allowed (only on the Windows platform) and
 * creates the single AlternateAdminOverride instance. Most methods forward to the helpers when
 * allowed and otherwise return a fixed fallback such as 1, -1, 0, false, null, an empty string or
 * an empty array. The clipboard and hook/blank-screen flag accessors forward unconditionally. On
 * Windows, loadLibrary loads both native libraries, extracts IMESelectionRefreshFrame to a
 * temporary folder so launchDummyFrame can run it as a child JVM, and registers the key chord
 * detector.
 */
package org.synorel.ibt.delivery.client.wnative;

import java.awt.KeyboardFocusManager;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;

import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.util.os.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Native {
	
	private static final Logger logger = LoggerFactory.getLogger(Native.class);

	/**
	 * True only on Windows; it gates nearly every native call below and is set once in the static
	 * initializer.
	 */
	private static boolean nativeSupported = false;
	private static boolean macos = false;

	/**
	 * While true, requests to show the IME window are dropped; hiding still goes through.
	 */
	private static boolean imeDisplayDisabled = false;
	
	/**
	 * Single chord detector shared by loadLibrary, which registers it, and checkForAdminOverride,
	 * which polls it.
	 */
	private static AlternateAdminOverride adminOverride = null;

	/**
	 * Root of the temporary class folder written by loadDummyClass, and null until an extraction
	 * succeeds. It is volatile because launchDummyFrame reads it on its own worker thread.
	 */
	private static volatile File dummyClassRoot = null;


	static {
		
		// The platform is read once at class load; any platform other than Windows leaves
		// nativeSupported false.
		Platform platform = Platform.getPlatform();
		logger.info("Native platform information: {} ", platform);
		
		if ( platform.equals ( Platform.WINDOWS )) {
			nativeSupported = true;
		} else if ( platform.equals ( Platform.MACOS )) {
			macos = true;
		}
		// The detector is created on every platform, but only loadLibrary on Windows registers it
		// with the focus manager.
		adminOverride = new AlternateAdminOverride();
	}

	public static void loadLibrary() throws Exception, RuntimeException{
		logger.info("Native: loadLibrary");
		if ( nativeSupported ) {
			NativeUtils.loadLibrary();
			SysinfoUtils.loadLibrary();
			// An extraction failure is logged inside loadDummyClass and does not stop the
			// dispatcher registration below.
			loadDummyClass();
			
			//Add listener only for Windows
			KeyboardFocusManager keyboardManager = KeyboardFocusManager.
			getCurrentKeyboardFocusManager();
			// From here on, each key event in the application reaches the detector before normal
			// dispatch.
			keyboardManager.addKeyEventDispatcher(adminOverride);
		}
	}
	
	/**
	 * Copies this package's IMESelectionRefreshFrame bytecode from the classpath into a fresh
	 * temporary directory, mirroring the package path, so a child JVM given that directory as its
	 * classpath can load the class by name. The helper uses only JDK classes, so no other file is
	 * copied. Each successful call creates a new directory and replaces dummyClassRoot; a failure
	 * is logged and leaves the previous value, which may be null.
	 */
	public static void loadDummyClass(){
		//Save the dummy class in a tmp folder
		try{
			//Dummy class IMESelectionRefreshFrame.class
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();


			String packageName = IMESelectionRefreshFrame.class.getPackage().getName();
			// Dots become slashes so the name works both as a resource path and as a folder path,
			// e.g. a.b.c becomes a/b/c.
			packageName = packageName.replace(".", "/");
			logger.debug ( "Dummy class path: {} ", packageName);

			// The leading slash makes the lookup absolute from the classpath root rather than
			// relative to this class's package. A missing resource yields null, and the read below
			// then throws into the catch.
			InputStream is = IMESelectionRefreshFrame.
					class.getResourceAsStream( "/" + packageName + "/"	+ "IMESelectionRefreshFrame.class" );

			BufferedInputStream bis = new BufferedInputStream(is);

			// Copies in 10 KB (10240-byte) chunks until read returns -1 at end of stream.
			byte[] chunk = new byte[10*1024];
			int chunkLen = 0;
			while((chunkLen = bis.read(chunk))!=-1){
				byteStream.write(chunk, 0, chunkLen);
			}
			byteStream.flush();

			// createTempDirectory makes a new, uniquely named folder with the prefix ime on each
			// call.
			File classRoot = Files.createTempDirectory("ime").toFile();
			File classFolder = new File(classRoot, packageName);

			logger.debug ( "LanguageConfigPanel - Folder for saving the dummy class: {} ",
					classFolder.getAbsolutePath());
			// mkdirs creates every missing level of the package path inside the new temporary
			// root.
			if(!classFolder.exists()){
				classFolder.mkdirs();
			}

			File classFile = new File(classFolder, "IMESelectionRefreshFrame.class");

			FileOutputStream fos = new FileOutputStream(classFile);

			fos.write(byteStream.toByteArray());
			fos.close();

			bis.close();
			byteStream.close();

			// Set only after the class file is written and closed, so a non-null root points at a
			// complete copy.
			dummyClassRoot = classRoot;
		}
		catch(Exception exc){
			logger.info("Could not save the Dummy class file.  Error = {} " , exc.getMessage());
			logger.info(exc.getMessage());
		}
	}
    /**
     * Sets the resolution of the primary display element. 
     * When calling e.g. doSetRes(800, 600) the current display
     * resolution will be set to 800x600 pixel.
     * Returns 1 when native support is not available.
     * @param width
     * @param height
     * @return the native return code
     */
    public static int doSetRes(int width, int height) {
    	logger.debug("Native: doSetRes");
    	int retCode = 1;
    	if(nativeSupported){    	
    		retCode = NativeUtils.doSetRes(width, height);
    	}
    	
        return retCode;
    }
    
    /**
     * The result reflects the state after a repair attempt: if the first native check fails,
     * setUSKeyboard is tried and the check is repeated, so true means the keyboard is US now, not
     * that it was before. Off Windows it reports true.
     */
    public static boolean isKeyboardAndLocaleUS(){
    	logger.debug("Native: isKeyboardAndLocaleUS");
    	boolean result = true;

    	if(nativeSupported){    	
    		result = NativeUtils.isKeyboardAndLocaleUS();
    		if (result == false){
    			setUSKeyboard();
    		}
    		result = NativeUtils.isKeyboardAndLocaleUS();    		
    	}
    	
    	return result;
    }
    
    /**
     * Off Windows, a US keyboard is assumed to be available (true).
     */
    public static boolean isUSKeyboardAvailable(){
    	logger.debug("Native: isKeyboardAndLocaleUS");
    	boolean result = true;
    	if(nativeSupported){
    		result = NativeUtils.isUSKeyboardAvailable();
    	}
    	return result;
    }
    
    /**
     * The IME checks default to false off Windows, unlike the keyboard checks, which default to
     * true.
     */
    public static boolean isPinyinIMEInstalled(){
    	logger.debug("Native: isPinyinIMEInstalled");
    	boolean result = false;
    	if(nativeSupported){
    		result = NativeUtils.isPinyinIMEInstalled();
    	}
    	return result;
    }
    

    public static boolean isJapaneseIMEInstalled(){
    	logger.debug("Native: isJapaneseIMEInstalled");
    	boolean result = false;
    	if(nativeSupported){
    		result = NativeUtils.isJapaneseIMEInstalled();
    	}
    	return result;
    }
    
    
    public static boolean isNewPhoneticIMEInstalled(){
    	logger.debug("Native: isNewPhoneticIMEInstalled");
    	boolean result = false;
    	if(nativeSupported){
    		result = NativeUtils.isNewPhoneticIMEInstalled();
    	}
    	return result;
    }
    
    
    
    /**
     * Returns true off Windows, matching the assumption of the US keyboard checks.
     */
    public static boolean setUSKeyboard(){
    	logger.debug("Native: isKeyboardAndLocaleUS");
    	boolean result = true;
    	
    	if(nativeSupported){
    		result = NativeUtils.setUSKeyboard();
    	}
    	
    	return result;
    }


    public static int doResetRes() {
    	logger.debug("Native: doResetRes");
    	int retCode = 1;
    	if(nativeSupported){    	
    		retCode = NativeUtils.doResetRes();
    	}
        return retCode;
    }
	
	/**
	 * The three hook methods share the fallback of 1 off Windows; activation, connection and
	 * deactivation are separate native calls, and the caller sequences them.
	 */
	public static int activateHook() {
		logger.debug("Native: activateHook");
		int retCode = 1;
    	if(nativeSupported){    	
    		retCode = NativeUtils.activateHook();
    	}
      return retCode;
    }
	
	public static int connectHook() {
		logger.debug("Native: connectHook");
    	int retCode = 1;
		
    	if(nativeSupported){    	
    		retCode = NativeUtils.connectHook();
    	}

    	return retCode;
    }
	
	public static int deactivateHook() {
		logger.debug("Native: deactivateHook");
    	int retCode = 1;
    	if(nativeSupported){    	
    		retCode = NativeUtils.deactivateHook();
    	}
        return retCode;
    }

	/**
	 * Blanking needs both Windows and the native ok-to-blank flag read by isOKToBlankScreen;
	 * otherwise 1 is returned and the screen is untouched.
	 */
	public static int blankScreen() {
		logger.debug("Native: blankScreen");
		int retCode = 1;
		if(nativeSupported 
				&& NativeUtils.isOkToBlankScreen()){
			retCode = NativeUtils.blankScreen();
		}
		return retCode;
	}
	
	/**
	 * Uses the same gate as blankScreen, so a redraw is skipped whenever blanking would be.
	 */
	public static int redrawScreen() {
		logger.debug("Native: redrawScreen");
		int retCode = 1;
		if(nativeSupported 
				&& NativeUtils.isOkToBlankScreen()){
			retCode = NativeUtils.redrawScreen();
		}
		return retCode;
	}
	
	/**
	 * Asks the native hook first and polls the key chord detector only when the hook reports 0, so
	 * a pending chord stays stored while the hook is reporting. Off Windows the result is 0.
	 */
	public static int checkForAdminOverride() {
		
		// This local shadows the static field, which is why the detector below is reached as
		// Native.adminOverride.
		int adminOverride = 0;
		
		if(nativeSupported){
			adminOverride = NativeUtils.checkForAdminOverride();
			if (adminOverride == 0) {
				adminOverride = Native.adminOverride.checkForAdminOverride();
			}
		}
		
		return adminOverride;
	}
	
	/**
	 * Unlike most wrappers, the clipboard calls reach NativeUtils on every platform.
	 */
	public static void clearClipboard() {
		NativeUtils.clearClipboard();
	}
	
	public static void setClipboardActionsEnabled(boolean clipboardActionsEnabled) {
		NativeUtils.setClipboardActionsEnabled(clipboardActionsEnabled);
	}
	
	public static int getCurrentProcessId() {
		logger.debug("Native: getCurrentProcessId");
		// -1 marks an unknown process id off Windows.
		int currentProcessId = -1;
		if(nativeSupported){
			currentProcessId =  NativeUtils.getCurrentProcessId();
		}
		return currentProcessId;
	}
	
	public static int[] getProcessList() {
		logger.debug("Native: getCurrentProcessId");
		// Off Windows this is an empty array rather than null, so callers can iterate over it
		// without a null check.
		int [] processList = {};
		if(nativeSupported){
			processList =  NativeUtils.getProcessList();
		}
		return processList;
	}
	
	public static String getProcessExeName(int id) {
		logger.debug("Native: getProcessExeName");
		// Null off Windows, unlike the sysinfo string getters, which fall back to an empty string.
		String processExeName = null;
		if(nativeSupported){
			processExeName =  NativeUtils.getProcessExeName(id);
		}
		return processExeName;
	}
	
	public static boolean killProcess(int id) {
		logger.debug("Native: killProcess");
		boolean killProcess = false;
		if(nativeSupported){
			killProcess =  NativeUtils.killProcess(id);
		}
		return killProcess;
	}
	
	public static int[] getWindowList() {
		logger.debug("Native: getWindowList");
		int []windowList = {};
		if( nativeSupported ) {
			windowList = NativeUtils.getWindowList();
		}
		return windowList;
	}
	
	public static String getWindowName(int handle){
		logger.debug("Native: getWindowName");
		String windowName = null;
		if( nativeSupported ) {
			windowName = NativeUtils.getWindowName(handle);
		}
		return windowName;
	}
	
	public static int getProcessId(int handle){
		logger.debug("Native: getProcessId");
		int processId = -1;
		if( nativeSupported ) {
			processId = NativeUtils.getProcessId(handle);
		}
		return processId;
	}
	
	/**
	 * 0 is the fallback off Windows.
	 */
	public static int setWindowVisible(int handle, boolean show){
		
		logger.debug("Native: setWindowVisible");
		int success = 0;
		if( nativeSupported ) {
			success = NativeUtils.setWindowVisible(handle, show);
		}
		return success;
	}


	/**
	 * A request to show is dropped with 0 while IME display is disabled; a request to hide reaches
	 * the native call on Windows.
	 */
	public static int setIMEWindowVisible(boolean show){
		if (show && imeDisplayDisabled) {
			logger.debug("Native: setIMEWindowVisible with visible = true ignored - ime display is disabled" );
			return 0;
		}
		logger.debug("Native: setIMEWindowVisible called with value {} " , show);
		int success = 0;
		if( nativeSupported ) {
			success = NativeUtils.setIMEWindowVisible(show);
		}
		return success;
	}

	/**
	 * Hides the IME window before storing the flag, so the window ends up hidden whether display
	 * is being disabled or re-enabled.
	 */
	public static void setIMEDisplayDisabled(boolean imeDisplayDisabled){
		setIMEWindowVisible(false);
		Native.imeDisplayDisabled = imeDisplayDisabled;

	}

	public static boolean isWindowVisible(int handle){
		
		logger.debug("Native: isWindowVisible");
		boolean isWindowVisible = false;
		if( nativeSupported ) {
			isWindowVisible = NativeUtils.isWindowVisible(handle);
		}
		return isWindowVisible;
	}
	
public static boolean destroyWindow(int handle){
		
		logger.debug("Native: destroyWindow");
		boolean success = false;
		if( nativeSupported ) {
			success = NativeUtils.destroyWindow(handle);
		}
		return success;
	}
	
	
	/**
	 * Monitoring start and stop and the process check do nothing off Windows; a ViewException from
	 * the native side passes on to the caller.
	 */
	public static void startMonitoring( UtilityServices service ) throws ViewException	{
		logger.info("Native: startMonitoring");
		if ( nativeSupported ) {
			NativeUtils.startMonitoring(service);
		}
	}
	
	public static void stopMonitoring (){
		logger.info("Native: stopMonitoring");
		if ( nativeSupported ) {
			NativeUtils.stopMonitoring();
		}
	}

	public static void checkProcesses ( UtilityServices service ) throws Throwable {
		logger.debug("Native: checkProcesses");
		if ( nativeSupported ) {
			NativeUtils.checkProcesses(service);
		}
	}

	public static void restoreDesktop() {
		// Uses the non-exit variant.
		restoreDesktop(false);
	}

	public static void restoreDesktop( boolean restoreDesktopFromExit ) {
		logger.debug("Native: restoreDesktop");
		if ( nativeSupported ) {
			NativeUtils.restoreDesktop(restoreDesktopFromExit);
		}
	}
	
	public static void setWindowPostion(int x, int y){
		logger.debug("Native: setWindowPos");
		if( nativeSupported ) {
			NativeUtils.setWindowPostion(x, y);
		}
	}
	

	/**
	 * The hook and blank-screen flag accessors skip the platform check and go straight to
	 * NativeUtils.
	 */
	public static void setHookNotInstalled(boolean notInstalled){
		logger.debug("Native: setHookNotInstalled");
		NativeUtils.setHookNotInstalled(notInstalled);
	}

	public static boolean isHookNotInstalled(){
		logger.debug("Native: isHookNotInstalled");
		return NativeUtils.isHookNotInstalled();
	}
	
	public static void setOKToBlankScreen(boolean ok){
		logger.debug("Native: setOKToBlankScreen");
		NativeUtils.setOkToBlankScreen(ok);
	}

	public static boolean isOKToBlankScreen(){
		logger.debug("Native: isOKToBlankScreen");
		return NativeUtils.isOkToBlankScreen();
	}
		
	
	//============================ System Info ==============================
	
	public static int getOsMajorVersion() {
		// Each sysinfo getter returns 0, false or an empty string off Windows, except the disk
		// space query, which has a pure Java fallback.
		logger.debug("Sysinfo: getOsMajorVersion");
		int majorVersion = 0;
		if(nativeSupported){
			majorVersion = SysinfoUtils.getOsMajorVersion();
		}
		return majorVersion;
	}

	public static int getOsMinorVersion() {
		logger.debug("Sysinfo: getOsMinorVersion");
		int minorVersion = 0;
		if(nativeSupported){
			minorVersion = SysinfoUtils.getOsMinorVersion();
		}
		return minorVersion;
	}
	
	public static int getOsProductType() {
		logger.debug("Sysinfo: getOsProductType");
		int productType = 0;
		if(nativeSupported){
			productType = SysinfoUtils.getOsProductType();
		}
		return productType;
	}
	
	public static int getOsPlatformId() {
		logger.debug("Sysinfo: getOsPlatformId");
		int platformId = 0;
		if(nativeSupported){
			platformId = SysinfoUtils.getOsPlatformId();
		}
		return platformId;
	}
	
	public static int getOsSuiteMask() {
		logger.debug("Sysinfo: getOsSuiteMask");
		int suiteMask = 0;
		if(nativeSupported){
			suiteMask = SysinfoUtils.getOsSuiteMask();
		}
		return suiteMask;
	}
	
	public static int getProcessorArchitecture() {
		logger.debug("Sysinfo: getProcessorArchitecture");
		int processorArchitecture = 0;
		if(nativeSupported){
			processorArchitecture = SysinfoUtils.getProcessorArchitecture();
		}
		return processorArchitecture;
	}
	
	public static int getOsProductTypeExtension() {
		logger.debug("Sysinfo: getOsProductTypeExtension");
		int productTypeExtension = 0;
		if(nativeSupported){
			productTypeExtension = SysinfoUtils.getOsProductTypeExtension();
		}
		return productTypeExtension;
	}
	
	public static String getServicePackName() {
		logger.debug("Sysinfo: getServicePackName");
		String servicePackName = "";
		if(nativeSupported){
			servicePackName = SysinfoUtils.getServicePackName();
		}
		return servicePackName;
	}
	
	public static int getMemoryInKilobytes() {
		logger.debug("Sysinfo: getMemoryInKilobytes");
		int memoryInKilobytes = 0;
		if(nativeSupported){
			memoryInKilobytes = SysinfoUtils.getMemoryInKilobytes();
		}
		return memoryInKilobytes;
	}
	
	public static int getSpeedInMhz() {
		logger.debug("Sysinfo: getSpeedInMhz");
		int speedInMhz = 0;
		if(nativeSupported){
			speedInMhz = SysinfoUtils.getSpeedInMhz();
		}
		return speedInMhz;
	}
	
	public static String getCpuIdentifier() {
		logger.debug("Sysinfo: getCpuIdentifier");
		String cpuIdentifier = "";
		if(nativeSupported){
			cpuIdentifier = SysinfoUtils.getCpuIdentifier();
		}
		return cpuIdentifier;
	}

	public static String getCpuProcessorNameString() {
		logger.debug("Sysinfo: getCpuProcessorNameString");
		String processorNameString = "";
		if(nativeSupported){
			processorNameString = SysinfoUtils.getCpuProcessorNameString();
		}
		return processorNameString;
	}

	public static long getAvailableDiskSpaceInMegaBytes(String root) {
		logger.debug("Sysinfo: getAvailableDiskSpaceInMegaBytes");
		long diskSpaceInMegaBytes = 0;
		if(nativeSupported){
			diskSpaceInMegaBytes = SysinfoUtils.getAvailableDiskSpaceInMegaBytes(root);
		} else {
			// Usable bytes are divided by 1048576 (1024 × 1024) with integer division, so
			// 1,572,864 bytes reports 1 MB; a path that names no partition gives 0.
			diskSpaceInMegaBytes = new java.io.File(root).getUsableSpace() / (1024 * 1024);
		}
		return diskSpaceInMegaBytes;
	}
	
	public static String getWaveInputDeviceNames() {
		logger.debug("Sysinfo: getWaveInputDeviceNames");
		String waveInputDeviceNames = "";
		if(nativeSupported){
			waveInputDeviceNames = SysinfoUtils.getWaveInputDeviceNames();
		}
		return waveInputDeviceNames;
	}
	
	public static String getWaveOutputDeviceNames() {
		logger.debug("Sysinfo: getWaveOutputDeviceNames");
		String waveOutputDeviceNames = "";
		if(nativeSupported){
			waveOutputDeviceNames = SysinfoUtils.getWaveOutputDeviceNames();
		}
		return waveOutputDeviceNames;
	}
	
	public static boolean isDisplayIbtCapable() {
		logger.debug("Sysinfo: isDisplayIbtCapable");
		boolean isDisplayIbtCapable = false;
		if(nativeSupported){
			isDisplayIbtCapable = SysinfoUtils.isDisplayIbtCapable();
		}
		return isDisplayIbtCapable;
	}

	public static int getMaxVideoResolutionWidth() {
		logger.debug("Sysinfo: getMaxVideoResolutionWidth");
		int width = 0;
		if(nativeSupported){
			width = SysinfoUtils.getMaxVideoResolutionWidth();
		}
		return width;
	}

	
	
	public static int getMaxVideoResolutionHeight() {
		logger.debug("Sysinfo: getMaxVideoResolutionHeight");
		int height = 0;
		if(nativeSupported){
			height = SysinfoUtils.getMaxVideoResolutionHeight();
		}
		return height;
	}

	
	public static String getDisplayDeviceNames() {
		logger.debug("Sysinfo: getDisplayDeviceNames");
		String displayDeviceNames = "";
		if(nativeSupported){
			displayDeviceNames = SysinfoUtils.getDisplayDeviceNames();
		}
		return displayDeviceNames;
	}
	
	public static String getDisplayMonitorNames() {
		logger.debug("Sysinfo: getDisplayMonitorNames");
		String displayMonitorNames = "";
		if(nativeSupported){
			displayMonitorNames = SysinfoUtils.getDisplayMonitorNames();
		}
		return displayMonitorNames;
	}
	
	public static String getMacAddresses() {
		logger.debug("Native: getMacAddresses");
		String macAddresses = "";
		if(nativeSupported){
			macAddresses = SysinfoUtils.getMacAddresses();
		}
		return macAddresses;
	}
	
    /**
     * Launches the helper process right after the native change, whatever the native result, and
     * returns without waiting because launchDummyFrame works on its own thread.
     */
    public static boolean changeChineseIMECharsetSimplified()
    {
        logger.debug("Native: changeChineseIMECharsetSimplified");
        boolean result = true;
       
        if (nativeSupported) {
            result = NativeUtils.changeChineseIMECharsetSimplified();
            //Launching a process that helps to refresh the IME selection
            launchDummyFrame();
        }
       
        return result;
    }
 
    public static boolean changeChineseIMECharsetTraditional()
    {
        logger.debug("Native: changeChineseIMECharsetTraditional");
        boolean result = true;
       
        if (nativeSupported) {
            result = NativeUtils.changeChineseIMECharsetTraditional();
            //Launching a process that helps to refresh the IME selection
            launchDummyFrame();
        }
       
        return result;
    }

    /**
     * Both charset queries report true off Windows, so there both can be true at once.
     */
    public static boolean isChineseCharsetTraditional() {
        logger.debug("Native: isChineseCharsetTraditional");

        boolean result = true;
       
        if (nativeSupported) {
            result = NativeUtils.isChineseCharsetTraditional();
        }

        return result;
    }

    public static boolean isChineseCharsetSimplified() {
        logger.debug("Native: isChineseCharsetSimplified");
        boolean result = true;
       
        if (nativeSupported) {
            result = NativeUtils.isChineseCharsetSimplified();
        }
       
       
        return result;
    }
    /**
     * Runs on a new thread so callers are not blocked while the child JVM is open. The class is
     * extracted here if loadLibrary has not done it, and the launch is abandoned with an error log
     * if extraction still fails.
     */
    public static void launchDummyFrame() {
        //Runs the IMESelectionRefreshFrame class saved in the tmp folder as a separate process
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (dummyClassRoot == null) {
                        loadDummyClass();
                    }
                    File classRoot = dummyClassRoot;
                    if (classRoot == null) {
                        logger.error("Can not lanuch process: dummy class is not available");
                        return;
                    }
                    String packageName = IMESelectionRefreshFrame.class.getPackage().getName();
                    // This string is only logged. The process is started from the argument list
                    // below, which passes the classpath as a single argument even if the temporary
                    // path contains spaces.
                    String command = "java -classpath " + classRoot.getAbsolutePath() 
                    + " " + packageName + ".IMESelectionRefreshFrame";
                    ArrayList<String> pathAndParams = new ArrayList<String>();
                    // The bare java command is used, so the child runs whichever java the
                    // operating system resolves for that name.
                    pathAndParams.add("java");
                    pathAndParams.add("-classpath");
                    pathAndParams.add(classRoot.getAbsolutePath());
                    pathAndParams.add(packageName + ".IMESelectionRefreshFrame");

                    logger.debug("Native: Command for the dummy process {} ", command);
                    
                    Process p = Runtime.getRuntime().exec(pathAndParams.toArray(new String[pathAndParams.size()]));
                    // Blocks this worker thread until the helper exits, which it does on its own
                    // once its text area gains focus and the input method is switched.
                    p.waitFor();
                    // Read the output from the command
                    InputStream is = p.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);
                    // Reads at most one line of the finished child's standard output and discards
                    // it before the exit value is logged.
                    br.readLine();
                    //Close the streams
                    br.close();
                    int exitVal = p.exitValue();
                    logger.debug("Native - Dummy process return code: {} " , exitVal);

                } catch (Throwable t) {
                    // Any failure, including a missing java command, is logged here and ends only
                    // this worker thread.
                    logger.error("Can not lanuch process:" + t.getMessage());
                    t.printStackTrace();
                }
            }
        }).start();
    }
}
