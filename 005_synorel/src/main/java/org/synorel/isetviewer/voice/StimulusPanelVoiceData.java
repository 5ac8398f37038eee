/*
 * Voices an item's stimulus panel. When the panel holds passage selections, it also listens for
 * response changes and announces each selected or deselected choice. init creates an empty
 * tracking response from the response handler's class and type and registers the stimulus key.
 * Only when passage selections exist does it also add the listener and the answer-choices key; it
 * then runs the superclass init and inserts the item status message as the first child.
 * responseChanged compares the incoming response with the tracked copy, speaks each difference,
 * and updates the copy so that the next call compares against it. resetVoiceData unregisters keys
 * under the same passage-selection condition.
 */
package org.synorel.isetviewer.voice;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

import org.synorel.ibt.delivery.common.view.VoicedJMenuItem;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.isetdisplayer.BaseRespHandler;
import org.synorel.iset.isetdisplayer.ItemDrawPanel;
import org.synorel.iset.isetdisplayer.ItemStimulusDraw;
import org.synorel.iset.isetdisplayer.ResponseChangeListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the <code>PanelVoiceData</code> class with controls and features specific to the
 * VoiceData associated with the stimulus panel of the item.
 * 
 */
public class StimulusPanelVoiceData extends PanelVoiceData implements ResponseChangeListener{

	/**
	 * Mirrors the last announced response; it stays null when no response handler existed at init.
	 */
	private GenericItemResponse response;
	
	public static final String SELECT_RESPONSE = "selected_response";
	public static final String RESPONSE_CHOICES = "response_choices";
	
	private static final Logger logger = LoggerFactory.getLogger(StimulusPanelVoiceData.class);

	public StimulusPanelVoiceData(ItemDrawPanel itemDrawPanel,
			VoiceDataManager voiceDataManager, VoiceData parent) {
		super(itemDrawPanel, voiceDataManager,  parent);
	}

	@Override
	public void init() throws Exception{
		// Set the initial response if there is a response handler.
		BaseRespHandler bh = getVoiceDataManager().getMainItem().getResponseHandler();
		if(bh != null)
			response = new GenericItemResponse(bh.getResponseClass(), bh.getResponseType(), true);
		
		registerKeyResponse(VoiceDataManager.KEY_VOICE_STIMULUS, "VOICE_STIMULUS", getActionStimulus());
		
		if(isContainsPassageSelections()){
			getVoiceDataManager().getMainItem().getResponseHandler().addResponseChangeListener(this);
			registerKeyResponse(VoiceDataManager.KEY_VOICE_ANSWER_CHOICES, "VOICE_ANSWER_CHOICES",getResponseChoicesAction());
		}
		
		super.init();
		addStatusMessage();
	}
	
	/**
	 * The status message is wrapped as paragraph, then line, then inline text in the panel's
	 * voice, and is inserted at index 0 so it is read before the rest of the panel.
	 */
	private void addStatusMessage() throws Exception{
		ItemStimulusDraw draw = (ItemStimulusDraw) getItemDrawPanel();
		if(draw.getItemStatusMessage() != null){
			ParagraphVoiceData pgData = new ParagraphVoiceData(this);
			pgData.setVoiceDataManager(getVoiceDataManager());
			LineVoiceData lineData = new LineVoiceData(pgData);
			lineData.setVoiceDataManager(getVoiceDataManager());
			lineData.addChild(new InlineVoiceData(draw.getItemStatusMessage(), this,getVoiceDataManager()));
			pgData.addChild(lineData);
			pgData.setVoiceProperty("VOICE", getVoiceProperty("VOICE"));
			addChild(pgData, 0);
		}
	}

	/**
	 * Returns a stem action which can point to this segment when a user wishes to navigate to this segment from other locations of the item
	 * 
	 * @return Stem Action
	 */
	public Action getActionStimulus(){
		return new AbstractAction(getSegmentName()){
			public void actionPerformed(ActionEvent ae) {
				getVoiceDataManager().getSpeechManager().jumpToNamedSegment(getSegmentName());
			}
		};
	}
	
	/**
	 * Returns the action which produces the voice for the response choices names which can be selected by the user while traversing the passage.
	 * 
	 * @return Response choices action
	 */
	public Action getResponseChoicesAction(){
		return new AbstractAction("Answer Choices"){
			public void actionPerformed(ActionEvent ae) {
				
				ArrayList list = new ArrayList();
				// Only passage selections marked as an interactive start are announced, each as
				// "Choice " followed by its response id; i is its position in this list.
				getChildrenByType(list, VoiceData.Type.PASSAGE_SELECTION);
				
				// Prepare the paragraphVoiceDatas for the title of each choice.
				
				try{
					ParagraphVoiceData data = new ParagraphVoiceData(null);
					data.setVoiceDataManager(getVoiceDataManager());
					data.init();
					data.setVoiceProperty("VOICE",getVoiceProperty("VOICE"));
					for(int i =0; i < list.size(); i++){
						PassageSelectVoiceData psel = (PassageSelectVoiceData) list.get(i);
						if(psel.isInteractiveStart()){
							appendChoiceText(data,"Choice ", String.valueOf(psel.getResponseId()), i);
						}
					}
					speakText(data.getVoiceTextComplete());
				}catch(Exception de){
					logger.info("Error ",de);
				}
				
			}
		};
	}

