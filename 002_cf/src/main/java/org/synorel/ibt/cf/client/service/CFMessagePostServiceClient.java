/*
 * Client stub for the service named MessagePostService. postMessage sends the channel id, client
 * id and message as a postMessage request and returns the service's Boolean reply.
 */
package org.synorel.ibt.cf.client.service;

import java.io.IOException;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.cf.common.service.CFMessagePostService;

/**
 * This class is client to <code>CFMessagePostService</code> service 
 *
 */
public class CFMessagePostServiceClient extends CFServiceClientBase 
                                        implements CFMessagePostService {
    public CFMessagePostServiceClient(String serverUrl) throws IOException
    {
        super(serverUrl);
    }

	@Override
	public String getServiceName() {
		return "MessagePostService";
	}
	
	public Boolean postMessage(String channelId,  String clientId, CFMessage message)
        throws CFAppException, IOException
	{
		// makeRequest rejects any null argument with a CFAppException before anything is sent.
		return (Boolean) makeRequest ("postMessage", new Object[] {channelId, clientId, message});
	}
}
