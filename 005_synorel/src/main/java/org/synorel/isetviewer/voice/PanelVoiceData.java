/*
 * The root voice node for one drawn panel. init names the segment and id after the panel, then
 * passes each of the panel's voice objects to addDrawVoiceData, which subclasses can override to
 * divert particular draws. The panel's text is its children's texts joined in order.
 * buildResponseText, appendChoiceText and getResponseVoiceText form a chain that announces the
 * current response through speakText. The base getResponseVoiceText supplies empty choice text, so
 * only letters and pauses are spoken unless a subclass overrides it.
 */
package org.synorel.isetviewer.voice;

import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.isetdisplayer.BaseRespHandler;
import org.synorel.iset.isetdisplayer.ItemDraw;
import org.synorel.iset.isetdisplayer.ItemDrawPanel;
import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.base.TTSException;
import org.synorel.speech.base.util.SpeechNavigator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TextDraw Panel Voice data
 */
public class PanelVoiceData extends BaseVoiceData {

   /**
    * Only the three-argument constructor sets this, and init, getBookMark and getSegmentName all
    * read it.
    */
   private ItemDrawPanel idp;
   private BaseRespHandler rhandler;
   private static final Logger logger = LoggerFactory.getLogger(PanelVoiceData.class);

    public PanelVoiceData(VoiceData parent) {
      super(parent);
   }
    
    public ItemDrawPanel getItemDrawPanel() {
      return this.idp;
   }

   public PanelVoiceData(ItemDrawPanel idp, VoiceDataManager voiceDataManager, VoiceData parent) {

      super(parent);
      this.idp = idp;
      setVoiceDataManager(voiceDataManager);
      // The response handler is read through the manager's main item, so the manager must already
      // have one when this panel is created.
      setBaseRespHandler(getVoiceDataManager().getMainItem().getResponseHandler());
   }

   @Override
   public void init() throws Exception {
      super.init();
      setSegmentName(idp.getName());
      setId(idp.getName());
      addVoiceObjects();
      optimizeVoiceGenderAttribute();
   }

   @SuppressWarnings("unchecked")
	protected void addVoiceObjects() throws Exception {
    Vector<ItemDraw> v = idp.getVoiceObjects();
      for (int i = 0; i < v.size(); i++) {
         addDrawVoiceData(v.elementAt(i));
      }

   }

   /**
    * A hook called for each draw; the base version adds whatever the manager creates, with this
    * panel as the parent.
    */
   protected void addDrawVoiceData(ItemDraw draw) throws Exception {
      addChild(getVoiceDataManager().createVoiceData(draw, this));
   }


    @Override
    public String getInheritedVoiceProperty(String voiceProperty) {
        // Always returns null at panel level, whatever property is asked for.
        return null;
   }

   @Override
   public String getVoiceText() {
      StringBuffer buff = new StringBuffer();
      if (getChildCount() != 0) {
         for (int i = 0; i < getChildCount(); i++) {
            buff.append(getChildAt(i).getVoiceTextComplete());
         }
      }
      return buff.toString();
   }

    @Override
    public String getBookMark() {
      return idp.getInstruction().getBookMarkString();
   }

   @Override
   public Type getType() {
      return Type.PANEL;
   }

   protected void speakText(String text) {
      try {
         logger.info("speak Text " + text);
         TTSEngine engine = this.getVoiceDataManager().getTtsEngine();
         // The whole text is spoken at once through a new navigator on the manager's TTS engine; a
         // TTS failure is logged, not thrown.
         SpeechNavigator navigator = new SpeechNavigator(text, engine);
         navigator.speakAll();
      } catch (TTSException ttse) {
        logger.info("Error", ttse);
      }
   }

   protected void buildResponseText() {
      
      // The handler's current response is used here, and nothing is spoken when it is null or has
      // no slots.
      GenericItemResponse response = (GenericItemResponse) this.getVoiceDataManager().getMainItem().getResponseHandler().getCurrentResponse();
      try {
        ParagraphVoiceData voiceData = new ParagraphVoiceData(null);
        voiceData.setVoiceDataManager(getVoiceDataManager());
        voiceData.init();
        voiceData.setVoiceProperty("VOICE", getVoiceProperty("VOICE"));
        if (response != null && response.getResponseCount() > 0) {
          String selectedString = "You have selected choice ";
          for (int i = 0; i < response.getResponseCount(); i++) {
            appendChoiceText(voiceData, selectedString, response.getResponse(i), i);
          }
          speakText(voiceData.getVoiceTextComplete());
        }
      } catch (Exception e) {
       // Other failures, such as a slot value that is not a number, are only logged.
       logger.info("ERROR " + e);
      }
   }

   protected void appendChoiceText(VoiceData voiceData, String preMessage, String responseVal, int colIndex) throws Exception {
      voiceData.addChild(new InlineVoiceData(preMessage,
              voiceData, getVoiceDataManager()));
      // The letter comes from the value alone and colIndex is ignored: "1" gives A and "3" gives
      // C.
      char c = (char) (65 + Integer.parseInt(responseVal) - 1);
      voiceData.addChild(new InlineVoiceData("<SPELL>" + c + "</SPELL>",
              voiceData, getVoiceDataManager()));
      voiceData.addChild(new InlineVoiceData("<SILENCE MSEC='250'/>",
              voiceData, getVoiceDataManager()));
      String choiceText = getResponseVoiceText(Integer.parseInt(responseVal));

      // The trailing pause is added only when the text is not null; the base empty string still
      // counts as text.
      if (choiceText != null) {
        voiceData.addChild(new InlineVoiceData(choiceText,
                voiceData, getVoiceDataManager()));
        voiceData.addChild(new InlineVoiceData("<SILENCE MSEC='250'/>",
                voiceData, getVoiceDataManager()));
      }
   }
   
   protected String getResponseVoiceText(int choice) throws Exception {
      // Override point for the spoken text of a 1-based choice number.
      return "";
   }

   @Override
   public String getSegmentName() {
      // The panel's bookmark, when present, takes precedence over its name as the segment to jump
      // to.
      if (getBookMark() != null) {
         return getBookMark();
      } else {
         return idp.getName();
      }
   }

    public BaseRespHandler getBaseRespHandler() {
        return rhandler;
    }

    public void setBaseRespHandler(BaseRespHandler rhandler) {
        this.rhandler = rhandler;
    }
}
