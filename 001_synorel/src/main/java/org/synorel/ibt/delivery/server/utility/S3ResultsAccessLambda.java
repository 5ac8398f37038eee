/*
 * Reads and writes candidate result objects, generated XML, media files and score configs in one
 * S3 bucket, through the FileAccessIF contract and extra public helpers. The constructor decides
 * once which property source supplies the bucket and the key prefixes. Every later method builds
 * an object key by putting one of those prefixes in front of the name, unless the name already
 * starts with it. Reads either deserialize a Java object from the stored bytes or return the raw
 * bytes. readObjectFile and readByteFile log failures and return null, while the write, raw-read
 * and score-config helpers throw. The FileAccessIF writes, deletes, renames and event posts do
 * nothing here.
 */
package org.synorel.ibt.delivery.server.utility;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.ibt.delivery.localserver.common.LSCandStatusEvent;
import org.synorel.ibt.delivery.localserver.common.LSLaunchModeEvent;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.result1.FileAccessIF;
import org.synorel.ibt2.services.common.configuration.EnvironmentPropertiesLoader;
import org.synorel.ibt2.services.common.configuration.NDCServerPropertiesConfiguration;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.io.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class S3ResultsAccessLambda implements FileAccessIF
{
	private static final Logger LOG = LoggerFactory.getLogger(S3ResultsAccessLambda.class);
	
	String bucketName;
	String s3Root;
	String scoreConfigDir;
	String resultsFileLoc;
	String mediaFileLoc;		
	private boolean isMacroService;
	public static final int MAX_RETRY_COUNT = 5;	
	/**
	 * One client serves all calls. It is built with the SDK's default credential and region
	 * lookup.
	 */
	private  AmazonS3 s3client;
	String xmlGenFileLoc;
	
	
	/**
	 * The no-argument form selects macro-service mode.
	 */
	public  S3ResultsAccessLambda()
	{
		initialize(true);
	}
	
	public  S3ResultsAccessLambda(boolean isMacroService) throws Exception {
		
		initialize(isMacroService);
	}
	
	/**
	 * Each constructor runs this exactly once, and every key-building method depends on the fields
	 * set here.
	 */
	private void initialize(boolean isMacroService) { 
		
		this.isMacroService = isMacroService;
	
		if(isMacroService)
		{
			// In macro mode all locations come from ServerProperties, and s3Root and mediaFileLoc
			// stay null.
			bucketName =   ServerProperties.getServerProperties().getProperty("ibt.xmlgen.serverless.candidate.bucketname");
			resultsFileLoc = ServerProperties.getServerProperties().getProperty("ibt.xmlgen.serverless.candidate.data.dir");
			xmlGenFileLoc = ServerProperties.getServerProperties().getProperty("ibt.delivery.server.xml.dir");
			scoreConfigDir  = ServerProperties.getServerProperties().getProperty("ibt.xmlgen.scoreconfig.location"); 
			s3client = new AmazonS3Client();
			
		}
		else
		{
			bucketName = (String)NDCServerPropertiesConfiguration.getProperties().get(
					EnvironmentPropertiesLoader.S3_BUCKET);
			s3Root = (String)NDCServerPropertiesConfiguration.getProperties().get(
					EnvironmentPropertiesLoader.S3_ROOT_FOLDER);
			LOG.info("NON-MACRO IMPL USING BUCKET:{} S3ROOT:{}", bucketName, s3Root);
			xmlGenFileLoc = ServerProperties.getServerProperties().getProperty("ibt.delivery.server.xml.dir");
			// The trailing "/" lets media names be appended directly, as writeMediaFile and
			// readMediaFile do.
			mediaFileLoc  = s3Root + ServerProperties.getS3MediaDirectory() + "/";
			// With empty prefixes, the results listing covers the whole bucket and every name
			// passes the readers' startsWith check. Names are therefore used as full keys.
			resultsFileLoc = "";
			scoreConfigDir = "";
			s3client = new AmazonS3Client();
		}
	}

	public boolean resultFolderExists(String apptmtId, String regSysId)
	{
		 ListObjectsRequest listObjectsRequest =
                 new ListObjectsRequest().withBucketName(bucketName).withPrefix(resultsFileLoc);
		 
         // One key under the prefix is enough to count as existing, so a single listing response
         // answers the question.
         if (s3client.listObjects(listObjectsRequest).getObjectSummaries().isEmpty()) {
             return false;
             }
         else
        	 return true;
	}
	
	public List<String> getResultFiles(String apptmtId, String regSysId)
	{
		ListObjectsRequest listObjectsRequest =
                new ListObjectsRequest().withBucketName(bucketName).withPrefix(resultsFileLoc);
		
		List<String> keys = new ArrayList<>();
        ObjectListing objects = s3client.listObjects(listObjectsRequest);
        
        // S3 returns listings in pages. The loop keeps asking for the next batch until a listing
        // is not truncated, so every key under the prefix is collected.
        while (true) {
        List<S3ObjectSummary> summaries = objects.getObjectSummaries();
        for (S3ObjectSummary summary : summaries) {
        	if(summary.equals("results"))
        		continue;
        	keys.add(summary.getKey());
        }	
        if (!objects.isTruncated())
        	break;
        objects = s3client.listNextBatchOfObjects(objects);
        }
        
        return keys;
	}
	
	
	/**
	 * Keeps keys that contain filter anywhere in the full key, matching case. An empty filter
	 * keeps every key. Example: with filter "_resp", the key "cand/A1_resp.ser" is kept and
	 * "cand/A1_item.ser" is dropped.
	 */
	public List<String> getFiltertedResultsFileNames(String aptId, String regSysId, String filter)
	{
		List<String> keys = getResultFiles(aptId, regSysId);
		List<String> keys2 = new ArrayList<>();
		
		
		for(String key:keys)
		{
			if(key.contains(filter))
				keys2.add(key);
		}
		
		return keys2;
	}
	
	
	@Override
	public Object readObjectFile(String candidateId, String regSysId, String fileName) {
		
		InputStream inputStream = null;
		ObjectInputStream os = null;
		
		try
		{
			String key = fileName;
			
			// A name that already starts with the results prefix is used as the full key. Any
			// other name gets the prefix and File.separator in front. For example, prefix "cand"
			// and name "r1.ser" become "cand/r1.ser" where the separator is "/".
			if(!key.trim().startsWith(resultsFileLoc))
				key = resultsFileLoc+File.separator+fileName;
		
			S3Object object = s3client.getObject(new GetObjectRequest(bucketName, key));
			inputStream = object.getObjectContent();	
			os = new ObjectInputStream(inputStream);
			
			// The stored bytes are a Java serialization stream, so the stored class must be on
			// this classpath.
			Object s3Object = os.readObject();
			if (s3Object == null) {
				
				throw new Exception("Could not read the object from s3 location:"+ key);
			}
			
			// convert serialized bytes back to an object if necessary
			if (!(s3Object instanceof SealedObject))
			{
				try {
					s3Object = ServerUtility.convertByteToObject((byte[])s3Object);
				}
				catch(Exception ex) {					
					return s3Object;
				}
			}
					
			return s3Object;	
			
		}
		catch(Exception ex)
		{
			// Any failure, including a missing key, returns null instead of throwing.
			LOG.error("Error getting s3 object:"+fileName, ex);
			return null;
		}
		finally {
			try {
					if (os != null) {
						os.close();
					}
			} catch (IOException e) {}
		}
	}

	@Override
	public boolean existFile(String candidateId, String regSysId, String fileName) {
		// Unlike the readers, this always adds the prefix, so fileName must be relative.
		String s3Key = resultsFileLoc +File.separator + fileName;
		
		try {
			// A metadata request checks for the object without downloading its body. S3 answers
			// 404 for a missing key, and any other service error is rethrown.
			s3client.getObjectMetadata(bucketName, s3Key);
			return true;
		} catch (AmazonServiceException e) {
			int statusCode = e.getStatusCode();
			if(statusCode==404){
				return false;
			}
			else
				throw e;			
		}		
	}

	
	@Override
	public byte[] readByteFile(String candidateId, String regSysId, String fileName) {
		ObjectInputStream os = null;
		InputStream is = null;		

		try
		{
			String key = fileName;
			if(!key.trim().startsWith(resultsFileLoc))
				key = resultsFileLoc +File.separator + fileName;
			
			is = ServerUtility.readS3InputStream(bucketName, key, s3client);		
	
			// The whole object is buffered in memory before deserializing. The stored value must
			// be a serialized byte[], otherwise the cast fails and null is returned.
			byte[] bytes = FileUtil.readAll(is);			
			ByteArrayInputStream bs  = new ByteArrayInputStream(bytes);  
			os  = new ObjectInputStream(bs);  
			return (byte[])os.readObject();
		}
		catch(Exception ex)
		{
			LOG.error("readByteFile: Error getting s3 object:"+fileName, ex);
			return null;
		}
		finally {
			try {
					if (os != null) {
						os.close();
					}
			} catch (IOException e) {}
			try {
				if(is!=null) {
					is.close();
				}
			} catch (IOException e) {}
		}	
	}

	
	/**
	 * Names are resolved against mediaFileLoc, which already ends with "/".
	 */
	public byte[] readMediaByteFile(String fileName) { 
		return readByteFile(fileName, mediaFileLoc);
		
	}

	public byte[] readByteFile(String fileName, String fileLoc) {
		ObjectInputStream os = null;
		InputStream is = null;		

		try
		{			
			String key = fileName;
			// The separator is added only when fileLoc has no trailing "/". For example,
			// "root/media/" plus "a.bin" gives "root/media/a.bin".
			if(!key.trim().startsWith(fileLoc))
				key = fileLoc + (fileLoc.endsWith("/") ? "" : File.separator) + fileName;		
	
			is = ServerUtility.readS3InputStream(bucketName, key, s3client);
			byte[] bytes = FileUtil.readAll(is);			
			ByteArrayInputStream bs  = new ByteArrayInputStream(bytes);  
			os  = new ObjectInputStream(bs);  
			return (byte[])os.readObject();
		}
		catch(Exception ex)
		{
			LOG.error("readByteFile: Error getting s3 object:"+fileName, ex);
			return null;
		}
		finally {
			try {
					if (os != null) {
						os.close();
					}
			} catch (IOException e) {}
			try {
				if(is!=null) {
					is.close();
				}
			} catch (IOException e) {}
		}	
	}

	@Override
	public String readTextFile(String candidateId, String regSysId, String fileName) {
		// A stored String comes back unchanged from readObjectFile. Any other type throws
		// ClassCastException here, and a failed read gives null.
		return (String)readObjectFile(candidateId, regSysId, fileName);
	}

	@Override
	public List<String> getFileNameWithFilter(String candidateId, String regSysId, String filter) {
			// Uses the same substring filtering as getFiltertedResultsFileNames.
			List<String> keys = getResultFiles(candidateId, regSysId);
			List<String> keys2 = new ArrayList<>();
			
			for(String key:keys)
			{
				if(key.contains(filter))
					keys2.add(key);
			}		
				
			return keys2;
	}

	
	//
	// NO-OP IMPLEMENTATIONS OF THE FILEACCESS INTERFACE
	//
	
	@Override
	public void deleteResultDirectory(String candidateId, String regSysId) {
		
	}

	@Override
	public boolean deleteFile(String candidateId, String regSysId, String fileName) {
		return false;
	}

	@Override
	public void writeObjectFile(String candidateId, String regSysId, String fileName, Serializable data) {
	}

	@Override
	public void writeByteFile(String candidateId, String regSysId, String fileName, byte[] data) {
	}

	@Override
	public void writeTextFile(String candidateId, String regSysId, String fileName, String data) {
	}

	@Override
	public boolean fileRename(String candidateId, String regSysId, String oldName, String newName) {
		return false;
	}

	@Override
	public void postStatusEvent(LSCandStatusEvent event) {
	}

	@Override
	public void postLaunchModeEvent(LSLaunchModeEvent event) {
	}

	@Override
	public void writeMediaFile(String candidateId, String regSysId, String fileName, byte[] data)
			throws CFDataUploadException {
	}
	
	/**
	 * The key is mediaFileLoc followed directly by fileName, with no separator added, so fileName
	 * is relative to the media folder.
	 */
	public void writeMediaFile(byte[] bytes, String fileName, ObjectMetadata metadata) throws Exception {
		String key = mediaFileLoc + fileName;
		writeBytes(bytes, key, metadata);
	}

	@Override
	public void writeMediaFile(String candidateId, String regSysId, String fileName, SealedObject object) {
		
	}	
	
	public void writeBytes(byte[] bytes, String fileName, ObjectMetadata metadata) throws Exception
	{
		 ByteArrayInputStream byteIn = null;
		 try
		 {
			 byteIn = new ByteArrayInputStream(bytes);
			 // Setting the length lets the SDK stream the upload without measuring it. The
			 // caller's metadata object is changed in place, and server-side AES-256 encryption is
			 // requested.
			 metadata.setContentLength(bytes.length);
			 metadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
			 PutObjectRequest obj = new PutObjectRequest(bucketName, fileName, byteIn, metadata);
			 obj.setMetadata(metadata);
			 s3client.putObject(obj);	     
		     LOG.info("Completed saving object to S3. {}:{}", bucketName, fileName);
		 }
		 catch(Exception e)
		 {
			// The error is logged with bucket and key, then rethrown to the caller.
			LOG.error("writeS3Object(): bucketName = {}, key = {}",  bucketName , fileName, e);
			throw e;
		 } 
		 finally {
			 if( byteIn != null ) {				 
					 try {
						byteIn.close();						
					} catch (Exception e) {
						LOG.error("writeS3(): unable to close ByteArrayInputStream",e);
					}
			 }				
		 }
	}
	
	
	public void writeResultXml(byte[] bytes, String key) throws Exception
	{
		  // Relative keys are placed under the XML folder, and keys already under it are kept. For
		  // example, "xml" and "A1.zip" give "xml/A1.zip".
		  if(!key.startsWith(xmlGenFileLoc))
			  key = xmlGenFileLoc+"/"+key;
		  
		 writeBytes(bytes, key, new ObjectMetadata());
	}
	
	
	public void writeXMLValidationLog(String key, String log) throws Exception
	{
		  if(!key.startsWith(xmlGenFileLoc))
			  key = xmlGenFileLoc+"/"+key;
		  
		 // String.getBytes encodes with the platform default charset.
		 writeBytes(log.getBytes(), key, new ObjectMetadata());
	}
	
	
	public List<String> getXmlGenFiles(String apptmtId, String regSysId, boolean isFilter)
	{
		// With isFilter, the prefix narrows to one appointment. For example, "xml" with ids "A1"
		// and "R2" gives "xml/A1_R2". Without isFilter, everything under the XML folder is listed.
		String xmlGenFileLocFull = xmlGenFileLoc + ((isFilter)?"/"+apptmtId+"_"+regSysId:"");
		LOG.info("XMLGENLOCFULL:{}", xmlGenFileLocFull);
		
		ListObjectsRequest listObjectsRequest =
                new ListObjectsRequest().withBucketName(bucketName).withPrefix(xmlGenFileLocFull);
		
		LOG.info("List Object Request:"+listObjectsRequest.getBucketName()+":"+listObjectsRequest.getPrefix());
		
		List<String> keys = new ArrayList<>();
        ObjectListing objects = s3client.listObjects(listObjectsRequest);
        
        LOG.info("List Objects:"+objects.getMaxKeys());
        
        List<S3ObjectSummary> summaries = objects.getObjectSummaries();
        for (S3ObjectSummary summary : summaries) {
        	if(summary.equals("results"))
        		continue;
        	keys.add(summary.getKey());
        }	
        
        return keys;
	}
			
	/*
	 * Get List of Media files, for this candidate.
	 */
	public List<String> getMediaFiles(TestAppointmentData aptData)
	{			
		//Get List of media file for this candidate.
		String fullMediaFileLoc = mediaFileLoc +
								aptData.getTestStartDateStringForm() +"/"+ 
								aptData.getRegistrationSystemId() +"-" + aptData.getCandidateId();

		// The prefix is the media folder, the test start date, "/", the registration system id,
		// "-" and the candidate id. For example: "root/media/" + date + "/R2-C9".
		ListObjectsRequest listObjectsRequest =
                new ListObjectsRequest().withBucketName(bucketName).withPrefix(fullMediaFileLoc);       
		
		LOG.info("List Object Request:"+listObjectsRequest.getBucketName()+":"+listObjectsRequest.getPrefix());
		
        List<String> keys = new ArrayList<>();
        ObjectListing objects = s3client.listObjects(listObjectsRequest);        
        List<S3ObjectSummary> summaries = objects.getObjectSummaries();
        
        //Use Media formats that are specified in Property File
        String commaSeparatedExt = ServerProperties.getInstanceProperty("media.accepted.file.ext");
		// The limit of -1 keeps empty entries. Entries are not trimmed, so "mp4, wav" holds "
		// wav".
		List<String> commaSeparatedExtList = Arrays.asList(commaSeparatedExt.split(",", -1));
		String fileExt = "";
		
        for (S3ObjectSummary summary : summaries) {
        	// The extension is the text after the last dot, compared with case. A key with no dot
        	// yields the whole key, because lastIndexOf gives -1 and substring then starts at 0.
        	fileExt = summary.getKey().substring(summary.getKey().lastIndexOf(".") + 1).trim();
			if(commaSeparatedExtList.contains(fileExt))
			{
				keys.add(summary.getKey());
			}
        } 
        return keys;
	}
	
	public String getBucketName()
	{
		return bucketName;
	}	
	
	/**
	 * Returns the stored bytes as they are, without deserializing. S3 and stream errors propagate
	 * to the caller.
	 */
	public byte[] readXmlResultZipFile(String file)throws Exception 
	{
		InputStream inputStream = null;	
		ByteArrayOutputStream baos  = null;		
		
		//If no Folder pathed sent in, default to xml generation dir.
		if(!file.startsWith(xmlGenFileLoc))
			file = xmlGenFileLoc+"/"+file;
	 
		try
		{			
			S3Object object = s3client.getObject(new GetObjectRequest(bucketName, file));
			if (object == null) {
				throw new Exception("Could not read the object from s3 location");
			}			
			inputStream = object.getObjectContent();

			int read = 0;
			// A 2 MiB read buffer, also used as the output's starting capacity. The output grows
			// past it for larger objects.
			int buf_size = 1024 * 1024 * 2;
			byte[] buf = new byte[buf_size];
			baos = new ByteArrayOutputStream(buf_size);
			while ((read = inputStream.read(buf)) != -1) {
				baos.write(buf, 0, read);
			}
			return baos.toByteArray();					
					
		}
		finally {
			
			try {
				if(baos!=null) {
					baos.close();
				}
			} catch (IOException e) {}
			try {
				if(inputStream!=null) {
					inputStream.close();
				}
			} catch (IOException e) {}
			
		}	
	}	
	
	/**
	 * Works like readXmlResultZipFile but under mediaFileLoc, with no separator added because that
	 * prefix ends with "/".
	 */
	public byte[] readMediaFile(String file)throws Exception 
	{
		InputStream inputStream = null;	
		ByteArrayOutputStream baos  = null;	
		
		//If no Folder pathed sent in, default to media dir.
		if(!file.startsWith(mediaFileLoc))
			file = mediaFileLoc+file;
	 
		try
		{			
			LOG.info("Read media file from S3. bucket='{}' key='{}", bucketName, file);
			
			S3Object object = s3client.getObject(new GetObjectRequest(bucketName, file));
			if (object == null) {
				throw new Exception("Could not read the object from s3 location");
			}
			inputStream = object.getObjectContent();

			int read = 0;
			int buf_size = 1024 * 1024 * 2;
			byte[] buf = new byte[buf_size];
			baos = new ByteArrayOutputStream(buf_size);
			while ((read = inputStream.read(buf)) != -1) {
				baos.write(buf, 0, read);
			}
			return baos.toByteArray();					
					
		}
		
		finally {
			
			try {
				if(baos!=null) {
					baos.close();
				}
			} catch (IOException e) {}
			try {
				if(inputStream!=null) {
					inputStream.close();
				}
			} catch (IOException e) {}
			
		}	
	}	
	
	/**
	 * Score configs are stored encrypted. The package read from scoreConfigDir must be a
	 * SealedObject, and it is decrypted with a key derived from keyPassword. Any failure is logged
	 * and rethrown.
	 */
	public Object readScoreConfig(String file, String keyPassword)throws Exception 
	{		
		String key = scoreConfigDir+File.separator+file;
		Object object = null;
		if(key!=null)
		{
			try
			{				
				object = ServerUtility.readS3ObjectPackage(bucketName, key, s3client, true);
				SecretKey secretKey = EncryptionHelper.generateSecretKey(keyPassword);
				object = EncryptionHelper.decryptObject((SealedObject)object, secretKey);
			}
			catch(Exception ex)
			{
				LOG.error(" error reading score config from s3 for:"+file, ex);
				throw ex;
			}
		}
		LOG.info("Read score config:{} success", file);
		return object;
	}
}
