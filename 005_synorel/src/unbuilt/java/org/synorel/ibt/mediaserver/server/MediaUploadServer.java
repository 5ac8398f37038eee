package org.synorel.ibt.mediaserver.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.ibt.cf.server.service.upload.CFDataUploadServer;
import org.synorel.ibt.mediaserver.common.MediaDataType;
import org.synorel.ibt.mediaserver.common.MediaUploadException;
import org.synorel.ibt.mediaserver.common.MediaUploadService;
import org.synorel.util.classutil.ClassUtil;
import org.synorel.util.classutil.StackTraceUtil;
import org.synorel.util.lang.ThreadContext;
import org.synorel.util.stream.StreamPump;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the server side of a media upload service. Each instance can handle a
 * single media file. If more media files are required, then additional instances
 * must be created (ie, more media sessions need to be obtained).
 *
 */
public class MediaUploadServer extends CFDataUploadServer implements MediaUploadService {
    private static final Logger log = LoggerFactory.getLogger(MediaUploadServer.class);
    private String fileName;
    private boolean setupDone;
    private MediaDataType dataType;


    /** Creates a new instance of MediaUploadServer */
    public MediaUploadServer() {
        // Media data is not buffered here
        this.setBufferingData(false);
    }


  /**
   * Sets up the media service for the specified filename.
   * @param fileName The filename of the media file being uploaded.
   * @param dataType The type of the media data.
   * @return the filename.
   * @throws MediaUploadException When media is already setup or the file cannot be prepared.
   */
  public Object setup(String fileName, MediaDataType dataType) throws MediaUploadException {
      // Each instance handles a single file, so a second setup call is rejected.
      if(setupDone) {
          throw new MediaUploadException("Invalid state:" +
              "the media service has already been setup.");
          
      }
      
      // Init some stuff
      this.fileName = fileName;
      this.dataType = dataType;

      // Prepare the target file
      try {
          // Read per setup, so a flag switched on by a slow append only affects sessions set up
          // afterwards.
          useLocal = isUseLocal();
          this.openFile(fileName);
      } catch(IOException e) {
          log.error("Cannot open media file to write.", e);
          throw new MediaUploadException("Failed to open media file to write:" + StackTraceUtil.getStackTrace(e));
      }

      setupDone = true;
      return fileName;
  }


    private File tempFile;
    private File targetFile;
    private boolean useLocal;
    private static Properties properties;
    private void openFile(String name) throws IOException {
        if (useLocal) {
            // In local mode both the temp and final file live in the fallback dir;
            // processCompleted later queues a move of the final file into the data dir.
            tempFile = resolveInDir(getFallbackDir(), name + "-" + dateFormat.format(new Date()));
            targetFile = resolveInDir(getFallbackDir(), name);
        } else {
            // Writes go to a timestamped temp name in the data dir; processCompleted renames it to
            // the plain name once the upload finishes.
            tempFile = resolveInDir(getDataDir(), name + "-" + dateFormat.format(new Date()));
            targetFile = resolveInDir(getDataDir(), name);
        }
        // Validates the name against the data dir even in local mode, so a name that escapes it
        // fails here rather than when the queued move runs.
        resolveInDir(getDataDir(), name);
        
        // Make sure directory exists
        File parent = tempFile.getParentFile();
        if(!parent.exists()) parent.mkdirs();

        log.info("Opening media file {}", tempFile.getAbsolutePath());
    }

    private boolean closed;

  /**
   * Called when the upload is complete; moves the temporary file to its final name.
   * @param data the final data
   * @throws CFDataUploadException when the file cannot be moved
   */
  protected void processCompleted(byte[] data) 
      throws CFDataUploadException
  {
    // Mark the stream closed and move the temporary file into place
    try {
      closed = true;
      // Any existing file at the target name is first renamed to a numbered backup, so the rename
      // below never overwrites it.
      prepareFile(targetFile);
      // A failed rename fails the completion instead of reporting success.
      if (!tempFile.renameTo(targetFile)) {
          throw new IOException("Failed to rename " + tempFile.getAbsolutePath() + " to " + targetFile.getAbsolutePath());
      }
      if (useLocal) {
          File dest = resolveInDir(getDataDir(), fileName);
          queueMove(targetFile, dest);
      }
      log.info("Media file closed:{}.", fileName);
    } catch(Exception e) {
        log.error("Error when closing Media Upload Server:", e);
        throw new CFDataUploadException(StackTraceUtil.getStackTrace(e));
    }
  }


