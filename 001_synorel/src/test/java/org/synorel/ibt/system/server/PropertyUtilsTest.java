package org.synorel.ibt.system.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server start lays the override files over server.properties: keys prefixed by mode, host and
 * instance name, the instance winning over the host and the mode, the machine file over the plain one.
 */
class PropertyUtilsTest {

    @TempDir
    Path dir;

    @Test
    void laterNodesAndLaterFilesWin() throws Exception {
        Path override = Files.write(dir.resolve("server.override.properties"), Arrays.asList(
                "localhost_8180.port=8180", "dev.port=7001", "localhost.port=7002",
                "dev.mode=dev", "dev.id=override", "other.id=other"));
        Path machine = Files.write(dir.resolve("server.machine.override.properties"), Arrays.asList("dev.id=machine"));
        Properties props = new Properties();
        props.setProperty("port", "8080");
        props.setProperty("mode", "none");

        PropertyUtils.loadOverrideProperties(Arrays.asList("dev", "localhost", "localhost_8180"), props,
                Arrays.asList(override.toString(), machine.toString(), dir.resolve("missing").toString()));

        assertEquals("8180", props.getProperty("port"));
        assertEquals("dev", props.getProperty("mode"));
        assertEquals("machine", props.getProperty("id"));
        assertEquals(3, props.size());
    }
}
