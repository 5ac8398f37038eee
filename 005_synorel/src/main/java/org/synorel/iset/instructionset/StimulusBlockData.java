/*
 * A stimulus block is a SubPane built with fixed pane values, so only its layout and style
 * arguments come from the caller.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class StimulusBlockData extends SubPane
{
    public StimulusBlockData( int id, Vector items, Color backgroundColor, Color borderColor, 
                              ItemFont font, boolean bEnabled, int nTopSpacing, 
                              int nBottomSpacing, Color textColor, int nLeftPadding, 
                              int nRightPadding, float fSpaceBefore, float fSpaceAfter, 
                              float fLeftIndent, float fRightIndent, boolean bBold, 
                              boolean bItalic, boolean bUnderline, boolean bCentered, 
                              float fMinHeight, float fMaxHeight, int nAlignment, 
                              int nBorderStyle, String sName )
    {
        // The fixed values after nBorderStyle fill SubPane's shorter constructor in order: pane
        // number 0, event order 0, no multimedia, no scene data, scene number 0, not sized to
        // content, not a response, pane template -1; the language type and the traditional and
        // simplified panes keep their defaults.
        super( id, items, backgroundColor, borderColor, font, bEnabled, nTopSpacing, 
               nBottomSpacing, textColor, nLeftPadding, nRightPadding, fSpaceBefore, 
               fSpaceAfter, fLeftIndent, fRightIndent, bBold, bItalic, bUnderline, 
               bCentered, fMinHeight, fMaxHeight, nAlignment, nBorderStyle, 0, 0, false, 
               false, 0, false, false, -1, sName );
    }     
}
