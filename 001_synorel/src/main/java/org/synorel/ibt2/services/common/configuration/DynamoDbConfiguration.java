package org.synorel.ibt2.services.common.configuration;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The settings of the cloud (DynamoDB, SQS) services: the file named by the system property ibt2.dynamodb, else dynamodb.properties
 * on the class path, over the environment settings (see EnvironmentPropertiesLoader).
 */
public class DynamoDbConfiguration {

	private static final Logger LOG = LoggerFactory.getLogger(DynamoDbConfiguration.class);
	private static Properties properties;

	public static synchronized Properties getProperties() {
		if (properties == null) {
			Properties p = new Properties();
			for (String name : new String[] { EnvironmentPropertiesLoader.AWS_REGION, EnvironmentPropertiesLoader.CLOUD_REGION,
					EnvironmentPropertiesLoader.S3_BUCKET, EnvironmentPropertiesLoader.S3_ROOT_FOLDER,
					EnvironmentPropertiesLoader.APNTMT_REPLICATION_SQS, EnvironmentPropertiesLoader.APNTMT_REGIONAL_REPLICATION_SQS,
					EnvironmentPropertiesLoader.EXTERNAL_EVENT_SQS, EnvironmentPropertiesLoader.APPLICATION_VERSION }) {
				String value = EnvironmentPropertiesLoader.getProperty(name);
				if (value != null) {
					p.setProperty(name, value);
				}
			}
			String file = System.getProperty("ibt2.dynamodb");
			try (InputStream in = file != null ? new FileInputStream(file)
					: DynamoDbConfiguration.class.getClassLoader().getResourceAsStream("dynamodb.properties")) {
				if (in != null) {
					p.load(in);
				}
			} catch (IOException e) {
				LOG.error("Cannot read {}: {}", file != null ? file : "dynamodb.properties", e.toString());
			}
			properties = p;
		}
		return properties;
	}
}
