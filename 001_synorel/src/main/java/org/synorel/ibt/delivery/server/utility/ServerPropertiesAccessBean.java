/*
 * Stateless EJB that gives remote callers access to the server properties. Each call is delegated
 * to ServerProperties' static accessors.
 */
package org.synorel.ibt.delivery.server.utility;

import javax.ejb.Stateless;

import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless(name = "ServerPropertiesAccess")
public class ServerPropertiesAccessBean extends ClassBase implements
		ServerPropertiesAccess {
	
	private static final Logger Log = LoggerFactory
			.getLogger(ProcessResultDataImpl.class);
	
	@Override
	public String getProperty(String name) {
		// Any failure is logged and rethrown as DatabaseAccessException, carrying the property
		// name.
		try {
			return ServerProperties.getServerProperties().getProperty(name);
		} catch (Exception e) {
			Log.error("getProperty() for property = {}", name, e);
			throw new DatabaseAccessException("getProperty() for property = " + name, e);
		}
	}
	
	@Override
	public void setProperty(String name, String value) {
		try {
			// A failure is logged and wrapped in DatabaseAccessException, with both name and value
			// in the message.
			ServerProperties.getServerProperties().setProperty(name, value);
		} catch (Exception e) {
			Log.error("{}", "setProperty() for property = " + name 
					+ " value = " + value, e);
			throw new DatabaseAccessException("setProperty() for property = "
					+ name + " value = " + value, e);			
		}	
	}
	
	@Override
	public void removeProperty(String propName)
	{
		// Unlike get and set, failures here are not wrapped and propagate as thrown.
		ServerProperties.getServerProperties().remove(propName);
	}
	
	@Override
	public int getSystemVersion()
	{
		return ServerProperties.getSystemVersion();
	}
	
	@Override
	public String getServerId()
	{
		return ServerProperties.getServerId();
	}
}
