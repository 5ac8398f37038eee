/*
 * Builds a Swing panel that lists the chosen certification areas under a blue header. The
 * constructor seeds it with one row copied from the controller's current response, and
 * changeRecipientList rebuilds every row whenever a new list is supplied. In full mode each row
 * shows a 1-based number, the description and code, and a Remove button; clicking that button
 * hands the row's response to the change listener. Compact mode shows plain text lines with no
 * buttons. The panel resizes itself to fit the row count and records whether the list was empty.
 */
package org.synorel.ibt.delivery.client.view.aidi.major.praxis.certificationArea;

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
import javax.swing.border.LineBorder;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.MajorFieldResponse;

public class PraxisCertificationAreaList extends JPanel {

	private static final Dimension HEADER_DIMENSION = new Dimension(950, 30);
	private static final Dimension ROW_DIMENSION = new Dimension(950, 35);
	private PraxisCertificationAreaChangeListener certificationAreaChangeListener;
	/**
	 * Components that the last rebuild added to recipientPanel, kept so that the next rebuild can
	 * remove exactly those.
	 */
	private ArrayList<Component> rows = new ArrayList<Component>();
	private JPanel recipientPanel;
	/**
	 * Fixed in the constructor; when true, each entry is a text-only line instead of a numbered
	 * row with a Remove button.
	 */
	private boolean compactMode;
	/**
	 * The same list reference last passed to changeRecipientList, not a copy.
	 */
	private ArrayList<MajorFieldResponse> majorFieldList;
	/**
	 * True after a rebuild with a null or empty list.
	 */
	private boolean listEmpty;

	public PraxisCertificationAreaList(PraxisCertificationAreaControllerImpl ai,
			PraxisCertificationAreaChangeListener certificationAreaChangeListener,
			boolean compactMode) {
		super();
		this.compactMode = compactMode;
		this.certificationAreaChangeListener = certificationAreaChangeListener;
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		JLabel jLabel = new JLabel(" Certification Area(s)");
		jLabel.setPreferredSize(HEADER_DIMENSION);
		jLabel.setMaximumSize(HEADER_DIMENSION);
		jLabel.setMinimumSize(HEADER_DIMENSION);
		jLabel.setBackground(Color.BLUE);
		jLabel.setForeground(Color.WHITE);
		add(createTitlePanel(" Selected Certification Area(s)", true),
				BorderLayout.NORTH);

		recipientPanel = new JPanel();
		recipientPanel.setLayout(new GridLayout(0, 1));
		add(recipientPanel, BorderLayout.CENTER);

		// When nothing is selected yet, the controller's getCertificationAreaResponse creates a
		// response with null code, description and type, so the initial row is always built from
		// some response object.
		MajorFieldResponse majorFieldResponse = new MajorFieldResponse(ai
				.getCertificationAreaResponse().getCode(), ai
				.getCertificationAreaResponse().getDescription(), ai
				.getCertificationAreaResponse().getMajorTypeConstant());
		ArrayList<MajorFieldResponse> majorFiledList = new ArrayList<MajorFieldResponse>();
		majorFiledList.add(majorFieldResponse);
		PraxisCertificationAreaSelectPanel.getUtilityServices().log(LogLevel.DEBUG,"PraxisCertificationAreaList : setting the major field list = "+majorFiledList.size());
		changeRecipientList(majorFiledList);
	}

