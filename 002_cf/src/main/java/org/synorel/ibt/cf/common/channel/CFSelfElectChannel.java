/*
 * Elects one primary among the instances on a shared channel and runs blocking request/response
 * calls on top of that. Each instance has a UID. elect() broadcasts WhoIsPrimary, waits a random
 * 1000 to 1999 ms, and declares itself primary with ImPrimary unless an ImPrimary clears the
 * electing flag first. A shared timer repeats elect() every 5000 ms. An election is skipped while
 * a primary has been heard from within that window. receive() records peers, answers election
 * queries, tracks the current primary and passes all other stamped traffic to overridable hooks.
 * Sync calls send a SyncRequest and block on the syncResponses table, which receive() fills with
 * matching SynchResponse entries and then signals.
 */
package org.synorel.ibt.cf.common.channel;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.synorel.ibt.cf.common.util.TimeoutHashtable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Self electing channel
 */
public class CFSelfElectChannel extends CFChannel implements CFChannelListener {

  private static Logger LOG = LoggerFactory.getLogger(CFSelfElectChannel.class);

  /**
   * True only while elect() waits for answers. receive() clears it on any ImPrimary, which ends
   * the wait without this node claiming primary.
   */
  private boolean electing;

  private boolean primary;

  /**
   * Unique id of this instance, stamped as sender on every outgoing message and matched against
   * recipients of sync traffic.
   */
  private String instanceId = new UID().toString();

  /**
   * Sender id of the last ImPrimary received. It is null until one arrives, and
   * syncRequestToPrimary uses it as the single recipient.
   */
  private String primaryId;

  /**
   * Sender ids seen on incoming messages, stored as both key and value, in a TimeoutHashtable
   * built with 60 000 ms.
   */
  private TimeoutHashtable<String, String> peers = new TimeoutHashtable<String, String>(60 * 1000);

  protected static final int DEFAULT_ELECTION_TIMEOUT_BASE = 1000;

  /**
   * 5000 ms: the timer period, and also the window in which a recently heard primary suppresses a
   * new election.
   */
  protected static final long DEFAULT_ELECTION_DUE = 4000 + DEFAULT_ELECTION_TIMEOUT_BASE;

  /**
   * Time of the last ImPrimary, or of the last message flagged as coming from the primary; elect()
   * measures the window from it.
   */
  private long lastPrimaryTime;

  /**
   * Static, so a single timer thread runs the election tasks of every instance in the JVM.
   */
  private static Timer electionTimer = new Timer();
  /**
   * Maps a request id to the responses collected so far. It is also the monitor that
   * makeRequestImpl waits on and receive() notifies.
   */
  private TimeoutHashtable<String, ArrayList<SynchResponse>> syncResponses;

  private long maxSyncRequestWait = 15000;

  /**
   * Total number of attempts makeRequest allows, not the number of extra retries.
   */
  private int retryCount = 2;

  /**
   * Constructor
   * 
   * @param name
   * @throws IOException
   */
  public CFSelfElectChannel(String name) throws IOException {
    // Delegates with the default broadcast port and a fixed group host.
    this(DEFAULT_CF_BROADCAST_PORT, "230.0.1.1", name);
  }

  /**
   * Constructor
   * 
   * @param port
   * @param host
   * @param name
   * @throws IOException
   */
  public CFSelfElectChannel(int port, String host, String name) throws IOException {
    super(port, host, name);

    syncResponses = new TimeoutHashtable<String, ArrayList<SynchResponse>>(30 * 1000);

    // Registered before the first election so that replies to WhoIsPrimary reach receive() while
    // elect() is waiting.
    this.addListener(this);
    // Blocks the constructor for about 1000 to 1999 ms while the first election runs.
    elect();

    // handles reelection upon Primary failures...
    electTask = new TimerTask() {
      @Override
      public void run() {
        // Failures are logged rather than thrown, because an exception escaping a TimerTask would
        // stop the shared timer thread.
        try {
          elect();
        } catch (IOException e) {
          LOG.error("Error returned during elect", e);
        }
      }
    };

    // periodically re-run the election while the node is alive.
    electionTimer.scheduleAtFixedRate(electTask, DEFAULT_ELECTION_DUE, DEFAULT_ELECTION_DUE);



  }

  /**
   * Kept so that shutdown() can cancel this instance's task without stopping the shared timer.
   */
  private TimerTask electTask;

