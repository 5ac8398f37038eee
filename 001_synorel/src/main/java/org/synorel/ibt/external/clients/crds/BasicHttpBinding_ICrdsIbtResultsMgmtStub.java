package org.synorel.ibt.external.clients.crds;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * The SOAP (Axis) client of the CRDS IBT results management service: each operation is a call of the same name in the
 * namespace http://crds.synorel.org/results/, its beans mapped by class name.
 */
public class BasicHttpBinding_ICrdsIbtResultsMgmtStub extends org.apache.axis.client.Stub implements BasicHttpBinding_ICrdsIbtResultsMgmt {

	static final String NAMESPACE = "http://crds.synorel.org/results/";
	private static final Class<?>[] BEANS = { CRDSResponse.class, CRDSError.class, CRDSMTOMResponse.class, MttPerformanceAssessment.class, PerformanceItems_t.class, PerformanceItem_t.class };

	public BasicHttpBinding_ICrdsIbtResultsMgmtStub(URL endpointURL, javax.xml.rpc.Service service) {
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

	public CRDSResponse loadIBTResult(ProcessMode processMode, String appointmentNo, String regSysId, String sendDate, String testDate, String firstName, String middleName, String lastName, String testPackageComponentCode, String testFormCode, String testCode, String testCenterCode, FlagType validTimeFlag, FlagType scoreReportFlag, FlagType permissionFlag, String testTermTypeCode, int essayResponseCount, int audioResponseCount, String checkSum, CRDSMTOMResponse filePayload) throws RemoteException {
		return (CRDSResponse) invoke("loadIBTResult", new Object[] { processMode, appointmentNo, regSysId, sendDate, testDate, firstName, middleName, lastName, testPackageComponentCode, testFormCode, testCode, testCenterCode, validTimeFlag, scoreReportFlag, permissionFlag, testTermTypeCode, essayResponseCount, audioResponseCount, checkSum, filePayload });
	}

	public CRDSResponse loadMTTResult(MttPerformanceAssessment performanceAssessment, String sendDate, String authentication) throws RemoteException {
		return (CRDSResponse) invoke("loadMTTResult", new Object[] { performanceAssessment, sendDate, authentication });
	}
}
