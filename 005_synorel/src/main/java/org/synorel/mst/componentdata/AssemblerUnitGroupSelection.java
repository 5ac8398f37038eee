/*
 * Holds the state of one AUG selection pass: the source AUG list, the friend/enemy rules, a stack
 * of selection rules and the selected AUGs keyed by ID. Rules are pushed in reverse so that
 * repeated pops return them in list order. Results come back sorted by delivery-step index.
 */
package org.synorel.mst.componentdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.synorel.mst.cache.FriendEnemyRule;
import org.synorel.mst.cache.SelectionRule;

public class AssemblerUnitGroupSelection
	implements Serializable
{
	private static final long serialVersionUID = -5438369812534097775L;

	// The source list
	private List<AssemblerUnitGroupData> augSourceList =
							new ArrayList<AssemblerUnitGroupData>();

	private FriendEnemyRule friendEnemyRule;

	// Pops in the order of the list given to setSelectionRule
	private Stack<SelectionRule> selectionRule =
		new Stack<SelectionRule>();

	// The result list, keyed by AUG ID
	private Map<String, AssemblerUnitGroupData> augResultList =
							new HashMap<String, AssemblerUnitGroupData>();

	public List<AssemblerUnitGroupData> getAUGSourceList()
	{
		return augSourceList;
	}

	public void setAUGSourceList(List<AssemblerUnitGroupData> augList)
	{
		this.augSourceList = augList;
	}

	public FriendEnemyRule getFriendEnemyRule()
	{
		return friendEnemyRule;
	}

	public void setFriendEnemyRule(FriendEnemyRule friendEnemyRule)
	{
		this.friendEnemyRule = friendEnemyRule;
	}

	/**
	 * Throws EmptyStackException when no rules remain, so check isSelectionRuleEmpty before
	 * calling.
	 */
	public SelectionRule popSelectionRule()
	{
		return selectionRule.pop();
	}

	public boolean isSelectionRuleEmpty()
	{
		return selectionRule.isEmpty();
	}

	/**
	 * Pushes in reverse so that pops follow list order. For example, [r1, r2, r3] is pushed as r3,
	 * r2, r1, and the first pop returns r1. A null list is ignored. A second call places its rules
	 * on top of any rules not yet popped.
	 */
	public void setSelectionRule(List<SelectionRule> rule)
	{
		if ( rule != null )
		{
			for ( int i = rule.size()-1; i >= 0; i-- )
				selectionRule.push(rule.get(i));
		}
	}

	/**
	 * Returns a new list sorted in ascending delivery-step index, so any AUG still at -1 comes
	 * first.
	 */
	public ArrayList<AssemblerUnitGroupData> getAUGResultList()
	{
		ArrayList<AssemblerUnitGroupData> results =
				new ArrayList<AssemblerUnitGroupData>(augResultList.values());

		Collections.sort(results, new Comparator<AssemblerUnitGroupData>()
		{
			@Override
			public int compare(AssemblerUnitGroupData aug1,
					AssemblerUnitGroupData aug2)
			{
				return new Integer(aug1.getDeliveryStepAUGIndex()).compareTo(
								aug2.getDeliveryStepAUGIndex());
			}
		});

		return  results;
	}

	/**
	 * A second AUG with the same ID replaces the first one.
	 */
	public void addAUGResult(String augId, AssemblerUnitGroupData aug)
	{
		augResultList.put(augId, aug);
	}

	/**
	 * True only when the ID maps to a non-null AUG.
	 */
	public boolean isAUGSelected(String augId)
	{
		return augResultList.get(augId) != null;
	}
}
