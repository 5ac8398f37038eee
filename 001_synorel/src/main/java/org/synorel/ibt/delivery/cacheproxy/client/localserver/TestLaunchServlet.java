/*
 * Serves a test launch request by building a launch page, either a JNLP document or an XML launch
 * page, from a template and writing it back as a JNLP download. doPost takes one of two paths.
 * With a qlaunch parameter it forwards the launch parameters to the remote server's
 * testlaunch.jsp, reads the appointment id, registration system id and unify flag from the
 * returned text, and builds the page from them. Otherwise it resolves the appointment locally,
 * builds the page and posts a launch mode event to the local message queue. generateTestLaunchJNLP
 * collects request values into a Properties map and picks the template by package type, while the
 * static get helpers issue HTTP GETs with an optional basic authentication header.
 */
package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.LocalServerManager;
import org.synorel.ibt.delivery.cacheproxy.client.communication.ShutdownCommandReceived;
import org.synorel.ibt.delivery.cacheproxy.client.httpcache.HttpCacheAgent;
import org.synorel.ibt.delivery.common.SystemUtils;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.localserver.common.LSLaunchModeEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.synorel.util.io.FileUtil;
import org.synorel.util.lang.ThreadContext;
import org.synorel.util.str.StringHelper;
import org.synorel.util.stream.StreamPump;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-request fields; all request state lives in locals and in the Properties objects
 * built for each call.
 */
public class TestLaunchServlet extends HttpServlet {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(TestLaunchServlet.class);
	
	private static final long serialVersionUID = 8670952494188537922L;
	
	/**
	 * Request parameter names; the same strings become keys in the launch Properties that are
	 * later passed to StringHelper.processMacro.
	 */
	public static final String LAUNCH_PARAM_APNTMT_ID = "apntmtID";
	public static final String LAUNCH_PARAM_REGSYS_ID = "regSysID";
	public static final String LAUNCH_PARAM_SITECODE = "sitecode";
	public static final String LAUNCH_PARAM_LABCODE = "labcode";
	public static final String LAUNCH_PARAM_SEATCODE = "seatcode";
	public static final String LAUNCH_PARAM_PROMETRIC_TOKEN = "prometricToken";
	public static final String LAUNCH_PARAM_LOG_DIR = "logdir";
	public static final String LAUNCH_PARAM_CACHE_DIR = "cachedir";
	public static final String LAUNCH_PARAM_AO_PASSWORD = "aopass";
	public static final String LAUNCH_PARAM_TOKEN = "token";
	public static final String LAUNCH_PARAM_ALERT_URL = "alertURL";
	public static final String LAUNCH_PARAM_STATUS_URL = "statusURL";
	public static final String LAUNCH_PARAM_PRINT_URL = "printURL";
	public static final String LAUNCH_PARAM_POST_ALERT_STATUS_DIRECT = "postDirect";
	
	public static final String LAUNCH_PARAM_POST_ALERT_STATUS_DIRECT_UAS="postDirectUAS";
	public static final String LAUNCH_PARAM_LOCAL_MODE = "localMode";
	public static final String LAUNCH_PARAM_QLAUNCH = "qlaunch";
	
	/**
	 * Looked up in the directory returned by LocalServerManager.getCandDir; the file's whole
	 * content selects the launch mode.
	 */
	private static final String APNTMT_SOURCE_FILE="appointmentSource.txt";
	public static final String LAUNCH_PARAM_MASTER_APNTMT_ID = "masterApntmtID";
	public static final String LAUNCH_PARAM_IS_IASMODE5 = "isIASMode5Launch"; 
	/**
	 * Although dotted like a property name, this is read from the request like the other names,
	 * and generateTestLaunchJNLP overwrites it with the configured OS check flag.
	 */
	public static final String LAUNCH_PARAM_UNSUPPORTED_OS_CHECK_REQD="ibt.abort.on.unsupported.os.is";
	
