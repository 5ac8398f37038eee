package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * <p>
 * Description: This class describes the properties of GridResponse model tag
 * (from item_response_information tag present in XML document) and is a sub
 * class of Response.
 * </p>
 */

public class TableGridResponse extends Response {
  /**
   * Stays -1 when the exclusivity attribute is missing or has a value not listed below.
   */
  private int exclusivity = -1;
  private int timeLimit;
  private int warningTime;
  private boolean timed;
  private String compositeId;

  public TableGridResponse(TableGridResponse respData) throws Exception {
    super(respData);
    this.exclusivity = respData.exclusivity;
    this.timeLimit = respData.timeLimit;
    this.warningTime = respData.warningTime;
    this.timed = respData.timed;
    this.compositeId = respData.compositeId;
  }

  /**
   * TableGridResponse class constructor.
   *
   * @param itemRoot
   *            Reference to the DocumentElement.
   * @param instData
   *            Reference to the MetaDataElement.
   * @param xOffset
   *            Offset in the x direction.
   * @param yOffset
   *            Offset in the y direction.
   * @exception Exception
   */
  public TableGridResponse(ItemNode itemRoot, ItemNode instData, int xOffset,
      int yOffset) throws Exception {
    if (instData != null) {
      if (!instData.setCurrentTag("tablegridchoicemodel"))
        throw new Exception("Missing Required Tag: tablegridchoicemodel");
      setInstructModel(new TableGridModel(instData));
    }
    timed = false;
    updateData(itemRoot, xOffset, yOffset);
  }

  public TableGridResponse(ItemNode itemRoot, ItemNode instData, int xOffset,
      int yOffset, String compositeId) throws Exception {
    if (instData != null) {
      if (!instData.setCurrentTag("tablegridchoicemodel"))
        throw new Exception("Missing Required Tag: tablegridchoicemodel");
      setInstructModel(new TableGridModel(instData));
    }
    timed = false;
    this.compositeId = compositeId;
    updateData(itemRoot, xOffset, yOffset);
  }

  /**
   * Read information about properties from the XML document.
   *
   * @param de
   *            Reference to the DocumentElement.
   * @param xOffset
   *            Offset in the x direction.
   * @param yOffset
   *            Offset in the y direction.
   * @exception Exception
   */
  public void updateData(ItemNode de, int xOffset, int yOffset)
      throws Exception {
    // The composite id must be set before the base update reads the document, so both read the
    // same response block.
    super.setCompositeID(this.compositeId);
    super.updateData(de, xOffset, yOffset);

    ItemAttribute attribute;
    de.pushState();
    // With a composite id, the response information tag matching that id is selected instead of
    // the first one.
    if (this.compositeId == null) {
      de.setCurrentTag("item_response_information");
    } else {
      de.setCurrentTag("item_response_information",
          this.compositeId);
    }

    de.setItemAttrib();
    attribute = de.getFirstAttribute();
    while (attribute != null) {
      switch (attribute.getTagType()) {
      case 2351:
        switch (attribute.getValueTagType()) {
        case 2334:
          exclusivity = 12011;
          break;
        case 2352:
          exclusivity = 12008;
          break;
        case 2353:
          exclusivity = 12009;
          break;
        case 2354:
          exclusivity = 12010;
          break;
        case 4015:
          exclusivity = 12012;
          break;
        }
        break;
      // Either the time limit or the warning time attribute marks the response as timed. The one
      // not given stays 0.
      case 4024:
        timeLimit = attribute.getIntValue();
        timed = true;
        break;
      case 4025:
        warningTime = attribute.getIntValue();
        timed = true;
        break;
      }
      attribute = de.getNextAttribute();
    }
    de.popState();
  }

  public int getExclusivity() {
    return exclusivity;
  }

  public boolean isTimed() {
    return timed;
  }

}
