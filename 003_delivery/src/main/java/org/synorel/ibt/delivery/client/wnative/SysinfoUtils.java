/*
 * Loads a native system-information library once and exposes its functions as static native
 * methods for operating system, processor, memory, display, disk, audio device and network
 * details. loadLibrary must succeed before any of these methods is called, because Java binds them
 * to the loaded library and otherwise throws UnsatisfiedLinkError.
 */
package org.synorel.ibt.delivery.client.wnative;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SysinfoUtils
{
	private static final Logger LOG = LoggerFactory.getLogger(SysinfoUtils.class);

	/**
	 * Set only after System.loadLibrary returns without error, so a failed load leaves it false
	 * and a later call tries again.
	 */
	private static boolean libraryLoaded;

	/**
	 * Loads the native system info library if it is not already loaded.
	 *
	 * @throws Exception if the library cannot be loaded
	 */
	public static void loadLibrary() throws Exception, RuntimeException
	{
		if (!libraryLoaded) 
		{
			try
			{
				try 
				{
					LOG.info("Loading system info library");
					System.loadLibrary("sysinfo");
					LOG.info("Done loading system info library");
				}
				catch (Throwable e)  
				{ LOG.info("Error in Loading system info library", e);
					// Any Throwable from the load, such as UnsatisfiedLinkError when the library
					// is not on java.library.path, becomes a checked Exception.
					throw new Exception("Error in loading system info library ", e);
				}

				// Everything loaded okay.
				libraryLoaded = true;
			} 
			catch (Throwable e) 
			{
				// The outer catch wraps that Exception again, adding the operating system name and
				// version to the message.
				String s = "[" + System.getProperty("os.name") + "," + System.getProperty("os.version") + " on " +
				System.getProperty("os.name") + "]";  
				LOG.info("Error while initializing native ETS system info utilities for {} ", s, e);
				throw new Exception("Error while initializing native ETS system info utilities for " + s, e);
			}
		}
	}

	public static native int getOsMajorVersion();
	public static native int getOsMinorVersion();
	public static native int getOsProductType();
	public static native int getOsPlatformId();
	public static native int getOsSuiteMask();
	public static native int getOsProductTypeExtension();
	public static native String getServicePackName();

	public static native int getProcessorArchitecture();
	public static native int getMemoryInKilobytes();
	public static native int getSpeedInMhz();
	public static native String getCpuIdentifier();
	public static native String getCpuProcessorNameString();

	public static native boolean isDisplayIbtCapable();
	public static native int getMaxVideoResolutionWidth();
	public static native int getMaxVideoResolutionHeight();
	/**
	 * Returns a long, unlike the int results above, so large disk sizes fit.
	 */
	public static native long getAvailableDiskSpaceInMegaBytes(String drivePath);

	public static native String getWaveInputDeviceNames();
	public static native String getWaveOutputDeviceNames();
	public static native String getDisplayDeviceNames();
	public static native String getDisplayMonitorNames();

	public static native String getMacAddresses();
}
