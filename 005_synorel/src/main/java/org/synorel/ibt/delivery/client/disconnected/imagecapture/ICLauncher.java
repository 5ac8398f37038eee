/*
 * Runs the image capture launcher window and its process entry point. After the base class accepts
 * a password, initializeGUI builds a card panel holding a roster card and a web cam card, and the
 * display methods switch between those cards, so it must run before either display method is
 * called. The static helpers run external commands, fetch HTTP content and, on Vista or newer when
 * asked, download the client jars and start this same class in a separate Java process through a
 * batch file. Otherwise main builds the launcher, shows it on the dispatch thread and blocks on a
 * listener until the launcher reports shutdown.
 */
package org.synorel.ibt.delivery.client.disconnected.imagecapture;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.synorel.ibt.delivery.client.disconnected.DisconnectedLauncherAbstract;
import org.synorel.ibt.delivery.client.disconnected.launcher.DisconnectedLaunchServiceClient;
import org.synorel.ibt.delivery.client.disconnected.launcher.DisconnectedLauncherListener;
import org.synorel.ibt.delivery.client.view.Client;
import org.synorel.ibt.delivery.common.JnlpUtil;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchException;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchService;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.logging.IbtLogUtil;
import org.synorel.util.os.Platform;
import org.synorel.util.stream.Base64;
import org.synorel.util.stream.StreamPump;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is derived from the DisconnectedLauncherAbstract, which is the
 * standard entry point for the disconnected mode login.
 * 
 * After a successful login, this class will display a roster panel with
 * data retrieved from the launch service. Selecting an entry shows the
 * web cam panel for image capture.
 */
@SuppressWarnings("serial")
public class ICLauncher extends DisconnectedLauncherAbstract {

  private static final Logger logger = LoggerFactory
      .getLogger(ICLauncher.class);

  /**
   * Card layout and its container stay null until initializeGUI runs, so displayRosterPanel and
   * displayWebCamPanel depend on a successful login first.
   */
  private CardLayout cardLayout;
  private JPanel jPanelCardPanel;

  /**
   * Each panel's component name doubles as its card key, set in initializeGUI and passed to
   * cardLayout.show.
   */
  private ICRosterPanel jPanelRoster;
  private ICWebCamPanel jPanelWebCam;

  /**
   * File name handed to IbtLogUtil in main so this launcher logs to its own file inside the chosen
   * log directory.
   */
  public static final String LOG_FILE_NAME_ICLAUNCHER = "iclauncher.log";
  
