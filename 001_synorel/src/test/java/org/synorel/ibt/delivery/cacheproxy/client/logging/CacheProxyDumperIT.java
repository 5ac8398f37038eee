package org.synorel.ibt.delivery.cacheproxy.client.logging;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyServiceClient;
import org.synorel.ibt.delivery.client.collector.Dumper;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.plugin.client.Progress;

/**
 * A cache proxy's log dump goes by its dumper to the collector servlet of the settings the server sends the cache
 * proxy when it authenticates.
 */
class CacheProxyDumperIT {

    private static final String SERVER = System.getProperty("ibt.server.url", "http://localhost:8080");

    @Test
    void theCacheProxyDumperFlushesToTheCollectorServletOfTheServerSettings(@TempDir Path dir) throws Exception {
        Call call = (Call) new Service().createCall();
        call.setTargetEndpointAddress(SERVER + "/ibt/services/prometric/CacheProxyTokenService");
        call.setOperationName(new QName("http://prometric.services.external.ibt.synorel.org/", "getCPToken"));
        call.setSOAPActionURI("");
        call.setOperationStyle("wrapped");
        call.setOperationUse("literal");
        for (String name : new String[] { "cacheProxyId", "siteCode", "labCode" }) {
            call.addParameter(new QName("", name), XMLType.XSD_STRING, ParameterMode.IN);
        }
        call.setReturnType(XMLType.XSD_STRING);
        String token = (String) call.invoke(new Object[] { "CPDUMP", "LOCAL01", "1" });

        HashMap<String, String> versionMap = new HashMap<String, String>();
        versionMap.put("system.version", "1");
        List<Object> payload = new CacheProxyServiceClient(SERVER + "/ibt")
                .authenticateAndGetSiteAttributes(token, versionMap, Boolean.FALSE, Integer.valueOf(0));
        CacheProxyConfiguration.addPostAuthenticationProperties((Properties) payload.get(0));

        AtomicBoolean flushed = new AtomicBoolean();
        Progress progress = (Progress) Proxy.newProxyInstance(Progress.class.getClassLoader(),
                new Class<?>[] { Progress.class }, (p, method, args) -> {
                    if (method.getName().equals("ended")) {
                        flushed.set((Boolean) args[0]);
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        File log = Files.writeString(dir.resolve("cacheproxy.log"), "cache proxy dump test line\n").toFile();
        Dumper.setSingletonClassName(DumperImplCacheProxy.class.getName());
        Dumper.flush(Payload.create(new File[] { log }, null), progress);
        Dumper.getFlushThread().join(60000);
        assertTrue(flushed.get());
    }
}
