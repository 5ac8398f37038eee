package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.instructionset.DramaticScriptData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.LineNumberData;

/**
 * This class encapsulates the callback logic for the drawing of the
 * dramatic script instruction. This type of instruction groups common
 * dramatic instructions as a unit. The class extends the BoxDraw
 */
public class DramaticScriptDraw extends BoxDraw {

	/** 
     * The instruction's indentation value 
     */
    private int indent;
    /** 
     * The hanging indent value
     */
    private int hangingIndent;
    /** 
     * The value that represents the offset to the next line number 
     */
    private int lineNumberOffset;
    /** 
     * The width of the drawing area 
     */
    private int width;

    /** 
     * Contructor
     * @param w The bounding box width
     * @exception DisplayException
     */
    public DramaticScriptDraw( int w ) throws DisplayException {
        super( w );

        //Store the width for later use
        width = w;
    }

    /** 
     * The logic for this dramatic script instruction. 
     * Extracts packaged common data and executes
     * list of embedded instructions
     * @param ib The current instruction
     * @exception DisplayException 
     */
public void executeInstruction( InstructionBase ib )
  throws DisplayException
{
    //Store instruction to use when executing the sub instructions
    setInstruction( ib );
    
    // The instruction must be a DramaticScriptData, or this cast throws ClassCastException.
    DramaticScriptData dsd = (DramaticScriptData) (Object) ib;
    indent = dsd.getIndent();
    hangingIndent = dsd.getHangingIndent();
    
    //Execute the list of instructions in the object body
    Vector instVec = ib.getInstructionData();
    // An empty or missing body draws nothing. The indents read above stay set.
    if ( instVec == null || instVec.size() <= 0 ) {
      return;
    }
    else {
      executeSubInstructions( instVec );
    }
}


    /** 
     * This routine fires the logic for each individual 
     * embedded specific instruction 
     * @param ib The current instruction
     * @exception DisplayException 
     */
public void executeSubInstruction( InstructionBase ib )
  throws DisplayException
{
    ItemDraw childDraw;
    switch ( ib.getInstructionTask() ) {
      case 1048: //TABLE:
        // Take the max width of all objects previously added to this draw area.
        int new_width = ItemDrawUtil.getMaxWidthOf( getDrawObjects() );
        if ( new_width > 0 ) {
          childDraw = new BoxDrawEx(new_width/2);
        }
        else {
          childDraw = new BoxDrawEx(getnAvailableWidth() / 2);
        }

        if ( childDraw != null ) {
          childDraw.setParentDrawArea( this );
          childDraw.setParentPanel( getParentPane() );
          childDraw.executeInstruction( ib );
          getDrawObjects().add( childDraw );
        }
        break;

      case 1052: //MGBOX:
        // As in the table case, a box added before any children falls back to the available
        // width.
        new_width = ItemDrawUtil.getMaxWidthOf( getDrawObjects() ); //Query the max width of the objects in this draw area
        childDraw = new BoxDraw( new_width > 0 ? new_width : getnAvailableWidth() );
        childDraw.setParentDrawArea( this );
        childDraw.setParentPanel( getParentPane() );
        childDraw.executeInstruction( ib );
        getDrawObjects().add( childDraw );
        break;

      case 1049: //MGTEXT:
        childDraw = new TitleDraw( getnAvailableWidth() / 2 );
        childDraw.setParentDrawArea( this );
        childDraw.setParentPanel( getParentPane() );
        childDraw.executeInstruction( ib );
        getDrawObjects().add( childDraw );
        break;

      case PAINT_PARAGRAPH: //PARAGRAPH
        childDraw = new ParagraphDraw( getnAvailableWidth() );
        childDraw.setParentDrawArea( this );
        childDraw.setParentPanel( getParentPane() );
        childDraw.executeInstruction( ib );
        getDrawObjects().add( childDraw );
        break;

      // Each speech is given the line-number offset left by the previous one, so numbering
      // continues across speeches. The offset starts at 0 for the first.
      case PAINT_DRAMATIC_SPEECH: //DRAMATICSPEECH:
        childDraw = new DramaticSpeechDraw( getnAvailableWidth(),
                indent,
                hangingIndent,
                getLineNumberData(),
                isLineNumbered(),
                lineNumberOffset );

        ( (DramaticSpeechDraw) childDraw ).setCompositePartID( getCompositePartID() );//Set the composite ID of this draw area on the child
        childDraw.setParentDrawArea( this );
        childDraw.setParentPanel( getParentPane() );
        ( (DramaticSpeechDraw) childDraw ).setEnableAlignment( true );
        childDraw.executeInstruction( ib );
        /*  Get the line number offset which is the continuing number for the next line in sequence.
         *  Pass this number to the next drawn dramatic speech
         */
        lineNumberOffset = ( (DramaticSpeechDraw) childDraw ).getCurLineNumberOffset();
        getDrawObjects().add( childDraw );
        break;

      default:
        break;
    }
}


    /** 
     * Return the line number data of the dramatic script instruction
     * @return The current line number data
     */
    LineNumberData getLineNumberData(){
      return ( (DramaticScriptData) (Object) getInstruction() ).getLineNumberData();
    }

    /** 
     * @return true if the dramatic script instruction has line numbers
     */
    public boolean isLineNumbered(){
        return ( (DramaticScriptData) (Object) getInstruction() ).hasLineNumbers();
    }

    /** 
     * Query the parent alignment property to apply this to the children of
     * this item draw region 
     * @return The current alignment;
     */
    public int getDrawAreaAlignment(){
      return getParentDrawArea().getDrawAreaAlignment();
    }

    /** @return true if any of the box draw areas of this instance have focus data */
    public boolean hasFocusData(){
        for ( int i = 0; i < getDrawObjects().size(); i++ ) {
            ItemDraw draw = (ItemDraw) getDrawObjects().get( i );
            if ( ( draw instanceof BoxDraw ) &&
                    ( (BoxDraw) draw ).hasFocusData() )
                return true;
        }
        return false;
    }

    /** @return the top focus point of a draw area */
    public int getFocusDataOffset(){
        // Adds up the heights of the children above the first box that has focus data, then that
        // box's own focus offset. Returns 0 when no box has focus data.
        int focus_y_offset = getTopSpacing();

        for ( int i = 0; i < getDrawObjects().size(); i++ ) {
            ItemDraw draw = (ItemDraw) getDrawObjects().get( i );
            if ( draw instanceof BoxDraw ) {
                BoxDraw bdraw = (BoxDraw) draw;
                if ( bdraw.hasFocusData() ) {
                    focus_y_offset += bdraw.getFocusDataOffset();
                    return focus_y_offset;
                }
            }

            focus_y_offset += draw.getDrawAreaHeight();
        }

        return 0;
    }
}
