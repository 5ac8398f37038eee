package org.synorel.ibt.utilities.common.paramdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

class URLDataTest {

    @Test
    void urlWithoutPortResolvesItsHost() throws Exception {
        URLData data = new URLData("http://localhost/ibt");
        assertEquals("http://" + InetAddress.getByName("localhost").getHostAddress() + "/ibt", data.getPrimaryIPURL());
    }
}
