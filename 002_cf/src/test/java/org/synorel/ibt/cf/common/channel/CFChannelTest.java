package org.synorel.ibt.cf.common.channel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.junit.jupiter.api.Test;

/**
 * Two channels on one multicast group: a message of JDK or project classes sent on one reaches the other's listener;
 * one that carries a class of neither is refused.
 */
class CFChannelTest {

    private static boolean waitFor(List<Object> received, Object message) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!received.contains(message) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return received.contains(message);
    }

    @Test
    void messageOfProjectClassesIsReceivedAndOtherClassIsRefused() throws Exception {
        int port;
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        List<Object> received = Collections.synchronizedList(new ArrayList<Object>());
        CFChannel receiver = new CFChannel(port, "230.0.1.1", "CFChannelTest");
        CFChannel sender = new CFChannel(port, "230.0.1.1", "CFChannelTest");
        try {
            receiver.addListener(received::add);
            // the receiver joins the group on its own thread: send until it hears one
            long end = System.currentTimeMillis() + 10000;
            while (!received.contains("discover") && System.currentTimeMillis() < end) {
                sender.send("discover");
                Thread.sleep(200);
            }
            assertTrue(received.contains("discover"));

            sender.send(ImmutablePair.of("a", "b"));
            sender.send("https://localhost:8443/ibt");
            assertTrue(waitFor(received, "https://localhost:8443/ibt"));
            assertFalse(received.contains(ImmutablePair.of("a", "b")));
        } finally {
            sender.shutdown();
            receiver.shutdown();
        }
    }
}
