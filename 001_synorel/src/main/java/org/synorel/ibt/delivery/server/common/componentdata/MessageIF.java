/*
 * Contract for components that can carry message overrides: checking for, reading, adding and
 * replacing MessageCacheData entries.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;

public interface MessageIF {
    public boolean hasMessageOverride();
    public MessageCacheData[] getMessageOverride();
    public void addMessageOverride(final MessageCacheData data);
    public void setMessageOverride(final ArrayList<MessageCacheData> data);
}
