package org.synorel.ibt.delivery.localserver.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.logging.IbtLogUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Queue for messages that require synchronization between the Local Server and
 * the Cache Server - status messages, logs, results, etc. Uses a local file as
 * backing store.
 */
public class LSMessageQueue {

  /** Logger */
  private static final Logger LOG = LoggerFactory
    .getLogger(LSMessageQueue.class);

  /** List of Objects for the queue */
  private ArrayList<Object> queue;
  /** Number of events sent to the Cache Server and waiting for notification */
  private int sentCount;

  /** File for storing the queue */
  private File queueFile;

  /** Singleton instance of the Message Queue */
  private static LSMessageQueue instance;


  /**
   * Get the singleton object.
   *
   * @return the singleton object
   */
  public static LSMessageQueue getInstance() {
    // The check is unsynchronized, so concurrent first calls can each create an instance.
    if (instance == null) {
      instance = new LSMessageQueue();
    }
    return instance;
  }

  /**
   * No outside instantiation.
   */
  protected LSMessageQueue() {

    // Place the queue file in the results directory, or next to the log file
    String sDir = System.getProperty("ibt.cplaunch.param.resultsdir");
    if (sDir == null) {
      try {
        File checkFile = IbtLogUtil.getCurrentLogFile();
        sDir = checkFile.getParent();
      } catch (Exception e) {
        LOG.warn("No logging file exists:\n", e);
      }
    }
    // If sDir is still null, the file resolves against the working directory.
    queueFile = new File(sDir, "msgqueue.dat");

    // Load the queue or just create an empty one
    try {
      queue = loadQueue();
    } catch (Exception ex) {
      // A missing, unreadable or incompatible file silently starts an empty queue, and any
      // messages it held are lost.
      queue = new ArrayList<Object>();
    }
  } // LSMessageQueue

  /**
   * Load queue from disk.
   *
   * @return the loaded archive
   *
   * @throws Exception
   *           if the queue file cannot be read
   */
  private ArrayList<Object> loadQueue() throws Exception {
    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
          queueFile));
    ArrayList<Object> loadedQueue = (ArrayList<Object>) ois.readObject();
    // The stream is left open if readObject throws.
    ois.close();
    return loadedQueue;
  } // loadQueue

  /**
   * Save queue to disk
   */
  private void saveQueue() {
    ObjectOutputStream oos;
    try {
      oos = new ObjectOutputStream(new FileOutputStream(queueFile));
      oos.writeObject(queue);
      oos.close();
    } catch (IOException ex) {
      LOG.warn("Error writing message queue:\n", ex);
    }
  } // saveQueue

  /**
   * post a message to the queue
   *
   * @param msg
   *          the message
   */
  public synchronized void postMessage(Object msg) {
    // The message must be non-null, since toString is called on it before it is added.
    LOG.info("postMessage '{}'.", ServerUtility.removeFromLog(msg.toString(),
                                                              "TCAPhoneNumber"));
    queue.add(msg);
    // The whole queue is rewritten on every change. A write failure is only logged, so memory and
    // disk can drift apart.
    saveQueue();
  } // postMessage

  /**
   * Puts a message at the front of the queue - use with GREAT CAUTION.
   *
   * @param msg the message to go at the front of the queue
   */
  public synchronized void postMessageToFront(Object msg) {
    LOG.debug("postMessageToFront '{}'",
              ServerUtility.removeFromLog(msg.toString(), "TCAPhoneNumber"));
    queue.add(0, msg);
    saveQueue();
  } // postMessageToFront

  /**
   * Remove the messages handed out by the last getQueue() call.
   */
  public synchronized void markSent() {
    // Removes from index 0 sentCount times. If the queue held fewer entries, remove(0) throws
    // IndexOutOfBoundsException.
    for (int ii = 0; ii < sentCount; ++ii) {
      queue.remove(0);
    }

    // Only log if something was actually removed
    if (sentCount > 0) {
      LOG.debug("markSent(). Removed '{}' events; '{}' events in queue.",
                Integer.valueOf(sentCount), Integer.valueOf(queue.size()));
    }

    // The count is reset so that a second markSent without a new getQueue removes nothing.
    sentCount = 0;
    saveQueue();
  }

  /**
   * Snapshot up to the configured number of messages per heartbeat from the
   * front of the queue.
   *
   * @return the messages to send
   */
  public synchronized LSStatusMessages getQueue() {
    List<Object> msgArray = new ArrayList<Object>();
    @SuppressWarnings("unchecked")
    List<Object> cpy = (List<Object>) queue.clone();
    // Only the count is remembered, not the messages themselves. markSent removes this many
    // entries from the front, so anything put at the front in between is removed in their place.
    sentCount = Math.min(CacheProxyConfiguration.getMessagesPerHeartbeat(), cpy
        .size());
    if (sentCount > 0) {
      LOG.debug("getQueue(): Sending '{}' events", Integer.valueOf(sentCount));
    }
    for (int i = 0; i < sentCount; i++) {
      msgArray.add(cpy.get(i));
    }
    return new LSStatusMessages(msgArray);
  }

  /**
   * Get the file size of msgqueue.dat
   *
   * @return the file size
   */
  public long getQueueFileSize() {
    // Returns 0 if the file has not been written yet.
    return queueFile.length();
  }

  /**
   * Get the current size of the queue, useful for commands that will process
   * it.
   *
   * @return the size of the queue
   */
  public int getQueueSize() {
    // Not synchronized, so the size may be stale while another thread is posting.
    return queue.size();
  }
}
