/*
 * Holds one keyset: a Vector of Key objects together with the set's right weight, total N and
 * member count. Each key-level question is answered by reading the Key at the given index. Range
 * bounds, range flags, off-topic flags and source weights all come from that Key.
 */
package org.synorel.iset.isetbuilder.scoring;

import java.io.Serializable;
import java.util.Vector;

import org.synorel.skm.itemscoring.KeySet;

public class ScoringKeySet implements Serializable, KeySet
{
	private Vector vKeys;
	/**
	 * This is the set's own weight, kept apart from the item-level weights in ScoringData.
	 */
	private double nRightWeight;
	private int nKeysetTotalN;
	private int nKeysetNumMembers;

	public ScoringKeySet( Vector vKeys, double nRightWeight, int nKeysetTotalN, int nKeysetNumMembers )
	{
		this.vKeys = vKeys;
		this.nRightWeight = nRightWeight;
		this.nKeysetTotalN = nKeysetTotalN;
		this.nKeysetNumMembers = nKeysetNumMembers;
	}

	public int getKeyCount()
	{
		// A null key Vector counts as empty, giving 0.
		if (vKeys != null)
			return vKeys.size();
		else
			return 0;
	}


	public String getKeyValue( int keyIndex ) throws IndexOutOfBoundsException
	{
		if (vKeys != null && vKeys.size() >= keyIndex)
			return ((Key)vKeys.get(keyIndex)).getValue();
		else
			throw new IndexOutOfBoundsException( "Index " + keyIndex + " is out of key range" );
	}


	public double getRightWeight()
	{
		return nRightWeight;
	}


	public boolean isRangeKeyFormat( int keyIndex )
	{
		return ((Key)vKeys.get(keyIndex)).isRanged();
	}
	public String getRangeKeyDelimiter()
	{
		// Both delimiters are a fixed comma, matching ScoringData.DEFAULT_DELIMITER.
		return ",";
	}
	public boolean isMinIncluded( int keyIndex)
	{
		return  ((Key)vKeys.get(keyIndex)).isMinIncluded();
	}
	public int getRangeDef( int keyIndex)
	{
		return  ((Key)vKeys.get(keyIndex)).getRangeDef();
	}
	public boolean isMaxIncluded( int keyIndex)
	{
		return  ((Key)vKeys.get(keyIndex)).isMaxIncluded();
	}
	public String getSourceTargetKeyDelimiter()
	{
		return ",";
	}
	public double getSourceTargetWeight( int keyIndex )
	{
		if (vKeys != null && vKeys.size() >= keyIndex)
			return ((Key)vKeys.get(keyIndex)).getSrcWeight();
		else
			throw new IndexOutOfBoundsException( "Index " + keyIndex + " is out of key range" );
	}
	public String getKeyMinValue (int keyIndex){
		return ((Key)vKeys.get(keyIndex)).getMinRange();
	}
	public String getKeyMaxValue(int keyIndex){
		return ((Key)vKeys.get(keyIndex)).getMaxRange();
	}
	/**
	 * Both counts are stored as given to the constructor and are not derived from vKeys.
	 */
	public int getNumKeySetMbrs(){
		return nKeysetNumMembers;
	}
	public int getKeySetTotalN(){
		return nKeysetTotalN;
	}

	public boolean isOffTopicCode(int keyIndex) {
		return ((Key)vKeys.get(keyIndex)).isOffTopicCode();
	}
	public boolean getFractionAllowed(){
		// Returns true as soon as any key allows fractions. An empty Vector gives false, and a
		// null one throws.
		for (int i=0;i<vKeys.size(); i++){
			if(((Key)vKeys.get(i)).getFractionAllowed()) return true;
		}
		return false;
	}
}
