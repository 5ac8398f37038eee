package org.synorel.ibt.delivery.server.controller.xmlgeneration;

/**
 * Thrown when the XML generation thread cannot be started.
 */
public class XMLGenerationThreadStartException extends Exception {

  /**
   * The message is the text shown to the caller, for example the settings of the thread already
   * running.
   */
  public XMLGenerationThreadStartException(String source, Throwable ex) {
    super(source, ex);
  }

  public XMLGenerationThreadStartException(String source) {
    super(source);
  }
}
