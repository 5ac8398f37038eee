/*
 * Reads viewer options from argument strings, stores them in the InputArguments singleton,
 * requires a 1024 by 686 size and then opens an ItemDisplayerFrame centred on the screen. main
 * parses the real command line after fixing the Swing look and feel. On a Mac it opens the native
 * interface before any window is built and runs its event pump last. initItemDisplayer repeats the
 * parsing on the Swing dispatch thread with a fixed argument set built around an item path. The
 * static helpRequested and systemExitEnabled flags are shared by both paths, and helpRequested
 * must be set before the constructor reads it.
 */
package org.synorel.isetviewer.tcs;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.RepaintManager;
import javax.swing.UIManager;

import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.isetviewer.video.VideoNativeSwingManager;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemDisplayer
{
	/**
	 * Set only by a -h option in either parse loop and handed to every frame built afterwards;
	 * nothing resets it to false.
	 */
	private static boolean helpRequested = false;
	/**
	 * Cleared by -noSystemExit in either parse loop; both paths pass this static value to the
	 * frame constructor.
	 */
	private static boolean systemExitEnabled=true;

    private static final Logger log = LoggerFactory.getLogger(ItemDisplayer.class);
	private final ItemDisplayerFrame frame;
	
	public ItemDisplayer(boolean showMenu,boolean wellFormed,String itemName,Dimension dim,boolean debug,
			             boolean systemExit,boolean voice,boolean audioLevel) throws ViewException {

			frame = new ItemDisplayerFrame(showMenu,wellFormed,itemName,dim,ItemDisplayer.helpRequested,
					                       systemExit,debug,voice,audioLevel);
	    
		    // Centres the frame using its size after construction, e.g. a 1280 by 800 screen and a
		    // 1024 by 686 frame give a location of 128, 57.
		    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		    Dimension frameSize = frame.getSize();
		    
		    frame.setLocation(
		    	(screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);	
	}
	
	/**
	 * Parses the command line options and opens the item displayer.
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws ViewException, Exception
	{
		// On a Mac the native interface is opened before any Swing component exists; the matching
		// event pump runs at the end of main.
		if(VideoNativeSwingManager.isMac()){
			VideoNativeSwingManager vNativeSwingManager = VideoNativeSwingManager.getInstance();
			vNativeSwingManager.openInterface();
		}
		
		// Turns off the Direct3D Java2D pipeline, and the next line installs a fresh default
		// RepaintManager, both before any window is created.
		System.setProperty("sun.java2d.d3d","false");
		   // Force usage of a plain repaint manager
		   RepaintManager.setCurrentManager(new RepaintManager());
		try
		{
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			// A look and feel failure is fatal here; the wider scroll bar setting only affects
			// components created after this put.
			UIManager.put("ScrollBar.width", new Integer(16));
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to set look and feel", e);
		}
		
		 boolean showMenu = false;
		 String itemName = "";
		 boolean debug = false;
		 boolean wellFormed = false;

		int itemChosen = 0;
		boolean showError = false;
		int width=0,height=0;
		boolean voice = false;
		boolean audioLevel = false;
		String ibisURL = null;
		String ibisPort = null;
		
		Dimension dim = null;
		// Width and height default to the actual screen size, so without -srw and -srh options the
		// screen itself must measure exactly 1024 by 686.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		width = screenSize.width;
		height= screenSize.height;
		
		for (String s : args)
		{
			String curltString = s;
			// Matching uses the lowered copy, while curltString keeps the original case for the
			// item name and the size values.
			s = s.toLowerCase();
			
			//-M is to display the menu
			if (s.equals("-m"))
			{
				showMenu = true;
			}
			else if (!s.startsWith("-"))
			{
				// the first argument that is not an option is the item name
				if (itemChosen == 0)
				{
					// Only the first argument without a leading dash is kept; any name containing
					// ial also turns the menu on, and later plain arguments are ignored.
					itemName = curltString;
					if (itemName.endsWith("ial") || itemName.contains("ial"))
				           {showMenu = true;}
					itemChosen = 1;
				}
			}
			else
			{
				// The size prefixes are tested on the original string, so only all-lower or
				// all-upper forms match. The number follows directly, e.g. -srw1024 gives 1024,
				// and a non-numeric tail throws NumberFormatException.
				if (curltString.startsWith("-srw") || curltString.startsWith("-SRW"))
				{
					// screen width
					width = Integer.parseInt(curltString.substring(4));
				}
				else if (curltString.startsWith("-srh") || curltString.startsWith("-SRH"))
				{
					// screen height;
					height = Integer.parseInt(curltString.substring(4));
				}
				else if (s.equals("-h"))
				{
					helpRequested = true;
				}
				else if (s.equalsIgnoreCase("-wf"))
				{
					wellFormed = true;
				}
				else if (s.equalsIgnoreCase("-d"))
				{
					debug = true;
				}
				else if (s.equalsIgnoreCase("-noSystemExit"))
				{
					systemExitEnabled = false;
				}
				else if (s.equalsIgnoreCase("-voice"))
				{
					voice = true;
				}
				else if (s.equalsIgnoreCase("-audioLevel"))
				{
					audioLevel = true;
				}
				else if (s.equalsIgnoreCase("-err"))
				{
					showError = true;
				}
				else if (s.contains("ibishost"))
				{
					// The host value must arrive inside one argument separated by a single space,
					// e.g. -ibishost name splits into two parts. Any other count throws
					// IllegalArgumentException, and the value is already lower-cased.
					String[] urlI = s.split(" ");
					if(urlI.length != 2){
						throw new IllegalArgumentException();
					}
					ibisURL = urlI[1];
				}
				else if (s.contains("ibisport"))
				{
					String[] port = s.split(" ");
					if(port.length != 2){
						throw new IllegalArgumentException();
					}
					ibisPort = port[1];
				}
				
			}
		}
		
		InputArguments inputArgs = InputArguments.getInstance();
		
		inputArgs.setShowMenu(showMenu);
        inputArgs.setShowError(showError);
        inputArgs.setWellFormed(wellFormed);
        inputArgs.setHeight(height);
        inputArgs.setWidth(width);
        inputArgs.setShowError(showError);
        inputArgs.setSystemExit(systemExitEnabled);
        inputArgs.setIbisURL(ibisURL);
        
		 
		 // Only an exact 1024 by 686 size is accepted; anything else is logged and stops main with
		 // an exception before a frame is built.
		 if(width==1024 && height ==686)
         {
			 dim=new Dimension(width,height);	 
		 }
		 else
	     {log.info("Browser display screen size should be 1024 * 686");			 
	      throw new Exception("Browser display screen size should be 1024 * 686 not: "+width+" * "+height);
	     }
			
		Object frame=null;
		try{
			// Construction failures are logged and swallowed, so main still goes on to the Mac
			// event pump.
			frame = new ItemDisplayer(showMenu,wellFormed,itemName,dim,debug,systemExitEnabled,voice,audioLevel);
		  }
		  catch(Exception e)
		   {log.info("ERROR IN DISPLAYING "+itemName+e);
		   }
		
		if(VideoNativeSwingManager.isMac()){
		 // Runs the native event loop on the main thread; on other platforms main returns right
		 // after building the frame.
		 NativeInterface.runEventPump();
		}
		
	}
	
    /**
     * Opens an item from a path by running the same parsing on the Swing dispatch thread with -d,
     * -wf and -m fixed, so debug, well-formed and menu are always on.
     */
    public static void initItemDisplayer(final String itemPath) throws ViewException {
    
	GUIUtil.runOnDispatchThread(new Runnable() {
		@Override
		public void run() {
			String itemPathValue = itemPath;
			
			String curltString;
			
			String[] args = { "-d", "-wf", "-m", itemPathValue };
			
			try {
				// Sets Metal by class name instead of the cross-platform lookup used by main.
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
			} catch (Exception e) {
				throw new RuntimeException("Failed to set look and feel", e);
			}
			
			boolean showMenu = false;
			String itemName = "";
			boolean debug = false;
			boolean wellFormed = false;
			
			int itemChosen = 0;
			boolean showError = false;
			int width = 0, height = 0;
			
			boolean systemExit=true;
			boolean voice = false;
			boolean audioLevel = false;
			
			Dimension dim = null;
			// No size options are among the fixed arguments, so width and height stay at the
			// screen size and the check below throws unless the screen is exactly 1024 by 686.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			width = screenSize.width;
			height = screenSize.height;
			
			for (String s : args) {
				curltString = s;
				s = s.toLowerCase();
				
				// -M is to display the menu
				if (s.equals("-m")) {
					showMenu = true;
				} else if (!s.startsWith("-")) {
					// the first argument that is not an option is the item name
					if (itemChosen == 0) {
						itemName = curltString;
						// Unlike main, only names ending in ial turn the menu on here.
						if (itemName.endsWith("ial")) {
							showMenu = true;
						}
						itemChosen = 1;
					}
				} else {
					if (curltString.startsWith("-srw") || curltString.startsWith("-SRW")) {
						// screen width
						width = Integer.parseInt(curltString.substring(4));
					} else if (curltString.startsWith("-srh")
							|| curltString.startsWith("-SRH")) {
						// screen height;
						height = Integer.parseInt(curltString.substring(4));
					} else if (s.equals("-h")) {
						helpRequested = true;
					} else if (s.equalsIgnoreCase("-wf")) {
						wellFormed = true;
					} else if (s.equalsIgnoreCase("-d")) {
						debug = true;
					} else if (s.equalsIgnoreCase("-noSystemExit")) {
						systemExitEnabled = false;
					}else if (s.equalsIgnoreCase("-voice")) {
						voice = true;
					} else if (s.equalsIgnoreCase("-audioLevel")) {
						audioLevel = true;
					}else if (s.equalsIgnoreCase("-err")) {
						showError = true;
						// -err also clears the local exit flag stored in InputArguments; the frame
						// itself still receives the static systemExitEnabled.
						systemExit=false;
					}
				}
			}
			
			InputArguments inputArgs = InputArguments.getInstance();
			
			inputArgs.setShowMenu(showMenu);
			inputArgs.setShowError(showError);
			inputArgs.setSystemExit(systemExit);
			inputArgs.setWellFormed(wellFormed);
			inputArgs.setHeight(height);
			inputArgs.setWidth(width);
			inputArgs.setShowError(showError);
			
			if (width == 1024 && height == 686) {
				dim = new Dimension(width, height);
			} else {
				log.info("Browser display screen size should be 1024 * 686");
				// Unchecked because Runnable.run cannot throw a checked exception.
				throw new RuntimeException("Browser display screen size should be 1024 * 686 not: " + width + " * " + height);
			}
			
			Object frame = null;
			try {
				frame = new ItemDisplayer(showMenu, wellFormed, itemName, dim, debug,systemExitEnabled,voice,audioLevel);
			} catch (Exception e) {
				log.info("ERROR IN DISPLAYING " + itemName + e);
			}
		}
	});
	}

}
