/*
 * Holds a delivery template: identifying and descriptive fields, AUG selection rules, delivery
 * blocks, test score names and a set of usage categories. The list getters return the fields
 * themselves, so changes made through them alter the template, and setDeliveryBlock replaces the
 * block list object outright.
 */
package org.synorel.mst.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class DeliveryTemplate implements Serializable {
	private static final long serialVersionUID = 8725828886934606467L;
	private String delTempId;
	private String programCode;	
	private String testCode;
	private Date createdDate;
	private Date lastUpdatedDate;
	private String delTempName;
	private String delTempDesc;
	private List<SelectionRule> augSelRule = new ArrayList<SelectionRule>();
	private List<DeliveryBlock> deliveryBlockList = new ArrayList<DeliveryBlock>();
	private List<String> scoreSpecList = new ArrayList<String>();
	/**
	 * Only true values are ever stored, so a category is simply present or absent.
	 */
	private Map<String, Boolean> usageCategory = new HashMap<String, Boolean>();
	
	public DeliveryTemplate() {
		super();
	}
	
	public String getDeliveryTemplateId() {
		return delTempId;
	}
	
	public void setDeliveryTemplateId(String delTempId) {
		this.delTempId = delTempId;
	}
	
	public String getProgramCode() {
		return this.programCode;
	}
	
	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}
	
	public String getTestCode() {
		return this.testCode;
	}
	
	public void setTestCode(String testCode) {
		this.testCode = testCode;
	}
	
	public Date getCreatedDate() {
		return createdDate;
	}
	
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	
	public Date getLastUpdatedDate() {
		return this.lastUpdatedDate;
	}
	
	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
	
	public String getDelTempName() {
		return this.delTempName;
	}
	
	public void setDelTempName(String delTempName) {
		this.delTempName = delTempName;
	}
	
	public String getDelTempDesc() {
		return this.delTempDesc;
	}
	
	public void setDelTempDesc(String delTempDesc) {
		this.delTempDesc = delTempDesc;
	}
	
	/**
	 * An unknown or removed category reads as false.
	 */
	public boolean isUsageCategory(String usageCat) {
		Boolean value = this.usageCategory.get(usageCat);
		return (value == null) ? false : value == true;
	}
	
	/**
	 * Input is split on '|', so "A|B" stores A and B; StringTokenizer skips empty tokens, so
	 * "A||B" gives the same, and null or blank input is ignored.
	 */
	public void addUsageCategory(String usageCat) {
		if (usageCat == null || usageCat.trim().length() <= 0) {
			return;
		}
		
		StringTokenizer st = new StringTokenizer(usageCat, "|");
		while (st.hasMoreTokens()) {
			this.usageCategory.put(st.nextToken(), true); 
		}
	}
	
	/**
	 * Joins keys with single spaces in the map's unspecified order, then drops the trailing space:
	 * A and B give "A B" or "B A", and no categories give "".
	 */
	public String getUsageCategoryString() {
		String s = "";
		for (String cat: usageCategory.keySet()) {
			s += cat + " ";
		}
		
		return (s.length() > 1) ? s.substring(0, s.length() -1) : s;
	}
	
	public void removeUsageCategory(String usageCat) {
		this.usageCategory.remove(usageCat);
	}
	
	public List<SelectionRule> getAUGSelRule() {
		return augSelRule;
	}
	
	/**
	 * Appends the given rules after any already held rather than replacing them.
	 */
	public void addAUGSelRule(ArrayList<SelectionRule> augSelRule) {
		this.augSelRule.addAll(augSelRule);
	}
	
	public void addAUGSelRule(SelectionRule augRule) {
		this.augSelRule.add(augRule);
	}
	
	public List<DeliveryBlock> getDeliveryBlock() {
		return deliveryBlockList;
	}
	
	public void setDeliveryBlock(ArrayList<DeliveryBlock> deliveryBlock) {
		this.deliveryBlockList = deliveryBlock;
	}
	
	public void addDeliveryBlock(DeliveryBlock deliveryBlock) {
		this.deliveryBlockList.add(deliveryBlock);
	}
	
	public List<String> getTestScoreSpec() {
		return scoreSpecList;
	}
	
	public void addTestScoreSpec(String scoreName) {
		this.scoreSpecList.add(scoreName);
	}
}
