package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * A class supports the information about the Data associated with
 * <b>row</b> tag in an XML document.
 */
public class TableRowData extends XmlInstructionBase {
  /**
   * Stays -1 when the separator attribute is absent, which tells the caller there is no explicit
   * separator.
   */
  private int rowEntrySep = -1;
  private int rowVerticalAlignment;

  public TableRowData(XmlInstructionBase parent, ItemNode de, ItemNode me)
      throws Exception {
    setInstructionTask(1136);
    setParent(parent);
    me.pushState();
    setPaneNumber(parent.getPaneNumber());
    readRowData(de, me);
    me.popState();
  }

  /**
   * Reads the row attributes and its entries from the XML document.
   *
   * @param de
   * @param me
   * @throws Exception
   */
  private void readRowData(ItemNode de, ItemNode me) throws Exception {
    boolean good = false;
    ItemAttribute attribute;

    // As with the header, setItemAttrib is not called here, so this relies on the attribute
    // context the caller left on de.
    attribute = de.getFirstAttribute();
    while (attribute != null) {
      switch (attribute.getTagType()) {
      case 5011:
        rowEntrySep = attribute.getIntValue();
        break;
      case 5020:
        // Alignment values are mapped the same way as in TableHeaderData. Unlisted values leave 0.
        switch (attribute.getValueTagType()) {
        case 4006:
          rowVerticalAlignment = 6005;
          break;
        case 4007:
          rowVerticalAlignment = 6006;
          break;
        case 5031:
          rowVerticalAlignment = 409;
          break;
        }
      }
      attribute = de.getNextAttribute();
    }

    de.pushState();
    for (good = de.setToChild(); good; good = de.setToNext()) {
      switch (de.getTagType()) {
      case 5008:
        addItemData(new TableEntryData(this, de, me));
        break;
      }
    }
    de.popState();
  }

  public int getRowEntrySep() {
    return rowEntrySep;
  }

  public int getRowVerticalAlignment() {
    return rowVerticalAlignment;
  }
}
