package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * Color, border and size settings for an audio progress bar, filled from the child tags of one
 * item node; getters fall back to fixed colors when a color was never set.
 */
public class AudioProgressBarModel extends InstructModel{
	/** The color model that is used to select the color of the percent complete bar pane */
	private ColorModel progressPaneModel; 
	/** The color model that is used to select the color that will fill the total of the bar */
	private ColorModel barBackgroundModel; 
	/** The color model that is used to select the color that will fill the perecnt complete of the bar */
	private ColorModel barForegroundModel; 
	/** The color model that is used to select the starting gradient color */
	private ColorModel gradientStartModel;		
	/** The color model that is used to select the ending gradient color */ 
	private ColorModel gradientEndModel;
	/** The border of the completion bar. */
	private ItemBorder border;
	/** The vertical size of the bar */
	private int barHeight;
	/** The horizontal size of the bar */
	private int barWidth;
	/** The vertical space between bars */
	private int barGap;
	/** Specifies if the bar is to be drawn as a solid color or as a gradient */
	private boolean gradient;
	
	/**
	 * Constructs a AudioProgressBarModel object. 
	 */
	public AudioProgressBarModel() {
		
	}

	/**
	 * Constructs a AudioProgressBarModel object. 
	 * @param node node containing the information to model
	 */
	public AudioProgressBarModel(ItemNode node) throws Exception {
		updateData(node);
	}

	/**
	 * Updates the model
	 * @param node node containing a question's data
	 */
	public void updateData(ItemNode node) throws Exception{
		// The node's position is saved here and restored at the end, so the caller's cursor is
		// unchanged after the children are walked.
		node.pushState();
		boolean found = node.setToChild();
		while(found==true){
			switch (node.getTagType()){
				// A pane color tag and a gradient tag each set the gradient flag, so whichever
				// comes last among the children decides isGradient().
				case 3100: // progress pane color
					gradient = false;
					progressPaneModel = new ColorModel(node);
					break;
				case 3502: // gradient colors
					gradient = true;
					updateGradientData(node);
					break;
				case 3451: // bar attributes
					updateBarAttributes(node);
					break;
				case 3161: // border
					border = new ItemBorder(node);
					break;
			}
			// Child tags not listed above are skipped without error.
			found = node.setToNext();
		}				
		node.popState();
	}
	
	/**
	 * Updates the model
	 * @param node node containing a question's data
	 */
	private void updateBarAttributes(ItemNode node) throws Exception{
		// Width, height and gap keep their previous values, 0 on a new model, when their attribute
		// is absent.
		node.setItemAttrib();
		ItemAttribute attrib = node.getFirstAttribute();
		while(attrib!=null){
			switch (attrib.getTagType()) {
				case 2446:
					barWidth = attrib.getIntValue();
					break;
				case 3452:
					barHeight = attrib.getIntValue();
					break;
				case 3453:
					barGap = attrib.getIntValue();
					break;
			}
			attrib = node.getNextAttribute();
		}
		
		// Bar colors come from child tags, read after the attributes; tag 3100 here means the bar
		// background, not the pane color it means one level up.
		node.pushState();
		boolean found = node.setToChild();
		while(found==true){
			switch (node.getTagType()){
				case 3100:
					this.barBackgroundModel = new ColorModel(node);
					break;
				case 3101:
					this.barForegroundModel = new ColorModel(node);
					break;
			}
			found = node.setToNext();
		}				
		node.popState();

	}
	
	/**
	 * Updates the model
	 * @param node node containing a question's data
	 */
	private void updateGradientData(ItemNode node) throws Exception{
		// Either gradient color may be missing; its getter then falls back to light gray.
		node.pushState();
		boolean found = node.setToChild();
		while(found==true){
			switch (node.getTagType()){
				case 3503:
					gradientStartModel = new ColorModel(node);
					break;
				case 3504:
					gradientEndModel = new ColorModel(node);
					break;
			}
			found = node.setToNext();
		}				
		node.popState();
	}
	
	/**
	 * Returns the bar height
	 * @return the bar height
	 */
	public int getBarHeight(){
		return barHeight;
	}
	
	/**
	 * Returns the bar width
	 * @return the bar width
	 */
	public int getBarWidth(){
		return barWidth;
	}

	/**
	 * Returns the vertical size of the gap between bars
	 * @return the vertical size of the gap between bars
	 */
	public int getBarGap(){
		return barGap;
	}

	/**
	 * Returns the background color of the progress pane
	 * @return the background color of the progress pane
	 */
	public Color getProgressPaneBackgroundColor(){
		// Falls back to light gray both when no pane color tag was read and when the color model
		// holds no color.
		if(progressPaneModel!=null&&progressPaneModel.getColor()!=null)
			return progressPaneModel.getColor();
		else
			return Color.lightGray;
	}

	/**
	 * Returns the gradient's starting color
	 * @return the gradient's starting color
	 */
	public Color getGradientStartColor(){
		if(gradientStartModel!=null&&gradientStartModel.getColor()!=null)
			return gradientStartModel.getColor();
		else
			return Color.lightGray;
	}

	/**
	 * Returns the gradients end color
	 * @return the gradient's end color
	 */
	public Color getGradientEndColor(){
		if(gradientEndModel!=null&&gradientEndModel.getColor()!=null)
			return gradientEndModel.getColor();
		else
			return Color.lightGray;
	}

	/**
	 * Returns the bar background color
	 * @return the bar background color
	 */
	public Color getBarBackgroundColor(){
		if(barBackgroundModel!=null&&barBackgroundModel.getColor()!=null)
			return barBackgroundModel.getColor();
		else
			return Color.darkGray;
	}

	/**
	 * Returns the bar foreground color
	 * @return the bar foreground color
	 */
	public Color getBarForegroundColor(){
		if(barForegroundModel!=null&&barForegroundModel.getColor()!=null)
			return barForegroundModel.getColor();
		else
			return Color.cyan;
	}
	
	/**
	 * Retuns the borders
	 * @return the border 
	 */
	public ItemBorder getBorder(){
		return border;
	}

	/**
	 * Specifies if it is to be drawn as a solid color or as a gradient
	 * @return if it is to be drawn as a gradient or as a solid color
	 */
	public boolean isGradient(){
		return gradient;
	}

}
