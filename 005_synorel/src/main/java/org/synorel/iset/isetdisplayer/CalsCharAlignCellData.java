package org.synorel.iset.isetdisplayer;

import java.awt.Font;
import java.util.Vector;

/**
 *  This class holds the texts, fonts and bookmarks of a character-aligned
 *  CALS-table cell.
 *
 */

public class CalsCharAlignCellData {
  /**
   * Three parallel vectors: entry i of data, cellFonts and bookMarks belong to the same text run,
   * so they must only grow together.
   */
  private Vector<String> data, bookMarks;
  private Vector<Font> cellFonts;
  /**
   * Starts as an empty string, not null, until setAlignChar is called.
   */
  private String alignChar = "";


  /**
   *  Constructor for the CalsCharAlignCellData object
   */
  public CalsCharAlignCellData() {
    data = new Vector<>();
    cellFonts = new Vector<>();
    bookMarks=new Vector<>();
  }


  /**
   *  Adds a text with its font and bookmark to the CalsCharAlignCellData object
   *
   *@param  text      The text to be added to the Data attribute
   *@param  font      The font of the text
   *@param  bookMark  The bookmark of the text
   */
  public void addData(String text,Font font,String bookMark) {
    // Null font or bookmark values are stored as given, which keeps the vectors the same length.
    data.addElement(text);
    cellFonts.addElement(font);    
    bookMarks.addElement(bookMark);
  }


  /**
   *  Sets the alignChar attribute of the CalsCharAlignCellData object
   *
   *@param  alignChar  The new alignChar value
   */
  public void setAlignChar(String alignChar) {
    this.alignChar = alignChar;
  }


  /**
   *  Gets the cellFonts attribute of the CalsCharAlignCellData object
   *
   *@return    The cellFonts value
   */
  public Vector<Font> getCellFonts() {
    return cellFonts;
  }


  /**
   *  Gets the data attribute of the CalsCharAlignCellData object
   *
   *@return    The data value
   */
  public Vector<String> getData() {
    return data;
  }


  /**
   *  Gets the alignChar attribute of the CalsCharAlignCellData object
   *
   *@return    The alignChar value
   */
  public String getAlignChar() {
    return alignChar;
  }
    /**
   *  Gets the bookMarks attribute of the CalsCharAlignCellData object
   *
   *@return    The bookMarks value
   */
  public Vector<String> getBookMarks() {
    return bookMarks;
  }


}
