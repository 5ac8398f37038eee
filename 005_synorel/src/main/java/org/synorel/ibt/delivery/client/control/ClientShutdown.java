/*
 * Tears down the client's services held in AppCentral, then may exit the JVM. A lock-guarded flag
 * lets only the first shutdown call per instance proceed. Each service is shut down and its
 * AppCentral slot set to null, one after another. Views, communication slots and the transition
 * controller are released only when exiting or in test mode. setTestCompleted purges the cache,
 * posts a success alert, syncs state and sends the completion instruction before calling
 * shutdownAndExit; reset clears the flags so shutdown can run again.
 */
package org.synorel.ibt.delivery.client.control;

import org.synorel.ibt.delivery.client.communication.CommunicationStatisticCollector;
import org.synorel.ibt.delivery.client.view.View;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TestCompleted;
import org.synorel.ibt.plugin.client.Service;
import org.synorel.ibt.plugin.client.ViewException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientShutdown {

  private static final Logger logger = LoggerFactory.getLogger(ClientShutdown.class);
  /**
   * Static, so every instance synchronizes on the same monitor, while the shutdownStarted flag
   * checked under it belongs to each instance.
   */
  private static final Object lock = new Object();

  private boolean testCompleted;
  private boolean shutdownStarted;
  /**
   * Starts true, is cleared by reset, and is set true again only after doShutdown finishes its
   * teardown.
   */
  private boolean ready = true;

  boolean isShutdownStarted() {
    return shutdownStarted;
  }

  boolean isReady() {
    return ready;
  }

  boolean isTestCompleted() {
    return testCompleted;
  }

  /**
   * After this, isReady reports false until a later doShutdown completes, and the started guard is
   * reopened.
   */
  void reset() {
    ready = false;
    shutdownStarted = false;
    testCompleted = false;
  }

  void shutdownAndExit() {
    doShutdown(true);
  }

  void shutdownWithoutExit() {
    doShutdown(false);
  }

  private void doShutdown(boolean exit) {
    // With no AppCentral instance nothing runs and shutdownStarted stays false.
    if (AppCentral.isInstanceNull())
      return;
    logger.info("Client shutdown starting.");
    // this is to prevent the shutdown from being called more than once
    synchronized (lock) {
      // Check and set happen together under the lock, so of concurrent callers only the first
      // continues; later ones log and return.
      if (shutdownStarted) {
        logger.debug("AppCentral shutdown called again");
        return;
      }
      shutdownStarted = true;
    }
    // the shutdown process
    logger.debug("AppCentral shutting down");
    // stop the load test client driver thread
    if (ClientProperties.isLoadTest() && AppCentral.getLoadTestDriverThread() != null)
      AppCentral.getLoadTestDriverThread().stopThread();

    // shutdown the ao controller
    logger.debug("Shutting down AO controller.");
    // shutdownService swallows failures, so the slot is still nulled and the remaining services
    // are still shut down if this one throws.
    shutdownService(AppCentral.getAOController());
    AppCentral.setAOController(null);

    // shutdown the global timer
    logger.debug("Shutting down global timer.");
    shutdownService(AppCentral.getGlobalTimer());
    AppCentral.setGlobalTimer(null);

    // shutdown the test state synchronizer
    logger.debug("Shutting down test state synchronizer.");
    shutdownService(AppCentral.getTestStateSynchronizer());
    AppCentral.setTestStateSynchronizer(null);

    // shutdown the client cache
    logger.debug("Shutting down cache.");
    shutdownService(AppCentral.getClientCache());
    AppCentral.setClientCache(null);

    logger.debug("Shutting down recorder.");
    // shutdown the Communication Statistic Collector
    logger.debug("Shutting down CommunicationStatisticCollector.");
    // The statistics collector is stopped before the communication central it sits beside is shut
    // down.
    CommunicationStatisticCollector.shutdown();
    // shutdown the communication central, controller
    logger.debug("Shutting down communication central.");
    shutdownService(AppCentral.getCommunicationCentral());
    AppCentral.setCommunicationCentral(null);

    if (AppCentral.getTestState() != null) {
      AppCentral.getTestState().destroy();
      AppCentral.setTestState(null);
    }

    // shutdown rollback handler
    AppCentral.setRollbackHandler(null);

    AppCentral.setUtilityServices(null);

    AppCentral.shutdownTTSEngine();

    // The load test driver was already told to stopThread at the start; here it is also shut down
    // as a service, again only in load tests.
    if (ClientProperties.isLoadTest() && AppCentral.getLoadTestDriverThread() != null)
      shutdownService(AppCentral.getLoadTestDriverThread());

    // shutdown views
    if (exit || AppCentral.getProperties().isTestMode()) {
      // This block runs only when exiting or in test mode; shutdownWithoutExit outside test mode
      // keeps these communication slots and the views.
      AppCentral.setStateCommunication(null);
      AppCentral.setErrorCommunication(null);
      AppCentral.setAdminAlertCommunication(null);
      AppCentral.setStatusAlertCommunication(null);
      AppCentral.setResultsCollectors(null);

      AppCentral.setDataServices(null);
      AppCentral.setClientViewService(null);
      // An open transition is ended before the controller is dropped; a ViewException is logged
      // and teardown carries on.
      if (AppCentral.getTransitionController() != null && AppCentral.getTransitionController().isTransitionState()) {
        try {
          logger.info("Ending shutdown transition");
          AppCentral.getTransitionController().endTransition();
        } catch (ViewException e) {
          logger.error("Failed to end shutdown transition");
        }
      }
      AppCentral.setTransitionController(null);

      logger.debug("Shutting down views from shutdown.");
      shutdownViews();
    }
    ready = true;
    // The JVM exits only if exit was asked for, test mode is off and the skip flag is off;
    // System.exit does not return, so the notify below is then never reached.
    if (exit && !AppCentral.getProperties().isTestMode() && !AppCentral.getProperties().isSkipClientShutdownSystemExit()) {
      logger.info("Calling System.exit(0) from shutdown");
      System.exit(0);
    } else {
      logger.info("Cleaning up.");
      // Properties and the AppCentral instance are cleared only on the exit path; without exit
      // they remain for reuse.
      if (exit) {
        AppCentral.setProperties(null);
        logger.debug("About to null the instance.");
        AppCentral.clearInstance();
      }
      System.gc();
      System.gc();
    }
    if (exit) {
      // notify the client exit object
      logger.info("Notifying client exit object.");
      AppCentral.notifyOnClientExit();
    }
  }

  /**
   * Catches Throwable, Errors included, and logs it so one failing service cannot stop the rest;
   * null services are ignored.
   */
  public static void shutdownService(Service service) {
    if (service != null) {
      try {
        service.shutdown();
      } catch (Throwable e) { // just log
        logger.warn("Failed to shutdown a service", e);
      }
    }
  }

  void shutdownViews() {
    logger.debug("Shutdown item view");
    shutdownView(AppCentral.getItemView());
    AppCentral.setItemView(null);
    logger.debug("Shutdown popup view");
    shutdownView(AppCentral.getPopupView());
    AppCentral.setPopupView(null);
    logger.debug("Shutdown view service");
    shutdownService(AppCentral.getViewService());
    AppCentral.setViewService(null);
    AppCentral.setItemController(null);
    AppCentral.setPopupController(null);
  }

  /**
   * Shuts down the view's toolbar, then item display, then container.
   */
  private void shutdownView(View view) {
    if (view != null) {
      logger.debug("Shutting down toolbar");
      shutdownService(view.getToolbar());
      logger.debug("Shutting down item display");
      shutdownService(view.getItemDisplay());
      logger.debug("Shutting down view container");
      shutdownService(view.getContainer());
    }
  }

  public void setTestCompleted() {
    logger.info("Test is completed");
    testCompleted = true;
    try {

      logger.info("Purging client cache from disk");
      AppCentral.getClientCache().purgeCacheFromDisk();

      // Alert failures are caught here so the state sync and TEST_COMPLETED are still sent.
      try {
        if ( (AppCentral.getCommunicationCentral().getStatusAlertCommunication() != null)) {
          AppCentral.getCommunicationCentral().getStatusAlertCommunication().postStatusAlert(
              StatusAlert.TEST_SUCCESS);
        }
      } catch (Exception e) {
        logger.error("Failed to send test ended status alert.", e);
      }

      // Heartbeat is synced and stopped before the completion instruction goes out.
      AppCentral.getTestStateSynchronizer().syncAndShutdownHeartbeat(false);
      logger.info("Sending TEST_COMPLETED instruction to server");
      AppCentral.getCommunicationCentral().getStateCommunication().sendState(new TestCompleted());
      AppCentral.resetFlag(true);
    } catch (Exception e) {
      // Any other failure in the completion steps, including a null service, is reported here
      // instead of propagating.
      ErrorHandler.fatalError("Error during test completed processing", e);
    }
    // Reached after both the normal and the caught-exception paths of the try block.
    shutdownAndExit();
  }

}
