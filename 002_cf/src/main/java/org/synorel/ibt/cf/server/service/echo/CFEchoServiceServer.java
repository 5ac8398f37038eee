/*
 * Echo service whose methods return their argument unchanged, plus a running sum kept per server
 * instance.
 */
package org.synorel.ibt.cf.server.service.echo;

import org.synorel.ibt.cf.common.service.echo.CFEchoService;
import org.synorel.ibt.cf.server.service.CFServiceServerBase;

/**
 * iBT CF to provide echo service.
 *  
 */
public class CFEchoServiceServer extends CFServiceServerBase implements CFEchoService {

    public String echoString(String data) {
        return data;
    }
    public Integer echoInteger(Integer data) {
        return data;
    }
    /**
     * The sum is per instance, so each result depends on earlier increment calls on the same
     * object.
     */
    private int total;
    public Integer increment(String nStr) throws NumberFormatException {
        // Non-numeric input throws before the total changes.
        int n = Integer.parseInt(nStr);
        total += n;
        return new Integer(total);
    }
	public void close() throws Exception {
		// do nothing	
	}
}
