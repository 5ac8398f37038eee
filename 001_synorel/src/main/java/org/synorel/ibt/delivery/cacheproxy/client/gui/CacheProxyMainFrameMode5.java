/*
 * Main frame variant that adds a screen lock to the cache proxy window. Its content pane uses a
 * CardLayout that holds the normal control panel and a lock panel. Clicking or typing on the lock
 * panel calls showUnlockDialog, which unlocks either through a local AO password dialog or through
 * a CPUnlockScreen login built from OAAMParams. Mouse movement over the root panel and a
 * successful unlock both record the current time with setLastActionTime.
 */
package org.synorel.ibt.delivery.cacheproxy.client.gui;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.commons.lang.StringUtils;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.StationStartup;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.client.gui.login.CPUnlockScreen;
import org.synorel.ibt.delivery.common.OAAMParams;
import org.synorel.util.gui.GUIUtil;

public class CacheProxyMainFrameMode5 extends CacheProxyMainFrame
{
    /**
     * Created once in the constructor and reused; showUnlockDialog clears its password field
     * before each showing.
     */
    private ScreenUnlockDialog unlockDialog;
    private CacheProxyMode5 cacheProxy;

    public CacheProxyMainFrameMode5(CacheProxyMode5 cacheProxy)
    {
        super(cacheProxy);
        this.cacheProxy = cacheProxy;
        unlockDialog = new ScreenUnlockDialog(this);
    }

    private JPanel createLockPanel()
    {
        JPanel lockPanel = new JPanel(new GridBagLayout());
        
        JLabel label1 = new JLabel("Screen Locked");
        JLabel label2 = new JLabel("Click anywhere to unlock.");
        
        // Both labels sit in one centred column, and the 10-pixel bottom inset separates the two
        // lines.
        lockPanel.add(label1, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
        lockPanel.add(label2, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        lockPanel.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                showUnlockDialog();
            }
        });
        
        lockPanel.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                showUnlockDialog();
            }
        });
        
        // Key events reach only a focused component, so the panel must be focusable for the key
        // listener to fire.
        lockPanel.setFocusable(true);
        return lockPanel;
    }

    public void showUnlockDialog()
    {
        // The AO dialog is chosen when the authentication type is AO_AUTH, even if no AO password
        // is set, or when a non-blank AO password exists for any authentication type.
        if(cacheProxy.getAuthenticateType().equals(StationStartup.AO_AUTH)
            || !StringUtils.isBlank(cacheProxy.getAopwd()) )//if an AO password is set
        {
            GUIUtil.moveToParentCenter(unlockDialog, this);
            JPasswordField pwdField = unlockDialog.getPasswordField();
            pwdField.setText("");
            unlockDialog.setVisible(true);
            pwdField.requestFocusInWindow();
        }
        else
        {
        	//otherwise unlock through the OAAM unlock screen
        	String macAddress = null;
        	// A failure to read the MAC address is ignored, and the OAAM parameters are then built
        	// with a null address.
        	try{
                macAddress = cacheProxy.getMacAddress();
        	} catch(Exception e){
        		// do nothing
        	}
            OAAMParams  params = new OAAMParams(macAddress,cacheProxy.getSignature(),cacheProxy.getSiteCode(),"IBT_UL");
            params.setStationId(cacheProxy.getStationId().getName());
            params.setStationType(OAAMParams.LOCAL_SERVER);
            String digitalCookie = cacheProxy.readDigitalCookie();
            params.setDigitalCookie(digitalCookie);
            CPUnlockScreen loginScreen = new CPUnlockScreen(this,params);
            GUIUtil.moveToParentCenter(loginScreen, this);
            loginScreen.showDialog();
            // On failure, an error message and an exception each produce their own error box, so
            // both may appear one after the other; neither case unlocks the GUI.
            if (!loginScreen.isLoginSuccess()) {
            	if (loginScreen.getErrorMessage() != null)
            		JOptionPane.showMessageDialog(this, loginScreen.getErrorMessage(), "Login Error", JOptionPane.ERROR_MESSAGE);
            	Exception ex = loginScreen.getException();
    			if ( ex != null )
    				JOptionPane.showMessageDialog(this, "Error unlocking the screen", "Login Error", JOptionPane.ERROR_MESSAGE);
            }
            else{
            	// The action time is recorded before unlockGui is called, as the AO dialog path
            	// also does.
            	this.setLastActionTime(System.currentTimeMillis());
				unlockGui();
            }
        }
    }
    
    @Override
    protected JPanel getMainContentPane()
    {
        JPanel rootPane = getRootPanel();
        // Built on the first call and stored with setRootPanel; later calls return the stored
        // panel.
        if (rootPane == null)
        {
            rootPane = new JPanel();
            rootPane.setLayout(new CardLayout());

            // controlPanel and lockPanel are the card names used to switch between the two views;
            // the first card added is the one shown at the start.
            rootPane.add(getMainPanel(), "controlPanel");
            rootPane.add(createLockPanel(), "lockPanel");

            rootPane.addMouseMotionListener(new MouseMotionAdapter()
            {
                @Override
                public void mouseMoved(MouseEvent e)
                {
                    setLastActionTime(System.currentTimeMillis());
                }
            });
            setRootPanel(rootPane);
        }
        
        return rootPane;
    }

    @Override
    protected void checkUnlockSequence()
    {
    }
    
    @Override
    public CacheProxyMode5 getCacheProxy()
    {
        return cacheProxy;
    }
}
