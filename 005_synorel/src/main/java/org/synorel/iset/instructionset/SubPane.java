/*
 * Base for panes within an instruction set: it adds pane number, event order, template, scene
 * data, multimedia and response flags, size-to-content, and optional traditional and simplified
 * SubPane variants with a language type to the InstructionBox styling. The shorter constructor
 * sets only the pane values, leaving the untimed-multimedia flag false, both variants null and the
 * language type 0; the longer one sets them all. Equality compares InstructionBox state, the pane
 * fields and the variants recursively, and hashCode mixes in the pane number and event order.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class SubPane extends InstructionBox
{

    /**
     * Fixed so that serialized panes remain readable while the class stays compatible, instead of
     * depending on a computed identifier.
     */
    private static final long serialVersionUID = 2744732620185933513L;
    private int nPaneNumber;
    private int nEventOrder;
    private int nPaneTemplate;
    private int nSceneNumber;
    private boolean bMultiMedia;
    private boolean untimedMultimedia;
    private boolean bHasSceneData;
    private boolean bSizeToContent;
    private boolean bResponse;
    /**
     * Variants of this pane; either may be null, and hasSimplifiedAndTraditonalData reports
     * whether any is set.
     */
    private SubPane traditionalData;
    private SubPane simplifiedData;
    private int nlanguageType;

    public SubPane( int id, Vector items, Color backgroundColor, Color borderColor, 
                    ItemFont font, boolean bEnabled, int nTopSpacing, 
                    int nBottomSpacing, Color textColor, int nLeftPadding, 
                    int nRightPadding, float fSpaceBefore, float fSpaceAfter, 
                    float fLeftIndent, float fRightIndent, boolean bBold, 
                    boolean bItalic, boolean bUnderline, boolean bCentered, 
                    float fMinHeight, float fMaxHeight, int nAlignment, 
                    int nBorderStyle, int nPaneNumber, int nEventOrder, 
                    boolean bMultiMedia, boolean bHasSceneData, int nSceneNumber,
                    boolean bSizeToContent, boolean bResponse, int nPaneTemplate,
                    String sName )
    {
        super( id, items, backgroundColor, borderColor, font, bEnabled, nTopSpacing, 
               nBottomSpacing, textColor, nLeftPadding, nRightPadding, fSpaceBefore, 
               fSpaceAfter, fLeftIndent, fRightIndent, bBold, bItalic, bUnderline, 
               bCentered, fMinHeight, fMaxHeight, nAlignment, nBorderStyle, sName );

        this.nPaneNumber = nPaneNumber;
        this.nEventOrder = nEventOrder;
        this.bMultiMedia = bMultiMedia;
        this.bHasSceneData = bHasSceneData;
        this.nSceneNumber = nSceneNumber;
        this.bSizeToContent = bSizeToContent; 
        this.bResponse = bResponse;
        this.nPaneTemplate = nPaneTemplate;
    }

    /**
     * Argument order after nBorderStyle must match the fields assigned below; StimulusData passes
     * its traditional and simplified stimuli here, so they also become this pane's variants.
     */
    public SubPane( int id, Vector items, Color backgroundColor, Color borderColor, 
            ItemFont font, boolean bEnabled, int nTopSpacing, 
            int nBottomSpacing, Color textColor, int nLeftPadding, 
            int nRightPadding, float fSpaceBefore, float fSpaceAfter, 
            float fLeftIndent, float fRightIndent, boolean bBold, 
            boolean bItalic, boolean bUnderline, boolean bCentered, 
            float fMinHeight, float fMaxHeight, int nAlignment, 
            int nBorderStyle, int nPaneNumber, int nEventOrder, 
            boolean bMultiMedia, boolean bUntimedMultimedia, boolean bHasSceneData, int nSceneNumber,
            boolean bSizeToContent, boolean bResponse, int nPaneTemplate,
            String sName, SubPane traditionalData, SubPane simplifiedData, int nlanguageType)
    {
		super( id, items, backgroundColor, borderColor, font, bEnabled, nTopSpacing, 
			   nBottomSpacing, textColor, nLeftPadding, nRightPadding, fSpaceBefore, 
				fSpaceAfter, fLeftIndent, fRightIndent, bBold, bItalic, bUnderline, 
				  bCentered, fMinHeight, fMaxHeight, nAlignment, nBorderStyle, sName);
	
		this.nPaneNumber = nPaneNumber;
		this.nEventOrder = nEventOrder;
		this.bMultiMedia = bMultiMedia;
        this.untimedMultimedia = bUntimedMultimedia;
		this.bHasSceneData = bHasSceneData;
		this.nSceneNumber = nSceneNumber;
		this.bSizeToContent = bSizeToContent; 
		this.bResponse = bResponse;
		this.nPaneTemplate = nPaneTemplate;
        this.traditionalData = traditionalData;
        this.simplifiedData = simplifiedData;
        this.nlanguageType = nlanguageType;
	}
    
    public boolean isMultiMedia()
    {
        return bMultiMedia;
    }
    public boolean hasSceneData()
    {
        return bHasSceneData;
    }
    
    public int getSceneNumber()
    {
        return nSceneNumber;
    }
    
    public int getPaneNumber()
    {
        return nPaneNumber;
    }
    
    public int getEventOrder()
    {
        return nEventOrder;
    }
    
    public boolean isSizeToContent()
    {
        return bSizeToContent;
    }
    
    public boolean isResponse()
    {
        return bResponse;
    }
    
    public int getPaneTemplate()
    {
        return nPaneTemplate;
    }
    
    /**
     * Order: reference, type, InstructionBox equality, then the four flags, event order, pane
     * number, template, both variants and language type; scene number and the untimed flag are not
     * compared, so panes differing only in them are equal.
     */
    public boolean  equals( Object o )
	{
        if ( this == o ) 
        	return true;
        if ( !(o instanceof SubPane) ) 
        	return false;

        if ( !super.equals( o ) ) 
        	return false;
        SubPane subpane = ( SubPane ) o;
        if ( bHasSceneData != subpane.bHasSceneData )
            return false;
        if ( bMultiMedia != subpane.bMultiMedia )
            return false;
        if ( bResponse != subpane.bResponse )
            return false;
        if ( bSizeToContent != subpane.bSizeToContent )
            return false;
        if ( nEventOrder != subpane.nEventOrder )
            return false;
        if ( nPaneNumber != subpane.nPaneNumber )
            return false;
        if ( nPaneTemplate != subpane.nPaneTemplate )
            return false;
        if ( nPaneTemplate != subpane.nPaneTemplate )
            return false;
        // Null-safe: two null variants match; with a non-null variant, equality is delegated to
        // that variant, which may recurse further.
        if ( traditionalData != null ? !traditionalData.equals(subpane.traditionalData) : subpane.traditionalData != null ) 
            return false;
        if ( simplifiedData != null ? !simplifiedData.equals(subpane.simplifiedData) : subpane.simplifiedData != null ) 
            return false;
        if ( this.nlanguageType != subpane.nlanguageType )
            return false;
        return true;
    }
	
    /**
     * Hashes fields compared in equals.
     */
    public int hashCode()
    {
		// Uses the inherited hash, pane number and event order, all of which equals requires to
		// match; e.g. inherited hash 1, pane 2 and event 3 give (31*1+2)*31+3 = 1026.
		return (31 * super.hashCode() + nPaneNumber) * 31 + nEventOrder;
    }

    public SubPane getSimplifiedData()
    {
        return this.simplifiedData;
    }

    public SubPane getTraditionalData()
    {
        return this.traditionalData;
    }
    
    /**
     * True when either variant is set; both need not be, e.g. traditional set and simplified null
     * gives true.
     */
    public boolean hasSimplifiedAndTraditonalData()
    {
        return traditionalData != null || simplifiedData != null;
    }
    
    public int getLanguageType() {
        return this.nlanguageType;
    }

    public boolean isUntimedMultimedia() {
        return untimedMultimedia;
    }

}
