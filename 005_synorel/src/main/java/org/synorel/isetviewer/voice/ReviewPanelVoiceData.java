/*
 * A review panel whose table rows are the items of a multi-choice response. init registers the
 * panel for response changes, creates a tracked copy of the response, and binds Enter to an action
 * that turns the table cell speech is on into a one-based row response. responseChanged compares
 * the current response with the copy and announces each item number selected or dropped, followed
 * by that row's spoken text. It then speaks the whole announcement and marks the children
 * modified. addDrawVoiceData keeps the child built from an instruction task of 1103 as the table
 * used for both lookups.
 */
package org.synorel.isetviewer.voice;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.isetdisplayer.ItemDraw;
import org.synorel.iset.isetdisplayer.ItemDrawPanel;
import org.synorel.iset.isetdisplayer.MultiChoiceRespHandler;
import org.synorel.iset.isetdisplayer.ResponseChangeListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReviewPanelVoiceData extends PanelVoiceData implements
		ResponseChangeListener {

	private GenericItemResponse prevResponse;
	/**
	 * Set only in addDrawVoiceData, and read by the Enter action and by getResponseVoiceText.
	 */
	private TableVoiceData tableData;

	private static final Logger logger = LoggerFactory
			.getLogger(ReviewPanelVoiceData.class);

	public ReviewPanelVoiceData(ItemDrawPanel drawObject,
			VoiceDataManager voiceDataManager, VoiceData parentVoice) {

		super(drawObject, voiceDataManager, parentVoice);
	}

	public ReviewPanelVoiceData(VoiceData parentVoice) {
		super(parentVoice);
	}

	public void init() throws Exception {
		super.init();

		// The cast requires a MultiChoiceRespHandler, and any other handler type makes init throw.
		MultiChoiceRespHandler baseRespHandler = (MultiChoiceRespHandler) getVoiceDataManager()
				.getMainItem().getResponseHandler();

		prevResponse = new GenericItemResponse(
				baseRespHandler.getResponseClass(),
				baseRespHandler.getResponseType(), false);

		baseRespHandler.addResponseChangeListener(this);
		KeyStroke ksSelectReview = KeyStroke.getKeyStroke(
				KeyEvent.VK_ENTER, 0);

		registerKeyResponse(ksSelectReview, "review_selection",
				createReviewSelectionAction());
	}

	private Action createReviewSelectionAction() {
		return new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {

				String[] segmentNames = getVoiceDataManager()
						.getSpeechManager().getActiveSegmentNames();
				// Needs more than one active segment name, and then uses the last one.
				if (segmentNames != null && segmentNames.length > 1) {
					String segName = segmentNames[segmentNames.length - 1];
					if (segName
							.matches("[.]*reviewpanel.table.row[\\d]*\\.col[\\d]*")) {
						VoiceData vData = tableData.findVoiceData(segName);
						if (vData != null) {
							// Rows are zero-based, so row 0 is reported as response 1.
							int rowIndex = tableData.getRowOf(vData);

							getVoiceDataManager()
									.getMainItem()
									.getResponseHandler()
									.userResponseChanged(
											Integer.valueOf(rowIndex + 1));
						}

					}
				}

			}
		};
	}

	public void responseChanged(ItemResponse response) {
		String strSelected = "You have selected item number ";
		String strDeselected = "You have dee selected item number ";

		GenericItemResponse curResponse = (GenericItemResponse) response;
		boolean flagModified = false;

		// One try covers the whole method, so a failure while adding selections stops everything
		// after it, speaking included.
		try {
			ParagraphVoiceData paragraphVoice;
			paragraphVoice = new ParagraphVoiceData(null);
			paragraphVoice.setVoiceDataManager(getVoiceDataManager());
			paragraphVoice.init();

			paragraphVoice.setVoiceProperty("VOICE",
					getVoiceProperty("VOICE"));

			for (int i = 0; i < curResponse.getResponseCount(); i++) {
				String item = curResponse.getResponse(i);
				if (prevResponse == null
						|| (prevResponse != null && !prevResponse
								.isResponseExists(item))) {

					appendChoiceText(paragraphVoice, strSelected, item, i);

					prevResponse.addResponse(item);
					flagModified = true;

				}
			}

			if (prevResponse != null) {
				// finding deselect
				for (int i = 0; i < prevResponse.getResponseCount(); i++) {
					String item = prevResponse.getResponse(i);

					if (!curResponse.isResponseExists(item)) {
						try {
							appendChoiceText(paragraphVoice, strDeselected,
									item, i);

							prevResponse.removeResponse(item);
							// Stepping back after a removal keeps the next shifted entry from
							// being skipped, just as in the selection pass.
							i--;
							flagModified = true;
						} catch (Exception e) {
							logger.error("Error ", e);
						}
					}
				}
			}
			speakText(paragraphVoice.getVoiceTextComplete());

			if (flagModified) {
				setModified(flagModified);
			}

		} catch (Exception e1) {
			logger.error("Error ", e1);
		}

	}

	@Override
	protected String getResponseVoiceText(int rowIndex) throws Exception {

		// The paragraph is parented to the table and receives the non-null cells of the row in
		// column order.
		ParagraphVoiceData paragraphVoice = new ParagraphVoiceData(tableData);
		paragraphVoice.setVoiceDataManager(getVoiceDataManager());

		for (int i = 0; i < tableData.getNoOfColumns(); i++) {
			if (tableData.getVoiceData(rowIndex, i) != null) {
				paragraphVoice.addChild(tableData.getVoiceData(rowIndex, i));
			}
		}

		return paragraphVoice.getVoiceTextComplete();

	}

	@Override
	protected void appendChoiceText(VoiceData paragraphVoice, String prefix,
			String item, int i) throws Exception {

		// add selected or
		// deselected text
		paragraphVoice.addChild(new InlineVoiceData(prefix, paragraphVoice,
				getVoiceDataManager()));

		// add text of selected
		// choice
		paragraphVoice.addChild(new InlineVoiceData(item, paragraphVoice,
				getVoiceDataManager()));

		// append delimiter
		paragraphVoice.addChild(new InlineVoiceData(
				"<SILENCE MSEC='250'/>", paragraphVoice,
				getVoiceDataManager()));

		// Items are one-based and rows are zero-based, so item "2" reads row 1, and a non-numeric
		// item throws.
		String itemText = getResponseVoiceText(Integer.parseInt(item) - 1);

		if (itemText != null) {
			// add text of selected
			// choice
			paragraphVoice.addChild(new InlineVoiceData(itemText,
					paragraphVoice, getVoiceDataManager()));

			// append delimiter
			paragraphVoice.addChild(new InlineVoiceData(
					"<SILENCE MSEC='250'/>", paragraphVoice,
					getVoiceDataManager()));

		}

	}

	@Override
	protected void addDrawVoiceData(ItemDraw itemDraw) throws Exception {

		VoiceData itemDrawData = getVoiceDataManager().createVoiceData(
				itemDraw, this);
		// The child is always added, and only the one with task 1103 is also kept as the table.
		if (itemDraw.getInstruction().getInstructionTask() == 1103) {
			this.tableData = (TableVoiceData) itemDrawData;
		}
		addChild(itemDrawData);
	}

	public void resetVoiceData() {
		super.resetVoiceData();
		// Unbinds Enter under the same name used in init, after the base reset.
		unRegisterKeyResponse(KeyStroke.getKeyStroke(
				KeyEvent.VK_ENTER, 0), "review_selection");
	}
}
