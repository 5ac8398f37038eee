package org.synorel.ibt.external.services.ibis;

import java.util.Calendar;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.external.clients.ibis.CompositeEntry;
import org.synorel.ibt.external.clients.ibis.CompositePackages;
import org.synorel.ibt.external.clients.ibis.CompositeSubFormData;
import org.synorel.ibt.external.clients.ibis.CompositeWeightData;

/**
 * Re-posts composite admin data to the configured web service destinations (the same ones the
 * score configuration is re-posted to), each on its own thread.
 */
public class CompositeAdminDataServiceReposter {

	private static final Logger LOG = LoggerFactory.getLogger(CompositeAdminDataServiceReposter.class);
	private static final String NAMESPACE = "http://ibis.services.external.ibt.synorel.org/";
	private static final Class<?>[] BEANS = { CompositePackages.class, CompositeEntry.class,
			CompositeSubFormData.class, CompositeWeightData.class, CompositeIBTResponse.class };

	// the lists of the beans go as repeated elements, as the service reads them
	static {
		describeList(CompositePackages.class, "compositeEntry", CompositeEntry.class);
		describeList(CompositeEntry.class, "compositeSubFormData", CompositeSubFormData.class);
		describeList(CompositeSubFormData.class, "compositeWeightData", CompositeWeightData.class);
	}

	private static void describeList(Class<?> bean, String field, Class<?> item) {
		ElementDesc element = new ElementDesc();
		element.setFieldName(field);
		element.setXmlName(new QName("", field));
		element.setXmlType(new QName(NAMESPACE, item.getSimpleName()));
		element.setMaxOccursUnbounded(true);
		TypeDesc typeDesc = new TypeDesc(bean);
		typeDesc.addFieldDesc(element);
		TypeDesc.registerTypeDescForClass(bean, typeDesc);
	}

	public static void postAdminService(String programCode, String testCode, String adminCode, String adminName,
			Calendar startDate, Calendar endDate, String status, CompositePackages compositePackages) throws Exception {
		List<List<String>> urlInfoList = ServerProperties.getWebServiceReposterURLInfo();
		if (urlInfoList.isEmpty()) {
			LOG.info("postAdminService(): repost URL is empty! No admin data is reposted");
			return;
		}
		for (List<String> urlInfo : urlInfoList) {
			String url = urlInfo.get(0) + "/internal/services/CompositeAdminDataService";
			String userId = urlInfo.get(1);
			String pwd = urlInfo.get(2);
			new Thread(() -> {
				try {
					Call call = (Call) new Service().createCall();
					call.setTargetEndpointAddress(url);
					call.setOperationName(new QName(NAMESPACE, "submitAdminData"));
					// document/literal wrapped with an empty SOAP action, as the service publishes it
					call.setSOAPActionURI("");
					call.setOperationStyle("wrapped");
					call.setOperationUse("literal");
					for (String name : new String[] { "programCode", "testCode", "adminName", "adminCode" }) {
						call.addParameter(new QName("", name), XMLType.XSD_STRING, ParameterMode.IN);
					}
					call.addParameter(new QName("", "startDate"), XMLType.XSD_DATETIME, ParameterMode.IN);
					call.addParameter(new QName("", "endDate"), XMLType.XSD_DATETIME, ParameterMode.IN);
					call.addParameter(new QName("", "status"), XMLType.XSD_STRING, ParameterMode.IN);
					call.addParameter(new QName("", "compositePackages"), new QName(NAMESPACE, "CompositePackages"),
							ParameterMode.IN);
					call.setReturnType(new QName(NAMESPACE, "CompositeIBTResponse"), CompositeIBTResponse.class);
					call.setUsername(userId);
					call.setPassword(pwd);
					for (Class<?> bean : BEANS) {
						QName type = new QName(NAMESPACE, bean.getSimpleName());
						call.registerTypeMapping(bean, type, new BeanSerializerFactory(bean, type),
								new BeanDeserializerFactory(bean, type));
					}
					Object response = call.invoke(new Object[] { programCode, testCode, adminName, adminCode,
							startDate, endDate, status, compositePackages });
					LOG.info("postAdminService(): {} answered {}", url, response);
				} catch (Throwable e) {
					LOG.error("postAdminService(): posting to {} failed", url, e);
				}
			}).start();
		}
	}
}
