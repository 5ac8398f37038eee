package org.synorel.ibt.plugin.client;

import org.synorel.speech.base.TTSEngine;

/**
 * Common utility services such as error handling, logging and access to other services.
 * 
 */
public interface UtilityServices {

  /**
   * Reports an unrecoverable error, with an optional cause.
   */
  public void fatalError(String message);

  public void fatalError(String message, Throwable error);

  /**
   * Logs locally at the given level; logToServer sends a message to the server instead.
   */
  public void log(LogLevel level, String message);

  public void log(LogLevel level, String message, Throwable error);

  public void logToServer(String message);

  public ViewProperties getViewProperty();

  public AudioServices getAudioServices();

  public DumperServices getDumperServices();

  public TTSEngine getTTSEngine();
}
