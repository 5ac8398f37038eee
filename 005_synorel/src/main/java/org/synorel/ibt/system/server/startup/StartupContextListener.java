/*
 * A servlet context listener that runs a fixed list of initializers, starting each one when the
 * web context comes up and shutting each one down when it goes away.
 */
package org.synorel.ibt.system.server.startup;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class StartupContextListener implements ServletContextListener {

	/**
	 * List order is the call order: logging first, so the later initializers can log, then system
	 * startup, then package loading.
	 */
	private final List<StartupInitializer> initializers = new ArrayList<StartupInitializer>() {{
		add(new LogbackInitializer());
		add(new SystemStartupInitializer());
		add(new PackageLoadInitializer());
	}};
	
	/**
	 * Shutdown runs in the same order as startup, not reversed, so logback is stopped before the
	 * other initializers shut down.
	 */
	public void contextDestroyed(ServletContextEvent event) {
		System.out.println("----- ServletContextListener.ContextDestroyed()");
		for (StartupInitializer initializer : initializers) {
			System.out.println("----- Calling shutdown on: "+ initializer.getClass().getCanonicalName());
			initializer.shutdown();
		}
	}

	public void contextInitialized(ServletContextEvent event) {
		System.out.println("----- ServletContextListener.ContextInitialized()");
		for (StartupInitializer initializer : initializers) {
			System.out.println("----- Calling startup on: "+ initializer.getClass().getCanonicalName());
			initializer.startup();
		}
	}
}
