/*
 * A table grid choice cell, built from parsed item nodes, that holds a selection state, a numeric
 * ID, a key flag and text content. The parsing constructors set the parent and a
 * TableGridChoiceModel, and the three-argument one then calls updateData to read the cell's
 * attributes and voice text children. updateTextData walks the child nodes and hands each text,
 * emphasis, inline, script, placeholder or phrase node to its builder, which appends to the item
 * data. Colors, font and foreground fall back to the parent, while border, indicator and shape
 * come from the model, with fixed defaults when it is absent. Every spacing and margin override
 * returns zero or false.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;

/**
 * The Class GridChoiceCell.
 */
public class GridChoiceCell extends XmlInstructionBoxBase
{
	
	/** The selectability. */
	private int selectability = 11001;

	/** The numeric ID. */
	private int numericID;

	/** The key. */
	private boolean key;
	
	/** The underline. */
	private boolean underline;
	
	/** The style flags. */
	private int     styleFlags;
	
	/** The inherit bold. */
	private boolean inheritBold    = true;
    
    /** The inherit italic. */
    private boolean inheritItalic  = true;
    
    /** The inherit face. */
    private boolean inheritFace    = true;
    
    /** The light gray background. */
    private boolean lightGrayBackground;
    
    /** The face name. */
    private String  faceName;	
	
