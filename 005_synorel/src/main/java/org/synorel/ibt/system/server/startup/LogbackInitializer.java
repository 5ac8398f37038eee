/*
 * Replaces the logback configuration with the ibt-logging.xml resource when the server starts, and
 * stops the logger context when it shuts down.
 */
package org.synorel.ibt.system.server.startup;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import org.slf4j.LoggerFactory;

public class LogbackInitializer implements StartupInitializer {

  public void startup() {
    // assume SLF4J is bound to logback in the current environment
    LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
    try {
      JoranConfigurator configurator = new JoranConfigurator();
      configurator.setContext(lc);
      // Reset drops the loggers and appenders configured earlier, so only the settings in
      // ibt-logging.xml apply afterwards.
      lc.reset();

      configurator.doConfigure(Thread.currentThread().getContextClassLoader()
          .getResourceAsStream("ibt-logging.xml"));
    } catch (JoranException je) {
      je.printStackTrace();
      // StatusPrinter will handle this
    }
    // A failed doConfigure is only printed, so this status dump is where configuration errors and
    // warnings show up; it prints nothing on a clean load.
    StatusPrinter.printInCaseOfErrorsOrWarnings(lc);
    lc.getLogger(LogbackInitializer.class).debug("Logback Initialization Complete");
  }

  public void shutdown() {
    LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
    // Stopping the shared context ends logging for everything bound to it, so it must be the last
    // use of logging.
    lc.stop();
  }
}
