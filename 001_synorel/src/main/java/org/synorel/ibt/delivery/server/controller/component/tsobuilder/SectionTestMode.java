/*
 * Drives a step-by-step walk of a cached section tree in response to test-mode instructions. At
 * each level it either sends a component list back so a choice can be made or, in a test session,
 * picks a child itself by specified table, cache counter or weight. processTestModeEvent
 * dispatches on the instruction type and re-enters itself after rewriting the bundle's process
 * instruction, so one call may descend and climb through several levels; processComponentSelection
 * does the work for each level by component type. Chosen item tables accumulate in itemTableList,
 * each also updating the inclusion rules, and when no parent is left they go to the section's
 * algorithm through buildItemList.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableSetData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.CompBlockData;
import org.synorel.ibt.delivery.server.common.paramdata.SectionTreeData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.algorithm.RandomMethods;
import org.synorel.ibt.delivery.server.controller.algorithm.SectionAlgorithmBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.rule.InxclusionIF;
import org.synorel.ibt.delivery.server.model.cache.SectionCache;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.instruction.BuildComponentList;
import org.synorel.ibt.utilities.common.instruction.ComponentList;
import org.synorel.ibt.utilities.common.instruction.ItemList;
import org.synorel.ibt.utilities.common.instruction.ItemSelection;
import org.synorel.ibt.utilities.common.instruction.SelectedComponent;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;
import org.synorel.ibt.utilities.common.paramdata.TestBuilderData;
import org.synorel.ibt.utilities.common.paramdata.TestBuilderData.CompDataInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SectionTestMode implements Serializable {

	private static final Logger Log = LoggerFactory.getLogger(SectionTestMode.class);
	private static final long serialVersionUID = -4792224348387770611L;

	/**
	 * Filters tree children and receives a rule update for each chosen table; the null checks
	 * before those updates allow it to be absent.
	 */
	private InxclusionIF inxclusion;
	private SectionCache sectionTree;
	private SectionAlgorithmBase sectionSelAlg;
	/**
	 * opTree is the first filtered child of the cached root and nonOpTree the second, if there is
	 * one; the walk starts at opTree and enters nonOpTree at most once, guarded by
	 * isNonOpDelivered.
	 */
	private SectionTreeData opTree;
	private SectionTreeData nonOpTree;
	/**
	 * Counters for positions, one per component type, all starting at -1: setIndex stores a chosen
	 * position and getCurrIndex pre-increments, so the first call for a type returns 0.
	 */
	private int ibsIndex = -1;
	private int ibkIndex = -1;
	private int itsIndex = -1;
	private int itbIndex = -1;
	/**
	 * Tables in the order they were chosen; getITBList returns them and buildItemList passes them
	 * to the algorithm.
	 */
	private ArrayList<SectionTreeData> itemTableList = new ArrayList<>();
	private boolean isNonOpDelivered;
	private SectionBuilder sectionComp;
	private SectionData sectionData;
	private CandidateManagerProcessIF candidateManager;
	/**
	 * Set by buildItemList; afterwards 7003 requests for types other than 103 and 109 are ignored.
	 */
	private boolean isBuildListCompleted;
	
	/**
	 * Looks up the section's cached tree by package id, test set id and the key testCompId:compId,
	 * then splits the filtered root children. At least one child is required, since nodes[0] is
	 * read without a check.
	 */
	public SectionTestMode(CandidateManagerProcessIF candidateManager, SectionData sectionData) {
		this.inxclusion = candidateManager.getInxclusion();
		this.sectionData = sectionData;
		this.sectionSelAlg = (SectionAlgorithmBase) sectionData.getAlgorithm();
		String pkgId = candidateManager.getIbtStartParameter().getPackageId();
		String testSetId = sectionData.getTestSetCompId();
		String id = sectionData.getTestCompId() + ":" + sectionData.getCompId();
		this.sectionTree = candidateManager.getCacheAccess().getSectionCache(pkgId, testSetId, id);
		this.candidateManager = candidateManager;
		SectionTreeData[] nodes = sectionTree.getChildren(inxclusion);
		logBlockedComp(nodes);
		opTree = nodes[0];
		if (nodes.length > 1)
			nonOpTree = nodes[1];
	}
	
	/**
	 * Only this constructor sets sectionComp; when it is absent, buildItemList skips building the
	 * test state.
	 */
	public SectionTestMode(CandidateManagerProcessIF candidateManager, SectionBuilder sectionComp) {
		this(candidateManager, (SectionData) sectionComp.getCompData());
		this.sectionComp = sectionComp;
	}
	
	/**
	 * With no test state or caches, buildItemList only builds the section's component list.
	 */
	public void processTestModeEvent(DataBundleIF dataBundle) {
		processTestModeEvent(dataBundle, null, null, null);
	}

	/**
	 * Cases 7002 and 7005 only translate the instruction and re-enter, so 7002 ends in the 7003
	 * handling and 7005 in the 7004 handling; unknown types do nothing.
	 */
	public void processTestModeEvent(DataBundleIF dataBundle, TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, HashMap<String, ItemParameters> itemParamList) {
		ServerInstruction inst = dataBundle.getProcessInstruction();

		switch (inst.getType()) {
			case 7002:
			CompDataInfo selectedComp = ((SelectedComponent)inst).getSelectedComp();
			// Rewrapping the selection as a BuildComponentList makes the recursive call take the
			// 7003 branch.
			dataBundle.setProcessInstruction(new BuildComponentList(selectedComp));
				processTestModeEvent(dataBundle, testState, cacheList, itemParamList);
				break;
				
			case 7003 :
				selectedComp = ((BuildComponentList)inst).getSelectedComp();
				// For type 103 or 109 the reply lists the one or two top-level subtrees with index
				// 0 selected; buildTestBuilderData enables only that entry, since this parent is
				// neither 104 nor 106.
				if ((ServerUtility.getCompType(selectedComp.getCompId()) == 103) || 
						(ServerUtility.getCompType(selectedComp.getCompId()) == 109)) {
					SectionTreeData[] compList = null;
	    			if (nonOpTree != null) {
	    				compList = new SectionTreeData[2];
	    				compList[0] = opTree;
	    				compList[1] = nonOpTree;
	    			}
	    			else {
	    				compList = new SectionTreeData[1];
	    				compList[0] = opTree;
	    				
	    			}
					
	    			TestBuilderData testModeData = buildTestBuilderData(selectedComp.getCompId(), compList, 0, "");
					dataBundle.addInstruction(new ComponentList(testModeData));
				}
				else if (! isBuildListCompleted) {
					processComponentSelection(dataBundle, testState, cacheList, itemParamList, selectedComp);
				}
				break;
				
			case 7004 :
				selectedComp = ((ItemSelection)inst).getSelectedItem();
				// The chosen position is stored before descending, so later getCurrIndex calls for
				// this type continue from it.
				setIndex(selectedComp);
				processComponentSelection(dataBundle, testState, cacheList, itemParamList, selectedComp);
				break;
				
			case 7005 :
				CompDataInfo data = new CompDataInfo();  // just send the root node
				// Starts the walk at opTree with position 0 by posing it as an ItemSelection,
				// which the recursive call handles as 7004.
				data.setIndex(0);
				data.setCompId(opTree.getCompData().getCompId());
				data.setNodeIndex(opTree.getIndex());
				dataBundle.setProcessInstruction(new ItemSelection(data));
				processTestModeEvent(dataBundle, testState, cacheList, itemParamList);
				break;				
		}
	}
	
	/**
	 * Handles one node, found by its position in the tree, by its type: 104 and 106 offer or pick
	 * one child, 105 either descends or collects tables, and 107 and 112 take a table and climb to
	 * the next parent. The recursion runs through processTestModeEvent, so counters, flags and
	 * edits to data made here are seen by deeper calls and by the code that follows them.
	 */
	private void processComponentSelection(DataBundleIF dataBundle, TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, HashMap<String, ItemParameters> itemParamList, CompDataInfo data) {
		SectionTreeData selectedData = sectionTree.findNode(data.getNodeIndex());
		switch (ServerUtility.getCompType(data.getCompId())) {
    		case 104 :
      			SectionTreeData[] childData = sectionTree.getChildren(selectedData, inxclusion);
	    		logBlockedComp(childData);
	    		
				// Outside a session the children go back for a choice, with the selection at the
				// next counter value for the first child's type (a counter at -1 gives 0). In a
				// session getComponentIndex picks one and the walk enters it; a result of -1 stops
				// here.
				if (! candidateManager.getProcessData().isTestSession()) {
					TestBuilderData testModeData = buildTestBuilderData(data.getCompId(), childData, 
												getCurrIndex(childData[0]), "");
   					dataBundle.addInstruction(new ComponentList(testModeData));
				}
				else {
					int index = getComponentIndex(selectedData);
					if (index != -1) {
						data.setCompId(childData[index].getCompData().getCompId());
						data.setIndex(index);
						data.setNodeIndex(childData[index].getIndex());
						dataBundle.setProcessInstruction(new ItemSelection(data));
						processTestModeEvent(dataBundle, testState, cacheList, itemParamList);
					}
				}
	      		break;

	      	case 105 :
      			childData = sectionTree.getChildren(selectedData, inxclusion);
	    		logBlockedComp(childData);

				// Outside a session a first child of type 106 is entered directly at position 0;
				// otherwise the children are turned into table picks.
				if ((! candidateManager.getProcessData().isTestSession()) &&
    			  (ServerUtility.getCompType(childData[0].getCompData().getCompId()) == 106)) {
    				data.setCompId(childData[0].getCompData().getCompId());
    				data.setIndex(0);
    				data.setNodeIndex(childData[0].getIndex());
					dataBundle.setProcessInstruction(new ItemSelection(data));
					processTestModeEvent(dataBundle, testState, cacheList, itemParamList);
    			}
    			else {
    				addITBToList(childData);
                    
    				// After collecting, the second subtree is walked once if it exists. The flag
    				// is set before recursing so the nested walk does not deliver it again. With
    				// nothing left and outside a session, the item list is built.
    				if ((nonOpTree != null) && (! isNonOpDelivered)) {
                        data.setIndex(1);
                        data.setCompId(nonOpTree.getCompData().getCompId());
                        data.setNodeIndex(nonOpTree.getIndex());
    						dataBundle.setProcessInstruction(new ItemSelection(data));
                        isNonOpDelivered = true;
    						processTestModeEvent(dataBundle, testState, cacheList, itemParamList);
    				}
    				else if (! candidateManager.getProcessData().isTestSession())
    					buildItemList(testState, cacheList, itemParamList);
    			}
	      		break;

	      	case 106 :
      			childData = sectionTree.getChildren(selectedData, inxclusion);
      			// A 106 node may yield no filtered children, and then nothing is sent or chosen.
      			if (childData != null) {
		    		logBlockedComp(childData);
		    		
					if (! candidateManager.getProcessData().isTestSession()) {
						// Unlike type 104, the list here marks position 0 as selected and does not
						// touch the counters.
						TestBuilderData testModeData = buildTestBuilderData(data.getCompId(), childData, 0, "");
   						dataBundle.addInstruction(new ComponentList(testModeData));
					}
					else {
						int index = getComponentIndex(selectedData);
						if (index != -1) {
							data.setCompId(childData[index].getCompData().getCompId());
							data.setIndex(index);
							data.setNodeIndex(childData[index].getIndex());
							dataBundle.setProcessInstruction(new ItemSelection(data));
							processTestModeEvent(dataBundle, testState, cacheList, itemParamList);
						}
	      			}
      			}
	      		break;
	      		
	      	case 107 :
	      	case 112 :  
	      		SectionTreeData selectedITB = sectionTree.findNode(selectedData);
	  			logBlockedComp(selectedITB);
	  			
    			String itbId = selectedITB.getCompData().getCompId();
    			Map<String, String> baseFormMap = candidateManager.getBaseFormTemplateMap();
  	      		// When base form templates exist, the section is not type 109 and the package
  	      		// structure is not MST, the table must already be specified for the test set, or
  	      		// the walk fails. In every other case the table is accepted and recorded through
  	      		// addItemTable under the test set id.
  	      		if ((!baseFormMap.isEmpty()) && (ServerUtility.getCompType(sectionData.getCompId()) != 109) && 
  	      				(!candidateManager.getProcessData().getPackageAdminData().getPkgStructure().equals("MST"))) {
					if (candidateManager.getProcessData().isItemTableSpecified(sectionData.getTestSetCompId(), itbId)) {
						itemTableList.add(selectedITB);
						Log.info("SectionTestMode: {} is selected", itbId);
					}
					else 
						throw new CandidateProcessException("SectionTestMode: " + itbId + " mismatch\n" +
								candidateManager.getProcessData().getItemTableListForLog());
    			}
    			else {
    				itemTableList.add(selectedITB);
					candidateManager.getProcessData().addItemTable(sectionData.getTestSetCompId(), itbId);
    			}
    			
				// The table's attribute is removed from the section's inclusions and added as a
				// rule; addITBToList makes the same update for the tables it picks.
				if (inxclusion != null) {
					inxclusion.removeInclusion(sectionData.getCompId(), selectedITB.getCompData().getAttribute());
					inxclusion.addRule(sectionData.getCompId(), selectedITB.getCompData().getAttribute());
				}
				
      			// After a table is taken, the walk climbs to the next parent and selects it at the
      			// next counter value for its type; reaching the second subtree this way also marks
      			// it delivered. With no parent left, the second subtree is visited once, and
      			// failing that the item list is built outside a session.
      			SectionTreeData nextParent = sectionTree.findNextParent(selectedData);
      			if (nextParent != null) {
  	      			logBlockedComp(nextParent);
      				String parentId = nextParent.getCompData().getCompId();
      				isNonOpDelivered = ((nonOpTree != null) && parentId.equals(nonOpTree.getCompData().getCompId()));                    
        			data.setCompId(nextParent.getCompData().getCompId());
        			data.setIndex(getCurrIndex(nextParent));
        			data.setNodeIndex(nextParent.getIndex());
      				dataBundle.setProcessInstruction(new ItemSelection(data));
					processTestModeEvent(dataBundle, testState, cacheList, itemParamList);
      			}
      			else if ((nonOpTree != null) && (! isNonOpDelivered)) {
                    data.setIndex(1);
                    data.setCompId(nonOpTree.getCompData().getCompId());
                    data.setNodeIndex(nonOpTree.getIndex());
						dataBundle.setProcessInstruction(new ItemSelection(data));
                    isNonOpDelivered = true;
						processTestModeEvent(dataBundle, testState, cacheList, itemParamList);
				}
      			else if (! candidateManager.getProcessData().isTestSession())
  					buildItemList(testState, cacheList, itemParamList);

      			// This runs after any nested walk returns, so the instructions added deeper are
      			// added to the bundle before this table's ItemList. By now data may hold the id of
      			// the next parent or of the second subtree, and that is what the
      			// BuildComponentList carries.
      			if (! candidateManager.getProcessData().isTestSession()) {
	  				buildItemListInstruction(dataBundle, (ItemTableData) selectedITB.getCompData());
					dataBundle.setProcessInstruction(new BuildComponentList(data));
			        sectionData.setTestStateBuilt(true);

			        // The same bundle, state and caches are passed up to the enclosing component.
			        if (sectionComp.getParentComp() != null) {
			        	CompBuilderIF parentComp = (CompBuilderIF) sectionComp.getParentComp();
			        	parentComp.processTestModeEvent(dataBundle, testState, cacheList, itemParamList);
			        }
      			}
	      		break;
		}
	}
	
	/**
	 * Picks a child position for a session walk. The first child specified for the test set wins
	 * when the node is an item table set with base form templates in INFO prebuilt mode, or when
	 * the candidate is ADA; finding none is an error. Otherwise selection code 4 asks the cache
	 * for the next index over the child count, code 3 draws by child weight, and any other code
	 * returns -1.
	 */
	private int getComponentIndex(SectionTreeData sectionTreeData) {
		NodeCompDataBase nodeData = (NodeCompDataBase) sectionTreeData.getCompData();
		SectionTreeData[] childList = sectionTree.getChildren(sectionTreeData, inxclusion);
		Map<String, String> baseFormMap = candidateManager.getBaseFormTemplateMap();
		// The negated OR works out to: templates present and prebuilt mode equal to INFO.
		if (((sectionTreeData.getCompData() instanceof ItemTableSetData) && (!((baseFormMap.isEmpty())||
				(!candidateManager.getProcessData().getPackageAdminData().getPreBuiltObjectMode().equals("INFO"))))) ||
				(candidateManager.getADAProcess().isADACandidate())) {
			for (int i=0; i<childList.length; i++) {
				if (candidateManager.getProcessData().isItemTableSpecified(sectionData.getTestSetCompId(), childList[i].getCompData().getCompId())) {
					Log.info("Selected IBT = {}, Base Form Template = {}", childList[i].getCompData().getCompId(), baseFormMap.get(sectionData.getTestSetCompId()));
					return i;
				}
			}
			throw new CandidateProcessException("SectionTestMode.getComponentIndex(): unable to find specified ITB");
		}
		else if (nodeData.getSelAlg() == 4) 
			return candidateManager.getCacheAccess().getNextComponentIndex(nodeData.getPkgId(), nodeData.getCompId(), childList.length);
		else if (nodeData.getSelAlg() == 3) 
			return RandomMethods.getElement(getWeight(childList));
		else 
			return -1;
	}

	/**
	 * Returns a new array in the order the tables were chosen, so resizing or reordering it leaves
	 * itemTableList unchanged.
	 */
	public SectionTreeData[] getITBList() {
		SectionTreeData[] data = new SectionTreeData[itemTableList.size()];
		itemTableList.toArray(data);
		return data;
	}
	
	/**
	 * Builds the list reply for one level: each node's id, attribute, tree position and block
	 * status, with parentId stored on every entry and on the list. All entries are enabled under a
	 * 104 or 106 parent; otherwise only the one at index, so an index that matches no entry
	 * enables none.
	 */
	private TestBuilderData buildTestBuilderData(String parentId, SectionTreeData[] list, int index, String desc) {
		TestBuilderData testModeData = new TestBuilderData();
		CompDataInfo[] data = new CompDataInfo[list.length];
		boolean isEnableAll = (ServerUtility.getCompType(parentId) == 104) || (ServerUtility.getCompType(parentId) == 106);
		for (int i=0; i<list.length; i++) {		
			data[i] = new CompDataInfo();
			data[i].setCompId(list[i].getCompData().getCompId());
			data[i].setParentCompId(parentId);
			data[i].setAttribute(list[i].getCompData().getAttribute());
			data[i].setNodeIndex(list[i].getIndex());
			data[i].setStatus(CompBlockData.getBlockDesc(list[i].getCompData().getBlockType()));
			if (isEnableAll || (i == index))
				data[i].setEnabled(true);
		}
		testModeData.setCompList(data);
		testModeData.setSelectedIndex(index);
		testModeData.setParentCompId(parentId);
		testModeData.setDesc(desc);
		return testModeData;
	}
	
	/**
	 * Stores the chosen position in the counter for the component's type; other types leave all
	 * counters unchanged.
	 */
	protected void setIndex(CompDataInfo data) {
		switch (ServerUtility.getCompType(data.getCompId())) {
    		case 104 :
    			ibsIndex = data.getIndex();
    			break;

	      	case 105 :
	      		ibkIndex = data.getIndex();
    			break;

	      	case 106 :
	      		itsIndex = data.getIndex();
    			break;
    			
	      	case 107 :
	      	case 112 :
	      		itbIndex = data.getIndex();			  
    			break;
		}
	}

	/**
	 * Advances and returns the counter for the node's type. Example: with itbIndex set to 2 by
	 * setIndex, the next call for a 107 node returns 3 and leaves the counter at 3. Types without
	 * a counter return -1 and change nothing.
	 */
	protected int getCurrIndex(SectionTreeData data) {
		switch(ServerUtility.getCompType(data.getCompData().getCompId())) {
    		case 104 :
    			return ++ibsIndex;

	      	case 105 :
    			return ++ibkIndex;

	      	case 106 :
    			return ++itsIndex;
    			
      	case 107 :
      	case 112 :
      		return ++itbIndex;
		}
		return -1;
	}

	/**
	 * Hands the collected tables, in the order chosen, to the section's algorithm and stores its
	 * component list on the section data. The test state is built only when the state, the cache
	 * list and the section builder are all present.
	 */
	private void buildItemList(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, HashMap<String, ItemParameters> itemParamList) {
		SectionTreeData[] data = new SectionTreeData[itemTableList.size()];
		itemTableList.toArray(data);
		sectionSelAlg.buildCompList(data);
		sectionData.setCompList(sectionSelAlg.getCompList());
        if ((testState != null) && (cacheList != null) && (sectionComp != null)) {
			sectionComp.buildTestState(testState, cacheList, itemParamList);
        }

		isBuildListCompleted = true;
	}
	
	/**
	 * Lists the table's items with id, attribute and block status under the table id; a selected
	 * index of -1 marks that no item is chosen.
	 */
	private void buildItemListInstruction(DataBundleIF dataBundle, ItemTableData itemTableData) {
		CompDataBase[] itemList = itemTableData.getCompList();
		TestBuilderData testModeData = new TestBuilderData();
		CompDataInfo[] listData = new CompDataInfo[itemList.length];
		for (int i=0; i<itemList.length; i++) {		
			listData[i] = new CompDataInfo();
			listData[i].setCompId(itemList[i].getCompId());
			listData[i].setAttribute(itemList[i].getAttribute());
			listData[i].setStatus(CompBlockData.getBlockDesc(itemList[i].getBlockType()));
		}
		testModeData.setCompList(listData);
		testModeData.setSelectedIndex(-1);
		testModeData.setParentCompId(itemTableData.getCompId());
		dataBundle.addInstruction(new ItemList(testModeData));
	}
	
  	/**
  	 * Chooses one table for each child of a 105 node. A 106 child is replaced by one of its own
  	 * children, either the one specified for the test set or a random pick that is then recorded;
  	 * any other child is taken as it is, without recording. Each pick is appended and applied to
  	 * the inclusion rules. Any failure, including the no-match error thrown here, is rethrown
  	 * wrapped in a CandidateProcessException.
  	 */
  	private void addITBToList(SectionTreeData[] childData) {
      	try {
          	for (SectionTreeData data : childData) {
              	SectionTreeData selectedData = data;
              	if (ServerUtility.getCompType(data.getCompData().getCompId()) == 106) {
            			Map<String, String> baseFormMap = candidateManager.getBaseFormTemplateMap();
	      	      		// The same test as in getComponentIndex: templates present with INFO mode,
	      	      		// or an ADA candidate, requires the specified table.
	      	      		if (((!baseFormMap.isEmpty()) &&
	    	      			(candidateManager.getProcessData().getPackageAdminData().getPreBuiltObjectMode().equals("INFO"))) ||
	    	      			(candidateManager.getADAProcess().isADACandidate())) {
                          SectionTreeData[] children = sectionTree.getChildren(data, inxclusion);
                          selectedData = null;
                          for (SectionTreeData stData : children) {
                              if (candidateManager.getProcessData().isItemTableSpecified(sectionData.getTestSetCompId(), stData.getCompData().getCompId())) {
                              	// If no child matches, selectedData stays null,
                              	// so the check below throws.
                              	selectedData = stData;
                              	Log.info("Selected IBT = {}, Base Form Template = {}", stData.getCompData().getCompId(), baseFormMap.get(sectionData.getTestSetCompId()));
                              	break;
                              }
                          }
                          
                          if (selectedData == null)
      						throw new CandidateProcessException("SectionTestMode: no ITB selected\n" +
                                          candidateManager.getProcessData().getItemTableListForLog());
      	      		}
      	      		else {
      	      			// The random pick may be null; the chosen table's id is recorded.
      	      			selectedData = sectionTree.selectChildRandom(data, inxclusion);
      	      			if (selectedData != null)
                      		candidateManager.getProcessData().addItemTable(sectionData.getTestSetCompId(), selectedData.getCompData().getCompId());
                  }
              	}
      			
              	if (selectedData != null) {
      				itemTableList.add(selectedData);
      				
				if (inxclusion != null) {
					inxclusion.removeInclusion(sectionData.getCompId(), selectedData.getCompData().getAttribute());
					inxclusion.addRule(sectionData.getCompId(), selectedData.getCompData().getAttribute());
				}
              	}
          	}
      	}
      	catch (Exception e) {
      		throw new CandidateProcessException("SectionTestMode.addITBToList()", e);
      	}
  	}
  	
   	/**
   	 * Weights in the same order as the children, so the index drawn by RandomMethods.getElement
   	 * maps back to the same child.
   	 */
   	private double[] getWeight(SectionTreeData[] data) {
  		double[] retData = new double[data.length];
  		for (int i=0; i<data.length; i++) {
  			retData[i] = data[i].getCompData().getWeight();
  		}
  		return retData;
  	}
  	
  	/**
  	 * Logs each blocked entry of every child against that child's id. A null list logs nothing,
  	 * and so does a child whose data is not a NodeCompDataBase or has no blocked list.
  	 */
  	protected void logBlockedComp(SectionTreeData[] dataList) {
    	if (dataList == null)
    		return;
    	
  		for (SectionTreeData data : dataList) {
  			if (data.getCompData() instanceof NodeCompDataBase) {
  				CompBlockData[] blockedDataList = ((NodeCompDataBase) data.getCompData()).getBlockedCompList();
    			if (blockedDataList != null) {
  		    		for (CompBlockData blockedData : blockedDataList)
  		    			candidateManager.getEventLog().addEventLog(blockedData, data.getCompData().getCompId());
    			}
  			}
  		}
  	}
  	
  	/**
  	 * Wraps one node so the array form does the logging; a null node is ignored.
  	 */
  	protected void logBlockedComp(SectionTreeData data) {
    	if (data == null)
    		return;
    	
    	SectionTreeData[] dataArray = {data};
  		logBlockedComp(dataArray);
  	}
}
