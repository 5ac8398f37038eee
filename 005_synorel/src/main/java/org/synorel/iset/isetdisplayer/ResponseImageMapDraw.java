/*
 * Builds an image map from the child instructions of one instruction: a graphic, plus text entries
 * positioned over it. Children are handled in order; a graphic child creates a GraphicDraw, and
 * each response child creates a ResponseImageDraw tied to the most recent graphic, so a graphic
 * must come before the entries that sit on it. Both kinds are added to the box's draw objects, and
 * children of any other task are skipped. The composite part identifier must be set before
 * executeInstruction, since it is handed to each entry when the entry is built.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.TermResponseImageData;

/** Drawing object for an image map. It shows a graphic together with
 * response entries positioned on top of it.
 */
public class ResponseImageMapDraw  extends BoxDraw
{
       /**
        * Most recently built graphic; each later response entry is positioned relative to it.
        */
       private GraphicDraw  graphic;
       /**
        * Only the last entry built is kept here; every entry is also held in the draw objects.
        */
       private ResponseImageDraw responseDraw;
       private String compositePartID;
       /**
     * @see org.synorel.iset.isetdisplayer.BoxDraw#executeInstruction(InstructionBase)
     */
    @Override
    public void executeInstruction(InstructionBase instructionData) throws DisplayException
    {
                Vector<InstructionBase>   instructions = instructionData.getInstructionData();
                for(int index = 0 ; index < instructions.size() ; index++)
                {
                        InstructionBase   instruction = instructions.elementAt(index);
                        switch(instruction.getInstructionTask())
                        {
                          case PAINT_GRAPHIC :  graphic = new GraphicDraw();
                                                                                                graphic.setParentPanel(getParentPane());
                                                                                                graphic.setParentDrawArea(this);
                                                                                                graphic.executeInstruction(instruction);
                                                                                                
                                 //Adding to BoxDraw objects
                                                                                                getDrawObjects().add(graphic);
                                                                                                
                                                                                                break;
    
                          case PAINT_TERM_RESPONSE_CHOICES :
                                                                                                        TermResponseImageData responseData = (TermResponseImageData)instruction;
                                                                                                        // The response coordinates are the corner points
                                                                                                        // ResponseImageDraw uses to size its entry; a null
                                                                                                        // compositePartID makes the entry report responses
                                                                                                        // without a part.
                                                                                                        responseDraw = new ResponseImageDraw(responseData.getRespCoordinates(),compositePartID);
                                                                                                        // Pane and draw area must be set before
                                                                                                        // executeInstruction, which adds the text entry to
                                                                                                        // the pane and registers it with the root draw
                                                                                                        // area's response handler.
                                                                                                        responseDraw.setParentPane(getParentPane());
                                                                                                        responseDraw.setParentDrawArea(this);
                                                                                                        // Passing which picture belongs to the ImageMap,so that can take 
                                                                                                        // all its coordinates
                                                                                                        responseDraw.setGraphic(graphic);
                                                                                                        responseDraw.executeInstruction((TermResponseImageData)instruction);
                                                                                                        // add the response to the drawObjects that belongs
                                                                                                        // to the imageMap
                                 getDrawObjects().add(responseDraw);
                                                                                                        
                                                                                                        break;
                          default :
                                                                                                        break;
                          
                        }
                }
        }
       
       

       /**
     * @param string the composite part identifier passed to the response entries
     */
    @Override
    public void setCompositePartID(String string)
    {
        // Kept for entries built later; entries already created keep the value they were given.
        compositePartID = string;
    }
}
