/*
 * Resolves external XML entities such as DTDs by keeping only the last path segment of the system
 * ID, lowercasing it, and loading that name as a class-path resource. When no such resource
 * exists, it reads the same name through the DataResolver passed to the constructor. Each returned
 * InputSource gets the working directory as its system ID.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.InputStream;

import org.synorel.iset.instructionset.DataResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ETSEntityResolver implements EntityResolver { //EntityResolver parses XML input and opens the DTD files
	/**for resolving resources in harness*/

	private DataResolver dataResolver;
	private static final Logger LOG = LoggerFactory
	.getLogger(ETSEntityResolver.class);

	/**
	 * Uses this class's own loader, or the system loader when getClassLoader() returns null
	 * because the bootstrap loader loaded the class.
	 */
	public InputStream getResourceAsStream(String name) {

		ClassLoader classLoader = this.getClass().getClassLoader();

		if (classLoader == null) {
			return ClassLoader.getSystemResourceAsStream(name);
		} else {
			return classLoader.getResourceAsStream(name);
		}
	}

	public ETSEntityResolver(DataResolver dataResolver) {
		this.dataResolver = dataResolver;
	}

	public ETSEntityResolver() {
	}

	public InputSource resolveEntity (String publicId, String systemId) {
		InputSource source;
		int i;
		//pull relative dtd filename out of entire systemID
		char[] ca = systemId.toCharArray();
		i = ca.length - 1;

		// Scans backward to the last forward or back slash. With no slash, i ends at -1 and the
		// whole ID is kept. Example: "file:/c:/dtd/Item.DTD" gives "Item.DTD", then "item.dtd".
		while (i > -1 && ca[i] != '/' && ca[i] != '\\') {
			i = i - 1;
		}
		String relativeFileName = systemId.substring(i + 1, ca.length);
		relativeFileName = relativeFileName.toLowerCase(); //necessary to by-pass Windows OS filename case-insensitiveness


		try {

			ClassLoader classLoader = this.getClass().getClassLoader();

			if (classLoader == null) {
				source = new InputSource(ClassLoader.getSystemResourceAsStream(relativeFileName));
			} else {
				source = new InputSource(classLoader.getResourceAsStream(relativeFileName));
			}
			// A missing resource gives a null byte stream. Throwing here sends control to the
			// catch block, which falls back to the DataResolver.
			if (source.getByteStream() == null) {
				throw new IllegalStateException("resource not found: " + relativeFileName);
			}

			source.setSystemId(System.getProperty("user.dir"));

			return source;
		} catch (Exception e) {
			LOG.error("resource not in jar file");
			//file is in harness project
			source = new InputSource(dataResolver.getData(relativeFileName));
			source.setSystemId(System.getProperty("user.dir"));
			return source;
		}
	}





}
