/*
 * Builds and holds the display settings for an item from an ItemNode. Pane layout numbers come
 * from the node's attributes, and the font, colour, pane, paragraph, text, hyperlink-box and block
 * models come from its child tags. The ItemNode constructor runs updateData first. It then looks
 * up named tags for the focus, interactive, response, choice-list and zone models, passing the
 * response model the defaultParagraphModel that updateData set. Referenced terms, focus IDs and
 * interactive data start as empty lists that callers fill. Colour and font getters return null
 * when the model behind them was never read.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.util.Vector;

/**
 * This class holds display information about an item  which cuts accross
 * all item types.
 *
 */
public class ItemDisplayModel extends InstructModel
{
	/**
	 * Set by updateData from the value tag of attribute 3141 to one of seven template numbers;
	 * stays 0 if that attribute is absent or its value tag matches none of the seven cases.
	 */
	private int paneTemplate;
	private int paneSpaceWidth;
	private int topPercentage;
	private int leftPercentage;
	private ItemFont itemFont;
	private ColorModel foreColor;
	private ColorModel backColor;
	private PaneModel defaultPaneModel;
	private ParagraphModel defaultParagraphModel;
	private TextModel textModel;
	private TextModel referencedTermTextModel;
	private GraphicModel ayModel;
	private HyperlinkBoxModel glossaryBoxModel;
	private HyperlinkBoxModel footnoteBoxModel;
	private BlockModel atributionModel;
	private BlockModel titleModel;
	private BlockModel captionModel;
	private BlockModel explanatoryTextModel;
	private BlockModel mandatoryCreditLineModel;
	/**
	 * The three vectors are created empty here and handed out directly by their getters, so
	 * callers read and change the same lists this object holds.
	 */
	private Vector<ReferencedTerm> referencedTerms = new Vector<ReferencedTerm>();
	private Vector<String> focusIDs = new Vector<String>();
	private Vector<String> interactiveData = new Vector<String>();
	private TextModel timePlaceHolderModel;
	private TextModel   numberOfItemsPlaceholderModel;
	private FocusModel focusModel;
	private InteractiveModel interactiveModel;
	private String analogyStemEnding;
	private String analogyTermSeparator;
	private String sentenceCompletionTermEnding;
	private String antonymStemEnding;
	private TextModel rubyTextModel;
	/**
	 * Built from the "itemresponsemodel" tag with the default paragraph model that updateData read
	 * before it.
	 */
	private ResponseModel memResponseModel;

	 private ChoiceListModel setmemChoiceListModel;
	 private ZoneModel memZoneModel;
	 private ZoneLabelModel memZoneLabelModel;
	            
	/**
	 * Copies the four int settings and makes new font, colour, pane, paragraph, text, graphic,
	 * hyperlink-box, attribution and ruby models through their copy constructors. Title, caption,
	 * explanatory text, credit line, placeholders, focus, interactive, zone, choice-list and
	 * analogy fields are not assigned here, so they stay null. The three vectors start empty.
	 */
	public ItemDisplayModel(ItemDisplayModel idm)  throws Exception
	{
		super(idm);
		this.paneTemplate = idm.paneTemplate;
		this.paneSpaceWidth = idm.paneSpaceWidth;
		this.topPercentage = idm.topPercentage;
		this.leftPercentage = idm.leftPercentage;
		this.itemFont = new ItemFont(idm.itemFont);
		this.foreColor = new ColorModel(idm.foreColor);
		this.backColor = new ColorModel(idm.backColor);
		this.defaultPaneModel = new PaneModel(idm.defaultPaneModel);
		this.defaultParagraphModel = new ParagraphModel(idm.defaultParagraphModel);
		this.textModel = new TextModel(idm.textModel);
		this.referencedTermTextModel = new TextModel(idm.referencedTermTextModel);
		this.ayModel = new GraphicModel(idm.ayModel);
		this.glossaryBoxModel = new HyperlinkBoxModel(idm.glossaryBoxModel);
		this.footnoteBoxModel = new HyperlinkBoxModel(idm.footnoteBoxModel);
		this.atributionModel = new BlockModel(idm.atributionModel);
		this.rubyTextModel = new TextModel(idm.rubyTextModel);
	}

