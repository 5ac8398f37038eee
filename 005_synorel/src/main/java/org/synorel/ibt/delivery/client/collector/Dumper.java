/*
 * Holds one lazily created dumper, whose concrete class is chosen by name and built by reflection,
 * and offers static helpers that run uploads and gather log files and screenshots. flush fetches
 * the singleton on the caller's thread, then runs its flushImpl on a new daemon thread, wrapping
 * it in the progress monitor's started and ended calls. Construction is guarded by a static flag
 * that createInstance raises only around its own newInstance call, so subclasses cannot be
 * instantiated directly. DumpProgressPanel is a Progress implementation that shows a label above a
 * bar while a flush runs.
 */
package org.synorel.ibt.delivery.client.collector;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.synorel.ibt.delivery.common.collector.CollectorException;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.plugin.client.Progress;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Dumper {
  private static final Logger LOG = LoggerFactory.getLogger(Dumper.class);
  public static final String FLUSHER_THREADNAME = "DumpFlusher";

  /**
   * Throws unless createInstance is in the middle of building the instance; every subclass
   * constructor passes through here.
   */
  public Dumper() {
    if (!isSafeToConstruct()) {
      throw new IllegalStateException("Invalid attempt to call singleton constructor.");
    }
  }

  private static final String DEFAULT_SINGLETON_CLASSNAME = DumperImplIBT.class.getName();
  private static String _singletonClassname = DEFAULT_SINGLETON_CLASSNAME;
  private static boolean _isOKToConstruct = false;

  private synchronized static boolean isSafeToConstruct() {
    return _isOKToConstruct;
  }

  private synchronized static void setSafeToConstruct(boolean safe) {
    _isOKToConstruct = safe;
  }

  /**
   * resetSingleton runs first because it also restores the default class name; assigning the new
   * name afterwards keeps it, and the dropped instance makes the next getInstance build one of the
   * new class.
   */
  public synchronized static void setSingletonClassName(String singletonClassname) {
    if (singletonClassname == null) {
      throw new IllegalArgumentException("singletonClassname parameter must not be null.");
    }
    resetSingleton();
    _singletonClassname = singletonClassname;
  }

  private synchronized static String getSingletonClassname() {
    return _singletonClassname;
  }

  public synchronized static void resetSingleton() {
    _singletonClassname = DEFAULT_SINGLETON_CLASSNAME;
    _singleton = null;
  }

  private static Dumper _singleton = null;

  public synchronized static Dumper getInstance() throws CollectorException {
    if (_singleton == null) {
      setInstance(createInstance());
    }
    return _singleton;
  }

  private static void setInstance(Dumper dumper) {
    _singleton = dumper;
  }

  /**
   * The class needs a public no-argument constructor, and each reflection failure is wrapped in
   * CollectorException. The construct flag is cleared in finally, so a failed build never leaves
   * it raised.
   */
  private static synchronized Dumper createInstance() throws CollectorException {
    if (_singleton != null) {
      throw new CollectorException(new IllegalStateException("A singleton instance already exists: " + _singleton));
    }
    if (getSingletonClassname() == null) {
      throw new CollectorException(new IllegalStateException("Missing singleton implementation class name."));
    }

    Class c;
    try {
      c = Class.forName(getSingletonClassname());
    } catch (ClassNotFoundException cle) {
      throw new CollectorException(cle);
    }

    Constructor con;
    try {
      con = c.getConstructor();
    } catch (NoSuchMethodException nsme) {
      throw new CollectorException(nsme);
    }

    setSafeToConstruct(true);
    try {
      return ((Dumper) con.newInstance());
    } catch (InstantiationException ie) {
      throw new CollectorException(ie);
    } catch (IllegalAccessException iae) {
      throw new CollectorException(iae);
    } catch (IllegalArgumentException iae) {
      throw new CollectorException(iae);
    } catch (InvocationTargetException ite) {
      throw new CollectorException(ite);
    } finally {
      setSafeToConstruct(false);
    }
  }


  /**
   * Convenience method. Delegates to singleton instance of this class.
   */
  public static void flush(final Payload payload, final Progress progressMonitor) throws CollectorException {
    // A null payload is logged and ignored without starting a thread or touching the singleton.
    if (payload == null) {
      LOG.error("Null Payload in flush.");
      return;
    }
    // Obtained before the thread starts, so a failure to create the singleton reaches the caller
    // as CollectorException.
    final Dumper dumper = Dumper.getInstance();

    //Dump within non-UI thread.
    flushThread = new Thread(FLUSHER_THREADNAME) {
      public void run() {
        if (progressMonitor != null) progressMonitor.started();
        boolean cloged = false;
        try {
          // ended receives flushImpl's return value, or false when flushImpl threw, because the
          // catch leaves cloged unchanged and finally still runs.
          cloged = dumper.flushImpl(payload, progressMonitor);
        } catch (Exception e) {
          LOG.warn("Flush thread failed.",e);
          return;
        } finally {
          if (progressMonitor != null) progressMonitor.ended(cloged);
        }
      }
    };
    flushThread.setDaemon(true);
    flushThread.setPriority(Thread.NORM_PRIORITY);
    flushThread.start();
  }

  abstract boolean isFlushAllowed();

  abstract boolean flushImpl(final Payload payload, final Progress progressMonitor);

  public static File[] getLogFiles() throws CollectorException {
    return Dumper.getInstance().getLogFilesImpl();
  }

  public abstract File[] getLogFilesImpl() throws CollectorException;

  public static File[] getLogFilesAndScreenCap(Component compy) throws CollectorException {
    Window win;
    if (compy != null) {
      win = SwingUtilities.getWindowAncestor(compy);
    } else {
      win = null;
    }
    return getLogFilesAndScreenCap(win);
  }

  /**
   * The screenshot file is appended after the log files; it is null when its temp file could not
   * be created, so the array may end with a null element.
   */
  public static File[] getLogFilesAndScreenCap(Window win) throws CollectorException {
    List list = new ArrayList(Arrays.asList(getLogFiles()));

    list.add(getScreenCaptureInFile(win));

    return (File[]) list.toArray(new File[0]);
  }


  /**
   * The file is created in the temp directory and returned even when the capture fails; only a
   * successful capture marks it for deletion on exit.
   */
  public static File getScreenCaptureInFile(Window win) {
    final String prefix = "scrncap";
    final String suffix = ".jpg";
    File dirForTempFile = new File(System.getProperty("java.io.tmpdir"));
    File fOut = null;
    try {
      fOut = File.createTempFile(prefix, suffix, dirForTempFile);
    } catch (IOException ioe) {
      LOG.warn("Error getting screen capture file.");
    }
    if (fOut != null) {
      if (GUIUtil.captureScreen(win, fOut)) {
        fOut.deleteOnExit();
      }
    }
    return fOut;
  }

  static final public String JPG_FILENAME_PREFIX = "scrncap";
  static final public String JPG_FILENAME_SUFFIX = ".jpg";

  /**
   * Closing both streams in finally does not affect the result, because a ByteArrayOutputStream
   * keeps its bytes after close.
   */
  public static byte[] getSerializedObjectBytes(Object obj) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(baos);

    try {
      oos.writeObject(obj);
      oos.flush();
    } finally {
      oos.close();
      baos.close();
    }
    return baos.toByteArray();
  }

  /**
   * Progress panel with a message label and a progress bar; visible while a flush is running.
   */
  static final public class DumpProgressPanel extends JPanel implements Progress {


    private final JLabel _message = new JLabel();
    /**
     * Starts at a range of 0 to 100; serializing a payload in DumperImpl resets the range to 0
     * through the payload's byte length.
     */
    private final JProgressBar _progBar = new JProgressBar(0, 100);

    public DumpProgressPanel() {
      super(new GridLayout(0, 1));
      _progBar.setStringPainted(true);
      add(_message);
      add(_progBar);
    }

    public void setMinimum(int min) {
      _progBar.setMinimum(min);
    }

    public int getMinimum() {
      return _progBar.getMinimum();
    }

    public void setMaximum(int max) {
      _progBar.setMaximum(max);
    }

    public int getMaximum() {
      return _progBar.getMaximum();
    }

    public void setMessage(String newMsg) {
      _message.setText(newMsg);
    }

    public String getMessage() {
      return _message.getText();
    }

    public void setValue(int val) {
      _progBar.setValue(val);
    }

    public int getValue() {
      return _progBar.getValue();
    }

    public void started() {
      setVisible(true);
    }

    /**
     * Hides the panel whatever the outcome; the flag is ignored.
     */
    public void ended(boolean clogged) {
      setVisible(false);
    }
  }


  /**
   * Refers to the thread from the most recent flush call; each call replaces it.
   */
  private static Thread flushThread;

  public static Thread getFlushThread() {
    return flushThread;
  }

}
