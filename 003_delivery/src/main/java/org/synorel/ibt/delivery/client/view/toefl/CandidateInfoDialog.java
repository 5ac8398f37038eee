package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.synorel.ibt.delivery.common.font.FontLoader;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.UtilityServices;

/**
 * The Candidate Information dialog, which shows the test name, the examinee name and ID and,
 * optionally, the examinee photo.
 * 
 */
public class CandidateInfoDialog extends JDialog {
    /** The label font. */
    private static final Font LABEL_FONT = FontLoader.getFont(FontLoader.ARIAL, Font.BOLD, 14);

    /** The preferred size of the dialog. */
    private static final Dimension DIALOG_SIZE = new Dimension(600, 600);

    /** Component Name of the Return Button*/
    static final String RETURN_BUTTON_NAME = "ReturnButton";
    
    /** Component Name of the EXAMINEE ID Field*/
    static final String EXAMINEE_ID_FIELD_LABEL_NAME = "EXAMINEE_ID_FIELD_LABEL_NAME";
    
    /** Component Name of the EXAMINEE ID Value*/
    static final String EXAMINEE_ID_VALUE_LABEL_NAME = "EXAMINEE_ID_VALUE_LABEL_NAME";

    
    
    /**
     * Kept for the return button listener, which logs when the dialog is dismissed.
     */
    private UtilityServices utilityServices;
    
    static final String CAND_INFO_DIALOG_NAME = "Candidate_Info_Window_Name";
    static final String CAND_INFO_DIALOG_TITLE = "Examinee Information";
    private static final Color BACKGROUND_COLOR = Color.WHITE;
    static final String EXAMINEE_ID_FIELD_TEXT = "EXAMINEE ID:";
    static final String AP_ID_FIELD_TEXT = "AP NUMBER:";
    

    /**
     * Creates a new CandidateInfoDialog.
     * 
     * @param parent the parent frame.
     * @param utilityServices the plug-in utility services.
     * @param testName the test name.
     * @param candidateName the candidate name.
     * @param apID the AP ID.
     * @param photo the candidate's photo. This can either be an array of bytes or an ImageIcon
     * instance.
     * @param showPhoto true if the candidate's photo should be shown, false otherwise.
     */
    public CandidateInfoDialog(final Frame parent, final UtilityServices utilityServices,
            final String testName, final String candidateName, final String apID,
            final Object photo, final boolean showPhoto) {
        super(parent);

        initialize(utilityServices, parent, photo, testName, candidateName, apID, showPhoto);
    }

    /**
     * Creates a new CandidateInfoDialog.
     * 
     * @param parent the parent dialog.
     * @param utilityServices the plug-in utility services.
     * @param testName the test name.
     * @param candidateName the candidate name.
     * @param apID the AP ID.
     * @param photo the candidate's photo. This can either be an array of bytes or an ImageIcon
     * instance.
     * @param showPhoto true if the candidate's photo should be shown, false otherwise.
     */
    public CandidateInfoDialog(final Dialog parent, final UtilityServices utilityServices,
            final String testName, final String candidateName, final String apID,
            final Object photo, final boolean showPhoto) {
        super(parent);

        initialize(utilityServices, parent, photo, testName, candidateName, apID, showPhoto);
    }

