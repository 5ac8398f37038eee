package org.synorel.ibt.resultscollector.common;

import java.util.Properties;

/**
 * Settings of the local results collector: those the server sends after authentication, over
 * the system properties.
 */
public class ResultsCollectorConfiguration {

	public static final String UPLOAD_FRAGMENT_SIZE = "ibt.resultscollector.upload.fragmentSize";
	public static final int DEFAULT_UPLOAD_FRAGMENT_SIZE = 64 * 1024;

	private static Properties properties = new Properties();

	/** Takes the settings the server sent after authentication. */
	public static void addPostAuthenticationProperties(Properties serverProperties) {
		for (String name : serverProperties.stringPropertyNames()) {
			properties.setProperty(name, serverProperties.getProperty(name));
		}
	}

	public static String getProperty(String name) {
		String value = properties.getProperty(name);
		return value != null ? value : System.getProperty(name);
	}

	/** The size in bytes of the fragments results are uploaded in. */
	public static int getUploadFragmentSize() {
		String value = getProperty(UPLOAD_FRAGMENT_SIZE);
		try {
			return value == null ? DEFAULT_UPLOAD_FRAGMENT_SIZE : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return DEFAULT_UPLOAD_FRAGMENT_SIZE;
		}
	}
}
