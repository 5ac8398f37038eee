/*
 * Stores one package's messages in two levels: a component id, either a start component or a view,
 * maps to messages keyed by message id. Loading goes through the two protected setMessage methods,
 * which are synchronized and fill each id only once. They rewrite every message's component id to
 * the latest one from the package's LatestCompIdCache, so that cache must be loaded first. Readers
 * are not synchronized and always get clones, so callers cannot change cached entries.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.Iterator;

import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageCache extends CacheableImpl
{
	private static final Logger           logger           = LoggerFactory.getLogger(MessageCache.class);

	private static final long              serialVersionUID = 413320175250300122L;

	private String                         pkgId;

	private HashMap<String, HashMap<Integer, MessageCacheData>> messageMap       = new HashMap<String, HashMap<Integer, MessageCacheData>>();

	public MessageCache(String id)
	{
		this.pkgId = id;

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

	public MessageCacheData getMessage(String viewCompId, int mesgId)
	{
		try
		{
			HashMap<Integer, MessageCacheData> msgMap = messageMap.get(viewCompId);
			if (msgMap != null)
			{
				MessageCacheData result = msgMap.get(Integer.valueOf(mesgId));
				if (result != null)
				{
					MessageCacheData resData = result;

					// Cloned so the caller's changes do not reach the cache; a
					// CloneNotSupportedException is rethrown unchecked.
					return (MessageCacheData) resData.clone();
				}
				else
				{
					return null;
				}

			}
			else
			{
				return null;
			}
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}

	public MessageCacheData getMessage(String viewCompId, String ruleCompId)
	{
		try
		{
			HashMap<Integer, MessageCacheData> msgMap = messageMap.get(viewCompId);
			if (msgMap != null)
			{
				Iterator<MessageCacheData> iter = msgMap.values().iterator();
				while (iter.hasNext())
				{
					MessageCacheData result = iter.next();
					// Matches on the first 20 characters, ignoring case, so both ids must be at
					// least 20 characters long or substring throws; when several messages match,
					// the first in HashMap iteration order wins.
					if (result.getCompId().substring(0, 20).equalsIgnoreCase(ruleCompId.substring(0, 20)))
					{

						return (MessageCacheData) result.clone();
					}
				}
			}
			return null;
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}

	protected synchronized void setMessage(String startComp, MessageCacheData[] msgs)
	{
		// A null id, or one that is already loaded, leaves the cache untouched, so a second load
		// cannot replace messages.
		if ((startComp != null) && ((messageMap.get(startComp)) == null))
		{
			HashMap<Integer, MessageCacheData> msgMap = new HashMap<Integer, MessageCacheData>();
			LatestCompIdCache latestCompIdCache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
			for (MessageCacheData msg : msgs)
			{
				msg.setCompId(latestCompIdCache.getLatestCompId(msg.getCompId()));
				// If two messages share a message id, the later one in the array wins.
				msgMap.put(Integer.valueOf(msg.getMsgId()), msg);
			}
			messageMap.put(startComp, msgMap);
		}
	}

	protected synchronized void setMessage(String[] ancestorIds, String viewId, MessageCacheData[] msgs)
	{
		if ((ancestorIds != null) && (viewId != null) && ((messageMap.get(viewId)) == null))
		{
			LatestCompIdCache latestCompIdCache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
			for (MessageCacheData element : msgs)
			{
				element.setCompId(latestCompIdCache.getLatestCompId(element.getCompId()));
			}

			HashMap<Integer, MessageCacheData> ancestorMap = null;
			// Ancestors are tried in array order and the first one already cached becomes the
			// base; if none is cached nothing is stored for the view, although the component ids
			// in msgs have already been rewritten.
			for (String ancestorId : ancestorIds)
			{
				ancestorMap = messageMap.get(ancestorId);
				if (ancestorMap != null)
				{
					break;
				}
			}
			if (ancestorMap != null)
			{
				HashMap<Integer, MessageCacheData> viewMap = new HashMap<Integer, MessageCacheData>();
				try
				{
					Iterator<MessageCacheData> iter = ancestorMap.values().iterator();
					while (iter.hasNext())
					{
						MessageCacheData msg = (iter.next());
						// Cloned so the view's map shares no entries with the ancestor's map.
						viewMap.put(Integer.valueOf(msg.getMsgId()), (MessageCacheData) msg.clone());
					}
				}
				catch (CloneNotSupportedException e)
				{
					throw new RuntimeException(e);
				}

				// The view's own messages go in last and override inherited ones with the same id;
				// for example, ancestor {1,2} and view {2,3} give 1 from the ancestor and 2 and 3
				// from the view.
				for (MessageCacheData element : msgs)
				{
					viewMap.put(Integer.valueOf(element.getMsgId()), element);
				}
				messageMap.put(viewId, viewMap);
			}
		}
	}

	public void printMessageList(String viewId)
	{
		HashMap<Integer, MessageCacheData> msgMap = messageMap.get(viewId);
		if (msgMap != null)
		{
			Iterator<MessageCacheData> iter = msgMap.values().iterator();
			while (iter.hasNext())
			{
				MessageCacheData result = iter.next();

				// Message ids are logged one-based, so id 0 shows as number 1.
				logger.debug("Message number {}: {}", (result.getMsgId() + 1), result.getCompId());
			}
		}
	}
}
