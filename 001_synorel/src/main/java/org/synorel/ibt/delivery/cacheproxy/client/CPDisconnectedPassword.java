/*
 * A modal login dialog for disconnected mode that collects a password and records whether the user
 * confirmed it. OK closes the dialog only when the field is non-empty, and it sets the okPressed
 * flag. Exit closes the dialog without touching the flag. After the dialog closes, the caller
 * reads isOkPressed and the password field, and it can show red feedback through getMsgLabel.
 * Callers that reuse the dialog should call resetOkPressed first so that an earlier confirmation
 * does not carry over.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class CPDisconnectedPassword extends JDialog    
{
  private JButton okButton = new JButton("Ok");
  private JButton cancelButton = new JButton("Exit");
  private JPasswordField passwordField = new JPasswordField();
  private JLabel msgLabel = new JLabel();
  private JFrame parent;
  /**
   * Only the OK handler sets this, and only after a non-empty password. It stays true until
   * resetOkPressed is called.
   */
  private boolean okPressed;
  
  public CPDisconnectedPassword(JFrame owner) throws HeadlessException  
  {
    super(owner);
    parent = owner;
    
    // Because the dialog is modal, setVisible(true) blocks the caller until dispose runs, so the
    // caller can check the result right after showing it.
    setModal(true);
    setTitle("Cache Proxy Disconnected Mode Login");
    setSize(380, 200);

    JPanel mPanel = new JPanel();
    JPanel cPanel = new JPanel();
    JPanel btnPanel1 = new JPanel();
    JPanel btnPanel2 = new JPanel();
    
    JLabel passwordLabel = new JLabel("Disconnected Password:");
    JLabel msgLabel1 = new JLabel("Disconnected Password functionality should be used ");
    JLabel msgLabel2 = new JLabel("if test center internet connectivity is lost or unstable");
    JLabel msgLabel3 = new JLabel("on test day.");
    
    // Starts empty, and callers fill it in through getMsgLabel. It sits in row 4, spanning both
    // columns under the password field.
    msgLabel.setForeground(Color.red);
    
    getContentPane().add(mPanel);
    mPanel.setLayout(new BorderLayout());
    
    btnPanel2.setLayout(new GridLayout(1, 2, 5, 0));
    cPanel.setLayout(new GridBagLayout());
    mPanel.add(cPanel, BorderLayout.CENTER);
    
    cPanel.add(msgLabel1, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0 ,0));
    cPanel.add(msgLabel2, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0 ,0));
    cPanel.add(msgLabel3, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 20, 0), 0 ,0));
    // The weights 1.0 here and 9.0 on the field divide any extra width, so the field gets nine
    // tenths of it and the label stays right-aligned next to it.
    cPanel.add(passwordLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0 ,0));
    cPanel.add(passwordField, new GridBagConstraints(1, 3, 1, 1, 9.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 20), 0 ,0));
    cPanel.add(msgLabel, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0 ,0));

    mPanel.add(btnPanel1, BorderLayout.SOUTH);
    btnPanel1.add(btnPanel2);
    btnPanel2.add(okButton);
    btnPanel2.add(cancelButton);
    // Pressing Enter anywhere in the dialog fires the OK handler, which includes the
    // empty-password check.
    getRootPane().setDefaultButton(okButton);
    
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // okPressed is left as it was, so after Exit the caller sees false unless an earlier OK
        // was never reset.
        CPDisconnectedPassword.this.dispose();
      }
    });
    
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // getPassword returns a new array on each call. A zero-length array means nothing was
        // typed, and it is rejected.
        if (passwordField.getPassword() == null || passwordField.getPassword().length == 0)
        {
          // The dialog stays open after this message so the user can type a password or choose
          // Exit.
          JOptionPane.showMessageDialog(parent, "Password cannot be empty!");
        }
        else
        {
          okPressed = true;
          dispose();
        }
      }
    });
  }

  public boolean isOkPressed()
  {
    return okPressed;
  }

  public void resetOkPressed()
  {
    this.okPressed = false;
  }

  public JPasswordField getPasswordField()
  {
    return passwordField;
  }

  public JLabel getMsgLabel()
  {
    return msgLabel;
  }
}
