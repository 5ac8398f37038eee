/*
 * Keeps a snapshot of grouped dependency data for one package and gives it to the client when a
 * start instruction arrives. The constructor copies the supplied map and logs every group key,
 * component ID and display ID it holds. processInstruction checks the instruction type: types 2004
 * and 2010 get a one-element reply built from the stored map, and every other type gets null. The
 * method is synchronized, so concurrent callers take turns.
 */
package org.synorel.ibt.delivery.server.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.DisplayComp;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CacheDependencyList;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CandidateCacheManager implements Serializable
{

	private static final Logger logger = LoggerFactory.getLogger(CandidateCacheManager.class);

	public static final Integer MESSAGE_GROUP = new Integer(100);

	public static final Integer HELP_GROUP = new Integer(101);

	public static final Integer STATE_ITEM_GROUP = new Integer(102);

	public static final Integer OTHER_COMP_GROUP = new Integer(103);

	public static final int FETCH_LIST = 1;

	public static final int PURGE_LIST = 2;
	
	private String pkgID;

	/**
	 * Keys are group keys and values are ArrayLists of DependencyData, as the constructor's casts
	 * require.
	 */
	private HashMap items;
	
	public CandidateCacheManager(String pkgID, HashMap items)
	{
		this.pkgID = pkgID;
		// HashMap.clone is shallow: puts or removes on the caller's map later do not reach this
		// copy, but the lists inside are still shared with it.
		this.items = (HashMap) items.clone();
		
		Set keyCol = items.keySet();
		Iterator itr = keyCol.iterator();
		while (itr.hasNext())
		{
			Object key = itr.next();
			logger.debug("CandidateCacheManager:GROUP {}", key);
			// Every value must be an ArrayList of DependencyData whose getDisplayData is non-null,
			// or the constructor throws. The cloned list is only walked for logging and is never
			// stored.
			ArrayList list = (ArrayList) items.get(key);
			list = (ArrayList) list.clone();
			for (int i = 0; i < list.size(); i++)
			{
				DependencyData comp = (DependencyData) list.get(i);
				logger.debug("CandidateCacheManager:component ID = {}", comp.getCompId());
				DisplayComp[] displayComps = comp.getDisplayData();
				for (int j = 0; j < displayComps.length; j++)
				{
					logger.debug("CandidateCacheManager:display ID = {} ", displayComps[j].getCompId());
				}
			}	
		}
	}

	// on client start, returns the cached dependency list; otherwise null
	public synchronized ClientInstruction[] processInstruction(ServerInstruction inst)
	{
		ClientInstruction[] res = null;
		ServerInstruction si = inst;
		if (si != null)
		{
			switch (si.getType())
			{

			// The empty block has no break, so type 2004 falls through and gets the same reply as
			// 2010.
			case 2004:
			{
			}
			case 2010:
			{

				logger.debug("CandidateCacheManager:Process Instruction CLIENT_STARTED");

				res = new ClientInstruction[1];

				res[0] = new CacheDependencyList(this.items);

				logger.debug("CandidateCacheManager:Process Instruction CLIENT_STARTED END");
				break;
			}

			default:
			{
				break;
			}
			}//end-switch
		}//end-if
		else
		{
			logger.debug("CandidateCacheManager:Process Instruction CACHED_COMPONENTS null instruction");
		}
		// res is still null here for a null instruction or any type other than 2004 and 2010.
		return res;
	}//end-processInstruction()

}
