/*
 * Shows the chosen certification areas as a list, with an explanation above and two buttons below.
 * The controller passed in serves the list and both buttons. Add a Certification Area calls its
 * addNewCertificationArea. Continue calls skipCertificationAreaSelection when the list is null or
 * empty and finishedCertificationAreaSelection otherwise. The master panel feeds in new data
 * through changeRecipientList and toggles the add button through allowAddCertificationArea.
 */
package org.synorel.ibt.delivery.client.view.aidi.major.praxis.certificationArea;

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
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.MajorFieldResponse;
import org.synorel.ibt.plugin.client.UtilityServices;

public class PraxisCertificationAreaSummaryPanel extends JPanel {
    private UtilityServices utilityServices;
    /**
     * Shared with the list component and with both button listeners.
     */
    private PraxisCertificationAreaControllerImpl certificationAreaControllerImpl;
    private JPanel jPanelButtonPanel;
    private PraxisCertificationAreaList certificationAreaList;
    /**
     * Kept as a field so allowAddCertificationArea can enable or disable it after construction.
     */
    private JButton addCertificationAreaButton;

    public PraxisCertificationAreaSummaryPanel(PraxisCertificationAreaControllerImpl certificationAreaControllerImpl,
            UtilityServices utilityServices) {
        super();
        this.utilityServices = utilityServices;
        this.certificationAreaControllerImpl = certificationAreaControllerImpl;
        // Logs the controller's current response description, so getCertificationAreaResponse must
        // return non-null before this panel is built.
        utilityServices.log(LogLevel.DEBUG,
                "PraxisCertificationAreaSummaryPanel: Instantiating -->" + certificationAreaControllerImpl.getCertificationAreaResponse().getDescription());
        initComponents();
    }

    private void initComponents() {
        setSize(AIDIConstants.AIDI_PANEL_SIZE_PRAXIS);
        // The vertical BoxLayout stacks the description, a spacer, the list, another spacer and
        // the button row; fixed 950-pixel widths keep them aligned.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder( 20, 20, 20, 20 ) );
        setBackground(Color.white);

        JTextArea jTextAreaDescription = new JTextArea();
        jTextAreaDescription.setEditable( false );
        jTextAreaDescription.setBackground( Color.WHITE );
        String descriptionText = "The Certification Area(s) you have chosen are listed below. "
                + "You can select up to 3 Certification Areas. "
                + "Select a Certification Area by clicking \"Add a Certification Area.\"  "
                + "If you do not want to choose any Certification Area, or when you are "
                + "finished selecting your Certification Area(s), click \"Continue.\"";
        jTextAreaDescription.setText( descriptionText );
        jTextAreaDescription.setFont( AIDIConstants.DEFAULT_FONT );
        jTextAreaDescription.setAlignmentX(LEFT_ALIGNMENT);
        jTextAreaDescription.setWrapStyleWord(true);
        jTextAreaDescription.setLineWrap(true);
        jTextAreaDescription.setMaximumSize(new Dimension(950,100));
        jTextAreaDescription.setMinimumSize(new Dimension(950,100));
        jTextAreaDescription.setPreferredSize(new Dimension(950,100));
        add( jTextAreaDescription,null );

        // The controller is passed as both of the first two arguments.
        certificationAreaList = new PraxisCertificationAreaList( certificationAreaControllerImpl,
                certificationAreaControllerImpl,false );
        certificationAreaList.setAlignmentX(LEFT_ALIGNMENT);        

        add(Box.createRigidArea(new Dimension(0,20)));
        add(certificationAreaList);
        add(Box.createRigidArea(new Dimension(0,10)));
        add(getButtonPanel(), null);
    }


    private JPanel getButtonPanel() {
        if( jPanelButtonPanel == null) {
            jPanelButtonPanel = new JPanel();
            jPanelButtonPanel.setMaximumSize(new Dimension(950,40));
            jPanelButtonPanel.setMinimumSize(new Dimension(950,40));
            jPanelButtonPanel.setPreferredSize(new Dimension(950,40));

            jPanelButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            jPanelButtonPanel.setBackground( Color.white );
            jPanelButtonPanel.setBackground( Color.white );
            jPanelButtonPanel.setBorder( BorderFactory.createEmptyBorder( 0,0,0,0 ) );

            addCertificationAreaButton = new JButton( "Add a Certification Area" );
            addCertificationAreaButton.setAlignmentX( LEFT_ALIGNMENT );
            addCertificationAreaButton.setFont( AIDIConstants.DEFAULT_FONT );

            addCertificationAreaButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            certificationAreaControllerImpl.addNewCertificationArea();
                        }
                    }
            );
            // This first add does not last: a Swing component has only one parent, so adding the
            // button to addPanel below moves it out of this panel.
            jPanelButtonPanel.add( addCertificationAreaButton,null );


            JButton skipDoneButton = new JButton("Continue");
            skipDoneButton.setAlignmentX( LEFT_ALIGNMENT );
            skipDoneButton.setFont( AIDIConstants.DEFAULT_FONT );

            skipDoneButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            // Decides at click time from the list's current contents. With zero
                            // areas Continue counts as skipping; with one or more it finishes the
                            // selection.
                            if(certificationAreaList.getCertificationAreaList() == null ||
                                    certificationAreaList.getCertificationAreaList().size() == 0) {
                                certificationAreaControllerImpl.skipCertificationAreaSelection();
                            }
                            else {
                                certificationAreaControllerImpl.finishedCertificationAreaSelection();
                            }
                        }
                    }
            );

            // The final layout is a one-row, two-column grid, with the add button flush left and
            // Continue flush right.
            jPanelButtonPanel.setLayout(new GridLayout(1, 2));
            JPanel addPanel = new JPanel( new FlowLayout(FlowLayout.LEFT) );
            addPanel.setBackground( Color.WHITE );
            addPanel.add( addCertificationAreaButton );
            jPanelButtonPanel.add( addPanel );

            JPanel continuePanel = new JPanel( new FlowLayout(FlowLayout.RIGHT) );
            continuePanel.setBackground( Color.WHITE );
            continuePanel.add( skipDoneButton );
            jPanelButtonPanel.add( continuePanel );
        }

        return jPanelButtonPanel;
    }


    public void allowAddCertificationArea(boolean value) {
        // Relies on the button that getButtonPanel creates during construction.
        addCertificationAreaButton.setEnabled(value);
    }

    public UtilityServices getUtilityServices() {
        return utilityServices;
    }

    public void changeRecipientList(ArrayList<MajorFieldResponse> majorFieldResponse) {
        getUtilityServices().log(LogLevel.DEBUG,"PraxisCertificationAreaSummaryPanel :: changeRecipientList -> " +
                "majorFieldResponse = " + majorFieldResponse);
        // Passes the new responses to the list and revalidates, so the list is laid out again at
        // its new size.
        certificationAreaList.changeRecipientList(majorFieldResponse);
        revalidate();
    }
}
