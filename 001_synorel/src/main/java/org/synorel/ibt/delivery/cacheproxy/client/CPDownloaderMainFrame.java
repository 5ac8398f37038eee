/*
 * Shows a migration notice window whose OK button runs the downloader's migrateCP on a background
 * SwingWorker and whose Cancel button opens a modal dialog that can only end the JVM. The
 * constructor stores the downloader and then calls initialize, which builds the frame's content
 * and then the dialog. The dialog must exist before its content is built, because that builder
 * sets a default button on the dialog's root pane. Neither window responds to its title-bar close
 * control, so every way out goes through the buttons.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.synorel.util.gui.GUIUtil;

/**
 * Main frame for CPDownLoader
 * 
 * 
 */
public class CPDownloaderMainFrame extends JFrame {

  private static final long serialVersionUID = 1L;
  /**
   * Refers to this same frame and is used as the owner of the cancel dialog.
   */
  private JFrame theFrame;
  private JButton okButton = new JButton("OK");
  private JButton cancelButton = new JButton("Cancel");
  /**
   * Each content builder overwrites this field, so after construction it holds the dialog's
   * message panel, because the dialog is built second.
   */
  private JPanel contentPanel;
  /**
   * Used only by the OK button's worker; main passes null here.
   */
  private CPDownloader cpDownloader;
  /**
   * Created in initialize and hidden until Cancel shows it.
   */
  private JDialog cancelDialog = null;

  private static final String migrationTitle = "Unify CP migration";

  /**
   * 
   * @param cpDownloader
   */
  public CPDownloaderMainFrame(CPDownloader cpDownloader) {
    super(migrationTitle);
    this.cpDownloader = cpDownloader;
    theFrame = this;
    initialize();
  }

  private void initialize() {
    this.setSize(920, 320);
    this.setContentPane(getMainContentPane());
    // Ignoring the close control forces the user to choose OK or Cancel.
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    // DOCUMENT_MODAL blocks input to this frame while the dialog is visible. The dialog is created
    // here, before its content pane is built, since getDialogContentPane calls
    // cancelDialog.getRootPane().
    cancelDialog = new JDialog(theFrame, Dialog.ModalityType.DOCUMENT_MODAL);
    cancelDialog.setContentPane(getDialogContentPane());
    cancelDialog.setSize(640, 250);
    cancelDialog.setVisible(false);
    // With the close control ignored, Close is the only way to leave this dialog.
    cancelDialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
  }

