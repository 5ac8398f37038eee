/*
 * Builds a reply that repeats the client's message with the current date and time, logs that reply
 * at debug level and returns it.
 */
package org.synorel.ibt.external.services.test;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Echo
{
	private static final Logger logger = LoggerFactory.getLogger(Echo.class);
	
	public static String echo(String clientMessage)
	{
		String response = "Echo WebService : Received [" + clientMessage + "] at [" + (new Date()) + "] ";
		logger.debug(response);
		
		return response;
	}
	
}