    /**
     * Cached after the first call; properties registered under ibt.server.properties take
     * precedence over mediaserver.properties loaded from beside the class.
     */
    private static Properties loadProperties() throws IOException {
        if (properties == null) {
            properties = (Properties) System.getProperties().get("ibt.server.properties");
            if (properties == null) {
                properties = new Properties();
                properties.load(ClassUtil.loadFileFromCallersClassDirectory("mediaserver.properties"));
            }
        }
        return properties;
    }


    /**
   * Appends a fragment of uploaded media data to the temporary file.
   * @param data the fragment to write
   * @throws CFDataUploadException when the write fails or the stream is closed
   */
  protected void processFragment(byte[] data) 
      throws CFDataUploadException
  {
    // Attempt to write to the file
    if(!closed) {
      try {
          // Each fragment reopens the file in append mode; fragments must arrive in order because
          // nothing reorders them.
          appendData(tempFile, data, 10000);
      } catch(IOException e) {
          log.error("Failed to write media data to file", e);
          throw new CFDataUploadException("Write failed:" + e, e);
      }
    }
    else {
      // Fragments arriving after processCompleted are rejected instead of being appended after the
      // rename.
      throw new CFDataUploadException("Write failed : stream is already closed.");
    }
  }


    /**
     * Saves the data into the media file with the given name. An existing
     * file with that name is renamed to a numbered backup first.
     * @param name the name of the mediafile to write to
     * @param data the data to write
     */
    public static void saveMediaFile(String name, byte[] data) throws IOException {
        // Resolved first so an invalid name throws before anything is written in either mode.
        File file = resolveInDir(getDataDir(), name);

        if (isUseLocal()) {
            File localFile = resolveInDir(getFallbackDir(), name);
            prepareFile(localFile);
            // The timeout is 30 s here, against 10 s for streamed fragments.
            appendData(localFile, data, 30000);
            queueMove(localFile, file);
        } else {
            prepareFile(file);
            appendData(file, data, 30000);
        }
    }

    private static String getDataDir() throws IOException {
        return loadProperties().getProperty("ibt.mediaserver.data.dir", "media");
    }

