/*
 * Declares the three ticket operations on the CLEP portal, each taking a paper ticket number and a
 * request body.
 */
package org.synorel.ibt.external.clients.clep;

public interface ClepPortalWebServiceClient {

	String checkin(String paperTicketNumber, String request) throws Exception;

	String cancel(String paperTicketNumber, String request) throws Exception;

	String consume(String paperTicketNumber, String request) throws Exception;
}
