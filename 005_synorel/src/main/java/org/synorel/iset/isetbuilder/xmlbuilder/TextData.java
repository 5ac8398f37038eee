package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.util.Vector;

/**
 * @XmlInfo Stores information about requested text. This information may contain attributes set in
 *          a parent element as well as attributes found in the ItemNode referenced by this object.
 */
public class TextData extends XmlInstructionBase
{

    /**
     * @XmlInfo Text string read from XML document.
     */
    private String text;

    /**
     * @XmlInfo Sets char padding for this object
     */
    private int padding;

    /**
     * @XmlInfo Stores value determining is text should be drawn inverted.
     */
    private boolean inverted;

    /**
     * @XmlInfo Stores value determining if text should drawn in enabled state.
     */
    private boolean enabled;

    /**
     * @XmlInfo Stores value determining if text should drawn in interactive state.
     */
    private boolean interactive;

    /**
     * @XmlInfo Stores value determining if text is part of a referenced term.
     */
    private boolean referencedTerm;

    /**
     * @XmlInfo The Special Font for this textData
     */
    private ItemFont specialFont;

    /**
     * @XmlInfo Interactive font used to draw text.
     */
    private ItemFont interactiveFont;

    /**
     * @XmlInfo Pointer to global item resource externally set so callback is to shared data.
     */
    private ItemDataManager itemDataManager;

    /**
     * @XmlInfo keeps track of whether node is browser version given
     */
    private boolean browserVersionFound;

    /**
     * @XmlInfo keeps track of whether the textData is a partner in an inline code fragment
     */
    private boolean inlineCodePartner;

    /**
     * @XmlInfo: does the textData represents text for label
     */
    private boolean label;

    /**
     * @XmlInfo: If it is a label how should label be aligned vertically
     */
    private int labelAlign;

    /**
     * @XmlInfo Copies a TextData and sets the given instruction data.
     * @param data
     *            TextData
     * @param mashUpChild
     *            Vector
     * @param itemManager
     *            ItemDataManager
     * @throws Exception
     */
    public TextData( TextData data, Vector mashUpChild, ItemDataManager itemManager )
        throws Exception
    {
        super( data );
        itemDataManager = itemManager;
        text = data.text;
        padding = data.padding;
        // In this copy the instruction data is replaced with mashUpChild; only text and padding
        // are copied from the source object itself.
        setInstructionData( mashUpChild );
        setInstructionTask( 1008 );
    }

    /**
     * @XmlInfo: Constructor TextData
     * @param data
     *            TextData
     * @param itemManager
     *            ItemDataManager
     * @throws Exception
     */
    public TextData( TextData data, ItemDataManager itemManager ) throws Exception
    {
        super( data );
        // The itemManager argument is not used here; the manager is looked up through
        // getItemDataManager instead.
        itemDataManager = getItemDataManager();
        text = data.text;
        padding = data.padding;
    }

    /**
     * @XmlInfo Constructor of TextData. Sets instruction to the text task
     * @param manager
     *            ItemDataManager
     */
    public TextData( ItemDataManager manager )
    {
        setInstructionTask( 1008 );
        itemDataManager = manager;
    }

    /**
     * @XmlInfo Constructor of TextData. Sets instruction to the text task
     * @param text
     *            String
     */
    public TextData( String text )
    {
        setInstructionTask( 1008 );
        this.text = text;
    }

    /**
     * @XmlInfo Constructor of TextData. Sets instruction to the text task
     * @param parent
     *            XmlInstructionBase
     * @param text
     *            String
     */
    public TextData( XmlInstructionBase parent, String text ) throws Exception
    {
        setParent( parent );
        // Resolve item Resources
        itemDataManager = getItemDataManager();
        // filterText returns null for empty input, so the text of an empty string is stored as
        // null.
        this.text = filterText( text );
        setInstructionTask( 1008 );
    }

    /**
     * @XmlInfo Constructor of TextData. Sets instruction to the text task
     * @param parent
     *            XmlInstructionBase
     * @param text
     *            String
     * @param model
     *            ItemNode
     * @throws Exception
     */
    public TextData( XmlInstructionBase parent, String text, ItemNode model ) throws Exception
    {
        setParent( parent );
        itemDataManager = getItemDataManager();
        this.text = filterText( text );
        setInstructModel( new TextModel( model ) );
        setInstructionTask( 1008 );
    }

