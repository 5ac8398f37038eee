package org.synorel.ibt.external.clients.ibis;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * The SOAP (Axis) client of the IBIS services (admin data, ACD, delivery templates, event alerts): each operation is a call of the same name in the
 * namespace http://ibis.synorel.org/services/, its beans mapped by class name.
 */
public class IBISServicesSoapBindingStub extends org.apache.axis.client.Stub implements IBISServicesImpl {

	static final String NAMESPACE = "http://ibis.synorel.org/services/";
	private static final Class<?>[] BEANS = {  };

	public IBISServicesSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) {
		this.cachedEndpoint = endpointURL;
		this.service = service;
	}

	private Object invoke(String operation, Object[] args) throws RemoteException {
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
			call.setSOAPActionURI(NAMESPACE + operation);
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

	public String getAdminData(String programCode, String testCode, String adminCode) throws RemoteException {
		return (String) invoke("getAdminData", new Object[] { programCode, testCode, adminCode });
	}

	public byte[] getAugDataCompress(String programCode, String testCode, String adminCode) throws RemoteException {
		return (byte[]) invoke("getAugDataCompress", new Object[] { programCode, testCode, adminCode });
	}

	public byte[] getACDDataCompress(String programCode, String testCode, String adminCode, String acdId) throws RemoteException {
		return (byte[]) invoke("getACDDataCompress", new Object[] { programCode, testCode, adminCode, acdId });
	}

	public String getDeliveryTemplate(String programCode, String testCode, String deliveryTemplateId) throws RemoteException {
		return (String) invoke("getDeliveryTemplate", new Object[] { programCode, testCode, deliveryTemplateId });
	}

	public String sendEventAlert(String eventXml) throws RemoteException {
		return (String) invoke("sendEventAlert", new Object[] { eventXml });
	}
}
