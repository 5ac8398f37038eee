/*
 * Voice data is held as a tree of nodes. Each node keeps its parent, a lazily created child list
 * and a lazily created property table. Spoken text is built bottom-up: getVoiceTextComplete joins
 * the children's complete text, wraps it in segment, VOICE and emph tags, and caches the result
 * until setModified(true) marks the node and every ancestor dirty again. Voice properties are
 * looked up through the parent chain, so a VOICE tag is written only where a node's voice differs
 * from the inherited one. The voiceDataManager must be set before init, key registration or
 * getUtilityServices is called.
 */
package org.synorel.isetviewer.voice;

import java.util.ArrayList;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.synorel.ibt.plugin.client.UtilityServices;

public abstract class BaseVoiceData implements VoiceData {
	private VoiceDataManager voiceDataManager;
	private Properties voiceProperties;
	private VoiceData parentVoiceData;
	private ArrayList<VoiceData> children;
	private String bookMark;
	private String segmentName;
	private String id;
	private String strText;
	/**
	 * Starts true so the first getVoiceTextComplete call always builds the text.
	 */
	private boolean isModified = true;
	private boolean isAddDelimeter = true;

	/**
	 * Leaves voiceDataManager null, so callers must call setVoiceDataManager before anything that
	 * calls getVoiceDataManager.
	 */
	public BaseVoiceData(VoiceData parentVoiceData) {
		this.parentVoiceData = parentVoiceData;
	}

	/**
	 * Registration takes two steps in the speech manager: the key stroke is bound to the name,
	 * then the name is bound to the action.
	 */
	public void registerKeyResponse(KeyStroke keyStroke, String name,
			Action action) {
		SpeechManager manager = getVoiceDataManager().getSpeechManager();
		manager.registerKeyResponse(keyStroke, name);
		manager.registerActionMap(name, action);
	}

	public void unRegisterKeyResponse(KeyStroke keyStroke, String name) {
		SpeechManager manager = getVoiceDataManager().getSpeechManager();
		manager.unRegisterKeyResponse(keyStroke);
		manager.unRegisterActionMap(name);
	}

	public VoiceDataManager getVoiceDataManager() {
		return voiceDataManager;
	}

	public BaseVoiceData(VoiceData parentVoiceData,
			VoiceDataManager voiceDataManager) {
		this.parentVoiceData = parentVoiceData;
		this.voiceDataManager = voiceDataManager;

	}

	public void setBookMark(String bookMark) {
		this.bookMark = bookMark;
	}

	UtilityServices getUtilityServices() {
		return voiceDataManager.getMainItem().getUtilityServices();
	}

	/**
	 * This node's own properties are skipped. The nearest ancestor that holds the key wins: if the
	 * parent lacks VOICE and the grandparent has "f", the result is "f". At the root the result is
	 * null.
	 */
	public String getInheritedVoiceProperty(String key) {
		if (getParentVoiceData() != null) {
			String value = getParentVoiceData().getVoiceProperty(key);
			if (value != null)
				return value;
			value = getParentVoiceData().getInheritedVoiceProperty(key);
			if (value != null)
				return value;
		}
		return null;
	}

	/**
	 * Optimize the duplicates of same voice attribute
	 */
	public void optimizeVoiceGenderAttribute() {
		// VOICE is moved up only when every child holds the same non-null value. For example,
		// children with "f" and "f" leave this node with "f" and both children with none. A
		// missing or different value in any child leaves everything unchanged.
		ArrayList children = getVoiceChildren();
		String existedValue = null;
		boolean isEqual = true;
		if (children != null && children.size() > 0) {
			existedValue = ((VoiceData) children.get(0))
					.getVoiceProperty("VOICE");
			for (int i = 1; i < children.size(); i++) {
				VoiceData temp = (VoiceData) children.get(i);
				if (existedValue == null) {
					if (temp.getVoiceProperty("VOICE") != null)
						isEqual = false;
				} else {
					if (!existedValue.equals(temp
							.getVoiceProperty("VOICE")))
						isEqual = false;
				}
			}
			if (isEqual && existedValue != null) {
				setVoiceProperty("VOICE", existedValue);
				for (int i = 0; i < children.size(); i++) {
					((VoiceData) children.get(i)).setVoiceProperty(
							"VOICE", null);
				}
			}
		}
	}

