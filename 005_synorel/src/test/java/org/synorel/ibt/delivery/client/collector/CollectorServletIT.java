package org.synorel.ibt.delivery.client.collector;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.plugin.client.Progress;

/**
 * A client log dump goes by the client's dumper to the collector servlet named in the client settings the server
 * hands out (the client copies them into its system properties).
 */
class CollectorServletIT {

    private static final String KEY = "ibt.collector.servlet.url";

    @Test
    void theClientDumperFlushesToTheCollectorServletOfTheServerSettings(@TempDir Path dir) throws Exception {
        String settings = ClientBuilder.newClient()
                .target(System.getProperty("ibt.server.url", "http://localhost:8080") + "/rs/clientproperties/propertykey/" + KEY)
                .request(MediaType.APPLICATION_JSON).post(Entity.text("")).readEntity(String.class);
        System.setProperty(KEY, new JSONObject(settings).getString(KEY));

        AtomicBoolean flushed = new AtomicBoolean();
        Progress progress = (Progress) Proxy.newProxyInstance(Progress.class.getClassLoader(),
                new Class<?>[] { Progress.class }, (p, method, args) -> {
                    if (method.getName().equals("ended")) {
                        flushed.set((Boolean) args[0]);
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        File log = Files.writeString(dir.resolve("client.log"), "collector test log line\n").toFile();
        Dumper.resetSingleton();
        Dumper.flush(Payload.create(new File[] { log }, null), progress);
        Dumper.getFlushThread().join(60000);
        assertTrue(flushed.get());
    }
}
