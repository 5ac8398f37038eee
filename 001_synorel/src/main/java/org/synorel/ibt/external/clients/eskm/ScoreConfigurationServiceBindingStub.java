package org.synorel.ibt.external.clients.eskm;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * The SOAP (Axis) client of the eSKM score configuration service: each operation is a call of the same name in the
 * namespace http://eskm.services.external.ibt.synorel.org/ (the service's), its beans mapped by class name.
 */
public class ScoreConfigurationServiceBindingStub extends org.apache.axis.client.Stub implements ScoreConfigurationService {

	static final String NAMESPACE = "http://eskm.services.external.ibt.synorel.org/";
	private static final Class<?>[] BEANS = {  };

	public ScoreConfigurationServiceBindingStub(URL endpointURL, javax.xml.rpc.Service service) {
		this.cachedEndpoint = endpointURL;
		this.service = service;
	}

	private Object invoke(String operation, String[] names, Object[] args) throws RemoteException {
		try {
			Call call = _createCall();
			// as Axis-generated stubs do: the endpoint, credentials, timeout and properties of this stub
			call.setTargetEndpointAddress(cachedEndpoint);
			if (cachedUsername != null) {
				call.setUsername(cachedUsername);
			}
			if (cachedPassword != null) {
				call.setPassword(cachedPassword);
			}
			if (cachedTimeout != null) {
				call.setTimeout(cachedTimeout);
			}
			java.util.Enumeration<?> keys = cachedProperties.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				call.setProperty(key, cachedProperties.get(key));
			}
			setRequestHeaders(call);
			call.setOperationName(new QName(NAMESPACE, operation));
			// document/literal wrapped with an empty SOAP action, as the JAX-WS service publishes it: its string
			// parameters by name
			call.setSOAPActionURI("");
			call.setOperationStyle("wrapped");
			call.setOperationUse("literal");
			for (String name : names) {
				call.addParameter(new QName("", name), XMLType.XSD_STRING, ParameterMode.IN);
			}
			call.setReturnType(XMLType.XSD_STRING);
			for (Class<?> bean : BEANS) {
				QName type = new QName(NAMESPACE, bean.getSimpleName());
				call.registerTypeMapping(bean, type, new BeanSerializerFactory(bean, type),
						new BeanDeserializerFactory(bean, type));
			}
			return call.invoke(args);
		} catch (ServiceException e) {
			throw new AxisFault("Cannot create the call of " + operation, e);
		}
	}

	public String setScoreConfig(String request) throws RemoteException {
		return (String) invoke("setScoreConfig", new String[] { "requestXML" }, new Object[] { request });
	}
}