	public ItemDisplayModel(ItemNode in) throws Exception
	{
		// Must run before the tag lookups below, because the ResponseModel takes
		// defaultParagraphModel, which is only set while child tags are read here.
		updateData(in);

		// The pushState/popState pair brackets the setCurrentTag lookups, so the node state saved
		// here is restored before the constructor returns.
		in.pushState();
		if(in.setCurrentTag("focusmodel"))
		{
			focusModel = new FocusModel(in);
		}
		if(in.setCurrentTag("interactivemodel"))
		{
			interactiveModel = new InteractiveModel(in);
		}
		if(in.setCurrentTag("itemresponsemodel"))
		{
			memResponseModel= new ResponseModel(in,defaultParagraphModel);
		}
              if(in.setCurrentTag("choicelistmodel"))
                    {
                      setmemChoiceListModel = new ChoiceListModel(in);
                    }
                             
                 if(in.setCurrentTag("itemzoneresponsemodel"))
                   {
                      memZoneModel = new ZoneModel(in);
                   }
                  if(in.setCurrentTag("zonelabelmodel"))
                    {
                       memZoneLabelModel = new ZoneLabelModel(in);
                    }
                	   
                  if(in.setCurrentTag("zonelabelmodel"))
                    {
                        memZoneLabelModel = new ZoneLabelModel(in);
                    }
                             
                
		in.popState();
	}

	@Override
	public void updateData(ItemNode in) throws Exception
	{
		// setItemAttrib is called before getFirstAttribute so that the attribute loop walks this
		// node's attributes.
		in.setItemAttrib();
		for(ItemAttribute ia = in.getFirstAttribute() ; ia !=null; ia = in.getNextAttribute())
		{
			switch(ia.getTagType())
			{
			// pane template
			case 3141:
				// Maps each pane-template value tag to a template number, for example value tag
				// 3143 gives 12005 and 3148 gives 12003; any other value tag leaves paneTemplate
				// as it was.
				switch(ia.getValueTagType())
				{
				case 3142:
					setPaneTemplate(12001);
					break;
				case 3143:
					setPaneTemplate(12005);
					break;
				case 3144:
					setPaneTemplate(12004);
					break;
				case 3145:
					setPaneTemplate(12002);
					break;
				case 3146:
					setPaneTemplate(12007);
					break;
				case 3147:
					setPaneTemplate(12006);
					break;
				case 3148:

					setPaneTemplate(12003);
					break;
				}
				break;
			// These three tags take the attribute as an int. Any attribute tag not listed here
			// falls to default and is ignored.
			case 3140:
				setLeftPercentage(ia.getIntValue());
				break;
			case 3139:
				setTopPercentage(ia.getIntValue());
				break;
			case 3094:
				setPaneSpaceWidth(ia.getIntValue());
				break;
			default:
				break;
			};
		}


		// Walks the direct children between pushState and popState. When setToChild returns false
		// the loop body never runs and every child model keeps its prior value.
		in.pushState();
		for(boolean bl = in.setToChild(); bl ; bl = in.setToNext())
		{
			// Each recognised child tag replaces its field with a newly built model, so if a tag
			// appears twice the later child wins.
			switch(in.getTagType() )
			{
			case 3152:
				itemFont = new ItemFont(in);
				break;
			case 3101:
				foreColor = new ColorModel(in);
				break;
			case 3100:
				backColor = new ColorModel(in);
				break;
			case 3004:
				// The pane and paragraph defaults are built with a null second argument.
				defaultPaneModel = new PaneModel(in, null);
				break;
			case 3067:
				defaultParagraphModel = new ParagraphModel(in, null);
				break;
			case 3228:
				referencedTermTextModel = new TextModel(in);
				break;
			case 3273:
				glossaryBoxModel = new HyperlinkBoxModel(in);
				break;
			case 3274:
				footnoteBoxModel = new HyperlinkBoxModel(in);
				break;
			case 3276:
				atributionModel = new BlockModel(in);
				break;
			case 3277:
				titleModel = new BlockModel(in);
				break;
			case 3047:
				captionModel = new BlockModel(in);
				break;
			case 3280:
				explanatoryTextModel = new BlockModel(in);
				break;
			case 3278:
				mandatoryCreditLineModel = new BlockModel(in);
				break;
			case 3357:
			    timePlaceHolderModel = new TextModel(in);
			    break;
			case 3358:
			    numberOfItemsPlaceholderModel = new TextModel(in);
			    break;
			// analogy terminators
			case 3377:
				in.setItemAttrib();
				for(ItemAttribute ia = in.getFirstAttribute() ; ia !=null; ia = in.getNextAttribute())
				{
					switch(ia.getTagType())
					{
					case 3441:
						analogyStemEnding = new String(ia.getStringValue());
						break;
					case 3442:
						analogyTermSeparator = new String(ia.getStringValue());
						break;
					case 2467:
						sentenceCompletionTermEnding = new String(ia.getStringValue());
						break;
					case 3443:
						antonymStemEnding = new String(ia.getStringValue());
						break;
					default:
						break;
					}
				}
				break;
			case 3527:
				rubyTextModel = new TextModel(in);
				break;
			default:
				break;
			};
		}
		in.popState();
	}

