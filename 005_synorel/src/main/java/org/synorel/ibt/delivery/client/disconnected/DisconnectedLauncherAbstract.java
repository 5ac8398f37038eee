package org.synorel.ibt.delivery.client.disconnected;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.synorel.ibt.delivery.client.disconnected.launcher.DisconnectedLauncherListener;
import org.synorel.ibt.delivery.client.disconnected.launcher.DisconnectedPassword;
import org.synorel.ibt.delivery.client.disconnected.launcher.KeepAliveTimer;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchService;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract implementation of DisconnectedLauncher.
 */
public abstract class DisconnectedLauncherAbstract extends JFrame {

  private static final Logger logger = LoggerFactory
      .getLogger(DisconnectedLauncherAbstract.class);

  public static final Color COLOR_BUTTON_BACKGROUND = new Color(0, 160, // Green
      160); // Blue
  public static final Color COLOR_BUTTON_FOREGROUND = Color.WHITE;

  public static final int WIDTH = 780;
  public static final int HEIGHT = 500;

  /**
   * Number of times the password dialog is shown before the launcher gives up and shuts down.
   */
  protected static final int MAX_PASSWORD_ATTEMPTS = 5;

  private final DisconnectedLaunchService launchService;
  private final DisconnectedLauncherListener listener;

  private String siteCode;

  private KeepAliveTimer keepAliveTimer;

  private boolean shutdownRequested;

  /**
   * Create launcher instance.
   * 
   * @param launchService
   *          the launch service
   * @param listener
   *          the listener
   */
  public DisconnectedLauncherAbstract(
      DisconnectedLaunchService launchService,
      DisconnectedLauncherListener listener) {
    this.listener = listener;
    this.launchService = launchService;
    // The site code comes from a system property. When it is unset the code falls back to
    // "UNKNOWN", so after construction the site code is never null.
    this.setSiteCode(System.getProperty("ibt.testlaunch.param.sitecode"));
    if (getSiteCode() == null) {
      this.setSiteCode("UNKNOWN");
    }
  }

  /**
   * Called when bad password.
   * 
   * @param reason
   *          the reason that the password is bad
   */
  protected void badPasswordPrompt(String reason) {
    int userRetryAnswer = JOptionPane.showConfirmDialog(this,
        reason,
        "Invalid password",
        JOptionPane.YES_NO_OPTION);
    // Only an explicit No or Cancel shuts down. Yes, or closing the box (CLOSED_OPTION), returns
    // so the caller's loop can offer another attempt.
    if (userRetryAnswer == JOptionPane.NO_OPTION ||
        userRetryAnswer == JOptionPane.CANCEL_OPTION) {
      shutdown("User exited after invalid password entry");
    }
    
  }

  /**
   * Called upon fatal error.
   * 
   * @param errorMessage
   *          the error message
   * @param t
   *          the t
   */
  public void fatalError(String errorMessage, Throwable t) {
    logger.error("Fatal error:{}" + errorMessage, t);

    // If errorMessage is null or empty, use generic exception.
    String message = errorMessage;
    // The throwable is dereferenced below whatever the message, so t must not be null here.
    if (message == null || message.trim().length() == 0) {
      message = t.getMessage();
    }
    GUIUtil.displayError("" + message + "\n\n\n"
        + "The application will now be terminated due to the above "
        + "system error.\n\n", t.getMessage(), t);
    shutdown(errorMessage);
  }

  /**
   * Shutdown the launcher and fire off disconnectedLauncherListener close
   * event.
   * 
   * @param reason
   *          the reason
   */
  public void shutdown(String reason) {

    logger.info("Shutting down, reason:{}", reason);
    // Set before the listener is told, so a password loop that is still running sees the flag and
    // stops prompting.
    shutdownRequested = true;
    // disposed before the listener is told, as in launchCandidate of the launcher
    this.dispose();
    getListener().launcherShuttingDown();
  }

  /**
   * Gets the site code.
   * 
   * @return the site code
   */
  public String getSiteCode() {
    return siteCode;
  }

  /**
   * Gets the launch service function.
   * 
   * @return the launch service
   */
  public DisconnectedLaunchService getLaunchService() {
    return launchService;
  }

  /**
   * If the keepalivetimer has a timeout, unload remote resources,
   * and gui functions and display message. This will shutdown the launcher.
   */
  public void keepAliveTimeout() {
    // Remove everything from the gui.
    getContentPane().removeAll();
    // An empty panel replaces the removed content, so nothing usable stays on screen behind the
    // timeout message.
    getContentPane().add(new JPanel());
    validate();

    JOptionPane.showMessageDialog(this,
        "This application has timed out.\n" +
        "Please restart the application.");
    
    shutdown("Launcher timeout");
  }

