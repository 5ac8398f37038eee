/*
 * A Swing dialog that lets the user edit an ADAOptions object in place. The constructor builds the
 * option and button panels, copies the current values into the controls through populateFields and
 * then shows itself. With the modal flag set, that call blocks until OK or Cancel hides the
 * dialog. OK writes the combo and checkbox states back into the same ADAOptions instance the
 * caller passed, while Cancel hides the dialog without changing it. Callers therefore read the
 * results from their own object or from getAdaOptions.
 */
package org.synorel.ibt.delivery.grepractice.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ADAOptionsDialog extends JDialog implements ActionListener {

	/**
	 * This must be a View because createOptionsPanel asks it whether the magnification software is
	 * installed; passing any other JFrame fails at the cast.
	 */
	private View parent;
	/**
	 * Index 0 of each list is a placeholder that maps to 0, meaning not chosen.
	 */
	private static final String[] BREAK_TIME_ITEMS={"Select Time","30 Minutes","60 Minutes"};
	private static final String[] EXTENDED_TIME_ITEMS={"Select Time Multiplier","1.5X","2X"};
	
	private JComboBox jcbxBreakTime;
	private JComboBox jcbxExtendedTime;
	private JCheckBox jcbAdjustColor;
	private JCheckBox jcbZoomtext;
	private JButton jbOK;
	private JButton jbCancel;
	
	
	private ADAOptions adaOptions;
	
	
	
	public ADAOptionsDialog(JFrame frame, boolean b, ADAOptions adaOptions) {
		super(frame, b);
		// parent is assigned before createOptionsPanel runs, because that method calls
		// parent.isZoomTextInstalled.
		parent = (View) frame;
		this.adaOptions=adaOptions;
		setTitle("Accommodations Options");

		JPanel roundedPanel = new JPanel(new BorderLayout());
		
		JPanel optionsPanel = createOptionsPanel();
		JPanel panel = createButtonPanel();
		roundedPanel.add(optionsPanel, BorderLayout.CENTER);
		roundedPanel.add(panel, BorderLayout.SOUTH);

		roundedPanel.add(Box.createHorizontalStrut(50), BorderLayout.WEST);
		roundedPanel.add(Box.createHorizontalStrut(50), BorderLayout.EAST);

		getContentPane().add(roundedPanel);

		pack();
		setLocationRelativeTo(frame);
		// This runs after the controls exist, and before setVisible, because a modal show does not
		// return until the dialog closes.
		this.populateFields();
		setVisible(true);
	}

	public void actionPerformed(ActionEvent actionEvent) {
		Object source = actionEvent.getSource();
		if (jbOK == source) {
			this.adaOptions.setAdjustableColor(this.jcbAdjustColor.isSelected());
			this.adaOptions.setZoomText(this.jcbZoomtext.isSelected());
			String strTime = (String) this.jcbxBreakTime.getSelectedItem();
			// Maps the combo text to minutes: "30 Minutes" gives 30, "60 Minutes" gives 60, and
			// the placeholder leaves 0.
			double timeMult=0;;
			if("30 Minutes".equals(strTime)){
				timeMult=30;	
			}else if("60 Minutes".equals(strTime)){
				timeMult=60;	
			}
			this.adaOptions.setAdditionalBreakTime(timeMult);
			strTime = (String) this.jcbxExtendedTime.getSelectedItem();
			timeMult=0;
			// The multiplier uses the same mapping: "1.5X" gives 1.5, "2X" gives 2, and the
			// placeholder gives 0.
			if("1.5X".equals(strTime)){
				timeMult=1.5;	
			}else if("2X".equals(strTime)){
				timeMult=2;	
			}
			this.adaOptions.setExtendedTimeMult(timeMult);
			
			
			setVisible(false);

		} else if (jbCancel == source) {
			setVisible(false);
		}
	}

	public ADAOptions getAdaOptions() {
		return adaOptions;
	}

	private JPanel createOptionsPanel() {
		JPanel optionsPanel = new JPanel();

		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
		optionsPanel.add(Box.createVerticalStrut(20));
		JLabel addBrakTimeLabel = new JLabel("Additional Break:");
		addBrakTimeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		optionsPanel.add(addBrakTimeLabel);
		
		this.jcbxBreakTime=new JComboBox(BREAK_TIME_ITEMS);
		this.jcbxBreakTime.setAlignmentX(Component.LEFT_ALIGNMENT);
		optionsPanel.add(this.jcbxBreakTime);
		
		
		
		optionsPanel.add(Box.createVerticalStrut(20));
		
		JLabel extTimeLabel = new JLabel("Extended Time:");
		extTimeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		optionsPanel.add(extTimeLabel);
		
		this.jcbxExtendedTime=new JComboBox(EXTENDED_TIME_ITEMS);
		this.jcbxExtendedTime.setAlignmentX(Component.LEFT_ALIGNMENT);
		optionsPanel.add(this.jcbxExtendedTime);
		
		
		optionsPanel.add(Box.createVerticalStrut(40));
		
		this.jcbAdjustColor=new JCheckBox("Adjustable Colors");
		this.jcbAdjustColor.setAlignmentX(Component.LEFT_ALIGNMENT);
	
		optionsPanel.add(this.jcbAdjustColor);
		
		optionsPanel.add(Box.createVerticalStrut(10));
		
		this.jcbZoomtext=new JCheckBox("ZoomText Screen Magnification");
		this.jcbZoomtext.setAlignmentX(Component.LEFT_ALIGNMENT);
	
		optionsPanel.add(this.jcbZoomtext);
		
		// When the software is not installed, both checkboxes are hidden, yet populateFields still
		// sets them and OK still reads them, so the stored flags pass through unchanged.
		boolean isZoomTextInstalled=parent.isZoomTextInstalled();
		this.jcbAdjustColor.setVisible(isZoomTextInstalled);
		this.jcbZoomtext.setVisible(isZoomTextInstalled);
		
		optionsPanel.add(Box.createVerticalStrut(20));
		
		
		return optionsPanel;
	}
	
	private JPanel createButtonPanel() {
		this.jbOK = new JButton("OK");
		this.jbCancel  = new JButton("Cancel");

		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalStrut(20));
		box.add(jbOK);
		box.add(Box.createHorizontalGlue());
		box.add(jbCancel);
		box.add(Box.createHorizontalStrut(20));

		jbOK.addActionListener(this);
		jbCancel.addActionListener(this);

		// An empty panel with a one-pixel light gray border serves as a divider line above the
		// buttons.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(Box.createVerticalStrut(0));
		panel.setBorder(BorderFactory
				.createLineBorder(Color.LIGHT_GRAY, 1));

		JPanel comboPanel = new JPanel();
		comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.Y_AXIS));

		comboPanel.add(panel);
		comboPanel.add(Box.createVerticalStrut(20));
		comboPanel.add(box);
		comboPanel.add(Box.createVerticalStrut(20));

		return comboPanel;
	}
	
	private void populateFields() {
		double mins=this.adaOptions.getAdditionalBreakTime();
		// A value of zero leaves the placeholder selected. Any other value except 60 shows as "30
		// Minutes"; for example, 45 displays as 30 and is saved as 30 on OK.
		if(mins!=0){
			String str="30 Minutes";
			if(mins==60){
				str="60 Minutes";
			}
			this.jcbxBreakTime.setSelectedItem(str);
		}
		double extendedTimeMult=this.adaOptions.getExtendedTimeMult();
		// In the same way, any nonzero multiplier other than 2 shows as "1.5X".
		if(extendedTimeMult!=0){
			String str="1.5X";
			if(extendedTimeMult==2){
				str="2X";
			}
			this.jcbxExtendedTime.setSelectedItem(str);
		}
		this.jcbAdjustColor.setSelected(this.adaOptions.isAdjustableColor());
		this.jcbZoomtext.setSelected(this.adaOptions.isZoomText());
	}
	
}
