/*
 * Extends an AU with a selection weight, a delivery step and sequence, routing-score details, and
 * the index of the rule that selected it. setAU copies the base AU fields in from another AU.
 * Equality adds the weight to the base comparison.
 */
package org.synorel.mst.componentdata;

import org.synorel.mst.cache.AssemblerUnit;
import org.synorel.mst.cache.WeightedIF;

/**
 * A class that contains what is in XML + weight
 */
public class AssemblerUnitData
	extends AssemblerUnit
	implements WeightedIF
{
	private static final long serialVersionUID = 7614952034979338724L;

	/**
	 * Defaults to 1.0 until setWeight is called.
	 */
	private double weight = 1.0;

	private int deliveryStep;
	private String routingScoreName; // can be null
	private String routingScore;

	private int deliverySeq;

	// index of the rule that selected this AU
	private int selectSeq;

	@Override
	public double getWeight()
	{
		return weight;
	}

	public void setWeight(double weight)
	{
		this.weight = weight;
	}

	public int getDeliveryStep()
	{
		return deliveryStep;
	}

	public void setDeliveryStep(int deliveryStep)
	{
		this.deliveryStep = deliveryStep;
	}

	public String getRoutingScoreName()
	{
		return routingScoreName;
	}

	public void setRoutingScoreName(String routingScoreName)
	{
		this.routingScoreName = routingScoreName;
	}

	public String getRoutingScore()
	{
		return routingScore;
	}

	public void setRoutingScore(String routingScore)
	{
		this.routingScore = routingScore;
	}

	public int getDeliverySeq()
	{
		return deliverySeq;
	}

	public void setDeliverySeq(int deliverySeq)
	{
		this.deliverySeq = deliverySeq;
	}

	public int getSelectSeq()
	{
		return selectSeq;
	}

	public void setSelectSeq(int selectSeq)
	{
		this.selectSeq = selectSeq;
	}

	/**
	 * Copies only the inherited AU fields. Weight, delivery step, delivery sequence, select
	 * sequence and routing-score fields keep their current values.
	 */
	public void setAU(AssemblerUnit au)
	{
		setAUId(au.getAUId());
		setAUGId(au.getAUGId());
		setAUClass(au.getAUClass());
		setMeasure(au.getMeasure());
		setRole(au.getRole());
		setSequenceInAUG(au.getSequenceInAUG());
		setStage(au.getStage());
		setType(au.getType());
	}

	/**
	 * Appends to the base log. deliveryStep and routingScore are not included in the output.
	 */
	@Override
	public String generateLog(String indent)
	{
		StringBuffer sf = new StringBuffer(super.generateLog(indent));

		sf.append(indent).append("weight = ").append(weight).append("\n");
		sf.append(indent).append("routingScoreName = ").append(routingScoreName).append("\n");
		sf.append(indent).append("deliverySeq = ").append(deliverySeq).append("\n");
		sf.append(indent).append("selectSeq = ").append(selectSeq).append("\n");

		return sf.toString();
	}

	/**
	 * Two objects are equal only when the base AU fields match and the weights are exactly equal
	 * as doubles. Delivery and routing fields are not compared.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if ( ! (obj instanceof AssemblerUnitData) )
			return false;

		if ( ! super.equals(obj) )
			return false;

		AssemblerUnitData au = (AssemblerUnitData) obj;
		return weight == au.getWeight();
	}
}