	public void init() throws Exception {
		// With no current gender, any existing VOICE property is kept.
		if (getVoiceDataManager().getCurVoiceGender() != null) {
			setVoiceProperty("VOICE", getVoiceDataManager()
					.getCurVoiceGender());
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public VoiceData getParentVoiceData() {
		return parentVoiceData;
	}

	public void highlight() {
	}

	/**
	 * Collects this object and all descendants whose bookmark matches
	 * 
	 * @param bookMark
	 *            the bookmark to look for
	 * @param resultData
	 *            receives the matching voice data
	 */
	public void getChildrenByBookMark(String bookMark,
			ArrayList<VoiceData> resultData) {
		// bookMark must not be null, or equals throws. Matching is pre-order: this node is added
		// before its descendants.
		if (bookMark.equals(getBookMark())) {
			resultData.add(this);
		}
		ArrayList children = getVoiceChildren();
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				((VoiceData) children.get(i)).getChildrenByBookMark(bookMark,
						resultData);
			}
		}
	}

	public VoiceData findVoiceData(String segmentPattern) {
		// segmentPattern is a regular expression that must match the whole name. The search is
		// depth-first and returns the first match, checking this node before its children.
		if (getSegmentName() != null && getSegmentName().matches(segmentPattern))
			return this;
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				VoiceData voiceData = children.get(i).findVoiceData(
						segmentPattern);
				if (voiceData != null)
					return voiceData;
			}
		}
		return null;
	}

	/**
	 * Children are joined with no separator. A node without children gives an empty string.
	 */
	public String getVoiceText() {
		StringBuffer sb = new StringBuffer();
		if (getChildCount() != 0) {
			for (int i = 0; i < getChildCount(); i++) {
				sb.append(getChildAt(i).getVoiceTextComplete());
			}
		}
		return sb.toString();
	}

	protected ArrayList<VoiceData> getVoiceChildren() {
		return children;
	}

	public String getVoiceTextComplete() {
		if (isModified()) {
			StringBuffer sb = new StringBuffer();
			String value = getVoiceText();
			// An empty body gets no tags either, so empty nodes add nothing to the parent's text.
			if (value != null && value.length() > 0) {
				sb.append(getPreTextComplete());
				sb.append(value);
				sb.append(getPostTextComplete());
			}
			strText = sb.toString();
			// Clearing the flag does not spread to the parent; only setting it does.
			setModified(false);
		}
		return strText;
	}

	/**
	 * If the parent has "f", a child with "f" gets no tag and a child with "m" gets one.
	 */
	public boolean canAddVoiceGender() {
		return getVoiceProperty("VOICE") != null
				&& !getVoiceProperty("VOICE").equals(
						getInheritedVoiceProperty("VOICE"));
	}

	/**
	 * The order is segment, VOICE, emph. For name "s1", a differing voice "m" and emphasis set,
	 * this gives <segment name="s1"><VOICE OPTIONAL="NAME=m"><emph>.
	 */
	public String getPreTextComplete() {
		String pre = "";
		if (getSegmentName() != null)
			pre += "<segment name=\"" + getSegmentName() + "\">";
		if (canAddVoiceGender())
			pre += "<VOICE OPTIONAL=\"NAME=" + getVoiceProperty("VOICE")
					+ "\">";
		if (getVoiceProperty("EMPHASIS") != null) {
			pre += "<emph>";
		}
		return pre;
	}

	/**
	 * Tags are closed in the reverse order of getPreTextComplete so they nest properly.
	 */
	public String getPostTextComplete() {
		String post = "";
		if (getVoiceProperty("EMPHASIS") != null) {
			post += "</emph>";
		}
		if (canAddVoiceGender())
			post += "</VOICE>";
		if (getSegmentName() != null)
			post += "</segment>";
		return post;
	}

	public String getVoiceProperty(String key) {
		if (voiceProperties == null)
			return null;
		return (String) voiceProperties.get(key);
	}

	public void setVoiceProperty(String key, String value) {
		if (voiceProperties == null) {
			voiceProperties = new Properties();
		}
		// Properties is a Hashtable and rejects null values, so null means the key is removed.
		if (value != null)
			voiceProperties.put(key, value);
		else
			voiceProperties.remove(key);
	}

	public String getBookMark() {
		return bookMark;
	}

	public boolean isAddDelimeter() {
		return isAddDelimeter;
	}

	public void setAddDelimeter(boolean isAddDelimeter) {
		this.isAddDelimeter = isAddDelimeter;
	}

	/**
	 * set the voice data manager
	 */
	public void setVoiceDataManager(VoiceDataManager voiceDataManager) {
		this.voiceDataManager = voiceDataManager;
	}

	/**
	 * @return the segmentName
	 */
	public String getSegmentName() {
		return segmentName;
	}

	/**
	 * @param segmentName
	 *            the segmentName to set
	 */
	public void setSegmentName(String segmentName) {
		this.segmentName = segmentName;
	}

	/**
	 * set the parent VoiceData
	 * 
	 * @param parent
	 *            the new parent
	 */
	public void setParent(VoiceData parent) {
		this.parentVoiceData = parent;
	}

	/**
	 * Return flag indicates the object is changed or not
	 * 
	 * @return true for modified
	 */
	public boolean isModified() {
		return isModified;
	}

	public boolean speakingWord(String word, int i, int length, int line,
			int offset) {
		return false;
	}

	/**
	 * The search stops at the first child that reports handling the mark.
	 */
	public boolean bookmarkEvent(String mark) {
		ArrayList children = getVoiceChildren();
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				VoiceData data = (VoiceData) children.get(i);

				if (data.bookmarkEvent(mark)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean errorEvent(String arg0) {
		return false;
	}

	public void setModifiedFlag(boolean modified) {
		this.isModified = modified;
	}

	public void setModified(boolean modified) {
		setModifiedFlag(modified);
		// Setting true climbs to the root, so every ancestor's cached text is rebuilt on its next
		// request.
		if (isModified && parentVoiceData != null) {
			parentVoiceData.setModified(true);
		}
	}

	public int getChildCount() {
		if (children == null) {
			return 0;
		} else {
			return children.size();
		}
	}

	public VoiceData getChildAt(int i) {
		if (children == null) {
			return null;
		} else
			return children.get(i);
	}

	public void addChild(VoiceData voiceData) throws Exception {
		if (children == null) {
			children = new ArrayList<VoiceData>();
		}
		// The list is created even when the child is null. The id is this id plus the position, so
		// the third child of "1" becomes "1.2".
		if (voiceData != null) {
			voiceData.setId(getId() + "." + children.size());
			voiceData.setParent(this);
			children.add(voiceData);
		}
	}

	public void getChildrenByType(ArrayList<VoiceData> result, Type type) {
		// On a match, the node's descendants are not searched.
		if (getType() == type) {
			result.add(this);
		} else {
			int size = getChildCount();
			for (int i = 0; i < size; i++) {
				getChildAt(i).getChildrenByType(result, type);
			}
		}
	}

	public void addChild(VoiceData voiceData, int idx) throws Exception {
		if (children == null) {
			children = new ArrayList<VoiceData>();
		}
		// The id suffix is the list size before insertion, not idx.
		voiceData.setId(getId() + "." + children.size());
		children.add(idx, voiceData);
	}

	public void resetVoiceData() {
		if (children == null)
			return;

		// The base class does nothing itself; subclass overrides add their own cleanup.
		for (int i = 0; i < children.size(); i++) {
			children.get(i).resetVoiceData();
		}
	}

	/**
	 * The base node adds no item of its own, only those of its children.
	 */
	public ArrayList<JMenuItem> getNavigationMenu() {
		ArrayList<JMenuItem> items = new ArrayList<JMenuItem>();
		createVoiceDataSubMenu(null, items);
		return items;
	}

	/**
	 * Collects the navigation menu items of all children, adding them to the
	 * given sub menu if there is one, otherwise to the given list
	 * 
	 * @param subMenu
	 *            target menu, may be null
	 * @param subMenus
	 *            target list used when subMenu is null
	 */
	protected void createVoiceDataSubMenu(JMenu subMenu,
			ArrayList<JMenuItem> subMenus) {
		if (children == null || children.isEmpty())
			return;
		for (int i = 0; i < children.size(); i++) {
			VoiceData data = children.get(i);
			ArrayList<JMenuItem> items = data.getNavigationMenu();
			if (items == null)
				continue;
			for (int menuIdx = 0; menuIdx < items.size(); menuIdx++) {
				JMenuItem item = items.get(menuIdx);
				// When a menu is given, items go to it and the list is left untouched.
				if (subMenu != null)
					subMenu.add(item);
				else {
					subMenus.add(item);
				}
			}
		}
	}
}
