/*
 * Final step of recipient selection: a fixed prompt and two buttons that either end selection or
 * go back to the summary. Confirm calls finishedDI on the controller, which forwards the response
 * and closes the screen. Change Score Recipients calls returnToSummaryScreen. The panel holds no
 * selection state of its own; it is built entirely in the constructor, and its handlers read
 * diController only when clicked.
 */
package org.synorel.ibt.delivery.client.view.aidi.di.praxis;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.plugin.client.UtilityServices;

public class PraxisDIConfirmExitPanel extends JPanel
{
	  
    private UtilityServices utilityServices;
    private PraxisDIControllerImpl diController;
    private JPanel jPanelButtonPanel;
    
    public PraxisDIConfirmExitPanel(PraxisDIControllerImpl diController, UtilityServices utilityServices)
    {
    	super();
    	this.utilityServices = utilityServices;
    	this.diController = diController;	
    	buildUi();
    }
    
    private void buildUi() 
    {
        // Uses the same size constant as the master panel's viewport, so the panel fills the
        // visible scroll area.
        setSize(AIDIConstants.AIDI_PANEL_SIZE_PRAXIS);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        setBackground(Color.white);        
        
        JTextArea helpText = new JTextArea();
        helpText.setEditable(false);
        helpText.setBackground(Color.WHITE);
        String helpTextString =  "If you would like to change your selection, choose \"Change Score Recipients.\" "+
			 "If you are finished selecting score recipients, choose \"Confirm.\"";
        
        helpText.setText(helpTextString);
        helpText.setFont(AIDIConstants.DEFAULT_FONT);
        helpText.setAlignmentX(Component.LEFT_ALIGNMENT);
        helpText.setWrapStyleWord(true);
        helpText.setLineWrap(true);
        // Maximum, minimum and preferred sizes are all 950x100, so the BoxLayout neither stretches
        // nor shrinks the text area.
        helpText.setMaximumSize(new Dimension(950,100));
        helpText.setMinimumSize(new Dimension(950,100));
        helpText.setPreferredSize(new Dimension(950,100));
        
        add(helpText, null);

        add(Box.createRigidArea(new Dimension(0, 10)));
        add(createButtonPanel(), null);
   
           
    }
    
    
    /**
     * This method initializes jPanelButtonPanel	
     * 	
     * @return javax.swing.JPanel	
     */    
    private JPanel createButtonPanel() 
    {
        // Built only once; buildUi is the only caller, so the two handlers are attached a single
        // time.
        if (jPanelButtonPanel == null) 
        {
            jPanelButtonPanel = new JPanel();
            jPanelButtonPanel.setMaximumSize(new Dimension(950, 40));
            jPanelButtonPanel.setMinimumSize(new Dimension(950, 40));
            jPanelButtonPanel.setPreferredSize(new Dimension(950, 40));
            jPanelButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            jPanelButtonPanel.setBackground(Color.white);
            jPanelButtonPanel.setBackground(Color.white);
            jPanelButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));                       
                                                  
            //finished selecting 
            JButton continueButton = new JButton("Confirm");
            continueButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            continueButton.setFont(AIDIConstants.DEFAULT_FONT);
            continueButton.addActionListener(new ActionListener(){

               public void actionPerformed(ActionEvent arg0) 
               {                    		  
                  diController.finishedDI();                 
               }
                  
            });
            
            JButton changeButton = new JButton("Change Score Recipients");
            changeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            changeButton.setFont(AIDIConstants.DEFAULT_FONT);
            changeButton.addActionListener(new ActionListener(){

               public void actionPerformed(ActionEvent arg0) 
               {                    
            	   // Going back does not clear any saved recipients, so the summary shows the same
            	   // list as before.
            	   diController.returnToSummaryScreen();                 
               }
                  
            });
            
            // FlowLayout.RIGHT packs both buttons against the right edge in the order they are
            // added: Change first, then Confirm.
            jPanelButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));  
            jPanelButtonPanel.setBackground(Color.WHITE);
            
            jPanelButtonPanel.add(changeButton);
            jPanelButtonPanel.add(continueButton);
           
        }
        return jPanelButtonPanel;
    }
    

    public UtilityServices getUtilityServices() 
    {
            return utilityServices;
    }

}
