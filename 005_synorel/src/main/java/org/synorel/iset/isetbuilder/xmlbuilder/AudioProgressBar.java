package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/*
 AudioProgressBar control placed in instruction panel.
 */
public class AudioProgressBar extends XmlInstructionBase {
	/**
	 * Progress bar model that contained the various display related
	 * attributes for the progress bar.
	 * @see AudioProgressBarModel
	 */
	private AudioProgressBarModel model;
	/**
	 * Duration of the associated audio file.
	 */
	private int duration;
	public AudioProgressBar(XmlInstructionBase arContainerData, ItemNode pItemNode, ItemNode pModelNode) throws Exception{
		setParent(arContainerData);
		setInstructionTask(1099);
		setInstructModel(new AudioProgressBarModel(pModelNode));
		// The model is kept typed so the getters need no cast; the null checks below cover a null
		// model.
		model = (AudioProgressBarModel)getInstructModel();
		setPaneNumber(arContainerData.getPaneNumber());
	}
	
	/**
	 * Returns the height of the progress bar. 
	 * @return the height of progress bar
	 */
	public int getBarHeight(){
		if(model != null)return model.getBarHeight();
		return 30;
	}

	/**
	 * Returns the width of the progress bar. 
	 * @return the width of progress bar
	 */
	public int getBarWidth(){
		if(model != null)return model.getBarWidth();
		return 80;
	}

	/**
	 * Returns the gap between the left edge of the
	 * progress pane and the left edge of progress bar.
	 * 
	 * @return  gap on left side between pane and progress bar
	 */
	public int getBarGap(){
		if(model != null)return model.getBarGap();
		return 10;
	}

	/**
	 * Returns the background color of the progress pane that contains the progress bar.
	 * @return progress pane background color
	 */
	public Color getProgressPaneBackgroundColor(){
		if(model != null)return model.getProgressPaneBackgroundColor();
		return Color.gray;
	}

	/**
	 * Returns the color of the background block of the progress bar.
	 * @return the background block color of the progress bar
	 */
	public Color getBarBackgroundColor(){
		if(model != null)return model.getBarBackgroundColor();
		return Color.darkGray;
	}

	/**
	 * Returns the color of the foreground block of the progress bar.
	 * @return foreground color of the progress bar
	 */
	public Color getBarForegroundColor(){
		if(model != null)return model.getBarForegroundColor();
		return Color.cyan;
	}

	/**
	 * Returns a boolean value to indicate if the progress bar has to draw in gradient color style. 
	 * @return true if the progress bar should be rendered in gradient color fill style.
	 */
	public  boolean isGradient(){
		if(model != null)return model.isGradient();
		return false;
	}
	
	/**
	 * Returns the gradient start color for the progress bar.
	 * @return starting gradient color to render the progress bar.
	 */
	public Color getGradientStartColor(){
		if(model != null)return model.getGradientStartColor();
		return Color.darkGray;
	}

	/**
	 * Returns the gradient end color for the progress bar.
	 * @return ending gradient color to render the progress bar.
	 */
	public Color getGradientEndColor(){
		if(model != null)return model.getGradientEndColor();
		return Color.darkGray;
	}

	/**
	 * Returns the border color of the progress bar.
	 * @return the border color of the progress bar
	 */
	public Color getBorderColor(){
		// A model with no border also falls back to black.
		if(model != null &&model.getBorder() != null)return model.getBorder().getColor();
		return Color.black;
	}

	/**
	 * The progress bar has no sequence number in the pane.
	 */
	public int getInPaneSeqNumber(){
		return -1;
	}
	
	/**
	 * Add a given duration of time to the existing duration of the
	 * file. 
	 * @param time
	 */
	public void addDuration (int time){
		// Durations add up, so each file that is added increases the total; nothing resets it.
		duration += time;
	} 
	
	/**
	 * Returns the duration of the file.
	 * @return duration of the file
	 */
	public int getDuration(){
		return duration;
	}
}
