/*
 * Collects log files and screen captures on the cache proxy and sends them to the server through
 * the Dumper singleton, either on the caller's thread or on a daemon thread. Three upload paths
 * (general logs with screen capture, server and appointment client logs, and WBA admin-station
 * logs) each build a file list, wrap it in a Payload keyed by a 16-character id and the site code,
 * flush it, and optionally join the flush thread for up to waitTime ms. Each path then reads its
 * result from a DumperProgress listener. The static DUMP_IN_PROGRESS flag keeps these paths from
 * overlapping, and UPLOAD_COMPLETE_SUCCESS holds the outcome of the last one. After a non-blocking
 * general upload, the same thread walks the station status and uploads logs for each WBA admin
 * station in turn.
 */
package org.synorel.ibt.delivery.cacheproxy.client.logging;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.synorel.ibt.delivery.admin.common.StationStatusData;
import org.synorel.ibt.delivery.admin.common.StationType;
import org.synorel.ibt.delivery.admin.cp.StationStatus;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.client.collector.Dumper;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.common.componentdata.CandidateKeyFactory;
import org.synorel.ibt.plugin.client.Progress;
import org.synorel.util.logging.IbtLogUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class looks for recent log files and screen captures and uploads them
 * to the server. If there is a failure to do this, it is logged and otherwise
 * ignored.
 */
public class CacheProxyDumper
{
    /* Logger */
    private static final Logger LOG = LoggerFactory.getLogger(CacheProxyDumper.class);

    /**
     * Fallback id used when no cache proxy or station id is given.
     */
    public static final String CANDIDATEID_CACHEPROXY = "CandidateIdCPRXY";

    /**
     * Flag to block multiple dump operations at the same time.
     */
    private static final AtomicBoolean DUMP_IN_PROGRESS = new AtomicBoolean(false);

    /**
     * Flag to indicate if the last upload was completed successfully.
     */
    private static final AtomicBoolean UPLOAD_COMPLETE_SUCCESS = new AtomicBoolean(false);

