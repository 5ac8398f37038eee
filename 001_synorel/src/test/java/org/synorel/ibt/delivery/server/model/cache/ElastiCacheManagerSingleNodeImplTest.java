package org.synorel.ibt.delivery.server.model.cache;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.config.ConfigParamCache;

/**
 * With the cache flag on, the manager connects to the Redis server named in the "elastic.cache"
 * settings and reads the package's loaded flag from it. A small stand-in server answers the
 * commands.
 */
class ElastiCacheManagerSingleNodeImplTest {

    @AfterEach
    void noServerSettings() throws Exception {
        System.clearProperty("jboss.server.name");
        Field instance = ConfigParamCache.class.getDeclaredField("uniqueInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    void theConfiguredServerIsUsed() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread redis = new Thread(() -> answer(server));
            redis.setDaemon(true);
            redis.start();

            System.setProperty("jboss.server.name", "test_8001");
            Map<String, String> params = new HashMap<>();
            params.put("package", "true");
            params.put("redis.cluster-wr.server", "redis://127.0.0.1:" + server.getLocalPort());
            ConfigParamCache.getInstance().getConfigGroupMap().put("elastic.cache", params);

            ElastiCacheManagerSingleNodeImpl manager = new ElastiCacheManagerSingleNodeImpl();
            try {
                assertTrue(manager.isPackageECached("PKG", "1"));
            } finally {
                manager.close();
            }
        }
    }

    /** Answers each command: HELLO is unknown (so RESP2 is used), HGET gives "TRUE", others OK. */
    private static void answer(ServerSocket server) {
        try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String line;
            while ((line = readLine(in)) != null) {
                int count = Integer.parseInt(line.substring(1));
                String command = null;
                for (int i = 0; i < count; i++) {
                    byte[] arg = new byte[Integer.parseInt(readLine(in).substring(1))];
                    in.readFully(arg);
                    readLine(in);
                    if (command == null) {
                        command = new String(arg, StandardCharsets.US_ASCII).toUpperCase();
                    }
                }
                if ("HELLO".equals(command)) {
                    out.write("-ERR unknown command 'HELLO'\r\n".getBytes(StandardCharsets.US_ASCII));
                } else if ("HGET".equals(command)) {
                    ByteArrayOutputStream value = new ByteArrayOutputStream();
                    try (ObjectOutputStream object = new ObjectOutputStream(value)) {
                        object.writeObject("TRUE");
                    }
                    out.write(("$" + value.size() + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(value.toByteArray());
                    out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                } else {
                    out.write("+OK\r\n".getBytes(StandardCharsets.US_ASCII));
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                return null;
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
