package org.synorel.ibt.delivery.client.view.aidi;

import java.awt.Dimension;
import java.awt.Font;

import org.synorel.ibt.delivery.common.font.FontLoader;

/**
 * Constants for the AIDI / AISI classes.
 */
public interface AIDIConstants {

	/** Regular weight font used throughout the AIDI panels */
	Font DEFAULT_FONT = FontLoader.getFont(
			FontLoader.ARIAL, Font.PLAIN, FontLoader.getMSWordFontSize(12f));
	
	/** Bold weight font used throughout the AIDI panels */
	Font DEFAULT_BOLD_FONT = FontLoader.getFont(
			FontLoader.ARIAL, Font.BOLD, FontLoader.getMSWordFontSize(12f));
	
	/** Recipient selection screen title font */
	Font LARGE_BOLD_FONT = FontLoader.getFont(
			FontLoader.ARIAL, Font.BOLD, FontLoader.getMSWordFontSize(13f));
	
	/** Dimension for the institution / department search entry label(s) for iBT/P */
	Dimension SEARCH_PANEL_LABEL_SIZE = new Dimension(150, 30);
	
	/** Dimension for the institution / department search entry label(s) for praxis */
	Dimension SEARCH_PANEL_LABEL_SIZE_PRAXIS = new Dimension(170, 30);
	
	/** Default dimension for the iBT/P AIDI panels */
	Dimension AIDI_PANEL_SIZE = new Dimension(1024, 686);
	
	/** The size of the dimension for the AIDI for the praxis wizard, same width as the other views but slightly shorter. */
	Dimension AIDI_PANEL_SIZE_PRAXIS = new Dimension(AIDI_PANEL_SIZE.width, 653);
	
	/** The maximum number of score recipients permitted during selection for iBT/P */
	int MAX_NUM_SCORE_RECIPIENTS = 4;
	
	/** The maximum number of score recipients permitted for the praxis wizard */
	int MAX_NUM_SCORE_RECIPIENTS_PRAXIS = 3;
	
	/** Viewport multiplying factor for Praxis */
	int PRAXIS_VIEWPORT_MULTIPLYING_FACTOR = 25;
}
