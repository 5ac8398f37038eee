package org.synorel.ibt.delivery.client.wnative;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.ibt.plugin.client.ViewProperties;
import org.synorel.util.IntList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines native utility methods for the ETS view application.
 */
public class NativeUtils
{
	private static final Logger LOG = LoggerFactory.getLogger(NativeUtils.class);

	private static boolean libraryLoaded;
	private static ViewProperties viewProperties;
	private static UtilityServices utilityServices;
	private static boolean hookNotInstalled;

	/**
	 * Loads the native keyboard library and, unless the hook is marked as not
	 * installed, connects the keyboard hook.
	 *
	 * @throws Exception if the library cannot be loaded or the hook cannot be connected
	 */
	public static void loadLibrary() throws Exception, RuntimeException
	{
		// The flag is set only after both the load and, if needed, the hook connection succeed, so
		// a failed call is retried in full on the next attempt.
		if (!libraryLoaded)
		{
			try
			{
				try
				{
					LOG.info("Loading keyboard library ...");
					// System.loadLibrary binds the native methods below; calling any of them
					// before this succeeds throws UnsatisfiedLinkError.
					System.loadLibrary("kbdres");
					LOG.info("Done loading keyboard library ...");
				} catch (Throwable e)
				{
					LOG.error("Error in Loading keyboard library", e);
					throw new Exception("Error in loading ETS keyboard library ", e);
				}

				if (isHookNotInstalled())
				{
					LOG.info("keyboard hook is not installed, skipping call to connect hook");
				} else
				{
					LOG.debug("Calling native connectHook()");
					// A result of 0 means the hook could not be connected; any other value is
					// taken as success.
					if (connectHook() == 0)
					{
						LOG.debug("connectHook() returned 0");
						throw new Exception("Error while connecting to ETS driver. Perhaps you need to reboot?");
					} else
					{
						LOG.debug("connectHook() returned");
					}
				}

				// Everything loaded okay.
				libraryLoaded = true;
			} catch (Throwable e)
			{
				// The inner exception from the library load is wrapped a second time here with
				// operating system details.
				String s = "[" + System.getProperty("os.name") + "," + System.getProperty("os.version") + " on "
						+ System.getProperty("os.name") + "]";
				LOG.error("Error while initializing native ETS utilities for {}.  Error =  {} ", s, e);
				throw new Exception("Error while initializing native ETS utilities for " + s, e);
			}
		}
	}

	/**
	 * Sets the screen resolution.
	 *
	 * @param width  width in pixels
	 * @param height height in pixels
	 * @return int native result code
	 */
	private static native int setRes(int width, int height);

	/**
	 * Sets the screen resolution and waits for the change to finish before
	 * returning.
	 */
	public static int doSetRes(int width, int height)
	{
		// The result of the native call is returned unchecked; the one-second pause runs even if
		// it failed.
		int setRes = setRes(width, height);
		//Give a second to adjust to the new resolution:
		try
		{
			// An interrupt only shortens the wait and is not restored on the thread.
			Thread.sleep(1000);
		} catch (InterruptedException ignore)
		{
		}
		return setRes;
	}

	/**
	 * Allows client to verify if keyboard layout is set to US.  If not, this
	 * returns false.
	 *
	 * @return boolean, true if keyboard is US (regardless of actual keys) and
	 * the locale is set to US, false if system is set for another locale
	 */
	public static native boolean isKeyboardAndLocaleUS();

	/**
	 * Allows client to verify if at least one US keyboard layout is available
	 *
	 * @return boolean, true at least one 101/102 US keyboard is available,
	 * false if no U.S. keyboard layout is available
	 */
	public static native boolean isUSKeyboardAvailable();

	/**
	 * Allows client to verify if at least one Chinese IME is installed.
	 *
	 * @return boolean, true a Chinese IME has been detected,
	 * false if no Chinese ime is detected
	 */
	public static native boolean isPinyinIMEInstalled();

	/**
	 * Allows client to verify if at least one NewPhonetic(Tradtional)  IME is installed.
	 *
	 * @return boolean, true a Chinese IME has been detected,
	 * false if no NewPhonetic(Tradtional) Chinese IME is detected
	 */
	public static native boolean isNewPhoneticIMEInstalled();

