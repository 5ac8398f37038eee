/*
 * Walks one section's cached component tree in test-state mode, one process instruction at a time.
 * Outside a test session it sends component lists to a test builder client; inside a test session
 * it picks children on its own. processTestModeEvent dispatches on the instruction type. Several
 * cases rewrite the instruction on the data bundle and call processTestModeEvent again, so one
 * call can descend from the OP tree to an item table and then climb back through findNextParent.
 * processSelectedComp branches on component type and collects the chosen item tables in
 * itemTableList, and completeBuildList hands that list to the section's selection algorithm. The
 * per-type index counters and isNonOpDeliveried are shared by these nested calls, so the order in
 * which branches are visited changes the result.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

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

/**
 * This class controls the Section test state algorithm
 */
public class SectionTestMode implements Serializable {
    private static final Logger logger = LoggerFactory
            .getLogger(SectionTestMode.class);
    private static final long serialVersionUID = -4792224348387770611L;
    /**
     * Rule object taken from the candidate manager; it filters every getChildren call and receives
     * attribute rules for chosen item tables, and later steps check it for null before updating
     * rules.
     */
    private InxclusionIF inxclusion;
    /**
     * Cached section tree, looked up by package id, test-set id and a key joining test and section
     * ids with a colon, for example "T1" and "S1" give "T1:S1".
     */
    private SectionCache sectionTree;
    private SectionAlgorithmBase sectionSelAlg;
    /**
     * Second filtered child of the section root; it stays null when the root yields only one
     * child, and every non-OP branch step first checks it against null.
     */
    private SectionTreeData opTree;
    private SectionTreeData nonOpTree;

    /**
     * Last index recorded for each component type by setIndex; getCurrIndex pre-increments these,
     * so the starting value of -1 makes the first call return 0.
     */
    private int ibsIndex = -1;
    private int ibkIndex = -1;
    private int itsIndex = -1;
    private int itbIndex = -1;
    /**
     * Item tables chosen during the walk, in the order they were reached; completeBuildList and
     * getITBList read it.
     */
    private ArrayList<SectionTreeData> itemTableList = new ArrayList<SectionTreeData>();
    /**
     * Set when the walk moves into the non-OP branch, so the branch is entered once; case 107/112
     * also resets it depending on the next parent.
     */
    private boolean isNonOpDeliveried;
    /**
     * Set only by the constructor that takes a SectionBuilder; completeBuildList and the parent
     * notification in case 107/112 read it.
     */
    private SectionBuilder sectionComp;
    private SectionData sectionData;
    private CandidateManagerProcessIF candidateManager;
    /**
     * Set by completeBuildList; once true, case 7003 no longer forwards lower-level components to
     * processSelectedComp.
     */
    private boolean isBuildListCompleted;

    /**
     * SectionTestMode constructor
     * 
     * @param candidateManager
     * @param sectionData
     */

    public SectionTestMode(CandidateManagerProcessIF candidateManager,
            SectionData sectionData) {
        // inxclusion is assigned before the getChildren call below, which needs it to filter the
        // root's children.
        this.inxclusion = candidateManager.getInxclusion();
        this.sectionData = sectionData;
        this.sectionSelAlg = (SectionAlgorithmBase) sectionData.getAlgorithm();
        this.sectionTree = candidateManager.getCacheAccess()
                .getSectionCache(
                        candidateManager.getIbtStartParameter().getPackageId(),
                        sectionData.getTestSetCompId(),
                        sectionData.getTestCompId() + ":"
                                + sectionData.getCompId());
        this.candidateManager = candidateManager;
        // Children are filtered by the rule object, and their blocked components are logged before
        // the first child becomes the OP tree.
        SectionTreeData[] children = sectionTree.getChildren(inxclusion);
        this.logBlockedComp(children);
        this.opTree = children[0];
        // Any children after the second are not kept in a field.
        if (children.length > 1)
            this.nonOpTree = children[1];
    }

    /**
     * SectionTestMode constructor
     * 
     * @param cmpif
     * @param sectionComp
     */

    public SectionTestMode(CandidateManagerProcessIF cmpif,
            SectionBuilder sectionComp) {
        // sectionComp is assigned after the delegated constructor returns, so nothing inside that
        // constructor can use it.
        this(cmpif, (SectionData) sectionComp.getCompData());
        this.sectionComp = sectionComp;
    }

