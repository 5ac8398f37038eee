/*
 * Builds one block of choice content from an item node. It reads the node's attributes, then turns
 * each recognised child element into a data object (lists, sound, images, labeled lists, poetry,
 * paragraphs, code tables, table wrappers, video) and attaches it with addItemData. There are two
 * modes. Without a response model, the model node cursor is moved to "itemresponsemodel" before
 * each child is built. With one, a ResponseModel supplies instruction models, matched to each
 * child by numeric style. Labeled lists go through addLabeledList, which validates the list style
 * using the text-to-number style map. Every cursor move on either node is wrapped in
 * pushState/popState, except in the response-model paragraph branch, and the local font and
 * colours fall back to the base class when unset.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class BlockChoiceData extends XmlInstructionBase
{
    /**
     * Local overrides of font and colours; null means the getters below defer to the base class.
     */
    private ItemFont itemFont;
    private Color foreColor;
    private Color backColor;
    /**
     * Numeric list style, 1 until checkListStyles reads a style attribute; each call starts again
     * from 1.
     */
    private int listStyle = 1;
    /**
     * Built lazily by initStyleMap on first use by styleName or styleValue.
     */
    private HashMap<String, Integer> styleMap;
    /**
     * Counts labeled paragraphs seen since the last label element, so only the first paragraph
     * after a label receives that label.
     */
    private int labelIndex;
    private int baseLine;
    /**
     * Selects response-model mode; false unless the five-argument constructor sets it.
     */
    private boolean useResponseModel;
    private ResponseModel responseModel;

    
    /**
     * Only the base-class constructor runs, so the fields declared here keep their defaults, such
     * as listStyle 1 and useResponseModel false.
     */
    public BlockChoiceData(BlockChoiceData blockChoiceData) throws Exception 
    {
        super(blockChoiceData);
    }

    /**
     * Leaves every field at its default; no parent is set and nothing is parsed.
     */
    protected BlockChoiceData()
    {
    }
    
    /**
     * The parent is set before parsing so it is already linked while child objects are built with
     * this as owner; useResponseModel stays false, so every child uses the "itemresponsemodel"
     * path.
     */
    public BlockChoiceData(XmlInstructionBase xmlInstructionBase, ItemNode itemNode, ItemNode modelNode) throws IOException, Exception
    {
        this.setParent(xmlInstructionBase);
        updateData(itemNode, modelNode);
        this.setInstructionTask(1141);
    }


    /**
     * responseModel and useResponseModel must be assigned before updateData, because its branches
     * read both.
     */
    public BlockChoiceData(XmlInstructionBase xmlInstructionBase, ItemNode itemNode, ItemNode modelNode, ResponseModel svgResponseModels, boolean useRM) throws IOException, Exception
    {
        this.setParent(xmlInstructionBase);
        this.responseModel = svgResponseModels;
        useResponseModel = useRM;
        updateData(itemNode, modelNode);
        this.setInstructionTask(1141);
    }
    
    /**
     * Walks the item node's attributes, then its children, dispatching on tag type; unknown tags
     * are skipped, and children are added in document order.
     */
    public void updateData(ItemNode itemNode, ItemNode modelNode) throws IOException, Exception
    {
        // Saves the item cursor, which the child walk moves; the matching popState at the end
        // restores it for the caller.
        itemNode.pushState();
        boolean isMore;
        itemNode.setItemAttrib();
        // Only the bookmark string (2724) and the baseline (4012) are taken from the attributes;
        // all others are ignored.
        for(ItemAttribute itemAttribute = itemNode.getFirstAttribute(); itemAttribute != null; itemAttribute = itemNode.getNextAttribute())
        {
            switch(itemAttribute.getTagType())
            {
            case 2724: 
                this.setBookMarkString(itemAttribute.getStringValue());
                break;

            case 4012: 
                this.setBaseLine(itemAttribute.getIntValue());
            break;
            }
        }

        // The continue in case 2803 goes to setToNext just like break, so every child is visited
        // once.
        for(isMore = itemNode.setToChild(); isMore; isMore = itemNode.setToNext())
        {
            switch(itemNode.getTagType())
            {
            case 2104: 
                // Response-model mode: the list gets the last ordered list model whose style
                // equals its nCTLstyleType, since the loop never stops early. An empty vector
                // throws. A null responseModel adds the list with no instruction model.
                if (!useResponseModel) {
                    modelNode.pushState();
                    String tagitemRM = "itemresponsemodel";
                    modelNode.setCurrentTag(tagitemRM);
                    this.addItemData(new ListData(this, itemNode, modelNode, true, tagitemRM));
                    modelNode.popState();
                } else {
                    ListData thisListData = new ListData(this, itemNode, modelNode, 0);
    	            Vector orderedListModels = null;
    	            if(responseModel != null){
    	            	orderedListModels = responseModel.getOrderedListModels();
                        if(orderedListModels.size() > 0)
                        {
                        	for(int count = 0; count < orderedListModels.size(); count++){
    	            			if( ((ListModel) orderedListModels.get(count)).getStyle() == thisListData.getnCTLstyleType() ){
    	            				thisListData.setInstructModel((ListModel) orderedListModels.get(count));
    	                    	}
    	    	            }
    	            	} else {
	    	        		throw new Exception("Set Member Missing Required Tag in Response Model: orderedlistmodel");
	    	            }
	    	        }
                    this.addItemData(thisListData);
                }
                break;

            case 2105: 
                // Same as the ordered case, but with the unordered models and false passed to
                // ListData.
                if (!useResponseModel) {
                    modelNode.pushState();
                    String tagitemRM = "itemresponsemodel";
                    modelNode.setCurrentTag(tagitemRM);
                    this.addItemData(new ListData(this, itemNode, modelNode, false, tagitemRM));
                    modelNode.popState();
                } else {
                    ListData thisListData = new ListData(this, itemNode, modelNode, 0);
    	            Vector unorderedListModels = null;
    	            if(responseModel != null){
    	            	unorderedListModels = responseModel.getUnorderedListModels();
                        if(unorderedListModels.size() > 0)
                        {
                        	for(int count = 0; count < unorderedListModels.size(); count++){
    	            			if( ((ListModel) unorderedListModels.get(count)).getStyle() == thisListData.getnCTLstyleType() ){
    	            				thisListData.setInstructModel((ListModel) unorderedListModels.get(count));
    	                    	}
    	    	            }
    	            	} else {
	    	        		throw new Exception("Set Member Missing Required Tag in Response Model: unorderedlistmodel");
	    	            }
	    	        }
                    this.addItemData(thisListData);
                }
                break;
                
            case 2403: 
                // The sound script is stored as untimed multimedia and flags the block as
                // multimedia; it is not added as item data.
                setUntimedMultimedia(addSoundScript(this, itemNode, modelNode, false));
                setIsMultiMedia(true);
                break;

            case 2159: 
                if (!useResponseModel) {
                    StandAloneImage thisImageData = new StandAloneImage(this, itemNode, modelNode);
                    this.addItemData(thisImageData);
                } else {
                    // The image's graphic data is read, given the standalone graphic model when
                    // one exists, then stored back before the image is added.
                    StandAloneImage thisImageData = new StandAloneImage(this, itemNode, modelNode);
                    GraphicData gd = null;
                    gd = thisImageData.getGraphicData();
                    if(responseModel != null){
                    	if(responseModel.getStandAloneGraphicModel() != null){
                    		gd.setInstructModel(responseModel.getStandAloneGraphicModel());
                    	}
    	            }
    	            thisImageData.setGraphicData(gd);
                    this.addItemData(thisImageData);
                }
                break;

            case 2461: 
                // Labeled lists are built by addLabeledList. The model cursor is saved and
                // restored here as well as inside that method.
                if (!useResponseModel) {
                    modelNode.pushState();
                    String tagitemRM = "itemresponsemodel";
                    modelNode.setCurrentTag(tagitemRM);
                    addLabeledList(itemNode, modelNode, null);
                    modelNode.popState();
                } else {
                	modelNode.pushState();
                	// With response-model mode but a null responseModel, the labeled list child is
                	// dropped entirely.
                	if(responseModel != null){
                    	addLabeledList(itemNode, modelNode, responseModel.getLabeledListModels());
                    }
                    modelNode.popState();
                    
                }
            break;

            case 2737: 
                if (!useResponseModel) {
                    modelNode.pushState();
                    String tagitemRM = "itemresponsemodel";
                    modelNode.setCurrentTag(tagitemRM);
                    PoetryData pr = new PoetryData(this, itemNode, modelNode);
                    this.addItemData(pr);
                    modelNode.popState();
                } else {
    	            // With a null responseModel the poetry child is dropped. An empty poetry model
    	            // list throws, and otherwise the whole list is passed on for PoetryData to
    	            // choose from.
    	            if(responseModel != null){
                    	Vector poetryModels = null;
    	            	poetryModels = responseModel.getPoetryModels();
                        if(poetryModels.size() > 0)
                        {      
                        	PoetryData poetryData = new PoetryData(this, itemNode, modelNode, poetryModels, useResponseModel);
    	                    this.addItemData( poetryData);
                        } else {
	                		throw new Exception("Set Member Missing Required Tag in Response Model: poetrymodel");
    	                }
    	            }
                }
            break;

            case 2743: 
                if (!useResponseModel) {
                    modelNode.pushState();
                    String tagitemRM = "itemresponsemodel";
                    modelNode.setCurrentTag(tagitemRM);
                    // Prefers an itemparagraphmodel under the current model node and falls back to
                    // the default paragraph model when none is found.
                    if(!modelNode.setCurrentTag("itemparagraphmodel", modelNode.getCurrentNode())){
                        modelNode.setCurrentTag("itemdefaultparagraphmodel");
                    }
                    this.addItemData(new ParagraphData(this, itemNode, modelNode));
                    modelNode.popState();
                } else {
                	// The default paragraph tag is selected only when no paragraph model is
                	// available. No pushState/popState surrounds this, so the model cursor stays
                	// moved for later siblings.
                	if(responseModel != null){
                		if(responseModel.getParagraphModel() == null){
                			modelNode.setCurrentTag("itemdefaultparagraphmodel");
                		}
        			} else {
        				modelNode.setCurrentTag("itemdefaultparagraphmodel");
    	            }
                    ParagraphData paragraphData = new ParagraphData(this, itemNode, modelNode);
    	            if(responseModel != null){
                		if(responseModel.getParagraphModel() != null){
                			paragraphData.setInstructModel(responseModel.getParagraphModel());
                		}
                	} 
                    this.addItemData(paragraphData);
                }
                break;


            case 2292: 
            	if (!useResponseModel) {
                    modelNode.pushState();
                    String tagitemRM = "itemresponsemodel";
                    modelNode.setCurrentTag(tagitemRM);
                    TableCodeGrid thisTableData = new TableCodeGrid(this, itemNode, modelNode);
                    this.addItemData(thisTableData);
                    modelNode.popState();
        		} else {
        			// Each code model is compared by its nFMTStyleType with the table's
        			// nCTLstyleType, and the last match wins. An empty list throws, and with a
        			// null responseModel the table is never added.
        			TableCodeGrid thisTableData = new TableCodeGrid(this, itemNode, modelNode);
        			Vector codeModels;
        			codeModels = null;
        			if(responseModel != null){
        				codeModels = responseModel.getCodeModels();
        				if(codeModels.size() > 0)
                        {                                        
                        	for(int count = 0; count < codeModels.size(); count++){
    	            			if( ((CodeModel) codeModels.get(count)).getnFMTStyleType() == thisTableData.getnCTLstyleType() ){
    	            				thisTableData.setInstructModel((CodeModel) codeModels.get(count));
    	                    	}
    	    	            }
    	    	            this.addItemData(thisTableData);
                        } else {
                    		throw new Exception("Set Member Missing Required Tag in Response Model: standalonecodemodel");
    	                }
    	            }
        		}
            	break;

            case 5001: 
                // Table wrappers use the "itemresponsemodel" path in both modes.
                modelNode.pushState();
                modelNode.setCurrentTag("itemresponsemodel");
                TableWrapper thisTableData = new TableWrapper(this, itemNode, modelNode);
                this.addItemData(thisTableData);
                modelNode.popState();
                break;

            case 2803: 
                // Only the videographic data is added, not the VideoMediaSWFData object itself.
                VideoMediaSWFData videoMediaData = new VideoMediaSWFData(this, itemNode, modelNode);
                addItemData(videoMediaData.getVideographicData());
                continue;
            }
        }

        itemNode.popState();
    }

    /**
     * Builds one labeled list from a list element: it validates its style, creates the ListData,
     * then adds headers and labeled paragraphs before attaching the list to this block.
     */
    private void addLabeledList(ItemNode paragraphNode, ItemNode modelNode, Vector labeledListModels) throws Exception, IOException
    {
        modelNode.pushState();
        // When no labeledlistmodel is found, only non-response-model mode throws; response-model
        // mode continues with the cursor where it was.
        if(!modelNode.setCurrentTag("labeledlistmodel", modelNode.getCurrentNode())){
        	if(!useResponseModel){
               throw new Exception("Tag not found: labeledlistmodel");
            }
        }
        checkListStyles(paragraphNode, modelNode);
        // The list model is read from wherever the model cursor now sits, so it must come after
        // the tag lookup and the style check.
        ListData ld = new ListData(this, new ListModel(modelNode, getItemDataManager()));
        if(useResponseModel){
        	// As with the other lists, the last labeled list model with a matching style wins, and
        	// an empty vector throws.
        	if(labeledListModels.size() > 0)
            {                            
            	for(int count = 0; count < labeledListModels.size(); count++){
	            	if( ((ListModel) labeledListModels.get(count)).getStyle() == ld.getnCTLstyleType() ){
	            		ld.setInstructModel((ListModel) labeledListModels.get(count));
	            	}
	            }
            } else {
        		throw new Exception("Set Member Missing Required Tag in Response Model: labeledlistmodel");
            }
        }
        LabelData labelData = null;
        // labelData stays null until a label element (2133) is seen; until then paragraphs use
        // this default built from the model node.
        LabelData defaultLabelData = new LabelData(this, modelNode);
        paragraphNode.pushState();
        boolean isNext;
        for(isNext = paragraphNode.setToChild(); isNext; isNext = paragraphNode.setToNext()){
            switch(paragraphNode.getTagType()){
	            case 2072:
	            	if(!useResponseModel){
		                modelNode.pushState();
		                if(!modelNode.setCurrentTag("listheadermodel")){
		                    modelNode.setCurrentTag("itemdefaultparagraphmodel");
		                }
		                ld.addItemData(new ParagraphData(this, paragraphNode, modelNode));
		                modelNode.popState();
	            	} else {
	            		modelNode.pushState();
	            		// The caller only reaches here in response-model mode with a non-null
	            		// responseModel. A missing header model falls back to the default
	            		// paragraph tag, and setInstructModel may then receive null.
	            		if(responseModel.getListHeaderModel() == null){
	                		modelNode.setCurrentTag("itemdefaultparagraphmodel");
	            		}
		                ParagraphData listHeader = new ParagraphData(this, paragraphNode, modelNode);
		                listHeader.setInstructModel(responseModel.getListHeaderModel());
		                ld.addItemData(listHeader);
		                modelNode.popState();
		            }
	                break;

	            case 2133:
	            	// Example: children label, paragraph, paragraph give the first paragraph the
	            	// parsed label (index 0) and the second the default (index 1); a further label
	            	// resets the index to 0.
	            	labelIndex = 0;
	            	labelData = new LabelData(this, paragraphNode, modelNode);
	            	break;
	
	            case 2419:
	            	LabeledParagraph labeledParagraph = new LabeledParagraph(this, paragraphNode, modelNode);
	            	if(labelData != null && labelIndex == 0){
	                    labeledParagraph.setLabelData(labelData);
	                } else {
	                    labeledParagraph.setLabelData(defaultLabelData);
	                }
	                ld.addItemData(labeledParagraph);
	                labelIndex++;
	                break;
            }
        }
        // The list is attached only after all its children are added, then both cursors are
        // restored in reverse order of saving.
        addItemData(ld);
        paragraphNode.popState();
        modelNode.popState();
    }

	/**
	 * Reads the style attribute (2249) and, when the model node sits on tag 3440, checks that a
	 * labeledlistmodel with the same style exists under the parent's current node, throwing if
	 * not.
	 */
	public void checkListStyles(ItemNode paragraphNode, ItemNode modelNode) throws Exception{
		listStyle = 1;
        paragraphNode.setItemAttrib();
        for(ItemAttribute itemAttribute = paragraphNode.getFirstAttribute(); itemAttribute != null; itemAttribute = paragraphNode.getNextAttribute()){
        	switch(itemAttribute.getTagType())
            {
            case 2249: 
                // Example: "2b" maps to 6, and styleName(6) gives back "2b" for the check below;
                // "9" is not a key, so the attribute's integer value is used and becomes "9".
                listStyle = styleValue(itemAttribute);
                break;
            }
        }
        // A style of 0 skips all checks.
        if(listStyle != 0){
        	String styleStr = styleName(listStyle);
        	if(styleStr.length() > 0){
	        	if(modelNode.getTagType() == 3440)
	            {
	                if(!modelNode.setCurrentLabeledListProseStyleTag("labeledlistmodel", modelNode.getParentNode().getCurrentNode(), styleStr)){
	                    throw new Exception("Labeled List styles do not match");
	                }
	            }
	        } else {
	        	throw new Exception("Style attribute is missing");
	        }
	    }
	}
        
    // Maps a numeric list style back to its attribute name, or to the number as text if unknown.
    private String styleName(int oldStyle)
    {
        // Lazy initialisation shared with styleValue.
        if(styleMap == null){
            initStyleMap();
        }
        String newStyle = null;
        boolean found = false;
        // Map values are distinct, so at most one key matches even though the loop does not stop
        // early.
        Object styleMapEntries[] = styleMap.keySet().toArray();
        for(int i = 0; i < styleMapEntries.length; i++)
        {
            String styleMapEntry = styleMapEntries[i].toString();
            if(styleMap.get(styleMapEntry).intValue() != oldStyle){
                continue;
            }
            newStyle = styleMapEntry;
            found = true;
        }

        if(!found){
            newStyle = Integer.toString(oldStyle);
        }
        return newStyle;
    }

    private void initStyleMap()
    {
        // Eight entries: "1" to "4" map to 1 to 4, and "1b" to "4b" map to 5 to 8.
        styleMap = new HashMap(8);
        styleMap.put("1", new Integer(1));
        styleMap.put("2", new Integer(2));
        styleMap.put("3", new Integer(3));
        styleMap.put("4", new Integer(4));
        styleMap.put("1b", new Integer(5));
        styleMap.put("2b", new Integer(6));
        styleMap.put("3b", new Integer(7));
        styleMap.put("4b", new Integer(8));
    }

    private int styleValue(ItemAttribute listAttr)
        throws Exception
    {
        if(styleMap == null){
            initStyleMap();
        }
        int list_style = -1;
        // The text form is tried first, so "3b" gives 7; text that is not a key falls back to the
        // attribute's integer value.
        String style_str = listAttr.getStringValue();

        if(styleMap.get(style_str) == null){
            list_style = listAttr.getIntValue();
        } else {
            list_style = styleMap.get(style_str).intValue();
        }
        return list_style;
    }

    public ItemFont getItemFont()
    {
        // A font set here wins; otherwise the base class decides.
        if(itemFont != null){
            return itemFont;
        } else {
            return super.getItemFont();
        }
    }

    public Color getForeColor()
    {
        if(foreColor != null){
            return foreColor;
        } else {
            return super.getForeColor();
        }
    }

    public Color getBackColor()
    {
        if(backColor != null){
            return backColor;
        } else {
            return super.getBackColor();
        }
    }

    public void setItemFont(ItemFont f)
    {
        itemFont = f;
    }

    public void setForeColor(Color color)
    {
        foreColor = color;
    }

    public void setBackColor(Color color)
    {
        backColor = color;
    }

    public void reset()
    {
        // Clears only the overrides, so the getters defer to the base class again; baseLine and
        // listStyle are kept.
        itemFont = null;
        backColor = null;
        foreColor = null;
    }

    public int getBaseLine()
    {
        return baseLine;
    }

    public void setBaseLine(int i)
    {
        // Filled from attribute 4012 during updateData.
        baseLine = i;
    }
    
}