	//launch parameters that are looked up by name in the servlet request;
	//a new launch parameter has to be defined above and also added to this list
	public static final String [] LAUNCH_PARAM_LIST = {
		LAUNCH_PARAM_REGSYS_ID,
		LAUNCH_PARAM_APNTMT_ID,
		LAUNCH_PARAM_SITECODE,
		LAUNCH_PARAM_LABCODE,
		LAUNCH_PARAM_SEATCODE,
		LAUNCH_PARAM_LOG_DIR,
		LAUNCH_PARAM_CACHE_DIR,
		LAUNCH_PARAM_AO_PASSWORD,
		LAUNCH_PARAM_LOCAL_MODE,
		LAUNCH_PARAM_POST_ALERT_STATUS_DIRECT,
		LAUNCH_PARAM_POST_ALERT_STATUS_DIRECT_UAS,
		LAUNCH_PARAM_PRINT_URL,
		LAUNCH_PARAM_ALERT_URL,
		LAUNCH_PARAM_STATUS_URL,
		LAUNCH_PARAM_TOKEN,
		LAUNCH_PARAM_PROMETRIC_TOKEN,
		LAUNCH_PARAM_QLAUNCH,
		LAUNCH_PARAM_MASTER_APNTMT_ID,
		LAUNCH_PARAM_IS_IASMODE5,
		LAUNCH_PARAM_UNSUPPORTED_OS_CHECK_REQD
	};
	
	/**
	 * GET is handled exactly like POST, so launch parameters may arrive in the query string or the
	 * form body.
	 */
	@Override
	protected void doGet(HttpServletRequest arg0, HttpServletResponse arg1) throws ServletException, IOException {
		doPost(arg0, arg1);
	}
	
	/**
	 * Returns "" rather than null for an absent parameter, so callers can call trim() or length()
	 * on the result directly.
	 */
	private String getParameter(HttpServletRequest req, String paramName) {
		return getParameter(req, paramName, "");
	}

