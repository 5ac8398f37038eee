/*
 * Renders a text label that cites the focus indices marked by FocusItemDraw objects sharing its
 * focus ID: a singular text plus one index, or a plural text with start and end joined by a
 * separator, optionally bracketed. Two static vectors shared by every instance pair the two sides.
 * addReference applies a new reference to every registered draw, and registerDraw, run when a
 * PAINT_FOCUS_REFERENCE instruction executes, applies every stored reference to the new draw, so
 * either side may arrive first. constructData rebuilds the text that draw, the width and the voice
 * text read.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import org.synorel.iset.instructionset.FocusReferenceData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBoxBase;

public class FocusReferenceDraw extends ItemDraw {

    /**
     * Shared across all instances; in this class entries leave only through removeReference and
     * unregisterDraw.
     */
    private static Vector<FocusItemDraw> references = new Vector<FocusItemDraw>();
    private static Vector<FocusReferenceDraw> draws = new Vector<FocusReferenceDraw>();
    private  int startNumber=-1;
    private  int endNumber=-1;
    private  String displayText="";

    public FocusReferenceDraw() {
        super();
    }
    public void resetDrawArea(){
        this.displayText=" ";
        // Leaving the static list keeps later references from updating this draw after it is
        // reset.
        this.unregisterDraw(this);
    }


    static void registerDraw( FocusReferenceDraw draw ){
        draws.add( draw );
        FocusItemDraw ref = null;
        for( int i=0, j=references.size(); i<j; i++ ){
            ref = references.elementAt( i );
            draw.applyReference( ref );
        }
    }

    static void unregisterDraw( FocusReferenceDraw draw ){
        draws.remove( draw );
    }

    static void addReference( FocusItemDraw ref ){

        references.addElement( ref );

        FocusReferenceDraw draw = null;
        for( int i=0, j=draws.size(); i<j; i++ ){
            draw = draws.elementAt( i );
            draw.applyReference( ref );
        }
    }

    static void removeReference( FocusItemDraw ref ){

        references.removeElement( ref );

        FocusReferenceDraw draw = null;
        for( int i=0, j=draws.size(); i<j; i++ ){
            draw = draws.elementAt( i );
            draw.clearReference( ref );
        }
    }

    public void executeInstruction( InstructionBase instr ){
        switch( instr.getInstructionTask() ){
            case PAINT_FOCUS_REFERENCE:
                this.setInstruction( instr );

                // The instruction must be set before registering, because applyReference reads the
                // focus ID from it.
                this.registerDraw(this);
                break;
        }
    }

    void applyReference( FocusItemDraw ref ) {
        // Focus IDs are compared without regard to case, and one reference may set the start, the
        // end or both.
        if( ref.getFocusID().equalsIgnoreCase( this.getFocusId() ) ){
            if( ref.isStartFocus() ){
                // mark start number
                startNumber = ref.getFocusIndex();
            }
            if( ref.isEndFocus() ){
                // mark end number
                endNumber = ref.getFocusIndex();
            }
            // For none-reference data the indices are still recorded but the display text is not
            // rebuilt.
            if(!((FocusReferenceData)getInstruction()).isNoneReferenceData()){
                constructData();
            }
        }
    }

    void clearReference( FocusItemDraw ref ){
        if( ref.getFocusID().equalsIgnoreCase( this.getFocusId() ) ){
            if( ref.isStartFocus() ){
                // clear start number
                startNumber = -1;
            }
            if( ref.isEndFocus() ){
                // clear end number
                endNumber = -1;
            }
            // A single space rather than empty text keeps getDrawAreaWidth out of its zero-width
            // branch.
            displayText = " ";
        }
    }

    String getFocusId(){
        return ((FocusReferenceData)this.getInstruction()).getFocusID();
    }

    public void constructData(){
        displayText="";
        FocusReferenceData refData=(FocusReferenceData)this.getInstruction();
        // Text is built only once both ends are known. Start 3 and end 5 give the plural text,
        // then 3, the separator and 5. Start and end both 4 give the singular text and 4.
        if(startNumber!=-1 && endNumber!=-1){
            displayText="";
            if(endNumber==startNumber){
                displayText+=refData.getSingularText();
                displayText+=startNumber;
            }else{
                displayText+=refData.getPluralText();
                displayText+=startNumber+refData.getLineSeparator()+endNumber;
            }
            // With a parens attribute, the bracket type is applied only when parens are on;
            // without one, the bracket type is applied directly. A NONE bracket type with parens
            // on gets round brackets from the check below.
            if(refData.hasParensAttrib()){
                if(refData.hasParens()){
                    switch (refData.getBracketType()){
                        case SQUARE:displayText="["+displayText+"]";break;
                        case CURLY:displayText="{"+displayText+"}";break;
                        case ARC:displayText="("+displayText+")";break;
                }
            }
            }else{
                switch (refData.getBracketType()){
                    case SQUARE:displayText="["+displayText+"]";break;
                    case CURLY:displayText="{"+displayText+"}";break;
                    case ARC:displayText="("+displayText+")";break;
                }
            }
            if(refData.hasParens() && refData.getBracketType()==NONE){
                displayText="("+displayText+")";
            }
        }
    }

    public int getDrawAreaWidth(){
        FocusReferenceData refData=(FocusReferenceData)getInstruction();
        FontMetrics fm=getParentPane().getFontMetrics(refData.getFont());
        // Empty text takes no width, which holds until both indices have been set.
        if(displayText.length()!=0){
            return fm.stringWidth(displayText)+refData.getPadding()*2;
        }
        return 0;
    }

    public int getDrawAreaHeight(){
        return getParentPane().getFontMetrics(((InstructionBoxBase)getInstruction()).getFont()).getHeight();
    }


    public int getAscent(){
        return getParentPane().getFontMetrics(((InstructionBoxBase)getInstruction()).getFont()).getAscent();
    }

    public int getDescent(){
        FontMetrics fm=getParentPane().getFontMetrics(((InstructionBoxBase)this.getInstruction()).getFont());
        return fm.getDescent()+fm.getLeading();
    }

    public void draw(Graphics g){
        if(!canDraw())
            return;
        g.setFont(((InstructionBoxBase)getInstruction()).getFont());
        if(((InstructionBoxBase)getInstruction()).getBackColor()!=null){
            g.setColor(((InstructionBoxBase)getInstruction()).getBackColor());
            // The background fills the box the layout measured: the computed width, one font
            // height down from the start point.
            g.fillRect(getPtStartPoint().x,getPtStartPoint().y,getDrawAreaWidth(),getDrawAreaHeight());
        }
        g.setColor(((InstructionBoxBase)getInstruction()).getForeColor());
        // The baseline sits one ascent below the start point, so the top of the text lines up with
        // the top of the box.
        g.drawString(this.displayText,
                     getPtStartPoint().x,getPtStartPoint().y+getAscent());
    }

    public String getVoiceText(){
        return "Focus Reference "+this.displayText;
    }

}