    /**
     * This method handles initial test state control
     * 
     * @param dbif
     */
    public void processTestModeEvent(DataBundleIF dbif) {
        // No extension or maps are passed, so completeBuildList skips the SectionBuilder's
        // buildTestState step on this path.
        this.processTestModeEvent(dbif, null, null, null);

    }

    /**
     * This method handles initial test state control from TSO Builder
     * 
     * @param dbif
     * @param extension
     * @param cacheCompMap
     * @param itemParametersMap
     */
    public void processTestModeEvent(DataBundleIF dbif,
            TestStateExtension extension,
            HashMap<String, ArrayList<CacheCompData>> cacheCompMap,
            HashMap<String, ItemParameters> itemParametersMap) {
        // Instruction types other than the four cases below fall through the switch and do
        // nothing.
        ServerInstruction processInstruction = dbif.getProcessInstruction();
        switch (processInstruction.getType()) {
            // The selected component is rewrapped as a BuildComponentList and dispatched again, so
            // types 7002 and 7003 end up in the same handling.
            case 7002:
                // Selected component
                CompDataInfo selectedComp = ((SelectedComponent) processInstruction)
                        .getSelectedComp();
                dbif.setProcessInstruction(new BuildComponentList(selectedComp));
                this.processTestModeEvent(dbif, extension, cacheCompMap,
                        itemParametersMap);
                break;
            case 7003:
                // Build component list
                selectedComp = ((BuildComponentList) processInstruction)
                        .getSelectedComp();

                // For component types 103 and 109 only the top-level branches are sent back to the
                // client, not a walk into the tree.
                if (ServerUtility.getCompType(selectedComp.getCompId()) == 103
                        || ServerUtility.getCompType(selectedComp.getCompId()) == 109) {
                    // Send only OP and Non-OP IBS
                    SectionTreeData[] children;
                    if (nonOpTree != null) {
                        children = new SectionTreeData[2];
                        children[0] = this.opTree;
                        children[1] = this.nonOpTree;
                    } else {
                        children = new SectionTreeData[1];
                        children[0] = this.opTree;
                    }
                    // Index 0 with a parent of type 103 or 109 means only the OP entry is enabled
                    // in the list, since selectAll holds only for 104 and 106.
                    TestBuilderData testBuilderData = buildTestBuilderData(
                            selectedComp.getCompId(), children, 0, "");
                    dbif.addInstruction(new ComponentList(testBuilderData));

                } else if (!isBuildListCompleted) {
                    // Assume one component data is included
                    this.processSelectedComp(dbif, extension, cacheCompMap,
                            itemParametersMap, selectedComp);
                }
                break;

            case 7004:
                // Item selection
                CompDataInfo selectedItem = ((ItemSelection) processInstruction)
                        .getSelectedItem();
                // The client's chosen index is stored for its type first, so later getCurrIndex
                // calls for that type continue from the chosen position.
                this.setIndex(selectedItem);
                this.processSelectedComp(dbif, extension, cacheCompMap,
                        itemParametersMap, selectedItem);
                break;
            // Builds a selection that points at the OP root with index 0 and replays it as an item
            // selection, which starts the walk from the top.
            case 7005:
                // Start from the OP tree
                CompDataInfo parentComp = new CompDataInfo();
                parentComp.setIndex(0);
                parentComp.setCompId(this.opTree.getCompData().getCompId());
                parentComp.setNodeIndex(this.opTree.getIndex());

                dbif.setProcessInstruction(new ItemSelection(parentComp));
                this.processTestModeEvent(dbif, extension, cacheCompMap,
                        itemParametersMap);
                break;
        }
    }

