package org.synorel.iset.isetdisplayer;

/**
 * Shared by the choice layout and its indicator pane so both keep the same selected state and id.
 */
public interface ToggleState {
	/**
	 * Toggle response
	 */
	public void toggleState();

	/**
	 * get state of the response
	 */
	public boolean getState();

	/**
	 * Set response state
	 * 
	 * @param state
	 */
	public void setState(boolean state);

	/*
	 * Get ID for the response item
	 */
	public int getId();

	public void setId(int id);

}