    /**
     * Uploads the log files and screen captures to the server. When not
     * blocking, also uploads the logs of the WBA admin stations in the given
     * station status.
     *
     * @param blockCaller
     *            If true will block the caller else will do it in a un-managed
     *            thread.
     * @param win
     *            The window for a screen capture.
     * @param stations
     *            The stations whose WBA logs are uploaded.
     */
    public static void uploadLogsAndScreenCapture(boolean blockCaller,
            final Window win, final String siteCode, final String cp, final long waitTime, final int count,final StationStatus stations) throws Exception
    {
        // On the blocking path the upload result is discarded and the station list is not read, so
        // WBA logs are uploaded only on the threaded path.
        if(blockCaller)
        {
            doUploadLogsAndScreenCapture(win, siteCode, cp, waitTime, count);
        }
        else
        {
           
            // Daemon thread, so a pending upload does not keep the JVM alive; the do-methods log
            // their own failures instead of throwing them here.
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    doUploadLogsAndScreenCapture(win, siteCode, cp, waitTime, count);
                   
                    // Upload logs for WBA stations
                    LOG.info("uploadAllXbtLogs: Invoked from WBA Service");
                    // stations must not be null on this path, or the thread ends with a
                    // NullPointerException before any WBA upload.
                    List<StationStatusData> allStationList = stations.getAllStations();
                    for (StationStatusData data : allStationList)
                    {
                        // Only admin-station entries flagged as WBA are uploaded; every other
                        // station is skipped.
                        if (StationType.ADMIN_STATION.equals(data.getStationId().getType()))
                        {
                            if(data.isWBA())
                            {
                                LOG.info("uploadAllXbtLogs: For station (WBA)"+data.getStationId().getName());
                                // Each WBA upload runs in turn on this thread, so one upload
                                // finishes before the next one starts.
                                uploadWBALogs(true, null, siteCode, data.getStationId().getName(), waitTime, count);
                            }
                        }
                    }
          
                }
            }, "UploadLogThread") ;
            t.setDaemon(true);
            t.start();
        }
    }
    
	/**
	 * Same as the overload above, except that the WBA stations come from the CacheProxyMode5
	 * singleton's current station status, and none are uploaded when that status is null.
	 */
	public static void uploadLogsAndScreenCapture(boolean blockCaller, final Window win, final String siteCode, final String cp, final long waitTime, final int count) 
	{
		if(blockCaller)
		{
			doUploadLogsAndScreenCapture(win, siteCode, cp, waitTime, count);
		}
		else
		{
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					doUploadLogsAndScreenCapture(win, siteCode, cp, waitTime, count);
					
					// Upload logs for WBA stations - fetched from CacheProxy
			    	if(CacheProxyMode5.getInstance().getStationStatus() != null)
					{
				    	List<StationStatusData> allStationList = CacheProxyMode5.getInstance().getStationStatus().getAllStations();
				    	for (StationStatusData data : allStationList)
				    	{
				    		LOG.info("NEW- XBTLogs upload for WBA folder under CP: ");
				    		if (StationType.ADMIN_STATION.equals(data.getStationId().getType()))
				    		{
				    			if(data.isWBA())
				    			{
				    				LOG.info("uploadAllXbtLogs: For station (WBA)"+data.getStationId().getName());
				    				uploadWBALogs(true, null, siteCode, data.getStationId().getName(), waitTime, count);
				    			}
				    		}
				    	}
					}
				}
			}, "UploadLogThread") ;
			t.setDaemon(true);
			t.start();
		}
	}

    /**
     * Uploads the tomcat and launcher logs and the client logs of the given
     * appointment to the server.
     *
     * @param blockCaller
     *            If true will block the caller else will do it in a un-managed
     *            thread.
     * @param apptId
     *            The appointment whose client logs are uploaded.
     * @param apptOnly
     *            If true only the client logs are uploaded.
     */
    public static void uploadTomcatLogsUNIFY(boolean blockCaller,
            final Window win, final String siteCode, final String cp, final String apptId, final long waitTime, final int count, final boolean apptOnly)
    {
        // Blocking path; the threaded path below runs the same call on a daemon thread and
        // discards its result.
        if(blockCaller)
        {
            doUploadLogsUNIFY(win, siteCode, cp, apptId, waitTime, count, apptOnly);
        }
        else
        {
           
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    doUploadLogsUNIFY(win, siteCode, cp, apptId, waitTime, count, apptOnly);
                   
                }
            }, "UploadLogThread") ;
            t.setDaemon(true);
            t.start();
        }
    }

    /* Uploads logs and screen capture; returns true when the upload completed */
    private static boolean doUploadLogsAndScreenCapture(Window window,
            String siteCode, String cpId, long waitTime, int logFileCount)
    {
        // A second call made while another upload runs is ignored, not queued: it returns false at
        // once and leaves the success flag untouched.
        if (DUMP_IN_PROGRESS.get())
        {
            LOG.info("Upload logs and screen capture called again. Iignore it since upload already in progress");
            return false;
        }
        DUMP_IN_PROGRESS.set(true);
        UPLOAD_COMPLETE_SUCCESS.set(false);

        LOG.info("Uploading logs and screen capture");
        try
        {
            // The class name is set before getInstance so that the returned instance can be cast
            // to DumperImplCacheProxy.
            Dumper.setSingletonClassName(DumperImplCacheProxy.class.getName());
            final DumperImplCacheProxy dumper =
                (DumperImplCacheProxy) Dumper.getInstance();
            // setLogFileCount raises values below 1 to 1.
            dumper.setLogFileCount(logFileCount);

            // check cp is safe for file system names
            String fileSafeCacheProxyID = (cpId == null) ? CANDIDATEID_CACHEPROXY : cpId.replaceAll(":", "-");
            // The fallback id is already 16 characters and passes unchanged; e.g. cpId "AB:CD:EF"
            // becomes "AB-CD-EF", 8 characters, and is passed to StringHelper.format with width
            // 16.
            if(fileSafeCacheProxyID.length() != 16)
            {
                fileSafeCacheProxyID = StringHelper.format(fileSafeCacheProxyID,16);
            }

            File[] files = Dumper.getLogFilesAndScreenCap(null);
            // Copying through the list yields an array holding the same files in the same order.
            List<File> fileList=new ArrayList<File>();
         
            fileList.addAll(Arrays.asList(files));
            File []fileArr=new File[fileList.size()];
		    if(fileList!=null)
		    {
		    	fileList.toArray(fileArr);
		    }
            // The key combines the id, the upper-cased site code, "SYS" and type RNR; a null
            // siteCode throws here and the catch below returns false.
            Payload payload =
                Payload.create(fileArr, CandidateKeyFactory.buildKey(fileSafeCacheProxyID,
                        siteCode.toUpperCase(),"SYS", CandidateKeyFactory.Type.RNR));
            DumperProgress dumperProgress = new DumperProgress();
            // The flush result is not returned; it is read later from dumperProgress.
            Dumper.flush(payload, dumperProgress);

            // With waitTime of 0 or less there is no wait, so the check below sees success only if
            // the flush had already ended.
            if (waitTime > 0)
            {
                Thread flushThread = Dumper.getFlushThread();
                if (flushThread != null && flushThread.isAlive())
                {
                    try
                    {
                        LOG.info("Waiting for flushThread to end in {}ms.",
                                waitTime);
                        // join returns after at most waitTime ms even if the flush is still
                        // running; a timeout shows up below as not complete, not as an exception.
                        flushThread.join(waitTime);
                    } catch (Throwable t)
                    {
                        LOG.warn("flushThread waiting caught exception [Ignored]:\n", t);
                    }
                }
            }
            // isSuccess stays false until ended(true) is called on this listener.
            if (!dumperProgress.isSuccess())
            {
                LOG.warn("Log/screen capture upload not complete. It is possible that it is just taking to long");
                return false;
            }
            else {
                LOG.info("Upload of logs and screen capture completed successfully");
                UPLOAD_COMPLETE_SUCCESS.set(true);
                return true;
            }
        } catch (Exception e)
        {
            LOG.warn("Failed to upload logs and screen capture", e);
            return false;
        }
        finally
        {
            // Cleared in finally so that an exception or an early return cannot leave later
            // uploads blocked.
            DUMP_IN_PROGRESS.set(false);
        }
    }

    /**
     * With recursive false, adds the plain files directly inside a directory and skips its
     * subdirectories; a path that is not a directory, including one that does not exist, is added
     * itself.
     */
    private static void listFiles(List<File>fileList,File sourceFile, boolean recursive)
    {
        if (sourceFile.isDirectory())
        {
            if (!recursive)
            {
                for(File f:sourceFile.listFiles())
                {
                    if(!f.isDirectory())
                    {
                        fileList.add(f);
                    }
                }
            }
            else
            {
                listFiles(fileList,sourceFile, recursive);
            }
        }
        else
        {
            fileList.add(sourceFile);
        }
    }

    /**
     * Walks the whole tree under sourceFile and adds every file whose name contains apptId; e.g.
     * "1234" picks "client-1234.log" but not "client-12.log", and an empty apptId would match
     * every file.
     */
    private static void listFiles(List<File>fileList,File sourceFile, String apptId)
    {
        if (sourceFile.isDirectory())
        {
            for(File f:sourceFile.listFiles())
            {
                listFiles(fileList,f, apptId);
            }
        }
        else
        {
            if (sourceFile.getName().contains(apptId))
            {
                fileList.add(sourceFile);
            }
        }
    }

    private static boolean doUploadLogsUNIFY(Window window,
            String siteCode, String cpId, String apptId, long waitTime, int logFileCount, boolean apptOnly)
    {   //allow waiting for previous dumping end for 15 seconds
        // Polls the shared flag up to five times, three seconds apart, before giving up; an
        // interrupted sleep is logged and still counts as one retry.
        int retries = 0;
        while (retries <5 && DUMP_IN_PROGRESS.get())
        {
            try 
            {
                Thread.sleep(3000);
            }
            catch(InterruptedException e)
            {
                 LOG.error("dumper sleep interrupt");
            }
            retries++;
        }
        // Still busy after the last retry, so return false without uploading anything.
        if (DUMP_IN_PROGRESS.get())
        {
            LOG.info("Upload logs and screen capture called again. Iignore it since upload already in progress");
            return false;
        }

        DUMP_IN_PROGRESS.set(true);
        UPLOAD_COMPLETE_SUCCESS.set(false);

        LOG.info("Uploading unify cp and client logs");
        try
        {
            Dumper.setSingletonClassName(DumperImplCacheProxy.class.getName());
            final DumperImplCacheProxy dumper =
                (DumperImplCacheProxy) Dumper.getInstance();
            dumper.setLogFileCount(logFileCount);
        
            String fileSafeCacheProxyID = (cpId == null) ? CANDIDATEID_CACHEPROXY : cpId.replaceAll(":", "-");
            if(fileSafeCacheProxyID.length() != 16) 
            {
                fileSafeCacheProxyID = StringHelper.format(fileSafeCacheProxyID,16);
            }
            List<File> fileList=new ArrayList<File>();
            List<File> filesToUpload=new ArrayList<File>();
            
            // With apptOnly true the server logs are skipped, so fileList stays empty, nothing is
            // flushed in this part and dumperProgress stays null.
            if (apptOnly == false)
            {
                LOG.info("apptOnly false, retrieve file from tomcat and lsluncher folder.");
                // Reads the catalina.base property: tomcat logs are in catalina.base/logs and
                // launcher logs are in logs under its parent, e.g. /opt/app/tomcat gives
                // /opt/app/tomcat/logs and /opt/app/logs.
                File tomcatLogDir = new File (System.getProperty("catalina.base") + File.separator + "logs");
                listFiles(fileList, tomcatLogDir,false);
                File lscpLauncherLogDir = new File(new File (System.getProperty("catalina.base")).getParentFile().getAbsolutePath() + File.separator + "logs");
                listFiles(fileList, lscpLauncherLogDir,false);
            }
            // Newest first: the comparator returns 1 when o2 is newer, which places o2 ahead of
            // o1.
            Collections.sort(fileList,new Comparator<File>()
            {
                public int compare(File o1, File o2)
                {
                    if(o2.lastModified()>o1.lastModified())
                    {
                        return 1;
                    }
                    else
                    {
                        return -1;
                    }
                }
            });
            
            int count=0;
            
            Iterator<File> iter=fileList.iterator();
            // Keeps only the logFileCount newest files; e.g. 7 files and a count of 3 keep the
            // three most recent.
            while(iter.hasNext() && count < logFileCount)
            {
                File file=iter.next();
                LOG.debug("doUploadLogsUNIFY: file to be uploaded  = {}", file.getName());
                filesToUpload.add(file);
                count++;
            }
            DumperProgress dumperProgress=null;
           
            if ( filesToUpload.size()>0 )
            {
                File[] fileArray=filesToUpload.toArray(new File[filesToUpload.size()]);
                Payload payload =
                        Payload.create(fileArray, CandidateKeyFactory.buildKey(fileSafeCacheProxyID,
                                siteCode.toUpperCase(),"SYS", CandidateKeyFactory.Type.RNR));
                dumperProgress = new DumperProgress();
                Dumper.flush(payload, dumperProgress);
            }
    
            // Client logs are read from the clientlogs folder under the IbtLogUtil log directory.
            File clientLogdir = new File (IbtLogUtil.getLogDir(),"clientlogs");
            // fileList is reused for the client files; the server files are already in
            // filesToUpload.
            fileList.clear();
        
            // With an empty apptId no client files are listed, so the method returns false below
            // even if server logs were already flushed; a null apptId throws here and ends in the
            // catch.
            if (apptId.equals("") == false)
            {
                LOG.info("list file for " + apptId);
                listFiles(fileList, clientLogdir, apptId);
                // Files with "info" in their name are added alongside the appointment's own files.
                listFiles(fileList, clientLogdir, "info");
            }
        
            if (fileList.size() == 0)
            {
                LOG.info("no files to upload, skip");
                return false;
            }
        
            File[] fileArrayClient=fileList.toArray(new File[fileList.size()]);
            // The client payload is keyed by the raw apptId, not by the padded cache proxy id.
            Payload payloadClient =
                    Payload.create(fileArrayClient, CandidateKeyFactory.buildKey(apptId,
                            siteCode.toUpperCase(),"SYS", CandidateKeyFactory.Type.RNR));
            DumperProgress dumperProgressClient = new DumperProgress();
            Dumper.flush(payloadClient, dumperProgressClient);
        
            if (waitTime > 0)
            {
                Thread flushThread = Dumper.getFlushThread();
                if (flushThread != null && flushThread.isAlive())
                {
                    try
                    {
                        LOG.info("Waiting for flushThread to end in {}ms.",
                                waitTime);
                        flushThread.join(waitTime);
                    } catch (Throwable t)
                    {
                        LOG.warn("flushThread waiting caught exception [Ignored]:\n", t);
                    }
                }
            }
            // Only the server-log payload's progress is checked; when it is null (apptOnly, or no
            // server files) the method reports success without checking the client upload.
            if (dumperProgress != null && !dumperProgress.isSuccess())
            {
                LOG.warn("upload of unify cp and client logs not complete. It is possible that it is just taking to long");
                return false;
            }
            else {
                LOG.info("Upload of unify cp and client logs completed successfully");
                UPLOAD_COMPLETE_SUCCESS.set(true);
                return true;
            }
        } catch (Exception e)
        {
           LOG.warn("Failed to upload unify cp and client logs", e);
           return false;
        }
        finally
        {
           DUMP_IN_PROGRESS.set(false);
        }
    }

    /**
     * Result of the most recent upload from any of the three paths; it reads false while an upload
     * is running.
     */
    static boolean isUploadCompletedSuccessfully()
    {
        return UPLOAD_COMPLETE_SUCCESS.get();
    }
    /**
     * Progress listener that records whether the upload succeeded.
     */
    static class DumperProgress implements Progress
    {
        /**
         * The bounds default to 0..100 until the uploader sets them; they are stored and returned
         * but not otherwise used here.
         */
        private int max = 100;

        private int min = 0;

        private String message;

        private int value;

        /**
         * Stays false until ended is called, so an upload still running when it is read counts as
         * unsuccessful.
         */
        private boolean isSuccess;

        @Override
        public void ended(boolean success)
        {
            isSuccess = success;
            LOG.info("DumperProgress.ended:success='{}", isSuccess);
        }

        @Override
        public int getMaximum()
        {
            return max;
        }

        @Override
        public String getMessage()
        {
            return message;
        }

        @Override
        public int getMinimum()
        {
            return min;
        }

        @Override
        public int getValue()
        {
            return value;
        }

        @Override
        public void setMaximum(int max)
        {
            LOG.info("DumperProgress.setMaximum:max='{}'", max);
            this.max = max;
        }

        @Override
        public void setMessage(String message)
        {
            LOG.info("DumperProgress.setMessage:message='{}'", message);
            this.message = message;
        }

        @Override
        public void setMinimum(int min)
        {
            LOG.info("DumperProgress.setMinimum:min='{}'", min);
            this.min = min;
        }

        @Override
        public void setValue(int value)
        {
            this.value = value;
        }

        @Override
        public void started()
        {
            LOG.info("DumperProgress.started");
        }

        public boolean isSuccess()
        {
            return isSuccess;
        }
    }
    

    /**
     * Runs douploadWBALogs on the caller's thread or on a daemon thread named UploadWBALogThread;
     * the threaded form discards the result.
     */
    public static void uploadWBALogs(boolean blockCaller,
            final Window win, final String siteCode, final String adminStationId, final long waitTime, final int count)
    {
        if(blockCaller)
        {
            douploadWBALogs(win, siteCode, adminStationId, waitTime, count);
        }
        else
        {
           
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    douploadWBALogs(win, siteCode, adminStationId, waitTime, count);
                }
            }, "UploadWBALogThread") ;
            t.setDaemon(true);
            t.start();
        }
    }
    
    /**
     * Uploads the WBA log files of the given admin station to the server.
     *
     * @param win
     *            Not used.
     * @param adminStationId
     *            The admin station whose WBA logs are uploaded.
     * @return true if the upload completed successfully.
     */
    public static boolean douploadWBALogs(Window win,
            String siteCode, String adminStationId, long waitTime, int logFileCount)
    {
        // Shares the in-progress flag with the other upload paths, so a WBA upload started while
        // another upload runs is dropped and returns false.
        if (DUMP_IN_PROGRESS.get())
        {
            LOG.info("douploadWBALogs called again. Iignore it since upload already in progress");
            return false;
        }
        DUMP_IN_PROGRESS.set(true);
        UPLOAD_COMPLETE_SUCCESS.set(false);

        LOG.info("douploadWBALogs logs for adminStationId={}", adminStationId);
        try
        {
            Dumper.setSingletonClassName(DumperImplCacheProxy.class.getName());
            final DumperImplCacheProxy dumper =
                (DumperImplCacheProxy) Dumper.getInstance();
            // The number of WBA files sent is capped inside getWBALogs by the
            // ibt.upload.file.count property, not by logFileCount.
            dumper.setLogFileCount(logFileCount);

            List<File> fileList = new ArrayList<File>();
         
            // getWBALogs always returns an array, empty when nothing matches or listing fails.
            fileList.addAll(Arrays.asList(getWBALogs(adminStationId)));
            LOG.info("Uploading WBA Logs count={} for station={}", fileList.size(), adminStationId);
            
            File []fileArr=new File[fileList.size()];
		    if(fileList!=null)
		    {
		    	fileList.toArray(fileArr);
		    }
		 
		 // check station id is safe for file system names
		 String fileSafeStationID = (adminStationId == null) ? CANDIDATEID_CACHEPROXY : adminStationId.replaceAll(":", "-");
        
         // Same 16-character rule as for the cache proxy id; e.g. station "A::B" becomes "A--B"
         // here, while getFormatted turns it into "A-B" for file matching.
         if(fileSafeStationID.length() != 16)
         {
        	 fileSafeStationID = StringHelper.format(fileSafeStationID,16);
         }
            Payload payload =
                Payload.create(fileArr, CandidateKeyFactory.buildKey(fileSafeStationID,
                        siteCode.toUpperCase(),"SYS", CandidateKeyFactory.Type.RNR));
            DumperProgress dumperProgress = new DumperProgress();
            Dumper.flush(payload, dumperProgress);

            if (waitTime > 0)
            {
                Thread flushThread = Dumper.getFlushThread();
                if (flushThread != null && flushThread.isAlive())
                {
                    try
                    {
                        LOG.info("uploadWBALogs Waiting for flushThread to end in {}ms.",
                                waitTime);
                        flushThread.join(waitTime);
                    } catch (Throwable t)
                    {
                        LOG.warn("douploadWBALogs flushThread waiting caught exception [Ignored]:\n", t);
                    }
                }
            }
            if (!dumperProgress.isSuccess())
            {
                LOG.warn("douploadWBALogs Log/screen capture upload not complete. It is possible that it is just taking to long");
                return false;
            }
            else {
                LOG.info("douploadWBALogs completed successfully for wbastation={}", adminStationId);
                UPLOAD_COMPLETE_SUCCESS.set(true);
                return true;
            }
        } catch (Exception e)
        {
            LOG.warn("Failed to douploadWBALogs ", e);
            return false;
        }
        finally
        {
            DUMP_IN_PROGRESS.set(false);
        }
    }
    
    /**
     * Walks every file under sourceFile and keeps those whose name contains the station id with
     * "::" replaced by "-"; e.g. "WBA::07" matches "wba-WBA-07.log", and each skipped file is
     * logged at info level.
     */
    private static void listWBAFiles(List<File>fileList,File sourceFile, String adminStationId)
    {
        if (sourceFile.isDirectory())
        {
            for(File f:sourceFile.listFiles())
            {
            	listWBAFiles(fileList,f, adminStationId);
            }
        }
        else
        {
            if (sourceFile.getName().contains(getFormatted(adminStationId)))
            {
            	LOG.info("Adding the log file for adminID={}", adminStationId);
                fileList.add(sourceFile);
            }
            else
            {
            	LOG.info("Skipping WBA log file for adminID={} sourceFileName={}", adminStationId,  sourceFile.getName());
            }
        }
    }
    
    /**
     * Returns null for null input; for any other input every "::" becomes "-", e.g. "SITE::ADM1"
     * gives "SITE-ADM1".
     */
    public static String getFormatted(String stationIdName)
    {
    	if (stationIdName != null)
		{
			// Replace "::" separators with "-"
			String fname = stationIdName.replace("::", "-");
			return fname;
		}
    	return null;
    }
    
    private static List<File> getWBAFiles(String adminStationId)
    {
    	List<File> fileList=new ArrayList<File>();
	    // If wbalogs is not a directory, listWBAFiles treats the path as one file and matches it
	    // by name; the returned list is never null.
	    File wbaLogdir = new File (IbtLogUtil.getLogDir(),"wbalogs");
	 
	    listWBAFiles(fileList, wbaLogdir, adminStationId);
		    
	    if (fileList.size() == 0)
	    {
	    	LOG.info("no files to upload, skip");
	    }
	    return fileList;
    }
    
    
    /**
     * Returns the station's newest WBA log files, capped by the ibt.upload.file.count system
     * property, which defaults to 10 when unset.
     */
    public static File[] getWBALogs(String adminStationId)
	{
		ArrayList<File> filesToUpload=new ArrayList<File>();
		try
		{
			
			try
			{
				List<File> list = getWBAFiles(adminStationId);
				if (list != null && list.size() > 0)
				{
					ArrayList<File> logList = new ArrayList<File>();
					for (File file : list)
					{
						logList.add(file);
					}
					
					// Newest first, using the same comparator rule as in doUploadLogsUNIFY.
					Collections.sort(logList, new Comparator<File>()
					{
						public int compare(File o1, File o2)
						{
							if(o2.lastModified()>o1.lastModified())
							{
								return 1;
							}
							else
							{
								return -1;
							}
						}
					});
					
					int count = 0;
					
					String iasFileCount=System.getProperties().getProperty("ibt.upload.file.count","10");
					LOG.info("ias file count = "+iasFileCount);
					// A non-numeric value such as "ten" throws here; the Throwable handler
					// rethrows it as a RuntimeException, the outer handler logs it, and an empty
					// array is returned because no file was added yet.
					int iasCount=new Integer(iasFileCount);
					
					Iterator<File> iter=logList.iterator();
					// With 15 matching files and the default of 10, the ten newest are kept; a
					// count of 0 or less keeps none.
					while(iter.hasNext() && count < iasCount)
					{
						File file=iter.next();
						LOG.debug("getLogFilesImpl(): file to be uploaded  = {}", file.getName());
						filesToUpload.add(file);
						count++;
					}
				}
				
			}
			catch (Throwable e)
			{
				LOG.error("Log file name could not be found.  Error = {}", e.getMessage());
				throw new RuntimeException("Log file name could not be found.  Error = "+e.getMessage());
			}
		}
		catch (RuntimeException e)
		{
			// Every failure in the block above, including the rethrown one, ends here, and the
			// files added so far are still returned.
			LOG.warn("Logging is not going to a file, so no log files to upload");
		}
		LOG.info("WBA getLogFilesImpl(): logFileCount = {}", filesToUpload.size());
		return filesToUpload
				.toArray(new File[filesToUpload.size()]);
	}
    
    
	/**
	 * Builds a list from two four-file arrays, prints its entries and never touches the upload
	 * state.
	 */
	public static void main(String[] args)
	{  
		File []files=new File[2];
		files[0] = new File("test\\file1");
		files[1] = new File("test\\file2");
				
		List<File> fileList =new ArrayList<File>();
		fileList.addAll(Arrays.asList(files));
			
		File []wbafiles=new File[2];
		wbafiles[0] = new File("test\\wbafile1");
		wbafiles[1] = new File("test\\wbafile2");
		
		fileList.addAll(Arrays.asList(wbafiles));
		
		// Prints the class name of the array from toArray(), which is an Object array.
		System.err.println("@@@@@@@"+fileList.toArray().getClass().getName());
		
		for (int i = 0; i < fileList.size(); i++)
		{
			System.err.println(fileList.get(i)+"Name#########");
		}
	}

}