  /**
   * {@inheritDoc}
   */
  public ICLauncher(DisconnectedLaunchService launchService,
      DisconnectedLauncherListener listener) {
    // The base constructor fills the site code from the system property or "UNKNOWN", so
    // getSiteCode is ready for the title below.
    super(launchService, listener);

    setTitle("IBT Disconnected Mode Image Capture" + " - Site Code " +
        getSiteCode());
    setSize(new Dimension(WIDTH, HEIGHT));
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the window; on a 1920x1080 screen the corner lands at (1920-780)/2 = 570 and
    // (1080-500)/2 = 290.
    this.setLocation((d.width - WIDTH) / 2, (d.height - HEIGHT) / 2);

    // Closing the window tells the listener, which in main wakes the thread waiting on it.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {

        // Fire off disconnectedLauncherListener event.
        listener.launcherShuttingDown();
      }
    });
  }

  /**
   * Initialize the GUI.
   */
  public void initializeGUI() throws IOException, DisconnectedLaunchException {
    // Called by the base class only after login returns true, and before the keep-alive timer is
    // created.
    this.jPanelCardPanel = new JPanel();
    this.cardLayout = new CardLayout();
    this.jPanelCardPanel.setLayout(this.cardLayout);

    // Remote call; its exceptions propagate out of initializeGUI and the base class turns them
    // into fatalError.
    DisconnectedLaunchCandData[] roster = getLaunchService().getRoster();

    // Create roster panel.
    this.jPanelRoster = new ICRosterPanel(this, roster);
    this.jPanelRoster.setName("jPanelRoster");
    // The card is registered under the same name that displayRosterPanel later passes to show.
    this.jPanelCardPanel.add(jPanelRoster, this.jPanelRoster.getName());

    // Create web cam panel.
    this.jPanelWebCam = new ICWebCamPanel(this);
    this.jPanelWebCam.setName("jPanelWebCam");

    // The web cam card is added second, so the roster card is the one CardLayout shows first.
    this.jPanelCardPanel.add(this.jPanelWebCam, this.jPanelWebCam.getName());
    this.add(this.jPanelCardPanel);

    // Lays out the components just added to a frame that is already visible.
    this.validate();
  }

  /**
   * Helper function to handle displaying roster panel.
   */
  void displayRosterPanel() {
    // Show another card (roster info)
    cardLayout.show(jPanelCardPanel, jPanelRoster.getName());
    // Revalidates after switching cards so the newly shown card is laid out.
    this.validate();
  }

  /**
   * Helper function to handle displaying web cam panel.
   * 
   * @param interchangeData
   *          the interchange data of the next capture.
   */
  void displayWebCamPanel(DisconnectedLaunchCandData interchangeData) {

    // The warning appears only while the camera is not yet initialized, because detection can take
    // minutes; the modal dialog blocks until the user confirms.
    if (!jPanelWebCam.isWebcamInitialized()) {

      JOptionPane.showMessageDialog(
          this,
          "The application will now detect and intialize the web cam.\n"
              + "This may take several minutes.\n"
              + "Please do not close the application during this time.\n\n"
              + "Click OK to begin.",
          "Web cam initialization",
          JOptionPane.WARNING_MESSAGE);
    }
    // Show another card (web cam panel)
    try {
      // Load new data first.
      logger.info("Loading new data.");
      // Order matters: the candidate data is loaded before detection, the camera is redisplayed,
      // and only then is the card shown, so the panel never appears half prepared.
      jPanelWebCam.loadNewData(interchangeData);
      
      logger.info("Detecting and initializing web cam.");
      jPanelWebCam.detectAndInitializeSingleWebCam();
      
      logger.info("Redisplaying web cam.");
      jPanelWebCam.redisplayWebCam();
      
      logger.info("Web cam ready, showing panel.");
      cardLayout.show(jPanelCardPanel, this.jPanelWebCam.getName());
      logger.info("Web cam panel displayed.");
      
    } catch (Exception ex) {
      // Any failure in the steps above ends in fatalError, which disposes the frame and notifies
      // the listener.
      displayWebCamError(ex);
    }
    this.validate();
  }

  /**
   * Webcam failed to initialize.  Display error.
   */
  private void displayWebCamError(Exception ex) {
    
    //Display fatal error and shut down.
    fatalError("Unable to initialize web cam display." +
        "   Please check that:\n" +
        "1) Your web cam is installed properly and connected to this computer.\n"
        + "2) Only one web cam is connected to this computer.\n"
        + "3) You have installed JMF (Java Media Framework).\n"
        + "The JMF installer is available on IBT Disconnected Mode Access Menu.\n",
        ex);
  }

  /**
   * Copy input stream to output stream.
   * 
   * @param in
   *          the in stream
   * @param out
   *          the out stream
   * @throws IOException
   *           if there's a copy error
   */
  public static void copyInputStream(InputStream in, OutputStream out)
      throws IOException {
    // Copies in 1024-byte chunks until read returns -1; both streams are closed afterwards, so
    // callers must not reuse them.
    byte[] buffer = new byte[1024];
    int len;

    // A zero-length read writes nothing and the loop continues; only -1 ends it.
    while ((len = in.read(buffer)) >= 0)
      out.write(buffer, 0, len);
    in.close();
    out.close();
  }

  /**
   * Run an exe file.
   * 
   * @param cmdArray
   *          the command and its arguments
   * @throws Exception
   *           if there's an error
   * @return the output from the exe
   */
  public static String runExe(String[] cmdArray) throws Exception {
    // Runs the command and returns stdout followed by stderr as one string.
    String responseMessage = "";
    ByteArrayOutputStream stdoutstream = new ByteArrayOutputStream();
    ByteArrayOutputStream errorOutstream = new ByteArrayOutputStream();

    Runtime r = Runtime.getRuntime();

    // The array form passes each element as a separate argument without shell parsing.
    Process p = r.exec(cmdArray);
    InputStream error = p.getErrorStream();
    InputStream stdout = p.getInputStream();
    // Both output streams are handed to pumps before waiting on the process, because a child whose
    // output pipes are not read can block.
    StreamPump stdoutPump = new StreamPump(stdoutstream, stdout);
    StreamPump stdErrorPump = new StreamPump(errorOutstream, error);

    try {
      // Waits for both pumps and then the process, so both buffers are complete before they are
      // read.
      stdoutPump.waitFor();
      stdErrorPump.waitFor();
      p.waitFor();
    } catch (InterruptedException e) {
      // An interrupt is rethrown as an IOException carrying the original exception's text.
      throw new IOException("InterruptedException while while for process:" +
          e);
    } // end try

    stdoutstream.close();
    errorOutstream.close();

    // Stdout comes first, then stderr; with exit value 1 and stderr "bad", the thrown message ends
    // in "bad".
    responseMessage = responseMessage +
        new String(stdoutstream.toByteArray());

    responseMessage = responseMessage +
        new String(errorOutstream.toByteArray());

    // A nonzero exit value turns the collected output into the exception message instead of a
    // return value.
    if (p.exitValue() != 0)
      throw new Exception(responseMessage);

    return responseMessage;

  }

  /**
   * Small dialog holding the progress bar that launchExternalProcess advances while it prepares
   * the external launch.
   */
  private static class VistaConfigurationProgressDialog extends JDialog {
    private JProgressBar progressBar;

    private VistaConfigurationProgressDialog() throws HeadlessException {
      super();
      setSize(400, 75);
      setTitle("Vista Configuration");
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(
          new JLabel(
              " Configuring machine to run IBT image capture application..."),
          BorderLayout.NORTH);
      progressBar = new JProgressBar();
      // Paints the percentage text inside the bar.
      progressBar.setStringPainted(true);

      getContentPane().add(progressBar, BorderLayout.CENTER);
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      setLocation((d.width - 1) / 2, (d.height - 2) / 2);
    }

    public JProgressBar getProgressBar() {
      return progressBar;
    }
  }

  /**
   * Downloads each client jar from load.jar.base into a temp client directory, writes a batch file
   * with a javaw command that uses those jars as its classpath, then runs it through cmd.exe and
   * waits.
   */
  private static void launchExternalProcess() throws Exception {

    final VistaConfigurationProgressDialog vistaConfigProgressDialog = new VistaConfigurationProgressDialog();
    vistaConfigProgressDialog.getProgressBar().setValue(0);

    // Base temp path is java.io.tmpdir/ibttmp/imcapture; the jars go into its client subdirectory.
    String tmpdir = System.getProperty("java.io.tmpdir") + File.separator +
        "ibttmp" + File.separator + "imcapture";

    File tmpImageCaptureDir = new File(tmpdir);
    String tmpClientDirPath = tmpdir + File.separator + "client";
    File imageCaptureTmpClientDir = new File(tmpClientDirPath);

    // mkdirs creates any missing parents, so the mkdir for client below only has to add one level.
    if (!tmpImageCaptureDir.exists()) {
      tmpImageCaptureDir.mkdirs();
    }

    if (!imageCaptureTmpClientDir.exists()) {
      imageCaptureTmpClientDir.mkdir();
    }

    // Uses javaw from the running JRE, so the child process runs on the same Java installation.
    String javawExePath = System.getProperty("java.home") +
        File.separator + "bin" + File.separator + "javaw.exe";

    String loadJarBase = System.getProperty("load.jar.base");

    // downloadFile appends "client/client.jar" to the temp directory, so each jar lands in the
    // client subdirectory created above.
    downloadFile(loadJarBase, "client/client.jar", tmpdir);
    // Each of the sixteen jars adds 5, reaching 80; writing the batch file sets 100.
    vistaConfigProgressDialog.getProgressBar().setValue(5);

    downloadFile(loadJarBase, "client/cfcommon.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(10);

    downloadFile(loadJarBase, "client/cfclient.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(15);

    downloadFile(loadJarBase, "client/cscommon.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(20);

    downloadFile(loadJarBase, "client/common.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(25);

    downloadFile(loadJarBase, "client/rcclient.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(30);

    downloadFile(loadJarBase, "client/ets_util.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(35);

    downloadFile(loadJarBase, "client/jmf.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(40);

    downloadFile(loadJarBase, "client/ibt_plugin_client.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(45);

    downloadFile(loadJarBase, "client/ibtview_client.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(50);

    downloadFile(loadJarBase, "client/ibtview_common.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(55);

    downloadFile(loadJarBase, "client/speech_base.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(60);

    downloadFile(loadJarBase, "client/calculator.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(65);

    downloadFile(loadJarBase, "client/slf4j-api-1.6.5.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(70);

    downloadFile(loadJarBase, "client/logback-core-1.0.6.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(75);

    downloadFile(loadJarBase, "client/logback-classic-1.0.6.jar", tmpdir);
    vistaConfigProgressDialog.getProgressBar().setValue(80);

    // The classpath is quoted and separated by ';', matching the Windows batch file it is written
    // into.
    StringBuffer cmdline = new StringBuffer("\"" + javawExePath + "\" -classpath \"");

    cmdline.append(tmpClientDirPath).append("\\client.jar;");
    cmdline.append(tmpClientDirPath).append("\\cfcommon.jar;");
    cmdline.append(tmpClientDirPath).append("\\cfclient.jar;");
    cmdline.append(tmpClientDirPath).append("\\cscommon.jar;");
    cmdline.append(tmpClientDirPath).append("\\common.jar;");
    cmdline.append(tmpClientDirPath).append("\\rcclient.jar;");
    cmdline.append(tmpClientDirPath).append("\\ets_util.jar;");
    cmdline.append(tmpClientDirPath).append("\\jmf.jar;");
    cmdline.append(tmpClientDirPath).append(
        "\\ibt_plugin_client.jar;");
    cmdline.append(tmpClientDirPath).append(
        "\\ibtview_client.jar;");
    cmdline.append(tmpClientDirPath).append(
        "\\ibtview_common.jar;");
    cmdline.append(tmpClientDirPath).append(
        "\\speech_base.jar;");
    cmdline.append(tmpClientDirPath).append(
        "\\calculator.jar;");
    cmdline.append(tmpClientDirPath).append(
        "\\slf4j-api-1.6.5.jar;");
    cmdline.append(tmpClientDirPath).append(
        "\\logback-core-1.0.6.jar;");
    cmdline.append(tmpClientDirPath).append(
        "\\logback-classic-1.0.6.jar;");

    cmdline.append("\"");

    // Points logback at a configuration resource expected on the child's classpath.
    cmdline.append(" -Dlogback.configurationFile=\"")
        .append("org/synorel/util/logging/ibtClientLogConfig.xml")
        .append("\"");
    
    cmdline.append(" -Dibt.application.logfile=\"")
        .append("iclauncher").append("\"");

    // Forwards the parent's properties; an unset property is concatenated as the text null.
    cmdline.append(" -Dcode.base=" + "\"" + System.getProperty("code.base") + "\"");
    cmdline.append(" -Dload.jar.base=" + "\"" + System.getProperty("load.jar.base") +
        "\"");

    cmdline.append(" -Dibt.testlaunch.mode.isUseAkamai=\"" +
        System.getProperty("ibt.testlaunch.mode.isUseAkamai") + "\"");
    cmdline.append(" -Dibt.testlaunch.param.sitecode=\"" +
        System.getProperty("ibt.testlaunch.param.sitecode") + "\"");
    cmdline.append(" -Dibt.testlaunch.param.labcode=\"" +
        System.getProperty("ibt.testlaunch.param.labcode") + "\"");
    cmdline.append(" -Dibt.testlaunch.param.labcode=\"" +
        System.getProperty("ibt.testlaunch.param.labcode") + "\"");

    // No program arguments follow the class name, so the child is never given
    // launchExternalIfVista.
    cmdline.append(" org.synorel.ibt.delivery.client.disconnected.imagecapture.ICLauncher \n");

    logger.info("Command line = {}", cmdline.toString());

    String runBatchFileLocation = tmpClientDirPath + File.separator +
        "run.bat";

    File runBatchFile = new File(runBatchFileLocation);

    // FileWriter replaces any run.bat left by an earlier launch.
    FileWriter fw = new FileWriter(runBatchFile);

    fw.append(cmdline.toString());
    fw.close();

    vistaConfigProgressDialog.getProgressBar().setValue(100);

    // The dialog is disposed through GUIUtil.runOnDispatchThread, since Swing components belong to
    // the dispatch thread.
    Runnable r = new Runnable() {

      public void run() {
        vistaConfigProgressDialog.dispose();

      }
    };

    GUIUtil.runOnDispatchThread(r);

    // runExe waits for cmd.exe to finish and throws with the captured output if it exits nonzero.
    runExe(new String[] { "cmd.exe", "/C", runBatchFileLocation });

    logger.info("Command line ran!");
  }

  /**
   * Fetches codeBase + "/" + fileName; with base "b" and "client/jmf.jar" the URL is
   * "b/client/jmf.jar" and the file goes to tmpdir/client/jmf.jar.
   */
  private static void downloadFile(String codeBase, String fileName,
      String tmpdir) throws IOException, InterruptedException {

    logger.info("Writing out file {} to directory {} from url {}",
        new Object[] { fileName, tmpdir, codeBase });

    String url = codeBase + "/" + fileName;
    logger.debug("URL is: {}", url);

    // Empty properties build no query string, so the URL is used unchanged.
    InputStream is = getReturnAsStream(url, new Properties());

    logger.info("Got the stream, pushing to {}", tmpdir + File.separator + fileName);
    FileOutputStream fos = new FileOutputStream(tmpdir + File.separator +
        fileName);
    StreamPump pump = new StreamPump(fos, is);

    // Blocks until the pump has copied the whole download into the file.
    pump.waitFor();
    logger.info("Wrote the stream");

  }

  /**
   * Returns the results of a GET action as a stream.
   */
  public static InputStream getReturnAsStream(String url, Properties request)
      throws IOException {
    return getReturnAsStream(url, request, null, null);
  }

  /**
   * Appends the query string when one is built and, when user is non-null, sends a Basic
   * Authorization header of Base64 of "user:password".
   */
  public static InputStream getReturnAsStream(String url, Properties request,
      String user, String password)
      throws IOException {

    String urlWithQuery = url;

    String query = buildQueryString(request);

    if (query != null) {
      urlWithQuery = url + "?" + query;
    }

    HttpURLConnection urlCon = (HttpURLConnection) new URL(urlWithQuery).openConnection();
    urlCon.setRequestMethod("GET");
    if (user != null) {
      urlCon.setRequestProperty("Authorization",
          "Basic " +
              new String(Base64.encode((user +
                  ":" + password).getBytes())));
    }
    // The connection's content object is cast to InputStream and returned to the caller, which
    // must read and close it.
    return (InputStream) urlCon.getContent();

  }

  /**
   * Returns the results of a GET action.
   */
  public static String get(String url, Properties request)
      throws IOException {

    // Collects the whole response in memory and decodes it with the platform default charset.
    ByteArrayOutputStream bs = new ByteArrayOutputStream();
    InputStream is = getReturnAsStream(url, request);
    StreamPump pump = new StreamPump(bs, is);

    // Wait for the results to be gathered.
    try {
      pump.waitFor();
    }
    catch (InterruptedException iex) {
    }
    ;
    bs.close();
    return new String(bs.toByteArray());

  }

  /**
   * Builds "&key=value" for each property with values URL-encoded in UTF-8, then drops the leading
   * '&'; {a="x y"} gives "a=x+y".
   */
  private static String buildQueryString(Properties request)
      throws IOException {

    // Null or empty properties return null, which tells getReturnAsStream to add no '?'.
    if (request != null && request.size() != 0) {

      String query = "";
      // Parameter order follows the Properties key enumeration, not insertion order.
      Enumeration e = request.keys();
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        query += "&" + key + "=" +
            URLEncoder.encode(request.getProperty(key), "UTF-8");
      }

      return query.substring(1);
    } else {

      return null;
    }

  }

  /**
   * JNLP arguments become system properties first, so the property reads below see them.
   */
  public static void main(String[] args) {

    // Set environment system variables from the arguments.
    String[] jnlpArgs = JnlpUtil.setEnvFromArgs(args);

    // Initialized before isVistaOrNewer is checked below.
    Platform.init();
    
    // Override client log file name.
    if (System.getProperty("ibt.testlaunch.param.logdir") == null) {
      // Falls back to the client's default log directory when none was supplied.
      System.setProperty(
          "ibt.testlaunch.param.logdir",
          Client.getDefaultLogDirectory());
    }
    
    IbtLogUtil.overrideLogDirectoryAndFileName(
        "IBT_APPLICATION_APPENDER",
        System.getProperty("ibt.testlaunch.param.logdir"),
        LOG_FILE_NAME_ICLAUNCHER);

    // Relaunch happens only when the first argument asks for it and the platform check agrees;
    // otherwise startup continues in this process.
    if ((jnlpArgs.length > 0) &&
        (jnlpArgs[0].equals("launchExternalIfVista"))
        && (Platform.isVistaOrNewer())) {
      try {
        logger.info("The operating system is Vista,and command line says to launch external");
        launchExternalProcess();
        // The relaunching process exits with 0 after the external run succeeds, or with 1 on any
        // failure.
        System.exit(0);
      } catch (Exception e) {
        e.printStackTrace();
        System.exit(1);
      }
    }

    // This object exists, to wait until further notice (window closed)
    WaitingLauncherListener shutdownListener = null;
    try {
      logger.info("Running disconnected image capture application");
      // Monitor that this thread blocks on until the launcher reports shutdown.
      shutdownListener = new WaitingLauncherListener();
      DisconnectedLaunchServiceClient launchServiceClient = new DisconnectedLaunchServiceClient(
          System.getProperty("code.base"));

      // Make the final so we can use it in inner classes (below).
      final ICLauncher launcher = new ICLauncher(launchServiceClient,
          shutdownListener);

      // Shut down the jvm when the launcher closes.
      launcher.addWindowListener(new WindowAdapter() {

        // Override the windowClosing event.
        @Override
        public void windowClosing(WindowEvent evt) {
          // Closing the window ends the JVM directly with status 0.
          System.exit(0);
        }
      });

      // Run the initializtion code on the dispatch thread.
      Runnable r = new Runnable() {

        public void run() {
          // Draw the launcher window by setting setVisible(TRUE)
          launcher.setVisible(true);

        }
      };

      // setVisible on the dispatch thread starts the password prompt in the base class.
      GUIUtil.runOnDispatchThread(r);

      // Using the listener object above, make this Client wait for ever.
      try {
        // Holding the listener's lock is required for wait; launcherShuttingDown sets the flag and
        // notifies under the same lock.
        synchronized (shutdownListener) {
          logger.info("Image capture launcher: waiting for listener to notify....");
          shutdownListener.wait();
          // A wake-up without the flag set is treated as an error and falls through to the catch
          // block.
          if (shutdownListener.getShuttingDown()) {
            logger.info("Image capture launcher: shut down.");
            launcher.dispose();
            System.exit(0);
          } else {
            throw new Exception("Unknown state of LauncherListener, client aborting");
          }
        }
      } finally {
        // Disposes the frame on every path out of the wait, including the exception path.
        launcher.dispose();
      }
    } catch (Throwable t) {
      // Any failure during startup is printed, shown to the user and ends the JVM with status 1.
      t.printStackTrace();
      displayError(t);
      System.exit(1);
    }
  }

  /**
   * Shows the throwable's message with a termination notice; the message text is used both in the
   * body and as the dialog's detail.
   */
  static void displayError(Throwable t) {
    GUIUtil.displayError("" + t.getMessage() + "\n\n\n"
        + "This application will now be terminated due "
        + "to the above system error.\n\n"
        + "Please notify the administrator immediately "
        + "for assistance in resuming your test.\n", t.getMessage(), t);
  }

  /**
   * Bridges launcher events to the main thread's wait; only shutdown matters here, so
   * launchCandidate does nothing.
   */
  private static class WaitingLauncherListener implements
      DisconnectedLauncherListener {

    private boolean shuttingDown = false;

    @Override
    public void launchCandidate() {
    }

    @Override
    public void launcherShuttingDown() {
      // The flag is written and waiters are woken inside one synchronized block, so main sees the
      // flag once it wakes.
      synchronized (this) {
        this.shuttingDown = true;
        this.notifyAll();
      }

    }

    public boolean getShuttingDown() {
      return shuttingDown;
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void keepAliveTimeout() {

    //Check if timeout occurred during web cam setup.
    //If so, display special error for that.
    if (jPanelWebCam != null && jPanelWebCam.isWebcamInitInProgress()) {
      
      // A timeout during camera setup goes through the web cam error path, which calls fatalError
      // and so shuts down with that message.
      displayWebCamError(new Exception("This application has timed out while initializing the web camera"));
    }
    else {
      
      // Remove everything from the gui.
      getContentPane().removeAll();
      // An empty panel replaces the cleared content so no roster or camera controls remain usable
      // behind the dialog.
      getContentPane().add(new JPanel());
      validate();
  
      JOptionPane.showMessageDialog(this,
          "This application has timed out.\n" +
          "Please restart the application.");
      // Same ending as the base timeout: dispose the frame and notify the listener.
      shutdown("Launcher timeout");
    }
  }
}
