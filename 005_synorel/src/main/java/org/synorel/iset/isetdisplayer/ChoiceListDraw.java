/*
 * Lays out and draws a list of choices. executeSubInstruction builds paragraph and toggle
 * children, and each toggle gets an id one above the number of toggles so far. executeInstruction
 * registers this object as a response listener, and responseChanged turns on the toggles whose ids
 * appear in a response. It also passes the selection to a ParaphraseDraw shared by all instances.
 * divideChoices pads item pairs to equal spacing, and getDrawAreaHeight and draw add the same
 * choice and pair gaps. resetDrawArea clears the toggles and gaps and unregisters the listener.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.ChoiceList;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;

public class ChoiceListDraw extends BoxDraw implements ResponseChangeListener
{
	/**
	 * Kept in creation order, so the toggle at index i has id i+1; it is emptied by resetDrawArea.
	 */
	private Vector<ToggleState> responseObjects=new Vector<ToggleState>();
	/**
	 * Static, so one instance is shared by every choice list, and the last setParaPhrase call
	 * wins.
	 */
	private static ParaphraseDraw paraPhrase = null;
	private InstructionBase voiceInstructionBase = null;
	// response group used by composite item response handlers
	private String responseGroup=null;

	/**
	 * Entry i is extra space added below item i before item i+1. It is null until divideChoices
	 * fills it and again after resetDrawArea.
	 */
	private int itemGaps[];
	
	public ChoiceListDraw()
	{
		super();
	}
	
	public ChoiceListDraw(int availableWidth)   throws DisplayException
	{
		super(availableWidth);
	}
	public ChoiceListDraw(int availableWidth, String responseGroup)   throws DisplayException
	{
		super(availableWidth);
		this.responseGroup=responseGroup;
	}
	
	public Vector<ToggleState> getResponseObjects()
	{
		return responseObjects;
	}
	
	public static void setParaPhrase(ParaphraseDraw pp)
	{
		paraPhrase = pp;
	}
	
	public static ParaphraseDraw getParaPhrase()
	{
		return paraPhrase;
	}
	
	public void divideChoices(  )
	{
		Vector v = this.getDrawObjects();
		// Variable cell height, or fewer than two items, leaves itemGaps untouched, so no padding
		// is added.
		if ( ((ChoiceList)getInstruction()).isVariableCellHeight() || v.size() <= 1 )
		{
			return;
		}
		
		// find the max gap including indictor and descent,
		// and  set gap to max gap - current gap;
		int limit = 0;
		// The space between a pair is the next item's ascent plus the previous item's descent, and
		// each pair is padded up to the largest. Pair sums of 10, 14 and 12 give limit 14 and
		// extras 4, 0 and 2.
		itemGaps = new int[ v.size() - 1 ];
		
		for ( int i = 1; i < v.size(); i++ )
		{
			ItemDraw it = (ItemDraw)v.elementAt(i);
			ItemDraw lst = (ItemDraw)v.elementAt(i-1);
			int ascent = it.getAscent();
			int descent = lst.getDescent();
			
			limit = Math.max( limit, ascent + descent );
		}
		
		for ( int i = 1; i < v.size(); i++ )
		{
			ItemDraw it = (ItemDraw)v.elementAt(i);
			ItemDraw lst = (ItemDraw)v.elementAt(i-1);
			int ascent = it.getAscent();
			int descent = lst.getDescent();
			
			int current = ascent + descent;
			int extra = limit - current;
			this.itemGaps[ i - 1 ] = extra;
		}
	}
			
	public void resetDrawArea()
	{
		super.resetDrawArea();
		responseObjects.removeAllElements();
		// composite handlers keep listeners per response group
		if((getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler) || (getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler))
		{
			if(responseGroup!=null)
				getRootDrawArea().getResponseHandler().removeSetResponseListener(this, responseGroup);
			else
				getRootDrawArea().getResponseHandler().removeSetResponseListener(this);
		}
		else
			getRootDrawArea().getResponseHandler().removeSetResponseListener(this);
		itemGaps = null;
	}
	
	public void clearAllResponses()
	{
		Vector responses = getResponseObjects();
		Iterator i = responses.iterator();
		while(i.hasNext())
		{
			((ToggleState)i.next()).setState(false);
		}
		if ( paraPhrase != null )
		{
			paraPhrase.selectId(-1);
		}
	}
	
	/**
	 * Linear search by id; returns null when no toggle has that id.
	 */
	ToggleState findToggleState(int id)
	{
		Vector responses=getResponseObjects();
		int size = responses.size();
		for(int i=0;i<size;i++)
		{
			ToggleState toggleState =(ToggleState)responses.elementAt(i);
			if(toggleState.getId() == id)
			{
				return toggleState;
			}
		}
		return null;
	}
	
	public void responseChanged(ItemResponse response)
	{
		// Turns every toggle off first, so toggles not named in the new response end up
		// unselected.
		clearAllResponses();
		int nCount = ((GenericItemResponse)response).getResponseCount();
		int theSelection = -1;
		for(int i=0;i<nCount;i++)
		{
		// responses hold toggle ids, which start at 1
		int id = Integer.parseInt(((GenericItemResponse)response).getResponse(i));
		// Integer.parseInt above throws NumberFormatException for a non-numeric response.
		ToggleState toggleState=findToggleState(id);
			if(toggleState != null)
			{
				// The selection is converted to a zero-based index (id 3 gives 2). With several
				// matching responses the last one wins, and -1 is passed on if none matched.
				theSelection = id - 1;
				toggleState.setState(true);
			}
		}
		
		if ( paraPhrase != null )
		{
			paraPhrase.selectId(theSelection);
		}
	}
	
	protected float getChoiceGap()
	{
		float cls = ((ChoiceList)this.getInstruction()).getChoiceLineSpacing();
		// The gap is the unit line height scaled by the list's spacing factor: 16 with 0.5 gives
		// 8.0.
		return getUnitLineHeight() * cls;
	}
	
	int getChoiceCount()
	{
		Vector choices=this.getDrawObjects();
		return choices.size();
	}
	
	public int getDrawAreaHeight()
	{
		int height=super.getDrawAreaHeight();
		//height of all gap
		int size = this.getChoiceCount();
		// n items have n-1 gaps: 4 items with gap 8.0 add 24, and the float total is truncated
		// when cast back to int.
		float gap = size > 0?(size - 1) * getChoiceGap():0;
		height= (int)(height+gap);
		if (this.itemGaps != null )
		{
			for ( int i : this.itemGaps )
			{
				height += i;
			}
		}
		return height;
	}
	
	public void draw(Graphics g)
	{
		if(!canDraw())
		{
			return;
		}
		drawBox((InstructionBox) this.getInstruction(),g);
		int orginalXpoint = getPtStartPoint().x;
		int orginalYpoint = getPtStartPoint().y;
		getDrawAreaWidth();
		// The start point is moved in place while children are laid out, and it is restored at the
		// end so later users of the same Point see the original position.
		getPtStartPoint().x += this.getLeftMargin();
		getPtStartPoint().y+=getTopSpacing();
		for(int i=0;i < this.getDrawObjects().size();i++)
		{
			ItemDraw choiceItemDraw=(ItemDraw)this.getDrawObjects().elementAt(i);
			choiceItemDraw.setStartPoint(getPtStartPoint());
			choiceItemDraw.draw(g);
			getPtStartPoint().y +=choiceItemDraw.getDrawAreaHeight();
			// The float gap is added through a compound assignment, which truncates at each step,
			// so a gap of 8.5 moves y down 8.
			getPtStartPoint().y += getChoiceGap();
			// The length check skips the last item, because there is no following item and so no
			// pair gap.
			if ( this.itemGaps != null && i < this.itemGaps.length )
			{
				getPtStartPoint().y += this.itemGaps[ i ];
			}
		}
			getPtStartPoint().x = orginalXpoint;
			getPtStartPoint().y = orginalYpoint;

	}

	ToggleChoiceDraw createToggleChoice(InstructionBase insBase,int availableWidth, String responseGroup) throws DisplayException
	{
		ToggleChoiceDraw toggleChoice = new ToggleChoiceDraw(
				availableWidth,
				((ChoiceList)getInstruction()).getIndicatorShape(),
				((ChoiceList)getInstruction()).getIndicatorAction(),
				((ChoiceList)getInstruction()).getIndicatorPointGap(),
				((ChoiceList)getInstruction()).getSecondLinePointGap(),
				((ChoiceList)getInstruction()).getSelectColor(),
				((ChoiceList)getInstruction()).getUnSelectColor(),
				((ChoiceList)getInstruction()).getLayout(),
				responseGroup
		);
		// Overwrites the stored response group with the one passed in.
		this.responseGroup=responseGroup;
		toggleChoice.setParentDrawArea(this);
		toggleChoice.setParentPanel(getParentPane());
		// Ids start at 1 and follow the toggle count, which keeps findToggleState and
		// responseChanged in step.
		toggleChoice.setId(responseObjects.size()+1);
		toggleChoice.executeInstruction(insBase); //this will create the children and then
		//draw them at the right size
		responseObjects.add(toggleChoice);
		return toggleChoice;
	}
	
	public InstructionBase getVoiceInstructionBase()
	{
		return voiceInstructionBase;
	}
	
	public void setVoiceInstructionBase(InstructionBase instructionBase)
	{
		voiceInstructionBase=instructionBase;
	}
	
	public void executeSubInstruction(InstructionBase subInstruction) throws DisplayException
	{
		switch(subInstruction.getInstructionTask())
		{
		case PAINT_VOICE_CHOICE_TEXT: // voice
			// Only stored for later use and not drawn; a later voice sub-instruction replaces the
			// earlier one.
			voiceInstructionBase = subInstruction;
			break;
		case PAINT_PARAGRAPH: // paragraph
			ParagraphDraw para = new ParagraphDraw((getnAvailableWidth() - getLeftMargin() - getRightMargin()));
			para.setParentDrawArea(this);
			para.setParentPanel(getParentPane());
			para.executeInstruction(subInstruction);
			getDrawObjects().add(para);
			break;
		// Choice and block choice are built identically, with the available width reduced by both
		// margins.
		case PAINT_CHOICE: // choice
			this.getDrawObjects().add(createToggleChoice(subInstruction, getnAvailableWidth() - getLeftMargin() - getRightMargin(), responseGroup));
			break;
		case PAINT_BLOCK_CHOICE: // choice
			this.getDrawObjects().add(createToggleChoice(subInstruction, getnAvailableWidth() - getLeftMargin() - getRightMargin(), responseGroup));
			break;

		default:
			super.executeSubInstruction(subInstruction);
		}
	}
	public void executeInstruction(InstructionBase insBase) throws DisplayException
	{
		// With a composite handler this object is registered only when a response group is set;
		// with any other handler it registers without a group.
		super.executeInstruction(insBase);
		// composite handlers keep listeners per response group
		if((getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler) || (getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler))
		{
			if(responseGroup!=null)
				getRootDrawArea().getResponseHandler().addSetResponseListener(this, responseGroup);
		}
		else
			getRootDrawArea().getResponseHandler().addSetResponseListener(this);
	}
}
