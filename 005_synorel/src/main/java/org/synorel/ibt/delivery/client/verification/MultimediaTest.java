/*
 * Tests playback of and interaction with a multimedia item inside a modal dialog. The dialog holds
 * an embedded Flash player, or an HTML5 video page when the demo flag is set, plus Approve and
 * Disapprove buttons. The dialog, the panels and runTest share the two boolean fields. The player
 * panel sets isPlayButtonClicked when the page or swf reports a Play press, and the buttons set
 * isMultiMediaApproved. runTest reads both after the modal dialog closes. The constructor points
 * DJ Native Swing at the XULRunner path before any browser component is built. The single Result
 * is always named "optmultimedia".
 */
package org.synorel.ibt.delivery.client.verification;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.NSSystemPropertySWT;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.FlashPlayerCommandEvent;
import chrriis.dj.nativeswing.swtimpl.components.FlashPlayerListener;
import chrriis.dj.nativeswing.swtimpl.components.JFlashPlayer;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserFunction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.synorel.ibt.delivery.client.collector.Dumper;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.isetviewer.video.HTML5Helper;
import org.synorel.isetviewer.video.VideoNativeSwingManager;
import org.synorel.isetviewer.video.XULRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Test which verifies the ability to display and interact with a multimedia item delivered as a Flash & HTML5
 * file, requiring flash plugin.
 */
final class MultimediaTest extends BaseTest {
  private static final Logger LOG = LoggerFactory.getLogger(MultimediaTest.class);

  /**
   * Reset to false when each player panel is built and set to true by that panel's callback.
   * runTest requires it to be true to pass.
   */
  boolean isPlayButtonClicked = false;
  /**
   * Set by Approve or Disapprove. A window that is closed without either keeps its earlier value,
   * which is false on the first run.
   */
  boolean isMultiMediaApproved = false;
  static final String MULTIMEDIA_ITEM_TEST_DESCRIPTION = "For some assessments delivered via ETS IBT delivery, multimedia item display with user interaction may be necessary.  This test will verify this computer's capability to display a multimedia item and allow interaction with it.";
  static final String MULTIMEDIA_ITEM_TEST_SWF_FILE = "resources/FlashFileDemoPlayer.swf";
  static final String MULTIMEDIA_ITEM_OGG_RESOURCE = "resources/testVideo.ogg";
  static final String MULTIMEDIA_ITEM_OGG_FILE = "testVideo.ogg";

