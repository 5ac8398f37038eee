/*
 * Builds a dramatic script box (task 1146) from a script item node and the part-model node. The
 * constructor checks the script's style attribute against the model tree and builds a
 * DramaticScriptModel from the dramaticscriptmodel tag. It then calls updateData, which walks the
 * children in order and adds titles, attributions, stage directions, speeches and mandatory credit
 * lines as child items. Each speech becomes its own box (task 1148) holding its speaker text and
 * then its paragraphs. Most getters read the DramaticScriptModel and fall back to defaults without
 * one, and the children read them while being built, so the model is set before updateData runs.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class DramaticScriptData extends XmlInstructionBoxBase {

  /**
   * Style code read from the script's style attribute; it stays 1 when the attribute is absent,
   * and a value of 0 skips the style check.
   */
  private int styleType = 1;
  /**
   * Maps style names to codes; initStyleMap builds it on first use by parseStyle or getStyleName.
   */
  private HashMap<String, Integer> styleMap;

  /**
   * Created on the first speech whose script model has a line numbering model; later speeches keep
   * that first object.
   */
  private  LineNumberData lineNumberData;
  /**
   * Reset at the start of updateData and set once any speech is read while the script model
   * reports DS line numbers.
   */
  private boolean hasDSLineNumber;
  
  /**
   * Collects the mandatory credit lines for addMandatoryCreditLines; the list is cleared after
   * each group, so only that group's lines are added.
   */
  private Vector<BlockData> blockDataList = new Vector<BlockData>();

  public DramaticScriptData(DramaticScriptData dramaticScriptData) throws Exception {
    super(dramaticScriptData);
  }

  public DramaticScriptData(XmlInstructionBase parent, ItemNode tableNode, ItemNode dramaticScriptModelNode) throws Exception {
    setInstructionTask(1146);
    setParent(parent);
    // The model node's state is restored only at the end, after both the style check and
    // updateData have used its position.
    dramaticScriptModelNode.pushState();

    // set default pane number
    setPaneNumber(parent.getPaneNumber());

    // Searched for from the current model node; without this tag the script cannot be built.
    boolean found = dramaticScriptModelNode.setCurrentTag("dramaticscriptmodel", dramaticScriptModelNode.getCurrentNode());
    if (!found)
      throw new Exception("Missing Required Tag: dramaticscriptmodel");

   // Check styles

    checkDramaticScriptStyles(tableNode, dramaticScriptModelNode);
    // Built after the style check, which may have moved the model node to the dramaticscriptmodel
    // tag of the matching style, so the model is read from that tag.
    setInstructModel(new DramaticScriptModel(dramaticScriptModelNode));
    // updateData needs the model set above, because the title, attribution, speaker font, speech
    // and stage direction getters read it.
    updateData(tableNode, dramaticScriptModelNode);

    dramaticScriptModelNode.popState();
  } // end constructor Dramatic Script Data

  public void updateData(ItemNode dramaticScriptNode, ItemNode partModelNode) throws Exception {
    boolean b;

    hasDSLineNumber = false;
    
    dramaticScriptNode.pushState();

    b = dramaticScriptNode.setToChild();

    // Children are handled one at a time in document order, so child items are added in the order
    // they appear; unknown tag types are skipped. Cases that search the model node save and
    // restore its state, so the next child starts from the same model position.
    while (b) {
      switch (dramaticScriptNode.getTagType()) {
      case 2223: {
    	  // A lone credit line goes through updateMandatoryCreditLine, while tag type 2741 holds a
    	  // group handled by addMandatoryCreditLines.
    	  updateMandatoryCreditLine(dramaticScriptNode, partModelNode);
        break;
      }
      case 2741: {
    	  addMandatoryCreditLines(dramaticScriptNode, partModelNode);
          break;
      }
      case 4021: {
        partModelNode.pushState();
        TitleData titleData = new TitleData(this, dramaticScriptNode, partModelNode);
        // The script model's title model, when present, replaces the model that TitleData built
        // for itself.
        if (getTitleModel() != null)
        	titleData.setInstructModel(getTitleModel());
        addItemData(titleData);
        partModelNode.popState();
        break;
      }
      case 2239: {
    	  partModelNode.pushState();
    	  AttributionData attributionData = new AttributionData(this, dramaticScriptNode, partModelNode);
          // Without a script-level attribution model the attribution keeps its own model, but its
          // horizontal alignment is set to code 6003.
          if (getAttributionModel() != null)
        	  attributionData.setInstructModel(getAttributionModel());
          else
        	  ((BlockModel)attributionData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6003);
        
          addItemData(attributionData);
        partModelNode.popState();
        break;
      }
      case 2755: {
        boolean found;
    	partModelNode.pushState();
    	/*
    	  * Get Dramatic Speech Model
    	  */
    	found = partModelNode.setCurrentTag("dramaticspeechmodel");
     	if (!found)
    		throw new Exception("Tag not Found: dramaticspeechmodel");
        
        // A fresh box holds the speech; its model ends as the script's speech model, since the
        // second setInstructModel call replaces the first.
        XmlInstructionBase speech = new XmlInstructionBoxBase();
        speech.setParent(this);
        speech.setInstructModel(getInstructModel());
        speech.setInstructModel(getSpeechModel());
        speech.setInstructionTask(1148);
        addSpeechData(speech, dramaticScriptNode, partModelNode);
    	// Both the line-number flag and the line-number data come from the script model; each is
    	// set on the first speech that finds it and is not cleared again in this pass.
    	if (((DramaticScriptModel)getInstructModel()).hasDSLineNumber())
    		hasDSLineNumber = true;
	    if (lineNumberData == null) 
            if (((DramaticScriptModel)getInstructModel()).getLineNumberModel() != null)
             lineNumberData = new LineNumberData(this, ((DramaticScriptModel)getInstructModel()).getLineNumberModel());

        partModelNode.popState();
        break;
      }  // end case DramaticSpeech
      
      case 2758: {
        partModelNode.pushState();
        boolean found = partModelNode.setCurrentTag("stagedirectionmodel", partModelNode.getCurrentNode());
        if (!found)
          throw new Exception("Tag not Found: stagedirectionmodel");
        // Stage directions get alignment code 6001 and take the font and margins of the script's
        // stage direction model, in place of what the paragraph read for itself.
        ParagraphData paragraphData = new ParagraphData(this, dramaticScriptNode, partModelNode,getSpeakerFont(),getStageDirectionModel().getBoxModel().getItemFont());
        ((ParagraphModel)paragraphData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
        ((ParagraphModel)paragraphData.getInstructModel()).getBoxModel().setItemFont(getStageDirectionModel().getBoxModel().getItemFont());
        ((ParagraphModel)paragraphData.getInstructModel()).getBoxModel().setMarginModel(getStageDirectionModel().getBoxModel().getMarginModel());

        addItemData(paragraphData);

        partModelNode.popState();
        break;
      }

      }
      b = dramaticScriptNode.setToNext();
    }
    dramaticScriptNode.popState();
  }
  
  /********************************************************************************************//**
   * Add the speaker line and the paragraphs of a dramatic speech to the speech box,
   * then add the speech box to this script.
   * 
   * @param itemNode
   * @throws Exception
   *******************************************************************************************/
  private void addSpeechData (XmlInstructionBase speech, ItemNode itemNode, ItemNode partModelNode) throws Exception {
    // Paragraphs are held back until all children are read, because their spacing depends on how
    // many there are. Speaker content goes into the speech box at once, so speaker items come
    // before paragraphs whatever the node order.
    boolean b;
	int paragraphCounter = 0;

	// save up the paragraphs
   Vector<ParagraphData> paragraphData = new  Vector<ParagraphData>();
      
    itemNode.pushState();

    b = itemNode.setToChild();

    while (b) {
      switch (itemNode.getTagType()) {
     	
      // Tag 2355 holds the speaker: a 4003 text child uses the speakermodel with the speaker font,
      // and a 4078 child adds the text items beneath it.
      case 2355: {
    	  					itemNode.pushState();
    	  					boolean c = itemNode.setToChild();

    	    			    while (c) {
    	    			      switch (itemNode.getTagType()) {
    	    			      
    	    			       case 4003: {
                                    partModelNode.pushState();
                                    partModelNode.setCurrentTag("speakermodel");
    	    			    	    TextData textData = new TextData(this, itemNode, partModelNode);
				            		// be sure to set the font, not the model of the text field
                                   ((TextModel)textData.getInstructModel()).setItemFont(getSpeakerFont());
                                    speech.addItemData(textData);
						            partModelNode.popState();
    	    			    		break;
    	    			       	}
    	    			       case 4078: {
    	    			    	   // The same placeholder is added once before and once after the
    	    			    	   // speaker text, so the text sits between the two entries.
    	    			    	   PlaceholderData placeholderData = new PlaceholderData(this, 1113, 17006, 0, true);
    	    			           speech.addItemData(placeholderData);
    	    			    	   addSpeakerText(speech, itemNode, partModelNode);
    			 		            speech.addItemData(placeholderData);
    			 		            break;
        	    			       }
    	    			      }
    	    			      c = itemNode.setToNext();
    	    			    }
    	    			    itemNode.popState();
      			            break;
      }
    	     
    	  				
        case 2756: {
          partModelNode.pushState();
          paragraphCounter++;
      	  // Each paragraph gets alignment code 6001 and is counted for the spacing rule below.
      	  ParagraphData paragraphDataChunk = new  ParagraphData(this, itemNode, partModelNode,getSpeakerFont(),getStageDirectionModel().getBoxModel().getItemFont());
    	  ((ParagraphModel)paragraphDataChunk.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
  
           paragraphData.add(paragraphDataChunk);
          partModelNode.popState();
          break;
        }
      }
      b = itemNode.setToNext();
    }

    // set space parameters only if more than one paragraph in the current dramstim chunk
    for (int i = 0; i < paragraphData.size(); i++) {
    	// Example: three paragraphs with a script line spacing of 1.5 each get vertical line
    	// spacing and a bottom spacing of 1.5, while a lone paragraph keeps its own spacing.
    	if (paragraphCounter > 1) {
    		((ParagraphModel)(paragraphData.get(i)).getInstructModel()).setIsVerticalLineSpcing(true);
	    	((ParagraphModel)(paragraphData.get(i)).getInstructModel()).setBottomSpacing(getLineSpacing());
    	}
    	speech.addItemData(paragraphData.get(i));
    }
    // The speech box is added to the script after its speaker items and paragraphs are in it.
    addItemData(speech);

    itemNode.popState();
  }

  /********************************************************************************************//**
   * Add text data for Speaker.
   * 
   * @param itemNode
   * @throws Exception
   *******************************************************************************************/
  private void addSpeakerText(XmlInstructionBase parent, ItemNode itemNode, ItemNode partModelNode) throws Exception {
    // Speaker text is added without making any characters non-breakable.
    addTextItems(parent, itemNode, partModelNode, false);
  }

  private void initStyleMap() {
	    // Names 1 to 4 map to codes 1 to 4 and their b forms map to 5 to 8, for example 2b to 6.
	    styleMap = new HashMap<String, Integer>(8);

	    styleMap.put("1", 1);

	    styleMap.put("2", 2);
	    styleMap.put("3", 3);
	    styleMap.put("4", 4);
	    styleMap.put("1b", 5);
	    styleMap.put("2b", 6);
	    styleMap.put("3b", 7);
	    styleMap.put("4b", 8);

	  }


/**
 * A name found in the map gives its code, and any other string falls back to the attribute's
 * integer value, so 3b gives 7 from the map.
 */
private int parseStyle(ItemAttribute itemAttribute) throws Exception {
    int value = -1;

    if (styleMap == null) {
      initStyleMap();
    }

    String styleStr = itemAttribute.getStringValue();


    if (styleMap.get(styleStr) == null)
      value = itemAttribute.getIntValue();
    else
      value = styleMap.get(styleStr).intValue();

    return value;
  }


    /********************************************************************************************//**
     * Add the list of mandatory credit lines to the dramatic script.
     * 
     * @param partNode  ItemNode with the mandatory credit lines sub-tree
     * @throws Exception 
     *******************************************************************************************/
 	private void addMandatoryCreditLines(ItemNode partNode, ItemNode partModelNode) throws Exception { 

 		// Starts at -1 so that the first credit line of the group counts as 0 and is the only one
 		// given extra top space.
 		int lineNum = -1; 
 		boolean b;
 		partNode.pushState();
 		b = partNode.setToChild();
 		while (b) {
 			switch (partNode.getTagType())	{
 				case 2223: {
 					lineNum++;
 					
 			    	 // The display model's credit line font is used only when every link down to
 			    	 // it is present; otherwise the script's own font is kept.
 			    	 ItemDisplayModel temp = getItemDataManager().getInfoModel().getItemDisplayModel();
			          ItemFont fontToUse = getItemFont();
				      if ((temp != null) && (temp.getMandatoryCreditLineModel() != null) && (temp.getMandatoryCreditLineModel().getBoxModel() != null)
		                 && (temp.getMandatoryCreditLineModel().getBoxModel().getItemFont() != null))  
		            	  fontToUse = temp.getMandatoryCreditLineModel().getBoxModel().getItemFont();
			        	
					// The model node is moved without saving its state, and each line then gets a
					// fresh BlockModel read from this tag.
					partModelNode.setCurrentTag("mandatorycreditlinemodel");
 					BlockData mandatoryCreditLine = new BlockData(this, partNode,partModelNode, fontToUse);
 					
				    mandatoryCreditLine.setInstructModel(new BlockModel(partModelNode));

				    // Lines without a horizontal alignment get code 6001.
				    if (((BlockModel)mandatoryCreditLine.getInstructModel()).getBoxModel().getHorizontalAlignment() == null)
						((BlockModel)mandatoryCreditLine.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
					  // For the first line a new outer space model is created if none exists;
					  // vertical line spacing is turned on and the top spacing rises by one, so 2
					  // becomes 3.
					  if (lineNum == 0) {
						  if  (((BlockModel)mandatoryCreditLine.getInstructModel()).getBoxModel().getOuterSpaceModel() == null)
	 						((BlockModel)mandatoryCreditLine.getInstructModel()).getBoxModel().setOuterSpaceModel(new OuterSpaceModel());
	 					((BlockModel)mandatoryCreditLine.getInstructModel()).getBoxModel().getOuterSpaceModel().setVerticalLineSpacing(true);
	 					((BlockModel)mandatoryCreditLine.getInstructModel()).getBoxModel().getOuterSpaceModel().setTopSpacing(((BlockModel)(mandatoryCreditLine.getInstructModel())).getBoxModel().getOuterSpaceModel().getTopSpacing()+ 1);	 					
						} 		
					    
 					blockDataList.add(mandatoryCreditLine); 
 					break;
 				}
 				default:
 					break;
 			}
 			b = partNode.setToNext();
 		}
  		// The group's lines are appended in order to the instruction data list, and only when that
  		// list exists.
  		if (getInstructData() != null)
 		 getInstructData().addAll(blockDataList);
 		blockDataList.clear();
 	    partNode.popState();
 	}
 	
	 /********************************************************************************************//**
	      * Update mandatoryCreditLine for data item.
	      * 
	      * @param node             Parser node
	      * 
	      * @throws Exception
	      ********************************************************************************************/
	 public void updateMandatoryCreditLine(ItemNode node, ItemNode partModelNode) throws Exception {
		    // Same font choice as in addMandatoryCreditLines: the display model's credit line font
		    // when present, else the script's font.
		    ItemDisplayModel temp = getItemDataManager().getInfoModel().getItemDisplayModel();
		    ItemFont fontToUse = getItemFont();
	      if ((temp != null) && (temp.getMandatoryCreditLineModel() != null) && (temp.getMandatoryCreditLineModel().getBoxModel() != null)
               && (temp.getMandatoryCreditLineModel().getBoxModel().getItemFont() != null))
      	  fontToUse = temp.getMandatoryCreditLineModel().getBoxModel().getItemFont();
	      
			
			BlockData mandatoryCreditLine = new BlockData(this, node,partModelNode, fontToUse);
    // The line is added before any model is set, so it stays in the script even when the method
    // returns early below.
    addItemData(mandatoryCreditLine);
    // Shares the display model's credit line model when there is one, so the alignment and space
    // changes made below also change that shared model. Without one the line keeps no model.
    if ((temp == null) || (temp.getMandatoryCreditLineModel() == null))
      return;
    mandatoryCreditLine.setInstructModel(temp.getMandatoryCreditLineModel());
		if (((BlockModel)mandatoryCreditLine.getInstructModel()).getBoxModel().getHorizontalAlignment() == null)
			((BlockModel)mandatoryCreditLine.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
		  if  (((BlockModel)mandatoryCreditLine.getInstructModel()).getBoxModel().getOuterSpaceModel() == null)
				((BlockModel)mandatoryCreditLine.getInstructModel()).getBoxModel().setOuterSpaceModel(new OuterSpaceModel());
			((BlockModel)mandatoryCreditLine.getInstructModel()).getBoxModel().getOuterSpaceModel().setVerticalLineSpacing(true);
			// Top space is raised only when it is 0, so repeated calls on the same shared model
			// leave it at 1 instead of growing by one each time.
			if (((BlockModel)mandatoryCreditLine.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing() == 0)
		    ((BlockModel)(mandatoryCreditLine.getInstructModel())).getBoxModel().getOuterSpaceModel().setTopSpacing(((BlockModel)(mandatoryCreditLine.getInstructModel())).getBoxModel().getOuterSpaceModel().getTopSpacing()+ 1);
     
	 	}
	 
	  /********************************************************************************************//**
	     * Get line number data of DS Line Number.
	     * 
	     * @return  line Number data
	     *******************************************************************************************/
	  public LineNumberData getLineNumberData() {
	        return lineNumberData;
	  }
	  
      /********************************************************************************************//**
	     * Checks if context has at least one line number.
	     * 
	     * @return  true: line Numbers are present
	     *          false: no line numbers
	     *******************************************************************************************/
	    public boolean hasLineNumbers() {
	      // Without a model there are no line numbers to report.
	      if (getInstructModel() != null)
	        return ((StimulusModel)getInstructModel()).hasLineNumber();

	      return false;
	    }
	    
	    
    /********************************************************************************************//**
     * Check the dramatic script style against the available style models.
     * 
     * @param itemNode  current ItemNode
     *******************************************************************************************/
    public void checkDramaticScriptStyles(ItemNode itemNode, ItemNode partModelNode) throws Exception {
      ItemAttribute itemAttribute;

      // Parse attributes and modify previously setup structure type (if style type).

      itemNode.setItemAttrib();
      itemAttribute = itemNode.getFirstAttribute();

      // When the style attribute appears more than once, the last one wins; without it styleType
      // keeps its current value.
      while (itemAttribute != null) {
        switch (itemAttribute.getTagType())  {
        case 2249:      styleType = parseStyle(itemAttribute); break; 
        }
        itemAttribute = itemNode.getNextAttribute();
      }

      // A non-zero code is turned back into its name, so 6 gives 2b. When the model node has tag
      // type 3538, a dramaticscriptmodel with that style must exist, searched for from the model
      // node's parent, or building stops with an exception.
      if (styleType != 0) {
        String strStyleType = getStyleName(styleType);

        if (strStyleType.length() > 0) {
          if (partModelNode.getTagType() == 3538)  {
            boolean found = partModelNode.setCurrentTag("dramaticscriptmodel", partModelNode.getParentNode().getCurrentNode(), strStyleType);

            if (!found)
              throw new Exception("Dramatic Script styles do not match");
          }
        }
        else
          throw new Exception("Style attribute is missing");
      }

    }

  /********************************************************************************************//**
   * Get style name for a style code
   * 
   * @param itemStyle value for element style
   *******************************************************************************************/
  private String getStyleName(int itemStyle) {
    // Searches every map entry for the code and falls back to the code as text, so 6 gives 2b and
    // 12 gives 12. Since the map's codes all differ, at most one name matches.
    String styleName = null;

    if (styleMap == null) {
      initStyleMap();
    }

    boolean found = false;

    Set<String> keys = styleMap.keySet();

    for (Object key : keys) {
      String item = key.toString();

      if (styleMap.get(item).intValue() == itemStyle) {
        styleName = item;
        found = true;
      }
    }
    if (!found)
      styleName = Integer.toString(itemStyle);

    return styleName;

  }
  
  /**
   * Without a model the line spacing is 1; the indent and hanging indent getters below also fall
   * back to 1.
   */
  public float getLineSpacing() {
    if (getInstructModel() != null)
      return ((DramaticScriptModel)getInstructModel()).getNLineSpacing();

    return 1;
  }
  
  public int getDSIndent() {
	    if (getInstructModel() != null)
	      return ((DramaticScriptModel)getInstructModel()).getIndent();

	    return 1;
  }
  
  public int getDSHangingIndent() {
	    if (getInstructModel() != null)
	      return ((DramaticScriptModel)getInstructModel()).getNHangingIndent();

	    return 1;
  }
  
  /**
   * Without a model the default paragraph model is returned, so stage directions and speeches
   * still get a model.
   */
  public ParagraphModel getStageDirectionModel() throws Exception {
	    if (getInstructModel() != null)
	      return ((DramaticScriptModel)getInstructModel()).getStageDirectionModel();

	    return getDefaultParagraphModel();
  }
  
  public ParagraphModel getSpeechModel() throws Exception {
	    if (getInstructModel() != null)
	        return ((DramaticScriptModel)getInstructModel()).getSpeechModel();

	    return getDefaultParagraphModel();
  }
  
  /**
   * Without a model this returns null, and updateData then keeps the title's own model; the
   * attribution getter below behaves the same way.
   */
  public BlockModel getTitleModel() throws Exception {
	    if (getInstructModel() != null)
	        return ((DramaticScriptModel)getInstructModel()).getTitleModel();

	    return null;
  }
  
  public BlockModel getAttributionModel() throws Exception {
	    if (getInstructModel() != null)
	        return ((DramaticScriptModel)getInstructModel()).getAttributionModel();

	    return null;
  }
  
  /**
   * Without a model the superclass item font is used as the speaker font.
   */
  public ItemFont getSpeakerFont() throws Exception {
	    if (getInstructModel() != null)
	        return ((DramaticScriptModel)getInstructModel()).getSpeakerFont();

	    return super.getItemFont();
  }
  
  public boolean hasDSLineNumber() {
	    return hasDSLineNumber;
}
  
  
  /**
   * Walks the children of the given node and adds each text child (4003) to parent. The emphasis
   * model picked by the given node's own tag type supplies the text's model, and any inherit flags
   * in it are filled from the text's font.
   */
  private void addTextItems(XmlInstructionBase parent, ItemNode itemNode, ItemNode partModelNode, boolean nonBreakable) throws Exception {
		 int indicatorTag = itemNode.getTagType();

		  itemNode.pushState();
		  boolean b = itemNode.setToChild();

		  while (b) {
		    switch (itemNode.getTagType()) {
		   
		    case 4003: {
		      TextData textData = new TextData(this, itemNode, partModelNode);

		      if (getItemDataManager().getEmphasisModel(indicatorTag) != null) {
		        TextModel fontAttributes = new TextModel(getItemDataManager().getEmphasisModel(indicatorTag).getModelNode());
		        ItemFont itemFont = textData.getItemFont();
		        if (fontAttributes.getItemFont() != null) {
		          // Set font size and name
		        	if (fontAttributes.getItemFont().isInheritFaceName()) {
		            // A known face name is copied; when there is none the inherit flag is set
		            // again, so the face is still inherited.
		            if (itemFont.getFontName() != null)
		            	fontAttributes.getItemFont().setFontName((itemFont.getFontName()));
		          else {
		            fontAttributes.getItemFont().setInheritFaceName(true);
		        }
		      }

		          if (fontAttributes.getItemFont().isInheritSize()) {
		            // A size of -1 is treated as unknown and leaves the size inherited, while a
		            // size of 12 is copied as 12.
		            if (itemFont.getSize() != -1)
		            	fontAttributes.getItemFont().setFontSize((itemFont.getSize()));
		            else {
		            	fontAttributes.getItemFont().setInheritSize(true);
		        }
		      }

		          if (fontAttributes.getItemFont().isInheritStyle()) {
		            fontAttributes.getItemFont().setFontItalic(itemFont.isItalic());
		    }
		          if (fontAttributes.getItemFont().isInheritWeight()) {
		            fontAttributes.getItemFont().setFontBold(itemFont.isBold());
		    }
		    }
		        textData.setInstructModel(fontAttributes);
		      }
		      else {
		        // With no emphasis model for this tag type the text is left without a model.
		        textData.setInstructModel(null);
		    }
		      parent.addItemData(textData);
		      if (nonBreakable) {
		        // Periods in the text are made non-breakable only when nonBreakable is true, and
		        // the speaker path passes false.
		        textData.makeCharacterNonBreakable('.');
		    }
		    break;
		    }
	
		    }
		    b = itemNode.setToNext();
		  }
		  itemNode.popState();

  }

}
