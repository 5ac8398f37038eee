/*
 * Builds a reply that quotes the incoming text and the current server time, logs it at debug level
 * and returns it.
 */
package org.synorel.ibt.external.services.test;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Echo {
    private static final Logger LOG = LoggerFactory.getLogger(Echo.class);
	public static String echo(String incoming) {
		String retVal = "Echo WebService : Received [" + incoming + "] at [" + new Date() + "] ";
		LOG.debug(retVal);
		return retVal;
	}
}
