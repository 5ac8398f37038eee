/*
 * Voices one cell of a choice grid. init wraps each InlineComponent among the cell's draw objects
 * as child voice data through the manager. getVoiceText puts a spoken choice label before the
 * paragraph text, and adds "selected" when the current response holds this cell's id.
 */
package org.synorel.isetviewer.voice;

import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.isetdisplayer.BaseRespHandler;
import org.synorel.iset.isetdisplayer.GridCell;
import org.synorel.iset.isetdisplayer.InlineComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GridChoiceCell extends ParagraphVoiceData {
	private GridCell gridCell;
	private static final Logger logger = LoggerFactory
			.getLogger(GridChoiceCell.class);

	public GridChoiceCell(VoiceData parentVoiceData) {
		super(parentVoiceData);
	}

	/**
	 * This constructor sets the manager that init and getVoiceText depend on, so it must be used
	 * before those are called.
	 */
	public GridChoiceCell(GridCell gd, VoiceDataManager vdm, VoiceData parent)
			throws Exception {
		super(parent);
		this.gridCell = gd;
		this.setVoiceDataManager(vdm);
	}

	public void init() throws Exception {
		super.init();
		Vector vecDO = gridCell.getDrawObjects();
		for (int i = 0; i < vecDO.size(); i++) {
			if (vecDO.elementAt(i) instanceof InlineComponent) {
				InlineComponent ic = (InlineComponent) vecDO.elementAt(i);
				this.addChild(this.getVoiceDataManager().createVoiceData(ic,
						this));
			}
		}
	}

	
	/**
	 * Modification flags are ignored for grid cells.
	 */
	public void setModified(boolean voiceDataContentModified) {

	}

	public String getVoiceText() {
		StringBuffer voiceText = new StringBuffer();
		try {
			// Maps the cell id to a letter: id 1 gives 65, which is 'A', and id 2 gives 'B'.
			int id = gridCell.getId() + 65 - 1;
			char cid = (char) id;
			voiceText
					.append(new InlineVoiceData("Choice " + cid + " "
							+ (this.isChoiceSelected() ? "selected " : ""),
							this, getVoiceDataManager()).getVoiceTextComplete());
		} catch (Exception e) {
			logger.info("Error", e);
		}
		// If building the label fails, the error is logged and the paragraph text is still
		// appended.
		voiceText.append(super.getVoiceText());
		return voiceText.toString();
	}

	/**
	 * A choice counts as selected when the current response has an entry keyed by the decimal id,
	 * for example "3". A null response means not selected.
	 */
	private boolean isChoiceSelected() {
		BaseRespHandler resphandler = getVoiceDataManager()
				.getMainItem().getResponseHandler();
		int id = gridCell.getId();
		GenericItemResponse response = (GenericItemResponse) resphandler
				.getCurrentResponse();
		if (response != null) {
			String ID = String.valueOf(id);
			if (response.isResponseExists(ID)) {
				return true;
			}
		}
		return false;
	}
}
