/*
 * Shows a small, fixed-size About dialog with a text block and an OK button, closed by either the
 * button or the window's close control. The text joins a fixed message, the running JVM version
 * and the package's implementation version from the jar manifest.
 */
package org.synorel.isetviewer.tcs;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * ItemDisplayerFrameAboutBox
 */
public class ItemDisplayerFrameAboutBox extends JDialog implements ActionListener  {

    /**
     * Built once when the class loads; the browser version is appended per dialog in buildUI.
     */
    private static final String aboutText= "\nAcme XML Browser Display" +
    		"\n Copyright (c) 2002\n Running JRE Verion: "+System.getProperty("java.vm.version")+"\n Browser version: ";
    private JButton button1;

    public ItemDisplayerFrameAboutBox(Frame parent) {
        super(parent);
        // Enabling window events lets processWindowEvent see WINDOW_CLOSING without a registered
        // listener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            buildUI();
        } catch (Exception exception) {
            throw new RuntimeException("Failed to construct about box", exception);
        }
        pack();
    }

    private void buildUI() {


      setTitle("About");
        setResizable(false);
        JTextArea versionLabel = new JTextArea();
        button1 = new javax.swing.JButton();

        button1.setText("OK");
        button1.addActionListener(this);
        JPanel panel2 = new JPanel();
        panel2.setLayout(new FlowLayout());
        panel2.add(button1);

      // Matching the panel background and disabling edits makes the text area read like a label.
      versionLabel.setBackground(panel2.getBackground());
      versionLabel.setEditable(false);

      StringBuffer text=new StringBuffer();
      text.append(aboutText);
      // Without an implementation version in the manifest, the string null is appended.
      text.append(this.getClass().getPackage().getImplementationVersion()+"\n");

      versionLabel.setText(text.toString());
      getContentPane().setLayout(new BorderLayout());
        getContentPane().add(versionLabel,BorderLayout.NORTH);
        getContentPane().add(panel2,  BorderLayout.SOUTH);

    }

    protected void processWindowEvent(WindowEvent e) {
        switch (e.getID()) {
            // Closing disposes the dialog, and the default handling still runs afterwards.
            case WindowEvent.WINDOW_CLOSING: {
                cancel();
            }
        }

        super.processWindowEvent(e);
    }

    /** Close the dialog. */
    void cancel() {
        dispose();
    }

    /** Close the dialog on a button event. */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == button1) {
            cancel();
        }
    }



}
