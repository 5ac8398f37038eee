/*
 * Answers a CFServerUrlRequest with a Properties object. Five server URLs each get "/ibt"
 * appended, the server name is copied from a system property, and two Properties objects stored
 * inside the system properties are copied in under "cp." and "client." key prefixes. timeout and
 * close do nothing, so the handler keeps no state between requests.
 */
package org.synorel.ibt.delivery.server.utility;

import java.util.Enumeration;
import java.util.Properties;

import org.synorel.ibt.cf.common.CFServerUrlRequest;
import org.synorel.ibt.cf.server.CFRequestHandler;

public class ServerUrlRequestHandler implements CFRequestHandler
{
  public ServerUrlRequestHandler()
  {
  }

  @Override
  public Object handleRequest(Object in) throws Exception
  {
    if(!(in instanceof CFServerUrlRequest) )
      throw new Exception("Invalid request object type:" + in.getClass().getName());

    Properties urls = new Properties();
    urls.setProperty("ibt.front.access.url", ServerProperties.getIbtFrontAccessUrl() +"/ibt");
    urls.setProperty("ibt.secure.access.url", ServerProperties.getIbtSecureAccessUrl()+"/ibt");
    urls.setProperty("ibt.nonsecure.access.url", ServerProperties.getIbtNonsecureAccessUrl()+"/ibt");
    urls.setProperty("ibt.resource.access.url", ServerProperties.getIbtResourceUrl()+"/ibt");

    urls.setProperty("ibt.local.access.url", ServerProperties.getIbtLocalAccessUrl()+"/ibt");
    urls.setProperty("jboss.server.name", System.getProperty("jboss.server.name"));

    Properties cpProp = (Properties)System.getProperties().get("ibt.cacheproxy.properties");
    Enumeration e = cpProp.keys();
    while(e.hasMoreElements()){
      String key =(String)   e.nextElement();
      // Each cache-proxy key gets a prefix, e.g. key "port" is returned as "cp.port", so it can't
      // clash with the URL keys or with the "client." entries.
      urls.setProperty("cp."+key, cpProp.getProperty(key));

    }

    Properties clientProp = (Properties)System.getProperties().get("ibt.client.properties");
    e = clientProp.keys();
    while(e.hasMoreElements()){
        String key =(String)   e.nextElement();
        urls.setProperty("client."+key, clientProp.getProperty(key));

    }
    return urls;
 }
  public void timeout() throws Exception {

  }
  @Override
  public void close() throws Exception {

  }
}