    /**
     * Initializes the dialog.
     * 
     * @param utilityServices the plug-in utility services.
     * @param parent the parent component.
     * @param photo the candidate's photo.
     * @param testName the test name.
     * @param candidateName the candidate's name.
     * @param apID the AP ID.
     * @param showPhoto true if the photo should be shown, false otherwise.
     */
    private void initialize(final UtilityServices utilityServices, final Component parent, final Object photo, final String testName, final String candidateName,
            final String apID, final boolean showPhoto) {

    	this.utilityServices = utilityServices;
        // The size is set first because createPhotoPanel reads getSize to size the photo label;
        // 600 by 600 gives a 300 by 300 label.
        setSize(DIALOG_SIZE);
        setModal(true);
        setTitle(CAND_INFO_DIALOG_TITLE);
        setName(CAND_INFO_DIALOG_NAME);

        // Set the colors.
        getContentPane().setBackground(BACKGROUND_COLOR);

        // Set the layout.
        getContentPane().setLayout(new BorderLayout());
        
        Box vBox = Box.createVerticalBox();
        // These background colors do not show, because the boxes are transparent and the panels
        // set setOpaque(false).
        vBox.setBackground(Color.GREEN);
        vBox.add(createTitlePanel());
        vBox.add(Box.createRigidArea(new Dimension(0, 5)));

        if (showPhoto) {
        	vBox.add(createPhotoPanel(photo));
        	vBox.add(Box.createRigidArea(new Dimension(0, 5)));
        }
        
        vBox.add(createInfoPanel(testName, candidateName, apID));
        
        Box vBoxCenter = Box.createVerticalBox();
        vBoxCenter.setBackground(Color.RED);
        // The glue above and below keeps the content vertically centred while it fits; the scroll
        // pane takes over once it no longer fits.
        vBoxCenter.add(Box.createVerticalGlue());
        vBoxCenter.add(vBox);
        vBoxCenter.add(Box.createVerticalGlue());
        
        JScrollPane scrollPane = new JScrollPane(vBoxCenter);
        // The scroll pane and its viewport are made transparent, so the white content pane shows
        // through.
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
       

        // Add the components.
        
        	
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        
        // Add the return button at the bottom.
        getContentPane().add(createButtonPanel(this), BorderLayout.SOUTH);
    }

