package org.synorel.iset.instructionset;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * This class is used to obtain all the text from the test instructions
 *
 * @see InstructionBoxBase
 * @see InstructionBase
 *
 * @see LabelData
 */
public class TextData extends InstructionBoxBase {

    /**
     * Fixed version ID, so changing the fields without updating it can break reading previously
     * serialized instances.
     */
    private static final long serialVersionUID = -1764213223920829397L;
    /** This member holds the text before formating and printing */
    private String strText;
    /** This member holds the amount of padding to apply to the text before formating */
    private int nPadding;
    /** This member holds the type of underline to apply to the text before printing */
    private int nUnderlineType;
    /** This member holds the flag to determine if the text should be underlined before printing */
    private boolean bUnderline;
    /** This member holds the offset value to be used to calculate the height of the square brackets */
    private int nBaselineOffset;
    /** member to tell if the string anywhere has "browserversion" specified for it. */
    private boolean isBrowserVersionFound;
    /** member to tell if the string has "qti-codeinline" as partner */
    private boolean isInlineCodePartner;
    /** Font to be used to display inline partner code */
    private ItemFont partneritemFont;
    /** isLabel flag specified true if text belongs to a label */
    private boolean isLabel = false;
    /** labelAlign specifies the alignment of the label */
    private int labelAlign;
    /** customizeSpaceinMac specifies to customize double space if present in text data */
    private boolean customizeSpaceinMac = false;

    /**
     * This method is a constructor for the Text Data with the following arguments.
     * @param	nTask	the value of the rendering task of the preview pane
     * @param	vData	the value of the proprietary tags that describe the item
     * @param	originalForeColor	the color of the instruction description
     * @param	originalBackColor	the rendering colors of the preview panel
     * @param	itemFont	the value of the ItemFont object used to render the font in the preview pane
     * @param	backColorTransparent	the true or false value of the instruction's background color transparency
     * @param	borderType	the value of the border type of the text
     * @param	borderWidth	the value of the border width of the text
     * @param	borderColor	the value of the border color of the text
     * @param	strText	The text before formating and printing
     * @param nPadding	The amount of padding to apply to the rendered and formatted text
     * @param nUnderlineType	The type of underline to apply to the rendered and formatted text
     * @param bUnderline	The type of underline to apply to the rendered and formatted text
     * 							True underline type should be applied
     * 							False underline type should NOT be applied
     * @param	bookmarkString	the string of the textdata for the preview pane
     */
    public TextData( int nTask, Vector vData, Color originalForeColor, Color originalBackColor,
    		ItemFont itemFont, boolean backColorTransparent, int BorderType, int borderWidth,
    		Color borderColor, String strText, int nPadding, 
    		int nUnderlineType, boolean bUnderline, String bookmarkString, boolean isBrowserVersionFound) {
            
        // This is the only constructor that records isBrowserVersionFound; the others leave it
        // false.
        super( nTask, vData, originalForeColor, originalBackColor,
        			itemFont, backColorTransparent, BorderType,	borderWidth, borderColor,bookmarkString );

        this.strText = strText;
        this.nPadding = nPadding;
        this.nUnderlineType = nUnderlineType;
        this.bUnderline = bUnderline;
        this.isBrowserVersionFound = isBrowserVersionFound;

    }//end of constructor()

    /**
     * This method is a constructor for the Text Data with the following arguments.
     * @param	nTask	the value of the rendering task of the preview pane
     * @param	vData	the value of the proprietary tags that describe the item
     * @param	originalForeColor	the color of the instruction description
     * @param	originalBackColor	the rendering colors of the preview panel
     * @param	itemFont	the value of the ItemFont object used to render the font in the preview pane
     * @param	backColorTransparent	the true or false value of the instruction's background color transparency
     * @param	borderType	the value of the border type of the text
     * @param	borderWidth	the value of the border width of the text
     * @param	borderColor	the value of the border color of the text
     * @param	strText	The text before formating and printing
     * @param nPadding	The amount of padding to apply to the rendered and formatted text
     * @param nUnderlineType	The type of underline to apply to the rendered and formatted text
     * @param bUnderline	The type of underline to apply to the rendered and formatted text
     * 							True underline type should be applied
     * 							False underline type should NOT be applied
     * @param	bookmarkString	the string of the textdata for the preview pane
     */
    public TextData( int nTask, Vector vData, Color originalForeColor, Color originalBackColor, ItemFont itemFont,
                        boolean backColorTransparent, int BorderType, int borderWidth, Color borderColor, String strText,
                        int nPadding, int nUnderlineType, boolean bUnderline, String bookmarkString ) {
            
        // nBaselineOffset is left at 0 here; the overload taking an offset delegates to this one
        // and sets it afterward.
        super( nTask, vData, originalForeColor, originalBackColor,
                        itemFont, backColorTransparent, BorderType,    borderWidth, borderColor,bookmarkString );

        this.strText = strText;
        this.nPadding = nPadding;
        this.nUnderlineType = nUnderlineType;
        this.bUnderline = bUnderline;
        
    }//end of constructor()

