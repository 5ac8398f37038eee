package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.StringTokenizer;
import java.util.Vector;

import org.synorel.iset.isetbuilder.scoring.ScoringData;
import org.synorel.iset.isetbuilder.scoring.ScoringKeySet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds one item from its data (ctl) tree and its format (fmt) tree: the item information first,
 * then the instructions of the item content in document order: stimulus, tasks with stem and
 * response areas, directions and the parts of a combined item. A set member also gets its set
 * leader and the leader's stimulus.
 */
public class ItemBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(ItemBuilder.class);

    private final ItemDataManager dataManager;
    private final Vector<XmlInstructionBase> instructions = new Vector<XmlInstructionBase>();
    private final Vector<ItemPartData> itemParts = new Vector<ItemPartData>();
    private final Vector entities = new Vector();
    private ItemInfoData itemInfoData;
    private StimulusData stimulusData;
    private TaskData taskData;
    private ItemBuilder leader;
    private boolean handWritten;
    private ResponseModel memberResponseModel;
    private ChoiceListModel memberChoiceListModel;
    private ZoneModel memberZoneModel;
    private ZoneLabelModel memberZoneLabelModel;
    private Vector partData = new Vector();

    public ItemBuilder(ItemDataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Reads only the item information of the data tree, with its format tree.
     */
    public ItemInfoData buildItemInfo(ItemNode dataTree) throws Exception {
        itemInfoData = new ItemInfoData(dataTree, formatTreeOf(dataTree), dataManager);
        addEntities(dataTree);
        return itemInfoData;
    }

    /**
     * Builds the whole item; a null format tree is read from the format file the item names.
     */
    public void build(ItemNode dataTree, ItemNode formatTree) throws Exception {
        build(dataTree, formatTree, partData);
    }

    /**
     * Builds the whole item, with the part data of a combined item's set member.
     */
    public void build(ItemNode dataTree, ItemNode formatTree, Vector partData) throws Exception {
        this.partData = partData;
        if (formatTree == null) {
            formatTree = formatTreeOf(dataTree);
        }
        instructions.removeAllElements();
        itemParts.removeAllElements();
        stimulusData = null;
        taskData = null;
        addEntities(dataTree);
        if (formatTree != null) {
            addEntities(formatTree);
        }

        dataTree.pushState();
        itemInfoData = new ItemInfoData(dataTree, formatTree, dataManager);
        dataTree.popState();
        instructions.add(itemInfoData);
        if (formatTree == null) {
            LOG.warn("Item {} has no format file; only its information is built", itemInfoData.getAccessionNumber());
            return;
        }

        dataTree.pushState();
        if (dataTree.setCurrentTag("item_content") || dataTree.setCurrentTag("unscored_item_content")) {
            for (boolean more = dataTree.setToChild(); more; more = dataTree.setToNext()) {
                addContent(dataTree, formatTree);
            }
        }
        dataTree.popState();
    }

    private void addContent(ItemNode dataTree, ItemNode formatTree) throws Exception {
        dataTree.pushState();
        formatTree.pushState();
        try {
            switch (dataTree.getTagType()) {
                case 2207:
                    stimulusData = new StimulusData(itemInfoData, dataTree, formatTree, memberResponseModel,
                            memberChoiceListModel, memberZoneModel, memberZoneLabelModel, partData);
                    instructions.add(stimulusData);
                    break;
                case 2208:
                    TaskData task = new TaskData(itemInfoData, dataTree, formatTree);
                    if (taskData == null) {
                        taskData = task;
                    }
                    instructions.add(task);
                    break;
                case 2871:
                    ItemPartData part = new ItemPartData(itemInfoData, dataTree, formatTree);
                    itemParts.add(part);
                    instructions.add(part);
                    break;
                case 2200:
                case 2167:
                    instructions.add(new DirectionData(itemInfoData, dataTree, formatTree));
                    break;
                default:
                    break;
            }
        } finally {
            formatTree.popState();
            dataTree.popState();
        }
    }

    /** The format tree of an item: the format file named by its information element, or null. */
    private ItemNode formatTreeOf(ItemNode dataTree) throws Exception {
        String formatFile = null;
        dataTree.pushState();
        for (String tag : new String[] {"item_information", "general_information", "direction", "message", "help",
                "combined_set", "review", "unscored_item_information"}) {
            if (dataTree.setCurrentTag(tag)) {
                dataTree.setItemAttrib();
                for (ItemAttribute attr = dataTree.getFirstAttribute(); attr != null; attr = dataTree.getNextAttribute()) {
                    if (attr.getTagType() == 2156) {
                        formatFile = attr.getStringValue();
                    }
                }
                break;
            }
        }
        dataTree.popState();
        if (formatFile == null || formatFile.length() == 0) {
            return null;
        }
        return ItemDataManager.createTree(ItemDataManager.getInputStream(dataManager.appendFmtExtension(formatFile),
                dataManager.getDataResolver()), dataManager.getDataResolver(), dataManager.isWellFormed(), false);
    }

    private void addEntities(ItemNode tree) {
        if (tree != null && tree.getEntityVector() != null) {
            entities.addAll(tree.getEntityVector());
        }
    }

    public ItemInfoData getItemInfoData() {
        return itemInfoData;
    }

    public void setItemInfoData(ItemInfoData itemInfoData) {
        this.itemInfoData = itemInfoData;
    }

    /**
     * Makes the given information the item's own: the instructions then start with it.
     */
    public void updateItemInfo(ItemInfoData info) {
        itemInfoData = info;
        if (info == null) {
            return;
        }
        if (!instructions.isEmpty() && instructions.get(0) instanceof ItemInfoData) {
            instructions.set(0, info);
        } else if (!instructions.contains(info)) {
            instructions.add(0, info);
        }
    }

    /** The instructions of the item, the item information first. */
    public Vector getInstructions() {
        return instructions;
    }

    public StimulusModel getStimulusModel() {
        return stimulusData == null ? null : (StimulusModel) stimulusData.getInstructModel();
    }

    public StimulusData getStimulusData() {
        return stimulusData;
    }

    public boolean isStimulusMultiMedia() {
        return stimulusData != null && stimulusData.isMultiMedia();
    }

    /** The first task of the item, or null. */
    public TaskData getTaskData() {
        return taskData;
    }

    /**
     * Shows a set leader's stimulus with this item: it goes right after the item information.
     */
    public void addSetLeaderStimulusData(StimulusData leaderStimulus) {
        if (leaderStimulus == null || instructions.contains(leaderStimulus)) {
            return;
        }
        instructions.add(instructions.isEmpty() ? 0 : 1, leaderStimulus);
        if (stimulusData == null) {
            stimulusData = leaderStimulus;
        }
    }

    /**
     * Links a set member to its set leader; a member without its own stimulus shows the leader's.
     */
    public void setLeader(ItemBuilder leader) {
        this.leader = leader;
        if (leader != null && stimulusData == null && leader.getStimulusData() != null) {
            addSetLeaderStimulusData(leader.getStimulusData());
        }
    }

    public ItemBuilder getLeader() {
        return leader;
    }

    public void setHandWritten(boolean handWritten) {
        this.handWritten = handWritten;
    }

    public boolean isHandWritten() {
        return handWritten;
    }

    /** The response model a set member gives its interactive leader's stimulus. */
    public void setMemberResponseModel(ResponseModel model) {
        memberResponseModel = model;
    }

    public void setMemberChoiceListModel(ChoiceListModel model) {
        memberChoiceListModel = model;
    }

    public void setMemberZoneModel(ZoneModel model) {
        memberZoneModel = model;
    }

    public void setMemberZoneLabelModel(ZoneLabelModel model) {
        memberZoneLabelModel = model;
    }

    /** The part data (id, name, response type, class, timed) of a combined item's set member. */
    public void setPartData(Vector partData) {
        this.partData = partData == null ? new Vector() : partData;
    }

    /** True when the item is the leader of a combined set. */
    public boolean isCombinedSet() {
        return itemInfoData != null && itemInfoData.getSetMembersList() != null && !itemParts.isEmpty();
    }

    /** The dataset names of the sets a combined set is made of. */
    public Vector<String> getCombinedSetMembers() {
        Vector<String> members = new Vector<String>();
        if (itemInfoData != null && itemInfoData.getSetMembersList() != null) {
            StringTokenizer tokens = new StringTokenizer(itemInfoData.getSetMembersList(), " ,;");
            while (tokens.hasMoreTokens()) {
                members.add(tokens.nextToken());
            }
        }
        return members;
    }

    /** The speech capture of the item's responses, or null. */
    public XmlInstructionBase getSpeechCaptureData() {
        return findSpeechCapture(instructions);
    }

    private static XmlInstructionBase findSpeechCapture(Vector data) {
        for (Object o : data) {
            if (o instanceof SpeechCaptureData) {
                return (XmlInstructionBase) o;
            }
            if (o instanceof XmlInstructionBase && ((XmlInstructionBase) o).getInstructData() != null) {
                XmlInstructionBase found = findSpeechCapture(((XmlInstructionBase) o).getInstructData());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Adds the file entities of a stimulus tree to the item's. */
    public void setEntities(ItemNode stimulusTree) {
        addEntities(stimulusTree);
    }

    /** The files (images, sounds ...) the item's trees refer to. */
    public Vector getEntities() {
        return entities;
    }

    /** The parts of a combined item. */
    public Vector<ItemPartData> getItemParts() {
        return itemParts;
    }

    /** Puts a box of a task among the item's top-level instructions. */
    public void addTaskBox(Vector instructionSet, XmlInstructionBoxBase box) {
        instructionSet.add(box);
    }

    /**
     * Turns the built instructions into the instruction set the displayer draws, in place.
     */
    public static void prepareInstructions(Vector instructionSet) throws Exception {
        InstructionConverter.prepareData(instructionSet);
    }

    /**
     * The scoring data of an item's scoring information, or null.
     */
    public static ScoringData toScoringData(Scoring scoring) {
        if (scoring == null) {
            return null;
        }
        Vector<ScoringKeySet> keySets = new Vector<ScoringKeySet>();
        double[] keysetWeights = new double[scoring.getNumOfKeysets()];
        for (int k = 0; k < scoring.getNumOfKeysets(); k++) {
            Vector keys = new Vector();
            for (int i = 0; i < scoring.getNumOfKeys(k); i++) {
                keys.add(scoring.getKey(k, i));
            }
            keysetWeights[k] = scoring.getKeysetWeight(k);
            keySets.add(new ScoringKeySet(keys, scoring.getKeysetWeight(k), scoring.getKeySetTotalN(),
                    scoring.getKeySetNMembers(k)));
        }
        ScoringData data = new ScoringData(keySets, scoring.getRespType(), scoring.getRespClass(),
                scoring.isRangedKeyset(), scoring.getEquivalentValue(), scoring.getTableConst(), scoring.getOmitWeight(),
                scoring.getRightWeight(), scoring.getWrongWeight(), scoring.getScoreThreshold(),
                scoring.getScoringMethod(), scoring.getNumberSynCorrectResp(), scoring.getRespUnique(),
                scoring.getScoringSortRule(), scoring.getMaxPoints(), scoring.getRespSeconds(),
                scoring.getNumberRequiredResp(), scoring.getMathDecimals(), scoring.getNotReachedWeight(),
                scoring.getEquivalentValue() != 0, scoring.getNumberOfChoices(), keysetWeights,
                scoring.getKeysetFormat(), scoring.getItemAccession(), scoring.getSignedFlag(),
                scoring.getCommasInserted(), scoring.getDecimalsAllowed(), scoring.getFractionAllowed(),
                scoring.getLeadingZeroesAllowed(), scoring.getNumberOfDigits(), scoring.getExclusivity(),
                scoring.getGridRowCount(), scoring.getGridCellCount(), scoring.getHScoreRangeMin(),
                scoring.getHScoreRangeMax(), scoring.getNumberofOffTopicCodes(), scoring.getNumberofHumanScoreCodes());
        data.setCompositeItemName(scoring.getCompositeItemName());
        data.setCompositepartId(scoring.getCompositepartId());
        return data;
    }
}
