package org.synorel.ibt.external.clients.ats;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * The SOAP (Axis) client of the ATS appointment transaction service (ATSService): each operation is a call of the same name in the
 * namespace http://ats.registration.synorel.org/, its beans mapped by class name.
 */
public class ATSServiceSoapStub extends org.apache.axis.client.Stub implements ATSServiceSoap {

	static final String NAMESPACE = "http://ats.registration.synorel.org/";
	private static final Class<?>[] BEANS = { AppointmentTransaction.class, AppointmentTransactionAppointments.class, AppointmentTransactionCandidate.class, AppointmentType.class, CandidateProfileType.class, CandidateProfileTypeContactInformation.class, AddressType.class, NameType.class, PhoneType.class, SiteType.class, SpecialAccomodationsType.class, SpecialAccomodationsTypeAccomodation.class, TransactionTypeType.class, GenericIdentifierType.class, Response.class };

	public ATSServiceSoapStub(URL endpointURL, javax.xml.rpc.Service service) {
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

	public Response submitAppointmentTransaction(AppointmentTransaction appointmentTransaction) throws RemoteException {
		return (Response) invoke("submitAppointmentTransaction", new Object[] { appointmentTransaction });
	}
}
