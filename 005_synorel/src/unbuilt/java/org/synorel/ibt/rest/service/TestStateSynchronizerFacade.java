/*
 * Serves test-state heartbeats over JAX-RS under /teststate, as JSON. A GET on /heartbeats lists
 * every stored heartbeat, and a GET with an id returns one of them. A PUT on /heartbeats stores a
 * heartbeat under its own id, replacing any earlier one. All requests share one static concurrent
 * map.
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
     * The map is seeded with ids 1 and 2 when the class loads.
     */
    private final static Map<String, HeartBeat> heartBeats = new ConcurrentHashMap<String, HeartBeat>() {{
        put("1", new HeartBeat("1", "good"));
        put("2", new HeartBeat("2", "bad"));
        }};

    @GET
    @Path("/heartbeats")
    @Produces("application/json")
    public Collection<HeartBeat> getHeartBeat() {
        return heartBeats.values();
    }

    @GET
    @Path("/heartbeat/{id}")
    @Produces("application/json")
    public HeartBeat getHeartBeat(@PathParam("id") String id_) {
        // An unknown id returns null.
        return heartBeats.get(id_);
    }

    @PUT
    @Path("/heartbeats")
    @Consumes("application/json")
    public void setHeartBeat(HeartBeat msg) {
        // ConcurrentHashMap rejects a null key, so a message without an id throws here.
        heartBeats.put(msg.getId(), msg);
    }
}
