/*
 * Reads match-response settings from the attributes of the item_response_information tag after the
 * superclass has handled the paragraph. The two updateData overloads handle attributes the same
 * way. The four-argument overload also passes respClassRefId when selecting the tag and records
 * respClass as partRespClass. Each overload restores the node position with pushState/popState,
 * and timed becomes true as soon as either bound attribute is seen.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class MatchResponse extends Response {
  private int minValue;
  private int maxValue;
  /**
   * Stays -1 unless an edit attribute carries one of the two recognised value tag types, which map
   * to 8001 or 8002.
   */
  private int editValue = -1;
  private boolean targetReused;
  /**
   * Assigned only by the four-argument overload, so it stays 0 for objects built with the
   * three-argument constructor.
   */
  private int partRespClass;
  private boolean timed = false;

  /**
   * varNode is accepted but not passed on, so only paraNode feeds the response data.
   */
  public MatchResponse(ItemNode paraNode, ItemNode varNode, int paraNumber,
   							int respClass) throws Exception {
    this.updateData(paraNode, paraNumber, respClass);
  }

  public MatchResponse(ItemNode paraNode, ItemNode varNode, int paraNumber,
   							int respClass, String respClassRefId) throws Exception {

    this.updateData(paraNode, paraNumber, respClass, respClassRefId);
  }

  @Override
  public void updateData(ItemNode inputNode, int paraNumber, int respClass)
  														throws Exception {

    super.updateData(inputNode, paraNumber, respClass);

    inputNode.pushState();
    // The attribute loop below reads the tag selected here, so setCurrentTag and setItemAttrib
    // must run before getFirstAttribute.
    inputNode.setCurrentTag("item_response_information");
    inputNode.setItemAttrib();

    for (ItemAttribute att = inputNode.getFirstAttribute(); att != null;
     att = inputNode.getNextAttribute()) {

      switch (att.getTagType()) {
        case 2356:
         // Any other value tag type leaves editValue as it was, which is -1 if it was never set.
         switch (att.getValueTagType()) {
          case 2357:
           this.editValue = 8001;
           break;
          case 2358:
           this.editValue = 8002;
           break;
          }
        break;

        case 2878:
         // An unrecognised value leaves targetReused unchanged, which is false by default.
         switch (att.getValueTagType()) {
          case 4004:
           this.targetReused = true;
           break;
          case 4005:
           this.targetReused = false;
           break;
          }
        break;

        // One bound alone is enough to mark the response timed, and the missing bound stays 0.
        case 4024:
         this.minValue = att.getIntValue();
         this.timed = true;
        break;

        case 4025:
         this.maxValue = att.getIntValue();
         this.timed = true;
        break;
      }
    }
    inputNode.popState();
  }

  public void updateData(ItemNode inputNode, int paraNumber, int respClass,
   							String respClassRefId) throws Exception {

    super.updateData(inputNode, paraNumber, respClass);

    inputNode.pushState();

    // Unlike the three-argument overload, respClassRefId is passed along with the tag name to pick
    // the tag.
    inputNode.setCurrentTag("item_response_information", true, respClassRefId);

    inputNode.setItemAttrib();
    this.partRespClass = respClass;
    ItemAttribute att = inputNode.getFirstAttribute();

    while (att != null) {

      switch (att.getTagType()) {
        case 2356:
         switch (att.getValueTagType()) {
          case 2357:
           this.editValue = 8001;
           break;
          case 2358:
           this.editValue = 8002;
           break;
          }
        break;

        case 2878:
         switch (att.getValueTagType()) {
          case 4004:
           this.targetReused = true;
           break;
          case 4005:
           this.targetReused = false;
           break;
          }
        break;

        case 4024:
         this.minValue = att.getIntValue();
         this.timed = true;
        break;

        case 4025:
         this.maxValue = att.getIntValue();
         this.timed = true;
        break;
      }

      // Advancing at the end of the body matches the for loop in the other overload, and the loop
      // ends when no attribute is left.
      att = inputNode.getNextAttribute();
    }

    inputNode.popState();
  }

  public int getEditValue() {
    return this.editValue;
  }

  @Override
  public boolean isTimed() {
    return this.timed;
  }

  public boolean isTargetReused() {
    return this.targetReused;
  }

  public int getPartRespClass() {
    return this.partRespClass;
  }
}