    /**
     * This method handles a selected component
     * 
     * @param dbif
     * @param selectedComp
     */
    private void processSelectedComp(DataBundleIF dbif,
            TestStateExtension extension,
            HashMap<String, ArrayList<CacheCompData>> cacheCompMap,
            HashMap<String, ItemParameters> itemParametersMap,
            CompDataInfo selectedComp) {
        // The node is found by the node index the client sent back, not by component id.
        SectionTreeData dataNode = this.sectionTree.findNode(selectedComp
                .getNodeIndex());
        switch (ServerUtility.getCompType(selectedComp.getCompId())) {
            // In a test session a child is picked automatically and processed as a new item
            // selection; a result of -1 ends the walk at this node.
            case 104:
                SectionTreeData[] children = this.sectionTree.getChildren(
                        dataNode, this.inxclusion);
                this.logBlockedComp(children);
                if (this.candidateManager.getProcessData().isTestSession()) {
                    int index = this.selectChildIndex(dataNode);
                    if (index != -1) {
                        selectedComp.setCompId(children[index].getCompData()
                                .getCompId());
                        selectedComp.setIndex(index);
                        selectedComp.setNodeIndex(children[index].getIndex());
                        dbif.setProcessInstruction(new ItemSelection(
                                selectedComp));
                        this.processTestModeEvent(dbif, extension,
                                cacheCompMap, itemParametersMap);
                    }
                } else {
                    // The parent is type 104, so buildTestBuilderData enables every entry;
                    // getCurrIndex here advances the counter of the first child's type, and the
                    // result only sets selectedIndex.
                    TestBuilderData testBuilderData = buildTestBuilderData(
                            selectedComp.getCompId(), children,
                            this.getCurrIndex(children[0]), "");
                    dbif.addInstruction(new ComponentList(testBuilderData));

                }
                break;
            // Outside a test session, when the first child is type 106 the walk descends into that
            // child alone at index 0 and leaves this case early; otherwise every child goes to
            // addItemTables.
            case 105:
                children = this.sectionTree
                        .getChildren(dataNode, this.inxclusion);
                this.logBlockedComp(children);
                if (!this.candidateManager.getProcessData().isTestSession()
                        && ServerUtility.getCompType(children[0].getCompData()
                                .getCompId()) == 106) {

                    selectedComp.setCompId(children[0].getCompData()
                            .getCompId());
                    selectedComp.setIndex(0);
                    selectedComp.setNodeIndex(children[0].getIndex());
                    dbif.setProcessInstruction(new ItemSelection(selectedComp));
                    this.processTestModeEvent(dbif, extension, cacheCompMap,
                            itemParametersMap);
                    break;
                }

                this.addItemTables(children);

                // After this branch, the non-OP root is visited once at index 1; the flag is set
                // before the nested call so inner frames do not visit it again.
                if (this.nonOpTree != null && !this.isNonOpDeliveried) {
                    selectedComp.setIndex(1);
                    selectedComp.setCompId(this.nonOpTree.getCompData()
                            .getCompId());
                    selectedComp.setNodeIndex(this.nonOpTree.getIndex());
                    dbif.setProcessInstruction(new ItemSelection(selectedComp));
                    this.isNonOpDeliveried = true;
                    this.processTestModeEvent(dbif, extension, cacheCompMap,
                            itemParametersMap);
                } else if (!this.candidateManager.getProcessData()
                        .isTestSession())
                    this.completeBuildList(extension, cacheCompMap,
                            itemParametersMap);
                break;
            // children is checked for null here, and when it is null the case does nothing.
            case 106:
                children = this.sectionTree
                        .getChildren(dataNode, this.inxclusion);
                if (children != null) {
                    this.logBlockedComp(children);
                    if (this.candidateManager.getProcessData().isTestSession()) {
                        int index = this.selectChildIndex(dataNode);
                        if (index != -1) {
                            selectedComp.setCompId(children[index]
                                    .getCompData().getCompId());
                            selectedComp.setIndex(index);
                            selectedComp.setNodeIndex(children[index]
                                    .getIndex());
                            dbif.setProcessInstruction(new ItemSelection(
                                    selectedComp));
                            this.processTestModeEvent(dbif, extension,
                                    cacheCompMap, itemParametersMap);
                        }
                    } else {
                        // The parent is type 106, so every child is enabled and index 0 is
                        // reported as selected.
                        TestBuilderData testBuilderData = buildTestBuilderData(
                                selectedComp.getCompId(), children, 0, "");
                        dbif.addInstruction(new ComponentList(testBuilderData));
                    }
                }
                break;
            case 107:
            case 112:
                // The item-table node itself is looked up, and its id is used below for checks and
                // logging.
                SectionTreeData itemTableNode = this.sectionTree.findNode(dataNode);
                this.logBlockedComp(itemTableNode);
                String itemTableId = itemTableNode.getCompData().getCompId();

                // With a delivery template present, a section not of type 109 and a package
                // structure other than "MST", the table must already be specified for the test
                // set, or processing stops with an exception; otherwise it is recorded in the
                // process data as chosen.
                if (this.candidateManager.getTestAppointmentData()
                        .getDeliveryTemplateId() != null
                        && ServerUtility.getCompType(this.sectionData
                                .getCompId()) != 109
                        && !this.candidateManager.getProcessData()
                                .getPackageAdminData().getPkgStructure()
                                .equals("MST")) {
                    if (this.candidateManager.getProcessData()
                            .isItemTableSpecified(
                                    this.sectionData.getTestSetCompId(),
                                    itemTableId)) {
                        this.itemTableList.add(itemTableNode);
                        logger.info("SectionTestMode: {} is selected",
                                itemTableId);
                    } else
                        throw new CandidateProcessException(
                                "SectionTestMode: " + itemTableId
                                        + " mismatch\n"
                                        + candidateManager.getProcessData()
                                                .getItemTableListForLog());
                } else {
                    this.itemTableList.add(itemTableNode);
                    this.candidateManager.getProcessData().addItemTable(
                            this.sectionData.getTestSetCompId(), itemTableId);
                }

                // The table's attribute is first removed from the section's inclusions and then
                // added as a rule under the section id.
                if (this.inxclusion != null) {
                    inxclusion.removeInclusion(this.sectionData.getCompId(),
                            itemTableNode.getCompData().getAttribute());
                    inxclusion.addRule(this.sectionData.getCompId(),
                            itemTableNode.getCompData().getAttribute());
                }

                // Climbs to the next parent with unvisited work; when one exists, the walk
                // continues there as a new item selection.
                dataNode = this.sectionTree.findNextParent(dataNode);
                if (dataNode != null) {

                    this.logBlockedComp(dataNode);

                    // Mark whether the next parent is the non-OP branch
                    String nodeCompId = dataNode.getCompData().getCompId();

                    // The flag becomes true only when that parent is the non-OP root, and false
                    // for any other parent, so it tracks which branch the walk is now in.
                    this.isNonOpDeliveried = (this.nonOpTree != null && nodeCompId
                            .equals(this.nonOpTree.getCompData().getCompId())) ? true
                            : false;
                    selectedComp.setCompId(dataNode.getCompData().getCompId());
                    // getCurrIndex advances the counter for the parent's type, so the next sibling
                    // is chosen; for example, a counter at 0 gives index 1.
                    selectedComp.setIndex(this.getCurrIndex(dataNode));
                    selectedComp.setNodeIndex(dataNode.getIndex());

                    dbif.setProcessInstruction(new ItemSelection(selectedComp));
                    this.processTestModeEvent(dbif, extension, cacheCompMap,
                            itemParametersMap);
                } else if (this.nonOpTree != null && !this.isNonOpDeliveried) {
                    selectedComp.setIndex(1);
                    selectedComp.setCompId(this.nonOpTree.getCompData()
                            .getCompId());
                    selectedComp.setNodeIndex(this.nonOpTree.getIndex());
                    dbif.setProcessInstruction(new ItemSelection(selectedComp));
                    this.isNonOpDeliveried = true;
                    this.processTestModeEvent(dbif, extension, cacheCompMap,
                            itemParametersMap);
                } else if (!this.candidateManager.getProcessData()
                        .isTestSession())
                    this.completeBuildList(extension, cacheCompMap,
                            itemParametersMap);

                // This runs after the nested calls return, so the item list of the deepest table
                // reached is added before the list of this table; the instruction is then reset to
                // a build request and the parent builder is notified.
                if (!this.candidateManager.getProcessData().isTestSession()) {
                    addItemList(dbif, (ItemTableData) itemTableNode.getCompData());
                    // Trigger response communication
                    dbif.setProcessInstruction(new BuildComponentList(
                            selectedComp));
                    this.sectionData.setTestStateBuilt(true);
                    if (this.sectionComp.getParentComp() != null)
                        ((CompBuilderIF) sectionComp.getParentComp())
                                .processTestModeEvent(dbif, extension,
                                        cacheCompMap, itemParametersMap);
                }
                break;
            default:
                // Do nothing
                break;
        }
    }

