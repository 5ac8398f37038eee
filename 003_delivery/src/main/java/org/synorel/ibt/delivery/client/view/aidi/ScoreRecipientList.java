/*
 * Shows the chosen score recipients as a fixed-width panel: a blue title strip on top and a
 * one-column grid of rows below it. changeRecipientList is the single entry point for content. It
 * removes the rows it added last time, then builds one row per recipient: a one-line strip in
 * compact mode, otherwise a numbered three-line row whose layout depends on the controller's AI/DI
 * type. It then resizes the panel to fit. The constructor calls it with null, so a new panel
 * starts with the "No recipients selected" row. Remove buttons appear only when a listener is
 * supplied, and they report the bound recipient to that listener.
 */
package org.synorel.ibt.delivery.client.view.aidi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.synorel.ibt.plugin.client.InstitutionResponse;

/**
 * Used to display an array list of recipients either in read only form or as
 * table rows whose components can be edited and deleted.
 */
public class ScoreRecipientList extends JPanel {

	/** The size of a row of text in the panel. */
	private static final Dimension ROW_DIMENSION = new Dimension(950, 30);
	/** The size of a detailed recipient row. */
	private static final Dimension RECIPIENT_DIMENSION = new Dimension(950, 65);

	/**
	 * When null, neither row builder adds a Remove button, so RemoveActionListener is only
	 * created, and this field only read, when it is non-null.
	 */
	private ScoreRecipientChangeListener listener;

	/**
	 * The components that the last changeRecipientList call put into recipientPanel, kept so the
	 * next call can remove exactly those and no others.
	 */
	private ArrayList<Component> rows = new ArrayList<>();

	private JPanel recipientPanel;

	/**
	 * Chooses one-line name/code rows over the numbered multi-line rows, and with it which height
	 * formula sizes the panel.
	 */
	private boolean compactMode;

	/**
	 * Read only when compactMode is false and the list is non-empty; it must then be non-null,
	 * because getAiDiType is called once per row.
	 */
	private AIDIController aidiController;

	/**
	 * The list exactly as last passed to changeRecipientList, possibly null; getRecipientList
	 * hands back this same reference.
	 */
	private ArrayList<InstitutionResponse> recipientList;

	/**
	 * True after a null or empty list was shown, false otherwise.
	 */
	private boolean listEmpty;

	/**
	 * Construct a new ScoreRecipientList.
	 * @param listener If unspecified, the score recipient change listener is not used and no
	 * "Remove" buttons are shown.
	 * @param compactMode Displays only the institution names in the list if true; otherwise
	 * displays institution, department and score send information on multiple lines.
	 * @param aidiController Used to choose the layout of the detailed recipient rows.
	 */
	public ScoreRecipientList(ScoreRecipientChangeListener listener, boolean compactMode, AIDIController aidiController) {
		
		this.listener = listener;
		this.compactMode = compactMode;
		this.aidiController = aidiController;
		
		setLayout(new BorderLayout());

		setBackground(Color.WHITE);

		JLabel listLabel = new JLabel(" Score Recipient(s)");

		listLabel.setPreferredSize(ROW_DIMENSION);
		listLabel.setMaximumSize(ROW_DIMENSION);
		listLabel.setMinimumSize(ROW_DIMENSION);

		listLabel.setBackground(Color.BLUE);
		listLabel.setForeground(Color.WHITE);

		// The title strip is 30 high, and both panel size formulas in changeRecipientList add one
		// row height for it.
		JPanel listHeaderLabel = createHeaderPanel("Selected Score Recipient(s)", true);
		add(listHeaderLabel, BorderLayout.NORTH);

		recipientPanel = new JPanel();
		// Zero rows with one column lets the grid grow by one row for every component added.
		recipientPanel.setLayout(new GridLayout(0,1));

		add(recipientPanel, BorderLayout.CENTER);

		// Start the list with a "none selected" message
		changeRecipientList(null);

	}

