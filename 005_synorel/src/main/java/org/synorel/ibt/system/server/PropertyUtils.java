/*
 * Copies per-node override entries into a Properties object and writes property sets to disk for
 * inspection. Override keys have the form node.key; the node prefix is stripped and the value set
 * on the target, so later files and nodes replace earlier ones. Dumps go either to plain text
 * files, alongside the JVM system properties, or to HTML tables with edit fields and Set buttons.
 * I/O failures are printed, not thrown.
 */
package org.synorel.ibt.system.server;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyUtils {
	private static final Logger logger = LoggerFactory
			.getLogger(PropertyUtils.class);
	
	/**
	 * For every key in the file that matches nodeToOverride plus a dot, sets the rest of the key
	 * in props: node srv1 and entry srv1.db.url=x set db.url to x. The node is used as a regular
	 * expression. A missing file leaves props unchanged.
	 */
	public static void loadOverrideProperties(String nodeToOverride, Properties props,
			String pathName) {
		Properties additionalProps = new Properties();
		try {
			File propFile = new File(pathName);
			if(propFile.exists()){
				additionalProps.load((new FileInputStream(propFile)));
			}else{
				return;
			}
			
			String fileName = "";
			for (Map.Entry<Object, Object> additionalEntry: additionalProps.entrySet()){
				if(additionalEntry.getKey().toString().matches(nodeToOverride+"\\..*")){
					fileName = additionalEntry.getKey().toString().replaceFirst(nodeToOverride+"\\.", "");
					logger.info("Overriding the property value of '{}' for the overriding key '{}' with the value '{}'",fileName, nodeToOverride, additionalEntry.getValue().toString());
					props.setProperty(fileName, additionalEntry.getValue().toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Files form the outer loop, so paths [a, b] with nodes [n1, n2] run a/n1, a/n2, b/n1, b/n2,
	 * and a key set by b under n2 wins.
	 */
	public static void loadOverrideProperties(List<String> nodesToOverride, Properties props,
			List<String> pathNames) {
		for(String pathName : pathNames){
			for(String node: nodesToOverride){
				loadOverrideProperties(node, props, pathName);
			}
			
		}
	}

	/**
	 * Each set is written to dirPath plus the name at the same list position plus _dump.txt, with
	 * that name as the header comment. dirPath needs a trailing separator because it is joined
	 * directly to the file name.
	 */
	public static void dumpProperties(List<Properties> propList,
			List<String> list, String dirPath) {
		try {
			File file = new File(dirPath);

			file.mkdir();
			for (Properties prop : propList) {
				logger.debug(list.get(propList.indexOf(prop)));
				prop.store(
						new FileOutputStream(new File(dirPath + list.get(propList.indexOf(prop))
								+ "_dump.txt")), list.get(propList.indexOf(prop)));

			}

			// System properties follow as key : value lines in system_props_dump.txt.
			Properties props = System.getProperties();

			Enumeration e = props.propertyNames();
			FileOutputStream fos = new FileOutputStream(new File(dirPath
					+ "system_props_dump.txt"));

			try {
				while (e.hasMoreElements()) {
					Object key = e.nextElement();

					fos.write((key + " : " + props.getProperty((String) key) + "\n").getBytes());
				}

				fos.flush();
				fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each of the given properties as an HTML table into a file named
	 * after the JBoss server in the given directory.
	 */
	public static void dumpPropertiesHtml(List<Properties> propList,
			List<String> list, String dirPath) {
		BufferedWriter bw = null;
		File file = null;
		try {
			file = new File(dirPath);

			file.mkdir();

			FileWriter fw = new FileWriter(dirPath
					+ System.getProperty("jboss.server.name") + ".txt");
			bw = new BufferedWriter(fw);

		} catch (IOException e) {
			e.printStackTrace();
		}
		for (Properties prop : propList) {
			logger.debug(list.get(propList.indexOf(prop)));
			writePropertiesTable(prop, bw);
		}

		try {
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys are sorted and must be Strings. Counter i is pre-incremented when naming the edit field
	 * and reused by that row's Set button, so the first key gets field1 and its button reads
	 * document.ControlForm.field1.
	 */
	static void writePropertiesTable(Properties props, BufferedWriter bw) {
		int i = 0;
		try {
			Object[] arr = props.keySet().toArray();

			Arrays.sort(arr);

			bw.write("<TABLE BGCOLOR=#CCCCFF WIDTH=60% BORDER=1>\n");
			bw.write("<TH BGCOLOR=#8888FF><B>" + "Property"
					+ "</B></TH>\n");
			bw.write("<TH BGCOLOR=#8888FF><B>" + "Current Value"
					+ "</B></TH>\n");
			bw.write("<TH BGCOLOR=#8888FF><B>" + "New Value" + "</B></TH>\n");
			bw.write("<TH BGCOLOR=#8888FF><B>" + "Action" + "</B></TH>\n");
			for (Object key : arr) {
				String value = props.getProperty((String) key);
				// getProperty yields null for non-String values; two spaces keep the cell
				// non-empty.
				if (value == null) {
					value = "  ";
				}
				// Values containing lowercase select get text areas instead of a one-line input.
				if (value.indexOf("select") == -1) {
					bw.write("<TR><TD>"
							+ key
							+ "</TD><TD>"
							+ value
							+ "</TD><TD><INPUT TYPE=TEXT COLS=15 NAME=\"field"
							+ ++i + "\" VALUE='" + value + "'></INPUT></TD>\n");
				} else {
					bw.write("<TR><TD>" + key
							+ "</TD><TD><TEXTAREA ROWS=3 COLS=30>" + value
							+ "</TEXTAREA></TD>"
							+ "<TD><TEXTAREA COLS=30 ROWS=3 NAME=\"field" + ++i
							+ "\" >" + value + "</TEXTAREA></TD>\n");
				}
				bw
						.write("<TD><CENTER><INPUT TYPE=BUTTON VALUE=Set onClick=\"javascript:submitChange('"
								+ key
								+ "',"
								+ "document.ControlForm.field"
								+ i
								+ ".value);\" ></CENTER></TD></TR>\n");

			}

			bw.write("</TABLE><BR>\n");

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