	/**
	 * Allows client to verify if at least one Japanese IME is installed.
	 *
	 * @return boolean, true a Japanese IME has been detected,
	 * false if no Japanese ime is detected
	 */
	public static native boolean isJapaneseIMEInstalled();

	/**
	 * Allows client to set the U.S. keyboard if not in effect
	 *
	 * @return boolean, true if the U.S./ASCII keyboard was already in place or
	 * successfully set, false if U.S. keyboard was not in effect and was not
	 * changed
	 */
	public static native boolean setUSKeyboard();

	/**
	 * Allows client to restore the keyboard if it was changed
	 *
	 * @return boolean, true if the U.S./ASCII keyboard was already in place or
	 * successfully set, false if U.S. keyboard not in effect and was not
	 * changed
	 */
	public static native boolean restoreKeyboardLayout();

	/**
	 * Resets screen res to default.
	 */
	private static native int resetRes();

	/**
	 * Allows client to change Microsoft IME from Traditional to Simplified Chinese.
	 *
	 * @return boolean, true if the Chinese Input method charset was changed
	 * false if it was already simplified or we could not change it.
	 */
	public static native boolean changeChineseIMECharsetSimplified();

	/**
	 * Allows client to change Microsoft IME from Simplified to Traditional Chinese.
	 *
	 * @return boolean, true if the Chinese Input method charset was changed
	 * false if it was already traditional or we could not change it.
	 */
	public static native boolean changeChineseIMECharsetTraditional();

	/**
	 * Allows client to check if the Chinese IME charset is traditional Chinese
	 *
	 * @return boolean, true if the PRC/Mainland Chinese IME Chinese charset is set to traditional
	 * false if it is set to simplified
	 */
	public static native boolean isChineseCharsetTraditional();

	/**
	 * Allows client to check if the Chinese IME charset is simplified Chinese
	 *
	 * @return boolean, true if the PRC/Mainland Chinese IME Chinese charset is set to simplified
	 * false if it is set to something else.
	 */
	public static native boolean isChineseCharsetSimplified();

	/**
	 * Resets screen res to default and waits for reset to finish before
	 * returning
	 */
	public static int doResetRes()
	{
		int resetRes = resetRes();
		//Give a second to adjust to the new resolution:
		try
		{
			Thread.sleep(1000);
		} catch (InterruptedException ignore)
		{
		}
		return resetRes;
	}

	/**
	 * Used to enable the keyboard hook.
	 * @return 1 on success
	 */
	public static native int activateHook();

	/**
	 * Used to connect the keyboard hook
	 * @return 0 on failure
	 */
	public static native int connectHook();

	/**
	 * Used to deactivate the keyboard hook.
	 * @return 1 on success
	 */
	public static native int deactivateHook();

	/**
	 * Used to blank the screen by putting a black window over the main display.
	 *
	 * @return 1 on success
	 */
	public static native int blankScreen();

	public static native int redrawScreen();

	public static native int checkForAdminOverride();
	public static native int getCurrentProcessId();
	public static native int[] getProcessList();
	public static native String getProcessExeName(int processId);
	public static native boolean killProcess(int processId);
	public static native int[] getWindowList();
	public static native String getWindowName(int windowHandle);
	public static native int getProcessId(int windowHandle);
	public static native int setWindowVisible(int windowHandle, boolean visible);
	public static native int setIMEWindowVisible(boolean visible);
	public static native boolean setWindowPostion(int windowHandle, int position);
	public static native boolean isWindowVisible(int windowHandle);
	public static native boolean destroyWindow(int windowHandle);

	// Member variables for internal use
	/**
	 * Frequency at or below which a window monitor thread does not run.
	 */
	private static final int   MONITOR_THREAD_MINREFRESH = 100; // milliseconds
	/**
	 * True if blanking the screen with a black window is allowed, false otherwise.
	 */
	private static boolean okToBlankScreen = true;
	/**
	 * True if clipboard actions are allowed, false otherwise.
	 */
	private static boolean clipboardActionsEnabled = true;

