package org.synorel.ibt.delivery.common.serverdata;

import java.util.HashMap;
import java.util.Map;

/**
 * The versions of the jars the server deploys for each kind of client program, by jar name (for
 * example "3.12"), used to refuse a client whose jars differ.
 */
public class JarVersionData implements ServerData {

    private static final long serialVersionUID = 1L;

    public static final String CP = "cp";
    public static final String ADMIN_STATION = "adminstation";
    public static final String WORK_STATION = "workstation";
    public static final String CLIENT = "client";

    /** client type -> jar name -> version */
    private HashMap<String, HashMap<String, String>> jarVersionMap = new HashMap<String, HashMap<String, String>>();

    public HashMap<String, HashMap<String, String>> getJarVersionMap() {
        return jarVersionMap;
    }

    public void setJarVersionMap(HashMap<String, HashMap<String, String>> jarVersionMap) {
        this.jarVersionMap = jarVersionMap;
    }

    /**
     * Compares the jar versions a client reports with those the server deploys for its type.
     *
     * @param clientType  one of CP, ADMIN_STATION, WORK_STATION and CLIENT
     * @param versionMap  jar name -> version, as reported by the client
     * @return a message naming the jars that differ, or null if all match
     */
    public String compareJarVersions(String clientType, Map<String, String> versionMap) {
        Map<String, String> serverVersions = jarVersionMap.get(clientType);
        if (serverVersions == null) {
            return null;
        }
        StringBuilder mismatches = new StringBuilder();
        for (Map.Entry<String, String> entry : serverVersions.entrySet()) {
            String clientVersion = versionMap.get(entry.getKey());
            if (clientVersion == null || !clientVersion.equals(entry.getValue())) {
                mismatches.append("\n").append(entry.getKey()).append(": server version ").append(entry.getValue())
                        .append(", client version ").append(clientVersion);
            }
        }
        return mismatches.length() == 0 ? null
                : "The " + clientType + " jar versions differ from the server's:" + mismatches;
    }
}
