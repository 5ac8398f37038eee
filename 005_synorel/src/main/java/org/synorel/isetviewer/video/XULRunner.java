/*
 * Prepares the XULRunner runtime for the embedded browser. It picks a temp folder, fetches and
 * unpacks the runtime archive there when the library folder is missing or empty, and points SWT at
 * the folder through the org.eclipse.swt.browser.XULRunnerPath system property. The archive comes
 * from the JNLP code base when that service is available, and otherwise from a resource bundled
 * beside WebBrowser. Any failure is logged and shown in an error dialog, and the property is then
 * not set.
 */
package org.synorel.isetviewer.video;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XULRunner {
	private static final Logger log = LoggerFactory.getLogger(XULRunner.class);
	public static void init() {
		try {
			String zipName = "xulrunner.zip";
			String fileName = null;
			// The temp folder is TEMP, then TMP, then a fixed fallback path; blank values count as
			// missing.
			String tempPath = System.getenv("TEMP");
			if ( tempPath == null || tempPath.trim().length() == 0)
				tempPath = System.getenv("TMP");
			if ( tempPath == null || tempPath.trim().length() == 0)
				tempPath = "C:/temp";
			File temp = new File(tempPath);
			if ( !temp.exists())
				temp.mkdir();
			String libPath = tempPath + File.separator + "xulrunner-10_0_2";
			log.info("XULRunner library path: " + libPath);
			File lib = new File(libPath);
			// The archive is fetched only when the library folder is absent or empty, so an
			// unpacked copy already there is reused.
			if ( !lib.exists() || lib.list().length == 0) {
				log.info("init XULRunner...");
					URL url = null;
					try {
						BasicService bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
						url = new URL(bs.getCodeBase() + "/client/" + zipName);
						// Verify URL connection exists. 
						HttpURLConnection huc = (HttpURLConnection)  url.openConnection();
						huc.setRequestMethod("HEAD");
						if ( huc.getResponseCode() != 200) // invalid URL
							url = new URL(bs.getCodeBase() + zipName);
					} catch (UnavailableServiceException e) {
						log.error("UnavailableServiceException" + e.getMessage());
					}
					log.info("URL = " + url);
					// url stays null only when the JNLP BasicService is unavailable, such as
					// outside Java Web Start. In that case the bundled resource is copied instead.
					if ( url == null ) {
						HTML5Helper.copyFile(WebBrowser.class.getResourceAsStream("xulrunner.zip"), zipName, tempPath, true);
					} else {
						HTML5Helper.copyFile(url.openStream(), zipName, tempPath, true);						
					}
					if ( !lib.exists())
						lib.mkdir();
					// 1st paramter: path and file name to zip file
					// 2nd paramter: target folder
					// 3rd paramter: remove original zip file
					HTML5Helper.unzip(tempPath + File.separator + zipName, tempPath, false);
			}
			System.setProperty("org.eclipse.swt.browser.XULRunnerPath", libPath);

		} catch ( FileNotFoundException e ) {
			log.error("Error init XULRunner", e);
			JOptionPane.showMessageDialog(null, "Init XULRunner, file not found: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		} catch ( Exception e ) {
			log.error("Error init XULRunner", e);
			JOptionPane.showMessageDialog(null, "Init XULRunner error: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