    /**
     * Rejects names that canonicalise to the base dir itself or outside it, such as "../x". The
     * returned file is the uncanonicalised path under baseDir.
     */
    private static File resolveInDir(String baseDir, String name) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File resolved = new File(base, name).getCanonicalFile();
        if (resolved.equals(base) || !resolved.toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid media file name: " + name);
        }
        return new File(baseDir, name);
    }

    private static boolean isUseLocal() throws IOException {
        return loadProperties().getProperty("ibt.mediaserver.use.local", "false").equalsIgnoreCase("true");
    }

    private static String getFallbackDir() throws IOException {
        return loadProperties().getProperty("ibt.mediaserver.fallback.dir", "media");
    }

    private static void backupExisting(File file) {
        if (file.exists()) {
            String name = null;
            // Tries name.0, name.1, and so on, and renames the file to the first free one. The
            // loop ends only when a free name is found.
            for (int i = 0;;i++) {
                File backup = new File(file.getAbsolutePath() + "." + i);
                if (!backup.exists()) {
                    file.renameTo(backup);
                    return;
                }
            }
        }
    }

    /**
     * An existing file is backed up; otherwise the parent directories are created. An existing
     * parent with no file needs no action.
     */
    private static void prepareFile(File file) throws IOException {
        if (file.exists()) {
            backupExisting(file);
        } else if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                throw new IOException("Failed to create directory:" + file.getParent());
            }
        }
    }

    private static boolean moveFile(File from, File to) throws IOException {
        log.info("Renaming file {} to {}", from.getAbsolutePath(), to.getAbsolutePath());
        // renameTo can fail across file systems, so the fallback is a byte copy followed by
        // deleting the source.
        if (!from.renameTo(to)) {
            log.warn("Cannot Rename ... Moving file {} to {}", from.getAbsolutePath(), to.getAbsolutePath());
            FileInputStream in = new FileInputStream(from);
            FileOutputStream out = new FileOutputStream(to);
            StreamPump pump = new StreamPump(out, in);
            try {
                pump.waitFor();
            } catch (InterruptedException ie) {
                throw new IOException("InterruptedException while waiting for copy to finished:" + ie);
            }
            in.close();
            out.close();
            log.info("Done copying, removing {}", from.getAbsolutePath());
            // Returns false if the source cannot be deleted, which makes the copy thread retry the
            // whole move.
            return deleteFile(from);
        } else {
            log.debug("File renamed.");
            return true;
        }
    }

    private static boolean deleteFile(File file) {
        if (file.delete()) {
            log.info("Removed {}", file.getAbsolutePath());
            // Also tries to remove the now possibly empty parent directory; that attempt fails
            // silently if other files remain.
            file.getParentFile().delete();
            return true;
        } else {
            log.warn("Cannot remove {}", file.getAbsolutePath());
            return false;
        }
    }

    private static Vector<File[]> pendingMoves = new Vector<File[]>();

    /**
     * Queues a move from one file to another. Files will be copied on a different thread,
     * in the order they were queued. Source is deleted after move is complete.
     * @param from file to move
     * @param to destination
     */
    private static void queueMove(File from, File to) {
        // At most one copy thread exists; it is started only when none is running, under the queue
        // lock.
        synchronized (pendingMoves) {
            pendingMoves.add(new File[] {from, to});
            pendingMoves.notifyAll();
            if (copyThread == null) {
                copyThread = new Thread() {
                    public void run() {
                        ThreadContext.remove("log.label");
                        File[] files = null;
                        try {
                            while (true) {
                                // move the files
                                files = pendingMoves.get(0);
                                log.info("Moving file {} to {}", files[0], files[1]);
                                prepareFile(files[1]);
                                if (moveFile(files[0], files[1])) {
                                    pendingMoves.remove(0);
                                } else {
                                    log.warn("Failed to move file {} to {}", files[0], files[1]);
                                    sleep(180000);
                                }
                                synchronized (pendingMoves) {
                                    if (pendingMoves.size() == 0) {
                                        // Idles up to 2 minutes for new work before the thread
                                        // ends; queueMove starts a new one later.
                                        pendingMoves.wait(120000);
                                        if (pendingMoves.size() == 0) {
                                            copyThread = null;
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception stops the thread, and the failed entry stays at the
                            // head of the queue until the next queueMove starts a new thread.
                            log.warn("Failed to move file from {} to {}", new Object[] {files[0], files[1]}, e);
                        } finally {
                            log.debug("Thread exiting");
                            copyThread = null;
                        }
                    }
                };
                copyThread.setName("MediaUploadFileCopyThread");
                copyThread.start();
            }
        }
    }
    
    private static Thread copyThread;
    /**
     * Millisecond timestamp suffix, for example 20240101120000123, keeps temp names distinct for
     * uploads of the same name.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    private static void enableLocalFlag() {
        try {
            log.warn("WARNING:setting 'write to local file' flag.");
            // Changes the shared cached properties, so every later upload in this JVM writes
            // locally.
            loadProperties().setProperty("ibt.mediaserver.use.local", "true");
        } catch (IOException e) {
            log.error("Error setting {} flag", "ibt.mediaserver.use.local", e);
        }
    }
    private static Timer timer = new Timer();
    /**
     * If the write takes longer than the timeout, the timer turns on local mode for later writes.
     * The current write still continues, and the task is cancelled once it ends, whether it
     * succeeded or failed.
     */
    private static void appendData(final File file, byte[] data, long timeout) throws IOException {
        
        // Switch to local writing if the write does not finish in time
        TimerTask task = new TimerTask() {
                public void run() {
                    enableLocalFlag();
                }
            };
        timer.schedule(task, timeout);
        try {
            FileOutputStream out = new FileOutputStream(file, true);
            out.write(data);
            out.close();
        } finally {
            task.cancel();
        }
    }
}
