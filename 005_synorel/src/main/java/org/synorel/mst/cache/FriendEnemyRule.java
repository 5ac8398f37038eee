package org.synorel.mst.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.synorel.mst.componentdata.LogStatement;
import org.synorel.mst.exception.FriendEnemyException;
import org.synorel.mst.util.MSTUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds friend/enemy rules by source and target ID, plus the subset in effect for the current
 * context that isFriend, isEnemy and applyFriendEnemyRule consult.
 */
public class FriendEnemyRule
	implements LogStatement, Serializable
{
	private static final Logger Log = LoggerFactory.getLogger(FriendEnemyRule.class);
	private static final long serialVersionUID = -7554338037835562489L;

	// source id -> (target id -> rule)
	private HashMap<String, HashMap<String, FriendEnemyData>> ruleList =
							new HashMap<String, HashMap<String, FriendEnemyData>>();

	// Rules in effect for the current context: target id -> rule
	private HashMap<String, FriendEnemyData> effRuleList =
							new HashMap<String, FriendEnemyData>();

	public boolean isRuleEmpty()
	{
		return ruleList.size() == 0;
	}

	/**
	 * At most one rule per source/target pair; a second one, friend or enemy, is logged and
	 * rejected with FriendEnemyException.
	 */
	public void addRule(FriendEnemyData data) throws FriendEnemyException
	{
		HashMap<String, FriendEnemyData> rules = ruleList.get(data.getSourceId());
		if ( rules == null )
		{
			rules = new HashMap<String, FriendEnemyData>();
			ruleList.put(data.getSourceId(), rules);
		}

		FriendEnemyData d = rules.get(data.getTargetId());
		if ( d != null )
		{
			Log.info("FriendEnemyRule.addRule(): both friend/enemy rules are specified for same source and target ID\n");
			data.generateLog("  ");
			d.generateLog("  ");
			throw new FriendEnemyException("FriendEnemyRule.addRule(): both friend/enemy rules are specified for same source and target ID");
		}

		rules.put(data.getTargetId(), data);
	}

	/**
	 * Drops the source entry once its last target rule is removed, so isRuleEmpty stays accurate.
	 */
	public void removeRule(FriendEnemyData data)
	{
		HashMap<String, FriendEnemyData> rules = ruleList.get(data.getSourceId());
		if ( rules != null )
		{
			rules.remove(data.getTargetId());

			if ( rules.size() == 0 )
				ruleList.remove(data.getSourceId());
		}
	}

	/**
	 * Returns null when the source has no rules.
	 */
	public HashMap<String, FriendEnemyData> getFriendEnemyRule(String sourceId)
	{
		return ruleList.get(sourceId);
	}

	/**
	 * Initialize effected friend/enemy rule list
	 *
	 * @param sourceId The source ID, e.g. current SE ID or AUG ID
	 */
	public void setRule(String sourceId)
	{
		HashMap<String, FriendEnemyData> rules = ruleList.get(sourceId);
		if ( rules != null )
		{
			for ( FriendEnemyData data: rules.values() )
				effRuleList.put(data.getTargetId(), data);
		}
	}

	/**
	 * Is the target a friend of the current context identified by the source ID
	 * set in setRule()?
	 *
	 * @param targetId The target ID, e.g. SE ID or AU ID
	 * @return True if the target is a friend of the current context
	 */
	public Boolean isFriend(String targetId)
	{
		// Use the effected rules only
		FriendEnemyData data = effRuleList.get(targetId);
		if ( data == null )
			return false;

		// An apply-once friend rule is consumed on the first friend check, so a second call for
		// the same target returns false.
		if ( data.isApplyOnce() && ! data.isEnemy() )
			effRuleList.remove(targetId);

		return ! data.isEnemy();
	}

	/**
	 * Apply friend/enemy rule on the given list
	 *
	 * @param auList The list of AUs/SEs to apply friends/enemy rule
	 * @return The subset of the source list that satisfy the
	 * 		   friend/enemy rule
	 */
	public List<? extends FriendEnemyIF> applyFriendEnemyRule(List<? extends FriendEnemyIF> auList)
	{
		// With no rules, no items or no effective rules the input list itself is returned, not a
		// copy.
		if ( ruleList.size() == 0 || auList.size() == 0 || effRuleList.size() == 0 )
			return auList;

		// Rule: in case both friends and non-enemies are found, select friends
		//       only

		// A. Remove all enemies
		ArrayList<FriendEnemyIF> exEnemyAuList = new ArrayList<FriendEnemyIF>();
		for ( FriendEnemyIF au: auList )
		{
			// isEnemy consumes apply-once enemy rules here, so each such rule excludes at most one
			// item per effective list.
			Boolean isEnemy = this.isEnemy(au.getRuleId());
			if ( isEnemy == null || ! isEnemy.booleanValue() )
				exEnemyAuList.add(au);
		}

		// B. Select friend items only if they exist; if not, return no-enemy items
		ArrayList<FriendEnemyIF> friendAuList = new ArrayList<FriendEnemyIF>();
		boolean isFriendExist = false;
		for ( FriendEnemyIF au: exEnemyAuList )
		{
			// isFriend consumes apply-once friend rules, so a repeated rule ID only counts as a
			// friend the first time.
			if ( isFriend(au.getRuleId()) )
			{
				isFriendExist = true;
				friendAuList.add(au);
			}
		}

		if ( isFriendExist )
			return friendAuList;
		else
			return exEnemyAuList;
	}

	/**
	 * Is the target an enemy of the current context identified by the source ID
	 * set in setRule()?
	 *
	 * @param targetId The target ID, e.g. SE ID or AU ID
	 * @return True if the target is an enemy of the current context
	 */
	public Boolean isEnemy(String targetId)
	{
		// Use the effected rules only
		FriendEnemyData data = effRuleList.get(targetId);
		if ( data == null )
			return false;

		// Only an enemy rule is consumed here; an apply-once friend rule survives for isFriend.
		if ( data.isApplyOnce() && data.isEnemy() )
			effRuleList.remove(targetId);

		return data.isEnemy();
	}

	// Rule type 2 selects AU rules
	public FriendEnemyRule getFriendEnemyAURule()
	{
		return getFriendEnemyRule(2);
	}

	// Rule type 1 selects AUG rules
	public FriendEnemyRule getFriendEnemyAUGRule()
	{
		return getFriendEnemyRule(1);
	}

	/**
	 * Builds a new rule set from cloned rules of the given type; the effective list is not copied.
	 * Returns null if cloning or adding fails.
	 */
	private FriendEnemyRule getFriendEnemyRule(int type)
	{
		try
		{
			FriendEnemyRule rule = new FriendEnemyRule();
			if ( this.ruleList.size() > 0 )
			{
				for ( String key: ruleList.keySet() )
				{
					for ( FriendEnemyData data: ruleList.get(key).values() )
					{
						if ( data.getRuleType() == type )
							rule.addRule((FriendEnemyData) MSTUtilities.clone(data));
					}
				}
			}

			return rule;
		}
		catch (Exception e)
		{
			Log.error("FriendEnemyRule.getFriendEnemyAURule(): exception", e);
			return null;
		}
	}

	/**
	 * Adds to the current effective rules rather than replacing them.
	 */
	public void setEffectedRule(HashMap<String, FriendEnemyData> effRuleList)
	{
		this.effRuleList.putAll(effRuleList);
	}

	public void resetEffectedRule()
	{
		effRuleList.clear();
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
		// The title is indented two characters less than the body; indents of two characters or
		// fewer give no title indent.
		if ( indent.length() > 2 )
			titleIndent = indent.substring(0, indent.length() - 2);

		StringBuffer sf = new StringBuffer(titleIndent).
				append("Friend Enemy List:\n");

		for ( String key: ruleList.keySet() )
		{
			sf.append(indent).append(key).append("\n");
			for ( FriendEnemyData data: ruleList.get(key).values() )
				sf.append(data.generateLog(indent+"  "));
		}

		sf.append("Effected Friend/Enemy List:\n");
		for ( String key: effRuleList.keySet() )
		{
			sf.append(indent).append(key).append("\n");
			sf.append(effRuleList.get(key).generateLog(indent+"  "));
		}

		return sf.toString();
	}
}
