package org.synorel.ibt.delivery.client.view.cleppolicy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.html.HTMLDocument;

import org.synorel.ibt.delivery.client.view.toefl.ItemViewContainer;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Steps the candidate through CLEP policy pages held in a map keyed by page number, where key 0
 * holds the CSS rules for every page.
 */
public class ClepPolicyMasterPanel extends JPanel implements ActionListener
{
	private final static Logger LOG = LoggerFactory.getLogger(ClepPolicyMasterPanel.class);
  
  /**
   * Static, so the page count is shared by all instances and is not reset when a new panel is
   * made.
   */
  static int pageCnt = 1;
  private JPanel jPanelHolderPanel;
  private JPanel clepPolicyPanel;
  private JPanel buttonPanel;
  private JButton acceptButton;
  private JButton declineButton;
  private JButton continueButton;
  private ItemViewContainer viewContainer;
  private UtilityServices utilityServices;
  private ViewContainerController viewController;
  private Map<Integer, String> screens;
  private boolean isDantes = false;
  private boolean isAda = false;

  
  public ClepPolicyMasterPanel(Map<Integer, String> itemPaths, boolean isDantes, boolean isAda, ItemViewContainer viewContainer, 
      UtilityServices utilityServices, ViewContainerController viewController)
  {
    this.screens = itemPaths;
    this.isDantes = isDantes;
    this.isAda = isAda;
    this.viewContainer = viewContainer;
    this.utilityServices = utilityServices;
    this.viewController = viewController;
    
    initLayout();
  }

  
  private void initLayout()
  {
    this.setBackground(Color.WHITE);  
    this.add(this.getHolderPanel());
    }
  
  
  /**
   * Shows the page for the current pageCnt the first time it is called.
   */
  private JPanel getHolderPanel()
  {
    if(jPanelHolderPanel == null)
    {
      jPanelHolderPanel = new JPanel();
      jPanelHolderPanel.setBackground(Color.WHITE);
      jPanelHolderPanel.add(getPolicyPanel(screens.get(pageCnt)));
    }
    
    return jPanelHolderPanel;
  }
  
  
  /**
   * Returns the cached panel while clepPolicyPanel is set; actionPerformed clears it so the next
   * page is built fresh.
   */
  private JPanel getPolicyPanel(String html)
  {
    if(clepPolicyPanel == null)
    {
      clepPolicyPanel = new JPanel();
      clepPolicyPanel.setLayout(new BorderLayout());
      clepPolicyPanel.setBackground(Color.white);
            
      JTextPane editorPane = new JTextPane();
      editorPane.setContentType("text/html");
      
      // Entry 0 of the screens map holds the CSS rules used to style the html
      ((HTMLDocument)editorPane.getDocument()).getStyleSheet().addRule(screens.get(0));
      editorPane.setText(html);
      editorPane.setEditable(false);
      editorPane.setPreferredSize(new Dimension(1000, 600));
      
      JScrollPane scrollV = new JScrollPane(editorPane);
      scrollV.setBorder(new EmptyBorder(0, 0, 0, 0));
      scrollV.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scrollV.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      
      clepPolicyPanel.add(scrollV, BorderLayout.NORTH);
      clepPolicyPanel.add(getButtonPanel(), BorderLayout.SOUTH);
    }
    
    return clepPolicyPanel;
  }
  
  
  private JPanel getButtonPanel()
  {
    if(buttonPanel == null)
    {
      buttonPanel = new JPanel();
      buttonPanel.setBackground(Color.white);
      
      // Page 5 is the last one and gets only Continue; earlier pages get Accept and Decline.
      if (pageCnt == 5)
      {
        continueButton = new JButton("Continue");
        buttonPanel.add(continueButton);
        continueButton.addActionListener(this);   
      }
      else
      {
        acceptButton = new JButton("Accept");
        declineButton = new JButton("Decline");
        buttonPanel.add(acceptButton);
        acceptButton.addActionListener(this);
  
        buttonPanel.add(declineButton);
        declineButton.addActionListener(this);
      }
    }
    
    return buttonPanel;
  }
  
  
  /**
   * Swaps the holder's single child and revalidates both levels so the new page lays out and
   * paints.
   */
  private void showPanel(JPanel panel)
  {
    jPanelHolderPanel.removeAll();
    jPanelHolderPanel.add(panel);

    jPanelHolderPanel.revalidate();
    jPanelHolderPanel.repaint();
    
    this.revalidate();
    this.repaint();      
  }
  
  
  public void actionPerformed(ActionEvent e)
  {
    // If the Accept Button was clicked, go to the next screen
    if (e.getSource().equals(acceptButton))
    {   
      // Both caches must be cleared, or getPolicyPanel and getButtonPanel would return the old
      // page and buttons.
      clepPolicyPanel = null;
      buttonPanel = null;
      pageCnt++;

      // If not using dantes, skip the third policy screen (page 3)
      if (!this.isDantes && pageCnt == 3) {
        pageCnt++;
      }
      
      showPanel(getPolicyPanel(screens.get(pageCnt)));
    }
    // Candidate clicked 'decline" on one of the policy screens
    if ( e.getSource().equals( declineButton) )
    {
      // The decline steps are wrapped so a failure while restoring the view is logged instead of
      // being thrown out of the event handler.
      try
      {
        int confirm = JOptionPane.showConfirmDialog(this, "By clicking 'Decline', you have declined this policy screen and have chosen to cancel this testing session.\n"
            + "Are you sure you want to decline this policy screen?",  "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        
        // Candidate chose "NO"
        if ( confirm == JOptionPane.NO_OPTION )
        {
          return;
        }
        
        viewContainer.restoreDefaultItemDisplayView();
        // Reports which page was declined before the rejection event is fired.
        this.viewController.clepPolicyScreenRejected(pageCnt);
        this.viewController.fireViewEvent(ViewEvent.CLEP_POLICY_SCREENS_REJECTED);
        LOG.info("Clep Policy Screen Rejected by Candidate: {} ", ViewEvent.CLEP_POLICY_SCREENS_REJECTED );
      }
      catch (Exception e1)
      {
        LOG.info("Error restoring gui after clicking the 'decline' button on one of the CLEP policy screens.  Error = {}", e1.getMessage() );
      }   
    }
    
    // Candidate accepted all the CLEP policy screens and clicked "Continue" on the last screen.
    if (e.getSource().equals(continueButton))
    {
      try
      {
        viewContainer.restoreDefaultItemDisplayView();
        // Send a notice to the Controller that all the clep policy screens were accepted by the candidate
        this.viewController.fireViewEvent(ViewEvent.CLEP_POLICY_SCREENS_ENDED);
        LOG.info("All CLEP Policy Screens were accepted by the Candidate: {} ", ViewEvent.CLEP_POLICY_SCREENS_ENDED );
        LOG.info("Moving on to the test itself.");
      }
      catch (Exception e1)
      {
        LOG.info("Error restoring gui after clicking the 'continue' button on last clep policy screen.  Message = {}", e1.getMessage() );
      }
    }
    
  }
  
}
