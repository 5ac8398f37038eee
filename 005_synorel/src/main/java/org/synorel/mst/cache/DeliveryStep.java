/*
 * Picks assembler units for one numbered delivery step by running its ordered selection rules
 * against assembler unit groups, which each rule addresses by a 1-based index. One path returns a
 * single randomly chosen unit per rule, skipping delivered units, optionally excluded ones and
 * those removed by a friend/enemy rule. The other path runs once per routing score of an existing
 * selection. It builds a tree of DeliveryStepAUSelection nodes, handing each later rule's
 * candidates to setNextAU of every current leaf, then flattens the tree into
 * AssemblerUnitSelection results. Both paths throw AdminDataSelectionException when a rule ends
 * with no candidate.
 */
package org.synorel.mst.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.synorel.mst.componentdata.AssemblerUnitData;
import org.synorel.mst.componentdata.AssemblerUnitGroupData;
import org.synorel.mst.componentdata.AssemblerUnitSelection;
import org.synorel.mst.componentdata.DeliveryStepAUSelection;
import org.synorel.mst.componentdata.LogStatement;
import org.synorel.mst.exception.AdminDataSelectionException;
import org.synorel.mst.util.MSTUtilities;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.MSTScoreSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeliveryStep implements LogStatement, Serializable {
	private static final Logger Log = LoggerFactory.getLogger(DeliveryStep.class);
	private static final long serialVersionUID = -4455389115579030012L;
	private int stepNum;
	/**
	 * Rules run in list order; in the first selection path a rule's position plus one becomes the
	 * chosen unit's select sequence.
	 */
	private ArrayList<SelectionRule> auSelRule = new ArrayList<SelectionRule>();
	/**
	 * When non-null, the first selection path asks the score session for a routing score for this
	 * step; both paths stamp it on chosen units as the routing score name.
	 */
	private String routingScoreSpec;
	private AdministerParam administerParam;
	
	public int getStepNum() {
		return stepNum;
	}
	
	public void setStepNum(int stepNum) {
		this.stepNum = stepNum;
	}
	
	/**
	 * Same selection with no units blocked.
	 */
	public List<AssemblerUnitData> selectAssemblerUnit(List<AssemblerUnitGroupData> augs, FriendEnemyRule friendEnemyRule, MSTScoreSession scoreSession, AssemblerUnitSelection deliveredAU)
	throws AdminDataSelectionException {
		return selectAssemblerUnit(augs, friendEnemyRule, scoreSession, deliveredAU, null);
	}

	/**
	 * As {@link #selectAssemblerUnit(List, FriendEnemyRule, MSTScoreSession, AssemblerUnitSelection)},
	 * also skipping the blocked units (keys of excludedAUs: unit ids, e.g. units the candidate has
	 * seen before). Where blocking would leave a rule without any unit, the blocked units stay
	 * eligible for that rule, so a delivery is not stopped by it.
	 */
	public List<AssemblerUnitData> selectAssemblerUnit(List<AssemblerUnitGroupData> augs, FriendEnemyRule friendEnemyRule,
			MSTScoreSession scoreSession, AssemblerUnitSelection deliveredAU, java.util.Map<String, Integer> excludedAUs)
	throws AdminDataSelectionException {
		ArrayList<AssemblerUnitData> auList = new ArrayList<AssemblerUnitData>();
		String routingScore = null;
		if (routingScoreSpec != null) {
			// Computed once, before any rule, and shared by every rule of this call; it stays null
			// when no spec is set.
			routingScore = scoreSession.calculateRoutingScore(stepNum);
			Log.debug("DeliveryStep.selectAssemblerUnit(): score spec = {}, routing score = {}", routingScoreSpec, routingScore);		
		}
		
		for (int i = 0; i < auSelRule.size(); i++) {
			SelectionRule rule = auSelRule.get(i);
			List<AssemblerUnitData> selAuList = new ArrayList<AssemblerUnitData>();
			// Rule AUG indexes are 1-based: an index equal to augs.size() picks the last group,
			// and a larger one is rejected here.
			if (rule.getAUGIndex() > augs.size()) {
				throw new AdminDataSelectionException("Delivery step " + stepNum + ": AUG index is" +
						" out of bound, rule = " + rule.getAUGIndex() + ", AUG size = " + augs.size());
			}
			
			if (rule.isUseRoutinScore() && routingScore == null) {
				throw new AdminDataSelectionException("Delivery step " + stepNum + ": routin score" +
						" is required, but score is null");
			}
			
			// Set before matching, since au.isRuleMatched below receives the rule carrying this
			// score.
			rule.setRoutingScore(routingScore);
			AssemblerUnitGroupData aug = augs.get(rule.getAUGIndex() - 1);
			List<AssemblerUnitData> blockedList = new ArrayList<AssemblerUnitData>();
			for (AssemblerUnitData au: aug.getAUDataList()) {
				// A unit is a candidate only if it matches the rule and the given selection has
				// not delivered it; excluded candidates are held apart in blockedList.
				if (au.isRuleMatched(rule) && !deliveredAU.isAUDelivered(au.getAUId())) {
					if (excludedAUs != null && excludedAUs.containsKey(au.getAUId())) {
						blockedList.add(au);
					} else {
						selAuList.add(au);
					}
				}
			}
			// Example: units X and Y both match and both are keys of excludedAUs, so selAuList is
			// empty; X and Y are restored and still pass through the friend/enemy filter below.
			if (selAuList.isEmpty() && !blockedList.isEmpty()) {
				Log.info("DeliveryStep.selectAssemblerUnit(): step {}: every unit of the rule is blocked, blocking ignored", stepNum);
				selAuList.addAll(blockedList);
			}
			
			if (friendEnemyRule != null) {
				selAuList = (List<AssemblerUnitData>)friendEnemyRule.applyFriendEnemyRule(selAuList);
			}
			
			// No candidate after filtering: the rule, its group and the friend/enemy rule are
			// logged, then the exception ends the whole call and units picked for earlier rules
			// are not returned.
			if (selAuList.size() == 0) {
				Log.info("AU selection details:\n");
				Log.info("{}", rule.generateLog("  "));
				Log.info("{}", augs.get(rule.getAUGIndex() - 1).generateLog("  "));
				if (friendEnemyRule != null) {
					Log.info("{}", friendEnemyRule.generateLog("  "));
				}
				
				throw new AdminDataSelectionException("AU selection error: no AU is selected");
			}
			
			// MSTUtilities.randomSelection picks one unit; a null result leaves this rule without
			// a unit and the loop moves on to the next rule.
			WeightedIF selAU = MSTUtilities.randomSelection(selAuList);
			if (selAU != null) {
				AssemblerUnitData auData = (AssemblerUnitData)selAU;
				auData.setDeliveryStep(stepNum);
				auData.setRoutingScore(routingScore);
				auData.setRoutingScoreName(routingScoreSpec);
				// The select sequence is the 1-based rule position, e.g. the third rule gives 3.
				auData.setSelectSeq(i + 1);
				if (friendEnemyRule != null) {
					// The picked unit's rule id is handed to the friend/enemy rule before later
					// rules are filtered.
					friendEnemyRule.setRule(auData.getRuleId());
				}
				auList.add(auData);
			}
		}
		
		// The list is empty here only if there are no rules or every random pick returned null, so
		// an empty rule list also throws.
		if (auList.size() == 0) {
			Log.info("AU selection details:\n");
			for (SelectionRule rule: auSelRule) {
				AssemblerUnitGroupData aug = augs.get(rule.getAUGIndex() - 1);
				Log.info("{}", rule.generateLog("  "));
				Log.info("{}", aug.generateLog("  "));
			}
			if (friendEnemyRule != null) {
				Log.info("{}", friendEnemyRule.generateLog("  "));
			}
			throw new AdminDataSelectionException("AU selection error: no AU is selected");
		}
		
		return auList;
	}

	/**
	 * Collects, for every routing score of ausProcess in turn, one AssemblerUnitSelection per
	 * root-to-leaf path of the candidate tree. With isSuppressLog each result holds only a leaf
	 * unit; otherwise each result extends a clone of ausProcess with the whole path.
	 */
	public List<AssemblerUnitSelection> selectAssemblerUnit(List<AssemblerUnitGroupData> augList, AssemblerUnitSelection ausProcess, FriendEnemyRule feRule, boolean isSuppressLog, boolean isSelectSingleNonOpAU)
	throws AdminDataSelectionException {
		List<AssemblerUnitSelection> resultList = new ArrayList<AssemblerUnitSelection>();
		for (String routingScore: ausProcess.getRoutingScore()) {
			ArrayList<DeliveryStepAUSelection> auList = new ArrayList<DeliveryStepAUSelection>();
			// Each routing score starts from its own MSTUtilities.clone result; delivered checks,
			// exceptions and the first result below use it.
			AssemblerUnitSelection copyAUSel = (AssemblerUnitSelection)MSTUtilities.clone(ausProcess);
			if (feRule != null) {
				// The friend/enemy rule is reset and loaded with the clone's effective rules, so
				// rules from an earlier routing score do not carry over.
				feRule.resetEffectedRule();
				feRule.setEffectedRule(copyAUSel.getEffectFriendEnemyRuleList());
			}
			
			int ruleCount = 1;
			for (SelectionRule rule : auSelRule) {
				List<AssemblerUnitData> selAuList = new ArrayList<AssemblerUnitData>();
				if (rule.getAUGIndex() > augList.size()) {
					AdminDataSelectionException e = new AdminDataSelectionException("Delivery step " + stepNum + ": AUG index is" +
					" out of bound, rule = " + rule.getAUGIndex() + ", AUG size = " + augList.size());
					e.setAssemblerUnitSelection(copyAUSel);
					throw e;
				}
				
				// "NA" marks a missing routing score; a rule that needs one fails here, with the
				// clone attached to the exception.
				if (rule.isUseRoutinScore() && routingScore.equals("NA")) {
					AdminDataSelectionException e = new AdminDataSelectionException("Delivery step " + stepNum + ": routing score" +
					" is required, but score is null");
					e.setAssemblerUnitSelection(copyAUSel);
					throw e;
				}
				
				rule.setRoutingScore(routingScore);
				AssemblerUnitGroupData aug = augList.get(rule.getAUGIndex() - 1);
				for (AssemblerUnitData au: aug.getAUDataList()) {
					// Units with zero, negative or NaN weight are never candidates, since NaN > 0
					// is false.
					if (!(au.getWeight() > 0)) {
						continue;
					}
					
					if (au.isRuleMatched(rule) && !copyAUSel.isAUDelivered(au.getAUId())) {
						selAuList.add(au);
					}
				}
				
				if (feRule != null) {
					selAuList = (List<AssemblerUnitData>)feRule.applyFriendEnemyRule(selAuList);
				}
				
				if (selAuList.size() == 0) {
					AdminDataSelectionException e = new AdminDataSelectionException("Delivery step " + stepNum + ": there is no AU to be selected\n" + rule);
					e.setAssemblerUnitSelection(copyAUSel);
					e.setAUG(aug);
					throw e;
				}
				
				// The first rule's candidates become the tree roots, each carrying the
				// friend/enemy rules in effect for its rule id; every later rule extends all
				// current leaves.
				if (auList.size() == 0) {
					Log.info("Setting the rule {} of {}", ruleCount, auSelRule.size() + "\n" + rule);
					ruleCount++;
					for (AssemblerUnitData au: selAuList) {
						DeliveryStepAUSelection dsSel = new DeliveryStepAUSelection(stepNum, au, null);
						if (feRule != null) {
							dsSel.setEffFriendEnemyRuleList(feRule, au.getRuleId());
						}
						
						auList.add(dsSel);
					}
				} else {
					Log.info("Setting the rule {} of {}", ruleCount, auSelRule.size() + "\n" + rule);
					ruleCount++;
					setDeliveryStepAUSelection(aug, auList, selAuList, feRule, isSelectSingleNonOpAU);
				}
			}
			
			Log.info("Setting AU selections ......");
			if (isSuppressLog) {
				setAssemblerUnitSelection(auList, resultList, routingScore);
			} else {
				// The clone goes into the results first because the flattening fills it with the
				// first path and adds clones for the remaining paths.
				resultList.add(copyAUSel);
				setAssemblerUnitSelection(copyAUSel, auList, resultList, routingScore);
			}
			Log.info("AU selections completed, result size = {}", resultList.size());
		}
		
		return resultList;
	}

	/**
	 * Counts the leaves below a node, a leaf counting 1: a root whose children C and D are both
	 * leaves gives 2.
	 */
	private int calcAUSize(DeliveryStepAUSelection dsAU) {
		if (dsAU.getNextAU() == null) {
			return 1;
		} else {
			int count = 0;
			for (DeliveryStepAUSelection au: dsAU.getNextAU()) {
				count += calcAUSize(au);
			}
			
			return count;
		}
	}
	
	/**
	 * Walks the tree depth-first and passes the candidate list to setNextAU of every leaf; inner
	 * nodes are only descended into.
	 */
	@SuppressWarnings("unchecked")
	private void setDeliveryStepAUSelection(AssemblerUnitGroupData aug, List<DeliveryStepAUSelection> dsAUList, List<AssemblerUnitData> auList, FriendEnemyRule feRule, boolean isSelectSingleNonOpAU)
	throws AdminDataSelectionException {
		for (DeliveryStepAUSelection dtAU: dsAUList) {
			if (dtAU.getNextAU() == null) {
				List<AssemblerUnitData> auListAppliedFE = auList; 
				// A leaf's own effective friend/enemy rules are applied just for that leaf and
				// then reset, so sibling leaves can receive different candidate lists.
				if (feRule != null && dtAU.getEffectFriendEnemyRuleList().size() > 0) {
					feRule.setEffectedRule(dtAU.getEffectFriendEnemyRuleList());
					auListAppliedFE = (List<AssemblerUnitData>)feRule.applyFriendEnemyRule(auList);
					feRule.resetEffectedRule();
					// The exception carries the path from root to this leaf; parents are inserted
					// at the front, so the root comes first.
					if (auListAppliedFE.size() == 0) {
						AdminDataSelectionException e = new AdminDataSelectionException("Delivery step " + stepNum + ": there is no AU to be selected\n" + feRule);
						AssemblerUnitSelection auSel = new AssemblerUnitSelection();
						List<AssemblerUnitData> auCompletedList = new ArrayList<AssemblerUnitData>();
						auCompletedList.add(dtAU.getAUData());
						DeliveryStepAUSelection dtAUParent = dtAU.getParent();
						while (dtAUParent != null) {
							auCompletedList.add(0, dtAUParent.getAUData());
							dtAUParent = dtAUParent.getParent();
						}
						auSel.addAUData(stepNum, auCompletedList);
						e.setAssemblerUnitSelection(auSel);
						e.setAUG(aug);
						throw e;
					}
					
					// Only in this filtered branch: the first unit whose role is neither "O" nor
					// "E" replaces the whole list, so roles O, X, E leave just the X unit; if all
					// are O or E the list is kept.
					if (isSelectSingleNonOpAU) {
						Iterator iter = auListAppliedFE.iterator();
						while (iter.hasNext()) {
							AssemblerUnitData au = (AssemblerUnitData)iter.next();
							if (au.getRole().equals("O") || au.getRole().equals("E")) {
								;	// do nothing
							} else {
								Log.info("Non operational AU {}.{}. AUG size = {}", new Object[]{au.getAUGId(), au.getAUId(), auListAppliedFE.size()});
								auListAppliedFE.clear();
								auListAppliedFE.add(au);
								// Leaving at once keeps the iterator from advancing over the list
								// it has just changed.
								break;
							}
						}
					}
				}
								
				dtAU.setNextAU(stepNum, auListAppliedFE, feRule);
			} else {
				setDeliveryStepAUSelection(aug, dtAU.getNextAU(), auList, feRule, isSelectSingleNonOpAU);
			}
		}
	}
	
	/**
	 * Turns each root-to-leaf path into one selection. The first sibling extends auSelection
	 * itself, while each later sibling extends a clone of the snapshot taken before any sibling
	 * was added, and those clones join resultList. Example: roots A (children C, D) and B give
	 * auSelection+A+C, then +A+D, then +B.
	 */
	private void setAssemblerUnitSelection(AssemblerUnitSelection auSelection, List<DeliveryStepAUSelection> dsAUList, List<AssemblerUnitSelection> resultList, String routingScore) {
		try {
			AssemblerUnitSelection copy = (AssemblerUnitSelection)MSTUtilities.clone(auSelection);
			for (int i = 0; i < dsAUList.size(); i++) {
				AssemblerUnitSelection auSel = null;
				if (i == 0) {
					auSel = auSelection;
				} else {
					auSel = (AssemblerUnitSelection)MSTUtilities.clone(copy);
					resultList.add(auSel);
				}
				
				AssemblerUnitData aud = dsAUList.get(i).getAUData();
				aud.setRoutingScore(routingScore);
				aud.setRoutingScoreName(routingScoreSpec);
				auSel.addAUData(stepNum, aud);
				
				if (dsAUList.get(i).getNextAU() == null) {
					auSel.setEffFriendEnemyRuleList(dsAUList.get(i).getEffectFriendEnemyRuleList());
				} else {
					setAssemblerUnitSelection(auSel, dsAUList.get(i).getNextAU(), resultList, routingScore);
				}
			}
		} catch (Throwable e) {
			// Any failure, cloning included, is logged with the number of results gathered so far
			// and rethrown unchecked.
			Log.error("Result list size = {}", resultList.size(), e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Emits only the leaves: each becomes a new selection holding that one unit for this step plus
	 * its effective friend/enemy rules, without its ancestors' units or earlier selection content.
	 */
	private void setAssemblerUnitSelection(List<DeliveryStepAUSelection> dsAUList, List<AssemblerUnitSelection> resultList, String routingScore) {
		try {
			for (DeliveryStepAUSelection dsAU: dsAUList) {
				if (dsAU.getNextAU() == null) {
					AssemblerUnitSelection auSel = new AssemblerUnitSelection();
					AssemblerUnitData aud = dsAU.getAUData();
					aud.setRoutingScore(routingScore);
					aud.setRoutingScoreName(routingScoreSpec);
					auSel.addAUData(stepNum, aud);
					auSel.setEffFriendEnemyRuleList(dsAU.getEffectFriendEnemyRuleList());
					resultList.add(auSel);
				} else {
					setAssemblerUnitSelection(dsAU.getNextAU(), resultList, routingScore);
				}
			}
		} catch (Throwable e) {
			Log.error("Result list size = {}", resultList.size(), e);
			throw new RuntimeException(e);
		}
	}
	
	public ArrayList<SelectionRule> getAUSelRule() {
		return auSelRule;
	}
	
	public void setAUSelRule(ArrayList<SelectionRule> auSelRule) {
		this.auSelRule = auSelRule;
	}
	
	public void addAUSelRule(SelectionRule auSelRule) {
		this.auSelRule.add(auSelRule);
	}
	
	public String getRoutingScoreSpec() {
		return routingScoreSpec;
	}
	
	public void setRoutingScoreSpec(String routingScoreSpec) {
		this.routingScoreSpec = routingScoreSpec;
	}
	
	public AdministerParam getAdministerParam() {
		return administerParam;
	}
	
	public void setAdministerParam(AdministerParam administerParam) {
		this.administerParam = administerParam;
	}
	
	public String toString() {
		return generateLog("");
	}
	
	/**
	 * The title is indented two characters less than the fields, e.g. an indent of four spaces
	 * gives a two-space title, and an indent of two or fewer gives none; rules nest two further
	 * spaces in.
	 */
	public String generateLog(String indent) {
		String titleIndent = "";
		if (indent.length() > 2) {
			titleIndent = indent.substring(0, indent.length() - 2);
		}
		
		StringBuffer sf = new StringBuffer(titleIndent).append("Delivery Step:\n");
		sf.append(indent).append("stepNum = ").append(stepNum).append("\n");
		sf.append(indent).append("routingScoreSpec = ").append(routingScoreSpec).append("\n");
		sf.append(indent).append("administerParam = ").append(administerParam).append("\n");
		if (auSelRule.size() > 0) {
			for (SelectionRule auRule: auSelRule) {
				sf.append(auRule.generateLog(indent + "  "));
			}
		}
		
		return sf.toString();
	}
	
	/**
	 * Holds only an administer rule string, which is also its toString form, so generateLog prints
	 * that string.
	 */
	public static class AdministerParam implements Serializable {
		private String administerRule;
		
		public String getAdministerRule() {
			return administerRule;
		}
		
		public void setAdministerRule(String administerRule) {
			this.administerRule = administerRule;
		}
		
		public String toString() {
			return administerRule;
		}
	}
	
}