    /**
     * This method selects the index of the child component to deliver
     * 
     * @param dataNode
     * @return the selected child index, or -1 if none
     */
    private int selectChildIndex(SectionTreeData dataNode) {
        // The cast assumes the node's data is a NodeCompDataBase, which getSelAlg and getPkgId
        // below need.
        NodeCompDataBase data = (NodeCompDataBase) dataNode.getCompData();
        SectionTreeData[] children = this.sectionTree.getChildren(dataNode,
                this.inxclusion);
        String deliveryTemplateId = this.candidateManager
                .getTestAppointmentData().getDeliveryTemplateId();
        // For an item-table set with a delivery template, and either an ADA candidate or pre-built
        // mode "INFO", the first child already specified for the test set is returned; if no child
        // is specified, an exception is thrown.
        if (dataNode.getCompData() instanceof ItemTableSetData
                && deliveryTemplateId != null
                && (this.candidateManager.getADAProcess().isADACandidate() || this.candidateManager
                        .getProcessData().getPackageAdminData()
                        .getPreBuiltObjectMode().equals("INFO"))) {
            for (int i = 0; i < children.length; i++) {
                if (this.candidateManager.getProcessData()
                        .isItemTableSpecified(
                                this.sectionData.getTestSetCompId(),
                                children[i].getCompData().getCompId())) {
                    logger.info("Selected IBT = {}, Base Form Template = {}",
                            children[i].getCompData().getCompId(),
                            deliveryTemplateId);
                    return i;
                }
            }
            throw new CandidateProcessException(
                    "SectionTestMode.getComponentIndex(): unable to find specified ITB");
        } else {
            // Algorithm 4 asks the cache for the next index over the filtered children count.
            // Algorithm 3 picks by child weight, and any other value yields
            // -1, which makes callers skip delivery.
            if (data.getSelAlg() == 4) {
                return this.candidateManager.getCacheAccess()
                        .getNextComponentIndex(data.getPkgId(),
                                data.getCompId(), children.length);
            } else if (data.getSelAlg() == 3) {
                // Weights are built from the same filtered children array in the same order, so
                // the returned position indexes into children.
                return RandomMethods.getElement(this.getWeights(children));
            } else {
                return -1;
            }
        }
    }

