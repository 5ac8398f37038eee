/*
 * Hands a data-persist message to the persistable object of the cache proxy supplied with this
 * command. That object does all the storing work.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.DataPersistMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;

public class DataPersistMsgCommand extends AsynchMessageCommand
{
    public DataPersistMsgCommand(DataPersistMsg msg, CacheProxyMode5 cacheProxy)
    {
        super(msg, cacheProxy);
    }

    @Override
    protected void commandSpecificExecute() 
    {
        DataPersistMsg msg = (DataPersistMsg) getAsynchMessage();
        getCacheProxy().getPersistableObject().handlePersistDataObject(msg);
    }
}