    /**
     * This method is a constructor for the Text Data with the following arguments.
     * @param	nTask	the value of the rendering task of the preview pane
     * @param	vData	the value of the proprietary tags that describe the item
     * @param	originalForeColor	the color of the instruction description
     * @param	originalBackColor	the rendering colors of the preview panel
     * @param	itemFont	the value of the ItemFont object used to render the font in the preview pane
     * @param	backColorTransparent	the true or false value of the instruction's background color transparency
     * @param	borderType	the value of the border type of the text
     * @param	borderWidth	the value of the border width of the text
     * @param	borderColor	the value of the border color of the text
     * @param	strText	The text before formating and printing
     * @param nPadding	The amount of padding to apply to the rendered and formatted text
     * @param nUnderlineType	The type of underline to apply to the rendered and formatted text
     * @param bUnderline	The type of underline to apply to the rendered and formatted text
     * 							True underline type should be applied
     * 							False underline type should NOT be applied 
     * @param	nBaselineOffset	The offset value to be used to calculate the height of the square brackets
     * @param	bookmarkString	the string of the textdata for the preview pane
     */
    public TextData( int nTask, Vector vData, Color originalForeColor, Color originalBackColor, ItemFont itemFont,
                        boolean backColorTransparent, int BorderType, int borderWidth, Color borderColor, String strText, int nPadding,
                        int nUnderlineType, boolean bUnderline, int nBaselineOffset, String bookmarkString ) {

        // Delegates first and then sets the offset, because this() must be the first statement in
        // a constructor.
        this( nTask, vData, originalForeColor, originalBackColor, itemFont,     backColorTransparent, BorderType,
                        borderWidth, borderColor, strText, nPadding, nUnderlineType, bUnderline, bookmarkString );
        
        this.nBaselineOffset = nBaselineOffset;
    }//end of constructor()
    
    /**
     * This method is a constructor for the Text Data with the following arguments.
     * @param	data	 the value of the TextData object 
     * @param	nUnderlineType	The type of underline to apply to the rendered and formatted text
     * @param	bookmarkString	the string of the textdata for the preview pane
     */
    public TextData( TextData data, int nUnderlineType, String bookmarkString) {

    	// Copies the style, text and padding of an existing TextData but always turns underline on
    	// and takes the new underline type and bookmark; the baseline offset and flags stay at
    	// their defaults.
    	super( data.getInstructionTask(), data.getInstructionData(), data.getForeColor(), data.getBackColor(), data.getItemFont(),
    			data.isBackColorTransparent(), data.getBorderType(), data.getBorderWidth(), data.getBorderColor(), bookmarkString );

    	this.strText = data.getString();
    	this.nPadding = data.getPadding();
    	this.nUnderlineType = nUnderlineType;
    	this.bUnderline = true;

    }//end of constructor()    
    