  /**
   * Sends a message, stamped with this instance as sender and its primary status.
   * 
   * @param message
   * @throws IOException
   */
  @Override
  public void send(Object message) throws IOException {
    CFSelfElectChannelMessageBase m;

    // Protocol messages are stamped in place, so the caller's object is changed. Any other payload
    // is wrapped together with the current primary flag.
    if (message instanceof CFSelfElectChannelMessageBase) {
      m = (CFSelfElectChannelMessageBase) message;
      m.setSender(instanceId);
      m.setFromPrimary(this.isPrimary());
    } else {
      m = new CFSelfElectChannelMessage(isPrimary(), message);
      m.setSender(instanceId);
    }

    super.send(m);
  }


  /**
   * Master election
   * 
   * @throws IOException
   */
  protected void elect() throws IOException {

    // skip if a primary was heard from recently
    if (System.currentTimeMillis() - lastPrimaryTime < DEFAULT_ELECTION_DUE)
      return;

    // already primary? nothing to do.
    if (isPrimary())
      return;

    LOG.trace("Elect:[{}]:election started", instanceId);

    // Get some random to have waiting "range"
    long ranval = new Random().nextInt(DEFAULT_ELECTION_TIMEOUT_BASE) + DEFAULT_ELECTION_TIMEOUT_BASE;

    // Set before sending so that an ImPrimary answer arriving during the wait can clear it. For
    // example, ranval 1400 means up to 140 polls of 10 ms each.
    electing = true;

    send(new WhoIsPrimary());

    long l = System.currentTimeMillis();

    // wait for a while
    while (electing && System.currentTimeMillis() - l < ranval)
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        LOG.error("Elect:[{}]:election ended:Interrupted", instanceId, e);
        // Interruption is reported as an IOException, which propagates to callers such as
        // syncRequestToPrimary.
        throw new IOException("InterruptedException while electing primary");
      }

    // 'I' am primary!
    if (electing) {
      // Reached only when no ImPrimary cleared electing within ranval. An ImPrimary heard later
      // makes this node step down again in receive().
      setPrimary(true); // well, we have no other choice...
      LOG.trace("Elect:[{}]:notifying this is new primary", instanceId);
      send(new ImPrimary());
      electing = false;
    }

