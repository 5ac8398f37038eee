package org.synorel.ibt.delivery.grepractice;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.status.Status;
import ch.qos.logback.core.status.StatusListener;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.cacheserver.server.CacheDataManager;
import org.synorel.ibt.delivery.client.view.Client;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.grepractice.view.View;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ServerPropertiesBase;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.logging.IbtLogUtil;
import org.synorel.util.os.Platform;
import org.synorel.wnative.zoomtext.ZoomTextWrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point of the standalone practice launcher. The static block detects the platform. The
 * constructor publishes the system properties that the cache, the registration and the client read
 * later.
 */
public class Launcher
{
    private static final Logger logger = LoggerFactory.getLogger(Launcher.class);
    /**
     * Read by the logback status listener in main. It stays false until the constructor starts,
     * and only during that time does a log rename failure end the process.
     */
    private static boolean constructed = false;

    public static final String AO_PASSWORD = "practice";

    private static boolean encryptFiles;

	private Properties messageStrings = new Properties();
	private String title = "GRE Practice Test Launch Screen";

	private Properties	props;
    private View view;
    private boolean clientRunning;
    private boolean zoomTextInstalled;

    private Vector<Properties> pkgList;
    private Client ibtClient;
    private String resultsDir;

    /**
     * @return the mac
     */
    public static boolean isMac()
    {
        return mac;
    }

    /**
     * @param mac the mac to set
     */
    public static void setMac(boolean mac)
    {
        Launcher.mac = mac;
        Launcher.windows = !mac;
    }

    /**
     * @return the windows
     */
    public static boolean isWindows()
    {
        return windows;
    }

    /**
     * @param windows the windows to set
     */
    public static void setWindows(boolean windows)
    {
        Launcher.windows = windows;
        Launcher.mac = !Launcher.windows;
    }

    /**
     * These two flags are always opposites, because each setter also sets the other.
     */
    private static boolean mac, windows;

    /**
     * Runs before main, so isMac() in main already reflects the detected OS.
     */
    static
    {
        Platform.init();
        String osName = System.getProperty("os.name");
        logger.info("OS Name is [{}]", osName);
        // Any OS whose name lacks "windows", including a null os.name, is treated as Mac.
        setWindows(osName != null && osName.toLowerCase().contains("windows"));

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dimension = toolkit.getScreenSize();
        logger.info("Current system resolution is [{}x{}]",
        		(int) dimension.getWidth(),
        		(int) dimension.getHeight());
        
        // This is only the default. The constructor replaces it from the "noencrypt" system
        // property.
        encryptFiles = true;
    }

    /**
     * @return the pkgList
     */
    public Vector<Properties> getPkgList()
    {
        return pkgList;
    }

    /**
     * @return the ibtClient
     */
    public Client getIbtClient()
    {
        return ibtClient;
    }

    /**
     * @return the resultsDir
     */
    public String getResultsDir()
    {
        return resultsDir;
    }

    /**
     * @return the clientRunning
     */
    public Boolean getIsClientRunning()
    {
        return clientRunning;
    }

    /**
     * @param clientRunning the clientRunning to set
     */
    public void setClientRunning(boolean clientRunning)
    {
        this.clientRunning = clientRunning;
    }

    /**
     * @return the zoomTextInstalled
     */
    public boolean isZoomTextInstalled()
    {
        return zoomTextInstalled;
    }

    /**
     * @return the messageStrings
     */
    public Properties getMessageStrings()
    {
        return messageStrings;
    }

    /**
     * @param messageStrings the messageStrings to set
     */
    public void setMessageStrings(Properties messageStrings)
    {
        this.messageStrings = messageStrings;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return this.title;
    }

    /**
     * @return the props
     */
    public Properties getProps()
    {
        return this.props;
    }