	/**
	 * Constructor.
	 */
	public GridChoiceCell()
	{
		super();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param prevObject the prev object
	 * 
	 * @throws Exception the exception
	 */
	public GridChoiceCell(GridChoiceCell prevObject) throws Exception
	{
		// Copies only selectability, numericID and key; the phrase style fields start again at
		// their declared defaults.
		super(prevObject);
		selectability = prevObject.selectability;
		numericID     = prevObject.numericID;
		key           = prevObject.key;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param parent the parent
	 * @param cur the cur
	 * 
	 * @throws Exception the exception
	 */
	public GridChoiceCell(XmlInstructionBase parent, ItemNode cur) throws Exception
	{
		// This constructor never calls updateData, so selectability stays 11001 and numericID and
		// key keep their defaults.
		setInstructionTask(1045);
		setParent(parent);
		// The cursor must be able to reach the tablegridchoicemodel tag, or construction fails
		// before any model is set.
		if(cur.setCurrentTag("tablegridchoicemodel") == false)
		{
			// Invalid XML grid choice data.
			throw new Exception("Missing Required Tag: tablegridchoicemodel");
		}
		setInstructModel(new TableGridChoiceModel(cur));
	}
	
	/**
	 * Constructor.
	 * 
	 * @param parent the parent
	 * @param nodeMan the node man
	 * @param cur the cur
	 * 
	 * @throws Exception the exception
	 */
	public GridChoiceCell(XmlInstructionBase parent, ItemNode    nodeMan, ItemNode cur) throws Exception
	{
		// Unlike the two-argument constructor, this one parses attributes and children through
		// updateData once the model is built.
		setInstructionTask(1043);
		setParent(parent);
		
		// The tag search is skipped when the cursor already sits on tag type 3505; because of
		// short-circuit evaluation, setCurrentTag only runs for other tag types.
		if(cur.getTagType() != 3505
				&& cur.setCurrentTag("tablegridchoicemodel") == false)
		{
			// Invalid XML grid choice data.
			throw new Exception("Missing Required Tag: tablegridchoicemodel");
		}
		setInstructModel(new TableGridChoiceModel(cur));
		// Runs after the model is set, so the model-reading getters already work while the
		// children are being added.
		updateData(nodeMan, cur);
	}
	
	/**
	 * Reads the cell's attributes from nodeMan, then adds a voice explanatory text item for each
	 * child of tag type 2714; the cur argument is not read here.
	 */
	public void updateData(ItemNode nodeMan, ItemNode cur) throws Exception
	{
		// setItemAttrib has to run before getFirstAttribute so that the attribute iteration starts
		// on this node.
		nodeMan.setItemAttrib();
		for(ItemAttribute s = nodeMan.getFirstAttribute(); s != null; s = nodeMan.getNextAttribute())
		{
			switch(s.getTagType())
			{
				case 2145:
					// Any value other than 4004 sets key to false, so an explicit attribute can
					// clear it.
					key = s.getValueTagType() == 4004;
					break;
				case 2304:
					numericID = s.getIntValue();
					break;
				case 2400:
					// Value tags outside the three listed leave selectability unchanged; for
					// example, 2401 gives 11002, while an unknown value keeps the default 11001.
					switch(s.getValueTagType())
					{
						case 2399:
							selectability = 11003;
							break;
						case 2401:
							selectability = 11002;
							break;
						case 4022:
							selectability = 11001;
							break;
					}
					break;
				// Attribute 4022 writes to the same selectability field as 2400, so whichever of
				// the two comes last wins.
				case 4022:
					switch(s.getValueTagType())
					{
						case 4004:
							selectability = 11001;
							break;
						case 4005:
							selectability = 11002;
							break;
					}
					break;
				case 2724:
					setBookMarkString(s.getStringValue());
					break;
			}
		}
		// pushState and the matching popState give the caller back nodeMan at the same position
		// after the child walk.
		nodeMan.pushState();
		boolean unmatchTagProcessed = nodeMan.setToChild();
		// When setToChild reports no children, the loop never runs and no item data is added.
		while(unmatchTagProcessed)
		{
			switch(nodeMan.getTagType())
			{
			   case 2714:
					addItemData(new XmlVoiceExplanatoryTextData(this,1119,nodeMan));
					break;	
			}
			unmatchTagProcessed = nodeMan.setToNext();
		}
		nodeMan.popState();
	}
	
	/**
	 * Walks the children of nodeMan in order and appends one or more items per recognised tag;
	 * unknown tags are skipped silently.
	 */
	public void updateTextData(ItemNode nodeMan, ItemNode cur) throws Exception
	{
		nodeMan.pushState();
		boolean unmatchTagProcessed = nodeMan.setToChild();
		while(unmatchTagProcessed)
		{
			switch(nodeMan.getTagType())
			{
				case 2276:
				case 2277:
				case 2278:
				case 2279:
				case 2280:
				case 2671:	
					updateEmphasisType(nodeMan,cur);
					break;				
				case 2196:
					updateInlineImage(nodeMan,cur);
					break;
				case 2198:
					updateInlineVariable(nodeMan,cur);
					break;
				case 2199:
					updateInlineCode(this,nodeMan,cur,false);
					break;
				case 4019:
					updateScriptData(1037,nodeMan,cur);
					break;
				case 4020:
					updateScriptData(1038,nodeMan,cur);
					break;				
				// updateSpaceAttributes must run first, because the placeholder is built from the
				// unit count, space size and break flag it sets.
				case 2689:									
					updateSpaceAttributes(nodeMan);									
					addItemData(new PlaceholderData(this,1113,getnUnits(),getNspaceSize(),isBrkspace()));
					break;
				case 2333:
					addItemData(new ReferencedTerm(this,nodeMan,cur));
					break;
				case 4003:
					addItemData(new TextData(this,nodeMan,cur));
					break;
					
				// A single placeholder is added before the emphasis content, and
				// updateEmphasisType is called with the extra false argument.
				case 4046:
					addItemData(new PlaceholderData(this,1113,
							17006,0,true));
					updateEmphasisType(nodeMan,cur,false);
					break;
				case 4078:
					// the placeholder surrounds the emphasized text on both sides
					PlaceholderData pldata = new PlaceholderData(this,1113,
							17006,0,true);
					// The same PlaceholderData instance is added twice, once before and once after
					// the emphasized content.
					addItemData(pldata);
					updateEmphasisType(nodeMan,cur);
					addItemData(pldata);
					break;
				case 2745:					
					addPhraseData(nodeMan, cur);
					break;
			}
			unmatchTagProcessed = nodeMan.setToNext();
		}
		nodeMan.popState();
	}
	
	/**
	 * Method getSelectability.
	 * 
	 * @return int
	 */
	public int getSelectability()
	{
		return selectability;
	}
	
	/**
	 * Method setSelectability.
	 * 
	 * @param selectability the selectability
	 */
	public void setSelectability(int selectability)
	{
		this.selectability = selectability;
	}
	
	/**
	 * Method isKey.
	 * 
	 * @return boolean
	 */
	public boolean isKey()
	{
		return this.key;
	}
	
	/**
	 * Method getNumericID.
	 * 
	 * @return int
	 */
	public int getNumericID() 
	{
		return numericID;
	}

	/**
	 * Method setNumericID.
	 * 
	 * @param numericID the numeric ID
	 */
	public void setNumericID(int numericID) 
	{
		this.numericID = numericID;
	}
	
	/* (non-Javadoc)
	 * @see org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#getHorizontalAlignmentType()
	 */
	@Override
	public int getHorizontalAlignmentType()
	{
		// Fixed at 6002 for every cell, whatever the model holds.
		return 6002;
	}
	
	/**
	 * Method getUnselectColor.
	 * 
	 * @return Color
	 */
	public Color getUnselectColor()
	{
		// The cast assumes the stored model is a TableGridChoiceModel, which the parsing
		// constructors set; with no model, the colors are null, the indicator type is -1, and
		// isEmpty and isOval are false.
		if(this.getInstructModel() != null)
		{
			return ((TableGridChoiceModel)this.getInstructModel()).getUnselectColor();
		}else{
			return null;
		}
	}
	
	/**
	 * Method getSelectColor.
	 * 
	 * @return Color
	 */
	public Color getSelectColor()
	{
		if(this.getInstructModel() != null)
		{
			return ((TableGridChoiceModel)this.getInstructModel()).getSelectColor();
		}else{
			return null;
		}
	}
	
	/**
	 * Method getIndicatorType.
	 * 
	 * @return int
	 */
	public int getIndicatorType()
	{
		if(this.getInstructModel() != null)
		{
			return ((TableGridChoiceModel)this.getInstructModel()).getIndicatorType();
		}else{
			return -1;
		}
	}
	
	/**
	 * Method isEmpty.
	 * 
	 * @return boolean
	 */
	public boolean isEmpty()
	{
		if(this.getInstructModel() != null)
		{
			return ((TableGridChoiceModel)this.getInstructModel()).isEmpty();
		}else{
			return false;
		}
	}
	
	/**
	 * Method isOval.
	 * 
	 * @return boolean
	 */
	public boolean isOval()
	{
		if(this.getInstructModel() != null)
		{
			return ((TableGridChoiceModel)this.getInstructModel()).isOval();
		}else{
			return false;
		}
	}

	@Override
	public Color getForeColor() 
	{		
		// The colors, transparency and font below all come from the parent, so a parent must be
		// set before any of them is called.
		return getParent().getForeColor();
	}

	@Override
	public Color getBackColor() 
	{		
		return getParent().getBackColor();
	}

	@Override
	public Color getForeColor(int condition)
	{
		return getParent().getForeColor(condition);
	}

	@Override
	public Color getBackColor(int condition) 
	{
		return getParent().getBackColor(condition);
	}
	@Override
	public boolean isBackColorTransparent() {
		return getParent().isBackColorTransparent();
	}

	@Override
	public ItemFont getItemFont() 
	{		
		return getParent().getItemFont();
	}
	
	@Override
	public Color getBorderColor()
	{
		// A border in the model supplies the color; otherwise the parent's foreground color is
		// used, giving a border that matches the text.
		if(getInstructModel() != null && ((TableGridChoiceModel)getInstructModel()).getBorder()!= null)
		{
			return ((TableGridChoiceModel)getInstructModel()).getBorder().getColor();
		}	
		return getParent().getForeColor();
	}
	
	@Override
	public int getBorderWidth()
	{
		if(getInstructModel() != null && ((TableGridChoiceModel)getInstructModel()).getBorder() != null)
		{
			return ((TableGridChoiceModel)getInstructModel()).getBorder().getWidth();
		}
		else
		{	
			// Without a model border the width defaults to 1 and the type, below, defaults to
			// 15001.
			return 1;
		}	
	}	

	@Override
	public int getBorderType()
	{
		if(getInstructModel() != null && ((TableGridChoiceModel)getInstructModel()).getBorder() != null)
		{
			return ((TableGridChoiceModel)getInstructModel()).getBorder().getBorderType();
		}
		else
		{	
			return 15001;
		}	
	}

	@Override
	public int getVerticalAlignmentType() 
	{	
		// Falls back to the parent's model when this cell has none. Only a BoxInstructModel can supply an
		// alignment; anything else gives 6005.
		InstructModel insModel = getInstructModel();
		if(insModel == null){
			insModel = this.getParent().getInstructModel();
		}
		
		if(insModel!= null && insModel instanceof BoxInstructModel){
			BoxModel boxModel = ((BoxInstructModel)insModel).getBoxModel();
			if(boxModel != null && boxModel.getVerticalAlignment() != null)
			{
				return boxModel.getVerticalAlignment().getAlignmentType();		
			}			
		}
		return 6005;
	}
	
	// Instruction box spacing methods
	@Override
	  public float getInnerTopSpacing() {		 
		// The spacing and margin overrides that follow give the cell no spacing or margins of its
		// own, whatever the base class computes.
		return 0; 
	  }
	 
	  /* (non-Javadoc)
	   * @see org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#getInnerBottomSpacing()
	   */
	  @Override
	  public float getInnerBottomSpacing() {		 
		  return 0; 
	  }

	  /* (non-Javadoc)
	   * @see org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#getRightMarginPoints()
	   */
	  @Override
	  public float getRightMarginPoints() {		 
		return 0; 
	  }

	  /* (non-Javadoc)
	   * @see org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#getLeftMarginPoints()
	   */
	  @Override
	  public float getLeftMarginPoints() {		 
		return 0; 
	  }

	  /* (non-Javadoc)
	   * @see org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#isInnerLineSpacing()
	   */
	  @Override
	  public boolean isInnerLineSpacing() {		 
		  return false;
	  }

	  /* (non-Javadoc)
	   * @see org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#isInnerPointSpacing()
	   */
	  @Override
	  public boolean isInnerPointSpacing() {		 		 
		return false;
	  }

	  /* (non-Javadoc)
	   * @see org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#isOuterPointSpacing()
	   */
	  @Override
	  public boolean isOuterPointSpacing() {		 		 
		return false;
	  }

	  /* (non-Javadoc)
	   * @see org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#isOuterLineSpacing()
	   */
	  @Override
	  public boolean isOuterLineSpacing() {		 		 
		return false;
	  }

	  /* (non-Javadoc)
	   * @see org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#getOuterTopSpacing()
	   */
	  @Override
	  public float getOuterTopSpacing() {		 
		return 0; 
	  }

	  /* (non-Javadoc)
	   * @see org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#getOuterBottomSpacing()
	   */
	  @Override
	  public float getOuterBottomSpacing() {		 
		return 0; 
	  }
	  /* (non-Javadoc)
	   * @see org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#getOuterHrzRightPointSpacing()
	   */
	  @Override
	  public int getOuterHrzRightPointSpacing() 
	  {			    
		  return 0;
	  } 
	  /* (non-Javadoc)
	   * @see org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#getOuterHrzLeftPointSpacing()
	   */
	  @Override
	  public int getOuterHrzLeftPointSpacing() 
	  { 
	   return 0; 
	  }  

		/**
		 * Method addPhraseData.
		 * 
		 * @param cur ItemNode
		 * @param aux ItemNode
		 * 
		 * @throws Exception
		 */
		private void addPhraseData(ItemNode cur, ItemNode aux) throws Exception {
			// Resets the phrase style fields for each phrase; inheritBold, inheritItalic and
			// inheritFace are not reset here and keep the values left by the previous phrase.
			underline = false;
     		lightGrayBackground = false;
     		styleFlags = 0;	     
     		faceName = null;
     		// Attribute order matters because styleFlags accumulates: italic 3155 adds 2 and bold
     		// 3153 adds 1, so both together give 3.
     		for(ItemAttribute s = cur.getFirstAttribute(); s != null; s = cur.getNextAttribute()){
     			switch(s.getTagType())
     			{
     				
     				case  2810:
     					switch(s.getValueTagType())
     					{	
     						case 2813:
     							faceName = "Arial";
     							inheritFace = false;
     							break;	
     						case 2814:
     							faceName = "Times New Roman";
     							inheritFace = false;
     							break;	
     						case 2812:
     							faceName = "Courier";
     							inheritFace = false;
     							break;	
     					}
     					
     					break;	
     				case  2747:
     					switch(s.getValueTagType()){
     					
     						case 3155:
     							// italic flag
     							styleFlags += 2;     							
     							inheritItalic = false;
     							break;	
     						case 3444:
     							styleFlags += 0;     							
     							inheritItalic = false;
     							break;	    						
     					
     					}
     					
     					// If value 3444 comes first, styleFlags is still 0 and inheritItalic goes
     					// back to true; after a bold 3153 it stays false, because styleFlags is
     					// already 1.
     					if(styleFlags == 0)
     					{
     						inheritItalic = true;
     						
     					}
     					
     					break;	
     				case  2748:
     					switch(s.getValueTagType()){
     					
     						case 3153:
     							// bold flag
     							styleFlags += 1;	     							
     							inheritBold = false;
     							break;	
     						case 3444:
     							styleFlags += 0;	     							
     							inheritBold = false;
     							break;	    						
     					
     					}
     					
     					// Same rule for bold: with italic 3155 processed earlier, styleFlags is 2,
     					// so a 3444 bold value leaves inheritBold false.
     					if(styleFlags == 0)
     					{
     						inheritBold = true;
     						
     					}
     					
     					break;	
     				case  2746:
     					// Only a value equal to "underline", ignoring case, turns underline on;
     					// any other string leaves it false.
     					if(!s.getStringValue().equalsIgnoreCase("")){ 
     						if(s.getStringValue().equalsIgnoreCase("underline")){
     							underline = true;
     						} 
     					}    					
     					
     					break;	
     					
     				case  2811:
     					if(s.getValueTagType() == 4004)
     					{
     						lightGrayBackground = true;  
     						     						 
     					}
     					break;						
     			}  
     			
     		}
     		// The cursor moves to the phrase's first child for TextData, and popState at the end
     		// moves it back for the caller's next setToNext.
     		cur.pushState();
     		cur.setToChild();
     		TextData txtdta = new TextData(this,cur,aux);
  			TextModel txtModel = new TextModel(aux);
  			
  			// A new ItemFont is built from the TextData font's name, style and size, so the
  			// overrides below change this copy rather than the TextData's font object.
  			ItemFont defFont = new ItemFont(txtdta.getItemFont().getFontName(),txtdta.getItemFont().getStyle(),txtdta.getItemFont().getSize());
  			txtModel.setItemFont(defFont);
     		// A phrase face name is applied only when the copied font already has a name; a null
     		// name marks the face as inherited and ignores faceName.
     		if(txtModel.getItemFont().getFontName() == null){
     			txtModel.getItemFont().setInheritFaceName(true);
     		}else{
     			if(faceName != null){
     				txtModel.getItemFont().setFontName(faceName);
     				txtModel.getItemFont().setInheritFaceName(false);     				
     			}	
       		}
     		
     		// A size of -1 marks the size as inherited.
     		if(txtModel.getItemFont().getSize() == -1){
     			txtModel.getItemFont().setInheritSize(true);
     		}
     		
     		if(inheritItalic){
     			txtModel.getItemFont().setFontItalic(defFont.isItalic());
     		}else
     		{
     			// Italic is forced on only for styleFlags 2 or 3; for example, bold alone gives 1,
     			// so italic keeps the copied font's setting.
     			if(styleFlags == 2 ||styleFlags == 3)
     			{
     				txtModel.getItemFont().setFontItalic(true);
     			}	
     		}
     		if(inheritBold){
     			txtModel.getItemFont().setFontBold(defFont.isBold());
     		}else
     		{
     			if(styleFlags == 1 ||styleFlags == 3)
     			{
     				txtModel.getItemFont().setFontBold(true);
     			}	
     		}
     		// Underline and the light gray background are added to the model only when the
     		// attributes above asked for them.
     		if(underline){
     			txtModel.setUnderLineModel(new UnderLineModel(13002));
     		}
     		if(lightGrayBackground)
     		{
     			txtModel.setBackColor(Color.LIGHT_GRAY);
     		}
     		// The built model is attached before the TextData is appended, so the item enters the
     		// list already styled.
     		txtdta.setInstructModel(txtModel);
     		addItemData(txtdta);
     		
     		cur.popState();
     	}	
		
	}
