package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One row of a test configuration: the weight a form is delivered with for a constraint, in one version of the configuration.
 */
public class DeliveryWeight implements Serializable {
	private static final long serialVersionUID = 482703426063723135L;

	private int testConfigId;
	private String pkgId;
	private String testSetId;
	private String adminCode;
	private int version = -1;
	private String form;
	private String constraint;
	private double weight;
	private String comment;
	private Timestamp createTimestamp;
	private boolean applicable = true;
	private String appliedBlockAdminCode;

	public int getTestConfigId() {
		return testConfigId;
	}

	public void setTestConfigId(int testConfigId) {
		this.testConfigId = testConfigId;
	}

	public String getPkgId() {
		return pkgId;
	}

	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}

	public String getTestSetId() {
		return testSetId;
	}

	public void setTestSetId(String testSetId) {
		this.testSetId = testSetId;
	}

	public String getAdminCode() {
		return adminCode;
	}

	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getConstraint() {
		return constraint;
	}

	public void setConstraint(String constraint) {
		this.constraint = constraint;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Timestamp getCreateTimestamp() {
		return createTimestamp;
	}

	public void setCreateTimestamp(Timestamp createTimestamp) {
		this.createTimestamp = createTimestamp;
	}

	public boolean isApplicable() {
		return applicable;
	}

	public void setApplicable(boolean applicable) {
		this.applicable = applicable;
	}

	public String getAppliedBlockAdminCode() {
		return appliedBlockAdminCode;
	}

	public void setAppliedBlockAdminCode(String appliedBlockAdminCode) {
		this.appliedBlockAdminCode = appliedBlockAdminCode;
	}

	@Override
	public String toString() {
		return "DeliveryWeight [" + testSetId + ", " + adminCode + ", " + form + ", " + constraint + ", " + weight + ", v" + version + "]";
	}
}
