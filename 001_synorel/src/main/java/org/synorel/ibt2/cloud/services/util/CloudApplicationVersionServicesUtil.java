package org.synorel.ibt2.cloud.services.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.synorel.ibt2.cloud.common.exception.ApplicationVersionUnavailableException;
import org.synorel.ibt2.cloud.common.util.Ibt2ApplicationUtil;
import org.synorel.ibt2.services.common.configuration.DynamoDbConfiguration;

/**
 * The test client (TC) URL of each application version, from the cloud settings:
 * tc.url.&lt;version&gt; is the URL and tc.redirect.&lt;version&gt; whether the client must be
 * redirected to it.
 */
public class CloudApplicationVersionServicesUtil {

	/** The TC URL of the version mapped to whether a redirect is required. */
	public static Map<String, Boolean> getTcUrl(String applicationVersion) throws ApplicationVersionUnavailableException {
		String url = DynamoDbConfiguration.getProperties().getProperty("tc.url." + applicationVersion);
		if (url == null) {
			throw new ApplicationVersionUnavailableException("No TC URL for application version " + applicationVersion);
		}
		Map<String, Boolean> map = new LinkedHashMap<String, Boolean>();
		map.put(url, Boolean.valueOf(DynamoDbConfiguration.getProperties().getProperty("tc.redirect." + applicationVersion)));
		return map;
	}

	/** The TC URL of the current application version; empty when none is set. */
	public static Map<String, Boolean> getCurrentTcUrl() {
		try {
			return getTcUrl(String.valueOf(Ibt2ApplicationUtil.getApplicationVersion()));
		} catch (ApplicationVersionUnavailableException e) {
			return new LinkedHashMap<String, Boolean>();
		}
	}
}