    /**
	 * Sets up the native environment, loads the standalone properties,
	 * configures the system properties and creates the view.
	 *
	 * @exception Exception
	 *                An Exception
	 */
    public Launcher() throws Exception
	{
        // Set first so that logback statuses raised from here on no longer trigger the "already
        // running" exit.
        constructed = true;

        if (isWindows())
        {
            logger.info("Detected Microsoft Windows environment ...");

            // we do not wish to blank the screen on timeout
            Native.setOKToBlankScreen(false);
            Native.setHookNotInstalled(true);
            Native.loadLibrary();

            logger.warn("Checking for a ZoomText installation");
            this.zoomTextInstalled = ZoomTextWrapper.isZT920Installed();
            if (!this.zoomTextInstalled) {
            		logger.warn("ZoomText installation not found");
            }
        }
        else
        {
            logger.info("Detected MacOS environment ...");
        }

        // Only a value parsing as true disables encryption. An absent property or any other value
        // keeps encryption on.
        encryptFiles = !Boolean.parseBoolean(System.getProperty("noencrypt"));

		// This property must be set at launch. The properties file, the cache directory and, on
		// Windows, the results directory are all built from it.
		final String startupDir =  System.getProperty("ibt.standalone.installDir");
		logger.warn("Startup Dir : [{}]", startupDir);

		// set up the properties and pass them into the client
		this.props = new Properties();
		// A load failure propagates out of the constructor, so main aborts before any window is
		// shown.
		props.load(new FileInputStream(startupDir + "/ibt/cfg/standalone.properties"));
		logger.info("Loaded '{}' properties from '{}'", props.size(), startupDir + "/ibt/cfg/standalone.properties");

		System.setProperty("ibt.standalone.installDir", startupDir);
		System.setProperty("ibt.testlaunch.approotdir", startupDir + "/ibt");

        // On Mac, results go under the candidate directory; otherwise under the install directory.
        // For example, an install dir "C:\app" gives "C:\app\data\results".
        if (isMac()) {
            this.resultsDir = System.getProperty("ibt.standalone.candidateDir")+File.separator+"data"+File.separator+"results";
            logger.debug("I am a Mac and my results are going here:" + resultsDir);
        } else {
            this.resultsDir = startupDir + File.separator + "data" + File.separator + "results";
        }

        System.setProperty("ibt.testlaunch.datarootdir", this.resultsDir);

		// findDemoPkgId reads this property below, so it must be set before that call.
		System.setProperty("ibt.testlaunch.param.cachedir", startupDir + "/ibt/pkgdata");
		System.setProperty("ibt.testlaunch.param.token", "token");
		System.setProperty("ibt.testlaunch.param.regSysID", Registration.REG_SYS_ID);

		ServerPropertiesBase.loadStandaloneProperties();

		// Besides returning the id, this fills pkgList. It must run before the View is built,
		// because the View receives its result.
		final String demoPkgId = findDemoPkgId();
		logger.info("Demo PkgID is '{}'", demoPkgId);

        //setup the graphics
        view = new View(this, demoPkgId);
	}

	private void showStartScreen() throws Exception
	{
		this.view.showMessage("");
		this.view.show("Panel1");
	}

	/**
	 * Obtains a message string property.
	 *
	 * @param key
	 *              Property key value
	 * @return Property value
	 */
	public String getProperty(final String key)
	{
		return messageStrings.getProperty(key);
	}

    /**
     * @return the encryptFiles
     */
    public static boolean isEncryptFiles()
    {
        return encryptFiles;
    }

	/**
	 * Runs in two phases. First the test package is loaded into the cache; any failure shows an
	 * error and schedules an exit. Then the client is started.
	 */
	public void launch(String args[]) throws Exception
	{
		try
		{
            view.setBusy(true);

            ServerPropertiesBase.loadStandaloneProperties();

            // The view must already hold a registration with reg data, or this throws and takes
            // the error path.
            String pkgID = view.getRegistration().getRegData().getTestPackageCode();

           // The data manager is installed before the cache is synchronized and the package is
           // loaded.
           CacheServiceHandler.setDataManager(CacheDataManager.getInstance());
           // the package files of the install folder into the cache, and the package's contents
           CacheManager.getInstance().synchronizePackagesWithFile(null);
           ServerUtility.getCacheAccess().ensurePackageLoaded(pkgID, true);
           CacheDataManager.getInstance().getPackageContentCache(pkgID);
		}
		catch (Throwable t)
		{
            logger.error("Failed ensuring the test package is loaded", t);

            view.setBusy(false);
            this.view.modifyUIDefaults();
			JOptionPane.showMessageDialog(null, "Application failed to load test package", "Error", JOptionPane.ERROR_MESSAGE);

			// The return skips the client start. The finally block still runs, while the actual
			// exit happens later on the event thread.
			exitApplication();
			return;
		}
        finally
        {
            view.setBusy(false);
        }

        // actually launch the test
        try
        {
        	// Establish the logging directory
        	System.setProperty("ibt.testlaunch.param.logdir",System.getProperty("ibt.standalone.candidateDir"));

        	// The launcher window is minimized while the client runs.
        	view.setExtendedState(JFrame.ICONIFIED);

            ibtClient = new Client();
            // The running flag is set before Client.main. On any throwable it is reset and the
            // client reference dropped.
            setClientRunning(true);
            Client.main(args);

        }
        catch (Throwable t)
        {
        	logger.error("Client Startup Error:", t);
			setClientRunning(false);
            ibtClient = null;
        }
	}

