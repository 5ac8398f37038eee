/*
 * Builds download URLs for installer components from INI descriptor files kept under an installer
 * root. The root comes from getS3InstallerRoot, or for container type 3 from the server properties
 * held in the system properties. An instance property is appended to it to give the INI location,
 * which readFromURL fetches. iniRead pulls one key from one [section], and getUrlForComponent
 * joins a component's [urls] entry with its [versions] entry. getSoftwareSize and getSoftwareName
 * then query or trim the resulting URL.
 */
package org.synorel.ibt.delivery.server.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDNUtility implements Serializable {

	private final static Logger Log = LoggerFactory.getLogger(ServerUtility.class);
	public static final String IASCP_INI_KEY = "iascp_ini";
	public static final String IASADMIN_INI_KEY = "iasadmin_ini";
	public static final String IASWKS_INI_KEY = "iaswks_ini";
	public static final String NOTE_IASWKS_INI_KEY = "note_iaswks_ini";
	public static final String VTOOL_INI_KEY = "vtool_ini";
	public static final String S3_INSTALLER_ROOT = "S3InstallerRoot";
	/**
	 * Placeholder tokens replaced by plain string substitution: APP_VERSION by the system version
	 * id, COMP_VERSION by a component's version, COMP_ENV by the UnifyEnv.mode value.
	 */
	public final static String APP_VERSION_PLACEHOLD = "APP_VERSION";
	public final static String COMP_VERSION_PLACEHOLD = "COMP_VERSION";
	public final static String COMP_ENV_PLACEHOLD = "COMP_ENV";
	/**
	 * Section names passed to iniRead; in the INI text they appear as headers such as [urls].
	 */
	public static final String VERSION_SECTION = "versions";
	public static final String URL_SECTION = "urls";
	public static final String INSTALL_SECTION = "installs";
	public static final String REQUEST_PARAM_INIFILE_KEY = "inifileKey";
	public static final String REQUEST_PARAM_COMOPNENT = "component";
	public static final String UNIFY_ENV_MODE = "UnifyEnv.mode";

	
	/**
	 * Gets the S3 installer root URL from the server properties.
	 * First gets the property value for the key "S3InstallerRoot" from the server
	 * properties file. 
	 * The scheme (http) is always changed to https.
	 * 
	 * If the system property ibt.unify.downloadUrlHost has been set,
	 * then the value retrieved from the server properties is modified
	 * to use the new host.
	 * 
	 * @return String contains the S3 root URL
	 */
	private static String getS3InstallerRoot(){
		String installerRoot = ServerProperties.getInstanceProperty(S3_INSTALLER_ROOT);
		installerRoot = installerRoot.replaceFirst("http://", "https://");
		String downloadUrlHost = System.getProperty("ibt.unify.downloadUrlHost");
		if(downloadUrlHost != null) {
			// Every occurrence of the parsed host text is replaced by the override host, so the
			// scheme and path are kept.
			installerRoot = installerRoot.replace(getHost(installerRoot), downloadUrlHost);
		}
		return installerRoot;
	}
	
	/**
	 * Returns the host part of the URL, or an empty string when the text is not a valid URI.
	 */
	private static String getHost(String url){
		try {
			URI uri = new URI(url);
			return uri.getHost();
		}catch(URISyntaxException ex){
			return "";
		}
	}

	public static String getCDNUrl(String iniFileKey, String component) {
		String iniContent = getIniContent(iniFileKey);
		String installerRoot = getS3InstallerRoot();
		//for unify installation, the s3 path is taken from the server properties system property
		if (ServerProperties.getContainerType() == 3) {
			// For container type 3 the root from getS3InstallerRoot is discarded in favour of
			// ibt.unify.install.root, read from a Properties object stored in the system
			// properties under ibt.server.properties.
			Properties serverProps = (Properties)System.getProperties().get("ibt.server.properties");
			installerRoot = serverProps.getProperty("ibt.unify.install.root");
		}
				
		if (iniContent != null) {
			String relativePath = getUrlForComponent(iniContent, component);
			// Container type 3 returns the joined URL as is, with no COMP_ENV substitution.
			if (ServerProperties.getContainerType() == 3) {
				return installerRoot + relativePath;
			} else {
				String cdnUrl = installerRoot + relativePath;
				// Example: a path ending client_COMP_ENV.zip becomes client.zip when no mode is
				// set, and client_qa.zip when UnifyEnv.mode is qa.
				String unifyEnvMode = System.getProperty(UNIFY_ENV_MODE);
				//remove "_COMP_ENV" in the path when no env mode is set
				if (unifyEnvMode==null){
					cdnUrl = cdnUrl.replace("_"+COMP_ENV_PLACEHOLD, "");
				}
				else{
					cdnUrl = cdnUrl.replace(COMP_ENV_PLACEHOLD, unifyEnvMode);
				}
				return cdnUrl;
			}
		}
		return null;
	}
	
	public static String getIniContent(String iniFileKey) {
		String installerRoot = getS3InstallerRoot();
		//for unify installation, the s3 path is taken from the server properties system property
		if (ServerProperties.getContainerType() == 3) {
			Properties serverProps = (Properties)System.getProperties().get("ibt.server.properties");
			installerRoot = serverProps.getProperty("ibt.unify.install.root");
		}
		// The instance property holds the INI path below the root; APP_VERSION in either part
		// becomes the system version id before fetching, and a read failure yields null.
		String iniFileLocation = installerRoot + ServerProperties.getInstanceProperty(iniFileKey);
		String systemVersion = String.valueOf(ServerUtility.getSystemVersionId());
		iniFileLocation = iniFileLocation.replace(APP_VERSION_PLACEHOLD, systemVersion);
		return readFromURL(iniFileLocation);
	}
	
	public static String getUrlForComponent(String iniContent, String component) {
		String systemVersion = String.valueOf(ServerUtility.getSystemVersionId());
		String url = iniRead(iniContent, URL_SECTION, component);
		String version = iniRead(iniContent, VERSION_SECTION, component);
		// Example: [urls] client=pkg/COMP_VERSION/client.zip with [versions] client=APP_VERSION
		// and system version 42 gives pkg/42/client.zip. Both entries are expected to exist for
		// the component.
		if (version.equals(APP_VERSION_PLACEHOLD)) {
			version = systemVersion;
		}
		return url.replace(COMP_VERSION_PLACEHOLD, version);
	}
	
	public static String replaceSystemVersion(String text) {
		String systemVersion = String.valueOf(ServerUtility.getSystemVersionId());
		return text.replace(APP_VERSION_PLACEHOLD, systemVersion);
	}
	
	
	public static String getSoftwareSize(String iniFileKey, String component) {
		String cdnUrl = getCDNUrl(iniFileKey, component);
		return getSoftwareSize(cdnUrl);
	}
	
	public static String getSoftwareName(String iniFileKey, String component) {
		String cdnUrl = getCDNUrl(iniFileKey, component);
		// Returns the text after the final slash, e.g. setup.exe from .../v3/setup.exe.
		return cdnUrl.substring(cdnUrl.lastIndexOf("/") + 1);
	}
	public static String getSoftwareSize(String url) {
		int size = 0;
		try {
			URL targetURL = new URL(url);
			HttpURLConnection connection  = (HttpURLConnection) targetURL.openConnection();
			connection.connect();
			// Only the first Content-Length value is used; if the header is absent or unparseable,
			// or the request fails, size stays 0 and the result is 0B.
			List<String> values = connection.getHeaderFields().get("Content-Length");
			if(values != null && !values.isEmpty()) {
				String sLength = values.get(0);
				size = Integer.valueOf(sLength);
			}
		}catch(Exception ex) {
			Log.error("error happens retrieving size for " + url, ex);
		}
		
		final double MB_1024  = 1024 * 1024;
		final double KB_1024  = 1024;
		// Worked values: 1572864 bytes gives 1572864*10/1048576 = 15, divided by 10 = 1.5MB; 2048
		// bytes gives 2KB; 500 bytes gives 500B.
		if(size / MB_1024 >= 1) {
			return Math.round(size * 10.0 / MB_1024 ) / 10. +"MB";
		}else if(size / KB_1024 >= 1) {
			return Math.round(size / KB_1024) + "KB";
		}else {
			return size + "B";
		}
	}
	

	public static String readFromURL(String url) {
		BufferedReader in = null;
		try {
			URL iniFileURL = new URL(url);
			in = new BufferedReader(new InputStreamReader(iniFileURL.openStream()));
			StringBuffer content = new StringBuffer();
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				// Each line is re-terminated with a single newline, so the returned text ends with
				// one even when the source does not.
				content.append(inputLine).append("\n");
			}
			return content.toString();
		} catch (IOException ioe) {
			Log.error("error happens while reading file content from url",ioe);
		} finally {
			try {
				if(in != null) {
					in.close();
				}
			} catch (IOException e) {
				Log.error("error happens while reading file content from url",e);
			}
		}
		return null;
	}
	
	
	
	
	public static String iniRead(String iniContent, String section, String key){
		String sectionDelimiter = "[" + section + "]";
		int beginIndex = iniContent.indexOf(sectionDelimiter);
		
		if (beginIndex >= 0){
			// The section body runs from just after the header to the next "[" character, or to
			// the end of the text for the last section.
			beginIndex = beginIndex + sectionDelimiter.length(); //should be the end index of section delimiter
			int endIndex = iniContent.indexOf("[", beginIndex);
			String sectionContent = null;
			if (endIndex < 0) { //should be the last section
				sectionContent = iniContent.substring(beginIndex);
			} else {
				sectionContent = iniContent.substring(beginIndex, endIndex);
			}
			
			Properties props = new Properties();
			try {
			    // Properties parses the key=value lines of the body; a key missing from the
			    // section yields null, as does a missing section.
			    props.load(new StringReader(sectionContent));
			}catch(IOException ex) {
				Log.error("it should never come here");
			}
			
			return props.getProperty(key);
		}else{ 
			return null;
		}
	}
	
	public static String[] getComponentUrls(String[] iniFiles) {
		Set<String> urls = new HashSet<String>();
		String systemVersion = String.valueOf(ServerUtility.getSystemVersionId());
		String installerRoot = getS3InstallerRoot();
		if(iniFiles == null) {
			return new String[0];
		}
		for(String iniFile :iniFiles) {

			// The version-substituted INI path itself, relative to the root, is collected along
			// with every component URL from its [installs] components list; the HashSet drops
			// duplicates across files and keeps no order.
			urls.add(iniFile.replace(APP_VERSION_PLACEHOLD, systemVersion));
			String iniFileLocation = installerRoot + iniFile;
			iniFileLocation = iniFileLocation.replace(APP_VERSION_PLACEHOLD, systemVersion);
			String iniContent = readFromURL(iniFileLocation);
			if (iniContent != null) {
				// An INI file that cannot be read contributes only its own path.
				String[] components = StringHelper.getArray(iniRead(iniContent, INSTALL_SECTION, "components"), ",");
				for (String component : components) {
                    urls.add(getUrlForComponent(iniContent, component));	
				}
			}
			
		}
		return urls.toArray(new String[0]);
	}
	
	public static String getUrlForIniFileComponent(String iniFile, String component) {
		String systemVersion = String.valueOf(ServerUtility.getSystemVersionId());
		String installerRoot = getS3InstallerRoot();

		if(iniFile == null) {
			return null;
		}


		// Uses the root from getS3InstallerRoot without the container-type override or COMP_ENV
		// substitution; null when iniFile is null or its content cannot be read.
		String iniFileLocation = installerRoot + iniFile;
		iniFileLocation = iniFileLocation.replace(APP_VERSION_PLACEHOLD, systemVersion);
		String iniContent = readFromURL(iniFileLocation);
		if (iniContent != null) {
			return getUrlForComponent(iniContent, component);
		}
		return null;

	}
	
	
}