    /**
     * @XmlInfo Constructor of TextData. Sets instruction to the text task
     * @param parent
     * @param text
     * @param model
     * @param num
     *            whether the text is filtered
     */
    public TextData( XmlInstructionBase parent, String text, ItemNode model, boolean num )
        throws Exception
    {
        setParent( parent );
        itemDataManager = getItemDataManager();
        // When num is false the text is stored unfiltered, so line breaks are kept and an empty
        // string stays empty instead of becoming null.
        if ( num == true )
        {
            this.text = filterText( text );
        }
        else
        {
            this.text = text;
        }
        setInstructModel( new TextModel( model ) );
        setInstructionTask( 1008 );
    }

    /**
     * @XmlInfo Constructor of TextData. Sets instruction to the text task
     * @param parent
     *            XmlInstructionBase
     * @param node
     *            ItemNode containing text tag to be used to update this data object
     */
    public TextData( XmlInstructionBase parent, ItemNode node, ItemNode model ) throws Exception
    {
        setParent( parent );
        itemDataManager = getItemDataManager();
        // Text stays null unless the node is a text tag of type 4003.
        text = null;
        updateData( node );

        setInstructionTask( 1008 );
        if ( model == null )
        {
            setInstructModel( new TextModel() );
        }
        else
        {
            setInstructModel( new TextModel( model ) );
        }
    }

    /**
     *
     * @param parent
     *            XmlInstructionBase
     * @param text
     *            String Text string to display on screen
     * @param label
     *            Boolean If the text is for label
     * @param labelAlign
     *            integer The position of the label, top middle or bottom.
     * @param model
     *            ItemNode object instance.
     */
    public TextData( XmlInstructionBase parent, String text, int labelAlign, boolean label,
        ItemNode model ) throws Exception
    {
        // The label fields are set after the chained constructor, which filters the text and
        // builds the model.
        this( parent, text, model );
        this.label = label;
        this.labelAlign = labelAlign;
    }

    /**
     * @XmlInfo set the label align
     * @param align
     */
    public void setLabelAlign( int align )
    {
        labelAlign = align;
    }

    public int getLabelAlign()
    {
        return labelAlign;
    }

    public boolean isLabel()
    {
        return label;
    }

    /**
     * @XmlInfo Parses and reads data from XML document and updates data found in this page for text
     *          tag.
     * @param node
     *            ItemNode
     */
    @Override
    public void updateData( ItemNode node ) throws Exception
    {
        if ( node.getTagType() == 4003 )
        {
            // The text is filtered here, and filtering also records the last character read in the
            // item data manager.
            text = filterText( node.getNodeValue() );
            browserVersionFound = node.isBrowserVersionFound();
        }
    }

    /**
     * @XmlInfo Sets the text string for this object.
     * @param txt
     *            String
     */
    public void setString( String txt ) throws Exception
    {
        this.text = filterText( txt );
    }

    /**
     * @XmlInfo Sets space as text in a text object.
     */
    public void setSpace()
    {
        text = " ";
    }

    /**
     * @XmlInfo Returns active text.
     * @return String
     */
    public String getString()
    {
        return text;
    }

    /**
     * @XmlInfo Returns the active font for this object. Note when interactive mode is on, preference
     *          is given to the interactive font is available. If the font is not set in the
     *          document reference object XML document tree is then located for available fonts.
     *          This is done until a font is found. These fonts are set on TextData objects.
     * @return ItemFont
     */
    @Override
    public ItemFont getItemFont()
    {
        // Order of font choice: the special font, then the interactive font when interactive, then
        // the model font, then the parent's font.
        if ( specialFont != null )
        {
            return specialFont;
        }
        if ( interactive )
        {
            if ( interactiveFont == null )
            {
                // The interactive font is built on first use; if the display model has no
                // interactive font it stays null, so the method falls through to the other fonts.
                setEnabledFont();
            }
            if ( interactiveFont != null )
            {
                return interactiveFont;
            }
        }
        if ( ( getInstructModel() != null ) && ( ( (TextModel)getInstructModel() ).getItemFont() != null ) )
        {
            return ( (TextModel)getInstructModel() ).getItemFont();
        }
        return getParent().getItemFont();
    }

    /**
     * @XmlInfo Returns the active background color.
     * @return Color
     */
    @Override
    public Color getBackColor()
    {
        // Inversion swaps the resolved colors: the background returns the foreground color, and
        // getForeColor returns the background color.
        if ( inverted )
        {
            return resolveForeColor();
        }
        else
        {
            return resolveBackColor();
        }
    }