	/**
	 * Window Monitor Thread runs to detect and handle rogue windows.
	 */
	private static class WindowMonitorThread extends Thread
	{
		/**
		 * Frequency at which the monitor thread runs.
		 */
		private long frequency;
		/**
		 * Creates a Window Monitor Thread that checks windows and processes
		 * every requested number of milliseconds.
		 * 
		 * @param frequency how often in milliseconds the Monitor Thread should
		 * run.  This must be greater than MONITOR_THREAD_MINREFRESH to have any
		 * effect.  If not, this will not do anything.
		 */
		WindowMonitorThread(long frequency)
		{
			this.frequency = frequency;
			setName("NativeUtilsWindowMonitor");
			setPriority(Thread.MIN_PRIORITY + 1);
			setDaemon(true);
		}

		/**
		 * Run by built in Java Thread method, this checks for rogue windows every
		 * so often as configured in the Constructor.
		 */
		@Override
        public void run()
		{
			// The loop ends only when requestStop() drops frequency to 1; a frequency of
			// MONITOR_THREAD_MINREFRESH (100) or less from the view properties means the thread
			// exits at once and no periodic check ever runs.
			while(frequency > MONITOR_THREAD_MINREFRESH)
			{
			    try
                {
			        // An interrupt only cuts the sleep short; the loop condition, not the
			        // interrupt, decides whether the thread stops.
			        sleep(frequency);
                }
			    catch (InterruptedException e)
                {
                    // ignored
                }
			    // doCheck re-tests the frequency because requestStop() may have been called during
			    // the sleep, so a stop request never triggers one last scan.
			    doCheck();
			}
		}

		/**
		 * Completely stops the window monitor thread.
		 */
		public void requestStop()
		{
			// Any value at or below MONITOR_THREAD_MINREFRESH ends the run loop; 1 is simply below
			// it. The field is not volatile, so the monitor thread may keep a stale value until
			// interrupted.
			frequency = 1;
		}

		/**
		 * Checks windows and processes unless the thread has been asked to stop.
		 */
		private void doCheck()
		{
			if (frequency > MONITOR_THREAD_MINREFRESH)
			{
				runMonitorCheck();
			}
		}
	}

	/**
	 * Sets the ViewProperties for the application, from which the monitor
	 * reads its window kill and allow lists.
	 *
	 * @param props The Properties object associated with the currently running
	 * view application.
	 */
	public static void setViewProperties(ViewProperties props)
	{
		viewProperties = props;
	}

	/**
	 * If the monitor is not already running, this starts the Windows and
	 * Processes Monitor Thread which will run according to the frequency
	 * set in the view properties.
	 * <br><br>
	 * The monitor is stopped via a call to stopMonitoring().
	 *
	 * @param u Used to relay errors to administrator.
	 * @throws ViewException if the Monitor cannot be started for any reason, such
	 * as a runtime error in checking windows and processes.
	 */
	public static void startMonitoring(UtilityServices u) throws ViewException
	{
		// The flag is set before the first check and is cleared again if that check or the
		// monitor start throws.
		if (monitoring)
			throw new RuntimeException("Monitor is already Running.");

		monitoring = true;
		// read view properties and override local variables
		utilityServices = u;
		// The services' properties replace any value given earlier through setViewProperties.
		viewProperties = u.getViewProperty();

		LOG.debug("Checking windows and processes for first time.");
		try
		{
			// The first check runs with fatal=false so a rogue process or window error reaches the
			// caller as a ViewException instead of only being relayed through utilityServices.
			checkWindowsAndProcesses(false);

			LOG.debug("Finished checking windows and processes for first time.  Building monitor..");

			// The frequency is read once here; later property changes do not affect a running
			// monitor.
			monitorThread = new WindowMonitorThread(viewProperties.getMonitorFrequency());
			LOG.info("Starting window and process monitor thread");
			monitorThread.start();
		} catch(Throwable e)
		{
			monitoring = false;
			throw new ViewException(e.getMessage(), e);
		}
	}

	/**
	 * If the Windows and Processes Monitor Thread is running, this stops it,
	 * then restores any windows it has hidden.
	 */
	public static void stopMonitoring()
	{
		if (isMonitorThreadAlive())
		{
			LOG.info("Stopping window and process monitor thread");
			monitorThread.requestStop();
			try
			{
				// The interrupt wakes the thread from its sleep so join() returns without waiting
				// out a full monitor period.
				monitorThread.interrupt();
				monitorThread.join();
			} catch (InterruptedException e)
			{
				LOG.warn("InterruptedException while waiting for WindowsMonitor to stop:", e);
			}
		}

		monitoring = false;

		LOG.debug("Restoring hidden windows ...");

		// hiddenWindows is not cleared here, so a later restore shows the same handles again and
		// the list keeps growing across monitoring sessions.
		restoreHiddenWindows();
	}

