/*
 * Collects the AUs delivered per delivery step, together with the friend/enemy rules in effect and
 * the routing-score list. Steps are kept in a TreeMap, so every listing runs in ascending step
 * order. The routing-score list is never left empty: it starts as ["NA"], and setRoutingScore
 * replaces a null or empty list with "NA". toString and printAUList render the steps as a summary
 * and as plain AU IDs.
 */
package org.synorel.mst.componentdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.synorel.mst.cache.FriendEnemyData;

public class AssemblerUnitSelection
	implements Serializable
{
	private static final long serialVersionUID = 2480181313487608639L;

	/**
	 * A TreeMap keeps delivery steps in ascending order for getDeliverySteps, toString and
	 * printAUList.
	 */
	private Map<Integer, List<AssemblerUnitData>> auDataList =
			new TreeMap<Integer, List<AssemblerUnitData>>();

	private HashMap<String, FriendEnemyData> effFriendEnemyRuleList =
							new HashMap<String, FriendEnemyData>();

	/**
	 * Starts as ["NA"], so a selection with no routing score still has one entry.
	 */
	private List<String> routingScore = new ArrayList<String>();

	public AssemblerUnitSelection()
	{
		routingScore.add("NA");
	}

	/**
	 * Returns null for a step that has no AUs.
	 */
	public List<AssemblerUnitData> getAUDataList(int delStep)
	{
		return auDataList.get(delStep);
	}

	public List<Integer> getDeliverySteps()
	{
		return new ArrayList<Integer>(auDataList.keySet());
	}

	/**
	 * Scans every step's list in order and returns true on the first matching AU ID.
	 */
	public boolean isAUDelivered(String auId)
	{
		for ( List<AssemblerUnitData> auList: auDataList.values() )
		{
			for ( AssemblerUnitData au: auList )
			{
				if ( au.getAUId().equals(auId) )
					return true;
			}
		}

		return false;
	}

	/**
	 * Creates the step's list the first time the step is used.
	 */
	public void addAUData(int delStep, AssemblerUnitData auData)
	{
		List<AssemblerUnitData> list = auDataList.get(delStep);
		if ( list == null )
		{
			list = new ArrayList<AssemblerUnitData>();
			auDataList.put(delStep, list);
		}

		list.add(auData);
	}

	/**
	 * Same as the single-item version, but appends all items of auData in their given order.
	 */
	public void addAUData(int delStep, List<AssemblerUnitData> auData)
	{
		List<AssemblerUnitData> list = auDataList.get(delStep);
		if ( list == null )
		{
			list = new ArrayList<AssemblerUnitData>();
			auDataList.put(delStep, list);
		}

		list.addAll(auData);
	}

	public HashMap<String, FriendEnemyData> getEffectFriendEnemyRuleList()
	{
		return effFriendEnemyRuleList;
	}

	public void setEffFriendEnemyRuleList(HashMap<String, FriendEnemyData> effRules)
	{
		this.effFriendEnemyRuleList = effRules;
	}

	public List<String> getRoutingScore()
	{
		return routingScore;
	}

	/**
	 * A null list is replaced with ["NA"]. An empty list has "NA" added to the caller's own list,
	 * which is then stored.
	 */
	public void setRoutingScore(List<String> routingScore)
	{
		if ( routingScore == null )
		{
			routingScore = new ArrayList<String>();
			routingScore.add("NA");
		}
		else if ( routingScore.size() == 0 )
			routingScore.add("NA");

		this.routingScore = routingScore;
	}

	/**
	 * Prints each step as "[DS-n: id; id]" and adds ", Score = s" after any AU whose routing score
	 * is set and not "NA". For example, AUs a and b at step 1 give "[DS-1: a; b]".
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for ( int delStep: auDataList.keySet() )
		{
			sb.append("[DS-").append(delStep).append(": ");
			List<AssemblerUnitData> auList = auDataList.get(delStep);
			for ( AssemblerUnitData au: auList )
			{
				sb.append(au.getRuleId());
				if ( au.getRoutingScore() != null && ! au.getRoutingScore().equals("NA") )
					sb.append(", Score = ").append(au.getRoutingScore());
				sb.append("; ");
			}
			// Removes the trailing "; ". If a step's list is empty, this removes ": " instead,
			// giving "[DS-n]".
			sb.delete(sb.length()-2, sb.length());
			sb.append("]");
		}
		return sb.toString();
	}

	/**
	 * Returns the AU IDs of all steps in step order, separated by ";", with the final separator
	 * removed. No AUs gives "".
	 */
	public String printAUList()
	{
		StringBuffer sb = new StringBuffer();
		for ( int delStep: auDataList.keySet() )
		{
			List<AssemblerUnitData> auList = auDataList.get(delStep);
			for ( AssemblerUnitData au: auList )
				sb.append(au.getAUId()).append(";");
		}
		if ( sb.length() > 0 )
			sb.delete(sb.length()-1, sb.length());
		return sb.toString();
	}
}
