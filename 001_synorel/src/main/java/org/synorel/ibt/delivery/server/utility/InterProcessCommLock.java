/*
 * Coordinates access to named resources between processes by taking an exclusive java.nio FileLock
 * on a file named after the resource in a shared locks directory, and between threads of one JVM
 * through a map guarded by its own monitor. acquireLockWithTime opens the file, polls tryLock
 * until a deadline, records the lock in the map and appends a line naming the holder. releaseLock
 * releases the lock, closes the file and drops the map entry, and a shutdown hook does this for
 * every lock still held. A name must be released before this JVM can acquire it again.
 * WorkerThread and runTestCode exercise this with two threads per resource name.
 */
package org.synorel.ibt.delivery.server.utility;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronizes method calls across processes by holding file locks in a shared "locks" directory.
 */
public class InterProcessCommLock {
   private static final Logger Log = LoggerFactory.getLogger(InterProcessCommLock.class);
   /**
    * Default total wait in milliseconds for acquireLock; with the 500 ms retry interval the
    * polling loop gets about two tryLock attempts, at roughly 0 and 500 ms, before the deadline
    * passes.
    */
   public static final int LOCK_ACQUIRE_WAIT_DURATION = 1000;
   public static final int LOCK_ACQUIRE_RETRY_DURATION = 500;

   // Parent directory of the media directory.
   public static final String SHARED_LOCATION_DIRECTORY = ServerProperties.getMediaDirectory() + File.separator + "..";

   /**
    * Resolves to the media directory's parent plus "locks", and each lock file is the resource
    * name plus ".lock" here, so every process configured with the same media directory contends on
    * the same files.
    */
   private static File sharedLockLocation = new File(InterProcessCommLock.SHARED_LOCATION_DIRECTORY + File.separator + "locks");

   static {
      // made on first use, so a fresh machine has them (the lock path goes through the media directory)
      new File(ServerProperties.getMediaDirectory()).mkdirs();
      sharedLockLocation.mkdirs();
   }

   /**
    * Keeps the lock together with the file it came from because releasing needs both: the lock is
    * released first, then the file is closed.
    */
   public static class FileLockObject {
      private RandomAccessFile randomAccessFile;
      private FileLock fileLock;

      public FileLockObject(RandomAccessFile randomAccessFile, FileLock fileLock) {
         this.randomAccessFile = randomAccessFile;
         this.fileLock = fileLock;
      }

      /**
       * @return the randomAccessFile
       */
      public RandomAccessFile getRandomAccessFile() {
         return randomAccessFile;
      }

      /**
       * @param randomAccessFile
       *           the randomAccessFile to set
       */
      public void setRandomAccessFile(RandomAccessFile randomAccessFile) {
         this.randomAccessFile = randomAccessFile;
      }

      /**
       * @return the fileLock
       */
      public FileLock getFileLock() {
         return fileLock;
      }

      /**
       * @param fileLock
       *           the fileLock to set
       */
      public void setFileLock(FileLock fileLock) {
         this.fileLock = fileLock;
      }
   }

   /**
    * Maps resource name to the lock this JVM holds for it, and is also the monitor that serializes
    * every acquire, release and release-all. A FileLock belongs to the whole process, so this map
    * is what keeps two threads of one JVM from both taking the same name.
    */
   private static Map<String, FileLockObject> mapFileLock = new HashMap<String, InterProcessCommLock.FileLockObject>();

   static {
      java.lang.Runtime.getRuntime().addShutdownHook(new Thread() {
         public void run() {
            releaseAllLocks();
         }
      });
   }

   /***************************************************************************
    * Private Utility Methods
    **************************************************************************/
   private static boolean acquireLock(String resourceName) {
      return acquireLockWithTime(resourceName, LOCK_ACQUIRE_WAIT_DURATION);
   }

   /**
    * Returns true only if this call obtained the lock. A name already in the map, a null name or a
    * waitMS of zero or less returns false without touching any file, so locks are not reentrant.
    * The loop sleeps while holding the map monitor, so other threads in this JVM wait up to waitMS
    * for any lock operation.
    */
   private static boolean acquireLockWithTime(String resourceName, long waitMS) {
      boolean acquired = false;
      synchronized (mapFileLock) {
         FileLockObject flo = mapFileLock.get(resourceName);

         FileLock fileLock = null;
         if (flo == null && resourceName != null && waitMS > 0) {
            RandomAccessFile randomAccessFile = null;
            try {
               long dropDeadTime = System.currentTimeMillis() + waitMS;
               File file = new File(sharedLockLocation, resourceName + ".lock");
               // "rw" creates the lock file if it does not exist (the locks directory is made when
               // the class is loaded).
               randomAccessFile = new RandomAccessFile(file, "rw");
               FileChannel fileChannel = randomAccessFile.getChannel();

               // Get a lock on the file

               while (System.currentTimeMillis() < dropDeadTime) {
                  // tryLock does not block and returns null while another process holds the file.
                  // Example: waitMS 1000 starting at T tries at T and about T+500; near T+1000 the
                  // loop condition fails and the call gives up with false.
                  fileLock = fileChannel.tryLock();
                  if (fileLock != null) {
                     // Registered before writeInfo, so the lock counts as held even if writing the
                     // holder line fails, since that failure is only logged.
                     mapFileLock.put(resourceName, new FileLockObject(randomAccessFile, fileLock));
                     writeInfo(randomAccessFile);
                     break;
                  }
                  Thread.sleep(LOCK_ACQUIRE_RETRY_DURATION);
               }
            } catch (Exception e) {
               // An interrupted sleep also lands here, and the attempt then counts as failed.
               e.printStackTrace();
               Log.error("error while acquiring the lock", e);
            } finally {
               // On failure the file is closed so no descriptor stays open; on success it must
               // stay open, because closing the channel would also drop the lock.
               if (fileLock == null && randomAccessFile != null) {
                  try {
                     randomAccessFile.close();
                  } catch (IOException e) {
                     Log.error("error while closing the lock file", e);
                  }
               }
            }
         }
         acquired = fileLock != null;
         Log.error("thread-id={}, action='acquire-lock', resource={}, status={}", Thread.currentThread().getId(), resourceName, acquired);
      }
      return acquired;
   }

