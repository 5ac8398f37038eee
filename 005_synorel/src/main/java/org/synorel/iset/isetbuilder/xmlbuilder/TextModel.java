package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * @XmlInfo is used for describing the text tag.
 */
public class TextModel extends InstructionModel
{

    /**
     * @XmlInfo Underline data structure.
     */
    private UnderLineModel underLineModel;

    /**
     * @XmlInfo stores font node attributes.
     */
    private ItemFont nodeFont;

    /**
     * @XmlInfo Font of the inline code partner.
     */
    private ItemFont partneritemFont;

    /**
     * @XmlInfo Box of text that is laid out as a block, such as a verse or a title.
     */
    private BoxModel boxModel;

    /**
     * Constructor TextModel this constrcutor does not take a parameter.
     */
    public TextModel()
    {
        setForeColor( null );
        setBackColor( null );
        setItemFont( null );
    }

    /**
     * Constructor TextModel
     * 
     * @param model
     *            TextModel
     * @throws Exception
     */
    public TextModel( TextModel model ) throws Exception
    {
        // The underline is copied by its type into a new UnderLineModel, so changes to it do not
        // reach the source model.
        copyModel( model );
        underLineModel = new UnderLineModel( model.getUnderLineType() );
    }

    /**
     * Constructor TextModel
     * 
     * @param mainNode
     *            ItemNode
     * @throws Exception
     */
    public TextModel( ItemNode mainNode ) throws Exception
    {
        setForeColor( null );
        setBackColor( null );
        // Colors and font start as null, so only values found among the node's children are set.
        setItemFont( null );
        updateData( mainNode );

        // For tag 3283 any border read from the children is dropped after parsing.
        if ( mainNode.getTagType() == 3283 )
        {
            // String tag does not employ borders.
            setBoxBorder( null );
        }
    }

    /**
     * Constructor TextModel
     * 
     * @param font
     *            FontSource
     * @throws Exception
     */
    public TextModel( InstructionModel font ) throws Exception
    {
        if ( font.getItemFont() != null )
        {
            setItemFont( new ItemFont( font.getItemFont() ) );
        }
    }

    /**
     * @XmlInfo is used for updating the member data for TextModel.
     * @param mainNode
     *            ItemNode
     * @throws Exception
     */
    @Override
    public void updateData( ItemNode mainNode ) throws Exception
    {
        mainNode.pushState();

        boolean nextNode = mainNode.setToChild();

        // Children are read in order, so for a repeated font, border or underline tag the last one
        // wins.
        while ( nextNode )
        {
            switch ( mainNode.getTagType() )
            {
                case 3152: // font
                    nodeFont = new ItemFont( mainNode );
                    setItemFont( nodeFont );
                    break;

                case 3090: // border
                    // Border children are handed to InstructionModel.updateData with the node
                    // positioned on the border tag.
                    super.updateData( mainNode );
                    break;

                case 3241: // underline
                    underLineModel = new UnderLineModel( mainNode );
                    break;

                default:
                    break;

            }
            nextNode = mainNode.setToNext();
        }
        mainNode.popState();
    }

    /**
     * @XmlInfo Sets Underline model for this text model.
     * @param model
     *            UnderLineModel
     */
    public void setUnderLineModel( UnderLineModel model )
    {
        underLineModel = model;
    }

    /**
     * @XmlInfo Returns typeModel for this object.
     * @return int
     */
    public int getUnderLineType()
    {
        // With no underline model the type is 13001, the value TextData.isUnderline treats as not
        // underlined.
        if ( underLineModel == null )
        {
            return 13001;
        }
        else
        {
            return underLineModel.getUnderLineType();
        }
    }

    /**
     * @XmlInfo Returns whether a foreground color is set.
     * @return boolean
     */
    public boolean isForeColorset()
    {
        return ( getForeColor() != null ) ? true : false;
    }

    /**
     * @XmlInfo Returns whether a background color is set.
     * @return boolean
     */
    public boolean isBackColorset()
    {
        return ( getBackColor() != null ) ? true : false;
    }

    /**
     * @XmlInfo Updates this object with data from model.
     * @param model
     *            TextModel
     */
    public void updateData( TextModel model )
    {
        setForeColor( model.getForeColor() );
        setBackColor( model.getBackColor() );
        setItemFont( model.getItemFont() );
        setBoxBorder( model.getBoxBorder() );
        // The underline model is shared with the source model, not copied, unlike in the copy
        // constructor.
        underLineModel = model.underLineModel;
    }

    /**
     * @XmlInfo Sets item font for this object.
     * @param font
     *            ItemFont
     */
    @Override
    public void setItemFont( ItemFont font )
    {
        super.setItemFont( font );
    }

    /**
     * @XmlInfo: return the font for the interactive area
     * @return ItemFont
     */
    public BoxModel getBoxModel()
    {
        return boxModel;
    }

    public void setBoxModel( BoxModel boxModel )
    {
        this.boxModel = boxModel;
    }

    /**
     * @XmlInfo: return the font for the interactive area
     * @return ItemFont
     */
    public ItemFont getPartneritemFont()
    {
        return partneritemFont;
    }

    /**
     * @XmlInfo: setPartnerItemFont for the interactive area
     * @param partneritemFont
     *            ItemFont
     */
    public void setPartneritemFont( ItemFont pairtneritemFont )
    {
        this.partneritemFont = pairtneritemFont;
    }

}