	/**
	 * Builds a single left-aligned label in a 950x30 bordered strip. It serves the title (blue,
	 * white text), the empty-list message and each compact row (white, black text).
	 */
	private JPanel createHeaderPanel(String label, boolean blueHeader) {

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		JLabel headerLabel = new JLabel(label);
		headerLabel.setFont(AIDIConstants.DEFAULT_FONT);
		headerLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		headerLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		headerLabel.setHorizontalAlignment(SwingConstants.LEFT);

		panel.setPreferredSize(ROW_DIMENSION);
		panel.setMaximumSize(ROW_DIMENSION);
		panel.setMinimumSize(ROW_DIMENSION);

		if (blueHeader)	{
			panel.setBackground(Color.BLUE);
			headerLabel.setForeground(Color.WHITE);
		} else {
			panel.setBackground(Color.WHITE);
			headerLabel.setForeground(Color.BLACK);
		}
		panel.setBorder(new LineBorder(Color.BLACK, 1));
		panel.add(headerLabel);
		return panel;

	}

	/**
	 * Row used when getAiDiType returns 1: the 1-based position on the left, and institution,
	 * department and score choice stacked in the centre, all in a 950x65 box.
	 */
	private JPanel createRecipientPanel(InstitutionResponse recipient, int position) {

		JPanel recipPanel = new JPanel(new BorderLayout());
		recipPanel.setFont(AIDIConstants.DEFAULT_FONT);
		recipPanel.setBackground(Color.WHITE);

		JLabel numberLabel = new JLabel("  " + position + "  ");
		numberLabel.setFont(AIDIConstants.DEFAULT_FONT);
		numberLabel.setBackground(Color.WHITE);
		numberLabel.setBorder(new LineBorder(Color.BLACK, 1));
		recipPanel.add(numberLabel, BorderLayout.WEST);

		JLabel l1 = new JLabel();
		// Only this label starts with "<html>", so only here is the &nbsp; entity rendered as a
		// space; the other lines begin with a plain space.
		l1.setText("<html>&nbsp;Institution: " + recipient.getInstName() + " - " + recipient.getInstCode());

		JLabel l2 = new JLabel();

		String depStr = " Department: ";
		// The department code decides whether a department counts as chosen; the name is then
		// printed beside it, and a null code shows "No Department Selected".
		if (recipient.getDepartmentCode() != null) {
			depStr += recipient.getDepartmentName() + " - " + recipient.getDepartmentCode();
		} else {
			depStr += "No Department Selected";
		}

		String sendStr;

		// The two flags map to four texts; for example, general true and subject false gives
		// "General Test Scores", and both false gives "Do Not Send Scores".
		if (recipient.isSendGeneralScores() && recipient.isSendSubjectScores()) {
			sendStr = "General and Subject Test Scores";
		} else if (!recipient.isSendGeneralScores() && recipient.isSendSubjectScores()) {
			sendStr = "Subject Test Scores";
		} else if (recipient.isSendGeneralScores() && !recipient.isSendSubjectScores()) {
			sendStr = "General Test Scores";		
		} else {
			sendStr = "Do Not Send Scores";
		}

		l2.setText(depStr);

		JLabel l3 = new JLabel();
		l3.setText(" Send Scores: " + sendStr);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new GridLayout(0,1));
		detailsPanel.setBackground(Color.WHITE);
		detailsPanel.setBorder(new LineBorder(Color.BLACK, 1));

		l1.setFont(AIDIConstants.DEFAULT_FONT);
		l2.setFont(AIDIConstants.DEFAULT_FONT);
		l3.setFont(AIDIConstants.DEFAULT_FONT);

		detailsPanel.add(l1);
		detailsPanel.add(l2);
		detailsPanel.add(l3);

		recipPanel.add(detailsPanel, BorderLayout.CENTER);

		if (listener != null) {
			JButton removeButton = new JButton("Remove");
			removeButton.setFont(AIDIConstants.DEFAULT_FONT);
			removeButton.addActionListener(new RemoveActionListener(recipient));
			recipPanel.add(removeButton, BorderLayout.EAST);
		}

		recipPanel.setPreferredSize(RECIPIENT_DIMENSION);
		recipPanel.setMaximumSize(RECIPIENT_DIMENSION);
		recipPanel.setMinimumSize(RECIPIENT_DIMENSION);