  /**
   * Create a new instance of this test.
   * 
   */
  public MultimediaTest(Dumper.DumpProgressPanel dpp, VerificationTool.OpMode _mode, CandidateKey candidateKey) {
    super(" Verify Multimedia Item Display with User Interaction ", MULTIMEDIA_ITEM_TEST_DESCRIPTION, dpp, true, _mode,
        candidateKey);

    // Any failure while preparing XULRunner is printed and swallowed, so the test object is still
    // built.
    try {
      // Check to see if XUL runner setup is correct; the shipped XULRunner is set up on Windows
      // only, as the item viewer does (elsewhere the browser uses the system's own runtime).
      if (VideoNativeSwingManager.isWindows()) {
        XULRunner.init();
      }
      // Copies the SWT XULRunner path property into Native Swing's XULRunner home setting, which
      // the browser options below use.
      NSSystemPropertySWT.WEBBROWSER_XULRUNNER_HOME.set(System.getProperty("org.eclipse.swt.browser.XULRunnerPath"));
      LOG.info("XULRunner embedded Mozilla browser installed at:{}", System.getProperty("org.eclipse.swt.browser.XULRunnerPath"));
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  protected Result[] getDefaultFailedResults() {
    return (new Result[] { Result.notRunResult("optmultimedia") });
  }

  @Override
  public Result[] runTest() {
    boolean failure = false;
    String result = "Unknown";
    // run test
    try {
      appendStatus("Multimedia item display check started...");

      // The modal dialog blocks here until a button hides it, so the flags are settled when this
      // call returns.
      showMultimediaItemWindow();

    } catch (InvocationTargetException e) {
      LOG.error("runTest(): Multimedia Item Display Check failure", e);
      result = e.getMessage();
      failure = true;
      appendStatus("ERROR : " + result);
    } catch (InterruptedException e) {
      LOG.error("runTest(): Multimedia Item Display Check failure", e);
      result = e.getMessage();
      failure = true;
      appendStatus("ERROR : " + result);
    }
    // Only the two flags decide the outcome, and any message from a caught exception is replaced.
    // Play clicked with Disapprove gives "Multimedia Item check failed.", and no Play click gives
    // the Play-specific message.
    if (isPlayButtonClicked && isMultiMediaApproved) {
      failure = false;
      appendStatus("Multimedia Item check was successful.");
    } else {
      failure = true;
      if (!isPlayButtonClicked) {
        appendStatus("Did not detect a 'Play' button click.");
        result = "Multimedia Item check failed. Did not detect a 'Play' button click";
      } else {
        result = "Multimedia Item check failed.";
      }
    }
    Result[] returnResult = null;
    if (failure) {
      fail();
      returnResult = new Result[] { new Result("optmultimedia", false, result) };
    } else {
      pass();
      returnResult = new Result[] { new Result("optmultimedia", true, "completed") };
    }
    return returnResult;
  }

  private void showMultimediaItemWindow() throws InvocationTargetException, InterruptedException {
    // The window that holds this panel becomes the owner of the modal dialog.
    JFrame frame = (JFrame) SwingUtilities.windowForComponent(this);

    final JDialog dialog = new JDialog(frame, "Multimedia Item Display Test", true);
    dialog.setLocationRelativeTo(frame);

    // Starts DJ Native Swing's native interface, which the JFlashPlayer and JWebBrowser built
    // below depend on.
    NativeInterface.open();
    // Builds and shows the dialog on the event thread and waits until that runnable ends. Because
    // the dialog is modal, that happens only after the dialog is hidden.
    SwingUtilities.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        /*
         * set demo flag to true to show Html5 demo instead of flash demo
         */
        boolean demo = false;
        JLabel imagePanel = new JLabel(
            "<html>Please click the 'Play' button on the screen below.  A short video, with sound, should play. "
                + "If the video plays and you hear the sound clearly, click the 'Approve' button "
                + "below. If you do not see a video or do not hear the sound clearly, then click the "
                + "'Disapprove' button below.</html>");

        dialog.add(imagePanel, BorderLayout.NORTH);
        // demo is fixed to false here, so FlashPanel is the branch taken.
        if (demo) {
          Html5Panel html5Panel = null;
          try {
            html5Panel = new Html5Panel();
          } catch (IOException e) {
            LOG.error("showMultimediaItemWindow(): Failed to create Html5 Panel", e);
          }
          html5Panel.setBorder(new LineBorder(Color.black, 1));
          dialog.add(html5Panel, BorderLayout.CENTER);
        } else {
          FlashPanel flashPanel = new FlashPanel();
          flashPanel.setBorder(new LineBorder(Color.black, 1));
          dialog.add(flashPanel, BorderLayout.CENTER);
        }

        JButton approveButton = new JButton("Approve");
        approveButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Hiding the modal dialog ends its setVisible(true) and releases invokeAndWait in
            // showMultimediaItemWindow.
            dialog.setVisible(false);
            isMultiMediaApproved = true;
          }
        });