    private Color resolveBackColor()
    {
        // XmlDrawing Elements (textData) inherit drawnItem Interactive
        // Background colors as well as their parent's interactive background color
        if ( interactive & !enabled )
        {
            // Interactive text that is not enabled takes its parent's color before any focus or
            // model color is checked.
            return getParent().getBackColor();
        }

        try
        {
            // Enabled text that is not a referenced term uses the focus background
            // color of the display model when one is set.
            if ( enabled && !referencedTerm )
            {
                // TODO: Check that the correct models are used here
                if ( getItemDataManager().getInfoModel().getItemDisplayModel()
                    .getFocusBackgroundColor() != null )
                {
                    return getItemDataManager().getInfoModel().getItemDisplayModel()
                        .getFocusBackgroundColor();
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        // TODO: Not sure that the child model should be used here
        if ( ( getInstructModel() != null ) && ( ( (TextModel)getInstructModel() ).getBackColor() != null ) )
        {
            return ( (TextModel)getInstructModel() ).getBackColor();
        }

        return getParent().getBackColor();
    }

    /**
     * @XmlInfo Returns the active forground color.
     * @return Color
     */
    @Override
    public Color getForeColor()
    {
        if ( inverted )
        {
            return resolveBackColor();
        }
        else
        {
            return resolveForeColor();
        }
    }

    private Color resolveForeColor()
    {
        // XmlDrawing Elements (textData) inherit drawnItem Interactive Foreground
        // colors as well as their parent's interactive foreground color
        if ( interactive && !enabled )
        {
            return getParent().getForeColor();
        }

        try
        {
            // Enabled text that is not a referenced term uses the focus foreground
            // color of the display model when one is set.
            if ( enabled && !referencedTerm )
            {
                // TODO: Check that the correct models are used here
                if ( getItemDataManager().getInfoModel().getItemDisplayModel()
                    .getFocusForegroundColor() != null )
                {
                    return getItemDataManager().getInfoModel().getItemDisplayModel()
                        .getFocusForegroundColor();
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        // TODO: Not sure that the child model should be used here
        if ( ( getInstructModel() != null ) && ( ( (TextModel)getInstructModel() ).getForeColor() != null ) )
        {
            return ( (TextModel)getInstructModel() ).getForeColor();
        }

        return getParent().getForeColor();
    }

    /**
     * @XmlInfo This method replaces carriage returns and new line characters with spaces.
     * @param txt
     *            String
     * @return String, or null if the result is empty
     * @throws Exception
     */
    protected String filterText( String txt ) throws Exception
    {
        if ( txt == null )
        {
            return null;
        }

        char tempChar;

        StringBuffer sb = new StringBuffer();

        // Note increment will occur within case statement.
        for ( int i = 0; i < txt.length(); )
        {
            tempChar = txt.charAt( i );

            // Strip carriage returns and new line characters out for now.
            // NOTE: This is OK under normal text circumstance
            // but may require different handling with preformatted text
            if ( ( tempChar == '\n' ) || ( tempChar == '\r' ) )
            {
                tempChar = ' ';
            }

            // Each character type reaches the default branch, so every character, with line breaks
            // already turned into spaces, is appended and the index moves on by one.
            switch ( Character.getType( tempChar ) )
            {
            default:
                sb.append( tempChar );
                if ( itemDataManager != null )
                {
                    // The manager keeps the last character filtered across calls, so reset clears
                    // it and getPreviousCharacter reads it back.
                    itemDataManager.setPreviousCharacter( tempChar );
                }
                ++i;
            }
        }

        // An empty result is returned as null, not as an empty string; for example, "a\nb" becomes
        // "a b", while "" becomes null.
        if ( sb.length() > 0 )
        {
            return sb.substring( 0, sb.length() );
        }

        return null;
    }

    /**
     * @XmlInfo Sets the character padding.
     * @param P
     *            int
     */
    public void setPadding( int P )
    {
        padding = P;
    }

    /**
     * @XmlInfo Returns the character padding for this object
     * @return int
     */
    public int getPadding()
    {
        return padding;
    }

    /**
     * @XmlInfo Returns value determining underline style.
     * @return boolean
     */
    public boolean isUnderline()
    {
        if ( getInstructModel() != null )
        {
            // With a model and no underline model, the type is 13001, so this returns false.
            return ( (TextModel)getInstructModel() ).getUnderLineType() != 13001;
        }
        else
        {
            return false;
        }
    }

    /**
     * @XmlInfo Returns the type of underline being used for drawing.
     * @return int
     */
    public int getUnderLineType()
    {
        if ( getInstructModel() != null )
        {
            return ( (TextModel)getInstructModel() ).getUnderLineType();
        }
        else
        {
            return 13001;
        }
    }

    /**
     * @XmlInfo Does nothing; inversion is set through setInverted.
     */
    public void invertFont()
    {

    }

    /**
     * @XmlInfo Sets the invert value.
     * @param val
     *            boolean
     */
    public void setInverted( boolean val )
    {
        inverted = val;
    }

    /**
     * @XmlInfo Returns border color for this text data block
     * @return Color
     */
    public Color getBorderColor()
    {
        if ( ( getInstructModel() != null )
            && ( ( (TextModel)getInstructModel() ).getBoxBorder() != null ) )
        {
            if ( ( (TextModel)getInstructModel() ).getBoxBorder().getColor() != null )
            {
                return ( (TextModel)getInstructModel() ).getBoxBorder().getColor();
            }
        }
        // With no border color set, the border uses the default background color.
        return DEFAULT_BACK_COLOR;
    }

    /**
     * @XmlInfo Returns border width for this textData
     * @return int
     */
    public int getBorderWidth()
    {
        if ( ( getInstructModel() != null )
            && ( ( (TextModel)getInstructModel() ).getBoxBorder() != null ) )
        {
            return ( (TextModel)getInstructModel() ).getBoxBorder().getWidth();
        }
        else
        {
            // Without a border model the width defaults to 1 and the type to 15001.
            return 1;
        }
    }

    /**
     * @XmlInfo Returns border type for textData
     * @return int
     */
    public int getBorderType()
    {
        if ( ( getInstructModel() != null )
            && ( ( (TextModel)getInstructModel() ).getBoxBorder() != null ) )
        {
            return ( (TextModel)getInstructModel() ).getBoxBorder().getBorderType();
        }
        else
        {
            return 15001;
        }
    }

    /**
     * @XmlInfo Returns value determining if text should drawn in enabled state.
     * @return boolean
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * @XmlInfo Sets value determining if text should drawn in enabled state.
     * @param val
     */
    public void setIsEnable( boolean val )
    {
        enabled = val;
    }

    /**
     * @XmlInfo Returns value determining if text should drawn in interactive state.
     * @return boolean
     */
    public boolean isInteractive()
    {
        return interactive;
    }

    /**
     * @XmlInfo Sets value determining if text should drawn in interactive state.
     * @param val
     */
    public void setInteractive( boolean val )
    {
        interactive = val;
    }

    /**
     * @XmlInfo Builds the interactive font from the display model, inheriting face name, size,
     *          style and weight from the text's own font where requested.
     */
    public void setEnabledFont()
    {
        ItemFont parentFont = null;

        if ( ( getInstructModel() != null ) && ( ( (TextModel)getInstructModel() ).getItemFont() != null ) )
        {
            parentFont = ( (TextModel)getInstructModel() ).getItemFont();
        }

        if ( parentFont == null )
        {
            parentFont = getParent().getItemFont();
        }

        try
        {
            if ( getItemDataManager().getInfoModel().getItemDisplayModel().getInteractiveFont() != null )
            {
                interactiveFont = new ItemFont( getItemDataManager().getInfoModel()
                    .getItemDisplayModel().getInteractiveFont() );

                if ( parentFont != null )
                {
                    if ( interactiveFont.isInheritFaceName() )
                    {
                        interactiveFont.setFontName( parentFont.getFontName() );
                    }

                    if ( interactiveFont.isInheritSize() )
                    {
                        interactiveFont.setFontSize( parentFont.getSize() );
                    }

                    if ( interactiveFont.isInheritStyle() )
                    {
                        interactiveFont.setFontItalic( parentFont.isItalic() );
                    }

                    if ( interactiveFont.isInheritWeight() )
                    {
                        interactiveFont.setFontBold( parentFont.isBold() );
                    }

                    interactiveFont.resetFont();
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * @XmlInfo: This set the Font as special for this TextData
     * @param font
     *            ItemFont
     */
    public void setSpecialFont( ItemFont font )
    {
        specialFont = font;
    }

    /**
     * @XmlInfo Returns true if the textdata has special font. The special font are set by callign
     *          the setSpecialFont();
     * @return boolean
     */
    public boolean hasSpecialFont()
    {
        return ( specialFont != null );
    }

    /**
     * @XmlInfo Sets the item underline type. If not data model is found, one is created.
     * @param type
     *            int
     */
    public void setUnderline( int type )
    {
        if ( getInstructModel() == null )
        {
            // The model is created on demand, so setting a style on a text with no model never
            // fails with a null model.
            setInstructModel( new TextModel() );
        }
        ( (TextModel)getInstructModel() ).setUnderLineModel( new UnderLineModel( type ) );
    }

    /**
     * @XmlInfo Sets the item background color. If not data model is found, one is created.
     * @param clr
     *            Color
     */
    public void setBackColor( Color clr )
    {
        if ( getInstructModel() == null )
        {
            setInstructModel( new TextModel() );
        }
        ( (TextModel)getInstructModel() ).setBackColor( clr );
    }

    /**
     * @XmlInfo Sets the item ForeColor color. If not data model is found, one is created.
     * @param clr
     *            Color
     */
    public void setForeColor( Color clr )
    {
        if ( getInstructModel() == null )
        {
            setInstructModel( new TextModel() );
        }
        ( (TextModel)getInstructModel() ).setForeColor( clr );
    }

    /**
     * @XmlInfo resets last character in item page;
     */
    public void reset()
    {
        if ( itemDataManager != null )
        {
            itemDataManager.setPreviousCharacter( (char)0 );
        }
    }

    /**
     * 
     * @return previous character char
     * @throws Exception
     */
    public char getPreviousCharacter() throws Exception
    {
        if ( itemDataManager != null )
        {
            return itemDataManager.getPreviousCharacter();
        }
        // Unlike reset, which does nothing when there is no manager, this method throws.
        throw new Exception( "Error: Could not resolve ItemDataManager." );
    }

    public void makeCharacterNonBreakableOld( char nonBreakableCharacter ) throws Exception
    {
        if ( text == null )
        {
            return;
        }

        // Retrieve request character
        char[] c = text.toCharArray();

        for ( int i = 0; i < c.length; i++ )
        {

            if ( c[i] == nonBreakableCharacter )
            {
                // Single-character text is left unchanged; the method still returns at the first
                // match.
                if ( c.length > 1 )
                {
                    // Create new textData with "non breaking object" at the end of
                    // this object
                    String tempStr = new String( c, i + 1, c.length - i - 1 );

                    // Remove all character upto non breakable character
                    this.text = text.substring( 0, i );

                    // Removing this text Data object from tree if empty
                    Vector list = getParent().getInstructData();

                    for ( int p = 0; p < list.size(); p++ )
                    {
                        if ( list.get( p ) == this )
                        {
                            if ( text.length() == 0 )
                            {
                                // This object is removed from its parent's list only when no text
                                // remains before the match.
                                list.remove( p );
                            }
                            break;
                        }
                    }

                    // Place holder data surrounding the period
                    PlaceholderData tempPlaceHolder = new PlaceholderData( this,
                        1113, 17006, 0, true );
                    getParent().addItemData( tempPlaceHolder );

                    // The period is always added as ".", whatever character nonBreakableCharacter
                    // is.
                    TextData period = new TextData( getParent(), "." );
                    getParent().addItemData( period );

                    getParent().addItemData( tempPlaceHolder );

                    // Finally add string following period
                    if ( tempStr.length() > 0 )
                    {
                        TextData temp = new TextData( getParent(), tempStr );
                        // The text after the match shares this object's model instance, so a
                        // change to one shows in both.
                        temp.setInstructModel( getInstructModel() );
                        getParent().addItemData( temp );
                    }
                }
                return;
            }
        }
    }

    public void makeCharacterNonBreakable( char nonBreakableCharacter ) throws Exception
    {

        if ( text == null )
        {
            return;
        }

        // Retrieve request character
        char[] c = text.toCharArray();
        TextData txtDate = null;

        for ( int i = 0; i < c.length; i++ )
        {
            // This method splits the text into one TextData per character; each match becomes a
            // placeholder, a period and a placeholder, all appended to the parent.
            if ( c[i] == nonBreakableCharacter && c.length > 1 )
            {

                // Removing this text Data object from tree if empty
                Vector list = getParent().getInstructData();

                for ( int p = 0; p < list.size(); p++ )
                {
                    if ( list.get( p ) == this )
                    {
                        if ( text.length() == 0 )
                        {
                            list.remove( p );
                        }
                        else if ( text.length() == c.length )
                        {
                            list.remove( p );
                        }
                        break;
                    }
                }
                // Place holder data surrounding the period
                PlaceholderData tempPlaceHolder = new PlaceholderData( this,
                    1113, 17006, 0, true );

                getParent().addItemData( tempPlaceHolder );

                TextData period = new TextData( getParent(), "." );
                getParent().addItemData( period );

                getParent().addItemData( tempPlaceHolder );
            }
            else
            {
                // The first character, when it is not a match, stays in this object, which is cut
                // down to that one character.
                if ( i == 0 )
                {
                    StringBuffer tempStrBuff = new StringBuffer();
                    tempStrBuff.append( c[i] );
                    text = tempStrBuff.substring( 0, tempStrBuff.length() );
                }
                else
                {

                    StringBuffer tempStrBuff = new StringBuffer();
                    tempStrBuff.append( c[i] );
                    // Add each following character as its own text data

                    TextData temp = new TextData( getParent(), tempStrBuff.substring( 0, tempStrBuff.length() ) );
                    // Each single-character piece shares this object's model instance.
                    temp.setInstructModel( getInstructModel() );
                    getParent().addItemData( temp );
                }
            }
        }
    }

    /**
     * @XmlInfo Returns whether the text is part of a referenced term.
     * @return boolean
     */
    public boolean isReferencedTerm()
    {
        return referencedTerm;
    }

    /**
     * @XmlInfo Sets whether the text is part of a referenced term.
     * @param temp
     *            boolean
     */
    public void setReferencedTerm( boolean temp )
    {
        referencedTerm = temp;
    }

    public boolean isBrowserVersionFound()
    {
        return browserVersionFound;
    }

    public void makeCharacterNonBreakable( char nonBreakableCharacter, int UnderLineType )
        throws Exception
    {

        if ( text == null )
        {
            return;
        }

        // Retrieve request character
        char[] c = text.toCharArray();
        TextData txtDate = null;

        for ( int i = 0; i < c.length; i++ )
        {
            // This variant works like makeCharacterNonBreakable, but also gives UnderLineType to
            // each placeholder, period and piece.
            if ( c[i] == nonBreakableCharacter && c.length > 1 )
            {

                // Removing this text Data object from tree if empty
                Vector list = getParent().getInstructData();

                for ( int p = 0; p < list.size(); p++ )
                {
                    if ( list.get( p ) == this )
                    {
                        if ( text.length() == 0 )
                        {
                            list.remove( p );
                        }
                        else if ( text.length() == c.length )
                        {
                            list.remove( p );
                        }
                        break;
                    }
                }
                // Place holder data surrounding the period
                PlaceholderData tempPlaceHolder = new PlaceholderData( this,
                    1113, 17006, 0, true );

                // Because the placeholder is one shared instance added twice, this underline
                // applies to both positions.
                tempPlaceHolder.setUnderline( UnderLineType );

                getParent().addItemData( tempPlaceHolder );

                TextData period = new TextData( getParent(), "." );
                period.setUnderline( UnderLineType );
                getParent().addItemData( period );

                getParent().addItemData( tempPlaceHolder );
            }
            else
            {
                if ( i == 0 )
                {
                    StringBuffer tempStrBuff = new StringBuffer();
                    tempStrBuff.append( c[i] );
                    text = tempStrBuff.substring( 0, tempStrBuff.length() );
                }
                else
                {

                    StringBuffer tempStrBuff = new StringBuffer();
                    tempStrBuff.append( c[i] );
                    // Add each following character as its own text data

                    TextData temp = new TextData( getParent(), tempStrBuff.substring( 0, tempStrBuff.length() ) );
                    temp.setInstructModel( getInstructModel() );
                    // setUnderline replaces the underline model on the shared model instance, so
                    // it also changes this object's underline.
                    temp.setUnderline( UnderLineType );
                    getParent().addItemData( temp );
                }
            }
        }
    }

    public boolean isInlineCodePartner()
    {
        return inlineCodePartner;
    }

    public void setInlineCodePartner( boolean inlineCodePartner )
    {
        this.inlineCodePartner = inlineCodePartner;
    }

    public ItemFont getPartneritemFont()
    {
        // The partner font is taken from the model only when the model has its own font; otherwise
        // the interactive font is used, which may be null.
        if ( ( getInstructModel() != null ) && ( ( (TextModel)getInstructModel() ).getItemFont() != null ) )
        {
            return ( (TextModel)getInstructModel() ).getPartneritemFont();
        }
        else
        {
            return interactiveFont;
        }
    }

}
