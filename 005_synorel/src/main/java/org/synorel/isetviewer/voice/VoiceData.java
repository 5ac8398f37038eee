package org.synorel.isetviewer.voice;

import java.util.ArrayList;

import javax.swing.JMenuItem;

/**
 * <p>
 * This is the base interface to represent a voice data. Every voice data has
 * associated support methods to control the voice properties and process any
 * text speaking events. It follows a tree like structure
 * 
 */

public interface VoiceData {

	/**
	 * Attribute names used as keys with getVoiceProperty and setVoiceProperty.
	 */
	public static final String BREAK_ATTRIB = "BREAK";

	public static final String VOICE_ATTRIB = "VOICE";

	public static final String EMPHASIS_ATTRIB = "EMPHASIS";

	public static final String TONE_ATTRIB = "TONE";

	/**
	 * Enumerated types for multiple voice data objects types created by ISET
	 */
	public enum Type {
		/**
		 * TOGGLE_CHOICE is returned by ToggleChoiceResponseData and TABLE by TableVoiceData.
		 */
		PASSAGE, PARAGRAPH, LINE, INLINE, TABLE, PANEL, RESPONSE_PLACEHOLDER, PASSAGE_SELECTION, TOGGLE_CHOICE
	};

	/**
	 * highlights the corresponding text view if the voice data has associated
	 * visual object
	 */
	public void highlight();

	/**
	 * returns the voice data specific text used for speaking
	 */
	public String getVoiceText();

	/**
	 * returns the cumulative text used for speaking. Apart from the voice data
	 * specific text prefix text added by parent(s) will also be appended
	 */
	public String getVoiceTextComplete();

	/**
	 * returns the type of the voice data
	 */
	public Type getType();

	/**
	 * returns voice property for the given attribute.
	 * 
	 * @param tag
	 *            of the attribute e.g emphasis, break, tone or voice
	 * @return value of the property
	 */
	public String getVoiceProperty(String tag);

	/**
	 * sets the attribute for given tag and value.<br>
	 * The valid voice properties are {@link #EMPHASIS_ATTRIB},
	 * {@link #VOICE_ATTRIB}
	 * 
	 * @param tag
	 *            attribute
	 * @param value
	 *            its value
	 */
	public void setVoiceProperty(String tag, String value);

	/**
	 * returns voice data book mark the prefix to its actual voice text
	 * 
	 * @return book mark
	 */
	public String getBookMark();

	/**
	 * marks addDelimeter property to be set for this voice data, so that
	 * delimiting mark tags are included in the voice text at the boundaries.
	 * 
	 * @param addDelimeter
	 *            set's true
	 */
	public void setAddDelimeter(boolean addDelimeter);

	/**
	 * sets the voice data manager object
	 * 
	 * @param vdMgr
	 */
	public void setVoiceDataManager(VoiceDataManager vdMgr);

	/**
	 * returns the segmentId of voice data
	 * 
	 */
	public String getSegmentName();
	
	/**
	 * sets the segmentId of voice data that comes from ISETML. Voice data is
	 * associated with a segment of ISETML that has segment id.
	 * 
	 * @param segmentId
	 *            segment id
	 */
	public void setSegmentName(String segmentId);

	/**
	 * sets the parent voice data
	 * 
	 * @param parent
	 */
	public void setParent(VoiceData parent);

	/**
	 * returns true if this voice data has been modified
	 * 
	 * @return boolean
	 */
	public boolean isModified();

	/**
	 * sets the modified flag
	 * 
	 * @param modified
	 */
	public void setModified(boolean modified);

	/**
	 * This method will be called by the speaker as each word is being spoken.
	 * 
	 * @return boolean status
	 */
	public boolean speakingWord(String text, int startOffset, int endOffset,
			int startIndex, int endIndex);

	/**
	 * Notification for book mark annotation tag successfully reached the
	 * boundary
	 * 
	 * @param bookMark
	 * 
	 * @return boolean
	 */
	public boolean bookmarkEvent(String bookMark);

	/**
	 * Notification for speaking error .
	 * 
	 * @param errorId
	 * 
	 * @return boolean
	 */
	public boolean errorEvent(String errorId);

	/**
	 * adds voice data as child at given index
	 * 
	 * @param child
	 * @param index
	 * 
	 */
	public void addChild(VoiceData child, int index) throws Exception;

	/**
	 * adds voice data as child at the end if children
	 * 
	 * @param child
	 */
	public void addChild(VoiceData child) throws Exception;

	/**
	 * sets the id for the voice data
	 * 
	 * @param id
	 */
	public void setId(String id);

	/**
	 * returns the voice data having the associated segmentId.
	 * 
	 * 
	 * @return VoiceData
	 */
	public VoiceData findVoiceData(String segmentId);

	/**
	 * returns its parent voice data
	 * 
	 * @return VoiceData
	 */
	public VoiceData getParentVoiceData();

	/**
	 * method to be called to initialize voice data
	 * 
	 * @throws Exception
	 */
	public void init() throws Exception;

	/**
	 * un-initializes and removes the members
	 */
	public void resetVoiceData();

	/**
	 * returns no. of children added
	 */
	public int getChildCount();

	/**
	 * Returns its child Voice data at the given index
	 * 
	 * @param index
	 */
	public VoiceData getChildAt(int index);

	/**
	 * retrieves all the children and grandchildren of type
	 * 
	 * @param lst
	 * @param typ
	 * 
	 */
	public void getChildrenByType(ArrayList<VoiceData> lst, Type typ);

	/**
	 * retrieves all the children and grandchildren having book mark as given
	 * bookMark
	 * 
	 * @param bookMark
	 * @param lst
	 */
	public void getChildrenByBookMark(String bookMark,
			ArrayList<VoiceData> lst);

	/**
	 * Method to get a list containing the jmenu items required for presenting
	 * various options to navigate within this VoiceData object.
	 * 
	 * @return jmenu items
	 */
	public ArrayList<JMenuItem> getNavigationMenu();

	/**
	 * returns voice property for the tag starting from self to its parent until
	 * the tag value is found. If voice property is not found at the leaf level,
	 * parent gets queried and so on. For e.g. voice property 'voice' is assumed
	 * to be set in a parent Paragraph and if a child voice data say inline
	 * requires that property it can obtain by this method. <br>
	 * If we call getVoiceProperty in child voice data it fails to get the voice
	 * property from parent .
	 * @param tag
	 * @return String
	 */
	public String getInheritedVoiceProperty(String tag);
}