   /**
    * Acts only on a lock this JVM holds under that name; an unknown name just logs status=false.
    * If release or close throws, the entry stays in the map, and later acquires of that name
    * return false.
    */
   private static void releaseLock(String resourceName) {
      boolean released = false;
      synchronized (mapFileLock) {
         FileLockObject flo = mapFileLock.get(resourceName);

         FileLock fileLock = null;
         if (flo != null) {
            fileLock = flo.getFileLock();
         }
         if (fileLock != null) {
            try {
               fileLock.release();
               fileLock = null;
               flo.getRandomAccessFile().close();
               mapFileLock.remove(resourceName);
               released = true;
            } catch (IOException e) {
               e.printStackTrace();
               Log.error("error while releasing the lock", e);
            }
         }
         Log.error("thread-id={}, action='release-lock', resource={}, status={}", Thread.currentThread().getId(), resourceName, released);
      }
   }

   private static void releaseAllLocks() {
      synchronized (mapFileLock) {
         Log.error("Release all locks.  thread-id={}", Thread.currentThread().getId());
         // Iterate over a copy, releaseLock removes entries from the map
         for (String key : new ArrayList<String>(mapFileLock.keySet())) {
            // releaseLock synchronizes on the same map, which is allowed because Java monitors are
            // reentrant for the thread already holding them.
            releaseLock(key);
         }
      }
   }

   private static void writeInfo(RandomAccessFile file) {
      synchronized (file) {
         try {
            // Seeking to the end makes each acquisition append a line, so the file keeps a growing
            // record of holders rather than only the latest one.
            file.seek(file.length());
            file.writeBytes("hostname='" + getHostName() + "', thread-id='" + Thread.currentThread().getId() + "' time='"
                  + new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date()) + "'\r\n");
         } catch (IOException e) {
            e.printStackTrace();
            Log.error("error while writing lock info", e);
         }
      }
   }

   public static String getHostName() {
      // Returned as is when the local host name cannot be resolved.
      String hostName = "Unknown";
      try {
         InetAddress addr = InetAddress.getLocalHost();
         hostName = addr.getHostName();
      } catch (UnknownHostException ex) {
         Log.error("error while acquiring the lock", ex);
      }

      return hostName;
   }

   /***************************************************************************
    * Test Code and or methods
    **************************************************************************/
   public static class WorkerThread extends Thread {
      private String myName;
      private final long timeSleep;

      WorkerThread(String name, final long newtimeSleep) {
         myName = name;
         timeSleep = newtimeSleep;
      }

      /**
       * Makes ten attempts to take the lock named myName, hold it for timeSleep milliseconds and
       * release it; a failed attempt is skipped, not retried. The class monitor runs the workers
       * of this JVM one at a time, so any contention seen here comes from another process.
       */
      public void run() {
         try {
            for (int i = 0; i < 10; i++) {
               synchronized (InterProcessCommLock.class) {
                  if (acquireLock(myName)) {
                     Thread.sleep(timeSleep);

                     releaseLock(myName);
                  }
               }
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   public static void runTestCode() {

      // Yields one of 100, 200, 300, 400 or 500 ms; for example nextInt returning 2 gives
      // 2*100+100 = 300.
      int randomSleep = new SecureRandom().nextInt(5) * 100 + 100;
      System.out.println("Thread 1 sleep for " + randomSleep + " milli seconds");
      WorkerThread thread1 = new WorkerThread("Resource1.txt", new SecureRandom().nextInt(5) * 100 + 100);
      thread1.start();

      randomSleep = new SecureRandom().nextInt(5) * 100 + 100;
      System.out.println("Thread 1A sleep for " + randomSleep + " milli seconds");
      WorkerThread thread1A = new WorkerThread("Resource1.txt", randomSleep);
      thread1A.start();

      randomSleep = new SecureRandom().nextInt(5) * 100 + 100;
      System.out.println("Thread 2 sleep for " + randomSleep + " milli seconds");
      WorkerThread thread2 = new WorkerThread("Resource2.txt", randomSleep);
      thread2.start();

      randomSleep = new SecureRandom().nextInt(5) * 100 + 100;
      System.out.println("Thread 2A sleep for " + randomSleep + " milli seconds");
      WorkerThread thread2A = new WorkerThread("Resource2.txt", randomSleep);
      thread2A.start();
   }

   public static void main(String[] args) {
      runTestCode();
   }
}