	/**
	 * Restores any windows that were set to hidden by the monitor.
	 */
	static void restoreHiddenWindows()
	{
		for (int i=0; i<hiddenWindows.size(); ++i)
		{
			setWindowVisible(hiddenWindows.get(i), true);
		}
	}

	/** Returns true if the monitor is running. */
	private static boolean isMonitorThreadAlive()
	{
		return (monitorThread != null && monitorThread.isAlive());
	}

	// Member variables for private use only.
	private static WindowMonitorThread monitorThread;
	/** List of any windows that need to be temporarily hidden. */
	private static IntList hiddenWindows = new IntList(0x200);
	/** List of any windows names that might need to be killed. */
	private static List<String> monitorKillList = new ArrayList<String>(0x05);
	/** List of any windows names that are ok to show. */
	private static List<String> monitorAllowList = new ArrayList<String>(0x05);
	/** True if the monitor is running. */
	private static boolean monitoring;
	/** Process kill list */
	private static List<String> processKillList = new ArrayList<String>();

	/**
	 * Scans through the current windows, destroying any whose title is on the
	 * kill list and hiding any of other processes that are not allowed.
	 */
	static void checkWindows()
	{
		// Initialize the window monitor lists.
		loadMonitorLists();

		// list windows and take the necessary steps
		int[] windList = getWindowList();
		int windId;
		int procId;
		String windTitle;
		int currId = getCurrentProcessId();

		for (int i=0; i<windList.length; ++i)
		{
			windId = windList[i];
			windTitle = getWindowName(windId);
			// A window on the kill list is still checked for hiding below, even after a destroy
			// attempt.
			if (isKillWindow(windTitle))
			{
				LOG.info("Monitor: Found " + windTitle + ".  Atempted kill: " + destroyWindow(windId));
			}
			procId = getProcessId(windId);
			// Windows owned by this process are never hidden, whatever their title.
			if (currId != procId)
			{
				// this window is not public view and not this monitor, so just hide it
				// if not already hidden.
				if (shouldHide(windTitle))
				{
					// addUnique is evaluated only when the hide succeeded, so only windows
					// actually hidden are recorded for restoreHiddenWindows().
					if (setWindowVisible(windId, false) > 0 && hiddenWindows.addUnique(windId))
					{
					}
				}
			}

		}
	}

	/**
	 * Checks currently running processes to see if any are on the disallow list.
	 * If so, a fatal error is relayed through the services object.
	 *
	 * @param services The UtilityServices object used by the running View
	 * application to relay fatal and non-fatal error messages to any listeners,
	 * such as remote administators or log files.
	 * @throws Throwable If any error occurs while checking processes.
	 */
	public static void checkProcesses(UtilityServices services) throws Throwable
	{
		checkProcesses(services, true);
	}

	/**
	 * Checks currently running processes to see if any are on the disallow list.
	 * <br><br>
	 * If the <code>fatal</code> attribute is <code>true</code>, then a fatal
	 * error will be relayed through the services object upon the discovery of
	 * any failure.
	 * <br><br>
	 * if the <code>fatal</code> attribute is <code>false</code> any failure
	 * discovered by this method will be thrown back to the caller of this
	 * method.
	 *
	 * @param services The UtilityServices object used by this method to relay
	 * error conditions to remote administrators or log files.
	 * @param fatal If <code>true</code>, that any error discovered relays
	 * a fatal error through the provided services, <code>false</code> otherwise.
	 *
	 * @throws Throwable If any failure occurs and <code>fatal</code> is
	 * <code>false</code>.
	 */
	public static void checkProcesses(UtilityServices services, boolean fatal) throws Throwable
	{
		try
		{
			// The kill list is reparsed on every check; a null property leaves it empty, so no
			// process is treated as rogue.
			fillList(services.getViewProperty().getProcessMonitorKillList(), processKillList);
			checkRogueProcesses();
		} catch (Throwable e)
		{
			LOG.error("NativeUtils.checkProcesses failure", e);
			// With fatal=true the error is reported through services and not rethrown, so the
			// caller continues as if the check succeeded.
			if (!fatal) throw e;
			else services.fatalError("Error during process check: "+e.getMessage(), e);
		}
	}

