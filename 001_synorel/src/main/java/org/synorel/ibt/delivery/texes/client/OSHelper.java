package org.synorel.ibt.delivery.texes.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Operating system helpers: reading the Windows registry.
 */
public class OSHelper {

	/**
	 * Reads a string value of a registry key with "reg query".
	 *
	 * @return the value, or null when the key has no such value
	 * @throws IOException when the registry can't be queried (e.g. not on Windows)
	 */
	public static String queryStringRegKey(String key, String valueName) throws IOException, InterruptedException {
		Process process = new ProcessBuilder("reg", "query", key, "/v", valueName).redirectErrorStream(true).start();
		String value = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				int i = line.indexOf("REG_SZ");
				if (line.trim().startsWith(valueName) && i >= 0) {
					value = line.substring(i + "REG_SZ".length()).trim();
				}
			}
		}
		process.waitFor();
		return value;
	}
}
