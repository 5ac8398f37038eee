package org.synorel.ibt2.cloud.common.util;

import org.synorel.ibt2.services.common.configuration.DynamoDbConfiguration;
import org.synorel.ibt2.services.common.configuration.EnvironmentPropertiesLoader;

/**
 * Parts of the S3 keys of the cloud deployment.
 */
public class Ibt2S3KeyUtil {

	/** The cloud region this server runs in. */
	public static String getRegionName() {
		return DynamoDbConfiguration.getProperties().getProperty(EnvironmentPropertiesLoader.CLOUD_REGION);
	}
}
