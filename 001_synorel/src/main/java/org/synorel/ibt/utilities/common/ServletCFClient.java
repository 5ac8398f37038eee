/*
 * Implements CacheProxyManagementService by forwarding each operation to the inherited
 * makeRequest, passing the operation name as a string and the arguments packed in order into an
 * Object array. The returned value is then cast to Boolean. The URL is handed straight to the base
 * constructor, which may throw IOException. getServiceName returns a fixed name string.
 */
package org.synorel.ibt.utilities.common;

import java.io.IOException;

import org.synorel.ibt.cf.client.service.CFServiceClientBase;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyManagementService;

public class ServletCFClient extends CFServiceClientBase implements
    CacheProxyManagementService
{
    public ServletCFClient(String url) throws IOException
    {
        super(url);
    }

    public String getServiceName()
    {
        return "CacheProxyManagementService";
    }

    public Boolean uploadLog(String cacheProxyID, String authToken)
        throws CFAppException, IOException
    {
        // The array order is the argument order sent with the request. A result that is not a
        // Boolean fails the cast with ClassCastException, while a null result passes through as
        // null.
        return (Boolean)makeRequest("uploadLog", new Object[] {
                cacheProxyID,
                authToken });
    }

    public Boolean reloadPackages(String cacheProxyID, String authToken)
        throws CFAppException, IOException
    {
        return (Boolean)makeRequest("reloadPackages", new Object[] {
                cacheProxyID,
                authToken });
    }

    public Boolean refreshPackages(String cacheProxyID, String authToken)
        throws CFAppException, IOException
    {
        return (Boolean)makeRequest("refreshPackages", new Object[] {
                cacheProxyID,
                authToken });
    }

    public Boolean shutdown(String cacheProxyID, String authToken, Boolean immediate,
        Boolean unloadPkg) throws CFAppException, IOException
    {
        // The two flags travel as Boolean objects in the third and fourth positions, so null can
        // be passed for either of them.
        return (Boolean)makeRequest("shutdown", new Object[] { cacheProxyID,
                authToken, immediate, unloadPkg });
    }

    public Boolean sendIASMessage(String cacheProxyId, String stnAdminCode,
        String stnProgramCode, String subject, String messageText)
        throws CFAppException, IOException
    {
        // All five strings are sent in declaration order, and no argument is checked or changed
        // here.
        return (Boolean)makeRequest("sendIASMessage", new Object[] {
                cacheProxyId,
                stnAdminCode,
                stnProgramCode,
                subject,
                messageText });
    }

    public Boolean sendRemoteOperation(String cpId, Object obj)
        throws CFAppException, IOException
    {
        // obj is placed in the array as given, so whatever type the caller supplies is what
        // makeRequest receives.
        return (Boolean)makeRequest("sendRemoteOperation", new Object[] {
                cpId,
                obj });
    }
}
