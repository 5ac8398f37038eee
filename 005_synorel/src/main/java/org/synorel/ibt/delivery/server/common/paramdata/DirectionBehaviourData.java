/*
 * Holds the settings for one direction: an identifier, a numeric direction type, the toolbar
 * button shown for it and two display flags. The two-argument constructor picks the button from
 * the type, and clone copies the whole object through ReflectionUtil.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.util.classutil.ReflectionUtil;

public class DirectionBehaviourData implements Serializable{

	private static final long serialVersionUID = 2469247017758446600L;
	private String directionId;
	private ToolbarButton button;
	private int directionType; 
	/**
	 * A new instance counts as shown until setShow(false) is called, while isHelpSuppressed starts
	 * false.
	 */
	private boolean isShow = true;
	private boolean isHelpSuppressed;

	public DirectionBehaviourData(){  	
	}
	
	public DirectionBehaviourData(String directionId, int directionType){
		this.directionId = directionId;
		this.directionType = directionType;
		// Types 14 to 17 each store a clone of the matching ToolbarButton constant, not the
		// constant itself; for example, type 15 gets a clone of DIRECTION_SECTION. Any other type
		// leaves button null.
		switch(directionType){
		case 14:
			this.button = (ToolbarButton)ToolbarButton.DIRECTION_GENERAL.clone();
			break;
		case 15:
			this.button = (ToolbarButton)ToolbarButton.DIRECTION_SECTION.clone();
			break;
		case 16:
			this.button = (ToolbarButton)ToolbarButton.DIRECTION_QUESTION.clone();
			break;
		case 17:
			this.button = (ToolbarButton)ToolbarButton.DIRECTION_ITEM_SET.clone();
			break;
		}
		
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		try
		{
			return ReflectionUtil.clone(this);
		}
		catch (Exception e)
		{
			// Any failure from the reflective copy becomes a CloneNotSupportedException that keeps
			// only the original message, not the cause.
			throw new CloneNotSupportedException("Could not clone:" + e.getMessage());
		}
	}
	
	public String getDirectionId() {
		return directionId;
	}
	public void setDirectionId(String directionId) {
		this.directionId = directionId;
	}
	public ToolbarButton getButton() {
		return button;
	}
	public void setButton(ToolbarButton directionButton) {
		this.button = directionButton;
	}
	public int getDirectionType() {
		return directionType;
	}
	public void setDirectionType(int directionType) {
		this.directionType = directionType;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean isHelpSuppressed() {
		return isHelpSuppressed;
	}

	public void setHelpSuppressed(boolean isHelpSuppressed) {
		this.isHelpSuppressed = isHelpSuppressed;
	}
	
	
}
