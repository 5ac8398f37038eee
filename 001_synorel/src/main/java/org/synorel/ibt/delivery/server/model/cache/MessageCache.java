package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;

import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the all the message data in the given package.
 */
public class MessageCache extends CacheableImpl
{

    private final static Logger Log = LoggerFactory.getLogger(MessageCache.class);
    private static final long serialVersionUID = 413320175250300122L;
    private String pkgId;
    /**
     * The outer key is the component Id that owns the messages. The inner key is the message index
     * number.
     */
    private HashMap<String, HashMap<Integer, MessageCacheData>> messageMap = new HashMap<String, HashMap<Integer, MessageCacheData>>();

    public MessageCache(String pkgId)
    {
        this.pkgId = pkgId;
    }

    @Override
    public String getIdentifier()
    {
        return "MESSAGE";
    }

    @Override
    public boolean isLoaded()
    {
        return !(messageMap.isEmpty());
    }

    /**
     * Retrieve the MessageCacheData by the input message index number for the given component Id.
     * 
     * @param compId The component Id that has the message.
     * @param msgId The message index number.
     * @return A copy of the matched MessageCacheData or null if doesn't exist.
     */
    public MessageCacheData getMessage(String compId, int msgId)
    {
        try
        {
            // A clone is returned, so callers cannot alter cached messages.
            // CloneNotSupportedException is wrapped as RuntimeException.
            HashMap<Integer, MessageCacheData> messages = messageMap.get(compId);
            if(messages != null && messages.get(msgId) != null)
            {
                return (MessageCacheData) messages.get(msgId).clone();
            }
            else
            {
                return null;
            }
        }
        catch(CloneNotSupportedException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Retrieve the MessageCacheData by matching the given message component Id, ignoring its version.
     * 
     * @param compId The component Id that has the message
     * @param msgCompId The matching message component Id.
     * @return A copy of the matched MessageCacheData or null if doesn't exist.
     */
    public MessageCacheData getMessage(String compId, String msgCompId)
    {
        try
        {
            HashMap<Integer, MessageCacheData> messages = messageMap.get(compId);
            if(messages != null)
            {
                for(MessageCacheData data : messages.values())
                {
                    // Only the first 20 characters are compared, ignoring case, so any version of
                    // the message component matches. Both Ids need at least 20 characters. When
                    // several messages match, which one is returned depends on HashMap order.
                    if(data.getCompId().substring(0, 20).equalsIgnoreCase(msgCompId.substring(0, 20)))
                    {
                        return (MessageCacheData) data.clone();
                    }
                }
                return null;
            }
            else
            {
                return null;
            }
        }
        catch(CloneNotSupportedException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Add messages to cache for a component Id if the component Id doesn't exist. The message component Ids are converted to their latest version.
     * 
     * @param compId The given component Id.
     * @param messageList The list of messages of the given component Id.
     */
    protected synchronized void setMessage(String compId, MessageCacheData[] messageList)
    {
        // Synchronized so two loaders cannot both build the same entry. The first load for a
        // component Id wins and later calls are ignored.
        if(compId == null)
        {
            return;
        }
        if(messageMap.get(compId) == null)
        {
            HashMap<Integer, MessageCacheData> messages = new HashMap<Integer, MessageCacheData>();
            LatestCompIdCache cache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
            for(MessageCacheData data : messageList)
            {
                // The caller's message objects are changed in place to carry the latest component
                // Id version. A repeated message index keeps the last message.
                data.setCompId(cache.getLatestCompId(data.getCompId()));
                messages.put(data.getMsgId(), data);
            }
            messageMap.put(compId, messages);
        }
    }

    /**
     * This is used for loading messages for MST items. This method copies the messages of the first cached parent component Id and adds the newly loaded messages on top of them.
     * Nothing is cached if no parent has cached messages.
     * 
     * @param parentId The parent component Ids.
     * @param compId The given component id.
     * @param message The list of newly loaded messages.
     */
    protected synchronized void setMessage(String[] parentId, String compId, MessageCacheData[] message)
    {
        if(parentId == null || compId == null)
        {
            return;
        }
        if(messageMap.get(compId) == null)
        {
            LatestCompIdCache cache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
            // The Ids are rewritten even when no parent turns out to be cached.
            for(MessageCacheData data : message)
            {
                data.setCompId(cache.getLatestCompId(data.getCompId()));
            }
            HashMap<Integer, MessageCacheData> parentMsg = null;
            // Parents are tried in array order. Only the first one with cached messages is used,
            // and the others are not merged in.
            for(String id : parentId)
            {
                parentMsg = messageMap.get(id);
                if(parentMsg != null)
                {
                    break;
                }
            }
            // When no parent is cached, nothing is stored, so a later call for the same Id can
            // still load it.
            if(parentMsg != null)
            {
                // Parent messages are cloned, so the child's entry shares no objects with the
                // parent's.
                HashMap<Integer, MessageCacheData> messages = new HashMap<Integer, MessageCacheData>();
                //Clone
                try
                {
                    for(MessageCacheData data : parentMsg.values())
                    {
                        messages.put(data.getMsgId(), (MessageCacheData) data.clone());
                    }
                }
                catch(CloneNotSupportedException e)
                {
                    throw new RuntimeException(e);
                }

                //Add new comp message
                for(MessageCacheData data : message)
                {
                    messages.put(data.getMsgId(), data);
                }
                messageMap.put(compId, messages);
            }
        }
    }

    /**
     * Print out the list of message of a given component Id.
     * 
     * @param compId The component Id whose messages are logged.
     */
    public void printMessageList(String compId)
    {
        HashMap<Integer, MessageCacheData> messages = messageMap.get(compId);
        if(messages != null)
        {
            for(MessageCacheData data : messages.values())
            {
                // The index is logged plus one, so message 0 appears as "Message number 1".
                Log.debug("Message number {}: {}", data.getMsgId() + 1, data.getCompId());
            }
        }
    }
}
