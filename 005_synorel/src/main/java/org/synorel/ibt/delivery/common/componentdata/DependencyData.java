package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.str.StringHelper;

/** A DependencyData is used to inform the client to update item components.
 *  It contains the ID of the comp to affect, and the values to update within it.
 */ 
public class DependencyData implements Serializable {
	
	private static final long serialVersionUID = -8701572407713271154L;

	private String compId;
	private ArrayList<DisplayComp> displayData = new ArrayList<DisplayComp>();

	private int itemIndex;
	private int instIndex;
	private int sectionNum;
	
	public DependencyData() { }

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show here;
	 * a null list leaves the empty default in place.
	 */
	public DependencyData (String compId, ArrayList<DisplayComp> displayData) {
		this.compId = compId;
		if (displayData != null) {
			this.displayData = displayData;
		}		
	}

	public String toString() {			
		StringBuffer buffer = new StringBuffer ();
		buffer.append ("DependencyData:");					
		buffer.append ("\n\tcompId = ").append (compId);
		buffer.append ("\n\tinstIndex = ").append (instIndex);
		buffer.append ("\n\titemIndex = ").append (itemIndex);
		buffer.append ("\n\tsectionNum = ").append (sectionNum);
		buffer.append ("\n\t");
		buffer.append (StringHelper.listToString ("displayData", displayData));
		buffer.append ("\n");

		return buffer.toString ();
	}

	/**
	 * Compares the toString text, which includes the indexes and the displayData strings.
	 */
	public boolean equals (final Object other) {
		return other != null && other.toString().compareTo(this.toString()) == 0;
	}
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	/**
	 * Any failure in the reflective copy is rethrown as CloneNotSupportedException carrying only
	 * the message.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		try
		{
			return (DependencyData) ReflectionUtil.clone(this);
		} catch (Exception e) {
			throw new CloneNotSupportedException("Could not clone DependencyData: " + e.getMessage());
		}
    }

	public String getCompId() {
		return compId;
	}

	public DisplayComp[] getDisplayData() {
		return displayData.toArray (new DisplayComp[displayData.size ()]);
	}	

	/**
	 * Removes only the first match; a null compId on any entry it reaches throws
	 * NullPointerException.
	 */
	public void removeDisplayData (String displayCompId) {
		for (int i = 0; i < displayData.size (); i++) {
			DisplayComp displayComp = displayData.get (i);
			if (displayComp.getCompId ().equals (displayCompId)) {
				displayData.remove (i);
				return;
			}
		}
	}
	
	public int getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public int getInstIndex() {
		return instIndex;
	}

	public void setInstIndex(int instIndex) {
		this.instIndex = instIndex;
	}

	public int getSectionNum() {
		return sectionNum;
	}

	public void setSectionNum(int sectionNum) {
		this.sectionNum = sectionNum;
	}

	/** the assessment unit (MST) the component belongs to; null outside MST packages */
	private String auId;

	public String getAuId() {
		return auId;
	}

	public void setAuId(String auId) {
		this.auId = auId;
	}

	/** The type code of a component id (its characters 17-19, e.g. FMT, CTL), null when too short. */
	private static String compType(String id) {
		return id != null && id.length() >= 20 ? id.substring(17, 20) : null;
	}

	/** The first display component of the given type whose parent is the component, or null. */
	public String getChildComponentId(String parentCompId, String type) {
		for (DisplayComp comp : displayData) {
			if (parentCompId != null && parentCompId.equals(comp.getParentId()) && type != null
					&& type.equals(compType(comp.getCompId()))) {
				return comp.getCompId();
			}
		}
		return null;
	}

	/** The parent of the given type of the component, or null. */
	public String getParentComponentId(String childCompId, String type) {
		for (DisplayComp comp : displayData) {
			if (childCompId != null && childCompId.equals(comp.getCompId()) && type != null
					&& type.equals(compType(comp.getParentId()))) {
				return comp.getParentId();
			}
		}
		return null;
	}

	/** The set leaders (components held by a control component) the component displays with, in order. */
	public java.util.List<String> getSetLeaderComponentId(String compId) {
		java.util.List<String> leaders = new ArrayList<String>();
		for (DisplayComp comp : displayData) {
			String id = comp.getCompId();
			if (id != null && !id.equals(compId) && "CTL".equals(compType(comp.getParentId())) && !leaders.contains(id)) {
				leaders.add(id);
			}
		}
		return leaders;
	}
}
