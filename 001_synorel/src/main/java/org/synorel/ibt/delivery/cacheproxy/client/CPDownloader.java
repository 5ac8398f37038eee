/*
 * Clears the Java Web Start cache and then migrates the cache proxy to the Unify CP. If the
 * migrated property is not set, it first shows a main frame and passes this object to it.
 * migrateCP hides that frame if one exists. It then starts the Unify CP launcher when the launcher
 * is present under a directory derived from the log root. Otherwise it downloads the installer
 * from a configured URL into the temp directory, runs it, waits for it to finish, and exits the
 * JVM.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.synorel.ibt.delivery.common.JnlpUtil;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.logging.IbtLogUtil;

/**
 * Main Class for CPDownLoader
 * 
 */
public class CPDownloader {

  private CPDownloaderMainFrame mainFrame = null;

  /**
   * @param args
   * @throws Throwable
   */
  public static void main(String[] args) throws Throwable {
    args = JnlpUtil.setEnvFromArgs(args);
    new CPDownloader();
  }

  /**
   * default constructor.
   */
  private CPDownloader() {
    // Only the exact string "true" skips the frame. A missing property or any other value shows
    // it.
    if (!"true".equals(System.getProperty("ibt.unify.cp.migrated"))) {
      // Clear the Java cache, then ask the user to migrate.
      clearJavaCache();
      mainFrame = new CPDownloaderMainFrame(this);
      GUIUtil.moveToScreenCenter(mainFrame);
      mainFrame.setVisible(true);
    } else {
      // The CP is already migrated.
      clearJavaCache();
      migrateCP();
    }
  }

  private void clearJavaCache() {
    try {
      // Clear the old JNLP.
      Runtime.getRuntime().exec("javaws -clearcache");

      try {
        // Wait a while to allow the cache to be cleared.
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  /**
   * Launches the installed Unify CP, or downloads and runs its installer.
   */
  void migrateCP() {
    // mainFrame is null when the constructor took the already-migrated branch.
    if (mainFrame != null) {
      mainFrame.setVisible(false);
    }

    String rootLogDir = IbtLogUtil
        .getRootLogDir(IbtLogUtil.IbtApplicationId.CACHEPROXY);
    // Swaps the IBT and lowercased application-id segment for IBT2 and UnifyCP. For example,
    // C:\d\IBT\<id>\logs becomes C:\d\IBT2\UnifyCP\logs. If the segment is not found, the path
    // stays the same.
    String unifyCPDir = rootLogDir.replace(File.separator + "IBT"
        + File.separator
        + IbtLogUtil.IbtApplicationId.CACHEPROXY.toString().toLowerCase(),
        File.separator + "IBT2" + File.separator + "UnifyCP");

    String unifyCPLauncherFileStr = unifyCPDir + File.separator
        + "lscpLauncher" + File.separator + "lscpLauncher.exe";
    File unifyCPLauncherFile = new File(unifyCPLauncherFileStr);
    if (unifyCPLauncherFile.exists()) {
      try {
        System.out.println("Unify CP exists, launch unify CP");
        Runtime.getRuntime().exec(new String[] { unifyCPLauncherFileStr });
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      String urlString = System.getProperty("ibt.unify.cp.installerPath");
      try {
        URL url = new URL(urlString);
        String installerName = urlString.substring(urlString
            .lastIndexOf("/") + 1);
        String filename = System.getProperty("java.io.tmpdir")
            + File.separator + installerName;
        FileUtils.copyURLToFile(url, new File(filename));
        Process proc = Runtime.getRuntime().exec(new String[] { filename });
        // Blocks until the installer exits. Its exit code is only printed, and the JVM then exits
        // with 0 no matter what it was. If the download or launch fails, the catch prints the
        // error and the method returns without exiting.
        int exitValue = proc.waitFor();
        System.out.println("isntallation exit value: " + exitValue);
        System.exit(0);
      } catch (Exception e) {
        System.out
            .println("********error while downloading unify cp installer*******");
        e.printStackTrace();
      }
    }
  }
}