	/**
	 * Only an absent parameter falls back to the default, and each fallback is logged; a value
	 * sent empty, as in "sitecode=", comes back as "".
	 */
	private String getParameter(HttpServletRequest req, String paramName, String defaultValue) {
		String resp = req.getParameter(paramName);
		if (resp == null) {
			LOGGER.info("testlaunch.jsp:launch parameter " + paramName + " is null, returning " + defaultValue);
			return defaultValue;
		}
		return resp;
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	    // Every request parameter is logged except the names in removeList, so the AO password and
	    // token values stay out of the log; the same list also filters the launch parameter
	    // listing below.
	    LOGGER.info("TestLaunchServlet: ServletRequest dump (list *EVERYTHING* sent in the ServletRequest)");
	    LOGGER.info("TestLaunchServlet: ServletRequest dump START");
	    Enumeration en = req.getParameterNames();
	    ArrayList<String> removeList = new ArrayList<String>(Arrays.asList(LAUNCH_PARAM_AO_PASSWORD, LAUNCH_PARAM_TOKEN));
	    while (en.hasMoreElements()) {
	        String key = (String)en.nextElement();
	        String val = req.getParameter(key);
	        if (!removeList.contains(key)) {
	            LOGGER.info("TestLaunchServlet: [" + key + "] = [" + val + "]");
	        }
	    }
	    LOGGER.info("TestLaunchServlet: ServletRequest dump END");

		LOGGER.info("TestLaunchServlet:start");
		LOGGER.info("TestLaunchServlet:******** Launch parameters start ********");
		// Absent parameters show here as empty values, and getParameter logs a fallback line for
		// each of them.
		for (String param : LAUNCH_PARAM_LIST) {
			if (!removeList.contains(param)) {
				LOGGER.info("TestLaunchServlet:" + param + " = " + getParameter(req, param));
			}
		}
		LOGGER.info("TestLaunchServlet:******** Launch parameters end   ********");
		
		
		try {
			// Any non-empty qlaunch value, even "false", selects the remote path; only an absent
			// or empty value takes the local path.
			String qlaunch = getParameter(req, LAUNCH_PARAM_QLAUNCH);
			String page = null;
			if (qlaunch != null && qlaunch.length() > 0) {
				CacheProxy cp = CacheProxy.getInstance();
				// The remote path needs a connected CacheProxy; otherwise the exception thrown
				// below is caught at the end of doPost and the error text is written instead of a
				// page.
				if (cp.isConnected()) {
					Properties props = new Properties();
					// Only non-empty values are forwarded; if none are, makeParameterList returns
					// null and the URL is sent without a query string.
					for (String param : LAUNCH_PARAM_LIST) {
						String value = getParameter(req, param);
						if (value != null && value.length() > 0) props.setProperty(param, value);
					}
					String serverUrl = cp.getCommunicationCentral().getServerURL();
					String testLaunchJsp = serverUrl + "/testlaunch.jsp";
					// Fetched with the cache proxy service user id and password as basic
					// authentication.
					page = get(testLaunchJsp, props, true);
					
					//read appointment id, registration system id and unify mode from the returned page
					String appId = null;
					String regSysId = null;
					String packageCode = "unify.false";
					String [] lines = page.split("\n");
					for (String line : lines) {
						if (!line.trim().equals("")) {
							LOGGER.info("Reading line: " + line);
						}
						if (line.contains("ibt.testlaunch.param.apntmtID")) {
							//the value starts one character after the "@@@@" marker
							int index = line.indexOf("@@@@") + "@@@@".length() + 1;
							// Takes exactly 16 characters: for
							// "ibt.testlaunch.param.apntmtID@@@@=ABCDEFGH12345678" the marker
							// starts at 29, index is 29+4+1=34 and substring(34,50) gives
							// ABCDEFGH12345678; a shorter remainder throws, and the outer catch
							// reports it.
							appId = line.substring(index, index+16);
						}
						if (line.contains("ibt.testlaunch.param.regSysID")) {
							// A line that contains QUICK anywhere yields the literal id QUICK;
							// otherwise three characters are taken after the marker and the one
							// character that follows it.
							if (line.contains("QUICK")) {
								regSysId = "QUICK";
							} else {
								int index = line.indexOf("@@@@") + "@@@@".length() + 1;
								regSysId = line.substring(index, index+3);
							}
						}
						// Any line holding both substrings, such as "unify.mode=true", sets the
						// marker; generateTestLaunchJNLP treats unify.true and unify.false as a
						// direct choice instead of looking up a package code.
						if (line.contains("unify.mode") && line.contains("true")) {
							packageCode = "unify.true";
						}
					}
					
					String sitecode = getParameter(req, TestLaunchServlet.LAUNCH_PARAM_SITECODE);
					Properties launchParams = new Properties();
					// If either value was not found, page keeps the raw text returned by the
					// remote server, and that text is sent as the response.
					if (appId != null && regSysId != null) {
						page = generateTestLaunchJNLP(req,sitecode, launchParams, appId, regSysId, packageCode);
					}
				} else {
					throw new Exception("Unable to launch Demo test without internet connection");
				}
			} else {
				String sitecode = getParameter(req, TestLaunchServlet.LAUNCH_PARAM_SITECODE);
				Properties launchParams = new Properties();
				String apntmtId =  getParameter(req, LAUNCH_PARAM_APNTMT_ID);
				String regSysId = getParameter(req, LAUNCH_PARAM_REGSYS_ID);
				String masterApntmtId =  getParameter(req, LAUNCH_PARAM_MASTER_APNTMT_ID);
				// The master appointment id replaces the request's id unless it is empty or the
				// literal text "null".
				if(masterApntmtId!=null && !("".equals(masterApntmtId)) && !("null".equals(masterApntmtId))){
					LOGGER.info("Appointment ID is currently ["+apntmtId+"], but is being replaced with ["+masterApntmtId+"]");
					apntmtId=masterApntmtId;
				}else{
					LOGGER.info("Appointment ID is currently ["+apntmtId+"]; and no master appointment ID given ...");
				}
				// A missing or blank registration system id is derived from the appointment id.
				if(regSysId==null || regSysId.trim().length()==0){
					RegistrationSubsystem regSubsystem = new RegistrationSubsystem();
					regSysId = regSubsystem.determineRegistrationSystemId(apntmtId);
				}
				RegData regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(apntmtId,regSysId);
				String pkgCode = null;
				String adminCode = null;
				// With no registration data, pkgCode stays null, and generateTestLaunchJNLP then
				// returns the "Package is not loaded" error page.
				if(regData!=null){
					pkgCode = regData.getTestPackageCode();
					adminCode = regData.getAdministrationId();
				}
				String cpId = CacheProxyConfiguration.getCacheProxyID();
				page = generateTestLaunchJNLP(req,sitecode, launchParams, apntmtId, regSysId, pkgCode);

				//post an LSLaunchModeEvent with the launch mode taken from the appointment source file
				String appiontmentSource="";
				int launchMode = 0;
				File candDir = LocalServerManager.getCandDir(regSysId, apntmtId);
				File appointmentSourceFile = new File(candDir, APNTMT_SOURCE_FILE);
				// If the file is absent, or its content is neither exactly "roster" nor exactly
				// "server", launchMode stays 0.
				if(appointmentSourceFile.exists()){
					appiontmentSource = FileUtil.readAllToString(appointmentSourceFile);							
				}else{
					LOGGER.info(" appointmentSource not exist!");
				}
				if(appiontmentSource.equals("roster")){
					launchMode = 3;
					LOGGER.info(" setting launch Mode 3.");
				}else if(appiontmentSource.equals("server")){
				    launchMode =4;
				    LOGGER.info(" setting launch Mode 4.");
				}else{
					LOGGER.info(" appointmentSource has no content!");
				}
				// The event is posted after every local launch, including one where
				// generateTestLaunchJNLP returned the error page.
				LSLaunchModeEvent event = new LSLaunchModeEvent(apntmtId, regSysId, launchMode, cpId);
				event.setAdminCode(adminCode);
				event.setPkgId(pkgCode);
				event.setSiteCode(sitecode);
				event.setTimestamp(System.currentTimeMillis());
				event.setVersion(ServerUtility.getSystemVersionId());
				LSMessageQueue.getInstance().postMessage(event);
			}
			
			// Whatever page holds, whether JNLP, unify XML, error XML or remote raw text, goes out
			// with the JNLP content type and an inline filename.
			resp.setContentType("application/x-java-jnlp-file");
			resp.addHeader("content-disposition", "inline; filename=testlaunch.jnlp");
			resp.getWriter().println(page);
		} catch (Exception e) {
			LOGGER.error("Failed to run testlaunch", e);
			resp.getWriter().println("Failed to run testlaunch:" + e + "\n" + StringHelper.getStackTrace(e));
		}
	}
	
