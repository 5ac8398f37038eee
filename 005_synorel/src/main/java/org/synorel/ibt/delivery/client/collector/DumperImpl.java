/*
 * Base dumper that performs the actual flush. It saves each payload as a local zip, starts a
 * background cleanup of old zips, then sends the serialized payload to a local results collector
 * or to the remote collector. Remote delivery tries the Communication Framework service first,
 * falls back to an HTTP POST to the collector servlet, and deletes the local zip once either
 * succeeds. The last FlushResult and its time are kept per instance and hold back later attempts
 * during a quiet period the result carries. Subclasses supply the URLs, the payload directory, the
 * upload switch and the log files.
 */
package org.synorel.ibt.delivery.client.collector;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.synorel.ibt.cf.client.service.upload.CFDataUploadEventListener;
import org.synorel.ibt.cf.client.service.upload.CFDataUploadStatus;
import org.synorel.ibt.delivery.common.collector.CollectorException;
import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.plugin.client.Progress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DumperImpl extends Dumper {
  static final Logger log = LoggerFactory.getLogger(DumperImpl.class);
  public static final String LOCAL_PAYLOAD_ZIP_PREFIX = "payload";

  private Date lastFlushTime;
  private FlushResult flushResult;

  private Date getLastFlushTime() {
    return lastFlushTime;
  }

  private FlushResult getFlushResult() {
    return flushResult;
  }

  /**
   * Both fields change together, so the quiet period in the new result is measured from this
   * moment.
   */
  private void recordFlushResult(FlushResult fr) {
    lastFlushTime = new Date();
    flushResult = fr;
  }

  /**
   * Stores the payload locally, then flushes it either via the local results collector or, if that is not
   * preferred, via the Communication Framework with the collector servlet as fallback. The local copy is
   * deleted after a successful remote flush.
   */
  protected final boolean flushImpl(Payload payload, Progress progress) {
    // Checked before storing, so a disallowed or rolled-back attempt leaves no local zip.
    if (!isFlushAllowed()) {
      log.info("Flush Attempt not allowed currently.");
      return false;
    }

    if (!isRollbackAllowed()) {
      log.info("Flush not allowed due to Rollbackpoint.");
      return false;
    }

    //store payload regardless of clog response
    File localFile = storeLocally(payload);
    deleteOldPayloads();
    
    if (isLocalCollectorPreferred()) {
      // On the local collector path the local zip is kept even after a successful flush.
      recordFlushResult(flushViaLocalCollector(payload, progress));
      if (getFlushResult().isFlushed()) {
        return true;
      } else {
        log.warn("Failed to flush payload using local result collector.");
        return false;
      }
    } else { //not preferred

      if (!isFlushAllowed()) {
        log.info("Flush Attempt not allowed currently.");
        return false;
      }

      //attempt to send to server
      recordFlushResult(flushViaCommFramework(payload, progress, getCommFrameworkUrl()));
      if (!getFlushResult().isFlushed()) {
        // These repeated checks matter because each recordFlushResult restarts the quiet period:
        // if the Communication Framework reply fails with a quiet time of 60000 ms, this check
        // sees about 0 ms elapsed and returns false without trying the servlet.
        if (!isFlushAllowed()) {
          log.info("Flush Attempt not allowed currently.");
          return false;
        }

        //fallback to flush via servlet
        recordFlushResult(flushViaServlet(payload, progress, getServletUrl()));
        if (!getFlushResult().isFlushed()) {
          log.info("Flush to collector servlet failed.");
          return false;
        }
      }

      //successful; clean up local file
      localFile.deleteOnExit();
      // deleteOnExit was registered first, so a file that cannot be deleted now is still removed
      // when the JVM exits.
      if (localFile.delete()) {
        log.debug("Local payload file deleted after upload:{}", localFile.getAbsolutePath());
      } else {
        log.debug("Local payload file NOT deleted:{}", localFile.getAbsolutePath());
      }

      return true;
    }
  }

  protected boolean isLocalCollectorPreferred() {
    return false;
  }

  protected abstract String getServletUrl();

  protected abstract String getCommFrameworkUrl();

  protected boolean isRollbackAllowed() {
    return true;
  }

  final boolean isFlushAllowed() {
    if (isUploadDisabled()) {
      log.debug("FlushAttempt: upload is disabled");
      return false;
    }
    return isQuietTimeElapsed();
  }

  protected abstract boolean isUploadDisabled();

  /**
   * With no recorded result, or a quiet time of 0, flushing is allowed at once. Otherwise the time
   * since the last flush must strictly exceed the quiet time: with 30000 ms quiet and 10000 ms
   * elapsed it returns false, and at 30001 ms it returns true.
   */
  private boolean isQuietTimeElapsed() {
    if (null == getFlushResult() || getFlushResult().getQuietTime() == 0L) {
      return true;
    } else {
      long nowTime = new Date().getTime();
      long elapsedTime = nowTime - getLastFlushTime().getTime();
      boolean elapsed = elapsedTime > getFlushResult().getQuietTime();
      log.debug("FlushAttempt returning:{}, millisSinceLastFlush:{}, quietTime:{},", new Object[]{elapsed, elapsedTime, getFlushResult().getQuietTime()});
      return elapsed;
    }
  }

  /**
   * The zip is named "payload_" plus the payload's own zip name, inside the subclass's directory;
   * a failed write is only logged and the File is still returned.
   */
  private File storeLocally(Payload payload) {
    File localFile = new File(getLocalPayloadDir(), LOCAL_PAYLOAD_ZIP_PREFIX + "_" + payload.buildZipFileName());
    log.debug("Attempting Payload store to local file:{}", localFile.getAbsolutePath());
    try {
      payload.writeZipFileBytesToFile(localFile);
      log.debug("Payload stored to local file:{}", localFile.getAbsolutePath());
    } catch (IOException ioe) {
      log.error("Failed to store payload:{} in local file:{}", new Object[]{payload, localFile.getAbsolutePath()}, ioe);
    }
    return localFile;
  }
  private static Thread deleterThread;
  /**
   * The cutoff is one calendar month before now, and a file qualifies only if it is named
   * "payload_...zip" and was last modified strictly before it. Each call starts a new daemon
   * thread and overwrites deleterThread; the catch covers building and starting the thread, not
   * the work inside run.
   */
  private void deleteOldPayloads() {
    try {
      GregorianCalendar gcal = new GregorianCalendar();
      gcal.add(Calendar.MONTH, -1);
      final Date deleteBeforeDate = gcal.getTime();

       deleterThread = new Thread("OldPayloadDeleter") {
        public void run() {
          File[] deadCandidates = getLocalPayloadDir().listFiles(new FileFilter() {
            public boolean accept(File f) {
              if (f.getName().startsWith(LOCAL_PAYLOAD_ZIP_PREFIX+"_") && f.getName().endsWith(".zip")) {
                Date modDate = new Date(f.lastModified());
                if (deleteBeforeDate.after(modDate)) {
                  return true;
                } else {
                  return false;
                }
              } else {
                return false;
              }
            }
          });
          for (File deadFile : deadCandidates) {
            log.debug("Deleting old local Payload file:{} dated:{}", deadFile.getAbsolutePath(), new Date(deadFile.lastModified()));
            deadFile.deleteOnExit();
            deadFile.delete();
          }
        }
      };
      deleterThread.setDaemon(true);
      deleterThread.setPriority(Thread.NORM_PRIORITY);
      deleterThread.start();
    } catch (Throwable e) {
      log.warn("Error deleting old local payload files:\n", e);
    }
  }


  protected abstract File getLocalPayloadDir();

  /**
   * Starts from a failed CLIENT_SIDE_FAILURE result with no quiet time, which is returned on any
   * IOException or CollectorException. A completed upload returns whatever FlushResult the service
   * gives, flushed or not, and flushImpl inspects it.
   */
  static FlushResult flushViaCommFramework(Payload payload, Progress progress, String serviceUrl) {

    log.info("Attempting flush via Communication Framework.");

    FlushResult result = FlushResult.create(false, 0L, FlushResult.ClogCause.CLIENT_SIDE_FAILURE);

    CollectorServiceClient cs;
    try {
      cs = new CollectorServiceClient(serviceUrl);

      byte[] payloadBA = serializePayload(payload,progress);
      final int payloadByteLength = payloadBA.length;

      if (null != progress) {
        // Upload callbacks report the sent index directly, so the bar advances against the
        // 0-to-byte-length range that serializePayload set.
        cs.addUploadEventListener(new CFDataUploadEventListener() {
          public void statusUpdated(CFDataUploadStatus status, Throwable throwable) {
          }

          public void dataSent(int index, int total) {
            progress.setValue(index);
          }
        });
      }

      cs.setWaitOnClose(true); //ensure that finished action complete
      try {
        OutputStream out = cs.getUploadStream();
        out.write(payloadBA);
        out.close();
        result = cs.getResult(); //read after the upload stream is closed
      } catch (IOException e) {
        log.error("Failed Communication Framework flush of payload:{}:\n", payload, e);
        return result;
      } catch (CollectorException ce) {
        log.error("Failed Communication Framework flush of payload:{}:\n", payload, ce);
        return result;
      }
      reportProgress(progress, payloadByteLength);
    } catch (IOException e) {
      log.error("Failed Communication Framework flush of payload:{}:\n", payload, e);
      return result;
    }
    log.info("Flushed via Communication Framework.");
    return result;
  }

  /**
   * Writes the serialized payload as a POST body one byte at a time, updating progress at bytes 0,
   * 1024, 2048 and so on, then sets it to the full length. Reading the response sends the request,
   * and the reply is one serialized FlushResult. A failure to connect, write or read, or a result
   * that is not flushed, returns early; the connection is disconnected in finally.
   */
  static FlushResult flushViaServlet(Payload payload, Progress progress, String serviceUrl) {
    log.info("Attempting flush via CollectorServlet.");
    HttpURLConnection con = null;
    FlushResult result = FlushResult.create(false, 0L, FlushResult.ClogCause.CLIENT_SIDE_FAILURE);

    try {
      URL url = new URL(serviceUrl);
      con = (HttpURLConnection) url.openConnection(); //returned object is not opened
      con.setDoOutput(true); //intent to write to server
      con.setRequestMethod("POST");
      OutputStream out = con.getOutputStream();

      byte[] payloadBA = serializePayload(payload,progress);
      final int NOTIFY_INTERVAL = 1024;
      for (int i = 0; i < payloadBA.length; i++) {
        out.write(payloadBA, i, 1);
        if (null != progress) {
          //notify progress monitor per interval given above
          if (0 == i % NOTIFY_INTERVAL) progress.setValue(i);
        }
      }
      out.flush();
      reportProgress(progress, payloadBA.length);

      //read flush result
      ObjectInputStream in = null;
      try {
        in = new ObjectInputStream(con.getInputStream()) { //NB: pushes request to server
          // Only class names that isFlushResultClass accepts are resolved; any other class or any
          // proxy class aborts the read with InvalidClassException, which the outer IOException
          // handler turns into the failed result.
          protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (!isFlushResultClass(desc.getName())) {
              throw new InvalidClassException(desc.getName(), "Unexpected class in flush result");
            }
            return super.resolveClass(desc);
          }

          protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
            throw new InvalidClassException("Unexpected proxy class in flush result");
          }
        };
        try {
          result = (FlushResult) in.readObject();
        } catch (ClassNotFoundException e) {
          log.error("Failed to read flush result from CollectorServlet:\n", e);
          return result;
        }
      } finally {
        if (in != null) in.close();
      }

      //examine result
      if (!result.isFlushed()) {
        log.error("CollectorServlet flush result failed:{}", result);
        return result;
      }
    } catch (IOException e) {
      log.error("Failed CollectorServlet flush of payload:{}:\n", payload, e);
      return result;
    } finally {
      if (null != con) con.disconnect();
    }

    log.info("Flushed via CollectorServlet.");
    return result;
  }

  /**
   * Accepts classes directly in java.lang, FlushResult itself, its nested classes and its
   * superclasses. For "java.lang.Long" the last dot is at index 9, equal to the length of
   * "java.lang", so it passes; "java.lang.reflect.Proxy" has its last dot at 17 and is rejected.
   */
  private static boolean isFlushResultClass(String name) {
    if (name.startsWith("java.lang.") && name.lastIndexOf('.') == "java.lang".length()) {
      return true;
    }
    String base = FlushResult.class.getName();
    if (name.equals(base) || name.startsWith(base + "$")) {
      return true;
    }
    for (Class<?> sup = FlushResult.class.getSuperclass(); sup != null; sup = sup.getSuperclass()) {
      if (name.equals(sup.getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * With no local collector it returns the default failed result. The payload is serialized only
   * to size the progress range; flushToLocalCollector receives the Payload object itself.
   */
  private FlushResult flushViaLocalCollector(Payload payload, Progress progress) {
    FlushResult result = FlushResult.create(false, 0L, FlushResult.ClogCause.CLIENT_SIDE_FAILURE);
    if (!hasLocalResultsCollector()) {
      log.debug("No local results collector available for flush.");
      return result;
    }
    log.info("Attempting flush via local results collector.");

    try {
      byte[] payloadBA = serializePayload(payload,progress);

      result = flushToLocalCollector(payload);

      reportProgress(progress, payloadBA.length);
    } catch (IOException e) {
      log.error("Failed CollectorServlet flush of payload:{}:\n", payload, e);
      return result;
    }
    log.info("Flushed via local results collector.");
    return result;
  }

  /**
   * The default throws. It is reached only when a subclass reports a local collector without
   * overriding this, and the exception then propagates out of flushImpl to the flusher thread's
   * handler in Dumper.
   */
  protected FlushResult flushToLocalCollector(Payload payload) {
    throw new RuntimeException("Dumping / Flusing to LRC not supported");
  }

  protected boolean hasLocalResultsCollector() {
    return false;
  }

  private static byte[] serializePayload(final Payload payload, Progress progress) throws IOException {
    byte[] payloadBA = Dumper.getSerializedObjectBytes(payload);
    if (progress != null) {
      progress.setMinimum(0);
      progress.setMaximum(payloadBA.length);
    }
    return payloadBA;
  }

  private static void reportProgress(Progress progress, int byteLength) {
    if (progress != null) {
      progress.setValue(byteLength);
    }
  }

  public abstract File[] getLogFilesImpl() throws CollectorException;

  static Thread getDeleterThread() {
    return deleterThread;
  }
}
