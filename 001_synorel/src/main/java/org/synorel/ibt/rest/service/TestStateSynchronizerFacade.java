/*
 * Keeps heartbeat records by id in a static in-memory map and serves them as JSON: GET lists all
 * of them or one by id, and PUT adds or replaces one by id.
 */
package org.synorel.ibt.rest.service;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.synorel.ibt.rest.data.HeartBeat;

@Path("/teststate")
public class TestStateSynchronizerFacade {
	
	/**
	 * Static, so every request sees the same map; the anonymous subclass seeds ids "1" and "2"
	 * when the class loads.
	 */
	private static final Map<String, HeartBeat> idToHeartbeat = new ConcurrentHashMap<String, HeartBeat>(){{ // in-memory store
		put("1", new HeartBeat("1", "good"));
		put("2", new HeartBeat("2", "bad"));
	}};
	
	@GET
	@Path("/heartbeats")
	@Produces("application/json")
	public Collection<HeartBeat> getHeartBeat()
	{
		return idToHeartbeat.values();
	}

	@GET
	@Path("/heartbeat/{id}")
	@Produces("application/json")
	public HeartBeat getHeartBeat(@PathParam("id") String id)
	{
		// An unknown id returns null.
		return idToHeartbeat.get(id);
	}
	
	@PUT
	@Path("/heartbeats")
	@Consumes("application/json")
	public void setHeartBeat(HeartBeat heartBeat)
    {
		idToHeartbeat.put(heartBeat.getId(), heartBeat);
    }
}