	public TextModel getTimePlaceHolderModel()
    {
        return timePlaceHolderModel;
    }
	
	 public TextModel getNumberOfItemsPlaceholderModel()
	    {
	        return numberOfItemsPlaceholderModel;
	    }

    public TextModel getReferencedTermTextModel()
	{
		return referencedTermTextModel;
	}

	public void setReferencedTermTextModel(TextModel referencedTermTextModel)
	{
		this.referencedTermTextModel = referencedTermTextModel;
	}

	public ItemFont getItemFont()
	{
		// Falls back to DEFAULT_ITEM_FONT only when there is no font, or the font has neither a name
		// nor a language. A font with a language but no name is returned as it is.
		if(itemFont == null || (itemFont.getFontName() == null && (itemFont.getFontName() != null || itemFont.getFontLang() == null))) return DEFAULT_ITEM_FONT;
		return itemFont;
	}


	public int getPaneTemplate() {
		return paneTemplate;
	}


	public void setPaneTemplate(int paneTemplate) {
		this.paneTemplate = paneTemplate;
	}


	public int getLeftPercentage()
	{
		return leftPercentage;
	}

	public void setLeftPercentage(int leftPercentage)
	{
		this.leftPercentage = leftPercentage;
	}

	public int getTopPercentage()
	{
		return topPercentage;
	}

	public void setTopPercentage(int topPercentage)
	{
		this.topPercentage = topPercentage;
	}

	public void setPaneSpaceWidth(int paneSpaceWidth)
	{
		this.paneSpaceWidth = paneSpaceWidth;
	}

	public int getPaneSpaceWidth()
	{
		return paneSpaceWidth;
	}

	public ParagraphModel getDefaultParagraphModel()
	{
		return defaultParagraphModel;
	}

	public Color getForeColor()
	{
		// Returns null when no foreground colour child was read, otherwise the Color held by the
		// ColorModel.
		if(foreColor == null) return null;
		return foreColor.getColor();
	}

	public Color getBackColor()
	{
		if(backColor == null) return null;
		return backColor.getColor();
	}

	public TextModel getTextModel()
	{
		return textModel;
	}

	public HyperlinkBoxModel getGlossaryBoxModel()
	{
		return glossaryBoxModel;
	}

	public HyperlinkBoxModel getFootnoteBoxModel()
	{
		return footnoteBoxModel;
	}

	public BlockModel getAtributionModel()
	{
		return atributionModel;
	}
	public BlockModel getTitleModel()
	{
		return titleModel;
	}
	public BlockModel getCaptionModel()
	{
		return captionModel;
	}

	public BlockModel getExplanatoryTextModel()
	{
		return explanatoryTextModel;
	}

	public BlockModel getMandatoryCreditLineModel()
	{
		return mandatoryCreditLineModel;
	}