    /**
     * Creates the button panel.
     * 
     * @param dialog the dialog.
     * @return the button panel.
     */
    private JPanel createButtonPanel(final JDialog dialog) {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.setOpaque(false);

        final JButton closeButton = new JButton("Return");
        closeButton.setName(RETURN_BUTTON_NAME);
        // Called before the button is added to a window, when focus cannot be moved to it yet.
        closeButton.requestFocusInWindow();
        closeButton.setFont(LABEL_FONT);
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
            	utilityServices.log(LogLevel.DEBUG, "Candidate info dialog dismissed.");
                dialog.dispose();
            }
        });

        panel.add(closeButton);

        return panel;
    }

    /**
     * Creates the candidate information panel.
     * 
     * @param testName the test name.
     * @param candidateName the candidate name.
     * @param apID the AP ID.
     * @return the information panel.
     */
    private JPanel createInfoPanel(final String testName, final String candidateName,
            final String apID) {
        // Three rows of label and value pairs, with 10 pixel gaps.
        final JPanel panel = new JPanel(new GridLayout(3, 2, 10, 10));
        panel.setOpaque(false);
        panel.setBackground(Color.BLUE);
        	
        // 1, 1 Test field.
        final JLabel testFieldLabel = new JLabel("TEST:", JLabel.RIGHT);
        testFieldLabel.setFont(LABEL_FONT);
        testFieldLabel.setOpaque(false);
        panel.add(testFieldLabel);

        // 1, 2 Test value.
        final JLabel testValueLabel = new JLabel(testName, JLabel.LEFT);
        testValueLabel.setFont(LABEL_FONT.deriveFont(Font.PLAIN));
        testValueLabel.setOpaque(false);
        panel.add(testValueLabel);

        // 2, 1 Name Field.
        final JLabel nameFieldLabel = new JLabel("EXAMINEE NAME:", JLabel.RIGHT);
        nameFieldLabel.setFont(LABEL_FONT);
        nameFieldLabel.setOpaque(false);
        panel.add(nameFieldLabel);

        // 2, 2 Name value.
        final JLabel nameValueLabel = new JLabel(candidateName, JLabel.LEFT);
        nameValueLabel.setFont(LABEL_FONT.deriveFont(Font.PLAIN));
        nameValueLabel.setOpaque(false);
        panel.add(nameValueLabel);
        
        // 3, 1 APID or Examinee Id field; an AP number is used when index 8 is a period "."
        final JLabel idFieldLabel = new JLabel("", JLabel.RIGHT);
        JLabel idValueLabel = new JLabel("", JLabel.LEFT);
        
        // For example, "12345678.9" has a period at index 8 and gives AP number "12345678";
        // "12345678." is only nine characters long, so it is shown as an examinee ID.
        String apNumber = extractApNumber(apID);
        if (apNumber == null)
        {
        	idFieldLabel.setText(EXAMINEE_ID_FIELD_TEXT);
        	idValueLabel.setText(apID);
        }        	
        else
        {
        	idFieldLabel.setText(AP_ID_FIELD_TEXT);
        	idValueLabel.setText(apNumber);
        }
        	

        // Unlike the other field labels, this one uses the plain font rather than bold.
        idFieldLabel.setFont(LABEL_FONT.deriveFont(Font.PLAIN));
        idFieldLabel.setOpaque(false);
        idFieldLabel.setName(EXAMINEE_ID_FIELD_LABEL_NAME);
        panel.add(idFieldLabel);

        // 3, 2 APID or Examinee Id value.
        idValueLabel.setFont(LABEL_FONT.deriveFont(Font.PLAIN));
        idValueLabel.setOpaque(false);
        idValueLabel.setName(EXAMINEE_ID_VALUE_LABEL_NAME);
        
        panel.add(idValueLabel);

        return panel;
    }

   
    /**
     * Extracts the AP number, the first 8 characters of the examinee id.
     * 
     * @param examineeId examinee id.
     * @return ap number if examinee id is longer than 9 characters and has a period at index 8,
     * else null.
     */
    private String extractApNumber(final String examineeId)
    {
    	String apNumber = null;
    	
    	// A null examineeId throws here. The length check also ensures that charAt(8) is in range.
    	if(examineeId.length() > 9 && examineeId.charAt(8) == '.')
    	{
    		apNumber = examineeId.substring(0, 8);
    	}
    	
    	return apNumber;
    	
    }
    
    /**
     * Creates the panel that contains the title.
     * 
     * @return the title panel.
     */
    private JPanel createTitlePanel() {
        final JPanel panel = new JPanel();
        panel.setBackground(Color.CYAN);
        panel.setOpaque(false);

        
        final JLabel titleLabel = new JLabel(CAND_INFO_DIALOG_TITLE, JLabel.CENTER);
        titleLabel.setFont(FontLoader.getFont(FontLoader.ARIAL, Font.BOLD, 16));
        titleLabel.setOpaque(false);
        panel.add(titleLabel);

        return panel;
    }

    /**
     * Creates the panel that contains the candidate's photo.
     * 
     * @param photo the candidate's photo. This can either be an ImageIcon instance or an array of
     * bytes.
     * @return the photo panel.
     */
    private JPanel createPhotoPanel(final Object photo) {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.setOpaque(false);

        ImageIcon photoIcon = null;

        if (photo != null) {
            // A byte array is decoded as image data; any other type, or null, falls back to the
            // text label.
            if (photo instanceof byte[]) {
                photoIcon = new ImageIcon((byte[]) photo);
            } else if (photo instanceof ImageIcon) {
                photoIcon = (ImageIcon) photo;
            }
        }

        final JLabel photoLabel;

        if (photoIcon != null) {
            photoLabel = new JLabel(photoIcon);
        } else {
        	photoLabel = new JLabel("No Examinee Photo Available", JLabel.CENTER);
        }
        // Width is taken from the dialog height and height from the dialog width; this is the same
        // while the dialog is square.
        photoLabel.setPreferredSize(new Dimension((int)(getSize().getHeight() * .50),(int)(getSize().getWidth()* .50)));	
        photoLabel.setFont(LABEL_FONT);
        photoLabel.setOpaque(false);
           

        panel.add(photoLabel);

        return panel;
    }
}