	/**
	 * Calls checkWindows and checkProcesses, ignoring any error.
	 */
	private static void runMonitorCheck()
	{
		try
		{
			// fatal=true routes failures to utilityServices.fatalError, so the monitor thread
			// survives errors and keeps scanning.
			checkWindowsAndProcesses(true);
		} catch (Throwable e)
		{
			// ignore, error already relayed to admin through UtilityServices
		}
	}

	/**
	 * Calls checkWindows and checkProcesses. If any error or failure occurs
	 * and the <code>fatal</code> attribute is <code>true</code>, a fatal error
	 * is relayed through the ViewApp's UtilityServices object to any listening
	 * administrator or log. If the <code>fatal</code> attribute is
	 * <code>false</code>, the error is thrown back to the caller of this method.
	 *
	 * @param fatal If <code>true</code>, this method SHOULD (provided there is
	 * no low level failure) call the fatal error method of the ViewApp's set
	 * UtilityServices to relay a fatal error to any listening administrator or
	 * log.  If <code>false</code>, conversely, if any failure occurs by either
	 * checkWindows or checkProcesses, this method will throw the error back to
	 * the caller of this method.
	 *
	 * @throws Throwable If any error is discovered and this method is not setup
	 * to to handle the error using <code>fatal=true</code>.
	 */
	private static void checkWindowsAndProcesses(boolean fatal)
			throws Throwable
	{
		try
		{
			checkWindows();
			checkProcesses(utilityServices, fatal);
		} catch(Throwable e)
		{
			// With fatal=false, process errors from checkProcesses are rethrown, logged there
			// first, and then pass through here.
			if (!fatal)
			{
				throw e;
			} else
			{
				utilityServices.fatalError( "Error in Window Monitor thread.", e);
			}
		}
	}

	// built the lists of windows to kill and windows that are acceptable.
	private static void loadMonitorLists()
	{
		fillList(viewProperties.getMonitorKill(), monitorKillList);
		fillList(viewProperties.getMonitorAllow(), monitorAllowList);
	}

	/**
	 * Clears the target list and refills it with the '#'-separated entries of list, in order;
	 * empty tokens are dropped, so "a##b" yields [a, b]. A null list leaves the target empty.
	 */
	private static void fillList(String list, List<String> array)
	{
		while (array.size() > 0)
		{
			array.remove(0);
		}
		if (list != null)
		{
			StringTokenizer strTok = new StringTokenizer(list, "#");
			while (strTok.hasMoreTokens())
			{
				array.add(strTok.nextToken());
			}
		}
	}

	/**
	 *
	 * @param windowTitle
	 * @return true if the window should not be visible at all
	 */
	private static boolean isKillWindow(String windowTitle)
	{
		return monitorKillList.contains(windowTitle);
	}

	/*
	 * Windows without a title are hidden; titled windows are hidden unless
	 * allowed or matching one of the known system/Java window names.
	 */
	private static boolean shouldHide(String windowTitle)
	{
		// Matching on "buffer", "hread" and "Awt" is a substring test anywhere in the title and is
		// case-sensitive; the allow list needs an exact title.
		return (windowTitle == null ||
				(!monitorAllowList.contains(windowTitle) &&
				windowTitle.indexOf("buffer")==-1 && windowTitle.indexOf("hread")==-1 &&
				windowTitle.indexOf("Awt") == -1 && windowTitle.indexOf("TF_FloatingLangBar_WndTitle") == -1
				&& windowTitle.indexOf("CiceroUIWndFrame") == -1));
	}

	private static boolean processListLogged;
	public static final class RogueProcessException extends Exception
	{
		private RogueProcessException(String msg) {super(msg);}
	}

	// check for processes in our kill list.  Throw if one is found.
	private static boolean checkRogueProcesses() throws RogueProcessException
	{
		int[] procList = getProcessList();
		int procId;
		String exeName;

		for (int i=0; i<procList.length; ++i)
		{
			procId = procList[i];
			exeName = getProcessExeName(procId);
			// The full process list is logged at debug only until one scan finishes without
			// finding a rogue process; a scan that throws leaves the flag unset.
			if (!processListLogged)
				LOG.debug("Process: [{}] {}", procId, exeName);
			for (String killName : processKillList)
			{
				// Names are compared ignoring case against the whole executable name, so an entry
				// must match it exactly apart from case.
				if (exeName.equalsIgnoreCase(killName))
				{
					throw new RogueProcessException("Found unwanted process: " + exeName);
				}
			}
		}

		if (!processListLogged) processListLogged = true;

		// made it this far no kills.
		return true;
	}

