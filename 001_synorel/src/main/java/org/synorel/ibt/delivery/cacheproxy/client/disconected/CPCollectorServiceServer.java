package org.synorel.ibt.delivery.cacheproxy.client.disconected;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.ibt.cf.server.service.upload.CFDataUploadServer;
import org.synorel.ibt.delivery.cacheproxy.client.LocalServerManager;
import org.synorel.ibt.delivery.common.collector.CollectorException;
import org.synorel.ibt.delivery.common.collector.CollectorService;
import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.util.io.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPCollectorServiceServer extends CFDataUploadServer implements CollectorService {
	
	private static Logger LOGGER=LoggerFactory.getLogger(CPCollectorServiceServer.class);
	private boolean succeed;
	
	@Override
	protected void processCompleted(byte[] whole) throws CFDataUploadException {
		try{
		ObjectInputStream objIn = new ObjectInputStream(new ByteArrayInputStream(whole)) { // convert the byte stream to objectinputstream
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isAllowedClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in uploaded data");
				}
				return super.resolveClass(desc);
			}
		};
		LOGGER.info("Data upload whole bytes length: "+whole.length);
		Payload payload=(Payload)objIn.readObject(); 		// read the object from the objectinputstream
		LOGGER.info("Data upload payload: "+ payload);
		String  regsysid=payload.getCandidateKey().getRegSysId();
		String candid=payload.getCandidateKey().getCandidateId();
		File candDir =  LocalServerManager.getCandDir(regsysid,candid );
		File payloadFile = new File(candDir,"payload-"+payload.getGUID()+".dat");
		FileUtil.writeFile(payloadFile, whole);
		this.succeed=true;
		} catch(Exception e){
			LOGGER.error("Failed to get payload object from uploaded data");
			throw new CFDataUploadException("Failed to read object:"+e,e);
		}
	}

	private static boolean isAllowedClass(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') i++;
		if (i > 0) {
			String elem = name.substring(i);
			return elem.length() == 1 || (elem.startsWith("L") && elem.endsWith(";") && isAllowedClass(elem.substring(1, elem.length() - 1)));
		}
		return name.startsWith("java.") || name.startsWith("org.synorel.");
	}
	@Override
	public FlushResult getResult()
			throws CollectorException {
		if(succeed){
			return FlushResult.create(true, 0, null);
		} else
		return FlushResult.create(false, 0, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
	}

	public Boolean isConnectedToCloud() throws CollectorException {
		return false;
	}
}
