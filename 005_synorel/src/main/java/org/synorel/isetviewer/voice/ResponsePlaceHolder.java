/*
 * Speaks the choice the user placed in one slot of the current response, with orderNo picking
 * which response entry to read. init registers on the main item's response handler and caches the
 * text for that entry, and responseChanged recomputes it and marks the data modified when it
 * differs. The text is found by reading the entry as a number and speaking the content box of the
 * ToggleChoiceDraw in the response area whose id matches. When no text is found, " BLANK " is
 * spoken instead.
 */
package org.synorel.isetviewer.voice;

import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.isetdisplayer.BaseRespHandler;
import org.synorel.iset.isetdisplayer.ItemRespAreaDraw;
import org.synorel.iset.isetdisplayer.ResponseChangeListener;
import org.synorel.iset.isetdisplayer.ToggleChoiceDraw;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponsePlaceHolder extends BaseVoiceData implements
		ResponseChangeListener {

	/**
	 * Zero-based index into the entries of the current response.
	 */
	private int orderNo;
    private static final Logger logger =  LoggerFactory.getLogger(ResponsePlaceHolder.class);

	/**
	 * Cached result of resolveResponseText, and null means the slot is empty.
	 */
	private String responseText;

	public ResponsePlaceHolder(VoiceData parentVoice) {
		super(parentVoice);
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public ResponsePlaceHolder(VoiceData parentVoice,
			VoiceDataManager voiceDataManager, int order) {
		super(parentVoice, voiceDataManager);

		orderNo = order;
	}

	public void init() {
		BaseRespHandler responseHandler = getVoiceDataManager().getMainItem()
				.getResponseHandler();
		responseHandler.addSetResponseListener(this);
		responseHandler.addResponseChangeListener(this);

		responseText = resolveResponseText();

	}

	public Type getType() {

		return VoiceData.Type.RESPONSE_PLACEHOLDER;
	}

	public String getVoiceText() {
		if (responseText == null) {
			return " BLANK ";
		} else {
			return responseText;
		}
	}

	private String resolveResponseText() {

		BaseRespHandler responseHandler = getVoiceDataManager().getMainItem()
				.getResponseHandler();

		GenericItemResponse curResponse = (GenericItemResponse) responseHandler
				.getCurrentResponse();

		try {

			if (curResponse != null) {
				// Example: orderNo 1 needs at least two entries, so the response ["3","1"] yields
				// entry "1", which is looked up as choice id 1.
				if (curResponse.getResponseCount() > getOrderNo()) {
					return getResponseVoiceText(Integer.parseInt(curResponse
							.getResponse(getOrderNo())));
				}
			}

		} catch (Exception e) {

			// A non-numeric entry makes parseInt throw, which is logged here and leaves the result
			// null.
			logger.info("Error is response placeholder ", e);
		}

		return null;
	}

	public String getResponseVoiceText(int index) throws Exception {
		BaseRespHandler respHandler = getVoiceDataManager().getMainItem()
				.getResponseHandler();
		if (respHandler != null) {
			ItemRespAreaDraw itemRespArea = (ItemRespAreaDraw) respHandler
					.getRespPane();
			Vector itemDraws = new Vector();

			// Gathers every ToggleChoiceDraw under the response area into itemDraws.
			getVoiceDataManager().findItemDrawObjects(
					itemRespArea.getDrawObjects(), ToggleChoiceDraw.class,
					itemDraws);

			if (itemDraws.size() > 0) {
				for (int i = 0; i < itemDraws.size(); i++) {
					ToggleChoiceDraw choiceDraw = (ToggleChoiceDraw) itemDraws
							.elementAt(i);
					// Returns the first draw whose id matches, and the method gives null when no
					// draw matches or there is no handler.
					if (choiceDraw.getId() == index) {
						ParagraphVoiceData paragraphVoiceData = new ParagraphVoiceData(
								choiceDraw.getContentBox(),
								getVoiceDataManager(), this);
						paragraphVoiceData.setAddDelimeter(false);
						return paragraphVoiceData.getVoiceTextComplete();
					}
				}
			}

		}
		return null;

	}

	public void responseChanged(ItemResponse response) {
		// When the new text equals the cached one, or both are null, nothing is updated and
		// nothing is marked modified.
		String newResponseText = resolveResponseText();
		// Any change of the resolved text, including switching from one choice to another,
		// updates the cache.
		if ((newResponseText != null && !newResponseText.equals(responseText))
				|| (responseText != null && newResponseText == null)) {
			responseText = newResponseText;
			setModified(true);
		}

	}

}
