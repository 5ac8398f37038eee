package org.synorel.ibt.external.services.ibis;

import java.io.IOException;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.delivery.server.utility.ServerProperties;

/**
 * Re-posts admin control definitions (ACD) to the configured web service destinations (the same
 * ones the score configuration is re-posted to).
 */
public class ACDDataServiceReposter {

	private static final Logger LOG = LoggerFactory.getLogger(ACDDataServiceReposter.class);
	private static final String NAMESPACE = "http://ibis.services.external.ibt.synorel.org/";

	/**
	 * @throws IOException when a destination can't be reached or refuses the ACD
	 */
	public static void postACD(String packageCode, String adminCode, String acdID, byte[] gzipData) throws IOException {
		List<List<String>> urlInfoList = ServerProperties.getWebServiceReposterURLInfo();
		if (urlInfoList.isEmpty()) {
			LOG.info("postACD(): repost URL is empty! No ACD is reposted");
			return;
		}
		for (List<String> urlInfo : urlInfoList) {
			String url = urlInfo.get(0) + "/internal/services/ACDDataService";
			try {
				Call call = (Call) new Service().createCall();
				call.setTargetEndpointAddress(url);
				call.setOperationName(new QName(NAMESPACE, "setACDDataCompressed"));
				// document/literal wrapped with an empty SOAP action, as the service publishes it
				call.setSOAPActionURI("");
				call.setOperationStyle("wrapped");
				call.setOperationUse("literal");
				call.addParameter(new QName("", "admCode"), XMLType.XSD_STRING, ParameterMode.IN);
				call.addParameter(new QName("", "pkgCode"), XMLType.XSD_STRING, ParameterMode.IN);
				call.addParameter(new QName("", "acdID"), XMLType.XSD_STRING, ParameterMode.IN);
				call.addParameter(new QName("", "gzipData"), XMLType.XSD_BASE64, ParameterMode.IN);
				call.setReturnType(XMLType.XSD_STRING);
				call.setUsername(urlInfo.get(1));
				call.setPassword(urlInfo.get(2));
				Object response = call.invoke(new Object[] { adminCode, packageCode, acdID, gzipData });
				LOG.info("postACD(): {} answered {}", url, response);
			} catch (Exception e) {
				throw new IOException("Reposting ACD " + acdID + " of " + packageCode + " to " + url + " failed: " + e, e);
			}
		}
	}
}
