package org.synorel.ibt.plugin.client;

/**
 * 
 * This class defines the constant log level
 *
 */
public final class LogLevel extends ConstantObject {

  private LogLevel(String name) {
    super(name);
  }

  public static final LogLevel INFO = new LogLevel("INFO");

  public static final LogLevel DEBUG = new LogLevel("DEBUG");


}