	/**
	 * Sets the ability to interact with the clipboard. By default clipboard
	 * functions are enabled.
	 *
	 * @param enable True sets clipboard functions available.
	 */
	public static void setClipboardActionsEnabled(boolean enable)
	{
		clipboardActionsEnabled = enable;
	}

	/**
	 * Clears the clipboard contents.
	 */
	static void clearClipboard()
	{
		if (clipboardActionsEnabled)
		{
			// clear the clipboard
			StringSelection selection = new StringSelection("");
			// Replacing the contents with an empty string selection clears the clipboard; no owner
			// is registered, so loss of ownership is not reported.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
			LOG.info("NativeUtils.clearClipboard(): clipboard contents set to null");
		} else
		{
			LOG.info("NativeUtils.clearClipboard(): clipboard actions are disabled");
		}
	}

	/**
	 * Unhides all hidden windows and resets the screen to normal resolution.
	 *
	 * @param skipDeactivateHook Skip calling the native method that deactivates the keyboard hooks.
	 */
	public static void restoreDesktop(boolean skipDeactivateHook)
	{
		// Each step below is wrapped on its own so a failure in one native call does not prevent
		// the rest of the restore.
		if (!skipDeactivateHook)
		{
			if (!isHookNotInstalled())
			{
				try
				{
					deactivateHook();
				} catch(Throwable e)
				{
					// okay to keep restoring anyway
					LOG.info("NativeUtils.restoreDesktop: unable to deactivate " +
							"hook, continuing restore.", e);
				}
			} else
			{
           		LOG.info("NativeUtils.restoreDesktop: skipping deactivation of hook as hook is not installed. " +
						"Continuing restore.");
			}
		} else
		{
			LOG.info("NativeUtils.restoreDesktop: skipping deactivation of hook as skipDeactivateHook flag is true. " +
						"Continuing restore.");
		}

		try
		{
			doResetRes();
		} catch(Throwable e)
		{
			// okay to keep restoring anyway
			LOG.error("NativeUtils.restoreDesktop: unable to resetRes, continuing restore.", e);
		}

		try
		{
			redrawScreen();
		} catch(Throwable e)
		{
			// okay to keep restoring anyway
			LOG.error("NativeUtils.restoreDesktop: unable to resetRes, continuing restore.", e);
		}

		try
		{
			restoreKeyboardLayout();
		} catch(Throwable e)
		{
			// okay to keep restoring anyway
			LOG.error("NativeUtils.restoreKeyboardLayout: unable to resetRes, continuing restore.", e);
		}

		try
		{
			// stopMonitoring runs before hidden windows are restored, so the monitor cannot hide
			// them again afterwards.
			stopMonitoring();
		} catch(Throwable e)
		{
			// okay to keep restoring anyway
			LOG.error("NativeUtils.restoreDesktop: unable to stopMonitoring.", e);
		}

		try
		{
			clearClipboard();
		} catch(Throwable e)
		{
			// okay to keep restoring anyway
			LOG.error("NativeUtils.clearClipboard: unable to clear clipboard.", e);
		}
	}

	public static void setHookNotInstalled(boolean hookNotInstalled)
	{
		NativeUtils.hookNotInstalled = hookNotInstalled;
	}

	/**
	 *
	 * @return boolean true if the hook native method is not called
	 */
	public static boolean isHookNotInstalled()
	{
		return hookNotInstalled;
	}

	/**
	 * Allow calling code to prevent the blackscreen while debugging or doing
	 * something other than testing.
	 *
	 * @param okToBlankScreen true if the black screen is allowed to occur
	 */
	public static void setOkToBlankScreen(boolean okToBlankScreen)
	{
		NativeUtils.okToBlankScreen = okToBlankScreen;
	}

	/**
	 *
	 * @return boolean true if the black screen is allowed to occur.
	 */
	public static boolean isOkToBlankScreen()
	{
		return NativeUtils.okToBlankScreen;
	}

}
