/*
 * Client stub for the service named MessagePullService. setup opens a pull session and returns its
 * token, pullMessage long-polls for the next message using this instance's poll timeout, and close
 * ends the session on the server.
 */
package org.synorel.ibt.cf.client.service;

import java.io.IOException;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.cf.common.service.CFMessagePullService;

/**
 * This class is client to <code>CFMessagePullService</code> service 
 *
 */
public class CFMessagePullServiceClient extends CFServiceClientBase
                                        implements CFMessagePullService {

    private String sessionId;
    /**
     * In milliseconds. It is read once per instance when pollTimeout is initialized, so changing
     * it affects only clients created afterwards.
     */
    private static long defaultPollTimeout = 45000L;
    private long pollTimeout = getDefaultPollTimeout();

    public CFMessagePullServiceClient(String serverUrl) throws IOException
    {
        super(serverUrl);
    }

	@Override
	public String getServiceName() {
		return "MessagePullService";
	}

	public String setup(String clientId, String channelId) throws CFAppException, IOException {
        // The returned token is also kept in sessionId.
        sessionId = (String) makeRequest ("setup", new Object[] {clientId, channelId});
        return sessionId;
	}
	
	public CFMessage pullMessage(String clientId, String channelId, String token) throws CFAppException, IOException {
		// Uses pollTimeout instead of the session default, so this wait can differ from the
		// timeout of other requests.
		return (CFMessage) makeRequest ("pullMessage", new Object[] {clientId, channelId, token} ,getPollTimeout());
	}
	
	public Boolean close(String clientId,  String channelId, String token ) throws CFAppException, IOException 
	{
		return (Boolean) makeRequest ("close", new Object[] { clientId, channelId, token });
	}
	
	protected long getPollTimeout() {
		return pollTimeout;
	}
	
	
	protected void setPollTimeout(long timeout) {
		this.pollTimeout = timeout;
	}
	
	protected static long getDefaultPollTimeout() {
		return defaultPollTimeout;
	}
	
	protected static void setDefaultPollTimeout(long timeout) {
		defaultPollTimeout = timeout;
	}

}
