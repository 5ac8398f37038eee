/*
 * Voice data for a passage whose draw objects are given directly or taken from a draw item. init
 * turns each draw object into a child through the voice data manager, and getVoiceText joins the
 * children's complete texts in order. The single-argument constructor leaves the list null, so
 * init then adds no children.
 */
package org.synorel.isetviewer.voice;

import java.util.Vector;

import org.synorel.iset.isetdisplayer.ItemDraw;

public class PassageVoiceData extends BaseVoiceData {

	private Vector drawObjects;

	public PassageVoiceData(VoiceData parentVoice) {
		super(parentVoice);
	}

	public PassageVoiceData(ItemDraw passageDraw,
			VoiceDataManager voiceDataManager, VoiceData parentVoice)
			throws Exception {

		super(parentVoice);
		this.setVoiceDataManager(voiceDataManager);

		this.drawObjects = passageDraw.getDrawObjects();
	}

	public PassageVoiceData(Vector drawObjects,
			VoiceDataManager voiceDataManager, VoiceData parentVoice)
			throws Exception {
		super(parentVoice);

		this.drawObjects = drawObjects;
		this.setVoiceDataManager(voiceDataManager);
	}

	public void init() throws Exception {

		super.init();

		if (this.drawObjects != null) {
			for (int i = 0; i < this.drawObjects.size(); i++) {
				ItemDraw drawObject = (ItemDraw) this.drawObjects.elementAt(i);
				addChild(getVoiceDataManager().createVoiceData(drawObject, this));

			}
		}

		
		// Runs after the loop, so it sees the full set of children.
		optimizeVoiceGenderAttribute();
		
	}

	public String getVoiceText() {
		StringBuffer sbText = new StringBuffer();

		// With no children the loop is skipped and the result is the empty string, not null.
		if (this.getChildCount() != 0) {
			for (int i = 0; i < this.getChildCount(); i++) {
				VoiceData vd = this.getChildAt(i);
				sbText.append(vd.getVoiceTextComplete());

			}
		}

		return sbText.toString();
	}

	public Type getType() {

		return VoiceData.Type.PASSAGE;

	}

}