	/**
	 * Returns the first interactive-start passage selection whose response id equals charValue, or
	 * null when none matches.
	 */
	private PassageSelectVoiceData findPassageSelection(int charValue){
		ArrayList list = new ArrayList();
		getChildrenByType(list,VoiceData.Type.PASSAGE_SELECTION);
		for(int i =0; i< list.size(); i++){
			PassageSelectVoiceData pvd = (PassageSelectVoiceData) list.get(i);
			if(pvd.isInteractiveStart()&&pvd.getResponseId()==charValue) return pvd;
		}
		return null;
	}
	
	/**
	 * Returns <code>true</code> if the Stimulus panel contains passage/answer selections.
	 * 
	 * @return 
	 */
	public boolean isContainsPassageSelections(){
		ArrayList list = new ArrayList();
		getChildrenByType(list, VoiceData.Type.PASSAGE_SELECTION);
		if(list.size() > 0) return true;
		return false;
	}

	// ResponseChangeListener methods
	public void responseChanged(ItemResponse item) {
		
		String displayAddText = "you have selected choice ";
		String displayRemText = "you have deselected choice ";
		boolean change = false;
		
		GenericItemResponse newResponse = (GenericItemResponse) item;
		try{
			// Check for the additional ones:
		ParagraphVoiceData voiceToSpeak = new ParagraphVoiceData(null);
		// Set the voice and the datamanager
		voiceToSpeak.setVoiceDataManager(getVoiceDataManager());
		voiceToSpeak.init();
		// The voice comes from the new paragraph's own inherited property rather than from this
		// panel, unlike the other builders in this class.
		voiceToSpeak.setVoiceProperty("VOICE", voiceToSpeak.getInheritedVoiceProperty("VOICE"));
		
				
		// Additions: example, with tracked {1} and incoming {1,3}, "you have selected choice 3" is
		// appended and the tracked copy becomes {1,3}. A failure on one entry is logged and the
		// loop continues.
		for(int i =0; i < newResponse.getResponseCount(); i++){
			String curResp = newResponse.getResponse(i);
			if(response == null || !response.isResponseExists(curResp)){
				try{
					appendChoiceText(voiceToSpeak,displayAddText, curResp, i);
					response.addResponse(curResp);
					change =true;
				}catch(Exception fde){
					logger.info("Error",fde);
				}
			}
		}
		
		// Check for removed ones
		if(response != null){
			// Iterates backward because removeResponse shrinks the tracked list during the loop;
			// going from the end keeps the unvisited indices valid. Example: tracked {1,3} and
			// incoming {3} gives "you have deselected choice 1", and the tracked copy becomes {3}.
			for(int i = response.getResponseCount() - 1; i >= 0; i--){
				String oldResp = response.getResponse(i);
				if(!newResponse.isResponseExists(oldResp)){
					try{
						appendChoiceText(voiceToSpeak,displayRemText, oldResp, i);
						response.removeResponse(oldResp);
						change = true;
					}catch(Exception fde){
						logger.info("Error", fde);
					}
				}
			}
		}
		
		// Additions and removals are spoken together as one utterance.
		speakText(voiceToSpeak.getVoiceTextComplete());
		
		}catch(Exception er){
			logger.error("Error ", er);
		}
	}

	@Override
	public void resetVoiceData(){
		unRegisterKeyResponse(VoiceDataManager.KEY_VOICE_STIMULUS, "VOICE_STIMULUS");
		// Uses the same condition as init, so the answer-choices key is removed only when it was
		// registered.
		if(isContainsPassageSelections()){
			logger.info("Remove response bindings.");
			unRegisterKeyResponse(VoiceDataManager.KEY_VOICE_ANSWER_CHOICES, "VOICE_ANSWER_CHOICES");
			
		}
		super.resetVoiceData();
	}

	/**
	 * Converts a response id into the spoken text of its passage selection; returns null when no
	 * selection has that id.
	 */
	protected String getResponseVoiceText(int respId) {
		PassageSelectVoiceData ps = findPassageSelection(respId);
		if(ps != null){
			return ps.getPassageSelectVoiceText();
		}
		return null;
	}

	@Override
	public ArrayList<JMenuItem> getNavigationMenu(){
		ArrayList<JMenuItem> navMenu = new ArrayList<JMenuItem>();
		// The stimulus jump action comes first, followed by the submenu built from this panel's
		// voice data.
		navMenu.add(new VoicedJMenuItem(getActionStimulus(),getUtilityServices()));
		createVoiceDataSubMenu(null, navMenu);
		return navMenu;
	}
	
}
