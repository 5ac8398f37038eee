package org.synorel.mst.cache;

import java.io.Serializable;

/**
 * Container for comparative String. It identifies that whether a condition is
 * satisfied or not.
 * 
 * 
 */
public class ComparisonData implements Serializable
{
	/**
	 * A condition with isNot false must equal the field. With isNot true it must differ from it.
	 */
	private static final long serialVersionUID = -4958961279571069706L;
	/**
	 * Include condition
	 */
	private String condition;

	/**
	 * If <code>true</code>, represents the Not rule condition
	 */
	private boolean isNot;

	/**
	 * Initialize ComparisonData with specified condition.
	 * 
	 * @param condition
	 *            the specified condition
	 */
	public ComparisonData(String condition)
	{
		// isNot stays false, so this builds a plain equality condition.
		this.condition = condition;
	}

	/**
	 * Initialize ComparisonData with not condition.
	 * 
	 * @param condition
	 *            the specified condition
	 * @param not
	 *            the operator information. If <code>true</code>, the not
	 *            operator is used
	 */
	public ComparisonData(String condition, boolean not)
	{
		this.condition = condition;
		this.isNot = not;
	}

	/**
	 * Get condition
	 * 
	 * @return
	 */
	public String getCondition()
	{
		return condition;
	}

	/**
	 * Check whether the condition satisfy the Not condition.
	 * 
	 * @return the isNot
	 */
	public boolean isNot()
	{
		return isNot;
	}

	/**
	 * Set if condition is Not condition
	 * 
	 * @param not
	 *            the isNot to set
	 */
	public void setNot(boolean not)
	{
		this.isNot = not;
	}
}
