package org.synorel.mst.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * java bean for Weighted Assembler Unit Group
 *
 *
 */
public class AssemblerUnitGroupWeighted implements FriendEnemyIF {
  /**
   * Weight defaults to 1, so groups added without a weight all count equally.
   */
  private static final long serialVersionUID = -8577144575476335840L;
  /**
   * AU Group Id
   */
  private String augId;

  /**
   * Weight of AU Group
   */
  private double weight = 1;

  /**
   * List of {@link AssemblerUnitWeighted} in this AUG
   */
  private List<AssemblerUnitWeighted> auList = new ArrayList<>();

  /**
   * The no-argument constructor leaves augId null until setAUGId is called.
   */
  public AssemblerUnitGroupWeighted() {}

  /**
   * Initialize AssemblerUnitGroupWeighted with augId
   *
   * @param augId the AU Group Id
   */
  public AssemblerUnitGroupWeighted(String augId) {
    this.augId = augId;
  }

  /**
   * Get AUGId
   *
   * @return the augId
   */
  public String getAUGId() {
    return augId;
  }

  /**
   * Set AUGId
   *
   * @param augId the augId to set
   */
  public void setAUGId(String augId) {
    this.augId = augId;
  }

  /**
   * Get selection weight of AU Group
   *
   * @return weight
   */
  public double getWeight() {
    return weight;
  }

  /**
   * Set selection weight of AU Group
   *
   * @param weight the weight to set
   */
  public void setWeight(double weight) {
    this.weight = weight;
  }

  public String getRuleId() {
    return augId;
  }

  /**
   * Get AU List
   *
   * @return
   */
  public List<AssemblerUnitWeighted> getAUList() {
    return auList;
  }

  /**
   * This method will add a assembler unit.
   *
   * @param au the assembler unit to be added.
   */
  public void addAU(AssemblerUnitWeighted au) {
    this.auList.add(au);
  }
}
