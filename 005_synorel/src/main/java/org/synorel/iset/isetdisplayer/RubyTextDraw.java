/*
 * Draws ruby text as two TextDraw objects, the top text stacked above the base text and each
 * centred within the wider of the two. executeInstruction must run first, since it creates both
 * parts, and draw and every metric read them.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.RubyTextData;

public class RubyTextDraw extends ItemDraw {

    private TextDraw baseTextDraw;
    private TextDraw topTextDraw;
    
    /**
     * Centring example: a base 40 wide and a top 20 wide give a width of 40, so the top text
     * starts 10 right of the start point and the base text starts at it, one top-text height
     * lower.
     */
    public void draw(Graphics g) {
        int startPointX = getStartPoint().x;
        int startPointY = getStartPoint().y;
        int drawAreaWidth = getDrawAreaWidth();
        topTextDraw.setStartPoint(startPointX + (drawAreaWidth - topTextDraw.getDrawAreaWidth())/2, startPointY);
        topTextDraw.draw(g);
        baseTextDraw.setStartPoint(startPointX + (drawAreaWidth - baseTextDraw.getDrawAreaWidth())/2, startPointY + topTextDraw.getDrawAreaHeight());
        baseTextDraw.draw(g);
    }

    public String getVoiceText() {
        return null;
    }
    
    /**
     * Both parts take this object as their parent draw area and share its parent pane; calling
     * again replaces both.
     */
    public void executeInstruction(InstructionBase rubyTextInstructionBase) throws org.synorel.iset.isetdisplayer.DisplayException {
        RubyTextData rubyTextInstruction = (RubyTextData)rubyTextInstructionBase;
        //Create baseTextDraw
        baseTextDraw = new TextDraw();
        baseTextDraw.setParentDrawArea(this);                
        baseTextDraw.setParentPane(getParentPane());
        baseTextDraw.executeInstruction(rubyTextInstruction.getRubyBaseText());
        
        topTextDraw = new TextDraw();
        topTextDraw.setParentDrawArea(this);                
        topTextDraw.setParentPane(getParentPane());        
        topTextDraw.executeInstruction(rubyTextInstruction.getRubyTopText());
        
        
    }
    
    /**
     * Ascent spans the whole top text plus the base text's ascent, so the shared baseline is the
     * base text's baseline.
     */
    public int getAscent() {
        return topTextDraw.getDrawAreaHeight() + baseTextDraw.getAscent();
    }

    public int getDescent() {;
        return baseTextDraw.getDescent();
    }

    public int getDrawAreaWidth() {
        return Math.max(baseTextDraw.getDrawAreaWidth(), topTextDraw.getDrawAreaWidth());
    }

    public int getDrawAreaHeight() {
        return getAscent() + getDescent();
    }
    
    public void resetDrawArea() {
        baseTextDraw.resetDrawArea();
        topTextDraw.resetDrawArea();
    }
}
