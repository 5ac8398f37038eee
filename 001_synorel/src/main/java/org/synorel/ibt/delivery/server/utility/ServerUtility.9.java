package org.synorel.ibt.delivery.server.utility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.google.gson.Gson;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.server.CFTokenGenerator;
import org.synorel.ibt.delivery.server.common.VideoStatus;
import org.synorel.ibt.delivery.server.common.cachedata.StorageData;
import org.synorel.ibt.external.clients.ibis.IBISServicesSoapBindingStub;
import org.synorel.ibt.internal.services.ibis.draftpkg.mst.MSTUtil;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.synorel.ibt.registration.parapro.ParaProExtraRegData;
import org.synorel.ibt.registration.parapro.ParaProGAExtraRegData;
import org.synorel.ibt.utilities.common.paramdata.TestSessionOverrideData;
import org.synorel.ibt2.note.kaltura.vo.NoteServiceRestRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerUtility implements Serializable 
{	
	private static final Logger Log =  LoggerFactory.getLogger(ServerUtility.class);
	
	public static long getIASLaunchOverRideBackwardTime(
			String programCode,
			String adminName,
			String siteCode,
			String appointmentId,
			String regSysId)
	{
		try
		{
			if (!ServerProperties.isServerCloudMode())
			{
				List<TestSessionOverrideData> dataList = null;

				{
					dataList = getResult1AccessUtilities().getTestSessionOverrideData(adminName, siteCode, "1");
				}

				TestSessionOverrideData data = findTestSessionOverrideData(adminName, siteCode, appointmentId, regSysId, dataList);

				if (data != null)
				{
					return Long.parseLong(data.getMinValue());
				}
			}

			Properties properties = (Properties)System.getProperties().get("ibt.ias.properties");

			int count = 1;
			String value = properties.getProperty("ias.appt.time.allowable.launch.backward.range." + count);
			long backwardValue = -1;

			while (value != null)
			{
				String[] s = value.split(",");
				if (s[0].equals(programCode))
				{
					backwardValue = Long.parseLong(s[1]);
					break;
				}

				count++;
				value = properties.getProperty("ias.appt.time.allowable.launch.backward.range." + count);
			}

			return backwardValue;
		}
		catch (Exception e)
		{
			Log.error("Error getting launch range override:\n", e);
		}

		return -1;
	}

	// Most specific match first: candidate level, then site level, then admin level
	public static TestSessionOverrideData findTestSessionOverrideData(
			String adminName,
			String siteCode,
			String appointmentId,
			String regSysId,
			List<TestSessionOverrideData> dataList)
	{
		if (dataList == null)
		{
			return null;
		}

		for (TestSessionOverrideData data : dataList)
		{
			if (data.getAdminCode() != null && data.getAdminCode().equalsIgnoreCase(adminName) &&
					data.getSiteCode() != null && data.getSiteCode().equalsIgnoreCase(siteCode) &&
					data.getCandidateId() != null && data.getCandidateId().equals(appointmentId) &&
					data.getRegSysId() != null && data.getRegSysId().equals(regSysId))
			{
				return data;
			}
		}

		for (TestSessionOverrideData data : dataList)
		{
			if (data.getAdminCode() != null && data.getAdminCode().equalsIgnoreCase(adminName) &&
					data.getSiteCode() != null && data.getSiteCode().equalsIgnoreCase(siteCode) &&
					data.getCandidateId() == null && data.getRegSysId() == null)
			{
				return data;
			}
		}

		for (TestSessionOverrideData data : dataList)
		{
			if (data.getAdminCode() != null && data.getAdminCode().equalsIgnoreCase(adminName) &&
					data.getSiteCode() == null && data.getCandidateId() == null && data.getRegSysId() == null)
			{
				return data;
			}
		}

		return null;
	}

	public static boolean isProxyUsed(String url)
	{
		try
		{
			List<Proxy> l = ProxySelector.getDefault().select(new URI(url));
			for (Iterator<Proxy> iter = l.iterator(); iter.hasNext();)
			{
				Proxy proxy = iter.next();
				InetSocketAddress addr = (InetSocketAddress)proxy.address();
	
				if (addr != null)
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
		}

		return false;
	}
	
	public static VideoStatus getVideoStatus(String candidateId, String regSysId, int retryCount, boolean isCheck)
	{
		String url = ServerUtility.getCloudRestUrl() + "videoservice/videostatus";
		String userId = ServerProperties.getCacheProxyServiceUserId();
        String password = ServerProperties.getCacheProxyServicePassword();
        
        VideoStatus status = new VideoStatus(candidateId, regSysId);
        
        Log.info("Calling check video status, URL = {}, candidateId = {}, regSysId = {}, isCheck = {}", url, candidateId, regSysId, isCheck);
        
        NoteServiceRestRequest nsrr = new NoteServiceRestRequest();
        nsrr.setAppointmentNo(candidateId);
        nsrr.setRegSysId(regSysId);
        nsrr.setCheckVideoStatus(isCheck);
        
        HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Accept", "application/json");
		httpPost.addHeader("Content-Type", "application/json");
		
		String authorizationHeader = "Basic " + Base64.encodeBase64String((userId + ":" + password).getBytes());
		httpPost.addHeader("Authorization", authorizationHeader);
		Gson gson = new Gson();
		try 
		{
			HttpEntity httpEntity = new StringEntity(gson.toJson(nsrr));
			httpPost.setEntity(httpEntity);
		} 
		catch (UnsupportedEncodingException e) 
		{
			Log.info("getVideoStatus()", e);
			return null;
		}
		
		int timeout = 10;
		RequestConfig config = RequestConfig.custom()
				  .setConnectTimeout(timeout * 1000)
				  .setConnectionRequestTimeout(timeout * 1000)
				  .setSocketTimeout(timeout * 1000).build();
		
		HttpClientBuilder hcb = HttpClientBuilder.create();
		hcb = hcb.setDefaultRequestConfig(config);
		CloseableHttpClient httpClient = hcb.build();
		HttpResponse response = null;
		for (int i = 1; i <= retryCount; i++)
		{
			try
			{
				Log.info("Executing request {}: {}", i, httpPost);
				response = httpClient.execute(httpPost);
				break;
			}
			catch (Exception e)
			{
				Log.info("getVideoStatus()", e);
				response = null;
			}
		}
		
		if (response == null)
		{
			return null;
		}
		
		HttpEntity responseEntity = response.getEntity();
		if (response.getStatusLine().getStatusCode() == 204) 
		{
			Log.info("There is no response");
			return null;
		}
		
		BasicStatusLine statusLine = (BasicStatusLine)response.getStatusLine();
		Log.info("Status line: {}", statusLine);
		
		try {
			String responseEntityString = EntityUtils.toString(responseEntity);	
			JSONObject json = new JSONObject(responseEntityString);
			status.setResponseStatus(json.getString("responseStatus"));
			if (status.getResponseStatus().equals("SUCCESS"))
			{
				status.setReadyForResultProcess(json.getString("readyForResultProcessing"));
				
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++)
				{
					JSONObject obj = (JSONObject)data.get(i);
					String videoId = obj.getString("kalturaId");
					String videoStatus = obj.getString("videoStatus");
					status.addVideoStatus(videoId, videoStatus);
				}
			}
			httpClient.close();
			return status;
		}
		catch (Exception e)
		{
			Log.info("getVideoStatus()", e);
			return null;
		}
	}
	
	public static String readFile(String path, Charset encoding) throws IOException 
	{
	  byte[] encoded = Files.readAllBytes(Paths.get(path));
	  return new String(encoded, encoding);
	}
	
	public static CFTokenGenerator cfTokenGenerator = null;
	public static CFTokenGenerator getCFTokenGenerator()
	{
		if (cfTokenGenerator == null)
		{
			try
			{
				String className = ServerProperties.getCFTokenClass();				
				if (className == null)
				{
					Log.info("No CF token class plugged in, returning null");
					return null;
				}
				
				Class target = Class.forName(className);				
				Constructor constructor = target.getConstructor();
				if (constructor == null)
				{
					throw new CFAppException("getCFTokenGenerator: Unable to to construct " + className);
				}
				cfTokenGenerator = (CFTokenGenerator)constructor.newInstance();
			}
			catch (Exception e)
			{
				Log.error("Error constructing CF token generator", e);
				return null;
			}
		}
		
		return cfTokenGenerator;
	}
	
	public static String generateCFToken(String userId, long time)
	{
		CFTokenGenerator tokenGenerator = getCFTokenGenerator();
		if (tokenGenerator != null)
		{
			return tokenGenerator.generateToken(userId, time);
		}
		return null;
	}
	
	public static boolean notifyIBISForContinuousPkg(String completePkgId, String adminCode, String reqId, String status, String statusMsg, String ibisNotificationEnv, String proctoringEnvName)
	{
		boolean alertSuccess = false;
		
		String programCodeIdentifier = "_PGMCODE_";
		String adminCodeIdentifier = "_ADMINCODE_";
		String pkgNoIdentifier = "_PACKAGENO_";
		String reqIdIdentifier = "_REQID_";
		String statusIdentifier = "_STATUS_";
		String detailsIdentifier = "_DETAILS_";
		String proctoringEnvIdentifier = "_PROCTORING_ENVIRONMENT_";
		
		String xmlStr =  "<questestinterop><qticomment>Event Notification XML</qticomment>"
				+"<context>"
				+"<generic_identifier><type_label>SourceName</type_label><identifier_string>Unify</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>EventName</type_label><identifier_string>ContinuousPackageStatus</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>ProgramCode</type_label><identifier_string>_PGMCODE_</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>AdminCode</type_label><identifier_string>_ADMINCODE_</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>PackageNo</type_label><identifier_string>_PACKAGENO_</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>RequestId</type_label><identifier_string>_REQID_</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>PreviewStatus</type_label><identifier_string>_STATUS_</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>Details</type_label><identifier_string>_DETAILS_</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>Environment</type_label><identifier_string>_PROCTORING_ENVIRONMENT_</identifier_string></generic_identifier>"
				+"</context>"
				+"</questestinterop>";
				
		String programCode = completePkgId.substring(0, 3);
		xmlStr = xmlStr.replace(programCodeIdentifier, programCode);
		xmlStr = xmlStr.replace(adminCodeIdentifier, adminCode);
		xmlStr = xmlStr.replace(pkgNoIdentifier, completePkgId);
		xmlStr = xmlStr.replace(reqIdIdentifier, reqId);
		xmlStr = xmlStr.replace(statusIdentifier, status);
		xmlStr = xmlStr.replace(detailsIdentifier, statusMsg);
		xmlStr = xmlStr.replace(proctoringEnvIdentifier, proctoringEnvName);
		
		try {
		    
		    IBISServicesSoapBindingStub stub = MSTUtil.createIBISServicesForContinuousPkg(ibisNotificationEnv);
		    
		    Log.info("Continuous Package - Alert XML={}", xmlStr);
		    String retStr = stub.sendEventAlert(xmlStr);
		    
		    Log.info("Continuous Package - Sent status to IBIS for requestId={}, adminCode ={}, packageNo={}, msg={}, full-pkg-id={}", reqId, adminCode, completePkgId, statusMsg, completePkgId);    
		    Log.info("Return xml={}", retStr);
		    alertSuccess = true;
		}
		catch(Exception e)
		{
			Log.error("Continuous Package - Error sending status to IBIS for requestId={}, adminCode={}, packageNo={}, msg={}, full-pkg-id={}, Error={}", reqId, adminCode, completePkgId, statusMsg, completePkgId, e);
			alertSuccess = false;
		}

		return alertSuccess;
	}
	
	public static Object readS3ObjectPackage(String bucketName, String key, AmazonS3 s3Client, boolean isLog)
	{
		try
		{
			Object obj = readS3Object(bucketName, key, s3Client);
			if (obj == null)
			{
				return null;
			}
			StorageData storageData = (StorageData)obj;
			byte[] bytes = storageData.getByteData();
			if (storageData.getCompressedSize() > 0)
			{
				bytes = uncompressData(storageData.getByteData(), storageData.getSize());
			}
			Object object = convertByteToObject(bytes);
			
			if (isLog)
				Log.info("Completed read object: Id = {}, type = {} from {}:{}. Object = {}", storageData.getDataId(), storageData.getType(), bucketName, key, object);
			return object;
		}
		catch (Exception e)
		{
			Log.error("readS3ObjectPackage(): bucketName = {}, key = {}", bucketName, key, e);
			return null;
		}
	}
	
	public static InputStream readS3InputStream(String bucketName, String key, AmazonS3 s3Client)
	{
		S3Object s3Object = null;
		try
		{
			
			GetObjectRequest request = new GetObjectRequest(bucketName, key);
			s3Object = s3Client.getObject(request);
			InputStream stream = s3Object.getObjectContent(); 

			return stream;
		}
		catch (Exception e)
		{
			Log.error("readS3InputStream(): bucketName = {}, key = {}", bucketName, key, e);
			return null;
		}
	}

	public static Object readS3Object(String bucketName, String key, AmazonS3 s3Client)
	{
		S3Object s3Object = null;
		ObjectInputStream objIn = null;
		InputStream inputStream = null;
		try
		{
			
			GetObjectRequest request = new GetObjectRequest(bucketName, key);
			s3Object = s3Client.getObject(request);
			inputStream = s3Object.getObjectContent(); 
			objIn = new ObjectInputStream(inputStream);

			return objIn.readObject();
		}
		catch (Exception e)
		{
			Log.error("readS3Object(): bucketName = {}, key = {}", bucketName, key, e);
			return null;
		}
		finally
		{
			if (inputStream != null) { try { inputStream.close(); } catch (Exception e) { Log.error("readS3Object(): unable to close InputStream", e); }}
			if (objIn != null) { try { objIn.close(); } catch (Exception e) { Log.error("readS3Object(): unable to close ObjectInputStream", e); }}
			if (s3Object != null) { try { s3Object.close(); } catch (Exception e) { Log.error("readS3Object(): unable to close S3Object", e); }}
		}
	}
	
	public static void writeS3Object(String bucketName, String key, byte[] bytes, AmazonS3 s3Client)
	{	
		ByteArrayInputStream byteIn = null; 
		try
		{
			byteIn = new ByteArrayInputStream(bytes);
		    ObjectMetadata metadata = new ObjectMetadata();
		    metadata.setContentLength(bytes.length);
			PutObjectRequest obj = new PutObjectRequest(bucketName, key, byteIn, metadata);
			obj.setMetadata(metadata);
			s3Client.putObject(obj);
			Log.info("Completed saving object to S3. {}:{}", bucketName, key);
		}
		catch (Exception e)
		{
			Log.error("writeS3Object(): bucketName = {}, key = {}", bucketName, key, e);
		}
		finally
		{
			if (byteIn != null) { try { byteIn.close(); } catch (Exception e) { Log.info("writeS3(): unable to close ByteArrayInputStream", e); } }
		}
	}
	
	public static void writeS3ObjectWithServerSideEncryption(String bucketName, String key, byte[] bytes, AmazonS3 s3Client)
	{
		ObjectMetadata metadata = new ObjectMetadata();
		writeS3ObjectWithServerSideEncryption(bucketName, key, bytes, s3Client, metadata);
	}
	
	public static void writeS3ObjectWithServerSideEncryption(String bucketName, String key, byte[] bytes, AmazonS3 s3Client, ObjectMetadata metadata)
	{
		ByteArrayInputStream byteIn = null; 
		try
		{
			byteIn = new ByteArrayInputStream(bytes);
		    metadata.setContentLength(bytes.length);
		    metadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
			PutObjectRequest obj = new PutObjectRequest(bucketName, key, byteIn, metadata);
			obj.setMetadata(metadata);
			s3Client.putObject(obj);
			Log.info("Completed saving object to S3. {}:{}", bucketName, key);
		}
		catch (Exception e)
		{
			Log.error("writeS3Object(): bucketName = {}, key = {}", bucketName, key, e);
		}
		finally
		{
			if (byteIn != null) { try { byteIn.close(); } catch (Exception e) { Log.info("writeS3(): unable to close ByteArrayInputStream", e); } }
		}
	}
	
	public static String getMode1ResultsFolder(String regSysId, String candidateId)
	{
		return getSystemVersionId() + "/" + regSysId + "-" + candidateId;
	}

    public static String getCandidateEmail(ExtraRegData extraRegData) throws Exception
    {
    	String candidateEmail = "";
    	if (extraRegData instanceof ClepExtraRegData)
    	{
    		candidateEmail = ((ClepExtraRegData)extraRegData).getEmailAddress();
    	}
    	else if (extraRegData instanceof ATSExtraRegData)
    	{
    		HashMap<String, String> extraParameterMap = getExtraParametersMap(extraRegData);
    		if (extraParameterMap != null)
    		{
    			candidateEmail = extraParameterMap.get("emailid");
    		}
    	}
    	
    	return candidateEmail;
    }
	
    /*
     * extraParameters should have this transactionTime = "a1,b1;a2,b2;a3,b3;..."
     * return map of [a1,b1], [a2,b2], [a3,b3], ....all key are lowercase
     */
	public static HashMap<String, String> getExtraParametersMap(ExtraRegData extraRegData) throws Exception
	{
		if (!(extraRegData instanceof ATSExtraRegData) &&
			!(extraRegData instanceof ParaProExtraRegData) &&
			!(extraRegData instanceof ParaProGAExtraRegData))
				return null;
		
		String extraParameters;
		if (extraRegData instanceof ATSExtraRegData)
		{
			extraParameters = ((ATSExtraRegData)extraRegData).getExtraParameters();
		}
		else if (extraRegData instanceof ParaProExtraRegData)
		{
			extraParameters = ((ParaProExtraRegData)extraRegData).getExtraParameters();
		}
		else
		{
			extraParameters = ((ParaProGAExtraRegData)extraRegData).getExtraParameters();
		}
		
		// not enabled to read it because extraParameters is empty or null
		if ( (extraParameters == null) || (extraParameters.length() == 0) )
			return null;
		
		// extraParameters should have this transactionTime = "a1,b1;a2,b2;a3,b3;..."
		HashMap<String, String> map = new HashMap<String, String>();
		try
		{
			String[] splits = extraParameters.split(";");
			for (String split : splits)
			{
				String[] pair = split.split(",");
				map.put(pair[0].trim().toLowerCase(), pair[1].trim());
			}
		}
		catch(Exception e)
		{
			Log.error("ExtraRegData extraParmeters format not expected. Expect 'a1,b1;a2,b2;a3,b3;...', received: {}", extraParameters, e);
		}
		
		if ( (map.size() != 0) && !map.keySet().contains("transactiontime") )
			throw new Exception("Expecting 'transactiontime' in extraParameters from CRDS, received: " + extraParameters);

		return map;
	}
}
