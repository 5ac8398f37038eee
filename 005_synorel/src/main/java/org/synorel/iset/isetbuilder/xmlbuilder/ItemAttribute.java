/*
 * Wraps the attribute map of one DOM node as a cursor. setToFirst and setToNext move an index
 * through the map and copy the current attribute's name and value; the typed getters parse that
 * value and getTagType resolves the name to a numeric tag type. pushState and popState save and
 * restore the node and index as a pair. Only the ItemNode constructor keeps the ItemNode that
 * getFileName and getFileNotation read.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Stack;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/*
 * This class provides code to handle attributes 
 */
public class ItemAttribute {
	private Stack<Node> nodeStack;
	private Stack<Integer> indexStack;
	private NamedNodeMap attributes;
	private String name, value;
	private int index;
	private ItemNode itemNode;
	private Node node;
	public static final int CTL_TAG = 0;
	public static final int FMT_TAG = 1;

	public ItemAttribute(ItemNode itemNode) {
		nodeStack = new Stack<Node>();
		indexStack = new Stack<Integer>();
		this.itemNode = itemNode;
		this.node = this.itemNode.getCurrentNode();
		if (node != null) {
			attributes = node.getAttributes();
		}
	}

	public ItemAttribute(Node itemNode) {
		nodeStack = new Stack<Node>();
		indexStack = new Stack<Integer>();
		this.node = itemNode;
		if (this.node != null) {
			attributes = this.node.getAttributes();
		}
	}
	
	public String getFileName() {
		return itemNode.getFileName();
	}

	public String getFileNotation() {
		return itemNode.getFileNotation();
	}
	
	/**
	 * Only node and index are saved. After popState, attributes, name and value still describe the
	 * pre-pop position until setNode or setToFirst re-reads them.
	 */
	public void pushState() {
		nodeStack.push(this.node);
		indexStack.push(new Integer(index));
	}

	public void popState() {
		this.node = nodeStack.pop();
		index = indexStack.pop().intValue();
	}

	public int getSize() {
		if (attributes != null)
			return attributes.getLength();
		else
			return 0;
	}

	public boolean hasAttrib() {
		if (attributes == null) {
			attributes = node.getAttributes();
		} else {
			if (attributes == null)
				return false;
			if (attributes.getLength() > 0)
				return true;
		}
		return false;
	}

	public boolean hasNext() {
		if (attributes == null)
			return false;
		if (index < attributes.getLength() && attributes.getLength() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Re-reads the attribute map from the current node, so it also picks up a node restored by
	 * popState. It returns false, with name and value set to null, when there are no attributes.
	 */
	public boolean setToFirst() {
		this.attributes = this.node.getAttributes();
		this.index = 0;
		if (attributes != null && attributes.getLength() > 0) {
			name = this.attributes.item(index).getNodeName();
			value = this.attributes.item(index).getNodeValue();
		} else {
			name = null;
			value = null;
			return false;
		}
		return true;
	}

	/**
	 * Advances only while another attribute exists. With 3 attributes and index 2 it returns false
	 * and keeps the last name and value. It needs attributes to have been read by a constructor,
	 * setNode or setToFirst.
	 */
	public boolean setToNext() {
		if ((index + 1) >= attributes.getLength())
			return false;
		else {
			index++;
			name = this.attributes.item(index).getNodeName();
			value = this.attributes.item(index).getNodeValue();
		}
		return true;
	}

	public String getTagName() {
		return name;
	}

	public void setNode(Node itemData) {
		this.node = itemData;
		if (node != null) {
			attributes = this.node.getAttributes();
		}
	}

	/**
	 * The parse getters throw on text that is not a number, and on the null value present before
	 * setToFirst has found an attribute.
	 */
	public int getIntValue() {
		return Integer.parseInt(value);
	}

	public String getStringValue() {
		return value;
	}

	public float getFloatValue() {
		return Float.parseFloat(value);
	}

	public long getLongValue() {
		return Long.parseLong(value);
	}

	public double getDoubleValue() {
		return Double.parseDouble(value);
	}

	public int getValueTagType() {
		return getTagType(value);
	}

	/**
	* Returns the type of the current attribute name, looked up among the
	* control tags first and then among the formatting tags.
	* @return the tag type, or -1 if unknown
	*/
	public int getTagType() {
		int nTagType = -1;
		nTagType = XmlInstructionBase.getNodeType(name);
		if (nTagType == -1) {
			nTagType = InstructModel.getNodeType(name);
		} else {
			InstructModel.getNodeType(name);
		}

		return nTagType;
	}
	
	/**
	 * Looks in one table only: CTL_TAG uses the control tags, FMT_TAG the formatting tags, and any
	 * other selector gives -1.
	 */
	public int getTagType(int nTagNameType) {
		int nTagType = -1;
		switch (nTagNameType) {
		case CTL_TAG:
			nTagType = XmlInstructionBase.getNodeType(name);
			break;
		case FMT_TAG:
			nTagType = InstructModel.getNodeType(name);
			break;
		}
		return nTagType;
	}
	
	/**
	 * Same two-step lookup as getTagType(), applied to any string; getValueTagType uses it on the
	 * attribute value.
	 */
	public int getTagType(String tag) {
		int nTagType = -1;
		nTagType = XmlInstructionBase.getNodeType(tag);
		if (nTagType == -1) {
			nTagType = InstructModel.getNodeType(tag);
		} else {
			InstructModel.getNodeType(tag);
		}

		return nTagType;
	}
	
	public int getTagType(String tag, int nTagNameType) {
		int nTagType = -1;
		switch (nTagNameType) {
		case CTL_TAG:
			nTagType = XmlInstructionBase.getNodeType(tag);
			break;
		case FMT_TAG:
			nTagType = InstructModel.getNodeType(tag);
			break;
		}
		return nTagType;
	}
}
