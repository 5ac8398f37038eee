/*
 * Turns the children of an item node into child instruction data such as text, emphasis runs,
 * styled text, inline code and images, footnotes, spaces, line breaks and sub or superscripts.
 * updateData dispatches each child by tag to a helper, and every walk saves and restores the
 * node's position with pushState and popState. updateSpaceAttributes fills the space fields that
 * are read right after to build a space placeholder. lastText links emphasis runs so that later
 * spaces and nested emphasis can copy its underline type and bold weight.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.util.Vector;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.SayAsElement;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class AttributionData extends XmlInstructionBoxBase{

	/**
	 * The space fields are rewritten by each updateSpaceAttributes call and used at once for the
	 * next space placeholder. They are only valid right after that call.
	 */
	private int spaceValue;
	private int spaceUnit = 17001;
	private boolean spaceFlag = false;
	/**
	 * Holds the text added last by addEmphasis, except text inside tag 4078. It stays null until
	 * the first such text, so spaces added before it get no underline.
	 */
	private TextData lastText;
	private boolean underline;
	/**
	 * Only the values 1, 2 and 3 force bold or italic in addStyledText. Bold is forced for 1 and
	 * 3, and italic for 2 and 3.
	 */
	private int styleFlags;
	/**
	 * These flags start true and are not reset at the start of addStyledText. Their values can
	 * therefore carry over from one styled run to the next on the same object.
	 */
	private boolean inheritBold = true;
	private boolean inheritItalic = true;
	private String faceName;
	private boolean highlight;
	private boolean inheritFace = true;

	/**
	 * Uses the attribution model of the data manager's display model. The children are read only
	 * after parent and model are set.
	 */
	public AttributionData(XmlInstructionBase referenceData, ItemNode pItemNode, ItemNode pModelNode) throws Exception {
		setInstructionTask(1048);
		setParent(referenceData);
		//ATTRIBUTION: adding display model to source reference
		setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getAtributionModel());
		updateData(pItemNode, pModelNode);
	}

	/**
	 * Builds its own BlockModel from the model node instead of using the shared attribution model.
	 */
	public AttributionData(XmlInstructionBase structuredAnswerData, ItemNode pItemNode, ItemNode pModelNode, boolean int_static) throws Exception {
		setInstructionTask(1048);
		setParent(structuredAnswerData);
		setInstructModel(new BlockModel(pModelNode));
		updateData(pItemNode, pModelNode);
	}

	/** Constructor */
	public AttributionData(ItemNode pItemNode, ItemNode pModelNode) throws Exception {
		  // Sets no task, parent or model; it only reads the children.
		  updateData(pItemNode, pModelNode);		  
	}

	/**
	 * Children are handled in document order, and tags not listed are skipped. The node's position
	 * is restored at the end, so callers can keep walking their siblings.
	 */
	public void updateData(ItemNode pItemNode, ItemNode pModelNode) throws Exception {
		pItemNode.pushState();
		for(boolean fd=pItemNode.setToChild(); fd; fd = pItemNode.setToNext()){
			switch (pItemNode.getTagType()) {
			case 2199:
				addInline(this, pItemNode, pModelNode);
				break;
			case 2329:
				updateFootnote(pItemNode, pModelNode);
				break;
			case 2745:
				addStyledText(pItemNode, pModelNode);
				break;
			case 4003: 
				addItemData(new TextData(this, pItemNode, pModelNode));
				break;
			case 2276:
			case 2277:
			case 2278:
			case 2279: 
			case 2280:
			case 2671:
				addEmphasis(pItemNode, pModelNode);
				break;
			case 4046:
				// A zero-size placeholder of unit 17006 comes before the emphasis. The emphasis is
				// then read with logFont on, so each '.' in its text becomes non-breakable.
				PlaceholderData pD = new PlaceholderData(this, 1113, 17006, 0, true);
				addItemData(pD);
				addEmphasis(pItemNode, pModelNode, true);
				break;
			case 4078:
				// The same placeholder object is added both before and after the emphasis, so it
				// frames the run on each side.
				PlaceholderData psd = new PlaceholderData(this, 1113, 17006, 0, true);
				addItemData(psd);
				addEmphasis(pItemNode, pModelNode);
				addItemData(psd);
				break;
			case 2806:
				FormattedLineBreakData flbd = new FormattedLineBreakData(this, pItemNode, null);
				addItemData(flbd);
				break;
			case 2689:
				// This must run before the placeholder is built, because the placeholder reads the
				// space fields it sets.
				updateSpaceAttributes(pItemNode);
				//adding blank space prior to text segment
				PlaceholderData sD = new PlaceholderData(this, 1113, spaceUnit, spaceValue, spaceFlag);
				addItemData(sD);
				break; 
			case 4019: // sub script
				updateScriptData(1037, pItemNode, pModelNode);
				break; 
			case 4020: // super script
				updateScriptData(1038, pItemNode, pModelNode);
				break; 
			} 
		}
		pItemNode.popState();
	}	 
	
	/**
	 * 
	 * @param referenceData
	 * @param pItemNode
	 * @param pModelNode
	 * @throws Exception
	 */
	private void addInline(AttributionData referenceData,
			ItemNode pItemNode, ItemNode pModelNode) throws Exception {

		// The model node is also saved, because setCurrentTag moves it. ignoreSpaceSeperator is
		// set to true after the walk whatever it was before.
		pModelNode.pushState();
		pItemNode.pushState();
		pItemNode.ignoreSpaceSeperator(false);
		for (boolean fd = pItemNode.setToChild(); fd; fd = pItemNode
		.setToNext()) {
			switch (pItemNode.getTagType()) {
			case 4003:
				// Each inline code text gets its own TextModel. If the model has no
				// inlinecodemodel tag, the whole build fails with an exception.
				if (pModelNode.setCurrentTag("inlinecodemodel")) {
					TextModel textModel = new TextModel(pModelNode);
					TextData inlineData = new TextData(this, pItemNode, pModelNode);
					inlineData.setInstructModel(textModel);
					addItemData(inlineData);
				} else {
					throw new Exception(" Node Not Found inlinecodemodel");
				}   
				break;
			case 2196:
				updateInlineImage(pItemNode,pModelNode);				
				break;
			case 2745:
				addStyledText(pItemNode,pModelNode);
				break;
			} 
		}
		pItemNode.ignoreSpaceSeperator(true);
		pItemNode.popState();
		pModelNode.popState();
	}
	

	private void addEmphasis(ItemNode pItemNode, ItemNode pModelNode) throws Exception{
		addEmphasis(pItemNode, pModelNode, false);
	} 

	private void addEmphasis(ItemNode pItemNode, ItemNode pModelNode, boolean logFont) throws Exception{
		// The tag of the emphasis node itself is read before moving to its children. It selects
		// the emphasis model for every child of the run.
		int emphasisFlag = pItemNode.getTagType() ;
		pItemNode.pushState(); 
		for(boolean fd=pItemNode.setToChild(); fd; fd = pItemNode.setToNext()){
			switch (pItemNode.getTagType()) {
			case 4003:
				TextData tD = new TextData(this, pItemNode,  pModelNode);
				//putting in place the models
				if(getItemDataManager().getEmphasisModel(emphasisFlag)!=null){
					// The model font takes face and size from the source text only where it
					// inherits them. For example, with an inherited face and a text font named
					// Arial, the model font name becomes Arial; with a null name, it keeps
					// inheriting. A size of -1 counts as no size.
					TextModel textModel = new TextModel(getItemDataManager().getEmphasisModel(emphasisFlag).getModelNode());
					//using the emphasis font and copying the appropriate
					//qualities if they are being inherited, other wise values are overriden
					ItemFont emphasisFont = tD.getItemFont();
					if(textModel.getItemFont()!=null){
						//font name
						if(textModel.getItemFont().isInheritFaceName()){
							if(emphasisFont.getFontName()!=null){
								textModel.getItemFont().setFontName(emphasisFont.getFontName());
							}    else{
								textModel.getItemFont().setInheritFaceName(true);
							}
						}
						//font size
						if(textModel.getItemFont().isInheritSize()){
							if(emphasisFont.getSize()!= -1){
								textModel.getItemFont().setFontSize(emphasisFont.getSize());
							}    else{
								textModel.getItemFont().setInheritSize(true);
							}
						}
						//setting bold and italic
						if(textModel.getItemFont().isInheritStyle()){
							textModel.getItemFont().setFontItalic(emphasisFont.isItalic());
						}
						if(textModel.getItemFont().isInheritWeight()){
							textModel.getItemFont().setFontBold(emphasisFont.isBold());
						}        
					}
					tD.setInstructModel(textModel);
				}
				tD.setPadding(2);
				addItemData(tD);
				// Text inside a 4078 run does not replace lastText, so lastText keeps pointing at
				// the outer run's text.
				if (emphasisFlag != 4078)
					lastText = tD;
				if(logFont)
					tD.makeCharacterNonBreakable('.');
				break;
			case 2689:
				updateSpaceAttributes(pItemNode);
				//adding blank space prior to text segment
				PlaceholderData sD = new PlaceholderData(this, 1113, spaceUnit, spaceValue, spaceFlag);
				if (lastText != null) {
					int underLineModel = ((TextModel)lastText.getInstructModel()).getUnderLineType();  
					// Only underline types 13003, 13034 and 13002 are copied onto the space.
					if (underLineModel == 13003 || underLineModel == 13034	|| underLineModel == 13002) {
						sD.setUnderline(underLineModel);					 
					} 
				}
				addItemData(sD);
				break; 
			case 2704:
				SayAsElement sayElement = new SayAsElement(1116, this, pItemNode);
				if(getItemDataManager().getEmphasisModel(emphasisFlag)!=null){
					TextModel textModel = new TextModel(getItemDataManager().getEmphasisModel(emphasisFlag).getModelNode());
					sayElement.getSayAsText().setInstructModel(textModel);
				}
				addItemData(sayElement);		
				break;
			case 2706:
				XmlVoiceInstructionBase vEmp = new XmlVoiceInstructionBase(this, 1117);
				vEmp.updateVoiceEmphasisData(pItemNode);
				//put data according to the voice model
				for(int i =0 ;i <vEmp.getInstructData().size(); i ++){
					// Only the children with task 1008 get the emphasis text model.
					if(vEmp.getInstructData().get(i).getInstructionTask() == 1008){
						if(getItemDataManager().getEmphasisModel(emphasisFlag)!=null){
							TextModel textModel = new TextModel(getItemDataManager().getEmphasisModel(emphasisFlag).getModelNode());
							vEmp.getInstructData().elementAt(i).setInstructModel(textModel);
						}
					}    
				}
				addItemData(vEmp);
				break;
			case 2712:
				XmlVoiceInstructionBase vBrk= new XmlVoiceInstructionBase(this, 1118); 
				vBrk.updateBreakTimeAttributes(pItemNode);
				addItemData(vBrk);
				break;
			case 4078:
				PlaceholderData pDt = new PlaceholderData(this, 1113, 17006, 0, true);
				addItemData(pDt);
				// The size before the nested call shows whether it added anything. For example, if
				// the size is 5 before and 7 after, the item at index 6 is checked.
				int size = getInstructData().size(); 
				addEmphasis(pItemNode, pModelNode);
				// The last item is used only when it is TextData; if the nested emphasis ended with
				// a space or a voice element, nothing is copied.
				if(lastText != null && size < getInstructData().size() && getInstructData().get(getInstructData().size()-1) instanceof TextData){
					int underLineModel = ((TextModel)lastText.getInstructModel()).getUnderLineType();  
					if (underLineModel == 13003 || underLineModel == 13034	|| underLineModel == 13002) {
						((TextModel)((TextData)getInstructData().get(getInstructData().size()-1)).getInstructModel()).setUnderLineModel(new UnderLineModel(underLineModel) );					 
					}  
					ItemFont addedFont = ((TextModel)((TextData)getInstructData().get(getInstructData().size()-1)).getInstructModel()).getItemFont();	
					ItemFont lastTextFont = ((TextModel)lastText.getInstructModel()).getItemFont();
					// The nested text takes its bold weight from lastText, so a run nested inside
					// bold stays bold.
					if (addedFont != null) 
						addedFont.setFontBold(lastTextFont.isBold());
				} 
				// The placeholder is added a second time to close the nested run.
				addItemData(pDt);
				break;
			}

		}
		pItemNode.popState();
	}
	
	/**
	 * Each call resets the space fields to 0, unit 17001 and flag false. The unit switches to
	 * 17006 only for value 2692, and the flag is true only for 4004.
	 */
	public void updateSpaceAttributes(ItemNode pItemNode){
		spaceFlag = false;
		spaceValue = 0;
		spaceUnit = 17001;
		pItemNode.setItemAttrib();
		for (ItemAttribute pi=pItemNode.getFirstAttribute(); pi != null; pi = pItemNode.getNextAttribute() ) {
			switch (pi.getTagType()) {
			case 2690:
				spaceValue = pi.getIntValue();
				break;						    
			case 2691:
				if (pi.getValueTagType() == 2692) {
					spaceUnit = 17006;
				}
				break;						    
			case 2694:
				spaceFlag = pi.getValueTagType() == 4004;
				break;
			}
		}            
	}

	private void addStyledText(ItemNode pItemNode, ItemNode modelNode) throws Exception{
		// Underline, highlight, style flags and face name are cleared for each styled run before
		// its attributes are read.
		underline = false;
		highlight = false;
		styleFlags = 0;
		faceName = null;
		//styleFlags: italic adds 2, bold adds 1
		for (ItemAttribute pi=pItemNode.getFirstAttribute(); pi != null; pi = pItemNode.getNextAttribute() ) {
			switch (pi.getTagType()) {
			case 2746:
				// An empty decoration value is skipped.
				if(pi.getStringValue().equalsIgnoreCase("")) continue;
				if(pi.getStringValue().equalsIgnoreCase("underline")){
					underline = true;
				}            	
				break;
			case 2747:
				switch (pi.getValueTagType()) {
					case 3155:
						styleFlags += 2;
						inheritItalic = false;
						break;	    	            	
					case 3444:
						// Value 3444 adds nothing but turns inheritance off. If styleFlags is
						// still 0 afterward, the check below turns inheritance back on.
						styleFlags += 0;
						inheritItalic = false;
						break;
				}
				if(styleFlags == 0)inheritItalic = true;
				break;
			case 2748:
				switch (pi.getValueTagType()) {
					case 3153:
						styleFlags ++;
						inheritBold = false;
						break;
					case 3444:
						styleFlags += 0;
						inheritBold = false;
						break;
				}
				if(styleFlags == 0)inheritBold = true;
				break;
			case 2810:
				switch (pi.getValueTagType()) {
					case 2812:
						faceName = "Courier";
						inheritFace = false;
						break;
					case 2813:
						faceName = "Arial";
						inheritFace = false;
						break;
					case 2814:
						faceName = "Times New Roman";
						inheritFace = false;
						break;
				}
				break;
			case 2811:
				if(pi.getValueTagType() == 4004){
					highlight = true;
				}
			}
		}        
		pItemNode.pushState();
		// The text is taken from the first child of the styled node.
		pItemNode.setToChild();
		TextData tD = new TextData(this, pItemNode, modelNode);
		TextModel textModel = new TextModel(modelNode);
		// A new font is built from the text's name, style and size, and the model's font is then
		// changed.
		ItemFont font = new ItemFont(tD.getItemFont().getFontName(), tD.getItemFont().getStyle(), tD.getItemFont().getSize());
		textModel.setItemFont(font);
		// The face name is applied only when the text font has a name. A null name keeps the face
		// inherited.
		if(textModel.getItemFont().getFontName() == null){
			textModel.getItemFont().setInheritFaceName(true);
		}  else if(faceName != null){
			textModel.getItemFont().setFontName(faceName);
			textModel.getItemFont().setInheritFaceName(false);
		}
		if(textModel.getItemFont().getSize() == -1){
			textModel.getItemFont().setInheritSize(true);
		}
			
		if(inheritItalic){
			textModel.getItemFont().setFontItalic(font.isItalic()); 
		} else if(styleFlags == 2 || styleFlags == 3){
			textModel.getItemFont().setFontItalic(true);
		}        
		if(inheritBold){
			textModel.getItemFont().setFontBold(font.isBold()); 
		} else if(styleFlags == 1 || styleFlags == 3){
			textModel.getItemFont().setFontBold(true);
		}        
		if(underline){
			// Underline uses type 13002, and highlight sets a light gray background.
			textModel.setUnderLineModel(new UnderLineModel(13002));	
		}
		if(highlight){
			textModel.setBackColor(java.awt.Color.LIGHT_GRAY);  
		}
		tD.setInstructModel(textModel);
		addItemData(tD);
		pItemNode.popState();        
	}

	/**
	 * Attaches a footnote to the text added last, or adds it
	 * to this data when there is no such text.
	 * @param pItemNode
	 * @param pModelNode
	 * @throws Exception
	 */
	
	public void updateFootnote(ItemNode pItemNode, ItemNode pModelNode) throws Exception {
		// The footnote is built first and then attached to the last text, or added to this data.
		HyperlinkData hyperlinkData = new HyperlinkData(this, pItemNode, pModelNode, true); 
		
			Vector chl = getInstructData();
			// When the last item is a placeholder, the footnote goes on the item before it, but
			// only if that item is text (task 1008); otherwise the footnote is added to this data.
			if(chl.size() > 0 && ((XmlInstructionBase)chl.get(chl.size()-1)).getInstructionTask() == 1113){
				// With a single item that is a placeholder, there is no item before it and the
				// footnote is added to this data.
				XmlInstructionBase placeholder = chl.size() > 1 ? ((XmlInstructionBase)chl.get(chl.size()-2)) : null;
				if(placeholder != null && placeholder.getInstructionTask() == 1008)
					placeholder.addItemData(hyperlinkData);
				else
					addItemData(hyperlinkData);
			}else if(chl.size() > 0&&chl.get(chl.size()-1) instanceof TextData){
				((XmlInstructionBase)chl.get(chl.size()-1)).addItemData(hyperlinkData); 
			}  else { 
				addItemData(hyperlinkData);
			}
	 	 
	}
}
