/*
 * Holds one friend or enemy relation from a source id to a target id, with TYPE_AUG and TYPE_AU
 * given as ruleType values and an apply-once flag. generateLog renders each field on its own line.
 */
package org.synorel.mst.cache;

import java.io.Serializable;

import org.synorel.mst.componentdata.LogStatement;

/**
 * This class defines friend enemy data.
 */
public class FriendEnemyData implements LogStatement, Serializable {
	public static final int TYPE_AUG = 1;
	public static final int TYPE_AU = 2;
	private static final long serialVersionUID = -3754151925388427010L;
	private String sourceId;
	private String targetId;
	/**
	 * ruleType and isEnemy are fixed by the constructor; no setter changes them afterwards.
	 */
	private boolean isEnemy;
	/**
	 * Stays false unless setApplyOnce sets it.
	 */
	private boolean isApplyOnce = false;
	private int ruleType;
	
	public FriendEnemyData(int ruleType, boolean isEnemy) {
		this.ruleType = ruleType;
		this.isEnemy = isEnemy;
	}
	
	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public boolean isEnemy() {
		return isEnemy;
	}
		
	public boolean isApplyOnce() {
		return isApplyOnce;
	}

	public void setApplyOnce(boolean applyOnce) {
		this.isApplyOnce = applyOnce;
	}

	public int getRuleType() {
		return ruleType;
	}

	public String toString() {
		return generateLog("");
	}
	
	/**
	 * Fields are indented by indent and the title by two characters less, so an indent of four
	 * spaces puts the title at two spaces and an indent of two or fewer gives no title indent.
	 */
	public String generateLog(String indent) {
		String titleIndent = "";
		if (indent.length() > 2) {
			titleIndent = indent.substring(0, indent.length() - 2);
		}
		
		StringBuffer sf = new StringBuffer(titleIndent).append("Friend enemy rule:\n");
		sf.append(indent).append("sourceId = ").append(sourceId).append("\n");
		sf.append(indent).append("targetId = ").append(targetId).append("\n");
		sf.append(indent).append("isEnemy = ").append(isEnemy).append("\n");
		sf.append(indent).append("isApplyOnce = ").append(isApplyOnce).append("\n");
		sf.append(indent).append("ruleType = ").append(ruleType).append("\n");
		return sf.toString();
	}
	
}
