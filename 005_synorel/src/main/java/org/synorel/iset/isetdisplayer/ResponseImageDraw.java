/*
 * Places a text entry box over an image at coordinates relative to that image and keeps it in step
 * with the item's user response. executeInstruction must run first: it creates the TextEntryArea,
 * adds it to the parent pane and registers this object both as the response handler's set-response
 * listener and as the entry's change listener. Typed text then flows out through dataModified to
 * the handler, while responses pushed by the handler come back through responseChanged into the
 * entry. draw only repositions the entry over the graphic given to setGraphic and makes it
 * read-only once the response is locked.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.TermResponseImageData;

/** This class draws an item response on the top of the graphic, and it is 
 * positioned by the TermResponseImageData. The response coordinates give the
 * location and size of the text entry relative to the graphic.
 */
public class ResponseImageDraw   extends ItemDraw implements ResponseChangeListener, TextEntryArea.DataChangeListener
{
	private Vector<Point> points;
	private GraphicDraw      graphic;
	private TermResponseImageData     responseData;
	private TextEntryArea textEntryArea;
	private String compositePartID;

	public ResponseImageDraw(Vector<Point>   points , String compositePartID)
	{
		super();
		this.points = points;
		this.compositePartID = compositePartID;
    }

    public ResponseImageDraw(Vector<Point>   points) 
    {
		super();
		this.points = points;
	}
	
	@Override
	public String  getVoiceText()
	{
		return null;
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.TextEntryArea.DataChangeListener#dataModified(java.lang.String)
	 */
	@Override
	public void dataModified(String value) 
	{
		if (compositePartID != null)
		{
			// Numeric identifiers are one-based while response slots are zero-based, so identifier
			// 3 updates slot 2; with a composite part the change is routed to that part, with 0 as
			// the last argument.
			getRootDrawArea().getResponseHandler().userResponseChanged(new Object[] {new Integer( responseData.getNumericIdentifier() -1), value},  compositePartID, 0 ) ;
		}
		else
		{
			getRootDrawArea().getResponseHandler().userResponseChanged(new Object[] {new Integer( responseData.getNumericIdentifier() -1), value});
		}
	}

	@Override
	public void responseChanged(ItemResponse    itemResponse) {

		// write the response if this is the one we are looking for.
		GenericItemResponse genericItemResponse = (GenericItemResponse)itemResponse;
        
		// Responses for other slots are ignored, as is a null value, so the entry keeps its
		// current text.
		if (genericItemResponse.isValidResponseIndex(responseData.getNumericIdentifier() -1 )) {
			
			String itemResponseData = genericItemResponse.getResponse(responseData.getNumericIdentifier() -1);
			
			if (itemResponseData != null) {
			
				try {
					
					textEntryArea.setResponse(itemResponseData);
					
				} catch (DisplayException de) {
					throw new RuntimeException("Error while setting the response ", de);
				}
				
			}
		}
		
	}

	@Override
	public void draw(Graphics g)
	{
		// Point 0 is the top-left corner, point 1 fixes the right edge and point 2 the bottom: for
		// (10,20), (110,20), (110,50) the entry sits 10 right and 20 below the graphic's corner
		// and is 100 by 30.
		int left =  points.get(0).x;
		int top =  points.get(0).y;
		int width = points.get(1).x - points.get(0).x;
		int height = points.get(2).y - points.get(1).y;
		textEntryArea.setBounds(graphic.getBounds().x + left, graphic.getBounds().y + top, width, height );

        if(getRootDrawArea().getResponseHandler().isResponseLocked())
        {
            textEntryArea.setEditable(false);
        }
	}

	public void setGraphic(GraphicDraw     graphic)
	{
		this.graphic = graphic;
		
	}

	@Override
	public void executeInstruction(InstructionBase instructionData)
	{
		this.setInstruction(instructionData);
		responseData = (TermResponseImageData)instructionData;
		textEntryArea = new TextEntryArea(responseData.getNumberOfChars());
			
		textEntryArea.setFont(responseData.getFont());
		textEntryArea.setForeground(responseData.getForeColor());
	    textEntryArea.setBackground(responseData.getBackColor());

	      textEntryArea.setCaretPosition(0);
	      
	      getParentPane().add(textEntryArea);
	      
	      if(compositePartID != null)
	      {
	    	  getRootDrawArea().getResponseHandler().addSetResponseListener(this, compositePartID );
	      }
	      else
	      {
	    	  getRootDrawArea().getResponseHandler().addSetResponseListener(this);
	      }
	      textEntryArea.setDataChangeListener(this);
	      // Name the entry after its numeric identifier so it can be addressed
	      textEntryArea.setName( "ResponseEntry" +  responseData.getNumericIdentifier() );
	            
	}

}
