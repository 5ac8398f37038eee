package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.isetbuilder.scoring.ScoringData;
import org.synorel.isetviewer.tcs.FileDataResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ItemDataManager {

    public static final String DISPLAY_BEHAVIOR_ERROR_MSG = "Display behavior does not allow set leader to be displayed without set member";
    public static final String TEMPLATE_ERROR_MSG = "Set member cannot inherit from a set Leader with a different pane template.";

    private static ItemXMLParser xmlParser = null;
    private ItemBuilder currentItem;
    private ItemBuilder leaderItem;
    private Vector<ItemBuilder> memberItems;
    private static String lastMemberProcessed = null;
    private static String lastLeaderProcessed = null;
    private Vector instructionSet;
    private boolean prevInheritSetLeader = true;
    private int previousResponseType = -1;
    private boolean handWritten;
    private int focusCount;
    private int interactiveCount;
    private InteractiveModel interactiveModel; //this is for interactive set
    private ItemInfoModel leaderInfoModel;
    private ItemInfoModel memberInfoModel;
    private ItemInfoModel currentInfoModel;
    private boolean inheritSetLeader = true;
    private boolean wellFormed; //indicates if the xml file is wellformed or not
    private DataResolver dataResolver;
    private char previousCharacter;
    private ResponseModel memResponseModel;//this is for interactive set
    private ChoiceListModel setmemChoiceListModel;//this is for interactive set
    private boolean useUrlForMembers;
    private ZoneModel memZoneModel;//this is for interactive set
    private ZoneLabelModel memZoneLabelModel;//this is for interactive set
    private String partId; //this is for interactive set - Item Part info - current Member, Leader of Combined set
    private String partName; //this is for interactive set - Item Part info - - current Member, Leader of Combined set
    private int partResponseType; //this is for interactive set - Item Part info - - current Member, Leader of Combined set
    private int partResponseClass; //this is for interactive set - Item Part info - - current Member, Leader of Combined set
    private boolean partTimed; //this is for interactive set - Item Part info - - current Member, Leader of Combined set
    private Vector	partData; //this is for interactive set - Item Part info - - current Member, Leader of Combined set
    private boolean isCombined;
    private boolean stimulusReplaced;
    private static String cbtFormat;
    
    private static final Logger LOG = LoggerFactory.getLogger(ItemDataManager.class);

    /**
     * sets the DataResolver
     */
    public void setDataResolver(DataResolver cbtDataResolver) {
        this.dataResolver = cbtDataResolver;
    }

    /**
     * Returns the emphasis model of the current info model
     * @param rowIndex
     * @return 
     * @throws Exception
     */
    public EmphasisModel getEmphasisModel(int rowIndex) throws Exception {
        return currentInfoModel.getEmphasisModel(rowIndex);
    }

    /**
     * Returns the current ItemInfoModel
     * @return 
     * @throws Exception
     */
    public ItemInfoModel getInfoModel() throws Exception {
        return currentInfoModel;
    }

    /**
     * Sets the current ItemInfoModel from the given item info
     */
    public void setCurrentInfoModel(ItemInfoData ivInfoData) {
        currentInfoModel = (ItemInfoModel) ivInfoData.getInstructModel();
        if (ivInfoData.isSetLeader()) {
            leaderInfoModel = currentInfoModel;
        } else {
            memberInfoModel = currentInfoModel;
        }
    }

    /**
     * Creates a manager that reads its data through the given DataResolver.
     *
     * @param cbtDataResolver the resolver for the data streams
     */
    public ItemDataManager(DataResolver cbtDataResolver) {
        this.dataResolver = cbtDataResolver;
    }

    /**
     * set an XML file as the content to display
     */
    public void setXMLFile(File xmlFile, DataResolver cbtDataResolver)
            throws IOException, ParserConfigurationException, SAXParseException,
            SAXException, Exception {
        xmlParser.setXMLFile(xmlFile, wellFormed, cbtDataResolver);
    }

    /**
     * This method creates the tree from the newly parsed file
     *
     */
    public static synchronized ItemNode createTree(InputStream ivIn,
            DataResolver cbtDataResolver, boolean wellFormedFlag, boolean filterTTS) throws IOException,
            ParserConfigurationException, SAXParseException, SAXException, Exception {

        // A null stream gives a null tree rather than an exception, so callers that go on to use
        // the tree must handle null themselves.
        if (null == ivIn) {
            return null;
        }

        // The parser is a single static instance shared by every manager; later calls hand it the
        // new stream instead of building a new parser. That is why this method is static
        // synchronized: two threads must not swap streams on the same parser at once.
        if (xmlParser == null) {
            xmlParser = new ItemXMLParser(ivIn, wellFormedFlag, cbtDataResolver);
        } else {
            xmlParser.setXMLFileStream(ivIn, wellFormedFlag, cbtDataResolver);
        }
        ItemNode ivItemNode = new ItemNode(xmlParser.getXMLDocument());
        
        // a TTS entity with a file replaces the tree with the tree of that file
        if (filterTTS == false) {
            Enumeration entityEnum = ivItemNode.getEntityVector().elements();
            while (entityEnum.hasMoreElements()) {
                ItemNode.FileEntity entity = (ItemNode.FileEntity) entityEnum.nextElement();
                if (entity.getStringType().equalsIgnoreCase("tts")) {
                    String fileName = entity.getFileName();
                    if (fileName != null) {
                        ivIn = getInputStream(fileName, cbtDataResolver);
                        // The nested call passes filterTTS as true, so the loaded TTS file's own
                        // entities are not searched again and the replacement happens only one
                        // level deep. If several TTS entities carry a file name, the loop keeps
                        // going over the first tree's entities and the last such file wins.
                        ivItemNode = createTree(ivIn, cbtDataResolver, wellFormedFlag, true);
                    }
                }
            }
        }    
        return ivItemNode;
    }

    public Vector getInstructionset() {
        if (currentItem != null) {
            return currentItem.getInstructions();
        }
        return instructionSet;
    }

    /**
     * Set a vector of objects in to the screen.
     *
     * @param instructionSet Vector
     */
    public void setInstructionset(Vector instructionSet) {
        currentItem = null;
        this.instructionSet = instructionSet;
    }

    /**
     * String representation of belongs to Item
     */
    public String toString() {
        return currentItem.toString();
    }

    /**
     * indicates if Item belongs to a set leader or not
     *
     */
    public boolean isSetLeader() {
        return currentItem.getItemInfoData().isSetLeader();
    }

    public boolean isSetMember() {
        return currentItem.getItemInfoData().isSetMember();
    }

    /*gets Item info */
    public ItemInfoData getItemInfoData() {
        // With no current item, the info data is taken from position 0 of a directly set
        // instruction set, so that vector is expected to hold its ItemInfoData first.
        if (currentItem != null) {
            return currentItem.getItemInfoData();
        } else if (instructionSet != null && instructionSet.get(0) instanceof ItemInfoData) {
            return (ItemInfoData) instructionSet.get(0);
        } else {
            return null;
        }
    }

    /*gets Stimulus model */
    public StimulusModel getStimModel() {
        return currentItem.getStimulusModel();
    }

    public StimulusData getStimulusData() {
        return currentItem.getStimulusData();
    }

    /* returns a flag for multimedia*/
    public boolean isStimMultiMedia() {
        return currentItem.isStimulusMultiMedia();
    }

    public void addsetLeaderStimulusData(StimulusData sdData)
            throws Exception {
        currentItem.addSetLeaderStimulusData(sdData);
    }

    /**
     * Fails loudly in both cases (no resolver, or the resolver returned no stream), so callers
     * never receive a null stream from here.
     */
    public static InputStream getInputStream(String strDatasetName, DataResolver cbtDataResolver) throws Exception {
        InputStream is = null;
        if (cbtDataResolver != null) {
            is = cbtDataResolver.getData(strDatasetName);
            if (is == null) {
                throw new Exception(strDatasetName
                        + ": not found by DataResolver (DataResolver returned null datastream) ");
            }
            return is;
        } else {
            throw new Exception(strDatasetName
                    + ": not found by DataResolver (DataResolver is null)");
        }
    }

    /**
     * The resolver must be a FileDataResolver. Any other DataResolver implementation makes the
     * cast throw ClassCastException before the null check is reached.
     */
    public static InputStream getInputStreamForUrl(String strDatasetName, DataResolver cbtDataResolver) throws Exception {

        FileDataResolver fileDataResolver = null;
        InputStream is = null;
        if (cbtDataResolver != null) {
            // This cast is the precondition noted above: only FileDataResolver offers
            // getDataForUrl.
            fileDataResolver = (FileDataResolver) cbtDataResolver;
            is = fileDataResolver.getDataForUrl(strDatasetName);

            if (is == null) {
                throw new Exception(strDatasetName
                        + ": not found by DataResolver (DataResolver returned null datastream)");
            }
            return is;
        } else {
            throw new Exception(strDatasetName
                    + ": not found by DataResolver (DataResolver is null)");

        }
    }

    //  this builds the itemInfoData object  during XMLRead
    public ItemInfoData getItemInfoData(File xmlFile) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception {
        FileInputStream isXMLread = new FileInputStream(xmlFile);

        ItemNode xmlDocTree = null;
        xmlDocTree = createTree(isXMLread, dataResolver, wellFormed, false);				//create the XML doc tree

        //reset the vector in the currentItem 
        if (currentItem != null) {
            currentItem.getInstructions().removeAllElements();
        }

        // If the current item was also the remembered leader, the leader reference is dropped
        // here, because the current item is replaced on the next line.
        if (currentItem == leaderItem) {
            leaderItem = null;
        }

        currentItem = new ItemBuilder(this);

        return currentItem.buildItemInfo(xmlDocTree);
    }

    public Vector buildInstructionset(File xmlFile) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception {
        FileInputStream isXMLread = new FileInputStream(xmlFile);

        ItemNode xmlDocTree = createTree(isXMLread, dataResolver, wellFormed, false);				//create the XML doc tree

        //reset the vector in the currentItem 
        if (currentItem != null) {
            currentItem.getInstructions().removeAllElements();
        }

        // The leader is cleared before the new item is parsed, so a leader left over from the
        // previous item cannot be reused. Any leaderItem seen after the parse was set during this
        // build.
        leaderItem = null;
        currentItem = new ItemBuilder(this);

        currentItem.buildItemInfo(xmlDocTree);

        if (leaderItem != null) {
            ((ItemInfoModel) leaderItem.getItemInfoData().getInstructModel()).reset();
            leaderInfoModel = ((ItemInfoModel) leaderItem.getItemInfoData().getInstructModel());
        }

        if (currentItem.getItemInfoData().isSetMember()) {
            memberInfoModel = (ItemInfoModel) currentItem.getItemInfoData().getInstructModel();

            if (leaderItem == null) {
                prevInheritSetLeader = inheritSetLeader;
                previousResponseType = currentItem.getItemInfoData().getResponseType();

                String strDatasetName = currentItem.getItemInfoData().getDatasetFileName();
                ItemNode relatedDocTree = createTree(getInputStream(strDatasetName, dataResolver), dataResolver, wellFormed, false);
                leaderItem = new ItemBuilder(this);
                // The leader's dataset is parsed only to make sure it can be read and parsed;
                // nothing built from it is kept, and the leader stays null until applyItemInfo
                // loads it.
                leaderItem = null;
                leaderInfoModel = null;
            }
        }

        if (currentItem.getItemInfoData().isSetLeader()) {
            leaderInfoModel = (ItemInfoModel) currentItem.getItemInfoData().getInstructModel();
            memberInfoModel = null;
            inheritSetLeader = true;
        }  

        currentItem.build(xmlDocTree, null);

        leaderInfoModel = null;
        if (null != currentItem.getItemInfoData()) {
            inheritSetLeader = currentItem.getItemInfoData().isInheritSetLeader();
        }
        applyItemInfo();

        return currentItem.getInstructions();
    }

    /**
     * This routine runs after the current item is parsed. It picks or loads the set leader, shares
     * the outer box and emphasis models between leader and member in the direction given by the
     * inherit flag, records the state used to decide whether the next item must reload the leader,
     * and then calls updateData.
     */
    private void applyItemInfo()
            throws SetLeaderDisplayException, Exception {

        if (null != currentItem.getItemInfoData()) {
            //set leader
            if (currentItem.getItemInfoData().isSetLeader()) {
                leaderItem = currentItem;
                leaderInfoModel = (ItemInfoModel) currentItem.getItemInfoData().getInstructModel();
                //set member
            } else if (currentItem.getItemInfoData().isSetMember()) {
                memberInfoModel = (ItemInfoModel) currentItem.getItemInfoData().getInstructModel();
                interactiveModel = memberInfoModel.getItemDisplayModel().getInteractiveModel();
                memberInfoModel.getItemDisplayModel().getFocusModel();
                if (leaderItem != null) {
                    String currentMemberAccNum = currentItem.getItemInfoData().getsetLeaderAccNum();
                    String tempLeaderAccNum = leaderItem.getItemInfoData().getsetLeaderAccNum();

                    //the boolean (&&) is there for the item when navigating forward and backward
                    if ((prevInheritSetLeader != inheritSetLeader) || currentItem.getItemInfoData().getResponseType() != previousResponseType || currentItem.getItemInfoData().getResponseType() == 10 || currentItem.getItemInfoData().getResponseType() == 1 || currentItem.getItemInfoData().getResponseType() == 8
                            || (currentMemberAccNum.equalsIgnoreCase(tempLeaderAccNum)))//set member with the same set leader
                    {
                        String strDatasetName = currentItem.getItemInfoData().getDatasetFileName();

                        leaderItem = new ItemBuilder(this);
                        leaderItem.build(createTree(getInputStream(strDatasetName, dataResolver), dataResolver, wellFormed, false), null);
                    }
                    leaderInfoModel = (ItemInfoModel) leaderItem.getItemInfoData().getInstructModel();
                } else { 

                    String strDatasetName = currentItem.getItemInfoData().getDatasetFileName();

                    leaderItem = new ItemBuilder(this);
                    leaderItem.build(createTree(getInputStream(strDatasetName, dataResolver), dataResolver, wellFormed, false), null);

                    leaderInfoModel = (ItemInfoModel) leaderItem.getItemInfoData().getInstructModel();
                }
                ItemInfoModel currentInfoModel = ((ItemInfoModel) currentItem.getItemInfoData().getInstructModel());
                // When the member inherits from the leader, the member takes the leader's outer
                // box and emphasis models. Otherwise the leader is given the member's models, so
                // both panes always end up sharing one pair of models.
                if (currentItem.getItemInfoData().isInheritSetLeader()) {
                    currentInfoModel.setOuterBoxModel(leaderInfoModel.getOuterBoxModel());
                    currentInfoModel.setEmphasisModel(leaderInfoModel.getEmphasisModel());
                } else {
                    leaderInfoModel = (ItemInfoModel) leaderItem.getItemInfoData().getInstructModel();
                    leaderInfoModel.setOuterBoxModel(currentInfoModel.getOuterBoxModel());
                    leaderInfoModel.setEmphasisModel(currentInfoModel.getEmphasisModel());
                }
                currentItem.setLeader(leaderItem);

            } else {
                leaderItem = null;
                leaderInfoModel = null;
                previousResponseType = -1; // reset
                inheritSetLeader = false;
                prevInheritSetLeader = inheritSetLeader;
            }

            // Saved for the reload test on the next item. This must run after the leader decision
            // above, not before it.
            prevInheritSetLeader = inheritSetLeader;
            previousResponseType = currentItem.getItemInfoData().getResponseType();

            //start for set member                
            if (leaderItem != null) {
                // A leader whose display behaviour is 303 cannot be shown here, so this throws.
                // Only the member's maximum leader order number is set from the leader.
                if (currentItem.getItemInfoData().isSetLeader() && currentItem.getItemInfoData().getDisplayBehaviour() == 303) {
                    throw new SetLeaderDisplayException(DISPLAY_BEHAVIOR_ERROR_MSG);
                } else if (memberInfoModel != null) {
                    memberInfoModel.setMaxLeaderOrderNumber(leaderInfoModel.getMaxEventOrderNumber());
                }
            }

        } else {
            leaderItem = null;
            leaderInfoModel = null;
            previousResponseType = -1;
            inheritSetLeader = false;
            prevInheritSetLeader = inheritSetLeader;
        }
        LOG.info("In ItemDataManager: updateDataInfo() calling updateData()");
        updateData();
    }

    /**
     * Updates the various models on the screen.
     */
    public synchronized void updateData() throws Exception {


        if (null != leaderInfoModel && null != memberInfoModel) {
            leaderInfoModel.getItemDisplayModel().setInteractiveModel(interactiveModel);
        }

        // Focusing on the elements specified within the Item

        if (null != currentItem.getItemInfoData()) {
            // Focus ids are cleared before processFocusInstructions collects them again, so ids
            // from an earlier item cannot enable content in this one.
            getInfoModel().getItemDisplayModel().removeAllFocusIDs();
            processFocusInstructions(currentItem.getInstructions());
            // Reset after processFocusInstructions, because insertFocusedInstructions raises and
            // lowers this counter while it works; updateFocusCounts needs to start from zero.
            focusCount = 0;

            stripTaskData(currentItem.getInstructions());
            updateReferencedTerms(currentItem);

            // if the response type is speech and displays and reads the text at the same time, we have to set the references to the leader's
            // stimulus data
            if (currentItem.getItemInfoData().getResponseType() == 21) {
                setSpeechStimulusReplacement();
            }
        }

        currentItem.updateItemInfo(currentItem.getItemInfoData());
        // Only response type 6 receives the handWritten flag set through setHandWritten.
        if (currentItem.getItemInfoData().getResponseType() == 6) {
            currentItem.setHandWritten(handWritten);
        }

        LOG.info("In ItemDataManager: updateDataInfo()-updateData()call, calling reFormatFocusTerms");
        updateFocusCounts(currentItem.getInstructions());

        //updating the ids of any rich text elements within the item
        ItemBuilder.prepareInstructions(currentItem.getInstructions());

        //Search for SceneStimilus inside box instruction and remove so
        //that it will only show up in the box pane.	

        removeSceneStimulus(currentItem.getInstructions());
        
        //NOTE: since stimulus have moved, its better to put the review in
        // the end.
        updateReviewData(currentItem.getInstructions());

    }

    /**
     * Builds the instruction set from the first file; the related dataset is
     * not used.
     *
     */
    public void buildInstructionset(File xmlFile, File relatedDataset) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception {

        buildInstructionset(xmlFile);
    }

    /**
     * checks for any referenced terms contained in the stimulus and updates
     * their corresponding models
     *
     * NOTE: Accomodates the following cases: 1. Item has a stimulus and that
     * stimulus has a referenced term within a box
     *
     */
    private void updateReferencedTerms(ItemBuilder item) throws Exception {

        String currentTermPopup = null;
        TextModel currentTermTextModel = null;
        if (null != item && null != item.getItemInfoData() && !item.getItemInfoData().isSetLeader()) {
            currentTermPopup = item.getItemInfoData().getAccessionNumber();
        }

        if (item.getItemInfoData().isSetMember()) {
            memberInfoModel = (ItemInfoModel) item.getItemInfoData().getInstructModel();
            currentTermTextModel =
                    memberInfoModel.getItemDisplayModel().getReferencedTermTextModel();
        } else if (item.getItemInfoData().isSetLeader()) {
            if (memberInfoModel != null) {
                leaderInfoModel = (ItemInfoModel) item.getItemInfoData().getInstructModel();
                currentTermTextModel =
                        leaderInfoModel.getItemDisplayModel().getReferencedTermTextModel();
            } else {
                ItemInfoData ivInfoData = item.getItemInfoData();
                currentTermPopup = item.getItemInfoData().getAccessionNumber();
                currentTermTextModel =
                        ((ItemInfoModel) ivInfoData.getInstructModel()).getItemDisplayModel().getReferencedTermTextModel();
            }
            leaderInfoModel = (ItemInfoModel) item.getItemInfoData().getInstructModel();
            currentTermTextModel = (memberInfoModel == leaderInfoModel) ? null : currentTermTextModel;
        } else {
            currentTermTextModel =
                    ((ItemInfoModel) item.getItemInfoData().getInstructModel()).getItemDisplayModel().getReferencedTermTextModel();
            leaderInfoModel = null;
            memberInfoModel = null;
        }
        //leader contains references 
        if (null != leaderInfoModel) {
            if (currentTermPopup != null) {
                leaderInfoModel.getItemDisplayModel().updateReferencedTerms(currentTermPopup, currentTermTextModel);
            } else {
                leaderInfoModel.getItemDisplayModel().updateAllReferencedTerms(null);
            }

        }

        //member contains references
        if (null != memberInfoModel) {
            memberInfoModel.getItemDisplayModel().updateAllReferencedTerms(currentTermTextModel);
        }
        //item contains references
        if (memberInfoModel == null && leaderInfoModel == null) {
            ItemInfoData ivInfoData = item.getItemInfoData();
            ItemInfoModel currentModel = (ItemInfoModel) ivInfoData.getInstructModel();
            if (!ivInfoData.isSetLeader()) {
                currentModel.getItemDisplayModel().updateAllReferencedTerms(currentTermTextModel);
            } else {
                currentModel.getItemDisplayModel().updateAllReferencedTerms(null);
            }
        }
    }

    /**
     * this method sets the focus data for each of the instructions contained
     * within the focus tag by setting their focus level to true
     *
     * @param iVector
     */
    private void processFocusInstructions(Vector iVector) throws Exception {



        // This walks the tree depth first (see the recursion at the end of the loop). Text focus
        // references pull the marked stimulus children up into this vector, and state entries
        // register ids on the display model.
        for (int i = 0; i < iVector.size(); i++) {

            if (iVector.get(i) instanceof FocusReferenceData) {
                String strFocusID = ((FocusReferenceData) iVector.get(i)).getFocusID();

                FocusReferenceData frd = (FocusReferenceData) iVector.get(i);

                if (frd.isTextReference()) {
                    FocusModel txtSearchModel = new FocusModel((FocusReferenceModel) frd.getInstructModel());
                    Vector iVec = getInstructionset();
                    StimulusData sData = null;

                    // look for the stimulus instruction
                    for (int j = 1; j < iVec.size(); j++) {
                        // Task 1006 marks a stimulus, and the first one found is the one searched.
                        // Without one, a text focus reference cannot be resolved, so an exception
                        // is thrown.
                        if (((XmlInstructionBase) iVec.get(j)).getInstructionTask() == 1006) {
                            sData = (StimulusData) iVec.get(j);
                            break;
                        }
                    }

                    if (sData == null) {
                        throw new Exception("Could not stimulus to search for focus elements.");
                    }

                    insertFocusedInstructions(iVector, sData, i, strFocusID, focusCount);

                    if (null != leaderInfoModel && null != memberInfoModel) {
                        leaderInfoModel.getItemDisplayModel().setFocusModel(txtSearchModel);
                    }
                }
            } else if (iVector.get(i) instanceof InteractiveState) {
                // Task 1091 entries register their item reference as interactive data.
                // updateFocusCounts later matches against that list.
                if (((InteractiveState) iVector.get(i)).getInstructionTask() == 1091) {
                    String itemRef = ((InteractiveState) iVector.get(i)).getItemRef();
                    getInfoModel().getItemDisplayModel().addInteractiveData(itemRef);
                }
            } else if (iVector.get(i) instanceof FocusState) {
                FocusState fState = ((FocusState) iVector.get(i));
                boolean bSeqFound = false;

                // A task 1079 focus id is registered only when one of its item references equals
                // the current accession number, compared without regard to case.
                if (fState.getInstructionTask() == 1079) {
                    for (int x = 0; x < fState.getItemRefs().size(); x++) {
                        if (((String) fState.getItemRefs().get(x)).equalsIgnoreCase(getItemInfoData().getAccessionNumber())) {
                            bSeqFound = true;
                            break;
                        }
                    }
                    if (bSeqFound) {
                        String strFocusID = ((FocusState) iVector.get(i)).getFocusID();
                        getInfoModel().getItemDisplayModel().addFocusID(strFocusID);
                    }

                }
            }
            // The recursion covers nested instructions too, so focus tags inside boxes are found
            // as well.
            if (((XmlInstructionBase) iVector.get(i)).getInstructData().size() != 0) {
                processFocusInstructions(((XmlInstructionBase) iVector.get(i)).getInstructData());
            }
        }
    }

    /**
     * update the focusCount to both reflect the current focus and the elements
     * to be displayed within the response box Note: the focusCount is set to
     * the model and not infoData
     *
     * @param iIVec
     */
    private void updateFocusCounts(Vector<XmlInstructionBase> iIVec) throws Exception {


        // The counters act as nesting depths while walking in document order. For example, start
        // 1079 (count 1), some text, end 1080 (count 0): only the text in between gets
        // setIsEnable(true). A start or end tag counts only when its id was registered by
        // processFocusInstructions.
        ItemDisplayModel iDisplayModel = getInfoModel().getItemDisplayModel();
        /**
         * 1. Focus Insert for removed all the elements in the focus tag and
         * split out the elements to the same level as the focus tag in the
         * vector. 2. Search for the appropriate Content to display based on the
         * current focus or the current query 3. Display all the appropriate
         * elements based on the ranking of boolean values
         *
         */
        for (XmlInstructionBase ixmlBase : iIVec) {
            switch (ixmlBase.getInstructionTask()) {
                case 1079:
                    for (int j = 0; j < iDisplayModel.getFocusIDs().size(); j++) {
                        String tempFID = ((String) getInfoModel().getItemDisplayModel().getFocusIDs().get(j));
                        if (((FocusState) ixmlBase).getFocusID().equalsIgnoreCase(tempFID)) {
                            focusCount++;

                        }
                    }
                    break;
                case 1080:
                    for (int k = 0; k < getInfoModel().getItemDisplayModel().getFocusIDs().size(); k++) {
                        String namedFID = ((String) getInfoModel().getItemDisplayModel().getFocusIDs().get(k));
                        if (((FocusState) ixmlBase).getFocusID().equalsIgnoreCase(namedFID)) {
                            focusCount--;
                        }
                    }
                    break;
                // Same idea for interactive ranges: task 1091 opens a range and 1092 closes it,
                // matched against the item references registered earlier.
                case 1091:
                    int iInActiveSize = iDisplayModel.getInteractiveData().size();
                    for (int k = 0; k < iInActiveSize; k++) {
                        String namedID = (String) iDisplayModel.getInteractiveData().get(k);
                        if (((InteractiveState) ixmlBase).getItemRef() != null && ((InteractiveState) ixmlBase).getItemRef().equalsIgnoreCase(namedID)) {
                            interactiveCount++;
                        }
                    }
                    break;
                case 1092:
                    for (int k = 0; k < iDisplayModel.getInteractiveData().size(); k++) {
                        String tempiID = (String) iDisplayModel.getInteractiveData().get(k);
                        String itemRef = ((InteractiveState) ixmlBase).getItemRef();
                        if (itemRef != null && itemRef.equalsIgnoreCase(tempiID)) {
                            interactiveCount--;
                        }
                    }
                    break;
                default:
                    /**
                     * Depending if the current InstructionBase element
                     * corresponds to the current popup 1. Set as the same type
                     *
                     */
                    if (ixmlBase instanceof ReferencedTerm) {
                        String currentTermPopup = currentItem.getItemInfoData().getAccessionNumber();
                        String itemSequenceNum = ((ReferencedTerm) ixmlBase).getItemRef();
                        if (itemSequenceNum != null) {
                            // The referenced term that belongs to the current item is always
                            // enabled. Other terms are enabled only inside an active focus range.
                            if (itemSequenceNum.equalsIgnoreCase(currentTermPopup)) {
                                ((ReferencedTerm) ixmlBase).setIsEnable(true);
                                ((ReferencedTerm) ixmlBase).setReferencedTerm(true);
                                ((ReferencedTerm) ixmlBase).setInteractive(interactiveCount > 0);
                            } else {
                                ((ReferencedTerm) ixmlBase).setIsEnable(focusCount > 0);
                                ((ReferencedTerm) ixmlBase).setReferencedTerm(true);
                                ((ReferencedTerm) ixmlBase).setInteractive(interactiveCount > 0);
                            }
                        }
                    } else if (ixmlBase instanceof TextData) {
                        ((TextData) ixmlBase).setIsEnable(focusCount > 0);
                        ((TextData) ixmlBase).setReferencedTerm(false);
                        ((TextData) ixmlBase).setInteractive(interactiveCount > 0);
                    } else if (ixmlBase instanceof HyperlinkData) {
                        LOG.info(" In ItemDataManager, instructionbase AV is instance of HyperLinkData");
                        LOG.info(" In ItemDataManager, bInFocus:" + focusCount);
                        LOG.info(" In ItemDataManager, bInteractive:" + interactiveCount);
                        ((HyperlinkData) ixmlBase).setIsEnable(focusCount > 0);
                        ((HyperlinkData) ixmlBase).setInteractive(interactiveCount > 0);
                    }
                    if (ixmlBase instanceof XmlInstructionBase) {
                        if (ixmlBase.getInstructData().size() != 0) {
                            updateFocusCounts(ixmlBase.getInstructData());
                        }
                    }
                    break;
            }
        }
    }

    public void setHandWritten(boolean handWritten) {
        this.handWritten = handWritten;
    }

    /**
     * Task data elements shouldn't appear on the screen. They are used to
     * represent review and plan operations. Therefore, we take out the task
     * data and instead put the boxes data here.
     *
     */
    public void stripTaskData(Vector<XmlInstructionBase> iVector) throws Exception {


        XmlInstructionBase currInfoBox = null;

        // Task data is collected first and removed from the vector; its boxes are then handed back
        // into the vector, so the task wrappers themselves never reach the screen.
        Vector tmpVec = new Vector();
        //strip out the vector of TaskData
        for (int i = 0; i < iVector.size(); i++) {
            if (iVector.get(i) instanceof TaskData) {
                TaskData tmpTaskData = (TaskData) iVector.get(i);
                tmpVec.add(tmpTaskData);
                iVector.remove(tmpTaskData);
                // After a removal the index is reset, so the scan goes on over the shifted vector
                // rather than skipping the element that moved into the freed slot.
                i = -1;
            }
        }

        //add all the information within taskdata to the current popup
        for (int i = 0; i < tmpVec.size(); i++) {
            TaskData tmpTaskData = (TaskData) tmpVec.get(i);
            for (int j = 0; j < tmpTaskData.getInstructData().size(); j++) {
                currInfoBox = tmpTaskData.getInstructData().get(j);
                currentItem.addTaskBox(iVector, (XmlInstructionBoxBase) currInfoBox);
            }
        }


    }

    /**
     * if the response type is speech and displays and reads the text at the
     * same time, we have to set the references to the leader's stimulus data
     */
    private void setSpeechStimulusReplacement() {
        XmlInstructionBase sPopup = currentItem.getSpeechCaptureData();

        if (sPopup != null) {
            // Only a set member with a loaded leader points its speech capture at the leader's
            // stimulus. In every other case the replacement is cleared, so nothing is left over
            // from an earlier item.
            if (leaderItem != null && currentItem.getItemInfoData().isSetMember()) {
                ((SpeechCaptureData) sPopup).setStimulusReplacement(leaderItem.getStimulusData(), ((SpeechCaptureData) sPopup).getStimulusReplacement());
            } else {
                ((SpeechCaptureData) sPopup).setStimulusReplacement(null, null);
            }
        }
    }

    /**
     * Builds the instruction set from an item stream that is not given by URL.
     *
     * @param xmlDataset the item stream
     * @param wellFormed indicates if the xml is wellformed
     * @return A vector with instructions to the renderer
     * @throws java.io.IOException
     * @throws javax.xml.parsers.ParserConfigurationException
     * @throws org.xml.sax.SAXParseException
     * @throws org.xml.sax.SAXException
     * @throws Exception
     */
    public Vector buildInstructionset(InputStream xmlDataset, boolean wellFormed) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception {
        return buildInstructionset(xmlDataset, null, wellFormed, false, null, null);

    }

    /**
     * builds the instruction set from the item.
     *
     * @param xmlDataset the item stimulus/question
     * @param relatedDataset not used
     * @return A vector with instructions to the renderer
     */
    public Vector buildInstructionset(InputStream xmlDataset, InputStream relatedDataset, boolean wellFormed, boolean isUrl, String prevMemId, String nextMemId) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception {

        //Save the validaton flag in Class
        this.wellFormed = wellFormed;

        // Interactive and part state is reset per build; otherwise member models and part data
        // from the previous item would be attached to this item's leader.
        interactiveModel = null;
        memResponseModel = null;
        setmemChoiceListModel = null;
        memZoneModel = null;
        memZoneLabelModel = null;
        partData = new Vector();

        ItemNode xmlDocTree = createTree(xmlDataset, dataResolver, wellFormed, false);

        //create the XML tree
        ItemNode relatedDocTree = null;

        //create the XML tree for the related stimulus dataset
        xmlDocTree.pushState();

        //if it is a discrete item and hence the getCurrentTag will return item_information
        if (xmlDocTree.setCurrentTag("item_information")) {
            xmlDocTree.setItemAttrib();

            ItemAttribute currentItemAttribute = xmlDocTree.getFirstAttribute();

            while (null != currentItemAttribute) {

                //related dataset found from Item_info stream look for the stimulus.
                if (currentItemAttribute.getTagType() == 2156) {

                    if (isUrl) {
                        String strDatasetPath = currentItemAttribute.getStringValue();
                        strDatasetPath = appendFmtExtension(strDatasetPath); //append fmt if not appended.

                        relatedDocTree = createTree(getInputStreamForUrl(strDatasetPath, dataResolver), dataResolver, wellFormed, false);
                        break; //There could be many item attribute here so if we get our associated dataset.													 
                    } else {
                        String strDatasetPath = currentItemAttribute.getStringValue();
                        strDatasetPath = appendFmtExtension(strDatasetPath); //append fmt if not appended.

                        relatedDocTree = createTree(getInputStream(strDatasetPath, dataResolver), dataResolver, wellFormed, false);
                        break; //There could be many item attribute here so if we get our associated dataset.

                    }
                }
                currentItemAttribute = xmlDocTree.getNextAttribute();
            }
        }

        xmlDocTree.popState();

        leaderItem = null;
        currentItem = new ItemBuilder(this);
        currentItem.build(xmlDocTree, relatedDocTree);   //xmlDocTree represents item top tree of parent for set member   
        currentItem.getItemInfoData();

        if (leaderItem != null) {
            leaderInfoModel = (ItemInfoModel) leaderItem.getItemInfoData().getInstructModel();
            leaderInfoModel.reset();
        }

        // The member's leader dataset is read before building, so a missing or unparsable leader
        // fails here, before any set logic runs.
        loadMemberStimulus(isUrl, prevMemId, nextMemId);

        buildSetMemberInstructions(isUrl, prevMemId, nextMemId);

        if ((null != leaderInfoModel) && (null != memberInfoModel)) {
            leaderInfoModel.getItemDisplayModel().setInteractiveModel(interactiveModel);
        }

        if (currentItem.getItemInfoData() != null) {

            if (getInfoModel() == null) {
                setCurrentInfoModel(currentItem.getItemInfoData());
            }

            if (currentItem.getItemInfoData().getResponseType() == 21) {
                setSpeechStimulusReplacement();
            }

            // Response type 34 keeps its task data in the instruction vector.
            if (currentItem.getItemInfoData().getResponseType() != 34) {
                stripTaskData(currentItem.getInstructions());
            }

        }

        // Focusing on the elements specified within the Item
        if (currentItem.getItemInfoData() != null) {
            getInfoModel().getItemDisplayModel().removeAllFocusIDs();
            processFocusInstructions(currentItem.getInstructions());
            // Both counters restart at zero before updateFocusCounts, which treats them as depths.
            focusCount = 0;
            interactiveCount = 0;

            updateFocusCounts(currentItem.getInstructions());
            updateReferencedTerms(currentItem);

        }

        //updating the ids of any rich text elements within the item
        ItemBuilder.prepareInstructions(currentItem.getInstructions());
        updateReviewData(currentItem.getInstructions());
        //Search for SceneStimilus inside box instruction and remove so
        //that it will only show up in the box pane.	
        removeSceneStimulus(currentItem.getInstructions());

        return currentItem.getInstructions();
    }

    /**
     * load member items if interactiveTable returns set members.
     *
     * @param isUrl boolean flag to specify whether dataset is an URL or not.
     * @param prevMemId The previous accession number
     * @param nextMemId The next accession number
     */
    private void buildSetMemberInstructions(boolean isUrl, String prevMemId, String nextMemId) throws SetLeaderDisplayException, Exception {


        // This routine handles three cases: a set leader, a set member (including
        // interactive-with-response and combined sets), and a discrete item. For an interactive
        // set member, the current item is replaced by the leader, which takes over the member's
        // response type, response class, score info and accession number, so the set is then shown
        // as one discrete item.
        if (currentItem.getItemInfoData().isSetLeader()) {
            leaderInfoModel = (ItemInfoModel) currentItem.getItemInfoData().getInstructModel();
            memberInfoModel = null;
            inheritSetLeader = true;
        }
        leaderInfoModel = null;
        boolean isInteractiveSet = false;
        boolean isInteractiveSet_setProcessed = false;
        String setMembersList = null;
        int setleaderMemberOrderNo = 0;
        InteractiveUtilXmlBuilder iutilbldr = new InteractiveUtilXmlBuilder();

        if (null != currentItem.getItemInfoData()) {
            inheritSetLeader = currentItem.getItemInfoData().isInheritSetLeader();
        }

        if (currentItem.getItemInfoData() != null) {

            LOG.info("   just log leadercheck-setLeaderContainsVideo just log");

            /* Check for Interactive in the tasks */
            if (iutilbldr.performCheckInteractiveInTaskData(currentItem)) {

                LOG.info("   This is InteractivewithR2 - checked in task");
                /* Save the flag to know the current Item is Interactive - else this is always set to false */
                currentItem.getItemInfoData().setbInteractive(true);

            }

            // The static keys are compared with equals below, so they must not be null. Being
            // static, they carry the last processed leader and member across all managers.
            ensureLastProcessedNotNull();

            //set leader
            if (currentItem.getItemInfoData().isSetLeader()) {
                leaderItem = currentItem;
                LOG.info("   just log leadercheck-setLeaderContainsVideo2 just log");

                leaderInfoModel = (ItemInfoModel) currentItem.getItemInfoData().getInstructModel();

                LOG.info("   leadercheck-CurrentItem - "
                        + leaderItem.getItemInfoData().getAccessionNumber()
                        + ", LastMemberProcessed static - "
                        + lastMemberProcessed + ", LastLeaderProcessed static - " + lastLeaderProcessed);

                /* Check for any Interactives in the Stimulus */
                boolean leaderInteractive = iutilbldr.checkIfContainsInteractivesInStimulus(leaderItem);
                if (leaderInteractive) {
                    LOG.info("   This is InteractivewithR2 - from Stimulus");
                }

                if (null != leaderItem && leaderItem.getItemInfoData() != null
                        && leaderItem.getItemInfoData().getSetMembersList() != null && leaderInteractive) {

                    LOG.info("   read all Members of this Set - InteractiveWithResponse Set - (Leader)");

                    setMembersList = leaderItem.getItemInfoData().getSetMembersList();

                    if (null != setMembersList) {

                        currentItem.getItemInfoData().setInteractiveMembersList(setMembersList);

                    }

                    if (!leaderItem.getItemInfoData().isbInteractive()) {
                        LOG.info("   this is fix for leader only display");
                        /* saving the flag to know the current Item is Interactive & to update display type for response launch */
                        leaderItem.getItemInfoData().setbInteractive(true);
                        leaderItem.getItemInfoData().setResponseType(31);
                        leaderItem.getItemInfoData().setResponseClass(3);
                    }

                    //throw error if not display behavior is leader only
                    LOG.info("   Validating the display behavior for leader type launch");
                    // An interactive-with-response leader is accepted only with display behaviour
                    // 305; anything else throws.
                    if (null != leaderItem && leaderItem.getItemInfoData().getDisplayBehaviour() != 305) {
                        throw new SetLeaderDisplayException("This is not a valid display behavior for interactive with response Set Leader launch");
                    }

                    // The keys are cleared after a leader launch, so the next member is treated as
                    // the first member of its set.
                    clearLastProcessed();

                } //set leader part end
                //set member path
            } else if (currentItem.getItemInfoData().isSetMember()) {

                //Re-confirming the Current Item
                ItemInfoData memberItem = currentItem.getItemInfoData();
                memberInfoModel = (ItemInfoModel) memberItem.getInstructModel();
                interactiveModel = memberInfoModel.getItemDisplayModel().getInteractiveModel();
                memResponseModel = memberInfoModel.getItemDisplayModel().getMemResponseModel();
                setmemChoiceListModel = memberInfoModel.getItemDisplayModel().getSetmemChoiceListModel();
                memZoneModel = memberInfoModel.getItemDisplayModel().getMemZoneModel();
                memZoneLabelModel = memberInfoModel.getItemDisplayModel().getMemZoneLabelModel();

                /* Pull the active ItemPart of Combined item - Task File of the current member*/
                Vector iVec = getInstructionset();

                // The part info of a "SelectInPassage" or "SelectInPassageMS" item part is
                // collected into partData in a fixed order: id, name, response type, response
                // class, timed. That list is then passed on to the leader.
                for (int index = 0; index < iVec.size(); index++) {
                    if (iVec.get(index) instanceof ItemPartData) {
                        if (((ItemPartData) iVec.get(index)).getPartName().equalsIgnoreCase("SelectInPassage")
                                || ((ItemPartData) iVec.get(index)).getPartName().equalsIgnoreCase("SelectInPassageMS")) {
                            partId = ((ItemPartData) iVec.get(index)).getPartID();
                            partName = ((ItemPartData) iVec.get(index)).getPartName();
                            partResponseType = ((ItemPartData) iVec.get(index)).getResponseType();
                            partResponseClass = ((ItemPartData) iVec.get(index)).getResponseClass();
                            partTimed = ((ItemPartData) iVec.get(index)).isItemTimed();
                            partData.add(partId);
                            partData.add(partName);
                            partData.add(partResponseType);
                            partData.add(partResponseClass);
                            partData.add(partTimed);
                        }
                    }
                }

                memberInfoModel.getItemDisplayModel().getFocusModel();

                //Get the leader details
                if (null != leaderItem) {
                    //the boolean (&&) is there for the item when navigating forward and backward
                    if ((prevInheritSetLeader != inheritSetLeader) || currentItem.getItemInfoData().getResponseType() != previousResponseType || currentItem.getItemInfoData().getResponseType() == 10 || currentItem.getItemInfoData().getResponseType() == 1) {
                        String strDatasetName = currentItem.getItemInfoData().getDatasetFileName();
                        leaderItem = new ItemBuilder(this);
                        leaderItem.setMemberResponseModel(memResponseModel);	//Interactive Response
                        leaderItem.setMemberChoiceListModel(setmemChoiceListModel);//Interactive Multiple-Choice javascript 
                        leaderItem.setMemberZoneModel(memZoneModel);//Interactive Multiple Response 
                        leaderItem.setMemberZoneLabelModel(memZoneLabelModel);//Interactive Multiple Response 
                        leaderItem.setPartData(partData); //Combined Item Specific Part detail
                        leaderItem.build(createTree(getInputStream(strDatasetName, dataResolver), dataResolver, wellFormed, false), null);
                    }

                    leaderInfoModel = (ItemInfoModel) leaderItem.getItemInfoData().getInstructModel();
                } else {
                    String strDatasetName = currentItem.getItemInfoData().getDatasetFileName();
                    leaderItem = new ItemBuilder(this);
                    leaderItem.setMemberResponseModel(memResponseModel);	//Interactive Response
                    leaderItem.setMemberChoiceListModel(setmemChoiceListModel);//Interactive Multiple-Choice javascript 
                    leaderItem.setMemberZoneModel(memZoneModel);//Interactive Multiple Response 
                    leaderItem.setMemberZoneLabelModel(memZoneLabelModel);//Interactive Multiple Response 
                    leaderItem.setPartData(partData); //Combined Item Specific Part detail

                    if (isUrl) {
                        leaderItem.build(createTree(getInputStreamForUrl(strDatasetName, dataResolver), dataResolver, wellFormed, false), null, partData);
                    } else {
                        leaderItem.build(createTree(getInputStream(strDatasetName, dataResolver), dataResolver, wellFormed, false), null, partData);
                    }

                    /*
                     * Check if the Leader is of Combined Set 
                     */
                    if (leaderItem != null && leaderItem.isCombinedSet()) {

                        //Set the Flag to identify this is a combined Set 
                        setIsCombined(true);
                        currentItem.getItemInfoData().setIsCombinedSet(true);
                        currentItem.getItemInfoData().setNoOfCSL(leaderItem.getCombinedSetMembers().size());

                        //re-route the codes if this is a combined Set 
                        buildSetLeaderMembers(isUrl, prevMemId, nextMemId);
                        
                        return;
                    }

                    isInteractiveSet = iutilbldr.checkIfContainsInteractivesInStimulus(leaderItem);
                    if (isInteractiveSet) {
                        LOG.info("   This is InteractivewithR2 - checked from Stimulus");
                    }
                    
                    if (!isInteractiveSet) {
                        LOG.info("   This is not InteractivewithR2 - checked from Stimulus");
                    }

                    LOG.info("   membercheck-lastLeaderProcessed-[" + lastLeaderProcessed + "], datasetName-["
                            + strDatasetName + "], lastMemberProcessed static -[" + lastMemberProcessed + "], currentAccessionNumber-["
                            + currentItem.getItemInfoData().getAccessionNumber() + "]");

                    // This is the first member seen for this leader: all members are loaded so
                    // that the leader gets this member's response type. A later member of the same
                    // set takes the "already processed" branch, which only looks up the response
                    // type again.
                    if (!lastLeaderProcessed.equals(strDatasetName)
                            && null != leaderItem && leaderItem.getItemInfoData() != null
                            && leaderItem.getItemInfoData().getSetMembersList() != null
                            && !lastMemberProcessed.equals(currentItem.getItemInfoData().getAccessionNumber())
                            && isInteractiveSet) {

                        isInteractiveSet_setProcessed = false;
                        LOG.info("   This is InteractivewithR Set - member - display the Leader");
                        lastLeaderProcessed = strDatasetName;
                        lastMemberProcessed = currentItem.getItemInfoData().getAccessionNumber();
                        isInteractiveSet = true;

                        /* Load members of this set from Leader for the current Member */
                        LOG.info("   read and build all members of this Set and update response type");
                        memberItems = loadMemberItems(leaderItem.getItemInfoData());
                        setMembersList = leaderItem.getItemInfoData().getSetMembersList();

                    } else if (isInteractiveSet) {

                        /* This is for a member of this Set that has already been processed.*/
                        setMembersList = leaderItem.getItemInfoData().getSetMembersList();

                        LOG.info("   -- Flag - This is InteractivewithR Set which is already Processed");
                        lastLeaderProcessed = strDatasetName;
                        lastMemberProcessed = currentItem.getItemInfoData().getAccessionNumber();
                        isInteractiveSet = true; //to make sure item type is same and member details are transposed  
                        isInteractiveSet_setProcessed = true;

                        updateResponseTypeFromMembers(leaderItem.getItemInfoData());

                    } else {

                        /* This is for Other Set, not Interactive-R */
                        LOG.info("   This is other Set");
                        lastLeaderProcessed = strDatasetName;
                        lastMemberProcessed = currentItem.getItemInfoData().getAccessionNumber();
                        isInteractiveSet = false;
                        isInteractiveSet_setProcessed = false;

                    }

                    leaderItem.getItemInfoData();
                    leaderInfoModel = (ItemInfoModel) memberItem.getInstructModel();
                }
                ItemInfoModel currentInfoModel = ((ItemInfoModel) currentItem.getItemInfoData().getInstructModel());
                leaderInfoModel = ((ItemInfoModel) leaderItem.getItemInfoData().getInstructModel());
                if (currentItem.getItemInfoData().isInheritSetLeader()) {
                    currentInfoModel.setOuterBoxModel(leaderInfoModel.getOuterBoxModel());
                    currentInfoModel.setEmphasisModel(leaderInfoModel.getEmphasisModel());
                } else {
                    leaderInfoModel.setOuterBoxModel(currentInfoModel.getOuterBoxModel());
                    leaderInfoModel.setEmphasisModel(currentInfoModel.getEmphasisModel());
                }
                currentItem.setLeader(leaderItem);


            } else {
                //No Leader

                leaderItem = null;
                clearLastProcessed();
                leaderInfoModel = null;
                previousResponseType = -1; // reset
                inheritSetLeader = false;
                prevInheritSetLeader = inheritSetLeader;

            }

            //Set the flag above ..
            if (isInteractiveSet) {


                LOG.info("   Validating the display behavior for member type call");
                //throw error if not display behavior is leader only
                if (null != leaderItem && leaderItem.getItemInfoData().getDisplayBehaviour() != 305) {
                    throw new SetLeaderDisplayException("This is not a valid display behavior for interactive with response Set Member launch");
                }

                LOG.info("   Transposing Member to set leader and making it act as a discrete item2");

                if (null != setMembersList) {
                    //find member no of current item to track correct delivery mode
                    setleaderMemberOrderNo = indexOfItem(setMembersList, currentItem.getItemInfoData().getAccessionNumber());
                    if (setleaderMemberOrderNo > 0) {
                        LOG.info("   MemberSeqNo " + setleaderMemberOrderNo);
                        leaderItem.getItemInfoData().setMemberSeqNo(setleaderMemberOrderNo + "");
                    }
                }

                int oldResponseType = currentItem.getItemInfoData().getResponseType();
                int oldResponseClass = currentItem.getItemInfoData().getResponseClass();

                leaderItem.getItemInfoData().setResponseType(currentItem.getItemInfoData().getResponseType());
                leaderItem.getItemInfoData().setResponseClass(currentItem.getItemInfoData().getResponseClass());

                LOG.info("  1 isScoredItem " + currentItem.getItemInfoData().isScoredItem() + " - " + currentItem.getItemInfoData().getAccessionNumber());
                LOG.info("  2 isScoredItem " + leaderItem.getItemInfoData().isScoredItem() + " - " + leaderItem.getItemInfoData().getAccessionNumber());

                leaderItem.getItemInfoData().setScoredItem(currentItem.getItemInfoData().isScoredItem());

                if (currentItem.getItemInfoData().getScoreInfo() != null) {
                    leaderItem.getItemInfoData().setScoreInfo(currentItem.getItemInfoData().getScoreInfo());
                }

                LOG.info("  3 new isScoredItem " + leaderItem.getItemInfoData().isScoredItem());
                leaderItem.getItemInfoData().setAccessionNumber(currentItem.getItemInfoData().getAccessionNumber());
                // From here on, the leader object is the current item; the leader state is then
                // cleared so that the item acts as a discrete item.
                currentItem = leaderItem;

                LOG.info("   Old ResponseType "
                        + oldResponseType
                        + ", ResponseClass "
                        + oldResponseClass
                        + " NEW ResponseType : "
                        + currentItem.getItemInfoData().getResponseType()
                        + " - ResponseClass : "
                        + currentItem.getItemInfoData().getResponseClass());

                if (null != setMembersList) {
                    currentItem.getItemInfoData().setInteractiveMembersList(setMembersList);
                }

                leaderItem = null;
                leaderInfoModel = null;
                previousResponseType = -1; // reset
                inheritSetLeader = false;
                prevInheritSetLeader = inheritSetLeader;
            }

            // An already processed set gets its delivery mode info tagged with a marker string,
            // which tells it apart from the first member's delivery.
            if (isInteractiveSet_setProcessed) {

                //update delivery mode Info
                boolean success = iutilbldr.findAndUpdateDeliverymodeinfoTo(currentItem, "ABCThisSetisAlreadyProcessed");
                if (!success) {
                    LOG.info("   Flag SameSetAnotherMember Update Success - [" + success + "]");
                }
            }

            prevInheritSetLeader = inheritSetLeader;
            previousResponseType = currentItem.getItemInfoData().getResponseType();

            currentItem.updateItemInfo(currentItem.getItemInfoData());
            if (currentItem.getItemInfoData().getResponseType() == 6) {
                currentItem.setHandWritten(handWritten);
            }

            if (null != leaderItem) {
                if (currentItem.getItemInfoData().isSetLeader() && currentItem.getItemInfoData().getDisplayBehaviour() == 303) {
                    throw new SetLeaderDisplayException(DISPLAY_BEHAVIOR_ERROR_MSG);
                } else if (memberInfoModel != null) {
                    memberInfoModel.setMaxLeaderOrderNumber(leaderInfoModel.getMaxEventOrderNumber());
                }
            }
        } else {
            //No Member Item	
            leaderItem = null;
            leaderInfoModel = null;
            previousResponseType = -1;
            inheritSetLeader = false;
            prevInheritSetLeader = inheritSetLeader;
        }

    }

    /**
     * Checks the Document for video content
     *
     * @return boolean signifies the Document has Video
     */
    private boolean hasVideoContent(Document dom) {
        InteractiveUtilXmlBuilder iutilbldr = new InteractiveUtilXmlBuilder();
        return iutilbldr.determineVideoContentFromStream(dom);
    }

    /**
     * Checks the Document for audio content
     *
     * @return boolean signifies the Document has Audio
     */
    private boolean hasAudioContent(Document dom) {
        InteractiveUtilXmlBuilder iutilbldr = new InteractiveUtilXmlBuilder();
        return iutilbldr.determineAudioContentFromStream(dom);
    }

    /**
     * load member items if interactiveTable returns leader pointing to a
     * Combined Set
     *
     * @param isUrl boolean flag to specify whether dataset is an URL or not.
     * @param prevMemId The previous accession number
     * @param nextMemId The next accession number
     */
    private void buildSetLeaderMembers(boolean isUrl, String prevMemId, String nextMemId) throws SetLeaderDisplayException, Exception {

        String datasetName = null;
        boolean isInteractiveSet = false;
        boolean isInteractiveSet_setProcessed = false;
        InteractiveUtilXmlBuilder iutilbldr = new InteractiveUtilXmlBuilder();
        InputStream is;
        int currleaderVector;

        // set after a leader was loaded, so that the next pass inserts the end of set stimulus
        boolean setStimuliLoaded = false;

        // The leader index counts down, and a leader load is followed by an "End of Set" passage.
        // Example with two leaders: index 2 loads leader 2; index 1 inserts the marker and is
        // bumped back to 1; index 1 then loads leader 1, and the loop ends. So a marker lies
        // between the leaders, but none follows the last one loaded.
        for (currleaderVector = leaderItem.getCombinedSetMembers().size(); currleaderVector > 0; currleaderVector--) {

            leaderInfoModel = null;
            isInteractiveSet_setProcessed = false;

            if (null != currentItem.getItemInfoData()) {

                /* There is no member Set for this combined Set */
                if (iutilbldr.performCheckInteractiveInTaskData(currentItem)) {
                    LOG.info("   This is InteractivewithR2 - checked in task");
                    /* Save the flag to know the current Item is Interactive - else this is always set to false */
                    currentItem.getItemInfoData().setbInteractive(true);
                }

                //static keys:
                ensureLastProcessedNotNull();

                //Re-confirming the Current Item
                ItemInfoData memberItem = currentItem.getItemInfoData();
                memberInfoModel = (ItemInfoModel) memberItem.getInstructModel();
                interactiveModel = memberInfoModel.getItemDisplayModel().getInteractiveModel();
                memResponseModel = memberInfoModel.getItemDisplayModel().getMemResponseModel();
                setmemChoiceListModel = memberInfoModel.getItemDisplayModel().getSetmemChoiceListModel();
                memZoneModel = memberInfoModel.getItemDisplayModel().getMemZoneModel();
                memZoneLabelModel = memberInfoModel.getItemDisplayModel().getMemZoneLabelModel();
                memberInfoModel.getItemDisplayModel().getFocusModel();

                //Get the leader details - Load all Leaders associated with this Set
                datasetName = leaderItem.getCombinedSetMembers().get(currleaderVector - 1) + ".CTL";

                //Add the Select Response model to Leader always
                leaderItem.setMemberResponseModel(memResponseModel);
                leaderItem.setMemberChoiceListModel(setmemChoiceListModel);
                leaderItem.setMemberZoneModel(memZoneModel);
                leaderItem.setMemberZoneLabelModel(memZoneLabelModel);

                /* Get the Tree and Stmuli for this leader CTL file */
                if (isUrl) {
                    leaderItem.build(createTree(getInputStreamForUrl(datasetName, dataResolver), dataResolver, wellFormed, false), null);
                    setStimuliLoaded = true;
                    isUrl = false;
                    stimulusReplaced = true;
                } else if (setStimuliLoaded) {

                    is = new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE item SYSTEM \"\"><set_leader><item_information cbt_format=\""
                            + cbtFormat + "\"  "
                            + "display_behavior=\"display_alone_and_with_members\" />"
                            + "<stimulus_reference><passage><prose style=\"1\">"
                            + "<passage_para>------ End of Set ------</passage_para>"
                            + "</prose></passage>"
                            + "</stimulus_reference></set_leader>").getBytes());

                    // This cancels the loop's decrement, so the same leader index is loaded on the
                    // next pass.
                    currleaderVector++;
                    leaderItem.build(createTree(is, dataResolver, wellFormed, false), null);
                    setStimuliLoaded = false;
                    if (stimulusReplaced) {
                        isUrl = true;
                    }
                } else {
                    leaderItem.build(createTree(getInputStream(datasetName, dataResolver), dataResolver, wellFormed, false), null);
                    setStimuliLoaded = true;
                }

                isInteractiveSet = iutilbldr.checkIfContainsInteractivesInStimulus(leaderItem);
                if (isInteractiveSet) {
                    LOG.info("   This is InteractivewithR2 - checked from Stimulus");
                }

                if (!isInteractiveSet) {
                    LOG.info("   This is not InteractivewithR2 - checked from Stimulus");
                }

                LOG.info("   membercheck-lastLeaderProcessed-[" + lastLeaderProcessed + "], datasetName-["
                        + datasetName + "], lastMemberProcessed static -[" + lastMemberProcessed + "], currentAccessionNumber-["
                        + currentItem.getItemInfoData().getAccessionNumber() + "]");

                if (isInteractiveSet) {

                    /* This is for a member of this Set that has already been processed.*/
                    LOG.info("   -- Flag - This is InteractivewithR Set which is already Processed");
                    lastLeaderProcessed = datasetName;
                    lastMemberProcessed = currentItem.getItemInfoData().getAccessionNumber();
                    isInteractiveSet_setProcessed = true;

                    updateResponseTypeFromMembers(leaderItem.getItemInfoData());

                } else {

                    /* This is for Other Set, not Interactive-R */
                    LOG.info("   This is other Set");
                    if (setStimuliLoaded) {
                        // While the flag is still set, the key is set to a fixed placeholder name
                        // instead of the dataset name.
                        lastLeaderProcessed = "XX111111.CTL";
                        lastMemberProcessed = currentItem.getItemInfoData().getAccessionNumber();
                    } else {
                        lastLeaderProcessed = datasetName;
                        lastMemberProcessed = currentItem.getItemInfoData().getAccessionNumber();
                    }

                }

                leaderItem.getItemInfoData();
                leaderInfoModel = (ItemInfoModel) memberItem.getInstructModel();

                ItemInfoModel currentInfoModel = ((ItemInfoModel) currentItem.getItemInfoData().getInstructModel());
                leaderInfoModel = ((ItemInfoModel) leaderItem.getItemInfoData().getInstructModel());

                // Every leader is applied to the same current item in turn, building up the
                // combined display.
                currentItem.setLeader(leaderItem);

                if (isInteractiveSet_setProcessed) {
                    //update delivery mode Info
                    boolean success = iutilbldr.findAndUpdateDeliverymodeinfoTo(currentItem, "ABCThisSetisAlreadyProcessed");
                    if (!success) {
                        LOG.info("   Flag SameSetAnotherMember Update Success - [" + success + "]");
                    }
                }
                prevInheritSetLeader = inheritSetLeader;
                previousResponseType = currentItem.getItemInfoData().getResponseType();

                currentItem.updateItemInfo(currentItem.getItemInfoData());
                if (currentItem.getItemInfoData().getResponseType() == 6) {
                    currentItem.setHandWritten(handWritten);
                }
            }
        }
        
        
        // After a combined set the leader state is cleared, so the next item never reuses these
        // leaders.
        leaderItem = null;
        leaderInfoModel = null;
        previousResponseType = -1;
        inheritSetLeader = false;
        prevInheritSetLeader = inheritSetLeader;
    }

    /**
     * sequence number is location on of an item on a list. not the index!
     */
    private int indexOfItem(String setMembersList, String itemToFind) {
        int foundAt;
        // Returns the 1-based position in a space-separated list, or -1 if the item is absent.
        // Example: "A B C" with "B" gives 2. Runs of spaces produce empty tokens that still count
        // as positions.
        String[] memberList = setMembersList.trim().split(" ");
        ArrayList strList = new ArrayList(Arrays.asList(memberList));
        Iterator it = strList.iterator();
        String item;
        boolean found = false;
        foundAt = 0;
        Integer count = null;
        while (it.hasNext() && !found) {
            item = (String) it.next();
            if (item.equals(itemToFind)) {
                found = true;
            }
            count = new Integer(1);
            foundAt += count.intValue();
        }
        if (!found) {
            foundAt = -1;
            LOG.info("   getIndexFromList. could not find item - [" + itemToFind + "] in [" + setMembersList + "]");
        }

        return foundAt;
    }

    /**
     * reset static keys -
     */
    private void clearLastProcessed() {
        // An empty string rather than null, so the equals checks in buildSetMemberInstructions
        // cannot throw.
        lastMemberProcessed = "";
        lastLeaderProcessed = "";
    }

    private void ensureLastProcessedNotNull() {

        if (lastLeaderProcessed == null) {
            lastLeaderProcessed = "";
        }

        if (lastMemberProcessed == null) {
            lastMemberProcessed = "";
        }
    }

    /**
     * reads and loads all Members of this Set and update response type
     *
     * @param leaderItemData - The item Information of the parent Set
     * @return Vector
     */
    private Vector<ItemBuilder> loadMemberItems(ItemInfoData leaderItemData) throws Exception {

        Vector<ItemBuilder> memberItemsVecIV = null;
        int tempmemResponseType = -1;

        if (leaderItemData != null) {

            // Loading every member parses each member's file through the resolver. The cost grows
            // with the size of the set, and a member that cannot be found aborts the whole build.
            memberItemsVecIV = getAllMembersInfo(leaderItemData.getSetMembersList());

            //get Member Response Type
            if (memberItemsVecIV != null) {
                tempmemResponseType = findMemberResponseType(memberItemsVecIV);
            }

            /* Update Response Type of the (Leader) to the Response type of the Current item */
            if (tempmemResponseType != -1) {
                leaderItemData.setResponseType(tempmemResponseType);
                leaderItemData.setbInteractive(true);
            }

        } else {

            LOG.info("   input itemInfoData vector is null. Returning... ");
        }

        return memberItemsVecIV;

    }

    /**
     * reads all Members of this Set and updates the response type
     *
     * @param leaderItemData - The item Information of the parent Set
     */
    private void updateResponseTypeFromMembers(ItemInfoData leaderItemData) throws Exception {

        Vector<ItemBuilder> memberItemsVec = null;
        int tempResponseType = -1;

        if (leaderItemData != null) {

            memberItemsVec = getAllMembersInfo(leaderItemData.getSetMembersList());

            //get Member Response Type
            if (memberItemsVec != null) {
                tempResponseType = findMemberResponseType(memberItemsVec);
            }

            /* Update Response Type of the current item */
            if (tempResponseType != -1) {
                leaderItemData.setResponseType(tempResponseType);
                leaderItemData.setbInteractive(true);
                LOG.info("   Updating itemInfoData ResponseType - " + tempResponseType);
            }

        } else {
            LOG.info("   input itemInfoData vector is null. Returning... ");
        }
    }

    /**
     * Returns the response type of the intended item in the vector
     *
     * @param itemDataVec
     * @return
     */
    private int findMemberResponseType(Vector<ItemBuilder> itemDataVec) {
        boolean match = false;
        int temp = -1;

        if (null != itemDataVec) {
            if (itemDataVec.size() > 0) {
                Enumeration iEnum = itemDataVec.elements();

                while (iEnum.hasMoreElements() && !match) {

                    ItemBuilder tempItem = (ItemBuilder) iEnum.nextElement();

                    if ((null != tempItem) && (tempItem.getItemInfoData() != null)) {

                        // The match is on the current item's accession number, compared exactly
                        // and with case, unlike the case-insensitive matches elsewhere.
                        if ((tempItem.getItemInfoData().getAccessionNumber()).equals(currentItem.getItemInfoData().getAccessionNumber())) {

                            temp = tempItem.getItemInfoData().getResponseType();
                            match = true;
                            LOG.info("  responsetype found [" + temp + "] of item " + tempItem.getItemInfoData().getAccessionNumber());
                            break;
                        }
                    }
                }
            }
        } else {
            LOG.info("   getMemberResponseType() - Vector is null - could not get MemberResponseType");
        }

        if ((temp == -1) && (null != itemDataVec)) {
            LOG.info("   getMemberResponseType() - could not find response type for item [" + currentItem.getItemInfoData().getAccessionNumber() + "] in vector of size [" + itemDataVec.size() + "]");
        }
        return temp;
    }

    /**
     * gets tree and stimulus for all members of a set
     *
     * @param setMemberList space separated list of set members.
     * @return
     */
    private Vector<ItemBuilder> getAllMembersInfo(String setMemberList) throws Exception {
        Vector<ItemBuilder> setItems = new Vector<ItemBuilder>();
        ItemBuilder memberItem;
        String datasetName = "";
        // Each token becomes "<token>.CTL". Example: "M1 M2" loads M1.CTL and M2.CTL, in list
        // order.
        StringTokenizer strValue = new StringTokenizer(setMemberList, " ");

        while (strValue.hasMoreTokens()) {
            datasetName = strValue.nextToken();
            datasetName += ".CTL";

            memberItem = new ItemBuilder(this);
            memberItem.setMemberResponseModel(memResponseModel);
            memberItem.setMemberChoiceListModel(setmemChoiceListModel);
            memberItem.setMemberZoneModel(memZoneModel);
            memberItem.setMemberZoneLabelModel(memZoneLabelModel);

            // The URL path is used only when useUrlForMembers is true, not according to how the
            // item itself was loaded.
            if (useUrlForMembers) {
                memberItem.build(createTree(getInputStreamForUrl(datasetName, dataResolver), dataResolver, wellFormed, false), null);
            } else {
                memberItem.build(createTree(getInputStream(datasetName, dataResolver), dataResolver, wellFormed, false), null);
            }
            setItems.add(memberItem);

        }
        if (setItems == null) {
            LOG.info("   getAllMembersInfo():set members info generated as null");
        }
        return setItems;
    }

    /**
     * Enforces that the stimulus related to the set be loaded before rendering
     * the member item.
     *
     */
    private void loadMemberStimulus(boolean isUrl, String prevMemId, String nextMemId) throws Exception {
        String datasetName;
        // this is a set member and it depends on a stimulus
        if (currentItem.getItemInfoData().isSetMember()) {
            memberInfoModel = (ItemInfoModel) currentItem.getItemInfoData().getInstructModel();

            if (leaderItem == null) {
                prevInheritSetLeader = inheritSetLeader;
                previousResponseType = currentItem.getItemInfoData().getResponseType();

                datasetName = currentItem.getItemInfoData().getDatasetFileName();

                if (isUrl) {
                    createTree(getInputStreamForUrl(datasetName, dataResolver), dataResolver, wellFormed, false);
                } else {
                    createTree(getInputStream(datasetName, dataResolver), dataResolver, wellFormed, false);
                }

                leaderItem = new ItemBuilder(this);
                leaderItem = null;
                leaderInfoModel = null;
            }
        }

    }

    /**
     * append file extension to the file name if not present already
     *
     * @param filePath String File name to be verified
     * @return
     */
    String appendFmtExtension(String filePath) {
        // Only the exact endings ".fmt" and ".FMT" are recognised. "x.Fmt" becomes "x.Fmt.fmt",
        // and "a.xml" becomes "a.xml.fmt".
        if (!(filePath.endsWith(".fmt") || filePath.endsWith(".FMT"))) {
            return filePath + ".fmt";
        } else {
            return filePath;
        }

    }

    /**
     * @return the user.dir system property
     */
    public String getDirectory() {
        String dir = System.getProperty("user.dir"); //gets the directory
        return dir;
    }

    /**
     * Sets the user.dir system property
     *
     * @param dir
     */
    public void setDirectory(String dir) {
        // This sets a property of the whole JVM, so it changes relative file resolution for
        // everything in the process, not only this manager.
        System.setProperty("user.dir", dir); //sets the directory
    }

    public boolean isWellFormed() {
        return wellFormed;
    }

    public DataResolver getDataResolver() {
        return dataResolver;
    }

    public void setWellFormed(boolean wFormed) {
        this.wellFormed = wFormed;
    }

    public ScoringData getScoringObject(InputStream scoreInputStream) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception {
        ItemNode xmlDocTree = createTree(scoreInputStream, dataResolver, wellFormed, false);

        ItemInfoData itemData = new ItemInfoData(xmlDocTree, this);

        return ItemBuilder.toScoringData(itemData.getScoreInfo());
    }

    /**
     * Returns the scoring data of the current item
     */
    public ScoringData getScoringObject() {
        return ItemBuilder.toScoringData(getItemInfoData().getScoreInfo());
    }

    /**
     * @return Scoring Object
     */
    public Scoring getScoring() {
        return getItemInfoData().getScoreInfo();
    }

    /**
     * Builds the itemInfo for the scenario where we only have the itemInfo
     *
     * @param cbtInStream - Discrete item fmt stream
     */
    public void getPartialIset(InputStream cbtInStream) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception {

        ItemNode xmlStreamTree = null;			//create the XML doc tree

        //reset the vector in the currentItem 
        if (currentItem == null) {
            currentItem = new ItemBuilder(this);
        }

        // filterTTS is true here, so TTS entities are not followed for the partial info.
        xmlStreamTree = createTree(cbtInStream, dataResolver, wellFormed, true);

        //pull the partial itemInfoData
        ItemInfoData iInfoData = new ItemInfoData(xmlStreamTree, this);

        //Updated the Current Item Info model
        currentItem.setItemInfoData(iInfoData);

        // Audio and video detection is best effort: a failure is only logged at debug level and
        // leaves both flags as they were.
        try {

            if (null != currentItem && currentItem.getItemInfoData() != null) {
                if (xmlStreamTree != null && xmlStreamTree.getDocument() != null) {
                    currentItem.getItemInfoData().setbContainsAudio(hasAudioContent(xmlStreamTree.getDocument()));
                    currentItem.getItemInfoData().setbContainsVideo(hasVideoContent(xmlStreamTree.getDocument()));

                    LOG.info(" ContainsAudio - "
                            + currentItem.getItemInfoData().isbContainsAudio() + ", ContainsVideo - " + currentItem.getItemInfoData().isbContainsVideo());
                }
            }
        } catch (Exception ex) {
            LOG.debug("Exception while parsing to check for audio video");
        }

    }

    /**
     * @return the name of the xmlFile
     */
    public String getXMLFileName() {
        return xmlParser.getXMLFileName();
    }

    /**
     * 
     * @param stimulusVector
     */
    public synchronized static void updateReviewData(Vector stimulusVector) {
        //moves the review data to the list of instruction data
        // for the review display.
        for (int i = 0; i < stimulusVector.size(); i++) {
            // Entries with task 1103 are moved to the review holder, and that holder is then added
            // at the end of the vector. When the holder is null, nothing is moved.
            if (((InstructionBase) stimulusVector.get(i)).getInstructionTask() == 1103) {
                if (InstructionConverter.getReviewData() != null) {
                    InstructionConverter.getReviewData().getInstructionData().add(stimulusVector.get(i));
                    stimulusVector.remove(i);
                    i--;
                }
            }
        }
        if (InstructionConverter.getReviewData() != null) {
            stimulusVector.add(InstructionConverter.getReviewData());
        }
    }

    /**
     * @return Response Type
     */
    public int getResponseType() {
        if (currentItem != null && currentItem.getItemInfoData() != null) {
            return currentItem.getItemInfoData().getResponseType();
        } else {
            return -1;
        }
    }

    public int getResponseClass() {
        if (currentItem != null && currentItem.getItemInfoData() != null) {
            return currentItem.getItemInfoData().getResponseClass();
        } else {
            return -1;
        }

    }

    /**
     * @return Item Paraphrase
     */
    public String getItemParaphrase() {
        if (currentItem != null && currentItem.getItemInfoData() != null) {
            return currentItem.getItemInfoData().getItemParaphrase();
        } else {
            return null;
        }

    }

    /**
     * Returns true if the display behavior is 304 or 302
     *
     *
     * @return boolean
     */
    public boolean isSetLeaderDisplayAlone() {
        if (currentItem != null && currentItem.getItemInfoData() != null) {

            return (currentItem.getItemInfoData().getDisplayBehaviour() == 304 || (currentItem.getItemInfoData().getDisplayBehaviour() == 302));

        } else {
            return false;
        }

    }

    /**
     * @return boolean flag signifies the Document has video
     */
    public boolean isContainsVideo() {
        if (currentItem != null && currentItem.getItemInfoData() != null) {
            return currentItem.getItemInfoData().isbContainsVideo();
        }
        return false;
    }

    /**
     * @return boolean flag signifies the Document has Audio
     */
    public boolean isContainsAudio() {
        if (currentItem != null && currentItem.getItemInfoData() != null) {
            return currentItem.getItemInfoData().isbContainsAudio();
        }
        return false;
    }

    public boolean isContainsMedia() {
        if (currentItem != null && currentItem.getItemInfoData() != null) {
            if (currentItem.getItemInfoData().isbContainsAudio() || currentItem.getItemInfoData().isbContainsVideo()) {
                return true;
            }
        }
        return false;
    }

    public boolean isScoredItem() {

        if (getItemInfoData() != null) {
            return getItemInfoData().isScoredItem();
        } else {
            return false;
        }
    }

    /**
     * @return
     */
    public char getPreviousCharacter() {
        return previousCharacter;
    }

    /**
     * @param c
     */
    public void setPreviousCharacter(char c) {
        previousCharacter = c;
    }

    /**
     * this goes through the focus elements and inserts elements within.
     *
     * @param iVec
     * @param currIndex
     * @return
     */
    private int insertFocusedInstructions(Vector iVec, XmlInstructionBase currentBaseObj, int currIndex, String focusID, int focusIDindex) {
        // focusIDindex above zero means a start tag with this id has been seen. Children are then
        // inserted one after another right after currIndex. Example: start, T1, T2, end inserted
        // at position 4 puts T1 at 5 and T2 at 6. Outside a range, the method recurses to find
        // start tags deeper in the tree.
        int tempIndex = currIndex;
        if (currentBaseObj == null) {
            return focusIDindex;
        }
        if (currentBaseObj.getInstructData() == null) {
            return focusIDindex;
        }
        //iterate through their instructData to look for focus elements
        for (int i = 0; i < currentBaseObj.getInstructData().size(); i++) {
            //print elements inserted between two AV's
            if (focusIDindex > 0) {
                if (currentBaseObj.getInstructData().get(i) instanceof FocusState) {
                    // Inside a range, focus tags of other ids are not copied.
                    if (!((FocusState) currentBaseObj.getInstructData().get(i)).getFocusID().equalsIgnoreCase(focusID)) {
                        continue;
                    }
                }
                tempIndex++;
                iVec.insertElementAt(currentBaseObj.getInstructData().get(i), tempIndex);
            }

            //new focus point
            if (currentBaseObj.getInstructData().get(i) instanceof FocusState) {
                FocusState fInstBase = (FocusState) currentBaseObj.getInstructData().get(i);
                if ((fInstBase.getFocusID().equalsIgnoreCase(focusID))
                        && (fInstBase.isStartFocus())) {
                    focusIDindex++;
                    focusCount++;
                    // The start tag replaces the entry at the insert position (at first the focus
                    // reference itself), so the range opens there.
                    iVec.set(tempIndex, currentBaseObj.getInstructData().get(i));
                    continue;
                } //end the focus tag
                else if ((fInstBase.getFocusID().equalsIgnoreCase(focusID))
                        && (fInstBase.isEndFocus())) {
                    focusCount--;
                    focusIDindex--;
                }
            }

            // this is for figuring out the positioning for focus instructions
            if (focusIDindex < 1) {
                focusCount = insertFocusedInstructions(iVec, currentBaseObj.getInstructData().get(i), tempIndex, focusID, focusIDindex);
            }
        }
        return focusIDindex;
    }

    /**
     * Moves scene stimuli found inside the stimulus reference of a stimulus to
     * the top level, right after that stimulus.
     *
     */
    public void removeSceneStimulus(Vector iIVect) {
        InstructionBase parent;
        InstructionBase stimulus;
        InstructionBase sceneStimulus;
        for (int x = 0; x < iIVect.size(); x++) {
            parent = ((InstructionBase) iIVect.get(x));
            if (parent.getInstructionTask() == 1006) {
                int insertAt = x + 1;
                for (int y = 0; y < parent.getInstructionData().size(); y++) {
                    stimulus = ((InstructionBase) parent.getInstructionData().get(y));
                    if (stimulus.getInstructionTask() == 1020) {
                        for (int z = 0; z < stimulus.getInstructionData().size(); z++) {
                            sceneStimulus = ((InstructionBase) stimulus.getInstructionData().get(z));
                            if (sceneStimulus.getInstructionTask() == 1006) {
                                // Inserting after its parent and the scene stimuli moved before it
                                // keeps their order, and the outer loop visits it on a later pass,
                                // so a nested scene inside it is moved as well.
                                iIVect.add(insertAt++, sceneStimulus);
                                stimulus.getInstructionData().remove(sceneStimulus);
                                z--;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @return
     */
    public Vector getLeaderEntities() {
        if (null != leaderItem) {
            return leaderItem.getEntities();
        } else {
            return null;
        }
    }

    /**
     * @return
     */
    public Vector getMemberEntities() {
        if (null != currentItem) {
            return currentItem.getEntities();
        } else {
            return null;
        }
    }

    /**
     * @return
     */
    public Vector getEntities() {
        Vector eVec = new Vector();

        // Member entities come first and leader entities after them.
        if (getMemberEntities() != null) {
            eVec.addAll(getMemberEntities());
        }

        if (getLeaderEntities() != null) {
            eVec.addAll(getLeaderEntities());
        }

        return eVec;
    }

    /**
     *
     * @param stimulusItem
     */
    public void setEntities(ItemNode stimulusItem) {
        currentItem.setEntities(stimulusItem);
    }

    /**
     *
     * @param isCombined
     */
    public void setIsCombined(boolean isCombined) {
        this.isCombined = isCombined;
    }

    public boolean getIsCombined() {
        return isCombined;
    }

    public static void setCSetFMT(String cSetFormat) {
        cbtFormat = cSetFormat;
    }

    /**
     * gets the scoring data of the item parts of a combined item.
     */
    public Vector<ScoringData> getScoringObjects() {

        Vector vec = new Vector();

        // Each part must carry score info, because the part name and id are written into it before
        // conversion.
        for (Object itemPart : currentItem.getItemParts()) {
            if (itemPart instanceof ItemPartData) {
                ItemPartData iPartData = (ItemPartData) itemPart;
                Scoring sData = iPartData.getScoreInfo();
                sData.setCompositeItemName(iPartData.getPartName());
                sData.setCompositepartId(iPartData.getPartID());

                vec.add(ItemBuilder.toScoringData(sData));
            }
        }
        return vec;
    }
}
