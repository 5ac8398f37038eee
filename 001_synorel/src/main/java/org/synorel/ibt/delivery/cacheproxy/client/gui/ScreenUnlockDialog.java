/*
 * Modal dialog that unlocks the Mode 5 frame with the AO password. OK compares the entered text
 * with CacheProxyConfiguration.getAOPassword(). On a match it hides itself, records the action
 * time on the parent and calls unlockGui; otherwise it clears the field and shows an error. Cancel
 * only hides the dialog, and the third button opens a password-recovery dialog whose type depends
 * on the station password in the parent's TCA profile.
 */
package org.synorel.ibt.delivery.cacheproxy.client.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.synorel.ibt.delivery.cacheproxy.client.AOPasswordRecovery;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.STNLoginBase;
import org.synorel.ibt.delivery.cacheproxy.client.STNLoginPwdRecovery;
import org.synorel.util.gui.GUIUtil;

public class ScreenUnlockDialog extends JDialog
{
    private JButton pwdButton = new JButton("Forgot AO Password");
    private JButton cancelButton = new JButton("Cancel");
    private JButton okButton = new JButton("Ok");
    private JPasswordField pwdTextField = new JPasswordField() ;
    /**
     * Typed as CacheProxyMainFrameMode5 because the handlers call its setLastActionTime, unlockGui
     * and getCacheProxy.
     */
    private CacheProxyMainFrameMode5 parent;
    
    public ScreenUnlockDialog(CacheProxyMainFrameMode5 parent)
    {
        // Modal, so setVisible(true) blocks its caller until OK succeeds or Cancel hides the
        // dialog.
        super(parent, "Cache Proxy Unlock Login", true);
        this.parent = parent;
        setSize(290,140);
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel centerPanel = new JPanel(new GridBagLayout());
        JPanel btnPanel = new JPanel();
        
        JLabel pwdLabel = new JLabel("AO Password:");

        getContentPane().add(mainPanel);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(btnPanel, BorderLayout.SOUTH);
        
        centerPanel.add(pwdLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        // Weights 1 and 9 share any extra width between the label and field columns in a 1:9
        // ratio, and HORIZONTAL fill stretches the field across its column.
        centerPanel.add(pwdTextField, new GridBagConstraints(1, 0, 1, 1, 9, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 20), 0, 0));
        
        btnPanel.add(okButton);
        btnPanel.add(cancelButton);
        btnPanel.add(pwdButton);
        
        pwdButton.setMargin(new Insets(2,4,2,4));
        
        pwdButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                pwdButtonActionPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancelButtonActionPerformed();
            }
        });
        
        okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                okButtonActionPerformed();
            }
        });       
        // Enter triggers OK.
        getRootPane().setDefaultButton(okButton);
    }
    
    private void okButtonActionPerformed()
    {
        // An empty field reports an error and leaves the dialog open.
        if (pwdTextField.getPassword() == null || pwdTextField.getPassword().length == 0)
        {
            JOptionPane.showMessageDialog(this, "You must enter the AO password!", "Error", JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            String pwd = new String(pwdTextField.getPassword());
            if (pwd.equals(CacheProxyConfiguration.getAOPassword()))
            {
                // The dialog is hidden rather than disposed, so the parent can show the same
                // instance again.
                setVisible(false);
                parent.setLastActionTime(System.currentTimeMillis());
                parent.unlockGui();
            }
            else
            {
                // After a wrong password the field is cleared and refocused, so the next attempt
                // starts from an empty field.
                pwdTextField.setText("");
                pwdTextField.requestFocus();
                
                JOptionPane.showMessageDialog(this, "Incorrect AO password!", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    private void cancelButtonActionPerformed()
    {
        setVisible(false);
    }
    
    private void pwdButtonActionPerformed()
    {
        STNLoginBase pwdLogin;
        // A station password that is the literal text "null" counts as absent, the same as a null
        // value; only a real value selects STNLoginPwdRecovery.
        if(parent.getCacheProxy().getTCAProfile().getStnPassword() != null && !parent.getCacheProxy().getTCAProfile().getStnPassword().equals("null"))
        {
            pwdLogin = new STNLoginPwdRecovery(parent);
        }
        else
        {
            pwdLogin = new AOPasswordRecovery(parent);
        }
        GUIUtil.moveToParentCenter(pwdLogin, parent);
        pwdLogin.showDialog();
    }
    
    public JPasswordField getPasswordField()
    {
        return pwdTextField;
    }
}
