package org.synorel.ibt2.services.common.configuration;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The settings of the NDC server in the cloud (S3 bucket, queues): the file named by the system property ibt2.ndc.server, else ndc.server.properties
 * on the class path, over the environment settings (see EnvironmentPropertiesLoader).
 */
public class NDCServerPropertiesConfiguration {

	private static final Logger LOG = LoggerFactory.getLogger(NDCServerPropertiesConfiguration.class);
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
			String file = System.getProperty("ibt2.ndc.server");
			try (InputStream in = file != null ? new FileInputStream(file)
					: NDCServerPropertiesConfiguration.class.getClassLoader().getResourceAsStream("ndc.server.properties")) {
				if (in != null) {
					p.load(in);
				}
			} catch (IOException e) {
				LOG.error("Cannot read {}: {}", file != null ? file : "ndc.server.properties", e.toString());
			}
			properties = p;
		}
		return properties;
	}
}
