/*
 * Extends an AUG with a weight, a delivery-step index, and the list of AU data chosen for it.
 * setAUG copies the base group fields from another AUG. getAUWeightList turns the AU weights into
 * one pipe-separated string ordered by AU ID. An index of -1 marks a group that has not been
 * selected.
 */
package org.synorel.mst.componentdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.synorel.mst.cache.AssemblerUnitGroup;
import org.synorel.mst.cache.WeightedIF;

/**
 * A class that contains what is in XML + a list of AU weights
 */
public class AssemblerUnitGroupData
	extends AssemblerUnitGroup
	implements WeightedIF
{
	private static final long serialVersionUID = 8717739428604983583L;

	// Unselected AUG = -1
	private int delStepIndex = -1;
	/**
	 * Defaults to 1.0 until setWeight is called.
	 */
	private double weight = 1.0;
	private List<AssemblerUnitData> auList = new ArrayList<AssemblerUnitData>();

	// Set once auList has been sorted by AU ID in getAUWeightList
	private boolean isAUListSorted;

	public int getDeliveryStepAUGIndex()
	{
		return delStepIndex;
	}

	public void setDeliveryStepAUGIndex(int delStepIndex)
	{
		this.delStepIndex = delStepIndex;
	}

	@Override
	public double getWeight()
	{
		return weight;
	}

	public void setWeight(double weight)
	{
		this.weight = weight;
	}

	public List<AssemblerUnitData> getAUDataList()
	{
		return auList;
	}

	public void addAUData(AssemblerUnitData au)
	{
		auList.add(au);
	}

	/**
	 * Copies only the base group fields. The weight, delivery-step index and AU list are not
	 * touched.
	 */
	public void setAUG(AssemblerUnitGroup aug)
	{
		setAUGId(aug.getAUGId());
		setMeasure(aug.getMeasure());
		setRole(aug.getRole());
		setStage(aug.getStage());
		setType(aug.getType());
	}

	/**
	 * Sorts the AU list in place by AU ID, but only on the first call; after that the flag skips
	 * sorting. The weights are then joined with "|". For example, AUs "A2" (1.0) and "A1" (0.5)
	 * give "0.5|1.0". An empty list returns "".
	 */
	public String getAUWeightList()
	{
		if ( ! isAUListSorted )
		{
			Collections.sort(auList, new Comparator<AssemblerUnitData>()
			{
				@Override
				public int compare(AssemblerUnitData o1,
						AssemblerUnitData o2)
				{
					return o1.getAUId().compareTo(o2.getAUId());
				}
			});
			isAUListSorted = true;
		}

		String s = "";
		for ( AssemblerUnitData au: auList )
			s += au.getWeight() + "|";
		if ( s.length() == 0 )
			return s;
		// Removes the trailing "|" added after the last weight.
		return s.substring(0, s.length()-1);
	}

	@Override
	public String toString()
	{
		return generateLog("");
	}

	@Override
	public String generateLog(String indent)
	{
		String titleIndent = "";
		if ( indent.length() > 2 )
			titleIndent = indent.substring(0, indent.length() - 2);

		StringBuffer sf = new StringBuffer(titleIndent).
				append("Assembler Unit Group:\n");
		// The delivery-step index is logged under the label augSelSeq.
		sf.append(indent).append("augSelSeq = ").append(delStepIndex).append("\n");
		sf.append(super.generateLog(indent));
		for ( AssemblerUnitData aud: auList )
			sf.append(aud.generateLog(indent+"  "));

		return sf.toString();
	}
}
