package org.synorel.ibt2.cloud.common.util;

import org.synorel.ibt2.services.common.configuration.DynamoDbConfiguration;
import org.synorel.ibt2.services.common.configuration.EnvironmentPropertiesLoader;

/**
 * The version of the cloud application that this server delivers packages for.
 */
public class Ibt2ApplicationUtil {

	public static int getApplicationVersion() {
		String version = DynamoDbConfiguration.getProperties().getProperty(EnvironmentPropertiesLoader.APPLICATION_VERSION, "0");
		return Integer.parseInt(version.trim());
	}
}
