package org.synorel.ibt2.services.common.configuration;

/**
 * The names of the cloud environment settings, and their values: an environment variable of the
 * name, else the system property.
 */
public class EnvironmentPropertiesLoader {

	public static final String AWS_REGION = "AWS_REGION";
	public static final String CLOUD_REGION = "CLOUD_REGION";
	public static final String S3_BUCKET = "S3_BUCKET";
	public static final String S3_ROOT_FOLDER = "S3_ROOT_FOLDER";
	public static final String APNTMT_REPLICATION_SQS = "APNTMT_REPLICATION_SQS";
	public static final String APNTMT_REGIONAL_REPLICATION_SQS = "APNTMT_REGIONAL_REPLICATION_SQS";
	public static final String EXTERNAL_EVENT_SQS = "EXTERNAL_EVENT_SQS";
	public static final String APPLICATION_VERSION = "APPLICATION_VERSION";

	public static String getProperty(String name) {
		String value = System.getenv(name);
		return value != null ? value : System.getProperty(name);
	}
}