    /**
     * This method is a constructor for the Text Data with the following arguments.
     * @param	nTask	the value of the rendering task of the preview pane
     * @param	vData	the value of the proprietary tags that describe the item
     * @param	originalForeColor	the color of the instruction description
     * @param	originalBackColor	the rendering colors of the preview panel
     * @param	newFont	the font converted to an ItemFont used to render the font in the preview pane
     * @param	backColorTransparent	the true or false value of the instruction's background color transparency
     * @param	borderType	the value of the border type of the text
     * @param	borderWidth	the value of the border width of the text
     * @param	borderColor	the value of the border color of the text
     * @param	strText	The text before formating and printing
     * @param nPadding	The amount of padding to apply to the rendered and formatted text
     * @param nUnderlineType	The type of underline to apply to the rendered and formatted text
     * @param bUnderline	The type of underline to apply to the rendered and formatted text
     * 							True underline type should be applied
     * 							False underline type should NOT be applied
     * @param	bookmarkString	the string of the textdata for the preview pane
     */
    public TextData( int nTask, Vector vData, Color originalForeColor, Color originalBackColor, Font newFont,
                    boolean backColorTransparent, int BorderType, int borderWidth, Color borderColor, String strText,
                    int nPadding, int nUnderlineType, boolean bUnderline, String bookmarkString ) {
        // The size is scaled by 72/96 and truncated, e.g. a 16 size gives (int)12.0 = 12 and a 13
        // size gives (int)9.75 = 9. The family name is used here.
        super( nTask, vData, originalForeColor, originalBackColor,
                        new ItemFont( newFont.getFamily(), newFont.getStyle(), (int)(newFont.getSize()* 72.0f/96.0f) )
                            , backColorTransparent, BorderType,    borderWidth, borderColor,bookmarkString );
        this.strText = strText;
        this.strText = strText;
        this.nPadding = nPadding;
        this.nUnderlineType = nUnderlineType;
        this.bUnderline = bUnderline;

    }//end of constructor()    

    /**
     * This method is a constructor for the Text Data with the following arguments.
     * @param	nTask	the value of the rendering task of the preview pane
     * @param	vData	the value of the proprietary tags that describe the item
     * @param	originalForeColor	the color of the instruction description
     * @param	originalBackColor	the rendering colors of the preview panel
     * @param	newFont	the font converted to an ItemFont used to render the font in the preview pane
     * @param	backColorTransparent	the true or false value of the instruction's background color transparency
     * @param	borderType	the value of the border type of the text
     * @param	borderWidth	the value of the border width of the text
     * @param	borderColor	the value of the border color of the text
     * @param	strText	The text before formating and printing
     * @param nPadding	The amount of padding to apply to the rendered and formatted text
     * @param nUnderlineType	The type of underline to apply to the rendered and formatted text
     * @param bUnderline	The type of underline to apply to the rendered and formatted text
     * 							True underline type should be applied
     * 							False underline type should NOT be applied
     * @param	nBaselineOffset	The offset value to be used to calculate the height of the square brackets
     * @param	bookmarkString	the string of the textdata for the preview pane
     */
    public TextData( int nTask, Vector vData, Color originalForeColor, Color originalBackColor, Font newFont,
                        boolean backColorTransparent, int BorderType, int borderWidth, Color borderColor, String strText,
                        int nPadding, int nUnderlineType, boolean bUnderline, int nBaselineOffset, String bookmarkString ) {

        // Unlike the overload above, the font name and size are taken without scaling.
        super( nTask, vData, originalForeColor, originalBackColor,
                        new ItemFont( newFont.getName(), newFont.getStyle(), newFont.getSize() )
                            , backColorTransparent, BorderType, borderWidth, borderColor,bookmarkString );

        this.strText = strText;
        this.nPadding = nPadding;
        this.nUnderlineType = nUnderlineType;
        this.bUnderline = bUnderline;
        this.nBaselineOffset = nBaselineOffset;

    }//end of constructor()
    
    /**
     * This routine returns the string
     * @return  The string as held in the text data object
     */
    public String getString() {
        return this.strText;
    }//end of getString()

    /**
     * This routine returns the padding
     * @return  The padding value as held in the text data object
     */
    public int getPadding() {
        return this.nPadding;
    }//end of getPadding()

    /**
     * This routine returns the flag indicating if the text should be underlined
     * @return  The flag indicating if the text should be underlined as held
     * 			in the text data object where
     * 							True underline type should be applied
     * 							False underline type should NOT be applied
     */
    public boolean isUnderline() {
        return this.bUnderline;
    }//end of isUnderline()

    /**
     * This routine returns the underline type
     * @return  The underline type as held in the text data object
     */
    public int getUnderLineType() {
        return this.nUnderlineType;
    }//end getUnderLineType()
    
    /**
     * This routine returns the Baseline Offset Value 
     * @return  The offset value to be used to calculate the height of the square brackets
     */
     public int getBaseLineOffset() {
         return this.nBaselineOffset;
     }//end getBaseLineOffset()


    /**Description: sets the Baseline Offset value
    */
    public void setBaseLineOffset() {
    	// Assigns the field to itself, so the stored offset does not change.
    	this.nBaselineOffset = nBaselineOffset;
    }

