/*
 * Modal Swing dialog that asks for one password and records whether it was confirmed. Each
 * component is built by a lazy getter that creates its widget on the first call and returns the
 * same instance afterwards, so the constructor's initialize call wires the whole tree once. After
 * setVisible returns, a caller reads isOkPressed and getPassword. resetOkPressed clears the flag
 * so the same dialog can be shown again.
 */
package org.synorel.ibt.delivery.cacheproxy.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal dialog for password input
 */
public class CacheProxyLoginDialog extends JDialog
{
    private JPanel jContentPane = null;
    private JPanel jPanel = null;
    private JPanel jPanel1 = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JLabel jLabel = null;
    private JPasswordField passwordField = null;

    /**
     * Kept so the anonymous OK listener can pass the dialog as the parent of its message box,
     * because inside the listener this refers to the listener itself.
     */
    private CacheProxyLoginDialog thisDialog = this;
    
    /**
     * Becomes true only when OK is pressed with a non-empty password; Cancel and closing the
     * window leave it unchanged.
     */
    private boolean okPressed;
    

    public CacheProxyLoginDialog(Frame owner) throws HeadlessException
    {
        super(owner);
        // Modal, so setVisible(true) blocks the caller until the dialog is disposed.
        setModal(true);
        setTitle("Cache Proxy Admin Override Login");
        initialize();
        // Makes Enter in the dialog act as OK.
        getRootPane().setDefaultButton(getOkButton());
    }

    private void initialize()
    {
        // Closing with the window control disposes the dialog without touching okPressed, which
        // has the same effect as Cancel.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setSize(300, 130);
        this.setContentPane(getJContentPane());
    }

    private JPanel getJContentPane()
    {
        if(jContentPane == null)
        {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getJPanel(), BorderLayout.CENTER);
            jContentPane.add(getJPanel1(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    private JPanel getJPanel()
    {
        if(jPanel == null)
        {
            jLabel = new JLabel();
            jPanel = new JPanel();
            jPanel.setLayout(new FlowLayout());
            jLabel.setText("Password");
            jLabel.setDisplayedMnemonic(KeyEvent.VK_P);
            jPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 20, 10));
            jPanel.add(jLabel, null);
            jPanel.add(getPasswordField(), null);
        }
        return jPanel;
    }

    private JPanel getJPanel1()
    {
        if(jPanel1 == null)
        {
            jPanel1 = new JPanel();
            jPanel1.add(getOkButton(), null);
            jPanel1.add(getCancelButton(), null);
        }
        return jPanel1;
    }

    private JButton getOkButton()
    {
        if(okButton == null)
        {
            okButton = new JButton();
            okButton.setText("OK");
            okButton.setMnemonic(KeyEvent.VK_O);
            okButton.addActionListener(new java.awt.event.ActionListener()
            {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e)
                {   
                    // An empty field shows a message and keeps the dialog open, with nothing
                    // recorded.
                    if(getPasswordField().getPassword() == null || getPasswordField().getPassword().length == 0)
                    {
                        JOptionPane.showMessageDialog(thisDialog, "Password cannot be empty!");
                    }
                    else
                    {
                        // The flag is set before dispose, so it is already true when the blocked
                        // setVisible call returns.
                        okPressed=true;
                        dispose();
                    }
                }
            });
        }
        return okButton;
    }

    private JButton getCancelButton()
    {
        if(cancelButton == null)
        {
            cancelButton = new JButton();
            cancelButton.setText("Cancel");
            cancelButton.setToolTipText("cancel login, GUI will remain locked");
            cancelButton.setMnemonic(KeyEvent.VK_C);
            cancelButton.addActionListener(new java.awt.event.ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    dispose();
                }
            });
        }
        return cancelButton;
    }

    private JPasswordField getPasswordField()
    {
        if(passwordField == null)
        {
            passwordField = new JPasswordField();
            // A preferred width of 140 keeps the field usable in the FlowLayout row, which would
            // otherwise size it from its empty content.
            passwordField.setPreferredSize(new Dimension(140, 20));
            passwordField.setToolTipText("type password to unlock GUI");
        }
        return passwordField;
    }
    
    public void setPasswordFieldToolTip(String tooltip)
    {
        getPasswordField().setToolTipText(tooltip);
    }


    public boolean isOkPressed()
    {
        return okPressed;
    }
    
    public void resetOkPressed()
    {
        okPressed = false;
    }
    
    /**
     * Builds a new String from the field's characters; an empty field gives an empty string.
     */
    public String getPassword()
    {
        return new String(getPasswordField().getPassword());
    }

}
