/*
 * Holds one table column's settings, read from the attributes of an item node: column number,
 * name, width, column and row separators, alignment character and offset. The horizontal alignment
 * attribute is translated from its value tag into an output code. A second constructor duplicates
 * these column settings into a new object.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class TableColumnsData extends XmlInstructionBase {
  private int colNumber;
  private String columnName;
  private String columnWidth;
  private int columnHorzAlignment;
  private String columnAlignCharacter;
  /**
   * Stays -1 when attribute 5010 (or 5011 for columnRowSep) is absent, which keeps a missing value
   * distinct from an explicit 0.
   */
  private int columnSep = -1;
  private int columnRowSep = -1;
  private int columnCharOff;

  /**
   * Copies only the eight column fields; the instruction task, parent and pane number are not set
   * by this constructor.
   */
  public TableColumnsData(TableColumnsData tcData) throws Exception {
    this.colNumber = tcData.colNumber;
    this.columnName = tcData.columnName;
    this.columnWidth = tcData.columnWidth;
    this.columnHorzAlignment = tcData.columnHorzAlignment;
    this.columnAlignCharacter = tcData.columnAlignCharacter;
    this.columnSep = tcData.columnSep;
    this.columnRowSep = tcData.columnRowSep;
    this.columnCharOff = tcData.columnCharOff;
  }

  /**
   * parent is dereferenced for its pane number, so it must not be null.
   */
  public TableColumnsData(XmlInstructionBase parent, ItemNode currentNode, ItemNode instructModelNode) throws Exception {
    setInstructionTask(1133);
    setParent(parent);

    instructModelNode.pushState();
    setPaneNumber(parent.getPaneNumber());
    parseAttributes(currentNode, instructModelNode);
    instructModelNode.popState();
  }

  private void parseAttributes(ItemNode currentNode, ItemNode instructModelNode) throws Exception {
    currentNode.setItemAttrib();
    ItemAttribute attr = currentNode.getFirstAttribute();
    while (attr != null) {
      switch (attr.getTagType()) {
        case 5014:
          colNumber = attr.getIntValue();
          break;
        case 5015:
          columnName = attr.getStringValue();
          break;
        case 5016:
          columnWidth = attr.getStringValue();
          break;
        // horizontal alignment of the column
        case 2679:
          // Value tags 4009, 4010 and 4011 give 6002, 6001 and 6003, as in
          // StimulusModel.parseHorizontalAlignmentType. 5018 gives 8011 and 5033 gives 408. Any
          // other value leaves the field unchanged, which is 0 by default.
          switch (attr.getValueTagType()) {
            case 4009:
              columnHorzAlignment = 6002;
              break;
            case 4010:
              columnHorzAlignment = 6001;
              break;
            case 4011:
              columnHorzAlignment = 6003;
              break;
            case 5018:
              columnHorzAlignment = 8011;
              break;
            case 5033:
              columnHorzAlignment = 408;
              break;
          }
          break;
        case 5010:
          columnSep = attr.getIntValue();
          break;
        case 5011:
          columnRowSep = attr.getIntValue();
          break;
        case 5018:
          columnAlignCharacter = attr.getStringValue();
          break;
        case 5019:
          columnCharOff = attr.getIntValue();
          break;
      }
      attr = currentNode.getNextAttribute();
    }
  }

  public int getColNumber() {
    return colNumber;
  }

  public String getColumnName() {
    return columnName;
  }

  public String getColumnWidth() {
    return columnWidth;
  }

  public int getColumnHorzAlignment() {
    return columnHorzAlignment;
  }

  public int getColumnRowSep() {
    return columnRowSep;
  }

  public int getColumnSep() {
    return columnSep;
  }

  public String getColumnAlignCharacter() {
    return columnAlignCharacter;
  }

  public int getColumnCharOff() {
    return columnCharOff;
  }
}
