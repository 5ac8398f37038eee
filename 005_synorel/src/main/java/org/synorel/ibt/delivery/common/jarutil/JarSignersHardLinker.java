package org.synorel.ibt.delivery.common.jarutil;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Under Java Web Start the signers of the program's jars are held only weakly, so a long running
 * session can lose them and fail to load further classes. This keeps the signed jar files open
 * for the life of the program. Outside Web Start there is nothing to do.
 */
public final class JarSignersHardLinker {

    private static final Logger LOG = LoggerFactory.getLogger(JarSignersHardLinker.class);

    /** The jar files kept open. */
    private static final List<JarFile> HARD_LINKS = new ArrayList<JarFile>();

    private JarSignersHardLinker() {
    }

    /**
     * @return true if the program runs under Java Web Start
     */
    public static boolean isRunningOnWebstart() {
        return System.getProperty("javawebstart.version") != null;
    }

    /**
     * Keeps the jars of the program open when running under Web Start.
     */
    public static synchronized void go() {
        if (!isRunningOnWebstart()) {
            LOG.debug("Not running on Web Start; jar signers need no hard links");
            return;
        }
        try {
            Enumeration<URL> manifests = JarSignersHardLinker.class.getClassLoader().getResources(JarFile.MANIFEST_NAME);
            while (manifests.hasMoreElements()) {
                URLConnection conn = manifests.nextElement().openConnection();
                if (conn instanceof JarURLConnection) {
                    JarFile jar = ((JarURLConnection) conn).getJarFile();
                    HARD_LINKS.add(jar);
                    LOG.debug("Hard linked jar {}", jar.getName());
                }
            }
        } catch (Exception e) {
            LOG.warn("Unable to hard link the jar signers", e);
        }
    }

    /**
     * @return the Implementation-Version of each jar of the program, by jar file name
     */
    public static HashMap<String, String> getAllJarVersionInfo() {
        HashMap<String, String> versions = new HashMap<String, String>();
        try {
            Enumeration<URL> manifests = JarSignersHardLinker.class.getClassLoader().getResources(JarFile.MANIFEST_NAME);
            while (manifests.hasMoreElements()) {
                URLConnection conn = manifests.nextElement().openConnection();
                if (conn instanceof JarURLConnection) {
                    JarURLConnection jarConn = (JarURLConnection) conn;
                    Manifest manifest = jarConn.getManifest();
                    String version = (manifest == null) ? null
                            : manifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
                    versions.put(new File(jarConn.getJarFileURL().getPath()).getName(), version == null ? "" : version);
                }
            }
        } catch (Exception e) {
            LOG.warn("Unable to read the jar versions", e);
        }
        return versions;
    }
}