	private JPanel createTitlePanel(String title, boolean blueBackground) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel label = new JLabel(title);
		label.setFont(AIDIConstants.DEFAULT_FONT);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		label.setHorizontalTextPosition(JLabel.LEFT);
		label.setHorizontalAlignment(JLabel.LEFT);
		p.setPreferredSize(HEADER_DIMENSION);
		p.setMaximumSize(HEADER_DIMENSION);
		p.setMinimumSize(HEADER_DIMENSION);
		// Blue styling is used for the header; white is used for compact entries and the
		// empty-list message.
		if (blueBackground) {
			p.setBackground(Color.BLUE);
			label.setForeground(Color.WHITE);
		} else {
			p.setBackground(Color.WHITE);
			label.setForeground(Color.BLACK);
		}
		p.setBorder(new LineBorder(Color.BLACK, 1));
		p.add(label);
		return p;
	}

	private JPanel createRowPanel(MajorFieldResponse majorFieldResponse,
			int index) {
		JPanel p = new JPanel(new BorderLayout());
		p.setFont(AIDIConstants.DEFAULT_FONT);
		p.setBackground(Color.WHITE);

		// index is 1-based as passed by changeRecipientList, so the first row reads 1.
		JLabel label0 = new JLabel("  " + index + "  ");
		label0.setFont(AIDIConstants.DEFAULT_FONT);
		label0.setBackground(Color.WHITE);
		label0.setBorder(new LineBorder(Color.BLACK, 1));
		p.add(label0, BorderLayout.WEST);

		String majorName = null;
		if (majorFieldResponse != null) {
			majorName = majorFieldResponse.getDescription().trim() + " - "
					+ majorFieldResponse.getCode().trim();
		}

		JLabel label = new JLabel("  " + majorName + "  ");
		label.setFont(AIDIConstants.DEFAULT_FONT);
		label.setBackground(Color.WHITE);
		label.setBorder(new LineBorder(Color.BLACK, 1));
		p.add(label, BorderLayout.CENTER);

		// Without a listener the row is display only.
		if (certificationAreaChangeListener != null) {
			JButton removeButton = new JButton("Remove");
			removeButton.setFont(AIDIConstants.DEFAULT_FONT);
			removeButton
					.addActionListener(new RemoveActionListener(majorFieldResponse));
			p.add(removeButton, BorderLayout.EAST);
		}

		p.setPreferredSize(ROW_DIMENSION);
		p.setMaximumSize(ROW_DIMENSION);
		p.setMinimumSize(ROW_DIMENSION);
		return p;
	}

	/**
	 * 
	 * @return MajorFieldResponse - The list of selected CErtification areas by
	 *         the user.
	 */
	public ArrayList<MajorFieldResponse> getCertificationAreaList() {
		PraxisCertificationAreaSelectPanel.getUtilityServices().log(LogLevel.DEBUG,"PraxisCertificationAreaList : Called getRecipientList() majorFieldList = "+majorFieldList);
		return majorFieldList;
	}

	/**
	 * 
	 * @param majorFieldList
	 *            the ArrayList of CerificationAreaResponse
	 */

	public void changeRecipientList(ArrayList<MajorFieldResponse> majorFieldList) {
		PraxisCertificationAreaSelectPanel.getUtilityServices().log(LogLevel.DEBUG,"PraxisCertificationAreaList : Called changeRecipientList = "+majorFieldList);
		// The reference is kept as it is, so later changes to the caller's list show through
		// getCertificationAreaList but not on screen until this method runs again.
		this.majorFieldList = majorFieldList;
		// Old rows are removed first so that each call replaces the rows rather than appending to
		// them.
		for (Component component : rows) {
			recipientPanel.remove(component);
		}
		rows.clear();

		Dimension listDimension;
		if (majorFieldList != null && majorFieldList.size() != 0) {
			for (int x = 0; x < majorFieldList.size(); ++x) {
				JPanel p;
				if (compactMode) {
					p = createTitlePanel(" Major - "+ majorFieldList.get(x).getDescription()+" - " + majorFieldList.get(x).getCode(), false);
				} else {
					p = createRowPanel(majorFieldList.get(x), x + 1);
				}
				recipientPanel.add(p);
				rows.add(p);
			}
			// Both height formulas count the header line. In compact mode two entries give 30 * (2
			// + 1) = 90 pixels; in full mode two entries give 35 * 2 + 30 = 100 pixels.
			if (compactMode) {
				listDimension = new Dimension(
						(int) HEADER_DIMENSION.getWidth(),
						(int) HEADER_DIMENSION.getHeight()
								* (majorFieldList.size() + 1));
			} else {
				listDimension = new Dimension(
						(int) ROW_DIMENSION.getWidth(),
						(int) ROW_DIMENSION.getHeight() * majorFieldList.size()
						+ (int) HEADER_DIMENSION.getHeight());
			}
			setMaximumSize(listDimension);
			setMinimumSize(listDimension);
			setPreferredSize(listDimension);
			listEmpty = false;
		} else {
			// A null list and an empty list both show one placeholder line, which with the header
			// gives 30 * 2 = 60 pixels.
			JPanel p = createTitlePanel(
					" No Certification Area selected", false);
			recipientPanel.add(p);
			rows.add(p);
			listDimension = new Dimension((int) HEADER_DIMENSION.getWidth(),
					(int) HEADER_DIMENSION.getHeight() * 2);
			setMaximumSize(listDimension);
			setMinimumSize(listDimension);
			setPreferredSize(listDimension);
			listEmpty = true;
		}
		// validate lays out the rows that were just added.
		validate();
	}

	public boolean isListEmpty() {
		return listEmpty;
	}

	/**
	 * Each Remove button gets its own instance, holding the response its row was built from; a
	 * click passes that same object to the listener.
	 */
	private class RemoveActionListener implements ActionListener {
		private MajorFieldResponse majorFieldResponse;

		private RemoveActionListener(MajorFieldResponse majorFieldResponse) {
			this.majorFieldResponse = majorFieldResponse;
		}

		public void actionPerformed(ActionEvent e) {
			certificationAreaChangeListener
					.removeCertificationArea(majorFieldResponse);
		}
	}

}
