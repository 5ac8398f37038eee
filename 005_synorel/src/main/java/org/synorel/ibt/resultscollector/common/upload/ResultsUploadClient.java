/*
 * Client for the remote results upload service, built on CFServiceClientBase's makeRequest.
 * Construction opens the base session, sets its fragment size from ResultsCollectorConfiguration
 * and starts a Timer that sends noop every three minutes to keep the session from timing out.
 * Upload, status and noop calls are synchronized on the instance, so a keep-alive never overlaps
 * one of those requests on the same client. For a CFAppException, a ResultsUploadException found
 * among its causes is rethrown unchanged; otherwise a new one wraps it.
 */
package org.synorel.ibt.resultscollector.common.upload;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.synorel.ibt.cf.client.service.CFServiceClientBase;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.resultscollector.common.ApointmentUploadStatus;
import org.synorel.ibt.resultscollector.common.ResultData;
import org.synorel.ibt.resultscollector.common.ResultsCollectorConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ResultsUploadClient uploads result data to the Results Upload server.
 */
public class ResultsUploadClient extends CFServiceClientBase implements
      ResultsUploadService {
    private static final Logger logger =
       LoggerFactory.getLogger(ResultsUploadClient.class);

    private Timer keepAliveTimer;
    private TimerTask keepAliveTask;
    /**
     * Per-request timeout in milliseconds passed to makeRequest for uploads and status posts;
     * initialize and noop use the base calls without it. It stays 0 until setSessionTimeout is
     * called.
     */
    private long sessionTimeout;

    public ResultsUploadClient(String serviceURL)
       throws IOException, CFAppException {
      super(serviceURL);
      logger.info("Creating instance of Results Upload Client, URL: " +
         serviceURL);

      keepAliveTask = new KeepAliveTimerTask();
      if(keepAliveTimer == null) {
        logger.info("Creating keep alive timer");
        keepAliveTimer = new Timer();
      }
      //schedule keep alive to happen every 3 mins to keep the session from timing out
      keepAliveTimer.schedule(keepAliveTask, 3 * 60 * 1000, 3 * 60 * 1000);
      getSession().setFragmentSize(ResultsCollectorConfiguration.getUploadFragmentSize());
    }
    
    public void setSessionTimeout(long timeout) {
        logger.info("Setting request timeout (ms): {}", timeout);
        this.sessionTimeout = timeout;
    }

    public void closeSession() {
      if (!isClosed()) {
          logger.info("closeSession: cancelling timer task");
          // The task is cancelled first, then the timer, which ends its background thread. Once
          // isClosed reports true, repeat calls only log.
          keepAliveTask.cancel();
          logger.info("closeSession: closing session");
          keepAliveTimer.cancel();
          super.closeSession();
      }
      else {
          logger.debug("closeSession: already Closed!");
      }
    }

    public String getServiceName() {
      return SERVICE_NAME;
    }

    @Override
    public synchronized Long uploadResultData(ResultData[] datas)
       throws ResultsUploadException, IOException  {
      try {
        logger.info("Begin uploading results");
        Object o =  makeRequest("uploadResultData", new Object[] { datas },
           sessionTimeout);
        logger.info("Done uploading results");
        // A reply that is not a Long throws ClassCastException here, which the CFAppException
        // handler below does not catch.
        return (Long) o;
      }
      catch (CFAppException e) {
        // getCause searches the CFAppException's causes for a ResultsUploadException so that one
        // reaches the caller as is.
        Throwable cause =
           getCause(e, ResultsUploadException.class);
        if (cause != null) {
          throw (ResultsUploadException) cause;
        }
        throw new ResultsUploadException("Failed to upload data:" + e, e);
      }
    }

    @Override
    public synchronized void postUploadStatus(ApointmentUploadStatus status)
       throws IOException, ResultsUploadException {
      try {
        logger.info("Begin posting upload status: {}", status.getStatusString());
        makeRequest("postUploadStatus", new Object[] { status },
            sessionTimeout);
        logger.info("Done posting upload status");
      }
      catch (CFAppException e) {
        Throwable cause = getCause(e, ResultsUploadException.class);
        if (cause != null) {
          throw (ResultsUploadException) cause;
        }
        throw new ResultsUploadException("Failed to upload status:" + e, e);
      }
    }

    @Override
    public synchronized void noop() throws IOException
    {
        logger.info("noop called.");
        makeRequestIOEx("noop", new Object[]{});
    }

    @Override
    public void initialize(String lrcId, String token) throws ResultsUploadException, IOException
    {
        logger.info("Initialize, ID:{}", lrcId);
      try {
        makeRequest("initialize", new Object[] {lrcId, token});
      }
      catch (CFAppException e) {
        Throwable cause =
           getCause(e, ResultsUploadException.class);
        if (cause != null) {
          throw (ResultsUploadException) cause;
        }
        throw new ResultsUploadException("Failed to initialize LRC upload " +
           "session:" + e, e);
      }
    }

    private class KeepAliveTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            try
            {
                logger.info("KeepAliveTimerTask.run: called.");
                noop();
                logger.info("KeepAliveTimerTask.run: completed.");
            }
            catch (IOException e)
            {
                logger.error("KeepAliveTimerTask.run: error \"noop\"ing: ", e);
                logger.error("KeepAliveTimerTask.run: cancelling timer task.");
                // Cancelling stops further keep-alives after the first failed noop, but the timer
                // thread stays alive until closeSession cancels the timer.
                keepAliveTask.cancel();
            }
        }
    }

}
