package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/** Basic data that can apply to any XML that defines a box for including other data entities in an instruction */
public class XmlInstructionBoxBase extends XmlInstructionBase{
	/**
	 * Shared by every instance and reset to 1 whenever a data-manager constructor runs, so the
	 * running event order restarts with each newly built box, not with each item.
	 */
	static private int eventOrderCounter;
	/** Constructor that sets up the basic graphic data */
	public XmlInstructionBoxBase(ItemDataManager dataManager){
		super(dataManager);
		// Resets the shared counter; boxes built with the no-argument or copy constructor leave it
		// as it stands.
		eventOrderCounter = 1;
	}
	/** Constructor with no data */
	public XmlInstructionBoxBase(){}
	/** Copy constructor */
				public XmlInstructionBoxBase(XmlInstructionBoxBase src){super(src);}
	/** return the color of any box border */
	public Color getBorderColor(){
		// Every getter here checks the instruct model and its box model before casting, so a box
		// with no model falls back to a default instead of throwing.
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if ((model.getBoxBorder()!=null)&&(model.getBoxBorder().getColor()!=null))
				return model.getBoxBorder().getColor();	
		}
		// With no border colour set, the border takes the default back colour, not a fore colour.
		return DEFAULT_BACK_COLOR;
	}

    @Override
    public boolean isBackColorTransparent() {
        // The box model is null-checked after the cast; with no model the box is treated as
        // opaque.
        if ((getInstructModel() != null)) {
            BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
            if (model != null) {
                return model.isBackColorTransparent();
            }
        }
        return false;
    }

	
	/** return the width of any border */
	public int getBorderWidth(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getBoxBorder()!=null)
				return model.getBoxBorder().getWidth();
		
		}
		// With no border defined the width defaults to 1, so a border is still drawn unless the
		// model sets it.
		return 1;
	}
	/** return the type of the border */
	public int getBorderType(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getBoxBorder()!=null)
				return model.getBoxBorder().getBorderType();
		}
		// Border type used when the box model or its border is absent.
		return 15001;
	}
	/** return if size to content */
	public boolean isSizeToContent(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			return model.isSizeToContent();
		}
		// A box with no box model sizes to its content by default.
		return true;
	}
	/** return the item font from the BoxModel data, else from the parent */
	@Override
	public ItemFont getItemFont(){
		// Font lookup order: box model font, then the parent's font for this pane, then the
		// default.
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getItemFont()!=null)
				return model.getItemFont();
		}
		if (getParent()!=null){
			// Pane number 0 means no pane of its own, so the parent's own pane number is used
			// instead.
			if (getPaneNumber()!=0)
				return getParent().getItemFont(getPaneNumber());
			else
				return getParent().getItemFont(getParent().getPaneNumber());
		}
		return DEFAULT_ITEM_FONT;
	}
	/** return the item font */
	@Override
	public ItemFont getItemFont(int paneNumber){
		// The pane argument is ignored; the lookup always uses this box's own pane or the
		// parent's.
		return getItemFont();
	}	
	/** return the background color - items take color either from window attributes or from any parent data values */
	@Override
	public Color getBackColor(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getBackColor()!=null)
				return model.getBackColor();
		}
		// Colours missing from the box model are inherited from the parent for this box's pane.
		if (getParent()!=null){
			return getParent().getBackColor(getPaneNumber());
		}
		return DEFAULT_BACK_COLOR;
	}	
	/** return the foreground color - items take color either from window attributes or from any parent data values */
	@Override
	public Color getForeColor(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getForeColor()!=null)
				return model.getForeColor();
		}
		if (getParent()!=null)
			return getParent().getForeColor(getPaneNumber());
		return DEFAULT_FORE_COLOR;
	}	
	/** return the background color - items take color either from window attributes or from any parent data values */
	@Override
	public Color getBackColor(int paneNumber){return getBackColor();}	
	/** return the foreground color - items take color either from window attributes or from any parent data values */
	@Override
	public Color getForeColor(int paneNumber){return getForeColor();}		
	/** return the horizontal alignment type */
	@Override
	public int getHorizontalAlignmentType(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getHorizontalAlignment()!=null)
				return model.getHorizontalAlignment().getAlignmentType();
		}
		// Same default alignment code as the vertical alignment below.
		return 6002;
	}
	/** return the vertical alignment type */
	public int getVerticalAlignmentType(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getVerticalAlignment()!=null)
				return model.getVerticalAlignment().getAlignmentType();
		}
		return 6002;
	}

	/** Get the inner top spacing */
	public float getInnerTopSpacing(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getMarginModel()!=null)
				return model.getMarginModel().getTopSpacing();
		}
		// Spacing getters return 0 when no margin or outer space model is set.
		return 0.0f;
	}
	/** Get the inner bottom spacing */
	public float getInnerBottomSpacing(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getMarginModel()!=null)
				return model.getMarginModel().getBottomSpacing();
		}
		return 0.0f;
	}
	/** Get the right margin in points */
	public float getRightMarginPoints(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getMarginModel()!=null)
				return model.getMarginModel().getRightPoints();
		}
		return 0.0f;		
	}
	/** Get the left margin in points */
	public float getLeftMarginPoints(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getMarginModel()!=null)
				return model.getMarginModel().getLeftPoints();
		}
		return 0.0f;		
	}
	/** return if the inner top and bottom spacing are line spacing */
	public boolean isInnerLineSpacing(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getMarginModel()!=null)
				return model.getMarginModel().getVerticalSpacingType()==101;
		}
		return false;		
	}
	/** return if the inner top and bottom spacing are point spacing */
	public boolean isInnerPointSpacing(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getMarginModel()!=null)
				return model.getMarginModel().getVerticalSpacingType()==100;
		}
		return false;		
	}
	/** return if the outer top and bottom spacing are point spaces */
	public boolean isOuterPointSpacing(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getOuterSpaceModel()!=null)
				return !model.getOuterSpaceModel().isVerticalLineSpacing();
		}
		return false;
	}
	/** return if the outer top and bottom spacing are line spaces */
	public boolean isOuterLineSpacing(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getOuterSpaceModel()!=null)
				return model.getOuterSpaceModel().isVerticalLineSpacing();
		}
		return false;
	}
	/** Get the outer top spacing */
	public float getOuterTopSpacing(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getOuterSpaceModel()!=null)
				return model.getOuterSpaceModel().getTopSpacing();
		}
		return 0.0f;
	}
	/** Get the outer bottom spacing */
	public float getOuterBottomSpacing(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getOuterSpaceModel()!=null)
				return model.getOuterSpaceModel().getBottomSpacing();
		}
		return 0.0f;
	}
	/** Get the outer hrz right spacing */
	public int getOuterHrzRightPointSpacing(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getOuterSpaceModel()!=null)
				return model.getOuterSpaceModel().getRightPoints();
		}
		return 0;
	}
	/** Get the outer hrz left spacing */
	public int getOuterHrzLeftPointSpacing(){
		if ((getInstructModel()!=null)&&(((BoxInstructModel) getInstructModel()).getBoxModel()!=null)){
			BoxModel model = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (model.getOuterSpaceModel()!=null)
				return model.getOuterSpaceModel().getLeftPoints();
		}
		return 0;
	}		
	/** return the string for the box */
	@Override
	public String toString(){
		return super.toString()+"\n\t\tBaseWindowModel: "+
			((getInstructModel()!=null) ?  getInstructModel().toString() : "null") +"]";
	}
	/** return the pane number for the panes in series */
	public int getInPaneSeqNumber(){
		// Only models of type PaneModel carry pane sequence, event order and scene numbers; all others
		// report 0.
		if ((getInstructModel()!=null)&&(getInstructModel() instanceof PaneModel))
			return ((PaneModel) getInstructModel()).getPaneSequenceNumber();
		return 0;
	}
	/** return the event order; combined items take a running counter */
	public int getEventOrder(){
		if ((getInstructModel()!=null)&&(getInstructModel() instanceof PaneModel)) {
			// Combined items ignore the model's own order and take the next value of the shared
			// counter, so every call returns a new number, 1, 2, 3 and so on since the last reset.
			if (getItemDataManager().getIsCombined())
				return eventOrderCounter++;
			else
				return ((PaneModel) getInstructModel()).getEventOrderNumber(getItemDataManager());
		}
		return 0;
	}
	/** return the scene number to which this is associated */
	public int getSceneNumber(){
		if ((getInstructModel()!=null)&&(getInstructModel() instanceof PaneModel))
			return ((PaneModel) getInstructModel()).getSceneNumber();
		return 0;
	}
}
