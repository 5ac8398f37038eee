/*
 * Exposes the server property store through a stateless session bean, passing each call to static
 * ServerProperties methods. getProperty and setProperty log any failure and rethrow it wrapped in
 * an EJBException. The other three methods pass their results and exceptions through unchanged.
 */
package org.synorel.ibt.delivery.server.utility;

import javax.ejb.EJBException;
import javax.ejb.Stateless;

import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless(name="ServerPropertiesAccess")
public class ServerPropertiesAccessBean extends ClassBase implements ServerPropertiesAccess
{
  private static final Logger log = LoggerFactory.getLogger(ProcessResultDataImpl.class);
  
  @Override
  public String getProperty(String prop)
  {
    try
    {
      return ServerProperties.getServerProperties().getProperty(prop);
    } catch (Exception e) {
      log.error("getProperty() for property = {}", prop, e);
      // EJBException is unchecked, so callers of the interface need no throws clause, and the
      // original exception is kept as its cause.
      throw new EJBException("getProperty() for property = " + prop, e);
    }
  }

  @Override
  public void setProperty(String prop, String value)
  {
    try {
		ServerProperties.getServerProperties().setProperty(prop, value);
	} catch (Exception e) {
	      log.error("{}", "setProperty() for property = " + prop + " value = " + value, e);
	      throw new EJBException("setProperty() for property = " + prop + " value = " + value, e);
	}
  }

  @Override
  public void removeProperty(String prop)
  {
    // Unlike getProperty and setProperty, this call has no try block, so any exception reaches the
    // container without being logged or wrapped.
    ServerProperties.getServerProperties().remove(prop);
  }

  @Override
  public int getSystemVersion()
  {
    return ServerProperties.getSystemVersion();
  }

  @Override
  public String getServerId() {
    return ServerProperties.getServerId();
  }
}