  /**
   * Validate the given password with the remote launch service, and display
   * the roster.
   * 
   * @param password
   *          the password
   * @return a boolean indicating password success or failure
   * 
   * @throws Exception
   *           if login or GUI initialization fails
   */
  public boolean validatePasswordAndDisplayRoster(String password)
      throws Exception {
    Boolean isPasswordValid = getLaunchService().login(password);

    // A null result from login throws NullPointerException here, which the no-argument overload
    // reports through fatalError.
    if (isPasswordValid.equals(Boolean.TRUE)) {
      logger.info(
          "User entered valid password.  Retrieving roster and displaying.");
      initializeGUI();
      // The keep alive timer is created only after initializeGUI succeeds. A failed login leaves
      // no timer.
      logger.info("Roster displayed.  Starting keep alive timer");

      // Communicate with the service to maintain a heartbeat.
      this.setKeepAliveTimer(new KeepAliveTimer(getLaunchService(), this));
      return true;
    } else {
      return false;
    }
  }

  /**
   * Validate the password first, then display the roster.
   */
  public void validatePasswordAndDisplayRoster() {
    JPasswordField passwordField = new JPasswordField();
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(new JLabel("Password:  "), BorderLayout.WEST);
    panel.add(passwordField, BorderLayout.CENTER);
    JOptionPane op = new JOptionPane(panel,
        JOptionPane.QUESTION_MESSAGE,
        JOptionPane.OK_CANCEL_OPTION,
        null, null, null);
    JDialog dialog = op.createDialog(this, "Disconnected Mode Login");
    // One dialog is built and reused on every attempt. Being modal, setVisible blocks until the
    // user answers.
    dialog.setModal(true);

    for (int tries = 0; tries < MAX_PASSWORD_ATTEMPTS; tries++) {
      // Clears the previous attempt's text before the dialog is shown again.
      passwordField.setText("");
      dialog.setVisible(true);

      Object answer = op.getValue();
      // null means the dialog was closed without a choice. 2 is the value of
      // JOptionPane.CANCEL_OPTION.
      if (answer == null || ((Integer) answer).intValue() == 2) {
        shutdown("User cancelled on password dialog");
        return;
      } else {
        char[] passwordFieldChars = passwordField.getPassword();
        if (passwordFieldChars == null || passwordFieldChars.length == 0) {
          badPasswordPrompt("No password entered.  Would you like to try again?");
        } else {
          try {
            if (validatePasswordAndDisplayRoster(new String(
                passwordFieldChars))) {
              return;
            } else {
              badPasswordPrompt(
                  "Password is incorrect.  Would you like to try again?");
            }
          } catch (Exception e) {
            fatalError("Error starting launch service", e);
            return;
          }
        }
      }
      // badPasswordPrompt may already have shut down on No. Without this check the dialog would
      // reappear after the frame was disposed.
      if (shutdownRequested) {
        return;
      }
    }
    // Reached only when every one of the MAX_PASSWORD_ATTEMPTS tries failed without a shutdown.
    JOptionPane.showMessageDialog(this,
        "Shutting down due to too many failed password attempts");
    shutdown("More than " + MAX_PASSWORD_ATTEMPTS
        + " failed password attempts");
  }

  /**
   * Set visibility.
   * 
   * @param visible
   *          the new visible
   */
  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    // Showing the frame also starts the login, while hiding it does nothing extra. Only "true", in
    // any case, selects DisconnectedPassword, and an unset property counts as "false".
    if (visible) {
      String isUseAkamaiMode = System.getProperty(
          "ibt.testlaunch.mode.isUseAkamai",
          "false");

      if (isUseAkamaiMode.equalsIgnoreCase("true")) {
        DisconnectedPassword d = new DisconnectedPassword(this);
        d.setVisible(visible);
      } else {
        this.validatePasswordAndDisplayRoster();
      }
    }
  }

  /**
   * Initialize GUI.
   * 
   * @throws Exception
   *           if initialization fails
   */
  public abstract void initializeGUI() throws Exception;

  /**
   * Gets the listener.
   * 
   * @return the listener
   */
  protected DisconnectedLauncherListener getListener() {
    return listener;
  }

  /**
   * Sets the site code.
   * 
   * @param siteCode
   *          the new site code
   */
  protected void setSiteCode(String siteCode) {
    this.siteCode = siteCode;
  }

  /**
   * Gets the keep alive timer object.
   * 
   * @return the keep alive timer
   */
  protected KeepAliveTimer getKeepAliveTimer() {
    return keepAliveTimer;
  }

  /**
   * Sets the keep alive timer.
   * 
   * @param keepAliveTimer
   *          the new keep alive timer
   */
  protected void setKeepAliveTimer(KeepAliveTimer keepAliveTimer) {
    this.keepAliveTimer = keepAliveTimer;
  }
}
