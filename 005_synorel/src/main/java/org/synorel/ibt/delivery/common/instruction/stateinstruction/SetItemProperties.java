package org.synorel.ibt.delivery.common.instruction.stateinstruction;

/**
 * Unlike the other instructions, this class has only a no-argument constructor, and every field is
 * filled through setters. Any field left unset stays null.
 */
public class SetItemProperties extends StateInstructionBase {

  private static final long serialVersionUID = 5370733784932433552L;

  /**
   * Component IDs for the item and for its set leader.
   */
  private String itemCompId;
  private String setLeaderCompId;
  private String itemParaphrase;
  private String itemResponseHelpId;

  /**
   * Directory IDs for the group and for the item set.
   */
  private String groupDirId;
  private String itemSetDirId;

  /**
   * Type code 3031.
   */
  @Override
  public int getType() {
    return 3031;
  }

  /**
   * @return the itemCompId
   */
  public String getItemCompId() {
    return itemCompId;
  }

  /**
   * @param itemCompId the itemCompId to set
   */
  public void setItemCompId(String itemCompId) {
    this.itemCompId = itemCompId;
  }

  /**
   * @return the setLeaderCompId
   */
  public String getSetLeaderCompId() {
    return setLeaderCompId;
  }

  /**
   * @param setLeaderCompId the setLeaderCompId to set
   */
  public void setSetLeaderCompId(String setLeaderCompId) {
    this.setLeaderCompId = setLeaderCompId;
  }

  /**
   * @return the itemResponseHelpId
   */
  public String getItemResponseHelpId() {
    return itemResponseHelpId;
  }

  /**
   * @param itemResponseHelpId the itemResponseHelpId to set
   */
  public void setItemResponseHelpId(String itemResponseHelpId) {
    this.itemResponseHelpId = itemResponseHelpId;
  }

  /**
   * @return the itemParaphrase
   */
  public String getItemParaphrase() {
    return itemParaphrase;
  }

  /**
   * @param itemParaphrase the itemParaphrase to set
   */
  public void setItemParaphrase(String itemParaphrase) {
    this.itemParaphrase = itemParaphrase;
  }

  /**
   * @return the groupDirId
   */
  public String getGroupDirId() {
    return groupDirId;
  }

  /**
   * @param groupDirId the groupDirId to set
   */
  public void setGroupDirId(String groupDirId) {
    this.groupDirId = groupDirId;
  }

  /**
   * @return the itemSetDirId
   */
  public String getItemSetDirId() {
    return itemSetDirId;
  }

  /**
   * @param itemSetDirId the itemSetDirId to set
   */
  public void setItemSetDirId(String itemSetDirId) {
    this.itemSetDirId = itemSetDirId;
  }

  /**
   * Fields are printed in alphabetical order; unset fields print as "null".
   */
  @Override
  public String myServerInstructionToString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\tgroupDirId = ").append(groupDirId).append("\n");
    buffer.append("\titemCompId = ").append(itemCompId).append("\n");
    buffer.append("\titemParaphrase = ").append(itemParaphrase).append("\n");
    buffer.append("\titemResponseHelpId = ").append(itemResponseHelpId).append("\n");
    buffer.append("\titemSetDirId = ").append(itemSetDirId).append("\n");
    buffer.append("\tsetLeaderCompId = ").append(setLeaderCompId).append("\n");
    return buffer.toString();
  }

}
