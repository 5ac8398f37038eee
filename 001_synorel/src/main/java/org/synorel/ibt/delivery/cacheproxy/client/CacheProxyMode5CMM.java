package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.IOException;
import java.util.List;

import org.synorel.ibt.cf.client.service.CFClientMessageManager;
import org.synorel.ibt.cf.client.service.CFMessageListener;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.cf.common.service.message.CFConnectionLostMessage;
import org.synorel.ibt.delivery.admin.common.AdminUtilities;
import org.synorel.ibt.delivery.admin.common.CPInfo;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.communication.AsynchMessageComm;
import org.synorel.ibt.delivery.admin.common.communication.IASCFException;
import org.synorel.ibt.delivery.admin.common.message.AsynchMessage;
import org.synorel.ibt.delivery.admin.common.message.IASSecondaryDataMsg;
import org.synorel.ibt.delivery.admin.cp.msgcommand.AsynchMessageCommandFactory;
import org.synorel.ibt.delivery.admin.station.StationBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Communication Manager for the CacheProxy-Secondary IAS Server interprocess communication.
 * Communication consists of 5 related sub-sets :
 *
 * Sub-set 1 (secondary IAS Server to CacheProxy, synchronous messages to cache proxy from IAS
 * Server) For example, Enable Test.
 *
 * Sub-set 2 (CacheProxy to secondary IAS Server, asynchronous messages to cache proxy from IAS
 * Server) For example, Activate Session.
 *
 * Sub-set 3 (secondary IAS Server to CacheProxy, synchronous messages from cache proxy to IAS
 * Server ) For example, RemoteGetEvent.
 *
 * Sub-set 4 (CacheProxy to secondary IAS Server) For example, heartbeats, sending operational data
 * between two cache proxies in the same test session etc.
 *
 * Sub-set 5 (secondary IAS Server to CacheProxy) For example, forward any messages from/to primary
 * IAS Server to/from cache proxy. (msgs from #4).
 *
 */
public class CacheProxyMode5CMM implements AsynchMessageComm, CFMessageListener {
  /** Log object for this class */
  private static final Logger LOG = LoggerFactory.getLogger(CacheProxyMode5CMM.class);

  /** Incoming message messager. */
  private CFClientMessageManager msgMgr;

  /** Outgoing message messager. */
  private CFClientMessageManager forwardingMsgMgr;

  /** The Cache Proxy. */
  private CacheProxyMode5 parent;

  /** The Cache Proxy's machine info. */
  private CPInfo self;

  /** The primary IAS Server machine info. */
  private CPInfo primary;

  /**
   * The max number of times to try to send a message before failing.
   */
  private final int MAX_SEND_ATTEMPTS = AdminUtilities.getIASSecondaryMessageMaxAttempts();

  /**
   * The number of milliseconds to sleep between failed attempts.
   */
  private final int SLEEP_TIME_BETWEEN_FAILURES = AdminUtilities.getIASSecondaryFailedMsgPostSleepTime();

  /**
   * Constructor.
   *
   * @param parent The Cache Proxy
   * @param self The Cache Proxy's information
   * @param primary The primary IAS Server's information
   *
   * @throws Exception Any exception
   */
  public CacheProxyMode5CMM(CacheProxyMode5 parent, CPInfo self, CPInfo primary) throws Exception {
    LOG.debug("Creating a CFClientMessageManager for " + self);

    this.parent = parent;
    this.self = self;
    this.primary = primary;

    // The incoming manager is registered and started before the outgoing one exists, so handle()
    // may run before construction finishes.
    msgMgr = new CFClientMessageManager("SecondaryIASServer", self.getMachineId(), primary.getUrl());

    msgMgr.addListener(this);
    msgMgr.startUp();

    // Outgoing traffic uses a separate manager under a different service name, though both point
    // at the primary's URL.
    forwardingMsgMgr = new CFClientMessageManager("IbtAdminSystem", self.getMachineId(), primary.getUrl());

    IASSecondaryDataMsg hbMsg = new IASSecondaryDataMsg(self);

    hbMsg.setSenderStationId(parent.getStationId());
    hbMsg.setTargetStationId(new StationId("IASLocalServer"));

    CFMessage msg = new CFMessage(hbMsg);

    // Announcing this secondary to the primary is the last step; if every attempt fails, the
    // parent is told to shut down from inside the constructor.
    sendMessageToPrimary(msg);

  }

  /**
   * Get the message manager.
   *
   * @return The message manager
   */
  public CFClientMessageManager getMsgMgr() {
    return msgMgr;
  }

  /**
   * Shutdown this message manager.
   *
   * @throws Exception Any exception
   */
  public void shutdown() throws Exception {
    // Calling this twice is harmless; forwardingMsgMgr is not closed here.
    if (msgMgr != null) {
      msgMgr.close();
      msgMgr = null;
    }
  }

  /**
   * Send a CFMessage to the IBTServer on another process.
   *
   * @param cfMsg the message to send.
   */
  public synchronized void sendMessageToPrimary(CFMessage cfMsg) {
    boolean transmitted = false;
    int sendAttempts = 0;
    Throwable lastError = null;

    // Each failed post waits the configured sleep before retrying, so a total failure blocks the
    // caller for about MAX_SEND_ATTEMPTS times that sleep; with 3 attempts and 2000 ms, that is
    // about 6 seconds.
    while (!transmitted && (sendAttempts < MAX_SEND_ATTEMPTS)) {
      try {
        LOG.debug("Sending '{}' message to the primary IAS server.", cfMsg.getPayload().getClass().getName());
        forwardingMsgMgr.postMessage("IASLocalServer", cfMsg);

        transmitted = true;
      } catch (Throwable t) {
        LOG.warn("Failed to send '{}' message to primary. Will try again in {} milliseconds.", cfMsg.getPayload().getClass()
                .getName(), SLEEP_TIME_BETWEEN_FAILURES);

        lastError = t;

        ++sendAttempts;
        try {
          // An interrupt here is logged and the loop carries on, so the interrupted status is
          // cleared and the retries continue.
          Thread.sleep(SLEEP_TIME_BETWEEN_FAILURES);
        } catch (InterruptedException e) {
          LOG.warn("Sleep interrupted:\n", e);
        }
      }
    }

    // Reached only when every attempt failed; a send that succeeds on a later try never reaches
    // the shutdown.
    if (sendAttempts >= MAX_SEND_ATTEMPTS) {
      LOG.info("Sending of message '{}' to primary has failed. Shutting down this IAS server:\n", cfMsg.getPayload().getClass().getName(), lastError);
      parent.shutDownFromLossToPrimary();
    }
  }

  /**
   * Send a message to an arbitrary target.
   *
   * @param asyncMessage The message
   *
   * @throws IASCFException Any problem sending (wraps the message's cfe or ioe)
   */
  public synchronized void sendMessage(AsynchMessage asyncMessage) throws IASCFException {
    CFMessage cfMsg = new CFMessage(asyncMessage);

    try {
      // The sender id is taken from the StationBase singleton rather than the parent, and is
      // stamped just before posting.
      asyncMessage.setSenderStationId(StationBase.getInstance().getStationId());
      LOG.debug("" + asyncMessage);
      // This goes out on the incoming manager, addressed by the target station's name; if shutdown
      // has already run, msgMgr is null.
      msgMgr.postMessage(asyncMessage.getTargetStationId().getName(), cfMsg);
    } catch (CFAppException e) {
      throw new IASCFException(e);
    } catch (IOException e) {
      throw new IASCFException(e);
    }
  }

  /**
   * Handle incoming asynch messages
   *
   * @param message The message
   */
  public synchronized void handle(CFMessage message) {
    try {
      // A lost connection is checked before the payload, because this message type is handled by
      // the kind of message, not by what it carries.
      if (message instanceof CFConnectionLostMessage) {
        // special case
        parent.shutDownFromLossToPrimary();

      } else if (message.getPayload() instanceof AsynchMessage) {
        LOG.debug("Received message:{}", message.getClass().getName());
        AsynchMessage asynchMsg = (AsynchMessage) message.getPayload();

        // Actual command object
        AsynchMessageCommandFactory.executeCommand(asynchMsg, parent);

      } else if (message.getPayload() instanceof List<?>) {
        // The list's element type cannot be checked at run time; a wrong element shows up as a
        // ClassCastException, caught below, and the elements before it have already run.
        @SuppressWarnings("unchecked")
        List<AsynchMessage> amList = (List<AsynchMessage>) message.getPayload();

        for (AsynchMessage asynchMsg : amList) {
          LOG.debug("Received message:{}", message.getClass().getName());

          AsynchMessageCommandFactory.executeCommand(asynchMsg, parent);
        }
      } else {
        LOG.warn("Received unsupported message type:{}", message.getClass().getName());
      }
    } catch (ClassCastException cce) {
      // All exceptions are caught and logged, so a bad message never reaches the message manager's
      // delivery thread.
      LOG.error("Incorrect message type:\n", cce);
    } catch (Exception e) {
      LOG.error("Error receiving message:\n", e);
    }
  }
}