    /**
     * Returns Item Table List
     * 
     * @return the itemTableList
     */
    public SectionTreeData[] getITBList() {
        // Copies the collected tables into a new array sized to the list, so callers cannot change
        // itemTableList through the result.
        SectionTreeData[] treeData = new SectionTreeData[itemTableList.size()];
        this.itemTableList.toArray(treeData);
        return treeData;
    }

    /**
     * This method builds a TestBuilderData
     * 
     * @param compId
     * @param data
     * @param currentIndex
     * @param desc
     * @return
     */
    private TestBuilderData buildTestBuilderData(String compId,
            SectionTreeData[] data, int currentIndex, String desc) {
        TestBuilderData testBuilderData = new TestBuilderData();
        CompDataInfo[] compDataInfo = new CompDataInfo[data.length];
        // With a parent of type 104 or 106 every entry is enabled; otherwise only the entry at
        // currentIndex is enabled, and an index out of range, such as -1, enables none.
        boolean selectAll = (ServerUtility.getCompType(compId) == 104 || ServerUtility
                .getCompType(compId) == 106) ? true
                : false;
        for (int i = 0; i < data.length; i++) {
            compDataInfo[i] = new CompDataInfo();
            compDataInfo[i].setCompId(data[i].getCompData().getCompId());
            compDataInfo[i].setParentCompId(compId);
            compDataInfo[i].setAttribute(data[i].getCompData().getAttribute());
            // The node index is carried so a later ItemSelection can locate this node again
            // through findNode.
            compDataInfo[i].setNodeIndex(data[i].getIndex());
            compDataInfo[i].setStatus(CompBlockData.getBlockDesc(data[i]
                    .getCompData().getBlockType()));

            if (selectAll || i == currentIndex) {
                // Select current item
                compDataInfo[i].setEnabled(true);
            }
        }

        testBuilderData.setCompList(compDataInfo);
        // selectedIndex is reported as given even when selectAll enabled every entry.
        testBuilderData.setSelectedIndex(currentIndex);
        testBuilderData.setParentCompId(compId);
        testBuilderData.setDesc(desc);
        return testBuilderData;
    }

