/*
 * Modal dialog that makes the user enter and retype an admin override password, and blocks until
 * the entry passes validation. Closing through the window frame is disabled, so pressing OK with
 * acceptable input is the only way out. After that, the caller reads the value through
 * getPassword. When the cache proxy is a CacheProxyMode5, the instructions list extra rules and
 * the check enforces them; for any other cache proxy, only a non-empty, matching pair is required.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.awt.BorderLayout;
import java.awt.Frame;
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

public class CPAOPassword extends JDialog {

    private JButton okButton = new JButton("Ok");
    
    private JPasswordField aoPasswordField = new JPasswordField();
    private JPasswordField rePasswordField = new JPasswordField();
    
    private CacheProxy cacheProxy;
    
    public CPAOPassword(Frame parent, final CacheProxy cacheProxy) {
        super(parent, "Create Admin Override Password", true);

        this.cacheProxy = cacheProxy;
        
        StringBuffer instructionbuffer = new StringBuffer("");
        instructionbuffer.append("<html>");
        instructionbuffer.append("<b> Create a password for this administration.<b>");
        instructionbuffer.append("<br>");
    	instructionbuffer.append(" You will use this password to start your administrative<br>");
    	instructionbuffer.append(" and testing stations, unlock your cache proxy screen,<br>");
    	instructionbuffer.append(" and to end test breaks.<br>");
    	instructionbuffer.append(" <br>");
    	     
        // These extra instruction lines describe the same rules that okButtonActionPerformed
        // enforces for this mode, so the two must be changed together.
        if(cacheProxy instanceof CacheProxyMode5) {        
        	instructionbuffer.append("Password must be between 3 and 16 characters long<br>");
        	instructionbuffer.append("and must begin with a letter. Password may contain<br>");
        	instructionbuffer.append("letters, numbers or any of the following characters:<br> . ! @ ( ){ }[ ] - _ # $");
        	setSize(350, 300);        	
        } else {        	
        	setSize(350, 200);
        }
    	
    	instructionbuffer.append("</html>");    	
    	String instructions = instructionbuffer.toString();

        JPanel centerPanel = new JPanel();
        
        JPanel buttonPanel = new JPanel();

        JLabel aoPassLabel = new JLabel("AO Password:");
        JLabel rePassLabel = new JLabel("Retype AO Password:");
        JLabel msgLabel = new JLabel(instructions);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(centerPanel, BorderLayout.CENTER);
          
        buttonPanel.add(okButton, null);
        
        centerPanel.setLayout(new GridBagLayout());
               
        centerPanel.add(aoPassLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        
        centerPanel.add(rePassLabel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        
        centerPanel.add(msgLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 10, 0), 0, 0));
        
        centerPanel.add(aoPasswordField, new GridBagConstraints(1, 3, 1, 1, 9.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 20), 0, 0));
        
        centerPanel.add(rePasswordField, new GridBagConstraints(1, 4, 1, 1, 9.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 20), 0, 0));
        
        // Add Listeners
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButtonActionPerformed();
            }
        });
        
        pack();
        
        // Ignoring the close box keeps the dialog open until okButtonActionPerformed disposes it,
        // so the caller never resumes with an unchecked password.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);            
    }
    
    private void okButtonActionPerformed()
    {
    	String pswd1 = new String(aoPasswordField.getPassword());
    	String pswd2 = new String(rePasswordField.getPassword());
    	
    	if(cacheProxy instanceof CacheProxyMode5) {
	    	// Anchored character class: every character must be a letter, a digit or one of # $ _
	    	// . ! @ [ ] ( ) { } -, with the hyphen placed last so it is taken literally.
	    	String validchars = "^[a-zA-Z0-9#$_.!@\\[\\](){}-]+$";
	    	
	    	// The length test comes first, so substring(0, 1) never runs on an empty string. For
	    	// example, "ab" fails on length, "1abc" fails on its first character, "ab c" fails on
	    	// the space, and "Abc#1" passes if it is retyped exactly.
	    	if(pswd1.length() < 3 || pswd1.length() > 16 || !pswd1.substring(0, 1).matches("^[a-zA-Z]") || !pswd1.matches(validchars) || !pswd1.equals(pswd2)) {
	    		JOptionPane.showMessageDialog(this, "The AO Password fields must contain a valid password and\n" +
						"they must match before you can proceed.");
	    	}
	    	else { 
	    		dispose();
	    	}
    	} else {
    		// In this mode only emptiness and equality matter, so any characters and any length
    		// are accepted.
    		if(pswd1.length() <= 0 || !pswd1.equals(pswd2)) {
    			JOptionPane.showMessageDialog(this, "The AO Password fields can not be empty and\n" +
						"they must match before you can proceed.");
    		}  
    		else {
    			dispose();
    		}
    	}
    }
    
    /**
     * Reads the first field only, which after a successful OK equals the retyped value. It still
     * returns the text after dispose, because the field keeps its contents.
     */
    public String getPassword()
    {
    	return new String(aoPasswordField.getPassword());
    }     
    
    /**
     * Shows the dialog on its own, with no owner frame, for the instance returned by
     * CacheProxyMode5.getInstance(), so the stricter rules apply. Any failure is printed.
     */
    public static void  main(String args[]) {
		
        try {
            CacheProxyMode5 cp = null;
    			cp = CacheProxyMode5.getInstance();
    			new CPAOPassword(null, cp).setVisible(true);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
