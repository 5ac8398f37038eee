package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;

/**
 * Wrapper for a component in the section tree, holding the component data, its operational
 * flag and its index.
 * 
 */
public class SectionTreeData implements Serializable, Cloneable {
	private static final long serialVersionUID = 908464676147319904L;
	
	private CompDataBase compData;
	private boolean isOperational;
	private int index;
	
	/**
	 * Default constructor; leaves neither compData nor index set.
	 */
	public SectionTreeData() {
	}
	
	public SectionTreeData(CompDataBase compData, int index) {
		this.compData = compData;
		this.index = index;
	}
	
	/**
	 * Constructor.
	 * @param compData the component data
	 * @param isOperational whether the component is operational
	 * @param index the index
	 */
	public SectionTreeData(CompDataBase compData, boolean isOperational, int index) {
		this.compData = compData;
		this.index = index;
		// Routed through the setter so that an item table component receives the flag at
		// construction.
		setOperational(isOperational);		
	}
	
	/**
	 * Returns the component id followed by its attributes.
	 * @return the label
	 */
	@Override
	public String toString() {
		// compData must be set; the default constructor leaves it null, and calling this then
		// throws.
		String[] attribute = compData.getAttribute();
		if (null == attribute) {
			return compData.getCompId();
		}
		
		// Gives the id, a semicolon, then comma separated attributes, e.g. "C1;a, b". An empty
		// attribute array throws on index 0.
		StringBuffer str = new StringBuffer(compData.getCompId());
		str.append(";");
		str.append(attribute[0]);
		
		for (int i = 1; i < attribute.length; i++) {
			str.append(", ");
			str.append(attribute[i]);
		}
		return str.toString();
	}

	public CompDataBase getCompData() {
		return compData;
	}

	public void setCompData(CompDataBase compData) {
		this.compData = compData;
		// Pushes the current flag into a newly set item table, so the wrapper and the component
		// agree whatever the order of the setters.
		if (null != compData && compData instanceof ItemTableData) {
			((ItemTableData)compData).setOperational(isOperational);
		}
	}

	public boolean isOperational() {
		return isOperational;
	}

	public void setOperational(boolean isOperational) {
		// The flag reaches the component only when it is an item table; other component types keep
		// only the wrapper's copy.
		this.isOperational = isOperational;
		if (null != compData && compData instanceof ItemTableData) {
			((ItemTableData)compData).setOperational(this.isOperational);
		}
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
