/*
 * Drives a component through inject, readProperties and validateProperties, in that order, on the
 * given Properties.
 */
package org.synorel.ibt2.server;

import java.util.Properties;

public class ServerPropertyInjector {

	public static void inject(Properties properties, ServerPropertyInjection component) {
		component.inject(properties);
		component.readProperties();
		component.validateProperties();
	}
}
