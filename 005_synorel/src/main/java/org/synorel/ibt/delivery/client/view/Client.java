package org.synorel.ibt.delivery.client.view;

import java.io.File;

import javax.swing.RepaintManager;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.disconnected.launcher.DisconnectedLaunchServiceClient;
import org.synorel.ibt.delivery.client.disconnected.launcher.DisconnectedLauncher;
import org.synorel.ibt.delivery.client.disconnected.launcher.DisconnectedLauncherListener;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.common.JnlpUtil;
import org.synorel.ibt.delivery.common.jarutil.JarSignersHardLinker;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.logging.IbtLogUtil;
import org.synorel.util.os.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Client {
	private static final Logger log = LoggerFactory.getLogger(Client.class);

	/**
	 * System property key of the object to notify on client exit.
	 * 
	 * If the property exists (with any value), a startup failure does not
	 * exit the JVM and the exception is rethrown to the caller.
	 */
	public static final String CLIENT_EXIT_NOTIFY_OBJECT_PROP = "ObjectToNotifyOnClientExit";

	/**
	 * Useful for tracking whether we are in IAS mode or cd-launch mode.
	 */
	private static Integer iasLaunchMode = null;

	/**
	 * A record of whether we have shown the shutdown error, as we only try and
	 * display the dialog once.
	 */
	private static boolean shutdownErrorShown = false;

	/**
	 * Start the client from the command line.
	 * 
	 * @param args
	 *            the launch arguments.
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		JnlpUtil.setEnvFromArgs(args);
		// Initialise the platform information
		Platform.init();

		// A disconnected launch (no appointment id) has a default log directory. It is set here,
		// before its first use below, which requires the setting.
		String apntmtID = System.getProperty("ibt.testlaunch.param.apntmtID");
		if (System.getProperty("ibt.testlaunch.param.logdir") == null
				&& (apntmtID == null || apntmtID.equals(""))) {
			System.setProperty("ibt.testlaunch.param.logdir", getDefaultLogDirectory());
		}

		// Switch the log location BEFORE the logs are initialised by object
		// initialisation.
		IbtLogUtil.overrideLogDirectoryAndFileName("IBT_APPLICATION_APPENDER",
				AppCentral.getProperties().getClientTempDirectory(),
				"ibt_client.log");

		// This is set before any Swing component is created so that Java2D starts with Direct3D
		// turned off.
		System.setProperty("sun.java2d.d3d", "false");
		RepaintManager.setCurrentManager(new RepaintManager());

		shutdownErrorShown = false;
		// true if we are running in test mode.
		boolean testMode = isTestMode();
		// true if we are running client disconnected. in this mode we may exit
		// without calling system.exit
		boolean clientExitNotifyEnabled = isClientExitNotifyEnabled();
		try {
			log.info("Initializing logging");
			log.info("sun.java2d.d3d = {}", System.getProperty("sun.java2d.d3d"));
			log.info("isTestMode = {}", testMode);
			log.info("isClientExitNotifyEnabled = {}", clientExitNotifyEnabled);
			boolean runCdLaunch = true;

			// With an appointment id the disconnected launcher is not needed.
			if ((System.getProperty("ibt.testlaunch.param.apntmtID") != null)
					&& !(System.getProperty("ibt.testlaunch.param.apntmtID")
							.equals(""))) {
				// Skip the disconnected launcher.
				runCdLaunch = false;
			}

			if (runCdLaunch) {
				// Provide a default log directory.
				if (System.getProperty("ibt.testlaunch.param.logdir") == null) {
					System.setProperty("ibt.testlaunch.param.logdir",
							getDefaultLogDirectory());
				}

				log.info("Running disconnected launcher");
				// This blocks until the launcher reports back.
				if (!runDisconnectedLauncher()) {
					log.info("Disconnected launcher exited or failed");
					// The desktop is not restored here because no native display change has been
					// made yet; the JVM exits only outside test mode.
					shutdownClient(false, !testMode);
					return;
				}
				// Records that this launch came through the disconnected launcher.
				Client.setIasLaunchMode(3);
			}

			JarSignersHardLinker.go();
			Native.loadLibrary();
			AppCentral.startup();
		} catch (Throwable e) {
			log.error(
					"Exception caught in AppCentral.startup().  Displaying error dialog",
					e);

			displayShutdownError(e);
			// The JVM is left running in test mode, or when a caller waits for the exit
			// notification so it can receive the exception.
			if (!testMode && !clientExitNotifyEnabled) {
				shutdownClient(true, true);
			} else {
				shutdownClient(true, false);
			}

			// If clientExitNotifyEnabled is true, then we
			// throw the exception back to the caller.
			if (clientExitNotifyEnabled) {
				log
						.error("We are in standalone cd mode, or ias launch mode.  Throwing exception");

				// Only the message is rethrown; the original exception and its stack trace are
				// logged above.
				throw new Exception(e.getMessage());
			}

		}
	}

	/**
	 * If the client is running in test mode. Useful for exit functions.
	 * 
	 * @return true if yes false if no.
	 */
	public static boolean isTestMode() {
		String tMode = System.getProperty("ibt.client.testmode");
		return (tMode != null && tMode.equalsIgnoreCase("true"));
	}

	/**
	 * Returns whether client exit notify mode is enabled.
	 * 
	 * @return true if an object to notify on exit of the client is set, false
	 *         otherwise
	 */
	public static boolean isClientExitNotifyEnabled() {
		return getClientExitNotifyObject() != null;
	}

	/**
	 * Return the object that will be notified on exit. returns null if not
	 * necessary.
	 * 
	 * @return the CLIENT_EXIT_NOTIFY_OBJECT object or null if one does not exist
	 */
	public static Object getClientExitNotifyObject() {
		// The property is read from the Properties map, so the value may be any object, not only a
		// string.
		return System.getProperties().get(CLIENT_EXIT_NOTIFY_OBJECT_PROP);
	}

	/**
	 * Shuts down the client, optionally restoring the user's desktop and
	 * exiting the JVM.
	 * 
	 * @param restoreDesktop
	 *            whether to restore the desktop or not.
	 * @param systemExit
	 *            whether to call System.exit.
	 */
	public static void shutdownClient(boolean restoreDesktop, boolean systemExit) {
		log
				.info(
						"shutdownClient(): starting with restoreDesktop = {}, systemExit = {}",
						restoreDesktop, systemExit);

		// Launch state is reset so that a later startup in the same JVM begins fresh.
		iasLaunchMode = null;
		shutdownErrorShown = false;

		// check if the desktop needs restoring
		if (restoreDesktop) {
			try {
				log.debug("Call native utils to restore desktop.");
				Native.restoreDesktop();
				log.debug("Native utils has restored desktop.");
			} catch (Throwable te) {
				log.warn("Error trying to restore desktop, ignoring", te);
			}
		}

		// exit the JVM if requested
		if (systemExit) {
			log.info("shutdownClient(): Calling System.exit(0)");
			System.exit(0);
		}
	}

	/**
	 * Display a dialog showing the error message. We use a flag to ensure
	 * that only one call to this method will be to the dialog method.
	 * 
	 * @param t
	 */
	public static void displayShutdownError(Throwable t) {

		// The dialog is shown at most once until shutdownClient clears the flag, and never in test
		// mode.
		if (!shutdownErrorShown && !isTestMode()) {
			log.info("Displaying shutdown error in dialog.");				
			GUIUtil.displayError(t.getMessage() + "\n\n\n"
				+ "This test session will now be terminated due to the above system error.\n\n"
				+ "Please notify the administrator immediately for assistance in resuming your test.\n", t.getMessage(), t);
			shutdownErrorShown = true;
		} else {
			log
					.debug("displayShutdownError(): error already displayed, ignoring call.");

		}
	}

	/**
	 * Display the disconnected launcher. Only called in disconnected launch
	 * (e.g. standalone client).
	 * 
	 * @throws Exception
	 *             If launcher did not launch candidate properly.
	 * @return true if the user wants to launch or false if user cancel.

	 */
	private static boolean runDisconnectedLauncher() throws Exception {
	
		// Create the listener helper
		LaunchListener listener = new LaunchListener();

		final DisconnectedLaunchServiceClient client = new DisconnectedLaunchServiceClient(
				System.getProperty("code.base"));
		final DisconnectedLauncher launcher = new DisconnectedLauncher(client,
				listener);

		GUIUtil.runOnDispatchThread(new Runnable() {

			@Override
			public void run() {
				launcher.setVisible(true);
			}

		});

		try {
			// Waiting while holding the listener's lock pairs with notifyAll in the listener. A
			// callback that fires before wait() starts will be missed, and a spurious wakeup with
			// neither flag set ends in the exception below.
			synchronized (listener) {
				// block and wait for the listener to notify us.
				log
						.debug("Disconnected launcher: waiting for listener to notify....");
				listener.wait();
				// If both flags are set, shutting down takes priority over launching.
				if (listener.isShuttingDown()) {
					log.info("Disconnected launcher: shut down.");
					launcher.dispose();
					return false;
				} else if (listener.isLaunched()) {
					log.info("Disconnected launcher: candidate launched.");
					launcher.dispose();
					return true;
				} else {
					throw new Exception(
							"Unknown state of LauncherListener, client aborting");
				}
			}
		} finally {
			// dispose also runs after the explicit calls above, and it covers the exception path.
			launcher.dispose();
		}
	}

	public static Integer getIasLaunchMode() {
		return iasLaunchMode;
	}

	public static void setIasLaunchMode(Integer iasLaunchMode) {
		Client.iasLaunchMode = iasLaunchMode;
	}

	/**
	 * returns the default log directory.
	 * 
	 * @return log directory
	 */
	public static String getDefaultLogDirectory() {
		// The default is <tmpdir>/ibttmp/client; the Windows directory is used instead only if it
		// already exists.
		String logdir = System.getProperty("java.io.tmpdir") + File.separator
				+ "ibttmp" + File.separator + "client";

		String windowsLogSpot;
		if (Platform.isVistaOrNewer()) {
			windowsLogSpot = "c:\\ProgramData\\STNCenter\\user\\LogTest\\";
		} else {
			windowsLogSpot = "c:\\Documents and settings\\All Users\\Application Data\\STNCenter\\user\\LogTest\\";
		}

		File windowsLogLocation = new File(windowsLogSpot);

		// If this log location exists, use it
		if (windowsLogLocation.exists()) {
			logdir = windowsLogSpot;
		}

		return logdir;
	}

	/**
	 * Internal class used to listen for launch events.
	 * 
	 */
	private static class LaunchListener implements DisconnectedLauncherListener {

		private boolean launched;
		private boolean shuttingDown;

		/*
		 * non-Javadoc
		 * 
		 * @see
		 * org.synorel.ibt.delivery.client.disconnected.launcher.DisconnectedLauncherListener
		 * #launchCandidate()
		 */
		@Override
		public void launchCandidate() {
			synchronized (this) {
				launched = true;
				notifyAll();
			}
		}

		/*
		 * non-Javadoc
		 * 
		 * @see
		 * org.synorel.ibt.delivery.client.disconnected.launcher.DisconnectedLauncherListener
		 * #launcherShuttingDown()
		 */
		@Override
		public void launcherShuttingDown() {
			synchronized (this) {
				shuttingDown = true;
				notifyAll();
			}
		}

		/**
		 * @return true if we are launching the client, false otherwise.
		 */
		public boolean isLaunched() {
			return launched;
		}

		/**
		 * @return true if we are shut down without launching, false otherwise
		 */
		public boolean isShuttingDown() {
			return shuttingDown;
		}

	}

    
}
