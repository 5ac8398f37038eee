package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * A class supports the information about the Data associated with
 * <b>tableheader</b> tag in an XML document.
 */
public class TableHeaderData extends XmlInstructionBase {
  /**
   * Stays 0 when VALIGN is absent or has an unlisted value.
   */
  private int verticalAlignment;

  /**
   * Constructor.
   *
   * @param parent
   *            Item that will contain this item data.
   * @param de
   *            Parent node reference.
   * @param me
   *            DoModelElement document element reference.
   * @exception Exception
   */
  public TableHeaderData(XmlInstructionBase parent, ItemNode de, ItemNode me)
      throws Exception {
    setInstructionTask(1134);
    setParent(parent);
    // The metadata cursor state is restored after reading, so the rows' tag changes do not leak to
    // the caller.
    me.pushState();
    setPaneNumber(parent.getPaneNumber());

    readHeaderData(de, me);

    me.popState();
  }

  /**
   * Read information about table header from the XML document.
   *
   * @param de
   *            Reference to the TableHeaderData element.
   * @param me
   *            Reference to the MetaDataElement.
   * @exception Exception
   */
  private void readHeaderData(ItemNode de, ItemNode me) throws Exception {
    boolean good = false;
    ItemAttribute attribute;
    // The attributes are read without calling setItemAttrib first, so this depends on the
    // attribute context the caller left on de.
    attribute = de.getFirstAttribute(); // gets the first attribute in the <tableheader> tag
    while (attribute != null) {
      switch (attribute.getTagType()) {
        // reads the VALIGN attribue and assigns the valuetagtype to verticalAlignment
      case 5020:
        switch (attribute.getValueTagType()) {
        case 4006:
          verticalAlignment = 6005;
          break;
        case 4007:
          verticalAlignment = 6006;
          break;
        case 5031:
          verticalAlignment = 409;
          break;
        }
        break;
      }
      attribute = de.getNextAttribute();
    }
    de.pushState();
    // Only row children become data. Other child elements are ignored.
    for (good = de.setToChild(); good; good = de.setToNext()) {
      switch (de.getTagType()) {
      case 2352:
        // Reads information about TableRows from the XML document.
        addItemData(new TableRowData(this, de, me));
        break;
      }
    }
    de.popState();
  }

  /**
   * get the verticalalignment.
   *
   * @return int
   */
  public int getTHeaderRowsVerticalAlignment() {
    return verticalAlignment;
  }
}