    LOG.trace("Elect:[{}]:election ended. Primary={}", instanceId, isPrimary());
  }

  /**
   * Override this if you want to handle messages to primary
   * 
   * @param message
   */
  protected void handleMessageToPrimary(Object message) {
    // do nothing (sample behaviour)
  }

  /**
   * Override this if you want to handle messages from primary
   * 
   * @param message
   */
  protected void handleMessageFromPrimary(Object message) {
    // do nothing (sample behaviour)
  }

  /**
   * Override this if you want to handle sync request/response
   * 
   * @param message
   * @return Response. null if none response is needed.
   */
  protected Object handleSyncRequest(Object message) {
    // Returning null still sends a SynchResponse back, with a null payload.
    return null;
  }

  @Override
  public void receive(Object message) {
    LOG.trace("Message received={}", message);

    try {

      // Every stamped message, election traffic included, registers its sender as a peer.
      if (message instanceof CFSelfElectChannelMessageBase) {
        String instanceId = ((CFSelfElectChannelMessageBase) message).getSender();
        if (!peers.containsKey(instanceId)) {
          peers.put(instanceId, instanceId);
        }
      }

      if (message instanceof SyncRequest) {

        SyncRequest req = (SyncRequest) message;
        // A request with null or empty recipients goes to everyone. Otherwise this instance
        // answers only if its id is listed.
        boolean forMe = req.getRecipients() == null || req.getRecipients().length == 0;
        if (!forMe) {
          for (String re : req.getRecipients())
            if (this.instanceId.equals(re))
              forMe = true;
        }

        if (forMe) {
          Object oResp = handleSyncRequest(req.request);
          send(new SynchResponse(req, oResp));
        }

      } else if (message instanceof SynchResponse) {

        SynchResponse req = (SynchResponse) message;
        // A response carries exactly one recipient, the requester, so only the requesting instance
        // collects it.
        boolean forMe = req.getRecipients().length == 1 && this.instanceId.equals(req.getRecipients()[0]);

        if (forMe) {
          // Appends under the table's monitor. notifyAll then wakes makeRequestImpl, which
          // rechecks the response count.
          synchronized (syncResponses) {
            ArrayList<SynchResponse> responses = syncResponses.get(req.requestId);
            if (responses == null) {
              responses = new ArrayList<SynchResponse>();
              syncResponses.put(req.requestId, responses);
            }
            responses.add(req);
            syncResponses.notifyAll();
          }
        }

      } else if (message instanceof WhoIsPrimary) {
        LOG.trace("Who is primary?");

        if (isPrimary()) {
          LOG.trace("I am primary");
          send(new ImPrimary());
        } else
          send(new IamNotPrimary());

      } else if (message instanceof ImPrimary) {
        if (isPrimary())
          LOG.warn("Duplicate primary exists.");

        // Any ImPrimary, even a duplicate claim, refreshes the liveness time and makes this node
        // step down.
        lastPrimaryTime = System.currentTimeMillis();
        setPrimary(false); // treat the new guy as primary
        String id = ((ImPrimary) message).getSender();
        // Check if that has changed
        if (!Objects.equals(primaryId, id)) {
          // Then notify the new Primary
          notifyNewPrimaryElected(id);
        }
        // Updated after the notification, so getPrimaryID() called inside notifyNewPrimaryElected
        // still returns the previous id.
        this.primaryId = id;
        // Ends any running elect() wait so that it does not claim primary.
        electing = false;

      } else if (message instanceof IamNotPrimary) {

      } else {
        if (message instanceof CFSelfElectChannelMessageBase) {
          CFSelfElectChannelMessageBase msg = (CFSelfElectChannelMessageBase) message;
          // The flag is set by the sender's send(), so ordinary messages from the primary also
          // count as proof that it is alive.
          if (msg.isFromPrimary()) {

            lastPrimaryTime = System.currentTimeMillis(); // got message from primary, thus alive.

            handleMessageFromPrimary(message);
          } else
            handleMessageToPrimary(message);
        } else
          LOG.warn("Unhandled message " + message.getClass().getName());
      }
    } catch (IOException e) {
      LOG.error("IOException:\n" , e);
    }
  }

  public static final WhoIsPrimary WHO_IS_PRIMARY = new WhoIsPrimary();
  public static final ImPrimary I_AM_PRIMARY = new ImPrimary();
  public static final IamNotPrimary I_AM_NOT_PRIMARY = new IamNotPrimary();

  /**
   * Carries the sender, recipients and primary flag common to all protocol messages. send() fills
   * in the sender and the flag.
   */
  public static class CFSelfElectChannelMessageBase implements Serializable {

    private String sender;
    private String[] recipients;
    private boolean fromPrimary;

    public String[] getRecipients() {
      return recipients;
    }

    public void setRecipients(String[] recipients) {
      this.recipients = recipients;
    }

    public String getSender() {
      return sender;
    }

    public void setSender(String sender) {
      this.sender = sender;
    }

    protected boolean isFromPrimary() {
      return fromPrimary;
    }

    protected void setFromPrimary(boolean fromPrimary) {
      this.fromPrimary = fromPrimary;
    }

  }

  public static class WhoIsPrimary extends CFSelfElectChannelMessageBase {
  }

  public static class ImPrimary extends CFSelfElectChannelMessageBase {
  }

  public static class IamNotPrimary extends CFSelfElectChannelMessageBase {
  }

  /**
   * Wraps any payload that is not a protocol message. toString requires a non-null payload.
   */
  public static class CFSelfElectChannelMessage extends CFSelfElectChannelMessageBase {


    private Object message;

    public CFSelfElectChannelMessage(boolean primary, Object m) {
      this.setFromPrimary(primary);
      message = m;
    }

    @Override
    public String toString() {
      return "CFSelfElectChannelMessage:primary=" + isFromPrimary() + ":" + message.toString();
    }
  }

  /**
   * Each request gets a fresh UID, and responses are matched to it by that id.
   */
  public static class SyncRequest extends CFSelfElectChannelMessageBase {

    private String requestId;
    private Object request;

    public SyncRequest(Object r) {
      request = r;
      requestId = new UID().toString();
    }
  }

  public static class SynchResponse extends CFSelfElectChannelMessageBase {
    private String requestId;
    private Object response;

    public SynchResponse(SyncRequest r, Object o) {
      requestId = r.requestId;
      response = o;
      // Addressing the response only to the requester is what the forMe check in receive() relies
      // on.
      setRecipients(new String[] {r.getSender()}); // respond directly to peer.
    }
  }

  protected synchronized boolean isPrimary() {
    return primary;
  }

  public void setPrimary(boolean primary) {
    this.primary = primary;
  }

  /**
   * Try request to primary peer. It could have been its own request.
   * 
   * @param message
   * @return
   * @throws IOException
   */
  public Object syncRequestToPrimary(Object message) throws IOException {

    // Loops until this node is primary, then answers the request locally through
    // handleSyncRequest.
    while (!isPrimary()) { // am I the primary?
      try {
        // Asks only the recorded primary and takes the first response. If elect() returned early
        // because a primary was heard within 5000 ms, the next pass asks the same primary again.
        return makeRequest(message, new String[] {getPrimaryID()})[0];
      } catch (IOException ioe) {
        LOG.error("Failed to talk to primary, re-elect new primary and retry:\n", ioe);
        elect();
        // loop again and try to talk as new primary or ask a new peer
      }
    }

    return handleSyncRequest(message);
  }

  /**
   * Make a request to peers and get the response. If it fails, the request is retried
   * up to the retry count.
   * 
   * @param message
   * @param recipients
   * @return
   * @throws IOException
   */
  public Object[] makeRequest(Object message, String[] recipients) throws IOException {
    // With retryCount 2, the first failure gives c=1 and retries, and the second gives c=2 and
    // throws, so there are two attempts in all. A retryCount of 0 or 1 allows one attempt.
    int c = 0;
    while (true) {
      try {
        return makeRequestImpl(message, recipients);
      } catch (IOException e) {
        c++;
        if (c < this.getRetryCount())
          LOG.trace("Retrying request");
        else
          throw e;
      }
    }
  }

  public Object[] makeRequestImpl(Object message, String[] recipients) throws IOException {
    SyncRequest req = new SyncRequest(message);
    req.setRecipients(recipients);

    String reqid = req.requestId;

    // The monitor is held from send through the wait. receive() can add responses only while
    // wait(500) releases it, so no response is lost between the send and the first check.
    synchronized (syncResponses) {
      send(req);

      long l = System.currentTimeMillis();
      while (true) {

        if (System.currentTimeMillis() - l >= this.getMaxSyncRequestWait())
          break;

        // Finishes when as many responses as recipients have arrived. For example, two recipients
        // with the default 15000 ms wait for both, or for up to 15 s, checking at least every 500
        // ms. With an empty recipients array the count never equals zero, so the call waits the
        // full time.
        if (!syncResponses.containsKey(reqid) || syncResponses.get(reqid).size() != recipients.length) {
          try {
            syncResponses.wait(500);
          } catch (InterruptedException e) {
            throw new IOException("InterruptedException while waiting for sync repsonse.");
          }
        } else
          break;
      }

      // After a timeout, partial results are still returned; an IOException is thrown only when
      // none arrived. Results are in arrival order, not recipient order.
      if (syncResponses.containsKey(reqid)) {
        ArrayList<SynchResponse> responses = syncResponses.remove(reqid);
        Object[] s = new Object[responses.size()];
        for (int i = 0; i < s.length; i++) {
          s[i] = responses.get(i).response;
        }
        return s;
      }
    }

    LOG.info("Sync request {} timed out.", message);
    throw new IOException("Timed out waiting for sync response.");
  }

  public long getMaxSyncRequestWait() {
    return maxSyncRequestWait;
  }

  public void setMaxSyncRequestWait(long maxSyncRequestWait) {
    this.maxSyncRequestWait = maxSyncRequestWait;
  }


  public int getRetryCount() {
    return retryCount;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public TimeoutHashtable<String, String> getPeers() {
    return peers;
  }

  public String getPrimaryID() {
    return primaryId;
  }
  
  public String getInstanceID() {
    return instanceId;
  }

  /**
   * Called when a different primary announces itself.
   * @param primaryId
   */
  public void notifyNewPrimaryElected(String primaryId){
    
  }

  protected boolean isElecting() {
    return electing;
  }

  @Override
  public void shutdown() {
    // Cancels only this instance's task; the static timer stays alive for other instances.
    electTask.cancel();
    super.shutdown();
  }

}
