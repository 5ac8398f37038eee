/*
 * Adds IAS launch properties and the STN roster to the base local-server load and download steps.
 * A download fetches the properties by site code, installs each entry into the JVM system
 * properties and, when connected, saves them encrypted in the results directory. A later load from
 * file decrypts that copy and installs the entries the same way. Both overrides call the base
 * class first, so its data is in place before these steps run.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import org.synorel.ibt.delivery.admin.common.STNAdmin;
import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyProgressPanel;
import org.synorel.ibt.delivery.localserver.common.LSService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalServerManagerMode5 extends LocalServerManager {

	private static Logger LOGGER = LoggerFactory.getLogger(LocalServerManagerMode5.class);
	private static final String IAS_PROP_FILE = "ias.properties.enc";

	private CacheProxyMode5 cacheProxy;

	public LocalServerManagerMode5(CacheProxyMode5 cacheProxy) {
		super(cacheProxy);
		this.cacheProxy = cacheProxy;
	}


	/**
	 * Writes nothing when the cache proxy is not connected, so the previously saved file stays as
	 * it is.
	 */
	private void storeProperties(Map<String, Properties> properties, String fileName) throws Exception {

		if (cacheProxy.isConnected()) {
			File clientPropFile = new File(CacheProxyConfiguration.getResultsDirectory(), fileName);
			this.getSecretKey().encryptToFile(properties, clientPropFile);
		}

	}

	@SuppressWarnings("unchecked")
	private Map<String, Properties> loadProperties(String fileName) throws Exception {
		File propFile = new File(CacheProxyConfiguration.getResultsDirectory(), fileName);
		// Fails if no download has yet stored this file, because the path is read with no
		// existence check.
		return (Map<String, Properties>) this.getSecretKey().decryptFromFile(propFile);
	}

	@Override
	protected void loadLocalServerData(CacheProxyProgressPanel progressPanel) throws Exception {
		super.loadLocalServerData(progressPanel);
		LOGGER.info("LocalServerManagerMode5.loadLocalServerData:loading IAS propeties from file...");
		if (progressPanel != null) {
			progressPanel.setProgress(0);
			progressPanel.setStatus("loading IBT IAS properties from file...");
		}
		Map<String, Properties> properties = loadProperties(IAS_PROP_FILE);
		// Each value is a whole Properties object, stored under its key among the system
		// properties.
		for (String key : properties.keySet()) {
			System.getProperties().put(key, properties.get(key));
		}

	}

	@Override
	protected void downloadLocalServerData(CacheProxyProgressPanel progressPanel) throws Exception {
		super.downloadLocalServerData(progressPanel);

		LOGGER.info("LocalServerManager.downloadLocalServerData(): loading IAS propeties...");
		if (progressPanel != null) {
			progressPanel.setProgress(0);
			progressPanel.setStatus("downloading IBT IAS launch properties...");
		}

		LSService lssvc = this.getCpCommunicationCentral().getStateCommunication().getLSService();
		// The properties are requested for this proxy's site code.
		Map<String, Properties> iasProperties = lssvc.getIASProperties(this.cacheProxy.getSitecode());
		for (String key : iasProperties.keySet()) {
			try {
				System.getProperties().put(key, iasProperties.get(key));
			} catch (Exception e) {
				LOGGER.error("Could not load System properties file " + e.getMessage());
			}
		}
		// The saved copy is what loadLocalServerData reads on a later start from file.
		storeProperties(iasProperties, IAS_PROP_FILE);

		if (cacheProxy.isConnected()) {
			// The roster is fetched only when a persistable object exists and the proxy is not in
			// CLEP mode.
			if (cacheProxy.getPersistableObject() != null && !cacheProxy.isCLEP()) {
				LOGGER.info("LocalServerManagerMode5.downloadLocalServerData(): loading STN roster info...");
				STNAdmin stnAdmin = getLSService().getSTNRoster(cacheProxy.getSitecode());
				LOGGER.info("LocalServerManagerMode5.downloadLocalServerData(): roster returned " + stnAdmin);

				if (stnAdmin != null) {
					cacheProxy.getPersistableObject().setSTNRoster(stnAdmin, false);
				} else {
					// A null roster leaves the previously stored roster unchanged.
					LOGGER.error("NULL STNRoster received, not updating");
				}
				// Lazy download is enabled whether or not a roster arrived.
				cacheProxy.getCache().setLazyDownloadAllowed(true);
			}
			else if (cacheProxy.getPersistableObject() != null && cacheProxy.isCLEP())
			{
			}
		}
	}
}
