/*
 * Gives plugins access to client services by delegating to the application: fatal errors go to
 * ErrorHandler, logging goes to this class's logger, server logging goes to the test state
 * synchronizer, and properties and the TTS engine come from AppCentral. The audio and dumper
 * service objects are created once per instance and the same objects are returned on every call.
 */
package org.synorel.ibt.delivery.client.control;

import org.synorel.ibt.delivery.client.collector.DumperServicesImpl;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.PrintServerLogMessage;
import org.synorel.ibt.plugin.client.AudioServices;
import org.synorel.ibt.plugin.client.DumperServices;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewProperties;
import org.synorel.speech.base.TTSEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtilityServicesImpl implements UtilityServices {
   private static final Logger logger = LoggerFactory.getLogger(UtilityServicesImpl.class);
   /**
    * Built when the instance is built, so getAudioServices and getDumperServices never return a
    * different object over its lifetime.
    */
   private AudioServices audioServices = new AudioServicesImpl();
   private DumperServices dumperServices = new DumperServicesImpl();

   public UtilityServicesImpl() {
   }

   public void fatalError(String message) {
      ErrorHandler.fatalError(message);
   }

   public void fatalError(String message, Throwable throwable) {
      ErrorHandler.fatalError(message, throwable);
   }

   /**
    * Only DEBUG maps to debug; every other level, whatever its severity, is written at info.
    */
   public void log(LogLevel logLevel, String message) {
      if (logLevel == LogLevel.DEBUG) {
         logger.debug(message);
      } else {
         logger.info(message);
      }

   }

   /**
    * Uses the same level mapping as the two-argument log, with the throwable passed on to the
    * logger.
    */
   public void log(LogLevel logLevel, String message, Throwable throwable) {
      if (logLevel == LogLevel.DEBUG) {
         logger.debug(message, throwable);
      } else {
         logger.info(message, throwable);
      }

   }

   /**
    * Tags the message with the candidate id from the properties and queues it as a server
    * instruction. Without a synchronizer the message is written to the client log instead.
    */
   public void logToServer(String message) {
      if (AppCentral.getTestStateSynchronizer() != null) {
         PrintServerLogMessage psm = new PrintServerLogMessage(message);
         psm.setCandidateId(AppCentral.getProperties().getCandidateId());
         AppCentral.getTestStateSynchronizer().addServerInstruction(psm);
      } else {
         logger.info("logToServer: No server connection,logging message to client log: {}", message);
      }

   }

   public ViewProperties getViewProperty() {
      return AppCentral.getProperties();
   }

   public AudioServices getAudioServices() {
      return this.audioServices;
   }

   public DumperServices getDumperServices() {
      return this.dumperServices;
   }

   public TTSEngine getTTSEngine() {
      return AppCentral.getTTSEngine();
   }
}
