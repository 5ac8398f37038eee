/*
 * Reads the key1 and key2 values from usersb64.properties, in the directory named by the
 * jboss.server.config.dir property, into static fields. loadPkgStrings must run first; until then
 * both getters return null.
 */
package org.synorel.ibt.delivery.server.utility;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PkgStringUtility {
	private static final Logger Log = LoggerFactory.getLogger(PkgStringUtility.class);
	private static String pkgKey1;
	private static String pkgKey2;

	public static void loadPkgStrings() {
		try {
			Properties props = new Properties();
			String location = System.getProperty("jboss.server.config.dir") + File.separator + "usersb64.properties";
			props.load(new FileInputStream(new File(location)));
			pkgKey1 = props.getProperty("key1");
			pkgKey2 = props.getProperty("key2");
		} catch (Exception e) {
			Log.error("Unable to read the pkg keys", e);
			// The error is logged and then rethrown unchecked with only its message, so a missing
			// or unreadable file fails the caller.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public static String getPkgKey1() {
		return pkgKey1;
	}
	
	public static String getPkgKey2() {
		return pkgKey2;
	}
}
