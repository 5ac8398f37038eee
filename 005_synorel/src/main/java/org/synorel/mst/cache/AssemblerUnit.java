package org.synorel.mst.cache;

import org.synorel.mst.componentdata.LogStatement;

/**
 * This is java bean to hold admin data of an assembler unit
 *
 *
 */
public class AssemblerUnit implements LogStatement, FriendEnemyIF
{
	
	private static final long serialVersionUID = 7668699275564078713L;

	private String auId;
	private String augId;
	private int seqInAUG;
	private String measure;
	private String type;
	private String role;
	private String stage;
	private String auClass;
	

	/**
	 * This method checks whether Assembler unit satisfies the Admin Selection
	 * Rule.
	 * 
	 * @param selRule
	 *            provided Admit Selection Rule.
	 * @return if rule is satisfied then <code>true</code> otherwise
	 *         <code>false</code>
	 */
	public boolean isRuleMatched(SelectionRule selRule)
	{
		// Each AndRule's conditions are ANDed, and the rules in the list are ORed. An empty rule
		// list never matches.
		boolean isMatched = false;
		ComparisonData sc = null;
		for (SelectionRule.AndRule andRule : selRule.getSelectionRule())
		{
			sc = andRule.getMeasure();
			// A null condition is a wildcard. With isNot the field must differ, so a null field
			// passes a Not condition. Example: Not "A" against measure null gives true.
			isMatched = ((sc == null) || (sc.isNot() ? !sc.getCondition().equals(measure) : sc.getCondition().equals(
					measure)));

			sc = andRule.getType();
			isMatched = isMatched
					&& ((sc == null) || (sc.isNot() ? !sc.getCondition().equals(type) : sc.getCondition().equals(type)));

			sc = andRule.getRole();
			isMatched = isMatched
					&& ((sc == null) || (sc.isNot() ? !sc.getCondition().equals(role) : sc.getCondition().equals(role)));

			sc = andRule.getStage();
			isMatched = isMatched
					&& ((sc == null) || (sc.isNot() ? !sc.getCondition().equals(stage) : sc.getCondition().equals(stage)));

			// Class is compared with the selection rule's shared routing score, not with a
			// per-AndRule value, and only when this AndRule asks for it.
			if (andRule.isUseRoutinScore())
			{
				sc = selRule.getRoutingScore();
				isMatched = isMatched
						&& ((sc == null) || (sc.isNot() ? !sc.getCondition().equals(auClass) : sc.getCondition().equals(
								auClass)));
			}
			// As we are using OR rule, if any one rule is DataMatching then
			// return
			if (isMatched)
			{
				return isMatched;
			}
		}
		return false;
	}
	
	/**
	 * Get AUId.
	 * 
	 * @return the auId
	 */
	public String getAUId() {
		return auId;
	}

	/**
	 * Set AUId
	 * 
	 * @param auId
	 *            the auId to set
	 */
	public void setAUId(String auId) {
		this.auId = auId;
	}

	/**
	 * Set the assembler unit group id of assembler unit.
	 * 
	 * @param augId
	 *            the augId
	 */
	public void setAUGId(String augId) {
		this.augId = augId;
	}

	/**
	 * Get the assembler unit group id of assembler unit.
	 * 
	 * @return the augId
	 */
	public String getAUGId() {
		return augId;
	}

	/**
	 * @return the seqInAUG
	 */
	public int getSequenceInAUG() {
		return seqInAUG;
	}

	/**
	 * @param seqInAUG
	 *            the seqInAUG to set
	 */
	public void setSequenceInAUG(int seqInAUG) {
		this.seqInAUG = seqInAUG;
	}

	/**
	 * Get the Assembler Unit Item measure.
	 * 
	 * @return Assembler Unit Item measure
	 */
	public String getMeasure() {
		return measure;
	}

	/**
	 * Set the Assembler Unit Item measure
	 * 
	 * @param measure
	 *            Assembler Unit Item measure
	 */
	public void setMeasure(String measure) {
		this.measure = measure;
	}

	/**
	 * Get the Assembler Unit Item role.
	 * 
	 * @return Assembler Unit Item role
	 */
	public String getRole() {
		return role;
	}