        JButton disapproveButton = new JButton("Disapprove");
        disapproveButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            dialog.setVisible(false);
            isMultiMediaApproved = false;
          }
        });

        JPanel buttons = new JPanel();
        buttons.add(approveButton);
        buttons.add(disapproveButton);
        dialog.add(buttons, BorderLayout.SOUTH);

        // Overrides the earlier setLocationRelativeTo, so the dialog opens at the screen's
        // top-left corner at 600 by 600.
        dialog.setLocation(0, 0);
        dialog.setSize(new Dimension(600, 600));
        dialog.setVisible(true);
      }
    });
  }

  /**
   * Plays an Ogg video in an embedded XULRunner browser. The page's play button calls back into
   * Java before it starts the video.
   */
  private class Html5Panel extends JPanel {
    /**
     * Placed between the lines of generated HTML, so the page source is split into lines.
     */
    private final String LS = System.getProperty("line.separator");

    public Html5Panel() throws IOException {
      super(new BorderLayout());
      JWebBrowser webBrowser = new JWebBrowser(new NSOption[] { JWebBrowser.useXULRunnerRuntime(),
          JWebBrowser.destroyOnFinalization(), JWebBrowser.constrainVisibility() });
      webBrowser.setBorder(BorderFactory.createEmptyBorder());
      isPlayButtonClicked = false;
      // Exposes invokeJavaPlayButtonClicked to the page's JavaScript. The page's playVideo() calls
      // it before playing the video, which marks the Play press.
      webBrowser.registerFunction(new WebBrowserFunction("invokeJavaPlayButtonClicked") {
        @Override
        public Object invoke(JWebBrowser webBrowser, Object... args) {
          isPlayButtonClicked = true;
          return null;
        }
      });
      // hide the browser bars
      webBrowser.setBarsVisible(false);

      // The video is extracted from the classpath into the directory named by the TEMP environment
      // variable, because the page loads it by file URL.
      String unPackLocation = System.getenv("TEMP");
      HTML5Helper.copyFile(MultimediaTest.class.getResourceAsStream(MULTIMEDIA_ITEM_OGG_RESOURCE), MULTIMEDIA_ITEM_OGG_FILE,
          unPackLocation, false);

      // Path where the ogg file exists.
      String oggFile = "file:///" + unPackLocation + "/" + MULTIMEDIA_ITEM_OGG_FILE;
      LOG.debug("Html5Panel: Path to multimedia ogg file:{}", oggFile);

      // The following example will render an HTML5 video in Firefox (Mozilla), when loaded
      webBrowser.setHTMLContent("<!DOCTYPE html>" + LS + "<html>" + LS + "  <head>" + LS + "    <script language='JavaScript'>" + LS
          + "      function playVideo() {" + LS + "        var result = invokeJavaPlayButtonClicked();" + LS
          + "        document.getElementById('demo').play();" + LS + "      }" + LS + "    </script>" + LS + "  </head>" + LS
          + "  <body>" + LS + "  <div style=\"width: 560px; height: 340px; margin: 0 auto;\"> " + LS
          + "  <video id='demo' width='320' height='240'>" + LS + "  <source src='" + oggFile + "' type='video/ogg' />" + LS
          + "   Your browser does not support the video tag." + LS + "   </video>" + LS + "   <br>" + LS
          + "      <input id=button type='button' value='play' onclick='playVideo()'>" + LS + "  </div> " + LS + "  </body>" + LS
          + "</html>");
      add(webBrowser, BorderLayout.CENTER);
    }
  }

  /**
   * Loads the bundled swf into an embedded Flash player and listens for the command the swf sends
   * when its Play control is pressed.
   */
  private class FlashPanel extends JPanel {
    public FlashPanel() {
      super(new BorderLayout());
      JFlashPlayer webBrowser = new JFlashPlayer(new NSOption[] { JWebBrowser.useXULRunnerRuntime(),
          JWebBrowser.destroyOnFinalization(), JWebBrowser.constrainVisibility() });
      LOG.info("FlashPanel: Begin loading Flash Player with swf file");
      webBrowser.load(MultimediaTest.class, MULTIMEDIA_ITEM_TEST_SWF_FILE);
      LOG.info("FlashPanel: Flash Player is loaded with swf file");
      // Resets the flag when the panel is built, so a click from an earlier run is not counted.
      isPlayButtonClicked = false;
      webBrowser.addFlashPlayerListener(new FlashPlayerListener() {
        @Override
        public void commandReceived(FlashPlayerCommandEvent e) {
          // Only this command sets the flag. Other commands from the swf are ignored.
          if ("sendCommandPlayButtonClicked".equals(e.getCommand())) {
            StringBuilder sb = new StringBuilder();
            Object[] parameters = e.getParameters();
            // Joins the command parameters with ", ", so parameters "a" and "b" become "a, b".
            for (int i = 0; i < parameters.length; i++) {
              if (i > 0) {
                sb.append(", ");
              }
              sb.append(parameters[i]);
            }
            isPlayButtonClicked = true;
          }
        }
      });
      add(webBrowser, BorderLayout.CENTER);
    }
  }

}