    /**
     * Method to determine if the element has browserversion specified for it.
     * 
     * @return <code>true</code> if a browser version is specified for this element, otherwise it will return <code>false</code>.
     */
    public boolean isBrowserVersionFound() {
        return isBrowserVersionFound;
    }

	/**
	* Evaluates another TextData value to compare
	*
	*/
    public boolean equals(Object object) {
    

        if (this == object) { return true; }
    
        if (!(object instanceof TextData)) { return false; }
    
        if (!super.equals(object)) { return false; }
    
        TextData value = (TextData)object;
        
        // Inline-code partner, partner font, label flags and the space flag are not compared here.
        if (this.bUnderline != value.bUnderline) {return false; }
        if (this.nBaselineOffset != value.nBaselineOffset) {return false; }
        if (this.nPadding != value.nPadding) {return false; }
        if (this.nUnderlineType != value.nUnderlineType) {return false; }
        if (this.strText != null ? !this.strText.equals(value.strText) : value.strText != null) {return false; }
        
        if (this.isBrowserVersionFound != value.isBrowserVersionFound) {
            return false;
        }

        return true;
   
    }//end of equals()

	/**
	* Hashs the TextData using the hash code from strText
	*
	*/
    public int hashCode() {
    	// The hash uses only the text, with 99 for null; this agrees with equals, because equal
    	// objects must have equal text.
    	return this.strText != null ? this.strText.hashCode() : 99;
    }//end of hascode
    
    /**
     * Returns the boolean flag indicating inline partner has code
     * @return
     */
    public boolean isInlineCodePartner() {
        return isInlineCodePartner;
    }

    /**
     * Sets the flag indicating if it has code as partner interaction
     * @param isInlineCodePartner
     */
    public void setInlineCodePartner(boolean isInlineCodePartner) {
        this.isInlineCodePartner = isInlineCodePartner;
    }

    /**
     * Returns custom font defined for code inline interaction
     * @return
     */
    public ItemFont getPartneritemFont() {
        return partneritemFont;
    }

    /**
     * Sets custom font to be used in code inline interaction
     * @param partneritemFont
     */
    public void setPartneritemFont(ItemFont partneritemFont) {
        this.partneritemFont = partneritemFont;
    }

    /**
     * returns a boolean to specify whether is label
     * @return
     */
    public boolean isLabel() {
        return isLabel;
    }

    /**
     * Sets a boolean to specify the textdata is label
     * @param isLabel
     */
    public void setLabel(boolean isLabel) {
        this.isLabel = isLabel;
    }

    /**
     * returns the alignment of the label
     * @return
     */
    public int getLabelAlign() {
        return labelAlign;
    }

    /**
     * sets the alignment value of the label text
     * @param labelAlign
     */
    public void setLabelAlign(int labelAlign) {
        this.labelAlign = labelAlign;
    }

    /**
     * Returns html string after replacing the special characters with the html entities
     * @return html string
     */
    public String getHtmlString() {        
        // Returns null when the text is null.
        return protectSpecialCharacters(this.getString());
    }

    /**
     * Method which replaces < > & chars by their entity references
     * @param string
     * @return string with < > & chars replaced by entity references
     */
    public static String protectSpecialCharacters(String string) {
        // A null input is returned as null rather than as an empty string.
        if (string == null) {
            return null;
        }
        boolean modified = false;
        StringBuffer  protectedString = new StringBuffer();
        for (int i = 0; i < string.length(); ++i) {
            char ch = string.charAt(i);
            // l and r are computed but never read; only the three characters below are replaced.
            boolean l = ch < 32;
            boolean r = ch > 126;
            boolean special = ( ch == '<' || ch == '&' || ch == '>');
            if (special) {
                // Numeric character references are used, e.g. '<' (code 60) becomes "&#60;", '&'
                // becomes "&#38;" and '>' becomes "&#62;".
                protectedString.append("&#" + (int)ch + ";");
                modified = true;
            } else {
                protectedString.append(ch);
            }
        }
        // When nothing was replaced, the original String object is returned instead of the built
        // copy.
        if (modified) {
            string = protectedString.toString();
        }
        return string;
    }

    /**
     * Sets the flag to understand the string has space character needs to be customized
     */
    public void customizeSpace(boolean customizeSpaceinMac) {
        this.customizeSpaceinMac = customizeSpaceinMac;
    }

    /**
     * Returns flag for customize space
     * @return boolean - instruction boolean value
     */
    public boolean isCustomizeSpace() {
        return customizeSpaceinMac;
    }
}//end of class TextData
