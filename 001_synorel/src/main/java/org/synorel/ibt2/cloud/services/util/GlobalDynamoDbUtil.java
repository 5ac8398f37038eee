package org.synorel.ibt2.cloud.services.util;

import org.synorel.ibt2.services.common.configuration.DynamoDbConfiguration;

/**
 * The global settings of the cloud deployment that users may change (e.g. disableSync).
 */
public class GlobalDynamoDbUtil {

	public static String getUserSpecificGlobalDynamoDbProperty(String name) {
		return DynamoDbConfiguration.getProperties().getProperty("global." + name);
	}
}