    /**
     * This method set a index
     * 
     * @param selectedComp
     */
    protected void setIndex(CompDataInfo selectedComp) {
        // Stores the index the client sent under the counter for its component type; any other
        // type leaves all counters unchanged.
        switch (ServerUtility.getCompType(selectedComp.getCompId())) {
            case 104:
                this.ibsIndex = selectedComp.getIndex();
                break;
            case 105:
                this.ibkIndex = selectedComp.getIndex();
                break;
            case 106:
                this.itsIndex = selectedComp.getIndex();
                break;
            case 107:
            case 112:
                this.itbIndex = selectedComp.getIndex();
                break;
            default:
                break;
        }
    }

    /**
     * This method returns current component index
     * 
     * @param dataNode
     * @return
     */
    protected int getCurrIndex(SectionTreeData dataNode) {
        // Pre-increment returns the next position and advances the counter at the same time, so
        // two calls for one type give consecutive indices, for example 2 then 3.
        switch (ServerUtility.getCompType(dataNode.getCompData().getCompId())) {
            case 104:
                return ++this.ibsIndex;
            case 105:
                return ++this.ibkIndex;
            case 106:
                return ++this.itsIndex;
            case 107:
            case 112:
                return ++this.itbIndex;
        }

        // Default return
        return -1;
    }

    /**
     * This method completes BuildList for Section with Selected ITBs
     */
    private void completeBuildList(TestStateExtension extension,
            HashMap<String, ArrayList<CacheCompData>> cacheCompMap,
            HashMap<String, ItemParameters> itemParametersMap) {
        // Copies the collected tables into an array for the section's selection algorithm, whose
        // resulting component list is stored on the section data.
        SectionTreeData[] dataArr = new SectionTreeData[this.itemTableList
                .size()];
        this.itemTableList.toArray(dataArr);
        this.sectionSelAlg.buildCompList(dataArr);
        ((SectionData) this.sectionComp.getCompData()).setCompList(sectionSelAlg
                .getCompList());
        // buildTestState runs only on the extended overload, where extension and cacheCompMap are
        // supplied.
        if (extension != null && cacheCompMap != null && this.sectionComp != null)
            this.sectionComp.buildTestState(extension, cacheCompMap,
                    itemParametersMap);
        // Marks the list as final, which stops case 7003 from processing lower-level components
        // again.
        this.isBuildListCompleted = true;
    }

    /**
     * This method adds items in a ITB to the instruction list
     * 
     * @param dbif
     * @param data
     */
    private void addItemList(DataBundleIF dbif, ItemTableData data) {
        // Lists the item table's own components; entries are not marked enabled, and selectedIndex
        // -1 marks none as selected.
        CompDataBase[] compDataBaseArr = data.getCompList();
        TestBuilderData testBuilderData = new TestBuilderData();
        CompDataInfo[] compDataInfo = new CompDataInfo[compDataBaseArr.length];
        for (int i = 0; i < compDataBaseArr.length; i++) {
            compDataInfo[i] = new CompDataInfo();
            compDataInfo[i].setCompId(compDataBaseArr[i].getCompId());
            compDataInfo[i].setAttribute(compDataBaseArr[i].getAttribute());
            compDataInfo[i].setStatus(CompBlockData
                    .getBlockDesc(compDataBaseArr[i].getBlockType()));
        }

        testBuilderData.setCompList(compDataInfo);
        testBuilderData.setSelectedIndex(-1);
        // The parent id is the item table's id, so the client can tie the items to that table.
        testBuilderData.setParentCompId(data.getCompId());
        dbif.addInstruction(new ItemList(testBuilderData));
    }