		return recipPanel;

	}
	
	/**
	 * Row used for any AI/DI type other than 1: two three-row grids side by side with a 20 pixel
	 * gap, captions on the left and the matching values on the right, so each caption lines up
	 * with its value.
	 */
	private JPanel createDetailedRecipientPanel(InstitutionResponse recipient, int position) {

		JPanel recipPanel = new JPanel(new BorderLayout());
		recipPanel.setFont(AIDIConstants.DEFAULT_FONT);
		recipPanel.setBackground(Color.WHITE);
		recipPanel.setBorder(new LineBorder(Color.BLACK, 1));

		JLabel numberLabel = new JLabel("");
		numberLabel.setVerticalAlignment(SwingConstants.TOP);
		numberLabel.setText(" " + position + "");
		numberLabel.setFont(AIDIConstants.DEFAULT_FONT);
		numberLabel.setBackground(Color.WHITE);
		recipPanel.add(numberLabel, BorderLayout.WEST);

		JLabel l1 = new JLabel();
		l1.setText("<html>Institution Name (Code): ");
		String detailsStr1 = recipient.getInstName() + " (" + recipient.getInstCode() + ")";

		JLabel l2 = new JLabel();

		String depLabel = "Department (Code): ";
		String detailsStr = "";
		if (recipient.getDepartmentCode() != null) {
			detailsStr = recipient.getDepartmentName() + " (" + recipient.getDepartmentCode() + ")";
		} else {
			detailsStr = "No Department Selected";
		}

		String sendStr;

		if (recipient.isSendGeneralScores() && recipient.isSendSubjectScores()) {
			sendStr = "General and Subject Test Scores";
		} else if (!recipient.isSendGeneralScores() && recipient.isSendSubjectScores()) {
			sendStr = "Subject Test Scores";
		} else if (recipient.isSendGeneralScores() && !recipient.isSendSubjectScores()) {
			sendStr = "General Test Scores";		
		} else {
			// Only when neither general nor subject scores are flagged are the recent and all
			// flags consulted, and recent takes precedence when both are set.
			if (recipient.isSendRecentGeneralScores()) {
				sendStr = "General Test taken today only";
			} else if (recipient.isSendAllGeneralScores()) {
				sendStr = "All General Tests taken in the last five years, including test taken today";
			} else {
				sendStr = "Do not send General Test scores";
			}
		}

		l2.setText(depLabel);

		JLabel l3 = new JLabel();
		l3.setText("Scores to Send:");

		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
		labelsPanel.setBackground(Color.WHITE);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new GridLayout(0,1));
		detailsPanel.setBackground(Color.WHITE);


		l1.setFont(AIDIConstants.DEFAULT_FONT);
		l2.setFont(AIDIConstants.DEFAULT_FONT);
		l3.setFont(AIDIConstants.DEFAULT_FONT);

		detailsPanel.add(l1);
		detailsPanel.add(l2);
		detailsPanel.add(l3);

		JPanel labelsDetailsPanel = new JPanel();
		labelsDetailsPanel.setLayout(new GridLayout(0,1));
		labelsDetailsPanel.setBackground(Color.WHITE);

		JLabel d1 = new JLabel("");
		JLabel d2 = new JLabel("");
		JLabel d3 = new JLabel("");

		d1.setFont(AIDIConstants.DEFAULT_FONT);
		d2.setFont(AIDIConstants.DEFAULT_FONT);
		d3.setFont(AIDIConstants.DEFAULT_FONT);

		d1.setText(detailsStr1);
		d2.setText(detailsStr);
		d3.setText(sendStr);

		labelsDetailsPanel.add(d1);
		labelsDetailsPanel.add(d2);
		labelsDetailsPanel.add(d3);

		labelsPanel.add(detailsPanel);
		labelsPanel.add(labelsDetailsPanel);

		recipPanel.add(labelsPanel, BorderLayout.CENTER);

		if (listener != null) {
			JButton removeButton = new JButton("Remove");
			removeButton.setFont(AIDIConstants.DEFAULT_FONT);
			removeButton.addActionListener(new RemoveActionListener(recipient));
			recipPanel.add(removeButton, BorderLayout.EAST);
		}

		recipPanel.setPreferredSize(RECIPIENT_DIMENSION);
		recipPanel.setMaximumSize(RECIPIENT_DIMENSION);
		recipPanel.setMinimumSize(RECIPIENT_DIMENSION);

		return recipPanel;

	}

	/**
	 * Get the array list of institution responses that describe the recipients.
	 * @return ArrayList<InstitutionResponse>
	 */
	public ArrayList<InstitutionResponse> getRecipientList()
	{
		return recipientList;
	}

	/**
	 * Set the recipient list.  If the list is null or empty, the panel displays a "none selected" message.
	 * @param recipientList the recipients to display, may be null
	 */
	public void changeRecipientList(ArrayList<InstitutionResponse> recipientList) {

		// The caller's list is kept by reference, not copied.
		this.recipientList = recipientList;


		// Old rows must be removed before rows is cleared; otherwise they would remain in the grid
		// with nothing left to reach them.
		for (Component c : rows) {
			recipientPanel.remove(c);
		}

		rows.clear();

		// A null list and an empty list both end here and show the same message row.
		if (recipientList == null || recipientList.size() == 0) { // No recipients selected

			JPanel recipPanel = createHeaderPanel(" No recipients selected", false);

			recipientPanel.add(recipPanel);
			rows.add(recipPanel);

			// Two row heights, 950x60: one for the title strip and one for the message.
			Dimension newPanelSize = new Dimension((int)ROW_DIMENSION.getWidth(), (int)ROW_DIMENSION.getHeight()*2);

			setMaximumSize(newPanelSize);
			setMinimumSize(newPanelSize);
			setPreferredSize(newPanelSize);

			listEmpty = true;

		} else {

			JPanel recipPanel;
			for (int i = 0; i < recipientList.size(); ++i) {

				if (compactMode) {
					recipPanel = createHeaderPanel(" Institution - " + recipientList.get(i).getInstName() + " - " + recipientList.get(i).getInstCode(), false);
				} else {
					// Any type other than 1 selects the detailed layout.
					if (aidiController.getAiDiType() == 1) {
						// Positions shown to the user are 1-based, so the first recipient is
						// numbered 1.
						recipPanel = createRecipientPanel(recipientList.get(i), i+1);
					} else {
						recipPanel = createDetailedRecipientPanel(recipientList.get(i), i+1);
					}
				}

				recipientPanel.add(recipPanel);
				rows.add(recipPanel);
			}

			Dimension newPanelSize;
			
			// Compact rows are 30 high, plus one for the title: three recipients give
			// 30*(3+1)=120. Detailed rows are 65 high plus the 30-high title: three recipients
			// give 65*3+30=225.
			if (compactMode) {
				newPanelSize = new Dimension((int)ROW_DIMENSION.getWidth(), (int)ROW_DIMENSION.getHeight()*(recipientList.size()+1));
			} else {
				newPanelSize = new Dimension((int)RECIPIENT_DIMENSION.getWidth(), (int)RECIPIENT_DIMENSION.getHeight()*recipientList.size() + (int)ROW_DIMENSION.getHeight());
			}
			
			setMaximumSize(newPanelSize);
			setMinimumSize(newPanelSize);
			setPreferredSize(newPanelSize);

			listEmpty = false;
		}

		// Lays out again after rows were removed and added, so the new rows and the new size take
		// effect.
		validate();
	}

	/**
	 * Return true if the list is empty.
	 * @return boolean
	 */
	public boolean isListEmpty() {
		
		return listEmpty;
	}
	
	/**
	 * Holds the recipient its row was built for. It only notifies the listener and changes neither
	 * recipientList nor rows, so the display changes only when changeRecipientList is called
	 * again.
	 */
	private class RemoveActionListener implements ActionListener {

		private InstitutionResponse response;

		private RemoveActionListener(InstitutionResponse response) {

			this.response = response;
		}

		public void actionPerformed(ActionEvent e) {
			listener.removeScoreRecipient(response);
		}
	}

}
