package org.synorel.mst.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 *
 * This class represents the Admin Control Def.
 *
 */
public class AdminControlDefMatrix implements Serializable {
  private static final long serialVersionUID = -4072658981840930743L;
  /**
   * Admin Control Def Id
   */
  private String acdId;

  /**
   * Admin Control Def Version
   */
  private int acdVersion;

  /**
   * Matrix for admin control def cell.
   */
  protected HashMap<String, TreeSet<AdminControlDefCell>> acdMatrix = new HashMap<>();

  /**
   * The copy shares the same map and sets with this instance, so changes to one's cells show in
   * the other.
   */
  public AdminControlDefMatrix getAdminControlDefMatrix() {
    AdminControlDefMatrix acdm = new AdminControlDefMatrix();
    acdm.setACDId(this.acdId);
    acdm.setACDVersion(this.acdVersion);
    acdm.setACDMap(this.acdMatrix);
    return acdm;
  }

  public void updateAdminControlDefMatrix(AdminControlDefMatrix acdm) {
    acdId = acdm.getACDId();
    acdVersion = acdm.getACDVersion();
    // This takes over the other matrix's map by reference rather than copying entries.
    acdMatrix = acdm.getACDMap();
  }

  public String getACDId() {
    return this.acdId;
  }

  public void setACDId(String acdId) {
    this.acdId = acdId;
  }

  public int getACDVersion() {
    return this.acdVersion;
  }

  public void setACDVersion(int version) {
    this.acdVersion = version;
  }

  /**
   * This method adds a new AdminControlDefCell to the list.
   *
   * @param acdCell AdminControlDefCell to be added
   */
  public void addAdminControlDefCell(AdminControlDefCell acdCell) {
    // Cells are grouped by constraint string. Within a group the TreeSet orders by base start time
    // and drops cells whose start time equals one already present.
    TreeSet<AdminControlDefCell> list = acdMatrix.get(acdCell.getConstraint());
    if (list == null) {
      list = new TreeSet<>();
      acdMatrix.put(acdCell.getConstraint(), list);
    }
    list.add(acdCell);
  }

  /**
   * This method returns the AdminControlDefCell of the provided constraint whose
   * time range contains the provided time. If no constraint is given and only one
   * constraint exists, that one is used.
   *
   * @param constraint provided constraint
   * @param time       provided time
   *
   * @return the matching cell, or <code>null</code> if none matches
   */
  public AdminControlDefCell getAdminControlDefCell(String constraint, long time) {
    TreeSet<AdminControlDefCell> acdSet = null;

    // A blank or whitespace constraint counts as none. It falls back to the single constraint only
    // when exactly one exists, otherwise the result is null.
    if (constraint != null && constraint.trim().length() > 0) {
      acdSet = acdMatrix.get(constraint);
    } else if (acdMatrix.size() == 1) {
      List<String> constraintList = this.getConstraint();
      acdSet = acdMatrix.get(constraintList.get(0));
    }

    if (acdSet != null) {
      // Cells are scanned in start-time order, so the earliest-starting cell covering the time
      // wins when ranges overlap.
      for (AdminControlDefCell acdCell : acdSet) {
        if (acdCell.isTimeInRange(time)) {
          return acdCell;
        }
      }
    }
    return null;
  }


  /**
   * This method returns all AdminControlDefCell rows
   */
  public HashMap<String, TreeSet<AdminControlDefCell>> getACDMap() {
    return acdMatrix;
  }

  public int getConstraintSize() {
    return acdMatrix.size();
  }

  public void setACDMap(HashMap<String, TreeSet<AdminControlDefCell>> acdmap) {
    this.acdMatrix = acdmap;
  }

  /**
   * This method returns list of AdminControlDefCell for the provided constraint.
   *
   * @param constraint provided constraint
   *
   * @return all AdminControlDefCell for the provided constraint.
   */
  public List<AdminControlDefCell> getAdminControlDefCell(String constraint) {
    // An unknown constraint throws NullPointerException, because the ArrayList constructor is
    // given null.
    return new ArrayList<>(acdMatrix.get(constraint));
  }

  public List<String> getConstraint() {
    return new ArrayList<>(acdMatrix.keySet());
  }
}
