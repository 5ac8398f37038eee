package org.synorel.ibt.delivery.admin.common.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.synorel.util.stream.Base64;
import org.synorel.util.stream.StreamPump;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrepareIASHelpLaunch implements ActionListener{

	private static final Logger logger=LoggerFactory.getLogger(PrepareIASHelpLaunch.class);
	
	private static String loadJarBase=System.getProperty("load.jar.base");
	private static String iasHelpDir=System.getProperty("java.io.tmpdir")+File.separator+"iashelp";
	private static String clientDir=iasHelpDir+"\\client";
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		try{
		ArrayList<String> command=new ArrayList<String>();
			prepareClientFiles();
		
		command.add("java");
		command.add("-cp");
		command.add(clientDir+File.separator+"admincommon.jar"+
				";"+clientDir+File.separator+"jh.jar"+
				";"+clientDir+File.separator+"slf4j-api-1.6.5.jar"+
				";"+clientDir+File.separator+"logback-core-1.0.6.jar"+
				";"+clientDir+File.separator+"logback-classic-1.0.6.jar "
				);
		
		command.add("org.synorel.ibt.delivery.admin.common.help.LaunchHelp");
		
		String commandStr="";
		for(String c:command)
		{
			commandStr=commandStr+" "+c;
		}
			logger.info("Executing commmand '{}'",commandStr);
		Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
			
		}catch(Throwable t)
		{
			logger.error("Error calling .exec()",t);
		}
    }
	
	
	private void prepareClientFiles() throws Throwable
	{
		File iasHelp=new File(iasHelpDir);
		if(!iasHelp.exists())
		{
			iasHelp.mkdir();
		}
		File clientDirObj=new File(clientDir);
		if(!clientDirObj.exists())
		{
			clientDirObj.mkdir();
		}
		downloadJar(loadJarBase,"client/admincommon.jar",iasHelpDir);
		downloadJar(loadJarBase,"client/jh.jar",iasHelpDir);
		downloadJar(loadJarBase,"client/slf4j-api-1.6.5.jar",iasHelpDir);
		downloadJar(loadJarBase,"client/logback-core-1.0.6.jar",iasHelpDir);
		downloadJar(loadJarBase,"client/logback-classic-1.0.6.jar",iasHelpDir);
		
	}
	
	private void downloadJar(String url,String path,String dir) throws IOException, InterruptedException
	{
		  InputStream in = openStream(url+"/"+path, new Properties());                           
          
          StreamPump pump = new StreamPump(
          		  new FileOutputStream(dir+File.separator+path), in);
          
          // Wait for the transfer to complete.
          pump.waitFor();
	}
	
	private InputStream openStream(String servletUrl, Properties securityCookie) throws IOException
	{
	    return openStream(servletUrl, securityCookie, null, null);
	}
	
	/**
	   * Opens a GET connection to the URL, with the properties as query string
	   * and optional basic authentication.
	   */
	  private InputStream openStream(String servletUrl, Properties securityCookie, String username, String password) throws IOException
	  {
	    String completeUrl = servletUrl;

	    String qString = buildQueryString(securityCookie);
	    if(qString != null)
	      completeUrl = servletUrl + "?" + qString;

	    URL url = new URL(completeUrl);
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    conn.setRequestMethod("GET");
	    if (username != null)
	    {
	      String token = (new StringBuilder(String.valueOf(username))).append(":").append(password).toString();
	      conn.setRequestProperty("Authorization", (new StringBuilder("Basic ")).append(new String(Base64.encode(token.getBytes()))).toString());
	    }
	    return (InputStream) conn.getContent();
	  }

	  private static String buildQueryString(Properties properties) throws IOException
	  {
	    if(properties == null || properties.size() == 0)
	      return null;

	    String strQuery = "";
	    String key = null;
	    String strValue = null;
	    for (Enumeration e = properties.keys(); e.hasMoreElements(); strQuery = (new StringBuilder(String.valueOf(strQuery))).append("&").append(key).append("=").append(URLEncoder.encode(strValue, "UTF-8")).toString())
	    {
	      key = (String)e.nextElement();
	      strValue = properties.getProperty(key);
	    }

	    strQuery = strQuery.substring(1);
	    return strQuery;
	  }
	  
	  
	  public static String getIasHelpDir() {
		return iasHelpDir;
	}
	
}