	/**
	 * Shows a closing message and exits the JVM through System.exit
	 * after a short delay.
	 */
	public void exitApplication()
	{
        // The Thread is only used as a Runnable here; it is never started. The 2-second sleep runs
        // on the event thread, so the UI is frozen until System.exit.
        this.view.showMessage("This application will close momentarily ...");
        this.view.setBusy(true);

        SwingUtilities.invokeLater(new Thread() {
            public void run()
            {
                try {
                    //sleep a little before exiting
                    Thread.sleep(2000);

                    logger.warn("Launcher is exiting");
                    System.exit(0);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
	}

    /**
     * Finds the Demo package id.
     * <p/>
     * Creates a list of package ids found in the package cache
     * directory, then reads the package descriptions from
     * desc.properties. Every described package that is present in
     * the cache directory is added to the package list.
     *  
     * @return The id of the first package listed in desc.properties.  
     */
    private String findDemoPkgId()
    {
        // Directory entries with names of 23 or more characters contribute their first 23
        // characters as a package id; shorter names are ignored. The cache directory must exist,
        // otherwise listFiles returns null and the loop throws out of the constructor.
        File[] pkgDirList;
        String pkgDir;
        ArrayList<String> pkgDirIdList = new ArrayList<String>();

         pkgDir = System.getProperty("ibt.testlaunch.param.cachedir");
         pkgDirList = new File(pkgDir).listFiles();
        for (final File file : pkgDirList) {
        	if (file.getName().length() >= 23) {
        		pkgDirIdList.add(file.getName().substring(0, 23));
        	}
        }

        pkgList= new Vector<Properties>();
        int run=1;
        Properties p=new Properties();
        // A missing or unreadable desc.properties is only logged. The scan then ends at pkg.1 and
        // the method returns null.
        try {
			p.load(new FileInputStream(pkgDir + File.separator
					+ "desc.properties"));

		} catch (IOException e) {
			logger.error(
					"Error while loading the package description properties file",
					e);
		}
        String desc=""; String id=""; String admCode="";
        String pkg="";
        // Reads pkg.1, pkg.2, … in order and stops at the first index lacking an id or desc, so a
        // numbering gap ends the scan. Ids absent from the cache are skipped without ending it.
        do
        {
        	id=p.getProperty("pkg."+run+".id");
        	desc=p.getProperty("pkg."+run+".desc");
        	admCode=p.getProperty("pkg."+run+".admcode");
        	if(run==1)
        	{
        		// This is the id of entry 1 even when that package is not in the cache, or when
        		// its desc is missing.
        		pkg=id;
        	}

        	if(id!=null&&desc!=null)
        	{
	            if(pkgDirIdList.contains(id))
	            {
	            	Properties tmp=new Properties();
	            	// Each list element holds one entry. For example, id X with admcode A gives
	            	// the key "X A" mapped to desc; a missing admcode gives "X null".
	            	tmp.setProperty(id+" "+admCode, desc);
	            	pkgList.add(tmp);
	            }
        	}
        	else
        	{
        		break;
        	}
        	run++;
        }
        while(true);

        return pkg;
    }

	/**
	 * "main" routine that will instantiate the Launcher object and start
	 * the screen rolling.
	 *
	 * @exception Exception
	 *                If there is an anomaly
	 */
	public static void main(String args[]) throws Exception
	{
        // Must run before the logging redirection and the Launcher construction below.
        System.setProperty("java.net.useSystemProxies", "true");
        // Turns off the Direct3D rendering pipeline of Java2D.
        System.setProperty("sun.java2d.d3d", "false");

        RepaintManager.setCurrentManager(new RepaintManager());

        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName()); //set the UI look and feel to something sane cross platform

        // On Mac, logs go to candidateDir/log; elsewhere directly into candidateDir.
        String logDir = System.getProperty("ibt.standalone.candidateDir");
        if(isMac())
        {
            logDir = logDir+"/log";
        }

        // This cast only holds when logback is the SLF4J backend.
        LoggerContext loggerContext = (LoggerContext)LoggerFactory.getILoggerFactory();
        // Registered before the appender overrides so that statuses they raise reach it. Until the
        // Launcher is constructed, a "Failed to rename file" status is reported as an already
        // running instance and exits with -1.
        loggerContext.getStatusManager().add(new StatusListener()
        {
            @Override
            public void addStatusEvent(Status status)
            {
                if (!constructed && status.getMessage().contains("Failed to rename file"))
                {
                    JOptionPane.showMessageDialog(null,
                                                  "This application is already running.",
                                                  "GRE Free Practice Test", JOptionPane.ERROR_MESSAGE);
                    System.exit(-1);
                }
            }
        });

        IbtLogUtil.overrideLogDirectoryAndFileName("IBT_APPLICATION_APPENDER", logDir, "ibt_client.log");
        IbtLogUtil.overrideLogDirectoryAndFileName("ESKM_FILE_APPENDER", logDir, "oasys.log");

        new Launcher().showStartScreen();
	}
}
