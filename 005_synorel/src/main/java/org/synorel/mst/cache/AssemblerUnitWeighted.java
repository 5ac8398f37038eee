package org.synorel.mst.cache;

/**
 * java bean to hold Assembler Unit weight
 * 
 * 
 */
public class AssemblerUnitWeighted implements FriendEnemyIF {

  private static final long serialVersionUID = 5824116871300642450L;
  /**
   * AU Id
   */
  private String auId;

  /**
   * AU Group Id
   */
  private String augId;

  /**
   * Weight of AU
   */
  private double weight = 1;

  public AssemblerUnitWeighted() {}

  public AssemblerUnitWeighted(String auId) {
    this.auId = auId;
  }

  /**
   * Get auId.
   * 
   * @return the auId
   */
  public String getAUId() {
    return auId;
  }

  /**
   * Set auId.
   * 
   * @param auId the auId to set
   */
  public void setAUId(String auId) {
    this.auId = auId;
  }

  /**
   * Get augId.
   * 
   * @return the augId
   */
  public String getAUGId() {
    return augId;
  }

  /**
   * Set augId.
   * 
   * @param augId the augId to set
   */
  public void setAUGId(String augId) {
    this.augId = augId;
  }

  /**
   * Get selection weight of AU
   * 
   * @return weight
   */
  public double getWeight() {
    return weight;
  }

  /**
   * Set selection weight of AU
   * 
   * @param weight the weight to set
   */
  public void setWeight(double weight) {
    this.weight = weight;
  }

  /**
   * A unit whose augId was never set gives an id starting with "null.".
   */
  public String getRuleId() {
    return augId + "." + auId;
  }

}
