/*
 * Builds one answer choice of a choice list from a parsed item node. It first reads a bookmark
 * attribute, then walks the node's children and turns each recognised tag into a data object
 * appended through addItemData, in document order. Plain text, styled text, inline code, images,
 * variables, math, placeholders, emphasis and voice instructions each have their own handler.
 * Several handlers re-enter the same ItemNode cursor and so bracket their walk with pushState and
 * popState. Placeholder and text-style settings are parsed into fields that the next object built
 * reads, and the handlers reset most of them before parsing. Font and colour overrides set on the
 * choice win over the inherited ones until reset clears them.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.SayAsElement;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class Choice extends XmlInstructionBase
{
	/**
	 * Overrides for font and colours: when one is null its getter falls back to the base class
	 * value, and reset sets all three back to null.
	 */
	private ItemFont itemFont;
	private Color foreColor;
	private Color backColor;
	/**
	 * Filled by updateSpaceAttributes and read right after it to build a PlaceholderData; the type
	 * starts at this default and is set back to it for each placeholder.
	 */
	private int placeholderWidth;
	private int placeholderType = 0x4269;
	private boolean placeholderRequired;
	/**
	 * Style state for updateTextStyle: underline, shaded, styleLevel and faceName are cleared at
	 * each call, while the three inherit flags change only when a matching attribute is seen, so
	 * they carry over from one styled span to the next.
	 */
	private boolean underline;
	private int styleLevel;
	private boolean inheritBold = true;
	private boolean inheritItalic = true;
	private boolean inheritFace = true;
	private boolean shaded;
	private String faceName;
	
	/**
	 * Copies only what the base copy constructor copies; the override and style fields start at
	 * their declared values.
	 */
	public Choice(Choice choice) throws Exception
	{
		super(choice);
	}

	protected Choice()
	{
		
	}
	
	/**
	 * The parent is set before updateData so that the child objects built during parsing already
	 * see a parented choice; the task is set only after parsing.
	 */
	public Choice(XmlInstructionBase parent, ItemNode itemNode, ItemNode itemTree) throws IOException, Exception
	{
		this.setParent(parent);
		this.updateData(itemNode, itemTree);
		this.setInstructionTask(1018);
	}
	
	/**
	 * Saves the cursor, selects the node's attributes, then visits each child in order; the final
	 * popState returns the cursor to where the caller left it, so the caller's own sibling walk
	 * resumes correctly. Tags with no case are skipped without error. The voiceData local holds
	 * the most recent voice instruction built by the emphasis or break cases and is passed to
	 * updateVoiceGender.
	 */
	public void updateData(ItemNode itemNode, ItemNode itemTree) throws IOException, Exception
	{
		TextData textData = null;
		XmlVoiceInstructionBase voiceData = null;
    	
    	itemNode.pushState();
    	itemNode.setItemAttrib();
    	
    	
    	// Only the bookmark attribute is read here; if it appears more than once, the last value
    	// is kept.
    	ItemAttribute itemAttrib = itemNode.getFirstAttribute();
      	while (itemAttrib != null)
      	{
      		switch (itemAttrib.getTagType())
      		{
      			case 2724:
      			{
      				setBookMarkString(itemAttrib.getStringValue());
      				break;
      			}	
      		}
      		itemAttrib = itemNode.getNextAttribute();
      	}
      	
      	// When the node has no children the loop body never runs and nothing is added.
      	boolean result = itemNode.setToChild();//Nodes to the Choice node
    	while (result)
    	{
    		switch (itemNode.getTagType())
    		{
    			// These four tags share the mixed-content handler.
    			case 2150:
    			case 2159:
    			case 2168:
    			case 2169:
    			{
    				updateMixedDataContent(itemNode, itemTree);
    				break;
    			}
    			case 2199: //code samples
    			{
    				updateInlineCodeData(this, itemNode, itemTree);
    				break;
    			}
    			case 4003: //contains the actual text.
    			{
    				TextData data = new TextData(this,itemNode, itemTree);
    				addItemData(data);
    				break;
    			}
                case 2689: 
                {
                	// The attributes must be parsed first, because the PlaceholderData below is
                	// built from the fields they set; for example, a width attribute of 5 and a
                	// required value of 4004 give a required placeholder of width 5 with the
                	// default type.
                	this.updateSpaceAttributes(itemNode);
                	addItemData(new PlaceholderData(this,1113,
                            placeholderType, placeholderWidth,
                            placeholderRequired));
                    break;
                }	
                case 2417: 
    			{
    				FocusReferenceData data = new FocusReferenceData(this, itemNode, itemTree); 	    			
    				addItemData(data);
    				break;
    			}	
                case 2333:
    			{
    				addItemData(new ReferencedTerm(this, itemNode, itemTree));
    				break;
    			}	
                case 2276:
                case 2277:
                case 2278:
                case 2279:
                case 2280:
                case 2671:
    			{
    				updateEmphasisType(itemNode, itemTree);
    				break;
    			}
                case 2745:
                {
                	updateTextStyle(itemNode, itemTree);
                	break;
                }
                case 2806:
                {
                	addItemData(new FormattedLineBreakData(this,itemNode, null));
                	break;
                }
                case 2196:
                {
                	updateInlineImage(itemNode, itemTree);
                	break;
                }
                case 2198: 
    			{
    				updateInlineVariable(itemNode, itemTree);
    				break;
    			}
                case 2197:
    			{
    				MathMLData data = new MathMLData(this, itemNode, null, false);    			
    				addItemData(data);
    				break;
    			}
                case 2463: 
    			{
    				updateTextDataAttributes(itemNode,textData);
    				break;
    			}
                // The two script tags use the same handler and differ only in the instruction task
                // passed, 1037 or 1038.
                case 4019: 
    			{
    				updateScriptData(1037, itemNode, itemTree); 	    			
    				break;
    			}
                case 4020: 
    			{
    				updateScriptData(1038, itemNode, itemTree); 	    			
    				break;
    			}
                case 2706:
                {
                	voiceData = new XmlVoiceInstructionBase(this, 1117);
                	voiceData.updateVoiceEmphasisData(itemNode);
                	addItemData(voiceData);
                	break;
                }
                case 2698:
                {
                	updateVoiceGender(itemNode, voiceData);
                	break;
                }
                case 2704: 
    			{
    				addItemData(new SayAsElement(1116, this, itemNode));
    				break;
    			}
                case 2712: 
    			{
            		voiceData = new XmlVoiceInstructionBase(this,1118);
            		voiceData.updateBreakTimeAttributes(itemNode);
            		addItemData(voiceData);
    				break;
    			}
                case 2418:
                {
                	// Only say-as, emphasis and text children are handled inside this wrapper; the
                	// nested push and pop put the cursor back on the wrapper node, so the outer
                	// setToNext moves on to its sibling.
                	itemNode.pushState();
                	boolean childResult = itemNode.setToChild();
                	while (childResult)
                	{
                		switch (itemNode.getTagType())
                		{
                			case 2704:
                			{
                				addItemData(new SayAsElement(1116, this, itemNode));
                				break;
                			}
                			case 2706:
                			{
                				voiceData = new XmlVoiceInstructionBase(this, 1117);
                				voiceData.updateVoiceEmphasisData(itemNode);
                				addItemData(voiceData);
                				break;
                			}
                			case 4003:
                			{
                				addItemData(new TextData(this, itemNode, itemTree));
                				break;
                			}
                		}
                		childResult = itemNode.setToNext();
                	}
                	itemNode.popState();
                	break;
                }
                case 2753:
                {
                	// text drawn in its own background colour so that it stays invisible
                	itemNode.pushState();
                	// Any child tag other than text inside this wrapper is dropped.
                	boolean childResult = itemNode.setToChild();
                	while (childResult)
                	{
                		switch (itemNode.getTagType())
                		{
                			case 4003:
                			{
                				TextData data = new TextData(this, itemNode, itemTree);
                				data.setForeColor(data.getBackColor());
                				addItemData(data);
                				break;
                			}
                		}
                		childResult = itemNode.setToNext();
                	}
                	itemNode.popState();
                	break;
                }
                case 4046:
                {
                	// Unlike the next case, the emphasis here is parsed with the extra false
                	// argument, and the placeholder is added only before it.
                	addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
                	updateEmphasisType(itemNode, itemTree, false);
                	break;
                }
                case 4078:
                {
                	// the same placeholder surrounds the emphasised content
                	PlaceholderData placeholder = new PlaceholderData(this, 1113, 17006, 0, true);
                	// The one PlaceholderData instance is added at both positions, so any later
                	// change to it shows at each.
                	addItemData(placeholder);
                	updateEmphasisType(itemNode, itemTree);
                	addItemData(placeholder);
                	break;
                }
    		}
    		result = itemNode.setToNext();
    	}
    	
    	itemNode.popState();
	}
	
	/**
	 * Walks the children of a code-sample node while space separators on the node cursor are
	 * switched off, then switches them back on rather than to their earlier setting; both cursors
	 * are saved and restored around the walk.
	 */
	private void updateInlineCodeData(Choice parent, ItemNode mainItemTree, ItemNode itemTree) throws Exception
	{
		itemTree.pushState();
    	mainItemTree.pushState();
		
		mainItemTree.ignoreSpaceSeperator(false);
		
		boolean result = mainItemTree.setToChild();
    	while (result)
    	{
    		switch (mainItemTree.getTagType())
    		{
    			case 2196:
                {
                	updateInlineImage(mainItemTree, itemTree);
                	break;
                }
                case 2745:
                {
                	updateTextStyle(mainItemTree, itemTree);
                	break;
                }	
    			case 4003:
    			{
    				// Each text child needs the inlinecodemodel tag on the model tree, and its
    				// TextModel is attached to the text; without the tag the whole update stops
    				// with an exception.
    				if ( itemTree.setCurrentTag("inlinecodemodel"))
    				{	
    					TextModel model = new TextModel(itemTree);
    					TextData textData = new TextData(parent, mainItemTree, itemTree);
    					textData.setInstructModel(model);
    					addItemData(textData);
    				}
    				else
    				{
    					throw new Exception(" Node Not Found inlinecodemodel");
    				}
    				break;
    			}
                	
    		}	
    		result = mainItemTree.setToNext();
    	}
    	
    	mainItemTree.ignoreSpaceSeperator(true);
    	
    	mainItemTree.popState();
    	itemTree.popState();
	}
	
	/**
	 * Adds separator or ending text taken from the display model when the type attribute calls for
	 * it, then adds an explanatory voice text for each matching child.
	 */
	private void updateTextDataAttributes(ItemNode itemTree, TextData textData) throws IOException, Exception
	{
		TextData data = null;
		boolean result;
		
		itemTree.setItemAttrib();
		ItemAttribute itemattrib = itemTree.getFirstAttribute();
    	while (itemattrib != null)
    	{
    		switch (itemattrib.getTagType())
    		{
    			case 4016:
    			{
    				switch (itemattrib.getValueTagType())
    				{
    					case 2464: // analogy
    					{
    						
    						// The text comes from the item display model reached through the data
    						// manager; a copy of its font is rebuilt with style 1 at the same name
    						// and size and set as the special font.
    						data = new TextData(this, getItemDataManager().getInfoModel().getItemDisplayModel().getAnalogyTermSeparator());
    						ItemFont font = new ItemFont(data.getItemFont().getFontName(),1,data.getItemFont().getSize());
    	                    data.setSpecialFont(font);
    	        			addItemData(data);
    	        			break;
    					}	
    					case 2466: // sentence completion
    					{
    						
    						data = new TextData(this,getItemDataManager().getInfoModel().getItemDisplayModel().getSentenceCompletionTermEnding());
    						ItemFont font = new ItemFont(data.getItemFont().getFontName(),1,data.getItemFont().getSize());
    				  	    data.setSpecialFont(font);
    	        			addItemData(data);
    	        			
    	        			break;
    					}
    				}
    				break;
    			}	
    		}	
    		itemattrib = itemTree.getNextAttribute();
    	}
    	
    	// Children are walked under a saved state so that the cursor ends back on this node.
    	itemTree.pushState();
    	result = itemTree.setToChild();
    	while (result)
    	{
    		
    		switch (itemTree.getTagType())
    		{
    			case 2714:
                {
                	addItemData(new XmlVoiceExplanatoryTextData(this,1119,itemTree));
                	break;
                }	
    		}	
    		result = itemTree.setToNext();
    	}
    	
    	itemTree.popState();
	}
	
	/**
	 * A temporary 1115 instruction is used only to parse the voice attributes and is never added.
	 * Its gender picks one of three marker instructions, 1125, 1126 or 1127, and any other gender
	 * adds nothing.
	 */
	private void updateVoiceGender(ItemNode itemTree, XmlVoiceInstructionBase voiceData) throws IOException, Exception
	{
		XmlVoiceInstructionBase instnBase = new XmlVoiceInstructionBase(this, 1115);
		instnBase.updateVoiceAttributes(itemTree);
		if (instnBase.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice )
		{
			addItemData(new XmlVoiceInstructionBase(this, 1125));
		}
		else if (instnBase.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice)
		{
			addItemData(new XmlVoiceInstructionBase(this, 1126));
		}
		else if (instnBase.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice)
		{
			addItemData(new XmlVoiceInstructionBase(this, 1127));
		}
	}

	/**
	 * This getter and the two colour getters below return the override field when it is set and
	 * otherwise defer to the base class, so reset restores the inherited look.
	 */
	@Override
	public ItemFont getItemFont()
	{
		if ( this.itemFont != null )
		{
			return this.itemFont;
		}
		else 
		{
			return super.getItemFont();
		}
	}

	@Override
	public Color getForeColor()
	{
		if ( this.foreColor != null )
		{
			return this.foreColor;
		}
		else 
		{
			return super.getForeColor();
		}		
	}

	@Override
	public Color getBackColor()
	{
		if ( this.backColor != null )
		{
			return this.backColor;
		}
		else 
		{
			return super.getBackColor();
		}		
	}
	
	public void setItemFont(ItemFont font)
	{
		this.itemFont = font;
	}

	public void setForeColor(Color color)
	{
		this.foreColor = color;
	}

	public void setBackColor(Color color)
	{
		this.backColor = color;
	}
	
	public void reset()
	{
		itemFont = null;
		backColor = null;
		foreColor = null;
	}
	
	@Override
	public void updateSpaceAttributes(ItemNode itemTree)
    {
		// The required flag, width and type are reset for each placeholder.
		this.placeholderRequired = false;
		this.placeholderWidth = 0;
		this.placeholderType = 0x4269;
		// Attributes are read in order, so a repeated attribute keeps its last value; the type
		// changes only when its value tag is 2692, and required is true only for 4004.
		itemTree.setItemAttrib();
    	ItemAttribute itemattrib = itemTree.getFirstAttribute();
    	while (itemattrib != null)
    	{
    		switch(itemattrib.getTagType())
    		{
                case 2690:
            	{
            	     this.placeholderWidth = itemattrib.getIntValue();
            	     break;
            	}
                case 2691:
            	{
            		if (itemattrib.getValueTagType() == 2692)
            		{
            			this.placeholderType = 17006;
            		}	
            		break;
            	}
                case 2694:
            	{
            		this.placeholderRequired = ( itemattrib.getValueTagType() == 4004 );
            		break;
            	}	
	        }	
	        itemattrib = itemTree.getNextAttribute();
        }
	}
	
	/**
	 * Parses the style attributes of a styled-text node, builds a TextData from the node's first
	 * child, and gives it a new TextModel whose font copy reflects those attributes. Italic 3155
	 * adds 2 to styleLevel and bold 3153 adds 1, so a span with both reaches level 3. When the
	 * matching inherit flag is false, italic is forced on at levels 2 and 3 and bold at levels 1
	 * and 3; when it is true, the font's own setting is copied.
	 */
	private void updateTextStyle(ItemNode itemTree, ItemNode originalItemTree) throws Exception
	{
    	underline = false;
    	shaded = false;
    	styleLevel = 0;
    	faceName = null;
    	ItemAttribute itemattrib = itemTree.getFirstAttribute();
    	while (itemattrib != null)
    	{
    		switch(itemattrib.getTagType())
    		{
    			case 2746:
            	{
            	     // Only the value underline, in any case, turns underlining on; other values
            	     // leave it off.
            	     if (!itemattrib.getStringValue().equalsIgnoreCase(""))
            	     {
            	    	 if ( itemattrib.getStringValue().equalsIgnoreCase( "underline"))
            	    	 {
            	    		 this.underline = true;
            	    	 }
            	     }
            	     break;
            	}	
                case 2747: // italic
            	{
            		switch ( itemattrib.getValueTagType())
            		{
            			case 3155:
            			{
            				styleLevel += 2;
            				inheritItalic = false;
            				break;
            			}
            			case 3444:
            			{
            				styleLevel += 0;
            				inheritItalic = false;
            				break;
            			}
            		}
            		// If the running level is still zero, the flag goes back to inheriting; a bold
            		// value seen earlier also keeps it from resetting, for example bold 3153 then
            		// italic 3444 leaves level 1 with italic not inherited and not forced.
            		if (styleLevel  == 0)
            		{
            			inheritItalic = true;
            		}
            		break;
            	}
                case 2748: // bold
            	{
            		switch (itemattrib.getValueTagType() )
            		{
            			case 3153:
            			{
            				styleLevel++;
            				inheritBold = false;
            				break;
            			}
            			case 3444:
            			{
            				styleLevel += 0;
            				inheritBold = false;
            				break;
            			}
            		}
            		if (styleLevel == 0)
            		{
            			inheritBold = true;
            		}
            		break;
            	}
                case 2810: // face
            	{
            		// Three face values map to fixed font names; any other value leaves faceName
            		// null and the inherit flag unchanged.
            		switch (itemattrib.getValueTagType())
            		{
            			case 2814:
            			{
            				faceName = "Times New Roman";
            				inheritFace = false;
            				break;
            			}
            			case 2813:
            			{
            				faceName = "Arial";
            				inheritFace = false;
            				break;
            			}
            			case 2812:
            			{
            				inheritFace = false;
            				faceName = "Courier";
            				break;
            			}
            		}
            		break;
            	}
                case 2811: // shade
            	{
            		if (itemattrib.getValueTagType() ==  4004)
            		{
            			shaded = true;
            		}
            		break;
            	}
	        }	
	        itemattrib = itemTree.getNextAttribute();
        }
    	
    	// The cursor moves to the first child for the TextData and is restored at the end.
    	itemTree.pushState();
    	itemTree.setToChild();
    	TextData data = new TextData(this,itemTree, originalItemTree);
    	TextModel craftedTextModel = new TextModel(originalItemTree); 
    	ItemFont craftedFont = new ItemFont(data.getItemFont().getFontName(),data.getItemFont().getStyle(),data.getItemFont().getSize());
    									
    	craftedTextModel.setItemFont(craftedFont);
    	   	
    	// A font with no name is marked to inherit its face, and the parsed faceName is then not
    	// applied; otherwise a parsed face replaces the name.
    	if (craftedTextModel.getItemFont().getFontName() == null )
    	{
    		craftedTextModel.getItemFont().setInheritFaceName(true);
    	}
    	else if ( faceName != null) 
    	{
    		craftedTextModel.getItemFont().setFontName(faceName);
    		craftedTextModel.getItemFont().setInheritFaceName(false);
    	}
    	
    	if (craftedTextModel.getItemFont().getSize() == -1)
    	{
    		craftedTextModel.getItemFont().setInheritSize(true);
    	}
    
    	if (inheritItalic == true)
    	{
    		craftedTextModel.getItemFont().setFontItalic(craftedFont.isItalic());
    	}
    	else if (styleLevel == 2 || styleLevel == 3)
    	{
    		craftedTextModel.getItemFont().setFontItalic(true); 
    	}
    	
    	if (inheritBold == true)
    	{
    		craftedTextModel.getItemFont().setFontBold(craftedFont.isBold());
    	}
    	else if (styleLevel ==  1 || styleLevel == 3)
    	{
    		craftedTextModel.getItemFont().setFontBold(true);
    	}
    	
    	// Underline and shading come only from this call's attributes, since both were cleared at
    	// the start.
    	if (underline == true)
    	{
    		craftedTextModel.setUnderLineModel(new UnderLineModel(13002));
    	}
    	
    	if (shaded == true)
    	{
    	   craftedTextModel.setBackColor(Color.LIGHT_GRAY);
    	}
    	data.setInstructModel(craftedTextModel);
    	addItemData(data);
    	itemTree.popState();
	}
	
}