	public void addReferencedTerm(ReferencedTerm rt)
	{
		referencedTerms.add(rt);
	}
	public void removeAllFocusIDs()
	{
		focusIDs.removeAllElements();
	}
	public void addFocusID(String focusID)
	{
		focusIDs.add(focusID);
	}
    public void removeAllInteractiveData()
    {
        interactiveData.removeAllElements();
    }
    public void addInteractiveData(String tag)
    {
        interactiveData.add(tag);
    }
    /**
     * Gives tm to each referenced term whose itemRef equals matchTerm ignoring case, and sets null
     * on every other term. A null itemRef, or a null matchTerm, always clears the term. Example:
     * matchTerm "Alpha" with itemRefs "alpha", "beta" and null leaves tm, null, null.
     */
    public void updateReferencedTerms(String matchTerm, TextModel tm)
    {
        for(int i = 0;i < referencedTerms.size();i++)
        {
            String itemRef = referencedTerms.get(i).getItemRef();
            if(itemRef == null || matchTerm == null)
            {
                referencedTerms.get(i).setInstructModel(null);
                continue;
            }
            if(itemRef.equalsIgnoreCase(matchTerm))
            {
                referencedTerms.get(i).setInstructModel(tm);
                continue;
            } else
            {
                referencedTerms.get(i).setInstructModel(null);
            }
        }
    }
    /**
     * Sets tm on every referenced term, whatever its itemRef.
     */
    public void updateAllReferencedTerms(TextModel tm)
    {
        for(int i = 0;i < referencedTerms.size();i++)
        {
            referencedTerms.get(i).setInstructModel(tm);
        }
    }
	/**
	 * Both focus colour getters return null when no "focusmodel" tag was found at construction and
	 * setFocusModel was not called.
	 */
	public Color getFocusBackgroundColor()
	{
		if(focusModel == null)
		{
			return null;
		}
		return focusModel.getBackgroundColor();
	}
	public Color getFocusForegroundColor()
	{
		if(focusModel == null)
		{
			return null;
		}
		return focusModel.getForegroundColor();
	}

	/**
	 * Returns the live vector as a raw type, so callers must cast its elements.
	 */
	public Vector getFocusIDs()
	{
		return focusIDs;
	}
	public Vector getReferencedTerms()
	{
		return referencedTerms;
	}
	public void setFocusModel(FocusModel focusModel)
	{
		this.focusModel = focusModel;
	}
	public FocusModel getFocusModel()
	{
		return focusModel;
	}
    public Vector getInteractiveData()
    {
        return interactiveData;
    }

    public InteractiveModel getInteractiveModel()
    {
        return interactiveModel;
    }
    public void setInteractiveModel(InteractiveModel icm)
    {
        interactiveModel = icm;
    }
	public ResponseModel getMemResponseModel() {
		return memResponseModel;
	}
	public void setMemResponseModel(ResponseModel memResponseModel) {
		this.memResponseModel = memResponseModel;
	}


     public ChoiceListModel getSetmemChoiceListModel() {
	       return setmemChoiceListModel;
	}


	public void setSetmemChoiceListModel(ChoiceListModel setmemChoiceListModel) {
		this.setmemChoiceListModel = setmemChoiceListModel;
	}


	public ZoneModel getMemZoneModel() {
		return memZoneModel;
	}


	public void setMemZoneModel(ZoneModel memZoneModel) {
		this.memZoneModel = memZoneModel;
	}


	public ZoneLabelModel getMemZoneLabelModel() {
		return memZoneLabelModel;
	}


	public void setMemZoneLabelModel(ZoneLabelModel memZoneLabelModel) {
		this.memZoneLabelModel = memZoneLabelModel;
	}
    /**
     * Returns null when there is no interactive model. getInteractiveFont below follows the same
     * rule.
     */
    public Color getInteractiveForegroundColor()
    {
        if(interactiveModel == null)
        {
            return null;
        }
        return interactiveModel.getForegroundColor();
    }

    public ItemFont getInteractiveFont()
    {
        if(interactiveModel == null)
        {
            return null;
        } else
        {
            return interactiveModel.getItemFont();
        }
    }

	public String getAnalogyStemEnding()
	{
		return analogyStemEnding;
	}

	public String getAnalogyTermSeparator()
	{
		return analogyTermSeparator;
	}
	public String getSentenceCompletionTermEnding() {
		return sentenceCompletionTermEnding;
	}

	public String getAntonymStemEnding() {
		return antonymStemEnding;
	}

	public PaneModel getDefaultPaneModel() {
		return defaultPaneModel;
	}

	public TextModel getRubyTextModel()
	{
		return rubyTextModel;
	}
}