  private JPanel getDialogContentPane() {
    JPanel dialogPanel = new JPanel(new BorderLayout());
    dialogPanel.setBackground(Color.WHITE);
    dialogPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBackground(Color.WHITE);

    JButton closeButton = new JButton("Close");
    closeButton.setPreferredSize(new Dimension(120, 40));
    closeButton.setFont(new Font("Arial", Font.PLAIN, 15));
    closeButton.setBackground(new Color(48, 114, 190));
    closeButton.setForeground(Color.WHITE);
    buttonPanel.add(closeButton);
    dialogPanel.add(buttonPanel, BorderLayout.SOUTH);

    contentPanel = new JPanel(new FlowLayout());
    contentPanel.setBackground(Color.WHITE);

    // The HTML wrapper lets a JLabel render styled, multi-line text; the same approach is used for
    // the main notice.
    String cancelMessage = "<html>" + "<body "
        + "style='background-color:white;font-family:Arial,Helvetica,sans-serif;"
        + "line-height:160%'>" + "<p text-align=center style='color:"
        + "#990000"
        + ";font-size:20px;margin-top:10px;margin-bottom:10px;font-weight:normal'>"
        + "Migration Cancelled.</p>"
        + "<span style='font-size:11px;font-weight:normal'>"
        + "You have chosen to terminate the Unify migration process."
        + "</span><br/>"
        + "<span style='font-size:11px;font-weight:normal'>"
        + "You "
        + "</span>"
        + "<span style='font-weight:bold;'>"
        + "MUST"
        + "</span>"
        + "<span style='font-size:11px;font-weight:normal'>"
        + " call the help desk or technical support to re-enable your test "
        + "center for iBT testing.</span>" + "</body>" + "</html>";
    JLabel message = new JLabel(cancelMessage);
    message.setBackground(Color.WHITE);
    contentPanel.add(new JLabel(cancelMessage));
    dialogPanel.add(contentPanel, BorderLayout.CENTER);

    closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Exit the application.
        SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
          @Override
          protected Object doInBackground() throws Exception {
            // exit does not return, so the return below is never reached; the call runs on a
            // worker thread rather than the event thread.
            System.exit(0);
            return null;
          }
        };
        worker.execute();
      }
    });

    // Pressing Enter while the dialog has focus activates Close.
    cancelDialog.getRootPane().setDefaultButton(closeButton);

    return dialogPanel;
  }

  private JPanel getMainContentPane() {
    JPanel inputPanel = new JPanel(new BorderLayout());
    inputPanel.setBackground(Color.WHITE);
    inputPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBackground(Color.WHITE);

    okButton.setPreferredSize(new Dimension(120, 40));

    okButton.setFont(new Font("Arial", Font.PLAIN, 15));
    okButton.setBackground(new Color(48, 114, 190));
    okButton.setForeground(Color.WHITE);

    cancelButton.setPreferredSize(new Dimension(120, 40));
    cancelButton.setFont(new Font("Arial", Font.PLAIN, 15));
    cancelButton.setBackground(new Color(134, 134, 134));
    cancelButton.setForeground(Color.WHITE);

    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    inputPanel.add(buttonPanel, BorderLayout.SOUTH);

    contentPanel = new JPanel(new FlowLayout());
    contentPanel.setBackground(Color.WHITE);

    // One long HTML string gives a red heading followed by instructions explaining what OK and
    // Cancel do.
    String migrationMsg = "<html>"
        + "<body "
        + "style='background-color:white;"
        + "font-family:Arial,Helvetica,sans-serif;"
        + "line-height:160%'>"
        + "<p text-align=center style='color:"
        + "#990000"
        + ";font-size:20px;margin-top:10px;margin-bottom:5px'>"
        + "<span style='font-weight: bold'>Important:</span> "
        + "<span style='font-weight: normal'>ETS Unify Migration Notice"
        + "</span>" + "</p>"
        + "<p style='font-size:13px;"
        + "font-weight:bold;margin-bottom:10px'>"
        + "This test center is scheduled to be migrated to "
        + "the ETS Unify Testing System.</p>"
        + "<span style='font-size:11px;font-weight:normal'>"
        + "Click </span>"
        + "<span style='font-weight:bold;font-size:13px'>"
        + "OK"
        + "</span>"
        + "<span style='font-size:11px;font-weight:normal'>"
        + " to proceed with the migration process now. "
        + "Review the migration instruction provided, if necessary.</span><br/>"
        + "<span style='font-size:11px;font-weight:normal'>"
        + "If you click "
        + "</span>"
        + "<span style='font-weight:bold;font-size:13px'>"
        + "CANCEL"
        + "</span>"
        + "<span style='font-size:11px;font-weight:normal'>"
        + ", you will be unable to start a cache proxy or deliver any iBT "
        + "tests until you call the Help Desk or Technical Support</span><br/>"
        + "<span style='font-size:11px;font-weight:normal'>"
        + "to re-enable your test center for iBT testing.</span>"
        + "</body>"
        + "</html>";

    JLabel message = new JLabel(migrationMsg);
    message.setBackground(Color.WHITE);
    contentPanel.add(new JLabel(migrationMsg));
    inputPanel.add(contentPanel, BorderLayout.CENTER);

    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Start the new CP.
        okButton.setEnabled(false);
        // The button is disabled before the worker starts, so repeated clicks cannot launch a
        // second migration while one is running. migrateCP runs off the event thread, which keeps
        // the window responsive.
        SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
          @Override
          protected Object doInBackground() throws Exception {
            cpDownloader.migrateCP();
            return null;
          }

          @Override
          protected void done() {
            // done runs on the event thread. get() rethrows any exception from migrateCP wrapped
            // in an ExecutionException. The catch prints it and re-enables OK for another attempt;
            // on success OK stays disabled.
            try {
              get();
            } catch (Exception ex) {
              // The migration failed: report it and let the user try again.
              ex.printStackTrace();
              okButton.setEnabled(true);
            }
          }
        };
        worker.execute();
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Centering happens before showing. Because the dialog is modal, setVisible blocks this
        // listener until the dialog is hidden.
        GUIUtil.moveToScreenCenter(cancelDialog);
        cancelDialog.setVisible(true);
      }
    });

    // Pressing Enter in the main frame activates OK.
    getRootPane().setDefaultButton(okButton);

    return inputPanel;
  }

  /**
   * 
   * @param args
   */
  public static void main(String[] args) {
    // Builds the frame with no downloader, so only the layout can be viewed. Clicking OK makes
    // migrateCP throw a NullPointerException, which done catches; it prints the trace and
    // re-enables the button.
    CPDownloaderMainFrame cpDownloaderMainFrame = new CPDownloaderMainFrame(
        null);
    cpDownloaderMainFrame.setVisible(true);
  }
}
