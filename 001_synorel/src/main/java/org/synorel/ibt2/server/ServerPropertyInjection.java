/*
 * Contract for components that ServerPropertyInjector configures from Properties.
 */
package org.synorel.ibt2.server;

import java.util.Properties;

public interface ServerPropertyInjection {

	void inject(Properties properties);

	void readProperties();

	void validateProperties();
}
