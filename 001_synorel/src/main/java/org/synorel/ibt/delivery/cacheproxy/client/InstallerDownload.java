package org.synorel.ibt.delivery.cacheproxy.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the background download of the installers.
 */
public class InstallerDownload {

    /** Logger object. */
    private static Logger Log = LoggerFactory.getLogger(InstallerDownload.class);

    private static boolean alreadyDownloaded = false;

    private static boolean threadRunning = false;

    /**
     * Downloads the installer -- uses a background thread to make sure this doesn't block cacheproxy from operating.
     *
     * @param cacheProxy the cache proxy
     */
    public static void downloadInstallers(
            final CacheProxy cacheProxy
    ) {

        // Once a download returns true, later calls do nothing for the rest of the process.
        if (alreadyDownloaded) {
            Log.info("Previous download of installers was successful - no further downloads needed.");
            return;
        }

        // These static flags are plain booleans set inside the worker thread, so two quick calls
        // can both pass this check.
        if (threadRunning) {
            Log.info("The installers are currently still downloading - cannot restart InstallerDownloadThread.");
            return;
        }

        // creates thread to download the installers
        Thread runnerThread = new Thread(new Runnable() {
            public void run() {
                Thread.currentThread().setName("InstallerDownloadThread");
                threadRunning = true;
                try {
                    // A thrown exception leaves alreadyDownloaded unchanged, so the next call
                    // tries again.
                    alreadyDownloaded = cacheProxy.loadInstallersHttpCacheData();
                } catch (Exception x) {
                    Log.error("Installer download failure", x);
                }
                threadRunning = false;
            }
        });
        // A daemon thread does not keep the JVM alive if shutdown happens mid-download.
        runnerThread.setDaemon(true);
        runnerThread.start();
    }
}
