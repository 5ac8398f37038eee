/*
 * Base for commands that each handle one asynchronous message. It keeps the message and the
 * CacheProxyMode5 given at construction, and subclasses read them back in their
 * commandSpecificExecute. The pre, post and execute hooks here are empty, so a subclass that does
 * not override execute does nothing. It also provides a static JSON helper.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.synorel.ibt.delivery.admin.common.message.AsynchMessage;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.util.command.Command;

public abstract class AsynchMessageCommand extends Command implements Serializable
{
    private static final long serialVersionUID = 4999083014593669634L;

    private AsynchMessage msg;
    private CacheProxyMode5 cacheProxy;

    protected AsynchMessageCommand(AsynchMessage msg, CacheProxyMode5 cacheProxy)
    {
        this.msg = msg;
        this.cacheProxy = cacheProxy;
    }

    public AsynchMessage getAsynchMessage()
    {
        return msg;
    }

    public CacheProxyMode5 getCacheProxy()
    {
        return cacheProxy;
    }

    @Override
    protected void commandSpecificPreExecute() throws Exception
    {
    }

    @Override
    protected void commandSpecificPostExecute() throws Exception
    {
    }

    @Override
    protected void commandSpecificExecute()
    {
    }

    /**
     * Serializes through fields of any visibility and ignores getters and is-getters, so computed
     * getter values never appear in the output. On a serialization error it prints the stack trace
     * and returns the initial empty string instead of throwing.
     */
    public static String convertToJSON(Object obj)
    {    
        ObjectMapper mapper = new ObjectMapper()
            .setVisibility( JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY )
            .setVisibility( JsonMethod.GETTER, JsonAutoDetect.Visibility.NONE )
            .setVisibility( JsonMethod.IS_GETTER, JsonAutoDetect.Visibility.NONE );

        String strJSONRequest = "";
        try
        {
            strJSONRequest = mapper.writeValueAsString(obj);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return strJSONRequest;
    }
    
}
