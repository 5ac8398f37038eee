/*
 * Dialog that reuses the login layout with only a password field shown. It checks the entry
 * against the local server's disconnected-mode authentication and, on success, displays the stored
 * AO password. The prompt wording switches between two labels depending on whether the cache proxy
 * reports isHighRiskSite or isCenterClep. It allows up to three failed checks before closing
 * itself, and an empty entry shows an error without counting as an attempt.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyMainFrameMode5;

public class AOPasswordRecovery extends STNLoginBase {

    private static final int MAX_PASSWORD_ATTEMPTS = 3;

    private CacheProxyMainFrameMode5 parent;
    /**
     * Counts the attempt in progress, starting at 1. With MAX_PASSWORD_ATTEMPTS of 3, failures
     * move it to 2, 3 and then 4, and reaching 4 ends the dialog after the third failure.
     */
    private int tryCount = 1;
    
    public AOPasswordRecovery(CacheProxyMainFrameMode5 parent) {
        super(parent);
        this.parent = parent;
        setTitle("AO Password Recovery");
        getPasswordButton().setVisible(false);
        getUserIdTextField().setVisible(false);
        getUserIdLabel().setVisible(false);
        getPasswordLabel().setText(getLabel() + ":");
    }

    public String getLabel() {
        if(parent.getCacheProxy().isHighRiskSite() || parent.getCacheProxy().isCenterClep())        	
            return "AO Recovery Password";
        else
            return "Disconnected Password";
    }

    public void okButtonActionPerformed() {

        if (getPasswordField().getPassword() == null || getPasswordField().getPassword().length == 0) {
            JOptionPane.showMessageDialog(this, 
            		"You must enter the " + getLabel(),"Error",JOptionPane.ERROR_MESSAGE);
        }
        else {
            String password = new String(getPasswordField().getPassword());

            CacheProxyMode5 cp5 = parent.getCacheProxy();
            
            // Save the secured disconnected password since the CP is not in disconnected mode
            String storedSecuredDisconnctedPassword = cp5.getSecuredDisconnectedPassword() ;
            
            boolean authenticated = false;
            // Any exception from authentication is discarded, leaving authenticated false, so it
            // counts as a failed attempt. Because the exception is caught here, the stored
            // password below is still restored.
            try {
        		authenticated = cp5.getLocalServerManager().authenticateDisconnected(password);
            } catch(Exception e) {}
            
            // put the secured disconnected password back, since the CP is not in disconnected mode
            cp5.setSecuredDisconnectedPassword(storedSecuredDisconnctedPassword);
            
            if (!authenticated) {
                if (tryCount <= MAX_PASSWORD_ATTEMPTS) {

                    getMsgLabel().setText("Invalid " + getLabel());
                    getPasswordField().setText("");
                    getPasswordField().requestFocusInWindow();
                    tryCount++;
                }
            }
            else {
            	JOptionPane.showMessageDialog(this,
            			"AO Password: " +  CacheProxyConfiguration.getAOPassword(),"Information",JOptionPane.INFORMATION_MESSAGE);            	
                    dispose();
            }
            // Checked after both branches, so the limit message follows directly on the failure
            // that pushed tryCount past the limit.
            if (tryCount > MAX_PASSWORD_ATTEMPTS) {
                JOptionPane.showMessageDialog(this, "Maximum attemps are reached!",
                		"Error",JOptionPane.ERROR_MESSAGE);
                dispose();
            }
        }
    }

    public void passwordButtonActionPerformed() {
    }

    public void cancelButtonActionPerformed() {
        dispose();
    }

    /**
     * Closing the window only disposes this dialog, which skips any close handling the superclass
     * would otherwise apply.
     */
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            dispose();
        } else {
            // Let the superclass handle everything else.
            super.processWindowEvent(e);
        }
    }
}
