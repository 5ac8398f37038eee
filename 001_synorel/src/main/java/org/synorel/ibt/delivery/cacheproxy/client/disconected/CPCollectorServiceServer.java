/*
 * Receives a completed upload as one byte array, rebuilds the Payload from it, and stores the raw
 * bytes in a file named after the payload's GUID. The file goes into the candidate directory that
 * LocalServerManager returns for the payload's registration system id and candidate id.
 * processCompleted sets the succeed flag once the file is written, and getResult turns that flag
 * into a FlushResult. isConnectedToCloud always answers false.
 */
package org.synorel.ibt.delivery.cacheproxy.client.disconected;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.ibt.cf.server.service.upload.CFDataUploadServer;
import org.synorel.ibt.delivery.cacheproxy.client.LocalServerManager;
import org.synorel.ibt.delivery.common.collector.CollectorException;
import org.synorel.ibt.delivery.common.collector.CollectorService;
import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.server.collector.Collector;
import org.synorel.util.io.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPCollectorServiceServer extends CFDataUploadServer implements CollectorService {
	
	private static Logger LOGGER=LoggerFactory.getLogger(CPCollectorServiceServer.class);
	/**
	 * Set to true by processCompleted after the payload file is written, and read by getResult to
	 * choose between a success result and SERVER_SIDE_FAILURE.
	 */
	private boolean succeed;
	
	@Override
	protected void processCompleted(byte[] whole) throws CFDataUploadException {
		try{
		LOGGER.info("Data upload whole bytes length: "+whole.length);
		Payload payload=Collector.getPayLoadFromInputStream(new ByteArrayInputStream(whole)); // reads only JDK and project classes
		LOGGER.info("Data upload payload: "+ payload);
		String  regsysid=payload.getCandidateKey().getRegSysId();
		String candid=payload.getCandidateKey().getCandidateId();
		File candDir =  LocalServerManager.getCandDir(regsysid,candid );
		File payloadFile = new File(candDir,"payload-"+payload.getGUID()+".dat");
		FileUtil.writeFile(payloadFile, whole);
		this.succeed=true;
		} catch(Exception e){
			LOGGER.error("Failed to get payload object from uploaded data");
			// Any failure, from parsing the payload to writing the file, is wrapped in
			// CFDataUploadException with the cause attached, and succeed is left as it was.
			throw new CFDataUploadException("Failed to read object:"+e,e);
		}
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