	/**
	 * Set the Assembler Unit Item role.
	 * 
	 * @param role
	 *            Assembler Unit Item role
	 */
	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * Get the Assembler Unit Item type.
	 * 
	 * @return Assembler Unit Item type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Set the Assembler Unit Item type.
	 * 
	 * @param type
	 *            Assembler Unit Item type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Get the Assembler Unit Item stage.
	 * 
	 * @return Assembler Unit Item stage
	 */
	public String getStage() {
		return stage;
	}

	/**
	 * Set the Assembler Unit Item stage.
	 * 
	 * @param stage
	 *            Assembler Unit Item stage
	 */
	public void setStage(String stage) {
		this.stage = stage;
	}

	/**
	 * Get the Assembler Unit Item class.
	 * 
	 * @return Assembler Unit Item class
	 */
	public String getAUClass() {
		return auClass;
	}

	/**
	 * Set the Assembler Unit Item class.
	 * 
	 * @param auClass
	 *            Assembler Unit Item class
	 */
	public void setAUClass(String auClass) {
		this.auClass = auClass;
	}

	/**
	 * The rule id joins group and unit ids, for example "G1" and "U2" give "G1.U2".
	 */
	public String getRuleId() {
		return augId + "." + auId;
	}

	/**
	 * Get string presentation of {@link AssemblerUnit}
	 * 
	 * @return string presentation
	 */
	public String toString()
	{
		return generateLog("");
	}
	

	/**
	 * Generate string presentation of {@link AssemblerUnit}. This
	 * implementation needs to be extended as required.
	 * 
	 * @param indent
	 *            provided indentation
	 * @return string presentation of {@link AssemblerUnit}
	 */
	public String generateLog(String indent)
	{
		String titleIndent = "";
		// The title is outdented by two characters relative to the fields. Indents of two or fewer
		// characters give no title indent.
		if (indent.length() > 2)
		{
			titleIndent = indent.substring(0, indent.length() - 2);
		}
		StringBuffer sf = new StringBuffer(titleIndent).append("Assembler Unit:\n");
		sf.append(indent).append("auId = ").append(auId).append("\n");
		sf.append(indent).append("augId = ").append(augId).append("\n");
		sf.append(indent).append("seqInAUG = ").append(seqInAUG).append("\n");
		sf.append(indent).append("Test Measure (measure) = ").append(measure).append("\n");
		sf.append(indent).append("Test Measure Type (type) = ").append(type).append("\n");
		sf.append(indent).append("Reseach Type (role) = ").append(role).append("\n");
		sf.append(indent).append("Stage = ").append(stage).append("\n");
		sf.append(indent).append("Class = ").append(auClass).append("\n");
		return sf.toString();
	}
	
	/**
	 * Override the equals method to check equality
	 * 
	 * @param obj Object to compare
	 * @return
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Equality compares only measure, type, role, stage and class, never auId, augId or
		// sequence. Two units in different groups can be equal. hashCode uses the same
		// fields.
		if (!(obj instanceof AssemblerUnit))
		{
			return false;
		}
		AssemblerUnit au = (AssemblerUnit) obj;
		if ((measure == null && au.getMeasure() != null)
				|| (measure != null && au.getMeasure() == null) || (measure != null && !measure.equals(au.getMeasure())))
		{
			return false;
		}

		if ((type == null && au.getType() != null) || (type != null && au.getType() == null)
				|| (type != null && !type.equals(au.getType())))
		{
			return false;
		}

		if ((role == null && au.getRole() != null) || (role != null && au.getRole() == null)
				|| (role != null && !role.equals(au.getRole())))
		{
			return false;
		}

		if ((stage == null && au.getStage() != null) || (stage != null && au.getStage() == null)
				|| (stage != null && !stage.equals(au.getStage())))
		{
			return false;
		}

		if ((auClass == null && au.getAUClass() != null) || (auClass != null && au.getAUClass() == null)
				|| (auClass != null && !auClass.equals(au.getAUClass())))
		{
			return false;
		}

		return true;
	}

	/**
	 * Hash code built from the same fields that equals compares.
	 * 
	 * @return hash code
	 */
	@Override
	public int hashCode()
	{
		int result = 17;
		result = 31 * result + (measure == null ? 0 : measure.hashCode());
		result = 31 * result + (type == null ? 0 : type.hashCode());
		result = 31 * result + (role == null ? 0 : role.hashCode());
		result = 31 * result + (stage == null ? 0 : stage.hashCode());
		result = 31 * result + (auClass == null ? 0 : auClass.hashCode());
		return result;
	}
}
