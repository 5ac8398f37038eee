/*
 * Shows a live webcam preview for one candidate, lets the operator grab a frame and review it as a
 * JPEG, and posts the accepted bytes through the launcher's launch service.
 * detectAndInitializeSingleWebCam has to run before any capture: it lists capture devices, keeps
 * the "vfw:" ones (or probes driver indexes 0 to 9 when the manager's list is empty), and starts a
 * JMF player on the first device that initializes. takeSnapshot turns a grabbed frame into
 * jpegBytes and jpegImage, then swaps the preview for a SnapshotPanel and the buttons for Accept,
 * Capture New and Return. redisplayWebCam swaps them back. returnToRoster closes the player, so no
 * frame can be grabbed until initialize runs again.
 */
package org.synorel.ibt.delivery.client.disconnected.imagecapture;

import com.sun.media.protocol.vfw.VFWCapture;
import com.sun.media.protocol.vfw.VFWSourceStream;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.control.FormatControl;
import javax.media.control.FrameGrabbingControl;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.EtchedBorder;

import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.gui.SpringLayoutUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ICWebCamPanel extends JPanel {
  private static final Logger LOG = LoggerFactory.getLogger(ICWebCamPanel.class);

  /**
   * Fixed size shared by the preview container, the snapshot panel and the JPEG canvas; every
   * captured JPEG is 256x240 whatever resolution the camera delivers.
   */
  private static final Dimension captureSize = new Dimension(256, 240);

  private JPanel webCamContainer;
  private Component webCamComponent;

  private Player player;
  private CaptureDeviceInfo webCamDeviceInfo;

  /**
   * Supplies the dialog owner, the launch service used to post images, fatal error reporting and
   * navigation back to the roster.
   */
  private final ICLauncher parent;

  private JPanel jPanelButtons = null;
  private JButton jButtonTakeSnapshot = null;
  private JButton jButtonReturnRoster = null;
  private JButton jButtonAcceptPhoto = null;
  private JButton jButtonTakeNewPhoto = null;

  private JPanel jPanelCandInfo = null;
  private final JLabel jLabelAppointment = new JLabel();
  private final JLabel jLabelAdminCode = new JLabel();
  private final JLabel jLabelFirstName = new JLabel();
  private final JLabel jLabelLastName = new JLabel();
  private final JLabel jLabelTestPackage = new JLabel();
  private final JLabel jLabelBirthDate = new JLabel();
  private final JLabel jLabelADA = new JLabel();

  private DisconnectedLaunchCandData candData;
  /**
   * Decoded from jpegBytes for display; both fields are overwritten on each capture, and jpegBytes
   * is what the Accept button posts.
   */
  private Image jpegImage;
  private byte[] jpegBytes;

  /**
   * Set by detectAndInitializeSingleWebCam and read only through the public getters at the end of
   * the class.
   */
  private boolean webcamInitialized;
  private boolean webcamInitInProgress;

  public ICWebCamPanel(ICLauncher parent) {
    this.parent = parent;
    setLayout(new BorderLayout());
    setSize(780, 500);

    // Top section: a title above a button bar whose buttons are replaced when switching between
    // capture mode and review mode.
    final JPanel jPanelPhoto = new JPanel(new BorderLayout());
    jPanelPhoto.add(getButtonPanel(), BorderLayout.SOUTH);
    jPanelPhoto.add(new JLabel("  Candidate Image Capture"), BorderLayout.NORTH);

    add(jPanelPhoto, BorderLayout.NORTH);

    webCamContainer = new JPanel();
    webCamContainer.setLayout(new FlowLayout(FlowLayout.LEFT));
    add(webCamContainer, BorderLayout.CENTER);

    add(getCandInfoPanel(), BorderLayout.SOUTH);
  }

  /**
   * This method initializes jPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getButtonPanel() {
    // Built once; later mode switches reuse this same panel and only replace its buttons.
    if (jPanelButtons == null) {
      jPanelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
      jPanelButtons.setBorder(new EtchedBorder());
      jPanelButtons.add(getTakeSnapshotButton());
      jPanelButtons.add(getReturnRosterButton());
    }
    return jPanelButtons;
  }

  /**
   * This method initializes jButton
   * 
   * @return javax.swing.JButton
   */
  private JButton getTakeSnapshotButton() {
    if (jButtonTakeSnapshot == null) {
      jButtonTakeSnapshot = new JButton();
      jButtonTakeSnapshot.setBackground(ICLauncher.COLOR_BUTTON_BACKGROUND);
      jButtonTakeSnapshot.setForeground(ICLauncher.COLOR_BUTTON_FOREGROUND);
      jButtonTakeSnapshot.setText("Capture Image");

      // An IOException from JPEG encoding is reported to the launcher as fatal.
      jButtonTakeSnapshot.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
          try {
            takeSnapshot();
          } catch (IOException e) {
            parent.fatalError("Unable to capture photo", e);
          }
        }
      });
    }
    return jButtonTakeSnapshot;
  }

  /**
   * This method initializes jButton
   * 
   * @return javax.swing.JButton
   */
  private JButton getReturnRosterButton() {
    if (jButtonReturnRoster == null) {
      jButtonReturnRoster = new JButton();
      jButtonReturnRoster.setBackground(ICLauncher.COLOR_BUTTON_BACKGROUND);
      jButtonReturnRoster.setForeground(ICLauncher.COLOR_BUTTON_FOREGROUND);
      jButtonReturnRoster.setText("Return To Roster");

      jButtonReturnRoster.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
          returnToRoster();
        }
      });
    }
    return jButtonReturnRoster;
  }

  /**
   * This method initializes jButton
   * 
   * @return javax.swing.JButton
   */
  private JButton getAcceptPhotoButton() {
    if (jButtonAcceptPhoto == null) {
      jButtonAcceptPhoto = new JButton();
      jButtonAcceptPhoto.setBackground(ICLauncher.COLOR_BUTTON_BACKGROUND);
      jButtonAcceptPhoto.setForeground(ICLauncher.COLOR_BUTTON_FOREGROUND);
      jButtonAcceptPhoto.setText("Accept Image");

      jButtonAcceptPhoto.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
          final int rc =
              JOptionPane.showConfirmDialog(parent, "Do you want to save this candidate image?", "Confirmation",
                  JOptionPane.YES_NO_OPTION);

          // Only an explicit Yes posts; No or closing the dialog falls through to the log line.
          if (rc == JOptionPane.YES_OPTION) {
            try {
              // Sends the registration system id, the candidate id and the bytes from the latest
              // capture. On success the user is told, and the screen then returns to the roster,
              // which also closes the player. Any exception from the post is treated as fatal.
              parent.getLaunchService().postCandidateImage(candData.getRegSysId(), candData.getCandId(),
                  jpegBytes);

              JOptionPane.showMessageDialog(parent, "Candidate image was successfully saved.");
              returnToRoster();
            } catch (Exception e) {
              parent.fatalError("Unable to post candidate image", e);
            }
          } else {
            LOG.info("User chose not to post image (clicked Cancel");
          }
        }
      });
    }
    return jButtonAcceptPhoto;
  }

  /**
   * This method initializes jButton
   * 
   * @return javax.swing.JButton
   */
  private JButton getTakeNewPhotoButton() {
    if (jButtonTakeNewPhoto == null) {
      jButtonTakeNewPhoto = new JButton();
      jButtonTakeNewPhoto.setBackground(ICLauncher.COLOR_BUTTON_BACKGROUND);
      jButtonTakeNewPhoto.setForeground(ICLauncher.COLOR_BUTTON_FOREGROUND);
      jButtonTakeNewPhoto.setText("Capture New Image");

      jButtonTakeNewPhoto.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
          // Goes back to the live preview without reinitializing, because the player keeps running
          // while a snapshot is shown.
          redisplayWebCam();
        }
      });
    }
    return jButtonTakeNewPhoto;
  }

  /**
   * This method initializes jPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getCandInfoPanel() {
    if (jPanelCandInfo == null) {
      jPanelCandInfo = new JPanel();

      final SpringLayout layout = new SpringLayout();
      jPanelCandInfo.setLayout(layout);

      jPanelCandInfo.add(new JLabel("Appointment Number:"));
      jPanelCandInfo.add(jLabelAppointment);
      jPanelCandInfo.add(new JLabel("Admin Code:"));
      jPanelCandInfo.add(jLabelAdminCode);
      jPanelCandInfo.add(new JLabel("First Name:"));
      jPanelCandInfo.add(jLabelFirstName);
      jPanelCandInfo.add(new JLabel("Last Name:"));
      jPanelCandInfo.add(jLabelLastName);
      jPanelCandInfo.add(new JLabel("Test Package:"));
      jPanelCandInfo.add(jLabelTestPackage);
      jPanelCandInfo.add(new JLabel("ADA Candidate:"));
      jPanelCandInfo.add(jLabelADA);
      jPanelCandInfo.add(new JLabel("Birth Date:"));
      jPanelCandInfo.add(jLabelBirthDate);

      jPanelCandInfo.setBorder(new EtchedBorder());
      // Seven rows by two columns matches the seven caption/value pairs added above in that order,
      // so adding a field means changing the row count.
      SpringLayoutUtilities.makeCompactGrid(jPanelCandInfo, 7, 2, 5, 5, 5, 5);
    }
    return jPanelCandInfo;
  }

  /**
   * Detect web cams and use the first working one.
   */
  public void detectAndInitializeSingleWebCam() throws Exception {
    // Cleared again once a device initializes or once every device has failed.
    webcamInitInProgress = true;

    CaptureDeviceInfo[] devList = findVfwDevices();

    LOG.info("Number of web cams detected:{}", devList.length);
    String infoDest = "";

    // An empty result from findVfwDevices ends detection here with advice for the operator.
    if (devList.length == 0) {
      throw new Exception("No web cams/drivers detected."
          + "  Please make sure: " + "\n1. web cam is connected to the system "
          + "\n2. web cam driver is installed " + "\nthen restart this application");
    }

    // Devices are tried in list order. The first whose initialize completes wins, and the rest are
    // never tried. A device that throws is logged and skipped.
    for (int j = 0; j < devList.length; j++) {
      try {
        initialize(devList[j]);
        LOG.info("Initialization succeeded for: {}", devList[j]);
        webcamInitialized = true;
        webcamInitInProgress = false;
        return;
      } catch (Exception e) {
        LOG.warn("Initialization failed for:{}", devList[j]);
      }
    }

    // Reached only after every listed device has thrown during initialize.
    String msg =
        devList.length + " web cams drivers detected, but none can be initialized.\n"
            + "Please make sure your web cam is connected to the system \n"
            + "and restart this application  or contact your tech support";

    webcamInitInProgress = false;
    throw new Exception(msg);
  }

  /**
   * This method tries to find device with correct drivers.
   */
  private CaptureDeviceInfo[] findVfwDevices() throws Exception {
    // A null format asks the manager for every registered capture device regardless of format.
    Vector devList = CaptureDeviceManager.getDeviceList(null);
    Vector less_devList = new Vector();

    if (devList != null && devList.size() > 0) {
      LOG.info("Device list contains {} devices", devList.size());

      for (int j = 0; j < devList.size(); j++) {
        CaptureDeviceInfo i = (CaptureDeviceInfo) devList.elementAt(j);
        String name = i.getName();
        LOG.info("Device[{}] name = {}", j, name);
        // Only devices whose name starts with "vfw:" are kept; all others are dropped.
        if (name.startsWith("vfw:")) {
          less_devList.addElement(i);
        }
      } // end of for (int j = 0; j < devList.size(); j++)

    } else {
      LOG.info("Device list empty, using VFWSourceStream autodetect...");
      // Fallback when the manager lists nothing: probes driver indexes 0 to 9. A description of
      // length 0 or 1 counts as no driver, and any exception aborts the whole scan and is
      // rethrown.
      for (int j = 0; j < 10; j++) {
        try {
          String name = VFWCapture.capGetDriverDescriptionName(j);
          if (name != null && name.length() > 1) {
            LOG.info("Found device {}", name);
            CaptureDeviceInfo i = VFWSourceStream.autoDetect(j);

            if (i != null) {
              LOG.info("VFW Autodetect List: {}", name);
              less_devList.addElement(i);
            } // end of if( i != null)
          } // end of if (name != null && name.length() > 1)
        } // end try
        catch (Exception x) {
          LOG.error("Error connecting to [{}]:{}", webCamDeviceInfo.getName(), x.getMessage());
          throw x;
        }
      } // end of for loop

    } // end of else


    // Copies the Vector into an array, keeping the order in which devices were found.
    CaptureDeviceInfo[] result = new CaptureDeviceInfo[less_devList.size()];
    for (int j = 0; j < less_devList.size(); j++) {
      result[j] = (CaptureDeviceInfo) less_devList.elementAt(j);
    }

    return result;
  }

  /**
   * Set up web cam, initialize viewing and capture state.
   * 
   * @param devInfo Web cam device info.
   * @throws Exception Error initializing web cam
   */
  void initialize(CaptureDeviceInfo devInfo) throws Exception {
    LOG.info("Initializing web cam");
    webCamDeviceInfo = devInfo;

    if (webCamDeviceInfo == null) {
      throw new Exception("Unable to get web cam device info");
    }

    LOG.info("Connecting to: {}", webCamDeviceInfo.getName());

    final MediaLocator locator = webCamDeviceInfo.getLocator();

    if (locator == null) {
      throw new Exception("Unable to get MediaLocator for " + webCamDeviceInfo.getName());
    }

    // createRealizedPlayer blocks until the player reaches the realized state, so its controls and
    // visual component can be queried right after.
    player = Manager.createRealizedPlayer(locator);
    if (player == null) {
      throw new Exception("Unable to create realized player web cam " + webCamDeviceInfo.getName());
    }

    // Starting the player here makes the preview live as soon as its component is shown.
    player.start();

    // The format is read from the player's FormatControl and checked only after the visual
    // component has been added.
    final FormatControl fcs =
        (FormatControl) player.getControl("javax.media.control.FormatControl");
    final Format webCamFormat = fcs.getFormat();

    webCamComponent = player.getVisualComponent();
    if (webCamComponent == null) {
      throw new Exception("Unable to get component from web cam " + webCamDeviceInfo.getName());
    }

    // Add visual component to the container
    webCamContainer.add(webCamComponent, BorderLayout.CENTER);

    // Only video formats are supported
    if (!(webCamFormat instanceof VideoFormat)) {
      throw new Exception("Unable to access video format from web cam " + webCamDeviceInfo.getName());
    }

    // Pins the preview container to 256x240 so the preview and the later snapshot panel occupy the
    // same space.
    webCamContainer.setPreferredSize(captureSize);
    webCamContainer.setMinimumSize(captureSize);
    webCamContainer.setMaximumSize(captureSize);
    setSize(captureSize);

    invalidate();
    return;
  }

  /**
   * Capture image from the web cam and convert it to JPEG so it can be displayed.
   * 
   * @throws IOException Error converting to JPEG
   */
  void capturePhotoAsJPEG() throws IOException {
    // Null when there is no player, no frame grabbing control, or the buffer cannot be converted;
    // see grabFrameBuffer and grabFrameImage.
    final Image imageToConvert = grabFrameImage();
    // TYPE_INT_RGB starts all black with no alpha, so any area the frame does not cover stays
    // black in the JPEG.
    final BufferedImage bi =
        new BufferedImage((int) captureSize.getWidth(), (int) captureSize.getHeight(),
            BufferedImage.TYPE_INT_RGB);
    final Graphics2D big = bi.createGraphics();
    big.drawImage(imageToConvert, null, null);

    // Convert to jpeg stream for display.
    final ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
    // Encodes with ImageIO's JPEG writer and default settings; these exact bytes are what gets
    // posted.
    ImageIO.write(bi, "jpeg", jpegStream);

    jpegBytes = jpegStream.toByteArray();
    // A Toolkit image decodes asynchronously, which is why SnapshotPanel passes itself as the
    // observer when painting.
    jpegImage = Toolkit.getDefaultToolkit().createImage(jpegBytes);
    return;
  }

  private void takeSnapshot() throws IOException {
    // The frame is grabbed and encoded on the calling thread before the GUI swap; an IOException
    // propagates to the button listener.
    capturePhotoAsJPEG();

    final ICWebCamPanel view = this;
    try {
      GUIUtil.runOnDispatchThreadAndWait(new Runnable() {
        @Override
        public void run() {
          // Review mode order is Accept, Capture New, Return. The lazy getters return the same
          // button instances each time, so no listeners pile up.
          jPanelButtons.removeAll();
          jPanelButtons.add(getAcceptPhotoButton());
          jPanelButtons.add(getTakeNewPhotoButton());
          jPanelButtons.add(getReturnRosterButton());

          final SnapshotPanel sp = new SnapshotPanel(jpegImage);
          // Only the preview component is removed; the player stays running so redisplayWebCam can
          // re-add that same component.
          webCamContainer.remove(webCamComponent);
          webCamContainer.add(sp, BorderLayout.CENTER);
          view.validate();
          view.repaint();
        }
      });
    } catch (Exception ex) {
      ex.printStackTrace();
      parent.fatalError("Unable to switch GUI after image captured", ex);
    }
  }

  private void returnToRoster() {
    // Closes the camera first, then clears the preview area, and only then hands the display to
    // the roster.
    playerClose();
    webCamContainer.removeAll();
    parent.displayRosterPanel();
  }

  /**
   * Switch GUI back to the web cam view after capture once user chooses to take a new photo.
   */
  public void redisplayWebCam() {
    final ICWebCamPanel view = this;
    try {
      GUIUtil.runOnDispatchThreadAndWait(new Runnable() {
        @Override
        public void run() {
          jPanelButtons.removeAll();
          jPanelButtons.add(getTakeSnapshotButton());
          jPanelButtons.add(getReturnRosterButton());

          // removeAll drops the SnapshotPanel, and the original preview component from initialize
          // is put back.
          webCamContainer.removeAll();
          webCamContainer.add(webCamComponent, BorderLayout.CENTER);
          view.validate();
          view.repaint();
        }
      });
    } catch (Exception ex) {
      parent.fatalError("Unable to switch GUI after image captured", ex);
    }
  }

  /**
   * Fills the candidate labels only; it does not touch the webcam or clear an earlier capture. The
   * appointment label shows the candidate id, the same value used when posting.
   */
  public void loadNewData(DisconnectedLaunchCandData data) {
    this.candData = data;

    jLabelAppointment.setText(candData.getCandId());
    jLabelAdminCode.setText(candData.getAdminCode());
    jLabelFirstName.setText(candData.getFirstName());
    jLabelLastName.setText(candData.getLastName());
    jLabelTestPackage.setText(candData.getPkgCode());
    jLabelBirthDate.setText(candData.getBirthDate());

    // The ADA text comes from the roster table model, so it matches what the roster shows for this
    // candidate.
    final String adaIndicator = ICRosterTableModel.generateAdaString(candData);
    jLabelADA.setText(adaIndicator);
  }

  /**
   * Grabs a frame from the player; returns null if no player or frame grabbing control is available.
   */
  Buffer grabFrameBuffer() {
    // Returns null when the player is missing or has no FrameGrabbingControl, logging which of the
    // two it was.
    Buffer buf = null;
    if (player != null) {
      final FrameGrabbingControl fgc =
          (FrameGrabbingControl) player.getControl("javax.media.control.FrameGrabbingControl");
      if (fgc != null) {
        buf = fgc.grabFrame();
      } else {
        LOG.error("FrameGrabbingControl is null");
      }
    } else {
      LOG.error("Player is null");
    }

    return buf;
  }

  Image grabFrameImage() {
    Image img = null;
    final Buffer buf = grabFrameBuffer();
    if (buf != null) {
      // The grabbed buffer's format is cast to VideoFormat for BufferToImage, and createImage can
      // still return null, which is logged.
      final BufferToImage btoi = new BufferToImage((VideoFormat) buf.getFormat());
      img = btoi.createImage(buf);
      if (img != null) {
      } else {
        LOG.error("BufferToImage cannot convert buffer");
      }
    } else {
      LOG.error("Buffer grabbed is null");
    }

    return img;
  }

  /**
   * Displays the captured JPEG in place of the live preview, sized to the same capture dimensions.
   */
  class SnapshotPanel extends JPanel implements ImageObserver {
    private Image photo;

    public SnapshotPanel(Image photo) {
      this.photo = photo;

      final Dimension photoSize = new Dimension((int) captureSize.getWidth(), (int) captureSize.getHeight());

      LOG.info("Image size is {}", photoSize);
      LOG.info("Capture size is {}", captureSize);

      setPreferredSize(captureSize);
      setMinimumSize(captureSize);
      setMinimumSize(captureSize);
      setSize(photoSize);
    }

    @Override
    public void paint(Graphics g) {
      super.paint(g);
      // Scales the photo to the panel's current size over a black background. Passing this panel
      // as the observer triggers repaints as the asynchronous decode progresses.
      g.drawImage(photo, 0, 0, getWidth(), getHeight(), Color.BLACK, this);
    }
  }

  /**
   * Makes sure that the web cam is turned off.
   */
  void playerClose() {
    // The null check makes repeated calls harmless. After close and deallocate the field is
    // nulled, so a later grab logs "Player is null" and returns no frame.
    if (player != null) {
      player.close();
      player.deallocate();
      player = null;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // Releases the camera if the panel is garbage collected while a player is still open.
    playerClose();
    super.finalize();
  }

  /**
   * Standalone harness: builds the panel with a null launcher, runs webcam detection and shows the
   * preview in a 500x500 frame; closing the window exits the JVM.
   */
  public static void main(String[] args) {
    try {
      LOG.info("Starting");
      final JFrame frame = new JFrame();
      frame.setSize(500, 500);

      frame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          System.exit(0);
        }
      });

      final ICWebCamPanel webCamPanel = new ICWebCamPanel(null);
      webCamPanel.setSize(500, 500);
      frame.getContentPane().setLayout(new BorderLayout());
      frame.getContentPane().add(webCamPanel, BorderLayout.CENTER);
      // Detection runs before the frame is shown; if it throws, the stack trace is printed and the
      // frame never appears.
      webCamPanel.detectAndInitializeSingleWebCam();
      frame.setVisible(true);

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public boolean isWebcamInitialized() {
    return webcamInitialized;
  }

  /**
   * True only while detectAndInitializeSingleWebCam is searching for a device.
   */
  public boolean isWebcamInitInProgress() {
    return webcamInitInProgress;
  }
}
