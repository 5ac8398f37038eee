/*
 * Builds a tree of candidate assembler unit choices, one node per delivery step, where each node
 * wraps an AssemblerUnitData that records the AU and its step number, plus a link to its parent
 * node. The root-to-node chain is one partial delivery path. setNextAU expands a node into
 * children, one for each offered AU not already on that chain. Each child starts with its own copy
 * of the parent's effective friend/enemy entries and then adds the entries from the rule tied to
 * its AU.
 */
package org.synorel.mst.componentdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.synorel.mst.cache.FriendEnemyData;
import org.synorel.mst.cache.FriendEnemyRule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeliveryStepAUSelection implements Serializable{
	private static final Logger Log = LoggerFactory.getLogger(DeliveryStepAUSelection.class);
	private static final long serialVersionUID = 5215620952819269939L;

	private AssemblerUnitData	auData;
	private DeliveryStepAUSelection parent;
	/**
	 * Keyed by FriendEnemyData target id. Each node owns its own map, so filling a child never
	 * alters the parent's map, though the FriendEnemyData values themselves are shared.
	 */
	private HashMap<String, FriendEnemyData> effFriendEnemyRuleList;

	/**
	 * Stays null until setNextAU runs, and each call replaces the earlier list.
	 */
	private List<DeliveryStepAUSelection> nextAU;
	
	public DeliveryStepAUSelection(int delStep, AssemblerUnitData au, DeliveryStepAUSelection parent){
		effFriendEnemyRuleList = new HashMap<String, FriendEnemyData>();
		auData = new AssemblerUnitData();
		auData.setAU(au);
		auData.setDeliveryStep(delStep);
		this.parent = parent;
	}
	
	public AssemblerUnitData getAUData(){
		return auData;
	}
	
	public DeliveryStepAUSelection getParent(){
		return parent;
	}
	
	public HashMap<String, FriendEnemyData> getEffectFriendEnemyRuleList(){
		return effFriendEnemyRuleList;
	}
	
	/**
	 * Merges into the existing map; entries with the same key overwrite earlier ones.
	 */
	public void setEffFriendEnemyRuleList(HashMap<String, FriendEnemyData> effRules){
		effFriendEnemyRuleList.putAll(effRules);
	}

	/**
	 * Re-keys by each entry's target id, not by the returned map's keys; a null lookup adds
	 * nothing.
	 */
	public void setEffFriendEnemyRuleList(FriendEnemyRule friendEnemyRule, String ruleId){
		HashMap<String, FriendEnemyData> rules = friendEnemyRule.getFriendEnemyRule(ruleId);
		if(rules != null){
			for(FriendEnemyData data : rules.values()){
				effFriendEnemyRuleList.put(data.getTargetId(), data);
			}
		}
	}
	
	public List<DeliveryStepAUSelection> getNextAU(){
		return nextAU;
	}
	
	public void setNextAU(int delStep, List<AssemblerUnitData> auList, 
			  FriendEnemyRule friendEnemyRule){
		nextAU = new ArrayList<DeliveryStepAUSelection>();
		
		for(AssemblerUnitData au: auList){
			// Example: on the path A to B, an auList of [A, C] yields only a child for C.
			if(!isAUDelivered(this, au.getAUId())){
				DeliveryStepAUSelection dsAUSel = new DeliveryStepAUSelection(delStep, au, this);

				//set initial effected friend enemy rule
				dsAUSel.setEffFriendEnemyRuleList(effFriendEnemyRuleList);
				
				//if rule is defined for this au, then set
				if(friendEnemyRule != null){
					dsAUSel.setEffFriendEnemyRuleList(friendEnemyRule, au.getRuleId());
				}
			
				nextAU.add(dsAUSel);
			}else{
				Log.info("The AU {} is being delivered", au.getAUId());
			}
		}
	}
	

	/**
	 * Checks this node first, then recurses up through the parents and returns false once it
	 * passes the root.
	 */
	private boolean isAUDelivered(DeliveryStepAUSelection au, String auId){
		if(au == null){
			return false;
		}else if(au.getAUData().getAUId().equals(auId)){
			return true;
		}else{
			return isAUDelivered(au.getParent(), auId);
		}
	}
	
}
