/*
 * Builds, for each JNLP client type, a map from the JarName attribute in each listed jar's
 * manifest to a version string "major.minor" taken from the MajorIBTVersion and MinorIBTVersion
 * attributes. createJarMaps picks the reader per client: when deployments/ibt.ear under
 * jboss.server.base.dir is an exploded directory, jars are read from ibt.war inside it. Otherwise
 * the ear archive is mounted with JBoss VFS and each jar is mounted inside it. A jar missing any
 * of the three attributes aborts the whole build with a RuntimeException.
 */
package org.synorel.ibt.delivery.server.utility;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.synorel.ibt.delivery.common.serverdata.JarVersionData;
import org.jboss.vfs.TempFileProvider;
import org.jboss.vfs.VFS;
import org.jboss.vfs.VirtualFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarVersionUtility {

	private static final Logger Log = LoggerFactory
			.getLogger(JarVersionUtility.class);

	/**
	 * Each entry becomes a key of the outer map returned by createJarMaps, paired with the jar
	 * list configured for that client.
	 */
	public static String jnlpClients[] = { JarVersionData.CP,
			JarVersionData.ADMIN_STATION, JarVersionData.WORK_STATION,
			JarVersionData.CLIENT };

	public static HashMap<String, HashMap<String, String>> createJarMaps() {
		HashMap<String, HashMap<String, String>> jnlpJarMaps;
		jnlpJarMaps = new HashMap<String, HashMap<String, String>>();
		for (String client : jnlpClients) {
			Set<String> jars = ServerProperties.getJNLPJarList(client);
			File earFile = new File(System.getProperty("jboss.server.base.dir")
					+ File.separator + "deployments" + File.separator
					+ "ibt.ear");
			HashMap<String, String> map = new HashMap<String, String>();
			// isDirectory is false for a packed archive and also for a missing path, so a missing
			// ear takes the archive branch and fails there with a RuntimeException.
			if (earFile.isDirectory()) {
				map = buildJarVesionMap(jars, "local");
			} else {
				map = buildJarVesionMap(jars);
			}
			jnlpJarMaps.put(client, map);
		}
		return jnlpJarMaps;
	}

	public static HashMap<String, String> buildJarVesionMap(Set<String> jars,
			String local) {
		HashMap<String, String> jarMap = new HashMap<String, String>();
		try {
			String location = System.getProperty("jboss.server.base.dir")
					+ File.separator + "deployments" + File.separator
					+ "ibt.ear" + File.separator + "ibt.war";
			for (String jar : jars) {

				Log.info("JarVersionUtility: Processing Jar:" + jar);
				String manLoc = "META-INF/MANIFEST.MF";
				VirtualFile homeDir = VFS.getChild(location);
				VirtualFile archive = homeDir.getChild(jar);
				TempFileProvider provider = TempFileProvider.create("tmp",
						Executors.newScheduledThreadPool(2));
				// Mounting the jar over its own VirtualFile exposes its entries as children, so
				// the manifest can be opened by path; the handle is closed once the manifest has
				// been read.
				Closeable handle = VFS.mountZip(archive, archive, provider);
				VirtualFile manifestFile = archive.getChild(manLoc);
				Manifest manifest = new Manifest(manifestFile.openStream());
				Attributes attr = manifest.getMainAttributes();
				String majorVersion = attr.getValue("MajorIBTVersion");
				String minorVersion = attr.getValue("MinorIBTVersion");
				String jarName = attr.getValue("JarName");

				// A missing or blank value fails, e.g. major "2" with minor "" throws for that jar
				// and stops processing of the rest.
				if (jarName == null
						|| jarName.trim().isEmpty()
						|| majorVersion == null
						|| majorVersion.trim().equals("")
						|| minorVersion == null
						|| minorVersion.trim().equals("")) {
					Log.error(
							"No sufficient version information in the jar for {}:jarName:{}, majorVersion:{},minorVersion:{}",
							jar, jarName, majorVersion, minorVersion);
					throw new RuntimeException(
							"No sufficient version information in the manifest for jar:"
									+ jar);
				}
				Log.debug("Server-side jar entry [{}, {}.{}]", jarName,
						majorVersion, minorVersion);
				// The key comes from the manifest, not from the listed file name, so two jars
				// declaring the same JarName leave only the later one. Example: JarName "core",
				// major "3", minor "14" stores "core" -> "3.14".
				jarMap.put(jarName, majorVersion + "." + minorVersion);
				// Close the handles now
				handle.close();

			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			// Every failure, including the validation error above, leaves here as a
			// RuntimeException carrying only the message text.
			throw new RuntimeException(e.getMessage());
		}
		return jarMap;
	}

	public static HashMap<String, String> buildJarVesionMap(Set<String> jars) {
		HashMap<String, String> jarMap = new HashMap<String, String>();
		Closeable earHandle = null;
		try {
			String location = System.getProperty("jboss.server.base.dir")
					+ File.separator + "deployments";
			VirtualFile homeDir = VFS.getChild(location);
			VirtualFile earVF = homeDir.getChild("ibt.ear");
			earVF.isDirectory();
			TempFileProvider provider = TempFileProvider.create("tmp",
					Executors.newScheduledThreadPool(2));
			// Mounts the ear so ibt.war and its jars can be reached as ordinary VFS children.
			earHandle = VFS.mountZip(earVF, earVF, provider);
			Log.info("earHandle={}", earHandle);
			String warLocation = "ibt.war";
			VirtualFile warVF = earVF.getChild(warLocation);
			for (String jar : jars) {
				Log.info("JarVersionUtility: Processing Jar:" + jar);
				VirtualFile jarVF = warVF.getChild(jar);
				// Nested mount of a jar inside the mounted ear, reusing the same temp-file
				// provider.
				Closeable jarHandle = VFS.mountZip(jarVF, jarVF, provider);
				Log.info("jarHandle={}", jarHandle);
				String manLoc = "META-INF/MANIFEST.MF";
				VirtualFile manifestFile = jarVF.getChild(manLoc);
				Manifest manifest = new Manifest(manifestFile.openStream());
				Attributes attr = manifest.getMainAttributes();
				String majorVersion = attr.getValue("MajorIBTVersion");
				String minorVersion = attr.getValue("MinorIBTVersion");
				String jarName = attr.getValue("JarName");

				if (jarName == null
						|| jarName.trim().isEmpty()
						|| majorVersion == null
						|| majorVersion.trim().equals("")
						|| minorVersion == null
						|| minorVersion.trim().equals("")) {
					Log.error(
							"No sufficient version information in the jar for {}:jarName:{}, majorVersion:{},minorVersion:{}",
							jar, jarName, majorVersion, minorVersion);
					throw new RuntimeException(
							"No sufficient version information in the manifest for jar:"
									+ jar);
				}
				Log.debug("Server-side jar entry [{}, {}.{}]", jarName,
						majorVersion, minorVersion);
				jarMap.put(jarName, majorVersion + "." + minorVersion);
				// Close the handles now
				jarHandle.close();
			}
		} catch (Exception e) {
			Log.error("Error while building the JAR Version Map", e);
			throw new RuntimeException(e.getMessage());
		}

		try {
			// Reached only when every jar was read; the ear mount is closed after all jar mounts
			// have been closed.
			earHandle.close();
		} catch (IOException e) {
			Log.error(e.getMessage());
			throw new RuntimeException(e.getMessage());
		}

		return jarMap;
	}

}
