package org.synorel.mst.cache;

import java.util.ArrayList;
import java.util.List;

import org.synorel.mst.componentdata.LogStatement;

/**
 * java bean for Assembler Unit Group
 * 
 * 
 */
public class AssemblerUnitGroup implements LogStatement, FriendEnemyIF {
  private static final long serialVersionUID = 8060263902839436205L;
  /**
   * AU Group Id
   */
  private String augId;

  /**
   * AU Measure used for selection
   */
  private String measure;

  /**
   * AU Measure Type used for selection
   */
  private String type;

  /**
   * AU Role used for selection
   */
  private String role;

  /**
   * AU Delivery Stage used for selection
   */
  private String stage;

  /**
   * List of {@link AssemblerUnit} in this AUG
   */
  private List<AssemblerUnit> auList = new ArrayList<>();

  /**
   * This method checks whether Assembler unit group satisfies the Admin
   * Selection Rule.
   * 
   * @param selRule
   *          provided Admit Selection Rule.
   * @return if rule is satisfied then <code>true</code> otherwise
   *         <code>false</code>
   */
  public boolean isRuleMatched(SelectionRule selRule) {
    // Same OR of ANDed rules as for AssemblerUnit, but with no class or routing score check. A
    // null condition matches anything.
    boolean isMatched = false;
    ComparisonData sc = null;
    for (SelectionRule.AndRule andRule : selRule.getSelectionRule()) {
      sc = andRule.getMeasure();
      isMatched = ((sc == null) || (sc.isNot() ? !sc.getCondition().equals(measure) : sc.getCondition().equals(measure)));

      sc = andRule.getType();
      isMatched = isMatched
          && ((sc == null) || (sc.isNot() ? !sc.getCondition().equals(type) : sc.getCondition().equals(type)));

      sc = andRule.getRole();
      isMatched = isMatched
          && ((sc == null) || (sc.isNot() ? !sc.getCondition().equals(role) : sc.getCondition().equals(role)));

      sc = andRule.getStage();
      isMatched = isMatched
          && ((sc == null) || (sc.isNot() ? !sc.getCondition().equals(stage) : sc.getCondition().equals(stage)));

      // As we are using OR rule, if any one rule is DataMatching then
      // return
      if (isMatched) {
        return isMatched;
      }
    }
    return false;
  }

  /**
   * Get AUG Id.
   * 
   * @return the auGroupId
   */
  public String getAUGId() {
    return augId;
  }

  /**
   * Set AUG Id
   * 
   * @param auGroupId the auGroupId to set
   */
  public void setAUGId(String auGroupId) {
    this.augId = auGroupId;
  }

  /**
   * Group rule ids are the bare group id, while unit rule ids add "." and the unit id.
   */
  public String getRuleId() {
    return augId;
  }

  /**
   * Get AU measure
   * 
   * @return measure
   */
  public String getMeasure() {
    return measure;
  }

  /**
   * Set AU measure
   * 
   * @param measure
   */
  public void setMeasure(String measure) {
    this.measure = measure;
  }

  /**
   * Get AU Measure Type
   * 
   * @return auType
   */
  public String getType() {
    return type;
  }

  /**
   * Set AU Measure Type
   * 
   * @param auType
   */
  public void setType(String auType) {
    this.type = auType;
  }

  /**
   * Get AU Role
   * 
   * @return
   */
  public String getRole() {
    return role;
  }

  /**
   * Set AU Role
   * 
   * @param role
   */
  public void setRole(String role) {
    this.role = role;
  }

  /**
   * Get AU Stage
   * 
   * @return
   */
  public String getStage() {
    return stage;
  }

  /**
   * Set AU Stage
   * 
   * @param stage
   */
  public void setStage(String stage) {
    this.stage = stage;
  }

  /**
   * Get AU List
   * 
   * @return
   */
  public List<AssemblerUnit> getAUList() {
    return auList;
  }

  /**
   * This method will add a assembler unit.
   * 
   * @param au the assembler unit to be added.
   */
  public void addAU(AssemblerUnit au) {
    this.auList.add(au);
  }

  /**
   * Get string presentation of {@link AssemblerUnitGroup}
   * 
   * @return string presentation
   */
  public String toString() {
    return generateLog("");
  }

  /**
   * Generate string presentation of {@link AssemblerUnitGroup}. This implementation
   * needs to be extended as required.
   * 
   * @param indent provided indentation
   * @return
   */
  public String generateLog(String indent) {
    StringBuffer sf = new StringBuffer();
    sf.append(indent).append("augId = ").append(augId).append("\n");
    sf.append(indent).append("Test Measure (measure) = ").append(measure).append("\n");
    sf.append(indent).append("Test Measure Type (type) = ").append(type).append("\n");
    sf.append(indent).append("Reseach Type (role) = ").append(role).append("\n");
    sf.append(indent).append("Stage = ").append(stage).append("\n");
    return sf.toString();
  }
}