	/**
	 * Fills the caller's launchParams in place from the request and the arguments, then returns
	 * one of three pages: an error page when the package is not loaded, the unify launch XML, or
	 * the JNLP template with macros filled in. packageCode is either the unify.true or unify.false
	 * marker or a real package code.
	 */
	private String generateTestLaunchJNLP(HttpServletRequest req, String sitecode, Properties launchParams, String apntmtId, String regSysId, String packageCode){

		launchParams.setProperty(LAUNCH_PARAM_APNTMT_ID, apntmtId);
		launchParams.put(LAUNCH_PARAM_REGSYS_ID, regSysId);
		launchParams.setProperty(LAUNCH_PARAM_SITECODE, getParameter(req, LAUNCH_PARAM_SITECODE) );
		launchParams.setProperty(LAUNCH_PARAM_LABCODE, getParameter(req, LAUNCH_PARAM_LABCODE));
		String logDir = getParameter(req, LAUNCH_PARAM_LOG_DIR);
		launchParams.setProperty(LAUNCH_PARAM_LOG_DIR, logDir);
		boolean osCheckReqd=CacheProxyConfiguration.isPrometricOSCheckReqd();
		launchParams.setProperty(LAUNCH_PARAM_UNSUPPORTED_OS_CHECK_REQD, ""+osCheckReqd);
		launchParams.put(LAUNCH_PARAM_CACHE_DIR,getParameter(req, LAUNCH_PARAM_CACHE_DIR));
		// A blank cachedir falls back to logdir; for example, cachedir="" and logdir="C:\logs" set
		// both to "C:\logs".
		if (getParameter(req, LAUNCH_PARAM_CACHE_DIR).trim().length() == 0) {
			launchParams.setProperty(LAUNCH_PARAM_CACHE_DIR, logDir);
		}
		launchParams.setProperty(LAUNCH_PARAM_AO_PASSWORD, getParameter(req, LAUNCH_PARAM_AO_PASSWORD));
		// Only "true", in any letter case, enables local mode; it appends /SendMessageList to the
		// three URLs and is also stored as both postDirectUAS and localMode.
		boolean localMode = "true".equalsIgnoreCase(getParameter(req, LAUNCH_PARAM_LOCAL_MODE));
		String alertUrl = getParameter(req, LAUNCH_PARAM_ALERT_URL);
		String statusUrl = getParameter(req, LAUNCH_PARAM_STATUS_URL);
		String printUrl = getParameter(req, LAUNCH_PARAM_PRINT_URL);
		if (localMode) {
			alertUrl = addSendMessageSuffix(alertUrl);
			statusUrl = addSendMessageSuffix(statusUrl);
			printUrl = addSendMessageSuffix(printUrl);
		}
		launchParams.put(LAUNCH_PARAM_ALERT_URL,alertUrl);
		launchParams.setProperty(LAUNCH_PARAM_STATUS_URL,statusUrl);
		launchParams.put(LAUNCH_PARAM_PRINT_URL, printUrl);
		launchParams.setProperty(LAUNCH_PARAM_PROMETRIC_TOKEN,getParameter(req, LAUNCH_PARAM_PROMETRIC_TOKEN) );
		String token = getParameter(req, LAUNCH_PARAM_TOKEN);
		// Without a request token, the token becomes regSysId:apntmtId, for example
		// "ABC:1234567890123456".
		if(token==null || token.trim().equals("")){
			token = regSysId+":"+apntmtId;
		}
		launchParams.setProperty(LAUNCH_PARAM_TOKEN, token);
		launchParams.setProperty(LAUNCH_PARAM_SEATCODE, getParameter(req, LAUNCH_PARAM_SEATCODE));
		// Read back after the default is applied, so ibtToken holds the derived token when the
		// request sent none.
		String ibtToken = launchParams.getProperty("token");
		String prometricToken = launchParams.getProperty("prometricToken");
		
		CacheProxy cp = null;
		try {
			cp = CacheProxy.getInstance();
		} catch (Exception e) {}
		// Stored as the text "true" or "false" from the cache proxy's isCenterRegular check.
		launchParams.setProperty(LAUNCH_PARAM_POST_ALERT_STATUS_DIRECT, "" + cp.isCenterRegular());
		launchParams.setProperty(LAUNCH_PARAM_POST_ALERT_STATUS_DIRECT_UAS, "" + localMode);
		launchParams.setProperty(LAUNCH_PARAM_LOCAL_MODE, "" + localMode);
		
		// The server properties are kept as a Properties object inside the system properties; they
		// supply the resource URL and the second macro pass below.
		Properties serverProp = (Properties)System.getProperties().get("ibt.server.properties");
		String page = null;
		
		boolean isUnifyPackage = false;
		// The two marker values decide the type directly; any other value is looked up as a loaded
		// package, whose target system "iBT" selects the JNLP path and any other target selects
		// unify.
		if("unify.true".equals(packageCode)){
			isUnifyPackage = true;
		}else if("unify.false".equals(packageCode)){
			isUnifyPackage = false;
		}
		else{
			PackageAdminData pad = packageCode == null ? null : ServerUtility.getCacheAccess().getLoadedPackage(packageCode);
			String targetSystem = null;
			if(pad==null)
			{
				page = CPWebServiceHandler.getPage("errortestlaunch.xml");
				page = page.replace("%error%", "Package is not loaded on local server.");
				try {
					CacheProxy.getInstance().getCommunicationCentral().getStatusCommunication().postAdminAlert(AdminAlert.PACKAGE_NOT_AVAILABLE);
				} catch (ShutdownCommandReceived e) {
					LOGGER.error(e.getMessage(),e);
				} catch (Exception e) {
					LOGGER.error(e.getMessage(),e);
				}
				// Returns early with the error page, leaving launchParams partly filled; the admin
				// alert is attempted first, and its failures are only logged.
				return page;
			}
			targetSystem = pad.getTargetSystem();
			if(targetSystem.equals("iBT")){
				isUnifyPackage = false;
			}else{
				isUnifyPackage = true;
			}
		}
		if (isUnifyPackage) {
			LOGGER.info("LaunchTestSequence : UnifyClient launch requested from Prometric for appt-id : [{}] , regsys-id : [{}], ibt-token : [{}], prometric-token : [{}]"
					,apntmtId,regSysId,SystemUtils.obfuscateString(ibtToken),prometricToken);
			TestLaunchService tls = TestLaunchService.fromLaunchParams(launchParams);
			LOGGER.info("LaunchTestSequence : Test Launch Service created for Unify package for Prometric from launch parameters for appt-id : [{}] , regsys-id : [{}], ibt-token : [{}], prometric-token : [{}]"
					,apntmtId,regSysId,SystemUtils.obfuscateString(ibtToken),prometricToken);
			// The TestLaunchService built from launchParams is handed over with ibtToken before
			// the blank-token replacement below, so it receives the token as it was at that point.
			TestLaunchService.setTestLaunchData(ibtToken,tls);
			page = CPWebServiceHandler.getPage("unifytestlaunch.xml");
			String httpcachePort = String.valueOf(CacheProxyConfiguration.getCacheProxyPort() + 1);
			String unifyLaunchUrl = serverProp.getProperty("ibt.resource.url");
			String testCenterProtocal = CacheProxyConfiguration.getTestCenterAccessProtocal();
			if(testCenterProtocal.equals("https")){
				String httpsPort = String.valueOf(CacheProxyConfiguration.getCacheProxyHttpsPort());
				unifyLaunchUrl = unifyLaunchUrl.replace(httpcachePort,httpsPort);
				unifyLaunchUrl = unifyLaunchUrl.replace("http://","https://");
			}else{
				String webservicePort = String.valueOf(CacheProxyConfiguration.getCacheProxyWebServicePort());
				unifyLaunchUrl = unifyLaunchUrl.replace(httpcachePort,webservicePort);
			}
			if(ibtToken==null || ibtToken.trim().equals("")){
				ibtToken = "dummy";
			}
			// Separators are written as &amp; and each value is escaped because this URL is placed
			// inside an XML page.
			unifyLaunchUrl = unifyLaunchUrl + "/launch/launchfromwks?regsys-id="+escapeXml(regSysId)+"&amp;reg-id="+escapeXml(apntmtId)+"&amp;wsport=28282&amp;token="+escapeXml(ibtToken);
			page = page.replace("%launchurl%", unifyLaunchUrl);
		}
		else {
			LOGGER.info("LaunchTestSequence : IBT1Client launch requested from Prometric for appt-id : [{}] , regsys-id : [{}], ibt-token : [{}], prometric-token : [{}]"
					,apntmtId,regSysId,SystemUtils.obfuscateString(ibtToken),prometricToken);
			page = CPWebServiceHandler.getPage("testlaunch.jnlp");
			//launch parameters are filled in first, then the server properties
			Properties jnlpParams = new Properties();
			// Values are XML-escaped because they land in the JNLP document; entries stored with
			// put() are Strings, so stringPropertyNames includes them too.
			for (String name : launchParams.stringPropertyNames()) {
				jnlpParams.setProperty(name, escapeXml(launchParams.getProperty(name)));
			}
			page = StringHelper.processMacro(page, jnlpParams);
			// This sets cpcloudmode on the shared server Properties object itself, not on a copy,
			// before the second macro pass; server property values are substituted without
			// escaping.
			serverProp.setProperty("cpcloudmode", System.getProperty("cpcloudmode"));
			page = StringHelper.processMacro(page, serverProp);
			page = HttpCacheAgent.replaceJarPlaceHolder(page, "dummyname");
		}

		return page;
	}
	