    /**
     * This method selects an ITB or MST from OP/Non-OP branch
     * 
     * @param nodeArr
     */
    private void addItemTables(SectionTreeData[] nodeArr) {
        // Components of type 106 are replaced by one chosen child; any other child is added as it
        // is.
        try {
            for (SectionTreeData node : nodeArr) {
                SectionTreeData selectedNode = node;

                // Select a Item Table
                if (ServerUtility.getCompType(node.getCompData().getCompId()) == 106) {
                    String deliveryTemplateId = this.candidateManager
                            .getTestAppointmentData().getDeliveryTemplateId();
                    // The same forced-choice conditions as in selectChildIndex apply: with a
                    // delivery template and either an ADA candidate or "INFO" mode, the first
                    // specified child is taken.
                    if (deliveryTemplateId != null
                            && (this.candidateManager.getADAProcess()
                                    .isADACandidate() || this.candidateManager
                                    .getProcessData().getPackageAdminData()
                                    .getPreBuiltObjectMode().equals("INFO"))) {
                        selectedNode = null;
                        for (SectionTreeData childNode : this.sectionTree
                                .getChildren(node, this.inxclusion)) {
                            if (this.candidateManager.getProcessData()
                                    .isItemTableSpecified(
                                            this.sectionData
                                                    .getTestSetCompId(),
                                            childNode.getCompData().getCompId())) {
                                selectedNode = childNode;
                                logger.info(
                                        "Selected IBT = {}, Base Form Template = {}",
                                        childNode.getCompData().getCompId(),
                                        deliveryTemplateId);
                                break;
                            }
                        }

                        // selectedNode is cleared before the loop, so it is null here when no
                        // child is listed as specified.
                        if (selectedNode == null)
                            throw new CandidateProcessException(
                                    "SectionTestMode: no ITB selected\n"
                                            + candidateManager
                                                    .getProcessData()
                                                    .getItemTableListForLog());
                    } else {
                        // Otherwise a child is drawn from the filtered children and recorded in
                        // the process data, so later checks of specified tables see it.
                        selectedNode = this.sectionTree
                                .selectChildRandom(node, this.inxclusion);
                        if (selectedNode != null)
                            this.candidateManager.getProcessData().addItemTable(
                                    this.sectionData.getTestSetCompId(),
                                    selectedNode.getCompData().getCompId());
                    }
                }

                if (selectedNode != null)
                    this.itemTableList.add(selectedNode);

                // The chosen table's attribute is moved from inclusions to rules under the section
                // id, as in case 107/112.
                if (this.inxclusion != null) {
                    inxclusion.removeInclusion(this.sectionData.getCompId(),
                            selectedNode.getCompData().getAttribute());
                    inxclusion.addRule(this.sectionData.getCompId(),
                            selectedNode.getCompData().getAttribute());
                }
            }
        } catch (Exception e) {
            // Any failure inside the loop, including the CandidateProcessException thrown above,
            // is rethrown wrapped with this method's label.
            throw new CandidateProcessException("SectionTestMode.addITBToList()", e);
        }
    }

    /**
     * This method returns component weight
     * 
     * @param nodeArr
     * @return
     */
    private double[] getWeights(SectionTreeData[] nodeArr) {
        // Weights are in the same order as nodeArr, so a position chosen from them maps back to
        // that node.
        double[] doubleArr = new double[nodeArr.length];
        for (int i = 0; i < nodeArr.length; i++) {
            doubleArr[i] = nodeArr[i].getCompData().getWeight();
        }

        return doubleArr;
    }

    /**
     * This method logs blocked components
     * 
     * @param nodeArr
     */
    protected void logBlockedComp(SectionTreeData[] nodeArr) {
        // A null array is ignored, which covers the case where getChildren returns no array for a
        // node.
        if (nodeArr == null)
            return;
        for (SectionTreeData node : nodeArr) {
            // Only NodeCompDataBase data carries a blocked list; each blocked entry is logged
            // under the id of the node that holds it.
            if (node.getCompData() instanceof NodeCompDataBase) {
                CompBlockData[] blockedCompArr = ((NodeCompDataBase) node
                        .getCompData()).getBlockedCompList();
                if (blockedCompArr != null)
                    for (CompBlockData blockedData : blockedCompArr) {
                        this.candidateManager.getEventLog().addEventLog(
                                blockedData, node.getCompData().getCompId());
                    }
            }
        }
    }

    /**
     * This method logs blocked components
     * 
     * @param node
     */
    protected void logBlockedComp(SectionTreeData node) {
        // Wraps a single node into a one-element array so both overloads share the same logging
        // path.
        if (node == null)
            return;
        this.logBlockedComp(new SectionTreeData[] { node });
    }
}
