/*
 * Holds the layout settings of a dramatic script, read from a dramaticscriptmodel node. It keeps a
 * style code, line numbering, child models for title, attribution, stage directions and speech,
 * and the speech's line spacing, indents and speaker font. The constructor saves the node's state,
 * lets updateData read the attributes and then walk the children once, and restores the state, so
 * the caller's position is kept. Getters return these values as read; a setting absent from the
 * node stays null, zero or false.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.HashMap;

public class DramaticScriptModel extends BoxInstructModel {

	   private int styleType = 1;
	    private HashMap<String, Integer> styleMap;
	  
   private int indent;
	  private float lineSpacing;
	   private int hangingIndent;
	  
	  private boolean hasDSLineNumber;
	  
	  private LineNumberingModel lineNumberModel;
	  private ParagraphModel stageDirectionModel ;
	  private ItemFont speakerFont;
	  
	  private BlockModel titleModel;
	  private BlockModel attributionModel;
	  private ParagraphModel speechModel ;
	  
	  public DramaticScriptModel() { }

	  public DramaticScriptModel(ItemNode partModelNode) throws Exception {
	    partModelNode.pushState();
	    updateData(partModelNode);
	    partModelNode.popState();
	  }

	  /* (non-Javadoc)
	   * @see org.synorel.iset.isetbuilder.xmlbuilder.InstructionModelBase#updateData(org.synorel.iset.isetbuilder.xmlbuilder.ItemNode)
	   */
	  @Override
	  public void updateData(ItemNode partModelNode) throws Exception {
	    boolean b;
	    ItemAttribute itemAttribute;

	    partModelNode.setItemAttrib();
	    itemAttribute = partModelNode.getFirstAttribute();

	    while (itemAttribute != null) {
	      switch (itemAttribute.getTagType()) {
	      case 2249:
	        styleType = parseStyle(itemAttribute);
	        break;

	      // The DS line-number flag is set only when the value has tag type 4004, but the
	      // linenumberingmodel tag is required either way, or an exception is thrown.
	      case 4033: {
	    	  if (itemAttribute.getValueTagType() == 4004)
	    		  hasDSLineNumber = true;
	        partModelNode.pushState();
	        boolean found = partModelNode.setCurrentTag("linenumberingmodel");
	        if (!found)
	          throw new Exception("Tag not found: linenumberingmodel");
	        lineNumberModel = new LineNumberingModel(partModelNode);
	        partModelNode.popState();
	        break;
	      }
	      }

	      itemAttribute = partModelNode.getNextAttribute();
	    }
	    /********* DramaticScript MODEL TAG ***********/
	   
	   partModelNode.pushState();
	   b = partModelNode.setToChild();

	   // Only the title, attribution, stage direction and speech model children are read, each
	   // from a saved and restored position; other children are skipped.
	   while (b) {
	     switch (partModelNode.getTagType()) {
	     case 3277: {
	    	 partModelNode.pushState();
	    	 titleModel = new BlockModel(partModelNode);
	    	 partModelNode.popState();
	     	break;
	     }
	     case 3276: {
	    	 partModelNode.pushState();
	    	 attributionModel = new BlockModel(partModelNode);
	    	 partModelNode.popState();
	     	break;
	     }
	     case 3539: {
	    	 partModelNode.pushState();
	    	 stageDirectionModel = new ParagraphModel(partModelNode);
	    	 partModelNode.popState();
	     	break;
	     }
	    
	     case 3540: {
		    	 // Spacing and indent attributes are read from the speech model node itself before
		    	 // its ParagraphModel is built; the speaker font then comes from that
		    	 // ParagraphModel.
		    	 partModelNode.setItemAttrib();
		    	  itemAttribute = partModelNode.getFirstAttribute();
		    	  while (itemAttribute != null) {
		    	     switch (itemAttribute.getTagType())  {
		    	     // Line spacing is read as a float, while the indent and hanging indent are
		    	     // read as integers.
		    	     case 3019: lineSpacing = itemAttribute.getFloatValue(); break; 
		    	     case 3066:  indent = itemAttribute.getIntValue(); break;
		    	     case 4061:  hangingIndent = itemAttribute.getIntValue(); break;
		    	     }
		    	     itemAttribute = partModelNode.getNextAttribute();
		    	  }
		    	
		    	 partModelNode.pushState();
		    	speechModel = new ParagraphModel(partModelNode);
		    	 speakerFont = speechModel.getSpeakerFont();

	    	 partModelNode.popState();
		     	break;
		     }
	     } /* switch */
	     b = partModelNode.setToNext();
	   }
	   partModelNode.popState();
	  }
	  /**
	   * Returns the alignment code for the first attribute of tag type 3129 whose value maps to
	   * 4009, 4010 or 4011, giving 6002, 6001 or 6003. Other values keep the search going, and -1
	   * means nothing matched.
	   */
	  public int parseHorizontalAlignmentType(ItemNode partModelNode) {
		    ItemAttribute itemAttribute;
		    partModelNode.setItemAttrib();
		    itemAttribute = partModelNode.getFirstAttribute();

		    while (itemAttribute != null) {
		      switch (itemAttribute.getTagType()) {
		       case 3129: {
		    	      int valueTagType = getNodeType( itemAttribute.getStringValue());
		    	      switch (valueTagType) {
		    	           case 4009: return 6002;
		    	           case 4010: return 6001;
		    	           case 4011: return 6003;
		    	      }
		        break;
		      }
		    }
		      itemAttribute = partModelNode.getNextAttribute();
		    }
		    return -1;
		  }

	  /**
	   * Same mapping as in DramaticScriptData: a known name gives its code, and anything else
	   * gives the attribute's integer value.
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


	  private void initStyleMap() {
	    // Names 1 to 4 map to codes 1 to 4, and 1b to 4b map to 5 to 8.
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

	  public boolean hasDSLineNumber() {
		    return hasDSLineNumber;
	  }
	  
	  public LineNumberingModel getLineNumberModel() {
		    return lineNumberModel;
		  }
	  
	  public int getIndent() {
		    return indent;
		  }
	  public void setIndent(int indent) {
		    this.indent = indent;
		  }
	  
	  public int getNHangingIndent() {
		    return hangingIndent;
		  }
	  public void setNHangingIndent(int hangingIndent) {
		    this.hangingIndent = hangingIndent;
		  }
	  
	  public float getNLineSpacing() {
		    return lineSpacing;
		  }
	  public void setNLineSpacing(float lineSpacing) {
		    this.lineSpacing = lineSpacing;
		  }
	  public ParagraphModel getStageDirectionModel() {
		    return stageDirectionModel;
		  }
		  
		  public ItemFont getSpeakerFont() {
			    return speakerFont;
			  }
		  
		  public BlockModel getTitleModel() {
			    return titleModel;
			  }
		  
		  public BlockModel getAttributionModel() {
			    return attributionModel;
			  }
		  
	  public ParagraphModel getSpeechModel() {
		    return speechModel;
		  }

}
