package org.synorel.ibt.delivery.client.communication;

import java.util.Vector;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateSynchronizer;
import org.synorel.ibt.delivery.common.alert.STNAlertPoster;
import org.synorel.ibt.delivery.common.alert.UASAlertPoster;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles posting and receiving of alerts from subcomponents.
 * 
 */
public class StatusAlertCommunicationImpl implements StatusAlertCommunication
{
  /** Logger */
  private static final Logger log = LoggerFactory.getLogger(StatusAlertCommunicationImpl.class);

  /**
   * The STN Poster used to post STATUS alerts directly (bypassing the usual Test State
   * Delivery mechanism) to the STN.
   */
  private STNAlertPoster stnPoster;

  /**
   * The UAS Poster used to post UAS Event alerts directly to the UAS.
   */
  private UASAlertPoster uasPoster;

  /**
   * In charge of posting to the STN and UAS.  This is a FIFO queue for all of the alerts.
   * That way one kind of immediate alert (say screen resize) cannot
   * be out of order relative to other alerts (say answer updated 
   * or response changed).
   */
  private QueuedTaskExecutor taskExecutor;

  /**
   * List of listeners for StatusAlert objects and will notify
   * registered objects when a StatusAlert has been posted
   * (see postStatusAlert).
   */
  private Vector<StatusAlertListener> listeners = new Vector<StatusAlertListener>();
  
  /**
	 * Constructor
	 */
  public StatusAlertCommunicationImpl()
  {
    // Alerts are not retained by default.
    this(false);
  }

  /**
   * Constructor where statusalerts may be retained
   * in the task executor for inspection.
   *
   * @param retainAlerts whether the task executor keeps the posted tasks
   */
  StatusAlertCommunicationImpl(boolean retainAlerts)
  {
    taskExecutor = new QueuedTaskExecutor(retainAlerts);
  }

  /**
   * Gives access to the taskexecutor that has alerts posted to it.
   *
   * @return the taskExecutor
   */
  QueuedTaskExecutor getTaskExecutor()
  {
    return taskExecutor;
  }

  /**
   * Adds the given status alert listener object to the list of listeners
   * that receive a notification when a status alert has been posted
   * (see postStatusAlert). Duplicates are allowed, so be careful
   * when adding and removing listeners.
   * 
   * @param asl
   *          the status alert listener object
   */
  public void addStatusAlertListener(StatusAlertListener asl)
  {
    // Vector methods are synchronized, but the loop in postStatusAlert indexes the list and is not
    // atomic with add or remove.
    listeners.add(asl);
  }

  /**
   * Removes the given status alert listener object to the list of listeners
   * that receive a notification when a status alert has been posted
   * (see postStatusAlert).
   * 
   * @param asl
   *          the status alert listener object
   */
  public void removeStatusAlertListener(StatusAlertListener asl)
  {
    listeners.remove(asl);
  }

  /**
   * Posts the given status alert to the server, to the STN and UAS when
   * direct posting is enabled, and to all listeners.
   * 
   * @param alert
   *          the status alert object to be posted and distributed
   */
  public void postStatusAlert(StatusAlert alert)
  {
    // Server first, then STN and UAS, then listeners; the STN and UAS posts are only queued here
    // and run later on the executor thread.
    postToServer(alert);
    // Immediately alert the STN and UAS, as well.
    postToStn(alert);
    postToUas(alert);
    // Post it to all listeners
    log.debug("Posting status alert {} to all listeners",alert);
    // Indexing the list instead of iterating avoids a ConcurrentModificationException if a
    // listener adds or removes listeners during notification.
    for(int i=0; i<listeners.size(); i++)
    {            
      (listeners.get(i)).alertPosted(alert);

    }
    log.debug("Done posting status alert to all listeners");
  }

  private void postToServer(StatusAlert alert)
  {
    // Post it to the server
    ClientStatusAlert statusAlert = new ClientStatusAlert(alert);
    TestStateSynchronizer tsd = AppCentral.getTestStateSynchronizer();
    // A live synchronizer batches the alert with its heartbeat. Otherwise the IDs are filled in
    // here and the alert is sent immediately.
    if ((tsd != null) && (tsd.isAlive()))
    {
      log.debug("Posting status alert {} to server via heartbeat",alert);
      tsd.addServerInstruction(statusAlert);
    }
    else
    {
      log.debug("Posting status alert {} to server using direct call",alert);
      // If the heartbeat/testStateSynchronizer is not available, then the
      // state communication is called directly (below).
      statusAlert.setCandidateId(AppCentral.getProperties().getCandidateId());
      statusAlert.setRegistrationSystemId(AppCentral.getProperties().getRegistrationSystemId());

      try
      {
        AppCentral.getCommunicationCentral().getStateCommunication().sendState(statusAlert);
      } catch(CommunicationException e)
      {
        // Failures are logged and not rethrown, so a server error does not stop the STN, UAS or
        // listener posts.
        log.error("Unable to send alert {} to server",alert, e);
      }
    }
  }

  private void postToStn(StatusAlert alert)
  {
    if (AppCentral.getCommunicationCentral().isPostDirect())
    {
      // The poster is created once on the calling thread before any task that uses it is queued.
      if (stnPoster == null)
      {
        log.debug("Creating STN poster");
        stnPoster = new STNAlertPoster(AppCentral.getCommunicationCentral().getCandidateID(),
          "driver", AppCentral.getCommunicationCentral().getStatusURL(), 
          AppCentral.getCommunicationCentral().getAlertURL());
      }
      log.debug("Placing STN alert onto queued executer");
      // Shares the single FIFO executor with UAS posts, so the relative order of all direct alerts
      // is kept.
      taskExecutor.execute(new StnPostTask(alert));  
    }
  }

  private void postToUas(StatusAlert alert)
  {
    if (AppCentral.getCommunicationCentral().isPostDirectUAS())
    {
      if (uasPoster == null)
      {
        log.debug("Creating UAS poster");
        uasPoster = new UASAlertPoster(AppCentral.getCommunicationCentral().getCandidateID(),
            "Event", 
            AppCentral.getCommunicationCentral().getStatusURL(),
            AppCentral.getCommunicationCentral().getAlertURL());
      }
      log.debug("Placing UAS alert onto queued executor");
      taskExecutor.execute(new UasPostTask(alert));  
    }
  }

  /** Stops the task executor, discarding queued alerts, and clears the listeners */
  public void shutdown()
  {
    if(taskExecutor != null)
    {
      taskExecutor.shutdown();
      // Any alert posted after this point throws a NullPointerException in postToStn or postToUas
      // when direct posting is on.
      taskExecutor = null;
    }
    if(listeners != null)
    {
      listeners.clear();
    }
  }

  class StnPostTask implements Runnable
  {
    private StatusAlert alert;
    public StnPostTask(StatusAlert alert)
    {
      this.alert = alert;
    }
    public void run()
    {
      log.debug("Posting status alert to STN: {}", alert);
      // This runs on the executor thread and reads the outer stnPoster, which is set before the
      // task is queued.
      stnPoster.postStatus(alert);
      log.debug("Done posting status alert to STN");
    }
  }

  class UasPostTask implements Runnable
  {
    private StatusAlert alert;
    public UasPostTask(StatusAlert alert)
    {
      this.alert = alert;
    }
    public void run()
    {
      log.debug("Posting status alert to UAS: {}", alert);
      uasPoster.postStatus(alert);
      log.debug("Done posting status alert to UAS");
    }
  }
}