	@Override
	public void service(ServletRequest arg0, ServletResponse arg1) throws ServletException, IOException {
		// Labels log output for this request; the finally block removes the label so a reused
		// thread does not carry it into later requests.
		ThreadContext.set("log.label", "TestLaunchServlet");
		try {
			super.service(arg0, arg1);
		} finally {
			ThreadContext.remove("log.label");
		}
	}
	
	
	/**
	 * Replaces the five XML special characters with entities, so a&b<c becomes a&amp;b&lt;c; null
	 * passes through unchanged, and text that already holds entities is escaped again.
	 */
	private static String escapeXml(String value) {
		if (value == null) return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private static String addSendMessageSuffix(String url) {
		if ("NONE".equals(url)) return url; //noop
		if (url.indexOf("SendMessageList") != -1) return url; //already there
		if (url.indexOf("postsink.jsp") != -1) return url;
		String newUrl = url + "/SendMessageList";
		LOGGER.info("url mapped " + url + "->" + newUrl);
		return newUrl;
	}
	
	/**
	 * Sends the request without an Authorization header.
	 */
	public static InputStream getReturnAsStream(String url,Properties parameters) throws IOException {
		return getReturnAsStream(url, parameters, null, null);
	}
	
	/**
	 * The Authorization header carries base64 of "login:pass" encoded in the platform charset, and
	 * a null password is sent as the text "null"; the stream comes from
	 * HttpURLConnection.getContent.
	 */
	public static InputStream getReturnAsStream(String url, Properties parameters, String basicAuthLogin, String basicAuthPass) throws IOException {
		String completeUrl = url;
		String parmList = makeParameterList(parameters);
		if (parmList != null) {
			completeUrl = url + "?" + parmList;
		}
		URL oUrl = new URL(completeUrl);
		HttpURLConnection httpConn = (HttpURLConnection)oUrl.openConnection();
		httpConn.setRequestMethod("GET");
		if (basicAuthLogin != null) {
			httpConn.setRequestProperty ("Authorization",  "Basic " + new String( Base64.encodeBase64( (basicAuthLogin + ":" + basicAuthPass).getBytes() ) ) );
		}
		return (InputStream)httpConn.getContent();
	}
	
	/**
	 * StreamPump copies the response into memory and waitFor blocks until it finishes; after an
	 * interruption, whatever was buffered so far is decoded with the platform default charset and
	 * returned.
	 */
	public static String get(String url, Properties parameters, boolean useAuthentication) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		InputStream input = null;
		if (useAuthentication) {
			input = getReturnAsStream(url, parameters, CacheProxyConfiguration.getCacheProxyServiceUserId(), CacheProxyConfiguration.getCacheProxyServicePassword());
		} else {
			input = getReturnAsStream(url, parameters);
		}
		StreamPump pump = new StreamPump(buffer,input);
		try {
			pump.waitFor();
		} catch (InterruptedException e) {}
		buffer.close();
		return new String(buffer.toByteArray());
	}
	
	public static String get(String url,Properties parameters) throws IOException {
		return get(url, parameters, false);
	}
	
	/**
	 * Returns null for null or empty parameters; otherwise it joins the entries in Hashtable
	 * iteration order, for example {a=1, b=x y} gives "a=1&b=x+y" or "b=x+y&a=1". Values are
	 * URL-encoded as UTF-8 but keys are not, and the leading "&" is stripped.
	 */
	private static String makeParameterList(Properties parameters) throws IOException {
		if (parameters == null || parameters.size() == 0) return null;
		
		String paramList = "";
		Enumeration paramNames = parameters.keys();
		while (paramNames.hasMoreElements()) {
			String key = (String)paramNames.nextElement();
			paramList = paramList + "&" + key + "=" + URLEncoder.encode(parameters.getProperty(key), "UTF-8");
		}
		paramList = paramList.substring(1);
		return paramList;
	}
	
}
