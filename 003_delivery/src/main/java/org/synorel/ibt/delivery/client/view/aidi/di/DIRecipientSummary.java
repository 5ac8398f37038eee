/*
 * Shows the score-recipient summary step: a help text chosen by the controller's type value, the
 * list of recipients chosen so far, and two buttons that hand control back to the controller. The
 * constructor builds everything at once, so the list and button fields are set before any public
 * method can run. The Add button starts a new recipient through DIControllerImpl. Continue either
 * skips or finishes, depending on whether the list holds any entries. changeRecipientList lets the
 * controller push a new list in after each edit.
 */
package org.synorel.ibt.delivery.client.view.aidi.di;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.aidi.ScoreRecipientList;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.UtilityServices;

public class DIRecipientSummary extends JPanel
{
	  
    private UtilityServices utilityServices;
    private DIControllerImpl diController;
    private JPanel jPanelButtonPanel;
    /**
     * Created in buildUi and read later by the Continue handler and by changeRecipientList, both
     * of which rely on the constructor having set it.
     */
    private ScoreRecipientList scoreRecipientList;
    /**
     * Kept as a field so allowAddScoreRecipients can enable or disable it after construction.
     */
    private JButton addScoreRecpientButton;
    
    public DIRecipientSummary(DIControllerImpl diController, UtilityServices utilityServices)
    {
    	super();
    	this.utilityServices = utilityServices;
    	this.diController = diController;	
    	// Must run after both fields are assigned, because buildUi reads diController to pick the
    	// help text and passes it to the list and the button handlers.
    	buildUi();
    }
    
    private void buildUi() 
    {
        setSize(AIDIConstants.AIDI_PANEL_SIZE);
        // The Y-axis BoxLayout stacks help text, list and buttons top to bottom; each child uses
        // LEFT_ALIGNMENT so they all share the left edge.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        setBackground(Color.white);        
        
        JTextArea helpText = new JTextArea();
        helpText.setEditable(false);
        helpText.setBackground(Color.WHITE);
        
            
        //initialize help text area
        String helpTextString = "";
    	// A type value of 1 selects the shorter text; any other value selects the longer one.
    	if(diController.getAiDiType() == 1)
        {
 		helpTextString="An examinee copy of your score report will be sent to the address you provided in your registration.\n\n"+
                    "As part of your test fee, you can select up to 4 institutions or fellowship sponsors to receive your scores.  "+
                    "Select score recipients by clicking \"Add a Score Recipient\".  If you do not want to send your scores to any recipients, or when you are finished "+
                    "selecting your score recipients, click \"Continue\".";
 		}
    	else
        {
 		helpTextString="If you know where you want to send your test scores, you can select up to four (4) institutions now as part of your test\n"+ 
                    "fee. You can choose to send scores from your most recent test administration or from all your test administrations.\n"+
                    "Select the institutions by clicking \"Add a Score Recipient\" below.\n\n"+
                    "If you prefer, you can select score recipients at a later date for a fee through your My GRE account. At that time, you\n"+ 
                    "can choose to send scores from your most recent test administration, from all your test administrations, or from any\n"+ 
                    "specific test administration(s).";
        
        }	
        helpText.setText(helpTextString);
        helpText.setFont(AIDIConstants.DEFAULT_FONT);
        helpText.setAlignmentX(Component.LEFT_ALIGNMENT);
        helpText.setWrapStyleWord(true);
        helpText.setLineWrap(true);
        helpText.setMinimumSize(new Dimension(950,100));
        
        // Height follows the same type check as the text: 100 pixels for type 1 and 170 for any
        // other type, because the longer text needs more lines at the fixed 950 width. Setting
        // maximum and preferred sizes to the same value stops BoxLayout from stretching it.
        if(diController.getAiDiType() == 1)
        {
        	helpText.setMaximumSize(new Dimension(950,100));
        	helpText.setPreferredSize(new Dimension(950,100));
        }
	else
        {
        	helpText.setMaximumSize(new Dimension(950,170));
        	helpText.setPreferredSize(new Dimension(950,170)); 	
        }
        
        add(helpText, null);
        
        //list of the chosen score recipients
        scoreRecipientList = new ScoreRecipientList(diController, false, diController);  
        scoreRecipientList.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Rigid areas give fixed vertical gaps of 20 pixels above the list and 10 pixels below it.
        add(Box.createRigidArea(new Dimension(0, 20)));

        add(scoreRecipientList);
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
        // Built only once; buildUi is the only caller here, so the listeners are attached a single
        // time and later calls return the same panel.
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
           
            //add new score recipient button
            addScoreRecpientButton = new JButton("Add A Score Recipient");
            addScoreRecpientButton.setAlignmentX(Component.LEFT_ALIGNMENT);;
            addScoreRecpientButton.setFont(AIDIConstants.DEFAULT_FONT);
            addScoreRecpientButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent arg0) 
                {                        
                   diController.addNewScoreRecipient();
                }         
            }
            );
            jPanelButtonPanel.add(addScoreRecpientButton, null);
                        
            //finished selecting 
            JButton continueButton = new JButton("Continue");
            continueButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            continueButton.setFont(AIDIConstants.DEFAULT_FONT);
            continueButton.addActionListener(new ActionListener(){

               public void actionPerformed(ActionEvent arg0) 
               {                    
                  // A null list and an empty list both count as no recipients and lead to the skip
                  // path; one or more entries lead to the finished path.
                  if(scoreRecipientList.getRecipientList() == null
                  ||
                     scoreRecipientList.getRecipientList().size() == 0)
                  {
                             
                  	 diController.skipScoreRecipientSelection();
                  }
                  else 
                  {
                     diController.finishedSelectingScoreRecipients();                     
                  }
                 
               }
                  
            });
            // GridLayout(1, 2) splits the row into two equal halves: the left half flows its
            // button to the left and the right half flows its button to the right.
            jPanelButtonPanel.setLayout(new GridLayout(1, 2));

            JPanel leftP = new JPanel(new FlowLayout(FlowLayout.LEFT));
            leftP.setBackground(Color.WHITE);

            // Adding the button to leftP takes it out of jPanelButtonPanel, because a Swing
            // component has only one parent, so it ends up only in the left half.
            leftP.add(addScoreRecpientButton);
            jPanelButtonPanel.add(leftP);
            
            JPanel rightP = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            rightP.setBackground(Color.WHITE);

            rightP.add(continueButton);
            jPanelButtonPanel.add(rightP);
        }
        return jPanelButtonPanel;
    }

    public void allowAddScoreRecipients(boolean allow)
    {
        // Relies on the button created during construction, so it is usable as soon as the panel
        // exists.
        addScoreRecpientButton.setEnabled(allow);
    }
	public UtilityServices getUtilityServices() 
	{
		return utilityServices;
	}
	
	public void changeRecipientList(ArrayList<InstitutionResponse> recipientList)
	{
            scoreRecipientList.changeRecipientList(recipientList);
            // Revalidating after the list is swapped makes the BoxLayout re-measure the list's new
            // height.
            revalidate();
	}
        
        
}
