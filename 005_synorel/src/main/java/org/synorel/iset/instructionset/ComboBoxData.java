package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * Holds the rows of one combo box together with the data of every combo box.
 */
public class ComboBoxData extends InstructionBoxBase {
	
	private static final long serialVersionUID = -6974874567072417830L;
	/**
	 * Starts empty for the no-argument constructor; the other constructor replaces it with the
	 * given list, which may be null.
	 */
	private Vector  <ComboBoxRow>	dataList = new Vector<ComboBoxRow>() ;
	private int comboID;
	private Vector allComboBoxdata;
	public ComboBoxData(){
		
	}
	
	/**
	     * Constructor for this instruction class.
	     * 
	     * @param nId
	     *            The unique ID of this object within its scope
	     * @param vChildren
	     *            A collection of child instructions
	     * @param foreColor
	     *            The foreground color
	     * @param backColor
	     *            The background color
	     * @param font
	     *            The font
	     * @param visible
	     *            The visibility flag
	     * @param sName
	     *            The name of this object within its scope
	     * @param dataList
	     *            The data list of combo box 
	     * @param comboID
	     *            The ID of this combo box
	     * @param allComboBoxdata
	     *            The data of all combo boxes
	     *            
	     */
	public ComboBoxData(int nId, Vector <InstructionBase> vChildren, Color foreColor, Color backColor,ItemFont font,boolean visible, String sName, Vector <ComboBoxRow> dataList, int comboID, Vector allComboBoxdata){
		// Alignments are fixed at 0 and the border colour at null.
		super(nId, vChildren, foreColor, backColor, font, visible, 0, 0, null, sName);
		this.dataList = dataList;
		this.comboID = comboID;
		// Stored by reference, so changes the caller makes to these vectors show up here.
		this.allComboBoxdata = allComboBoxdata;
	}
	
	/**
     * Getter method for data list   
     * @return
     */
	public Vector	<ComboBoxRow> getDataList() {
		return dataList;
	}

	/**
     * 
     * Setter method for data list 
     */
	public void setDataList(Vector <ComboBoxRow> dataList) {
		// Replaces the list itself; the previous list is not copied or cleared.
		this.dataList = dataList;
	}
	
	public int getComboID() {
		return comboID;
	}
	public void setComboID(int comboID) {
		this.comboID = comboID;
	}
	public Vector getAllCombo() {
		return allComboBoxdata;
	}
	
}
