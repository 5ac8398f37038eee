package org.synorel.ibt.delivery.client.view.aidi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.LineBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A special JList that is used to welcome an examinee into officially designating the
 * score recipient(s). It also gives the examinee a reminder of exactly which
 * score recipient(s) are selected thus far.
 */
public class CurrentChoicesList extends JList {

	/** SLF4J Logging */
	private static final Logger logger = LoggerFactory
			.getLogger(CurrentChoicesList.class);

	/**
	 * Construct a new CurrentChoicesList
	 * @param choices Choices can be null
	 */
	public CurrentChoicesList(String[] choices) {

		setCellRenderer(new MyCellRenderer());
		setListData(choices);
		
	}

	@Override
	public void setListData(Object[] choices) {

		// A null choices array leaves the list's previous data in place instead of clearing it.
		String[] data = null;

		if (choices != null) {

			data = new String[choices.length];

			for (int i = 0; i < choices.length; ++i) {
				// Each entry is padded with one space on each side so the text does not touch the
				// cell border.
				data[i] = " " + choices[i] + " ";
			}

			super.setListData(data);
		}
	}

	class MyCellRenderer extends JLabel implements ListCellRenderer {

		public Component getListCellRendererComponent(JList list, // the list
				Object value, // value to display
				int index, // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus) // the list and the cell have the focus
		{

			// The html prefix lets long text wrap within the fixed cell size instead of being cut
			// off with an ellipsis.
			String s = "<html>" + value.toString();
			logger.debug("Setting in current row = {}", s);

			// Every row is fixed at 950 by 30 pixels, matching the row size used by
			// ScoreRecipientList.
			Dimension d = new Dimension(950, 30);
			setMinimumSize(d);
			setPreferredSize(d);
			setMaximumSize(d);

			setText(s);

			setFont(AIDIConstants.DEFAULT_FONT);
			setOpaque(true);
			setBorder(new LineBorder(Color.BLACK, 1));
			
			// The first entry is drawn in white on blue as the heading row, and all later entries
			// are drawn in black on white.
			if (index == 0)  {
				setForeground(Color.WHITE);
				setBackground(Color.BLUE);
			} else {
				setForeground(Color.BLACK);
				setBackground(Color.WHITE);
			}
			return this;
		}
	}
}
