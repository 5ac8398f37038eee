/*
 * Declares a contract that returns an input stream of data for a given URI string.
 */
package org.synorel.ibt2.iviewer;

import java.io.InputStream;

public interface DataResolverIViewer {
	public abstract InputStream getData(String uri);
}
