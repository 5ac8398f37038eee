/*
 * Extends InstructionBox with a label flag and label text. It forwards index, focusable and
 * editable values to a wider superclass constructor than the sibling classes call. Both label
 * values go through public setters and can be changed after construction.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class CodeCellData extends InstructionBox {
	/**
	 * CodeCell data
	 * The container element that represents a Code Cell.
	 */
	private static final long serialVersionUID = 1L;
	// The CodeCell data
	private boolean isLabel;
	/**
	 * May be null; neither the constructor nor setLabelStr checks it.
	 */
	private String labelStr;
	//Constructor
	public CodeCellData(int nid, Vector vChildren,
			Color ForeColor, Color BackColor, ItemFont font, boolean bVisible,
			int nHAlignment, int nVAlignment, Color borderColor, int width,
			int height, float leftMargin, float rightMargin, float topMargin,
			float bottomMargin, boolean bBackgroundSet, boolean bTabStopCharsSet,
			boolean bName,/*Name*/
			boolean bReadOnly, float fHeaderRowCount, /*HeaderRowCount*/
			float fIndentLevel,/*IndentLevel*/
			int nRowCount, int nColumnCount,String name,int index,boolean isFocusable,boolean isEditable,boolean isLabel,String labelStr) {
		super(nid, vChildren, ForeColor, BackColor, font, bVisible, nHAlignment,
				nVAlignment, borderColor, width, height, leftMargin, rightMargin,
				topMargin, bottomMargin, bBackgroundSet, bTabStopCharsSet, bName, bReadOnly,
				fHeaderRowCount, fIndentLevel, nRowCount, nColumnCount, name, index, isFocusable, isEditable);
		// Assigns through the setters rather than directly, so a subclass override of setLabel or
		// setLabelStr runs during construction.
		this.setLabel(isLabel);
		this.setLabelStr(labelStr);
	}
	public boolean isLabel() {
		return isLabel;
	}
	public void setLabel(boolean isLabel) {
		this.isLabel = isLabel;
	}
	public String getLabelStr() {
		return labelStr;
	}
	public void setLabelStr(String labelStr) {
		this.labelStr = labelStr;
	}

}
