/*
 * Keeps per-item state objects keyed by string id in a map; setState accepts only Serializable
 * values and refuses an id already present, so replacing a value needs removeState first, while
 * getState returns null for an unknown id.
 */
package org.synorel.iset.common;

import java.io.NotSerializableException;
import java.io.Serializable;
import java.util.HashMap;

public class ISETItemState implements Serializable {
	
	private HashMap<String, Object> stateMap = new HashMap<String, Object>();
	
	public Object getState(String id)
	{
		return stateMap.get(id);
	}
	
	public void setState(String id, Object state) throws NotSerializableException
	{
		if (!(state instanceof Serializable))
			throw new NotSerializableException("Object must be serializable");
		
		if ((stateMap.containsKey(id)))
			throw new RuntimeException("Object with id = " + id + "already exists");
		
		stateMap.put(id, state);
	}
	
	public void removeState(String id)
	{
		stateMap.remove(id);
	}
}
