/*
 * Builds the spoken form of an item's stem panel. buildResponseText turns each draw object of the
 * panel into voice data under one paragraph, collects the children bookmarked
 * "response_placeholder", and fills each one with the spoken text of the matching current response
 * or with "BLANK". It then speaks the whole paragraph in one utterance. getResponseVoiceText maps
 * a response id to the toggle choice with that id in the response pane and reads its content box.
 * init registers the stem navigation key and resetVoiceData unregisters it, and the same jump
 * action also heads the navigation menu.
 */
package org.synorel.isetviewer.voice;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

import org.synorel.ibt.delivery.common.view.VoicedJMenuItem;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.isetdisplayer.BaseRespHandler;
import org.synorel.iset.isetdisplayer.DisplayException;
import org.synorel.iset.isetdisplayer.ItemDraw;
import org.synorel.iset.isetdisplayer.ItemDrawPanel;
import org.synorel.iset.isetdisplayer.ItemRespAreaDraw;
import org.synorel.iset.isetdisplayer.ToggleChoiceDraw;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StemVoiceData extends PanelVoiceData{

	private ParagraphVoiceData paragraph;
	private ArrayList<VoiceData> responsePlaceholders;
	private static final Logger logger = LoggerFactory.getLogger(StemVoiceData.class);
	
	public StemVoiceData(VoiceData parent) {
		super(parent);
	}

	public StemVoiceData(ItemDrawPanel drawPanel,
			VoiceDataManager voiceDataManager, VoiceData parent) {
		super(drawPanel, voiceDataManager, parent);
	}

	
	/**
	 * Returns a stem action which can point to this segment when a user wishes to navigate to this segment from other locations of the item
	 * 
	 * @return Stem Action
	 */
	public Action getActionStem(){
		// The action's label is the segment name at creation time; the jump looks the name up
		// again each time the action fires.
		return new AbstractAction(getSegmentName()){
			public void actionPerformed(ActionEvent ae) {
				getVoiceDataManager().getSpeechManager().jumpToNamedSegment(getSegmentName());
			}
		};
	}
	
	/**
	 * Returns null when the current response cannot be read; the DisplayException is logged, and
	 * buildResponseText then treats every placeholder as unanswered.
	 */
	GenericItemResponse getMainItemResponse(){
		try{
			return (GenericItemResponse) getVoiceDataManager().getMainItem().getCurrentResponse();
		}catch(DisplayException e){
			logger.error("Error",e);
			return null;
		}
	}

	@Override
	protected void buildResponseText() {
		Vector drawObjects = getItemDrawPanel().getDrawObjects();
		
		try {
			// Set place holders
			responsePlaceholders = new ArrayList<VoiceData>();
			
			// The paragraph has no parent; it only gathers the children's text for the single
			// speakText call below.
			paragraph = new ParagraphVoiceData(null);
			for(int i = 0; i < drawObjects.size(); i++){
				ItemDraw idraw = (ItemDraw) drawObjects.elementAt(i);
				VoiceData vd = getVoiceDataManager().createVoiceData(idraw, this );
				paragraph.addChild(vd);
				
				// Take the response place holder objects
				vd.getChildrenByBookMark("response_placeholder", responsePlaceholders);
			}
			
			// Replace the response placeholders with the responses
			GenericItemResponse resp = getMainItemResponse();
			for(int i = 0; i < responsePlaceholders.size(); i++){
				InlineVoiceData currentData = (InlineVoiceData) responsePlaceholders.get(i);
				// Example: with two placeholders and a response valid only at index 0, the first
				// placeholder reads the choice whose id is parsed from response 0 and the second
				// reads "BLANK". A non-numeric stored response throws, the catch below takes it,
				// and nothing is spoken.
				if (resp != null && resp.isValidResponseIndex(i))
					currentData.setText(getResponseVoiceText(Integer.parseInt(resp.getResponse(i))));
				else
					currentData.setText("BLANK");
			}
			speakText(paragraph.getVoiceTextComplete());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getResponseVoiceText(int respId) throws Exception{
		
		BaseRespHandler brh = getVoiceDataManager().getMainItem().getResponseHandler();
		if(brh != null){
			ItemRespAreaDraw resp = (ItemRespAreaDraw) brh.getRespPane();
			Vector draws = new Vector();
			getVoiceDataManager().findItemDrawObjects(resp.getDrawObjects(), ToggleChoiceDraw.class, draws);
			if(draws.size() > 0){
				for(int i = 0; i < draws.size(); i++){
					ToggleChoiceDraw chDraw = (ToggleChoiceDraw) draws.elementAt(i);
					// The first toggle choice whose id equals respId wins; null is returned when
					// there is no response handler or no match.
					if(chDraw.getId() == respId){
						ParagraphVoiceData paragraph = new ParagraphVoiceData(chDraw.getContentBox(), getVoiceDataManager(),this);
						paragraph.init();
						// The choice is read without a trailing delimiter and in this segment's
						// voice, so it blends into the surrounding sentence.
						paragraph.setAddDelimeter(false);
						paragraph.setVoiceProperty("VOICE",getVoiceProperty("VOICE"));
						return paragraph.getVoiceTextComplete();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Uses the same bookmark as buildResponseText and searches this object's own children.
	 */
	public boolean hasResponsePlaceholder(){
		ArrayList childs = new ArrayList();
		getChildrenByBookMark("response_placeholder",childs);
		if(childs.size() > 0) return true;
		return false;
	}
	
	@Override
	public void init() throws Exception {
		super.init();
		registerKeyResponse(VoiceDataManager.KEY_VOICE_STEM, "VOICE_STEM", getActionStem());
	}

	@Override
	public ArrayList<JMenuItem> getNavigationMenu(){
		ArrayList<JMenuItem> navMenu = new ArrayList<JMenuItem>();
		navMenu.add(new VoicedJMenuItem(getActionStem(),getUtilityServices()));
		createVoiceDataSubMenu(null, navMenu);
		return navMenu;
	}

	@Override
	public void resetVoiceData() {
		// Unregisters the key that init registered, before the superclass reset runs.
		unRegisterKeyResponse(VoiceDataManager.KEY_VOICE_STEM, "VOICE_STEM");
		super.resetVoiceData();
	}

}
