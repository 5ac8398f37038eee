/*
 * Builds the record of one test item from a parsed item XML tree and an optional format tree. The
 * record holds the item's accession number and set-leader links, its response class and type, the
 * response object, scoring, directions and display layout. The main constructor runs updateData,
 * which positions the tree on the item's root tag, reads its attributes in updateAttributes, and
 * then picks a response subclass in createResponse from the type those attributes set. updateData
 * then walks the child tags for the paraphrase and the directions. Scoring is created afterwards,
 * only for scored items, and refined by updateScoring from the same tree. Display getters read the
 * ItemInfoModel built from the format tree and fall back to fixed defaults whenever it or a nested
 * model is absent.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class provides all the information related to an item which the test
 * taker sees on the computer screen.
 */
public class ItemInfoData extends XmlInstructionBoxBase {

    /**
     * Built from the source's template only in the copy constructor; the parsing constructors
     * leave it unassigned.
     */
    private ItemTemplate              itemTemplate;
    /**
     * Response subclass chosen by createResponse from responseType; a fresh object keeps it null
     * when no case of that switch matches.
     */
    private Response                  responseObject;
    /**
     * Stays null for unscored items, and also after the three-argument constructor returns early
     * without a format tree, until the caller builds it.
     */
    private Scoring                   scoring;
    // Setleader accession number as defined in the ITEM_INFORMATION tag.
    private String                    setLeader;
    // Accession number of the item.
    private String                    accessionNumber;
    /**
     * Starts true and is replaced by the format model's inherit flag whenever a format tree is
     * present at construction.
     */
    private boolean                   inheritSetLeader = true;
    private String                    formatFileName;
    /**
     * Cleared by either of the two recognised values of the set-leader display attribute;
     * otherwise stays true.
     */
    private boolean                   canDisplaySetLeader = true;
    // Specifies that the item is intentionally NOT assigned a scoring area.
    private boolean                   unscoredItem;
    /**
     * Text of the first child of the paraphrase tag, as read by updateData in either branch.
     */
    private String                    itemParaphrase;
    /**
     * Set only for value tag type 2108, together with clearing canDisplaySetLeader.
     */
    private boolean                   toggleToSetLeader;
    /**
     * The three direction objects are built from child tags in updateData only when a format tree
     * is present.
     */
    private ItemTypeDirection         itemTypeDirection;
    private PostResponse              postResponse;
    private ResponseDirection         responseDirection;
    
    /**
     * Stays 0 until the response class attribute maps to one of 1, 2, 3, 4 or 8.
     */
    private int                       responseClass;

    /* Whether response capture is allowed at item level; null when the
     * attribute has no value. */
    private Boolean                   responseCaptureAllowedItemLevel;

    /**
     * The initial -1 means no recognised response type; createResponse then falls to its default
     * case and marks the item unscored.
     */
    private int                       responseType = -1;
    /**
     * Holds one of 300 to 305 once the display behaviour attribute matches; 0 otherwise.
     */
    private int                       displayBehavior;
    private String                    program;
    private String                    section;
    private String                    deliveryMode;
    private String                    itemName;
    /**
     * True for order and match items whose tree has no header_row tag.
     */
    private boolean                   orderItem;
    /**
     * True for complex-table items whose tree has a target_paragraph tag.
     */
    private boolean                   clozeItem;
    private String                    dtdVersion;
    private Dimension                 preferredPopupSize;
    /**
     * Taken from the response object's isTimed in createResponse; isItemTimed may also raise it
     * later.
     */
    private boolean                   itemTimed;
    
    /**
     * Assigned only from a non-empty attribute value.
     */
    private String                    browserVersion;
    
    // Value of the set members attribute of the item.
    private String                    setMembersList;
    
    /**
     * These interactive, sequence and media fields are set only through their setters; parsing
     * leaves them false or null.
     */
    private boolean 				  bInteractive;
    private String					  sInteractiveMembersList;
    private String 					  memberSeqNo;
    private boolean					  bContainsVideo;
    private boolean					  bContainsAudio;

    /* related to combined item sets */
    private boolean combinedSet;
    /**
     * Set only through setNoOfCSL.
     */
    private int noofCSL;

    // Generic error message used when none of the expected tags is found.
    public static final String MISSING_TAG_ERROR_MSG= "ITEM_INFO, GENERAL_INFORMATION, DIRECTION, HELP or MESSAGE Tag not found.";
    
    /**
     * Copy constructor. It passes the source's template, response, scoring and direction objects
     * to their types' copy constructors and assigns the strings and primitives listed. Fields not
     * named here, such as the unscored flag, set-members list, display behaviour or paraphrase,
     * start from their declared defaults in the new object.
     */
    public ItemInfoData(ItemInfoData src) throws Exception {
        super(src);
        this.itemTemplate = new ItemTemplate(src.itemTemplate);
        this.responseObject = new Response(src.responseObject);
        this.responseClass = src.responseClass;
        this.responseType = src.responseType;
        this.scoring = new Scoring(src.scoring);
        this.setLeader = src.setLeader;
        this.accessionNumber = src.accessionNumber;
        this.inheritSetLeader = src.inheritSetLeader;
        this.itemTypeDirection = new ItemTypeDirection(src.itemTypeDirection);
        this.postResponse = new PostResponse(src.postResponse);
        this.responseDirection = new ResponseDirection(src.responseDirection);
        this.dtdVersion = src.dtdVersion;
        this.itemTimed = src.itemTimed;
    }

    /**
     * Parses one item, and the order of steps matters. The format model is created and registered
     * before updateData runs. The set-member flag is pushed into the models only after updateData
     * has read the set leader and accession number. Scoring comes last because it needs the
     * response class, type and response object that updateData fills in. Without a format tree the
     * constructor returns right after updateData, so scoring is still null for the caller to
     * build.
     */
    public ItemInfoData(ItemNode inputTree, ItemNode formatTree,  ItemDataManager itemDataManager)
        throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception {
        super(itemDataManager);
        this.dtdVersion = inputTree.getDTDVersion();
        this.scoring = null;
        this.itemTimed = false;
        // The task code 1002 is handed to the base class as given.
        this.setInstructionTask(1002);
        
        // A format tree is loaded from the format file name through the data manager's resolver
        // only when none is passed, a name is known and a data manager exists.
        if(formatTree == null && this.getFormatFileName() != null && itemDataManager != null) {
            formatTree = ItemDataManager.createTree(ItemDataManager.getInputStream(
                this.getFormatFileName(), itemDataManager.getDataResolver()),
                itemDataManager.getDataResolver(), 
                itemDataManager.isWellFormed(), 
                false);
        }
        
        // With a format tree, the model's inherit flag replaces the default, and this object is
        // registered with the data manager before any parsing.
        if (formatTree != null) {
            this.setInstructModel(new ItemInfoModel(formatTree));
            this.inheritSetLeader = ((ItemInfoModel)this.getInstructModel()).isInherit();
            itemDataManager.setCurrentInfoModel(this);
        }
        updateData(inputTree, formatTree);
        
        // The two-argument constructor relies on this early return and creates scoring itself.
        if(formatTree == null){ return; }

        // isSetMember compares setLeader with accessionNumber, which updateAttributes has just
        // filled, so the flag is correct only here, after updateData. Each direction model is cast
        // to its own model type and gets the same flag. Example: set leader "S1" with accession
        // "S2" pushes true into every model present.
        if(this.getInstructModel() != null){ 
            ((ItemInfoModel)this.getInstructModel()).setIsSetMember(isSetMember());
            if(this.itemTypeDirection != null){
                ((ItemTypeDirectionModel)this.itemTypeDirection.getInstructModel()).setIsSetMember(isSetMember());
            }
            if(this.postResponse != null){
                ((PostResponseModel)this.postResponse.getInstructModel()).setIsSetMember(isSetMember());
            }
            if(this.responseDirection != null){
                ((ResponseDirectionModel)this.responseDirection.getInstructModel()).setIsSetMember(isSetMember());
            }
        }
        
        // Reset first, so an unscored item leaves this constructor with no scoring object.
        this.scoring = null;
        if(!unscoredItem){ 
            // Build a new scoring object only when the item is scored. 
            this.scoring = new Scoring(inputTree, getResponseClass(), 
                this.getResponseType(), this.responseObject, this.getAccessionNumber());
            // The required-response count computed by Scoring is copied into the response object
            // before updateScoring refines scoring from the tree.
            this.getResponseObject().setNumberReqResp(this.scoring.getNumberRequiredResp());
            updateScoring(inputTree);
        }
    }
    
    public void setInheritSetLeader(boolean inheritSetLeader) {
        this.inheritSetLeader = inheritSetLeader;
    }

    public boolean isInheritSetLeader() {
        return this.inheritSetLeader;
    }

    public Scoring getScoreInfo() {
        return this.scoring;
    }

    public void setScoreInfo(Scoring scoring) {
        this.scoring = scoring;
    }
    
    public String getAccessionNumber() {
        return this.accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }
    
    /**
     * Builds the item without a format tree. The delegated constructor returns straight after
     * updateData, so scoring is still null there; it is created here for scored items, after the
     * data manager's entities have been set from the same input tree.
     */
    public ItemInfoData(ItemNode inputTree, ItemDataManager itemDataManager)
            throws IOException, ParserConfigurationException, SAXParseException,
            SAXException, Exception {
        this(inputTree, null, itemDataManager);
        this.scoring = null;
        itemDataManager.setEntities(inputTree);
        if (!this.unscoredItem) {
            this.scoring = new Scoring(inputTree, getResponseClass(),
                    this.getResponseType(), this.responseObject, this.getAccessionNumber());
            updateScoring(inputTree);
        }
    }
    
    /**
     * Case-insensitive: with set leader "A10" and accession "a12" the item is a member; with no
     * set leader it is neither member nor leader.
     */
    public boolean isSetMember() {
        return (this.setLeader != null && !this.setLeader.equalsIgnoreCase(this.getAccessionNumber()));
    }
    
    /**
     * Example: set leader "A12" with accession "a12" gives true, since equalsIgnoreCase ignores
     * letter case.
     */
    public boolean isSetLeader(){
        return (this.setLeader != null && this.setLeader.equalsIgnoreCase(this.getAccessionNumber()));
    }
    
    /**
     * Positions the tree on the first root tag that setCurrentTag accepts; the && chain stops at
     * the first success, trying item_information first and combined_set last. The review and
     * unscored_item_information roots are accepted too, but they mark the item unscored. If
     * neither matches, MISSING_TAG_ERROR_MSG is thrown before any attribute is read.
     */
    public void updateData(ItemNode inputTree, ItemNode formatTree)
        throws IOException, Exception {
        // Cleared so that a set leader from an earlier call does not survive when the attribute is
        // absent from this tree.
        this.setLeader = null;
        if (!inputTree.setCurrentTag("item_information")
            && !inputTree.setCurrentTag("general_information")
            && !inputTree.setCurrentTag("direction")
            && !inputTree.setCurrentTag("message")
            && !inputTree.setCurrentTag("help")
            && !inputTree.setCurrentTag("combined_set")) {
            if(!inputTree.setCurrentTag("review")){
                if(!inputTree.setCurrentTag("unscored_item_information")){
                    throw new Exception(MISSING_TAG_ERROR_MSG);
                }else{
                    this.unscoredItem = true;
                }
            }else{
                this.unscoredItem = true;
            }
        }
        // Attributes must be read first, because createResponse switches on the response type and
        // class they set.
        updateAttributes(inputTree, formatTree);
        createResponse(inputTree,formatTree);

        // Without a format tree only the paraphrase is read; the directions are built only in the
        // other branch, which has a format tree to pass to them.
        if (formatTree == null) {
            // pushState and popState bracket the child walk, so the cursor is back on the root tag
            // when updateData returns.
            inputTree.pushState();
            boolean exists = inputTree.setToChild();
            while (exists) {
                switch (inputTree.getTagType()) {
                    // item paraphrase
                    case 2660:
                        inputTree.setToChild();
                        this.itemParaphrase = inputTree.getNodeValue();
                        break;
                    default:
                        break;
                }
                exists = inputTree.setToNext();
            }
            inputTree.popState();
        } else {
            inputTree.pushState();
            boolean exists = inputTree.setToChild();
            while (exists) {
                switch (inputTree.getTagType()) {
                    // item paraphrase
                    case 2660:
                        // The inner push and pop bring the cursor back from the paraphrase's child
                        // to the paraphrase tag itself, so setToNext at the end of the loop moves
                        // to the next sibling.
                        inputTree.pushState();
                        inputTree.setToChild();
                        this.itemParaphrase = inputTree.getNodeValue();
                        inputTree.popState();
                        break;
                    case 2124:
                        // A new post-response is built from this subtree every time the tag is
                        // met. An existing one whose isCBTDirection is true is put back, so a CBT
                        // direction already held wins over the one parsed here.
                        PostResponse cbtPostResponse = this.postResponse;
                        this.postResponse = new PostResponse(this, inputTree, formatTree);
                        if (cbtPostResponse != null &&
                            cbtPostResponse.isCBTDirection()) {
                            this.postResponse = cbtPostResponse;
                        }
                        break;
                    case 2379:
                        // Same keep-the-CBT-direction rule as for the post-response, applied to
                        // the response direction.
                        ResponseDirection cbtResponseDirection = 
                            this.responseDirection;
                        this.responseDirection = new ResponseDirection(this,
                            inputTree, formatTree);
                        if (cbtResponseDirection != null 
                            && cbtResponseDirection.isCBTDirection()) {
                            this.responseDirection = cbtResponseDirection;
                        }
                        break;
                    case 2378:
                        // Same rule again for the item type direction: the freshly parsed object
                        // is dropped if the previous one is a CBT direction.
                        ItemTypeDirection cbtITDirection = 
                            this.itemTypeDirection;
                        this.itemTypeDirection = new ItemTypeDirection(this,
                            inputTree, formatTree );
                        if (cbtITDirection != null 
                            && cbtITDirection.isCBTDirection()) {
                            this.itemTypeDirection = cbtITDirection;
                        }
                        break;
                    default:
                        break;
                }
                exists = inputTree.setToNext();
            }
            inputTree.popState();
        }
    }

    /**
     * Walks every attribute of the current tag once, dispatching on its tag type. An attribute
     * that appears twice is applied twice, so the last value wins, and unknown tag types are
     * ignored. Response class and type map the attribute's string through getNodeType, while
     * display behaviour and set-leader display compare the value's own tag type.
     */
    private void updateAttributes(ItemNode inputTree, ItemNode formatTree) 
            throws Exception {
        inputTree.setItemAttrib();
        ItemAttribute attribute =inputTree.getFirstAttribute();
        
        while (attribute != null) {
            switch (attribute.getTagType()) {
                case 2248:
                    setAccessionNumber(attribute.getStringValue());
                    break;
    			case 2744:
    			    // Only a non-empty value marks the browser version as found on the tree and
    			    // stores it; an empty value changes nothing.
    			    if (!attribute.getStringValue().equalsIgnoreCase("")) {
    					inputTree.setBrowserVersioFound(true);
    					setBrowserVersion (attribute.getStringValue());
    				}
    				break;
                // response class
                case 2253:
                    // Example: a value whose node type is 2388 gives class 1, the same as 2254. A
                    // value matching no case leaves the class as it was, which is 0 if it was
                    // never set.
                    switch(getNodeType(attribute.getStringValue())){
                        case 2252:
                            setResponseClass(3);
                            break;  
                        case 2254:
                        case 2388:
                            setResponseClass(1);
                            break;  
                        case 2255:
                        case 2389:
                            setResponseClass(2);
                            break;  
                        case 2867:
                            setResponseClass(8);
                            break;
                        case 2891:
                            setResponseClass(4);
                            break;
                    }
                    break;
                // response type
                case 2250:
                    // Several node types share a response type: 2251 and 2452 both give 1, and
                    // 2313 and 4072 both give 6. Node type 2867 gives type 34 here but class 8 in
                    // the class switch. An unrecognised value sets -1 explicitly, so it also
                    // overwrites an earlier recognised type.
                    switch(getNodeType(attribute.getStringValue())){
                        case 2251:
                            setResponseType(1);
                            break;
                        case 2444:
                            setResponseType(2);
                            break;
                        case 2449:
                            setResponseType(3);
                            break;
                        case 2319:
                            setResponseType(4);
                            break;
                        case 2452:
                            setResponseType(1);
                            break;
                        case 4026:
                            setResponseType(5);
                            break;
                        case 2113:
                            setResponseType(22);
                            break;
                        case 2126:
                            setResponseType(9);
                            break;
                        case 2313:
                        case 4072:
                            setResponseType(6);
                            break;
                        case 2306:
                            setResponseType(8);
                            break;
                        case 3450:
                            setResponseType(7);
                            break;
                        case 2788:
                            setResponseType(14);
                            break;
                        case 2318:
                            setResponseType(21);
                            break;
                        case 2125:
                            setResponseType(10);
                            break;
                        case 2670:
                            setResponseType(25);
                            break;
                        case 2856:
                            setResponseType(31);
                            break;
                        case 2858:
                            setResponseType(32);
                            break;
                        case 2865:
                            setResponseType(23);
                            break;
                        case 2866:
                            setResponseType(24);
                            break;   
                        case 2867:
                            setResponseType(34);
                            break;  
                        case 2868:
                            setResponseType(33);
                            break;
                        case 2869:
                            setResponseType(35);
                            break;   
                        case 2890:
                            setResponseType(36);
                            break;
                        case 2900:
                        	setResponseType(39);
                        	break;
                        case 2903:
                            setResponseType(42);
                            break;
                        default:
                            setResponseType(-1);
                            break;
                    }
                    break;
                // display behavior
                case 2322:   
                    // A value tag type outside the six cases leaves displayBehavior unchanged.
                    switch(attribute.getValueTagType()){
                        case 2106:
                            setDisplayBehavior(304);
                            break;
                        case 2323:
                            setDisplayBehavior(300);
                            break;
                        case 2324:
                            setDisplayBehavior(301);
                            break;
                        case 2325:
                            setDisplayBehavior(302);
                            break;
                        case 2326:
                            setDisplayBehavior(303);
                            break;
                        case 2857:
                            setDisplayBehavior(305);
                            break;
                    }
                    break;
                case 2141:
                	setSetMembersList(attribute.getStringValue());
                	break;
                case 2154:
                    // Stored exactly as given, with or without a .ctl suffix; getsetLeaderAccNum
                    // strips that suffix and getDatasetFileName adds it.
                    this.setLeader = attribute.getStringValue();
                    break;
                // set leader display
                case 2107:
                    // 2108 both hides the leader and requests toggling to it, 2109 only hides it,
                    // and any other value leaves both flags as they were.
                    switch(attribute.getValueTagType()){
                        case 2108:
                            this.canDisplaySetLeader= false;
                            this.toggleToSetLeader = true;
                            break;
                        case 2109:
                            this.canDisplaySetLeader= false;
                            break;
                    }
                    break;
                case 2156:
                    setFormatFileName(attribute.getStringValue());
                    break;
                case 2726:
                    // Only "yes" in any letter case gives TRUE; "no", an empty string or any other
                    // text gives FALSE, and a null string gives null.
                    if (attribute.getStringValue() == null) {
                        this.setBResponseCaptureAllowedItemLevel(null); 
                    } else {
                        boolean bValue = attribute.getStringValue().equalsIgnoreCase("yes") ? true : false; 
                        this.setBResponseCaptureAllowedItemLevel(bValue ? Boolean.TRUE : Boolean.FALSE);
                    }
                    break;
                case 2245:
                    setProgram(attribute.getStringValue());
                    break;
                case 2246:
                    setSection(attribute.getStringValue());
                    break;
                case 2205:
                    setDeliveryMode(attribute.getStringValue());
                    break;
                case 2247:
                    setItemName(attribute.getStringValue());
                    break;
            }
            attribute = inputTree.getNextAttribute();
        }
    }
    
    /**
     * Picks the Response subclass for responseType, passing the trees, type and class, and copies
     * that object's isTimed into itemTimed. Types 32, 33 and 34 do not touch itemTimed, so it
     * keeps its earlier value. A type with no case, including the -1 left by a missing or
     * unrecognised attribute, marks the item unscored and assigns no response object.
     */
    private void createResponse(ItemNode inputTree, ItemNode formatTree) throws Exception {
        switch(this.responseType){
            case 8:
                this.responseObject = 
                    new ZoneResponse(inputTree, formatTree, this.responseType,
                        this.responseClass, getItemDataManager());
                this.itemTimed = ((ZoneResponse)this.responseObject).isTimed();
                break;
            case 21:
                this.responseObject = 
                    new AudioResponse(inputTree, formatTree, this.responseType,
                    this.responseClass);
                this.itemTimed = ((AudioResponse)this.responseObject).isTimed();
                break;
            case 36:
                this.responseObject = 
                    new VideoResponse(inputTree,  formatTree, this.responseType,
                    this.responseClass);
                this.itemTimed = ((VideoResponse)this.responseObject).isTimed();
                break;
            case 1:
                this.responseObject = 
                    new MultiChoiceResponse(inputTree, formatTree, this.responseType, 
                    this.responseClass, getItemDataManager());
                this.itemTimed = ((MultiChoiceResponse)this.responseObject).isTimed();
                break;
            case 42:
                this.responseObject = 
                    new MultiChoiceResponse(inputTree, formatTree, this.responseType, 
                    this.responseClass, getItemDataManager());
                this.itemTimed = ((MultiChoiceResponse)this.responseObject).isTimed();
                break;
            case 25:
                this.responseObject = new Response(inputTree, this.responseType,
                        this.responseClass);
                this.itemTimed = this.responseObject.isTimed();
                break;
            case 2:
                this.responseObject = 
                    new ScaleResponse(inputTree, formatTree, this.responseType, 
                    this.responseClass, this.getItemDataManager());
                this.itemTimed = ((ScaleResponse)this.responseObject).isTimed();
                break;	
            case 4:
                this.responseObject = new TableGridResponse(inputTree, formatTree, 
                    this.responseType, this.responseClass);
                this.itemTimed = ((TableGridResponse)this.responseObject).isTimed();
                break;
            case 3:
                this.responseObject = 
                    new BarHistogramResponse(inputTree, formatTree, this.responseType, 
                    this.responseClass, this.getItemDataManager());
                this.itemTimed = ((BarHistogramResponse)this.responseObject).isTimed();
                break;
            case 5:
            	this.responseObject = new NumericResponse(inputTree, this.responseType, 
                    this.responseClass);
            	// Example: type 5 with class 2 builds the NumericResponse with type 5 and then
            	// stores 14, so getResponseType and the Scoring built afterwards see 14.
            	if(this.responseClass == 2){				//Numeric entry with response class 2 is handled as response type 14
            		this.responseType = 14;
            	}
                this.itemTimed = ((NumericResponse)this.responseObject).isTimed();
                break;
            case 14:
                this.responseObject = new NumericResponse(inputTree, this.responseType, 
                    this.responseClass);
                this.itemTimed = ((NumericResponse)this.responseObject).isTimed();
                break;
            case 7:
                this.responseObject = new FractionResponse(inputTree, this.responseType,
                this.responseClass);
                this.itemTimed = ((FractionResponse)this.responseObject).isTimed();
                break;
            case 6:
                this.responseObject =
                    new EssayResponse(inputTree, formatTree, this.responseType, this.responseClass);  
                this.itemTimed = ((EssayResponse)this.responseObject).isTimed();
                break;	
            case 9:
                this.responseObject = new OrderMatchResponse(inputTree,
                                                             formatTree,
                                                             this.responseType,
                                                             this.
                                                             responseClass);
                // The header_row lookahead is wrapped in push and pop so the search does not leave
                // the cursor moved. Example: an order/match tree without header_row is flagged as
                // an order item, and one with it is not.
                inputTree.pushState();
                if (!inputTree.setCurrentTag("header_row")) {
                    this.orderItem = true;
                }
                inputTree.popState();
                this.itemTimed = ((OrderMatchResponse)this.responseObject).isTimed();
                break;
            case 35:
                this.responseObject = new MatchResponse(inputTree, formatTree, this.responseType,
                        this.responseClass);
                // Same header_row lookahead as for type 9, applied to match responses.
                inputTree.pushState();
                if(!inputTree.setCurrentTag("header_row")){
                    this.orderItem = true;
                }
                inputTree.popState();
                this.itemTimed = ((MatchResponse)this.responseObject).isTimed();
                break;
            case 22:
                this.responseObject = new ComplexTableResponse(inputTree, formatTree, this.responseType,
                        this.responseClass);
                // Lookahead for target_paragraph, restored afterwards; finding it flags a cloze
                // item.
                inputTree.pushState();
                if(inputTree.setCurrentTag("target_paragraph")){ 
                    clozeItem = true;
                }
                inputTree.popState();
                this.itemTimed = ((ComplexTableResponse)this.responseObject).isTimed();
                break;
            case 23:
                this.responseObject = new FillinBlankResponse(inputTree, 
                    this.responseType, this.responseClass);
                this.itemTimed = ((FillinBlankResponse)this.responseObject).isTimed();
                break;
            case 24:
                this.responseObject = new FillinBlankResponse(inputTree, 
                    this.responseType, this.responseClass);
                this.itemTimed = ((FillinBlankResponse)this.responseObject).isTimed();
                break;
            case 31:
            // Types 31 and 39 share the same string response class; the stored type tells them
            // apart.
            case 39:
                this.responseObject = new GenericStringResponse(inputTree, 
                    formatTree, this.responseType, this.responseClass, 
                    this.getItemDataManager());
                this.itemTimed = ((GenericStringResponse)this.responseObject).isTimed();
                break;
            case 32:
                this.responseObject = new GenericStringResponse(inputTree, 
                    formatTree, this.responseType, this.responseClass, 
                    this.getItemDataManager());
                // This overrides an unscored flag set by updateData for review or
                // unscored_item_information roots, so a type 32 item is treated as scored and gets
                // a Scoring object.
                unscoredItem = false; //item is scored
                break;
            case 33:
                // Types 33 and 34 build the same composite response; only the stored type differs.
                this.responseObject = new CompositeResponse(inputTree,
                this.responseType, this.responseClass);

                break;
            case 34:
                this.responseObject = new CompositeResponse(inputTree,
                this.responseType, this.responseClass);
                break;
            case 10:
                this.responseObject = 
                    new InsertTextResponse(this, inputTree, formatTree, 
                    this.responseType, this.responseClass);
                this.itemTimed = ((InsertTextResponse)this.responseObject).isTimed();
                break;
            // Reached, for example, when responseType is still -1.
            default:
                this.unscoredItem = true;
        }
        
    }
    
    public int getResponseClass() {
        return this.responseClass;
    }

    public void setResponseClass(int responseClass) {
        this.responseClass = responseClass;
    }
    
    public Boolean isResponseCaptureAllowedItemLevel() {
        return this.responseCaptureAllowedItemLevel;
    }

    public void setBResponseCaptureAllowedItemLevel(Boolean responseCaptureAllowedItemLevel) {
        this.responseCaptureAllowedItemLevel = responseCaptureAllowedItemLevel;
    }
    
    public int getResponseType() {
        return this.responseType;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }
    
    public void setProgram(String program) {
        this.program = program;
    }
    
    public String getProgram(){
    	return this.program;
    }
    
    public void setSection(String section) {
        this.section = section;
    }
    
    public String getSection(){
    	return this.section;
    }
    
    public void setDeliveryMode(String deliveryMode) {
        this.deliveryMode = deliveryMode;
    }
    
    public String getDeliveryMode(){
    	return this.deliveryMode;
    }
    
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
    
    public String getItemName(){
    	return this.itemName;
    }
    
    public void setDisplayBehavior(int displayBehavior) {
        this.displayBehavior = displayBehavior;
    }
    
    public int getDisplayBehaviour(){
    	return this.displayBehavior;
    }

    /**
     * The model's font is used only when both the ItemInfoModel and its display model exist.
     */
    @Override
    public ItemFont getItemFont(){
       // Without a format tree there is no model, so the default font is returned.
       if(this.getInstructModel() != null && ((ItemInfoModel)this.getInstructModel()).getItemDisplayModel() != null){
           return ((ItemInfoModel)this.getInstructModel()).getItemDisplayModel().getItemFont();
       }else{
           return XmlInstructionBoxBase.DEFAULT_ITEM_FONT;
       }
    }
    
    /**
     * Left and top percentages fall back to 0 when the format model or its display model is
     * missing.
     */
    public int getLeftPercentage() {
        if(this.getInstructModel() != null){ 
            ItemDisplayModel itemDisplayModel =
                ((ItemInfoModel)this.getInstructModel()).getItemDisplayModel();
            if(itemDisplayModel != null) {
                return itemDisplayModel.getLeftPercentage();
            }
        }
        return 0;
    }

    public int getTopPercentage() {
    if(this.getInstructModel() != null){ 
            ItemDisplayModel itemDisplayModel =
                ((ItemInfoModel)this.getInstructModel()).getItemDisplayModel();
            if(itemDisplayModel != null) {
                return itemDisplayModel.getTopPercentage();
            }
        }
        return 0;
    }
    
    /**
     * 12001 is returned as the pane template when no model or display model exists.
     */
    public int getPaneTemplate(){
        if(this.getInstructModel() != null){ 
            ItemDisplayModel itemDisplayModel = ((ItemInfoModel)this.getInstructModel()).getItemDisplayModel();
            if(itemDisplayModel != null) {
                return itemDisplayModel.getPaneTemplate();
            }
        }
        return 12001;
    }

    public int getPaneSpaceWidth(){
		if(this.getInstructModel() != null){ 
            ItemDisplayModel itemDisplayModel = ((ItemInfoModel)this.getInstructModel()).getItemDisplayModel();
            if(itemDisplayModel != null) {
                return itemDisplayModel.getPaneSpaceWidth();
            }
        }
        return 0;
    }

    /**
     * Without a format model the item reports 0 panes.
     */
    public int getNumberofPanes() {
    if(this.getInstructModel() != null){ 
        return ((ItemInfoModel)this.getInstructModel()).getNumberofPanes();
    }
    return 0;
    }

    /**
     * Looks up the pane by index, then takes its box colour, then the item display colour. The
     * display fallback is tried only when the pane model exists, so an unknown pane index gives
     * DEFAULT_FORE_COLOR even if the display model has a colour.
     */
    @Override
    public Color getForeColor(int paneIndex) {
        if(this.getInstructModel() != null){ 
            PaneModel paneModel =
                ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null){
                if(paneModel.getBoxModel() != null && paneModel.getBoxModel().getForeColor() != null) {
                    return paneModel.getBoxModel().getForeColor();
                } else {
                    ItemDisplayModel itemDisplayModel = ((ItemInfoModel)this.getInstructModel()).getItemDisplayModel();
                    if(itemDisplayModel != null && itemDisplayModel.getForeColor() != null) {
                        return itemDisplayModel.getForeColor();
                    }
                }
            }
        }
        return XmlInstructionBoxBase.DEFAULT_FORE_COLOR;
    }

    /**
     * Unlike getForeColor, this falls back to the display model's back colour even when the pane
     * model is missing, provided the info model exists.
     */
    @Override
    public Color getBackColor(int paneIndex) {
        if(this.getInstructModel() != null){ 
            PaneModel paneModel =
                ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getBoxModel() != null && paneModel.getBoxModel().getBackColor() != null) {
                return paneModel.getBoxModel().getBackColor();
            } else {
                ItemDisplayModel itemDisplayModel = ((ItemInfoModel)this.getInstructModel()).getItemDisplayModel();
                if(itemDisplayModel != null && itemDisplayModel.getBackColor() != null) {
                    return itemDisplayModel.getBackColor();
                }
            }
        }
        return XmlInstructionBoxBase.DEFAULT_BACK_COLOR;
    }

    /**
     * Fonts follow the same order: pane box font, then the display model's font, then
     * DEFAULT_ITEM_FONT when there is no info model or display model.
     */
    @Override
    public ItemFont getItemFont(int paneIndex) {
        if(this.getInstructModel() != null){ 
            PaneModel paneModel =
                ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getBoxModel() != null && paneModel.getBoxModel().getItemFont() != null) {
                return paneModel.getBoxModel().getItemFont();
            } else {
                ItemDisplayModel itemDisplayModel = ((ItemInfoModel)this.getInstructModel()).getItemDisplayModel();
                if(itemDisplayModel != null) {
                    return itemDisplayModel.getItemFont();
                }
            }
        }
        return XmlInstructionBoxBase.DEFAULT_ITEM_FONT;
    }
    
    /**
     * 6002 is returned when the model or the pane is missing.
     */
    public int getVerticalAlignmentType(int paneIndex){
        if(this.getInstructModel() != null){ 
            PaneModel paneModel =
                ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null) {
                return paneModel.getVerticalAlignmentType();
            }
        }
        return 6002;
    }

    /**
     * 6001 is returned when the pane, its box model or its horizontal alignment is missing.
     */
    public int getHorizontalAlignmentType(int paneIndex){
        if(this.getInstructModel() != null) {
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getBoxModel() != null) {
                HorizontalAlignment alignmentModel = paneModel.getBoxModel().getHorizontalAlignment();
                if(alignmentModel != null) {
                    return alignmentModel.getAlignmentType();
                }
            }
        }
        return 6001;
    }

    /**
     * Bottom and top spacing come from the pane box's vertical alignment and default to 0.
     */
    public int getBottomSpacing(int paneIndex){
        if(this.getInstructModel() != null) {
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getBoxModel() != null) {
                VerticalAlignment alignmentModel = paneModel.getBoxModel().getVerticalAlignment();
                if(alignmentModel != null) {
                    return alignmentModel.getBottomSpacing();
                }
            }
        }
        return 0;
    }


    public int getTopSpacing(int paneIndex){
        if(this.getInstructModel() != null) {
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getBoxModel() != null) {
                VerticalAlignment alignmentModel = paneModel.getBoxModel().getVerticalAlignment();
                if(alignmentModel != null) {
                    return alignmentModel.getTopSpacing();
                }
            }
        }
        return 0;
    }

    /**
     * Null without a format model; every outer-box getter below checks for that and for a missing
     * outer space model before reading.
     */
    public OuterBoxModel getOuterBoxModel(){
        if(this.getInstructModel() != null) { 
            return ((ItemInfoModel)this.getInstructModel()).getOuterBoxModel();
        }
        return null;
    }

    /**
     * Defaults are point spacing true and line spacing false, so without a model outer spacing is
     * treated as point spacing.
     */
    @Override
    public boolean isOuterPointSpacing(){
        if(getOuterBoxModel() != null && getOuterBoxModel().getOuterSpaceModel() != null ) {
            return getOuterBoxModel().getOuterSpaceModel().isPointSpacing();
        }
        return true;
    }

    @Override
    public boolean isOuterLineSpacing(){
        if(getOuterBoxModel() != null && getOuterBoxModel().getOuterSpaceModel() != null ) {
            return getOuterBoxModel().getOuterSpaceModel().isVerticalLineSpacing();
        }
        return false;
    }

    @Override
    public float getLeftMarginPoints(){
        if(getOuterBoxModel() != null && getOuterBoxModel().getOuterSpaceModel() != null ) {
            return getOuterBoxModel().getOuterSpaceModel().getLeftPoints();
        }
        return 0.0f;
    }

    @Override
    public float getRightMarginPoints(){
        if(getOuterBoxModel() != null && getOuterBoxModel().getOuterSpaceModel() != null ) {
            return getOuterBoxModel().getOuterSpaceModel().getRightPoints();
        }
        return 0.0f;
    }

    /**
     * With line spacing the top value is returned as a float number of lines. Otherwise
     * getOuterBoxTopSpacing truncates the same value to an int, so 2.7 becomes 2.0.
     */
    @Override
    public float getOuterTopSpacing(){
        if(this.isOuterLineSpacing()){
            return getTopLines();
        }
        return getOuterBoxTopSpacing();
    }

    /**
     * Same choice for the bottom: a float line value, or the truncated int spacing.
     */
    @Override
    public float getOuterBottomSpacing(){
        if(this.isOuterLineSpacing()){
            return getBottomLineSpacing();
        }
        return getOuterBoxBottomSpacing();
    }

    public int getOuterBoxTopSpacing(){
        if(getOuterBoxModel() != null && getOuterBoxModel().getOuterSpaceModel() != null ) {
            return (int) getOuterBoxModel().getOuterSpaceModel().getTopSpacing();
        }
        return 0;
    }

    public int getOuterBoxBottomSpacing(){
        if(getOuterBoxModel() != null && getOuterBoxModel().getOuterSpaceModel() != null ) {
            return (int) getOuterBoxModel().getOuterSpaceModel().getBottomSpacing();
        }
        return 0;
    }

    public float getTopLines(){
        if(getOuterBoxModel() != null && getOuterBoxModel().getOuterSpaceModel() != null ) {
            return getOuterBoxModel().getOuterSpaceModel().getTopSpacing();
        }
        return 0.0f;
    }

    public float getBottomLineSpacing(){
        if(getOuterBoxModel() != null && getOuterBoxModel().getOuterSpaceModel() != null ) {
            return getOuterBoxModel().getOuterSpaceModel().getBottomSpacing();
        }
        return 0.0f;
    }

    /**
     * White is the fallback when there is no outer box or it has no back colour.
     */
    @Override
    public Color getBackColor(){
        if(getOuterBoxModel() != null && getOuterBoxModel().getBackColor() != null ) {
            return getOuterBoxModel().getBackColor();
        }
        return Color.white;
    }

    /**
     * Without an outer box border, colour falls back to white, width to 0 and type to 15001.
     */
    @Override
    public Color getBorderColor(){
        if(getOuterBoxModel() != null && getOuterBoxModel().getBoxBorder() != null 
        && getOuterBoxModel().getBoxBorder().getColor() != null ) {
            return getOuterBoxModel().getBoxBorder().getColor();
        }
        return Color.white;
    }

    @Override
    public int getBorderWidth(){
        if(getOuterBoxModel() != null && getOuterBoxModel().getBoxBorder() != null ) {
            return getOuterBoxModel().getBoxBorder().getWidth();
        }
        return 0;
    }

    @Override
    public int getBorderType(){
        if(getOuterBoxModel() != null && getOuterBoxModel().getBoxBorder() != null ) {
            return getOuterBoxModel().getBoxBorder().getBorderType();
        }
        return 15001;
    }

    /**
     * The status bar and status visibility flags are false whenever the model or the pane is
     * missing.
     */
    public boolean isStatusBar(int paneIndex) {
        if(this.getInstructModel() != null){ 
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null){
                return paneModel.isStatusBar();
            }
        }
        return false;
    }
    
    public boolean isStatusMessageVisible(int paneIndex) {
    if(this.getInstructModel() != null){ 
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null){
                return paneModel.isStatusMessageVisible();
            }
        }
        return false;
    }
    
    public boolean isScrollStatusVisible(int paneIndex) {
    if(this.getInstructModel() != null){ 
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null){
                return paneModel.isScrollStatusVisible();
            }
        }
        return false;
    }
    
    /**
     * Pane margins and inner spacing come from the pane box's margin model and default to 0.
     */
    public float getLeftMarginPoints(int paneIndex){
        if(this.getInstructModel() != null) {
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getBoxModel() != null && paneModel.getBoxModel().getMarginModel() != null) {
                return paneModel.getBoxModel().getMarginModel().getLeftPoints();
            }
        }
        return 0.0f;
    }

    public float getRightMarginPoints(int paneIndex){
        if(this.getInstructModel() != null) {
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getBoxModel() != null && paneModel.getBoxModel().getMarginModel() != null) {
                return paneModel.getBoxModel().getMarginModel().getRightPoints();
            }
        }
        return 0.0f;
    }

    public float getInnerBottomSpacing(int paneIndex){
        if(this.getInstructModel() != null) {
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getBoxModel() != null && paneModel.getBoxModel().getMarginModel() != null) {
                return paneModel.getBoxModel().getMarginModel().getBottomSpacing();
            }
        }
        return 0.0f;
    }


    public float getInnerTopSpacing(int paneIndex){
        if(this.getInstructModel() != null) {
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getBoxModel() != null && paneModel.getBoxModel().getMarginModel() != null) {
                return paneModel.getBoxModel().getMarginModel().getTopSpacing();
            }
        }
        return 0.0f;
    }
    
    public Response getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(Response responseObject) {
        this.responseObject = responseObject;
    }
    
    /**
     * Reads the pane model's own border rather than its box model. Colour falls back to
     * DEFAULT_BACK_COLOR, width to 1 (the outer-box width defaults to 0) and type to 15001.
     */
    public Color getBorderColor(int paneIndex) {
        if(this.getInstructModel() != null){ 
            PaneModel paneModel =
                ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getBorder() != null) {
                return paneModel.getBorder().getColor();
            }
        }
        return XmlInstructionBoxBase.DEFAULT_BACK_COLOR;
    }
    
    public int getBorderWidth(int paneIndex) {
        if(this.getInstructModel() != null){ 
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getBorder() != null) {
                return paneModel.getBorder().getWidth();
            }
        }
        return 1;
    }
    
    public int getBorderType(int paneIndex) {
        if(this.getInstructModel() != null){ 
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getBorder() != null) {
                return paneModel.getBorder().getBorderType();
            }
        }
        return 15001;
    }
    
    /**
     * Returns true in every case.
     */
    public boolean isIncluded() {
        return true;
    }
    
    /**
     * Example: "S100.ctl" or "S100.CTL" gives "S100", while "S100.Ctl" is returned unchanged
     * because only those two spellings are matched; null when there is no set leader.
     */
    public String getsetLeaderAccNum(){
    	if(this.setLeader == null){
    		return null;
    	}else if(this.setLeader.endsWith(".ctl") || this.setLeader.endsWith(".CTL")){
    		return this.setLeader.substring(0, this.setLeader.length() - 4);
    	}else{
    		return this.setLeader;
    	}
    }
    
    /**
     * Example: "S100" gives "S100.CTL", and "S100.ctl" is returned as is. setLeader is
     * dereferenced directly, so callers need a set leader, as when isSetMember or isSetLeader is
     * true.
     */
    public String getDatasetFileName() {
        if(this.setLeader.endsWith(".ctl") || this.setLeader.endsWith(".CTL")) {
            return this.setLeader;
        } else {
            return this.setLeader + ".CTL";
        }
    }
    
    /**
     * 0 when the model or the pane is missing.
     */
    public float getInnerComponentSpacing(int paneIndex){
        if(this.getInstructModel() != null) {
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null) {
                return paneModel.getInnerComponentSpacing();
            }
        }
        return 0.0f;
    }

    /**
     * True only when the inner spacing type equals 101; isInnerPointSpacing checks 100, so without
     * inner spacing both are false.
     */
    public boolean isInnerLineSpacing(int paneIndex){
        if(this.getInstructModel() != null) {
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getInnerSpacing() != null) {
                return (paneModel.getInnerSpacing().getVerticalSpacingType() == 101);
            }
        }
        return false;
    }

    public boolean isInnerPointSpacing(int paneIndex){
        if(this.getInstructModel() != null) {
            PaneModel paneModel = ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null && paneModel.getInnerSpacing() != null) {
                return (paneModel.getInnerSpacing().getVerticalSpacingType() == 100);
            }
        }
        return false;
    }
    
    /**
     * Reads the same pane value as getVerticalAlignmentType, but the default is 8003 instead of
     * 6002.
     */
    public int getComponentVerticalAlignmentType(int paneIndex){
        if(this.getInstructModel() != null){ 
            PaneModel paneModel =
                ((ItemInfoModel)this.getInstructModel()).getPaneModel(paneIndex);
            if(paneModel != null) {
                return paneModel.getVerticalAlignmentType();
            }
        }
        return 8003;
    }
    
    /**
     * Panes are numbered from 1: loop index 0 to n-1 looks up index+1. Example: 3 panes give "Pane
     * 1" to "Pane 3", with a comma before every entry after the first. A pane whose model is null
     * is skipped, but its comma is still added.
     */
    @Override
    public String toString(){
        String paneString = "";
        if(this.getInstructModel() != null){ 
            for (int index = 0; 
                index < ((ItemInfoModel)this.getInstructModel()).getNumberofPanes();
                index++){
                if(index != 0){
                    paneString += ",";
                }
                if(((ItemInfoModel)this.getInstructModel()).getPaneModel(index + 1) != null) {
                    paneString += "\nPane " + (index + 1) + ": "
                        + ((ItemInfoModel)this.getInstructModel()).getPaneModel(index + 1).toString();
                }
            }
        }
        return "[" + super.toString() + ",PaneModels: " + paneString;
    }

    public ItemTypeDirection getItemTypeDirection() {
        return this.itemTypeDirection;
    }

    public PostResponse getPostResponse() {
        return this.postResponse;
    }

    public ResponseDirection getResponseDirection() {
        return this.responseDirection;
    }

    public void setPostResponse(PostResponse postResponse) {
        this.postResponse = postResponse;
    }

    public void setResponseDirection(ResponseDirection responseDirection) {
        this.responseDirection = responseDirection;
    }

    public String getFormatFileName() {
        return this.formatFileName;
    }

    /**
     * Example: "item7" becomes "item7.fmt", "item7.FMT" is kept, and "item7.Fmt" becomes
     * "item7.Fmt.fmt" because only two spellings are recognised.
     */
    private void setFormatFileName(String name) {
        if(name.endsWith(".fmt") || name.endsWith(".FMT")) {
            this.formatFileName = name;
        }else {
            this.formatFileName = name + ".fmt";
        }
    }

    public boolean canDisplaysetLeader() {
        return this.canDisplaySetLeader;
    }
    
    public int getMaxEventOrderNumber(){
        if(this.getInstructModel() != null){ 
            return ((ItemInfoModel)this.getInstructModel()).getMaxEventOrderNumber();
        }
        return 0;
    }

    /**
     * Does nothing without a format model, so getMaxEventOrderNumber then still returns 0.
     */
    public void setMaxEventOrderNumber(int maxEventOrderNumber){
        if(this.getInstructModel() != null){ 
            ((ItemInfoModel)this.getInstructModel()).setMaxEventOrderNumber(maxEventOrderNumber);
        }
    }
    
    public String getItemParaphrase() {
        return this.itemParaphrase;
    }
    
    public boolean isToggleTosetLeader() {
        return toggleToSetLeader;
    }
    
    /**
     * Negation of unscoredItem, which updateData, createResponse and setScoredItem can each
     * change.
     */
    public boolean isScoredItem(){
        return !unscoredItem;
    }
    
    /**
     * Refines the existing Scoring from the data tree for response types 5, 7 and 4, reading the
     * numeric_entry, fraction_entry and table_grid tags. It dereferences scoring, so it is called
     * only after scoring has been created. pushState and popState restore the cursor for the
     * caller.
     */
    public void updateScoring(ItemNode dataTree) throws Exception{
        dataTree.pushState();
        
        // These are separate ifs, but since one item has one response type, at most one branch
        // runs.
        if (getResponseType() == 5) {
            if (dataTree.setCurrentTag("numeric_entry")) {
                NumericEntryData numericEntryData = new NumericEntryData();
                numericEntryData.updateData(dataTree, null);
                scoring.updateNumericEntryData(numericEntryData);
            }
        }if (getResponseType() == 7) {
            if (dataTree.setCurrentTag("fraction_entry")) {
                FractionEntryData fractionEntryData = new FractionEntryData(null, dataTree, null);
                scoring.updateFractionEntryData(fractionEntryData);
            }
        }if(this.getResponseType() == 4 ){
            // Reuses the table grid response from createResponse when there is one; otherwise it
            // parses one without a format tree, only to read its exclusivity.
            TableGridResponse tableGrid = null;
            if(this.responseObject instanceof TableGridResponse){
                tableGrid = (TableGridResponse)this.responseObject;
            }else{
                tableGrid = new TableGridResponse(dataTree, null, this.responseType, this.responseClass);
            }
            scoring.setExclusivity(tableGrid.getExclusivity());
            dataTree.setCurrentTag("table_grid");
            dataTree.setCurrentTag("table_grid");
            // getElementsByTagName on the owner Document counts matching elements anywhere in that
            // document, not only under table_grid. Example: 3 grid_choice_row and 12
            // grid_choice_cell elements give counts 3 and 12.
            Document doc = dataTree.getCurrentNode().getOwnerDocument();
            
            int rowChoiceCount = doc.getElementsByTagName("grid_choice_row").getLength();
            int tangCChoiceCount = doc.getElementsByTagName("grid_choice_cell").getLength();
            scoring.setGridRowCount(rowChoiceCount);
            scoring.setGridCellCount(tangCChoiceCount);
        }
        dataTree.popState();
    }

    /**
     * Set in createResponse for complex-table items.
     */
    public boolean isClozeItem() {
        return clozeItem;
    }

    /**
     * Set in createResponse for order and match items.
     */
    public boolean isOrderItem() {
        return orderItem;
    }
    
    public String getDTDVersion(){
        return this.dtdVersion;
    }

    /**
     * Set only through setPreferredPopupSize; parsing never fills it.
     */
    public Dimension getPreferredPopupSize(){
        return preferredPopupSize;
    }

    public void setPreferredPopupSize(Dimension preferredPopupSize){
        this.preferredPopupSize = preferredPopupSize;
    }

    
	/**
	 * @return the set members list
	 */
	public String getSetMembersList() {
		// Filled by updateAttributes from attribute tag type 2141, or by the setter.
		return this.setMembersList;
	}

	/**
	 * @param setMembersList the set members list to set
	 */
	public void setSetMembersList(String setMembersList) {
		this.setMembersList = setMembersList;
	}
	
	/**
	 * Reading the flag can change it: for response type 21 with leader preparation time, itemTimed
	 * becomes true and stays true on later calls.
	 */
	public boolean isItemTimed(){
	    
	    /* An audio response that uses leader preparation time makes the item timed. */
	    if(responseType==21 && isLeaderPrepTime()){
	    	this.itemTimed = true;
	    }	    
		return itemTimed;
	}

	private void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

    public boolean isbInteractive() {
        return bInteractive;
    }

    public void setbInteractive(boolean bInteractive) {
        this.bInteractive = bInteractive;
    }

    /**
     * Set only through its setter.
     */
    public String getInteractiveMembersList() {
        return sInteractiveMembersList;
    }

    public void setInteractiveMembersList(String interactiveMembersList) {
        sInteractiveMembersList = interactiveMembersList;
    }
    
    /**
     * Member sequence number.
     */
    public String getMemberSeqNo() {
        return memberSeqNo;
    }

    public void setMemberSeqNo(String memberSeqNo) {
        this.memberSeqNo = memberSeqNo;
    }
    
    /**
     * @param unscoredItem the unscoredItem to set
     */
    public void setScoredItem(boolean unscoredItem) {
        // The argument is stored as the unscored flag, so setScoredItem(true) makes isScoredItem
        // return false.
        this.unscoredItem = unscoredItem;
    }
    
    
    public void setIsCombinedSet(boolean bIsCombinedSet) {
        this.combinedSet = bIsCombinedSet;
    }
    
    public boolean getIsCombinedSet() {
        return this.combinedSet;
    }
    
    public void setNoOfCSL(int noofCSL) {
        this.noofCSL = noofCSL;
    }
    
    /**
     * Returns the value given to setNoOfCSL, or 0 if it was never called.
     */
    public int getNoOfCSL() {
        return this.noofCSL;
    }
    
    public boolean isbContainsVideo() {
        return bContainsVideo;
    }

    public void setbContainsVideo(boolean bContainsVideo) {
        this.bContainsVideo = bContainsVideo;
    }
    
    public boolean isbContainsAudio() {
        return bContainsAudio;
    }

    public void setbContainsAudio(boolean bContainsAudio) {
        this.bContainsAudio = bContainsAudio;
    }
    
    /**
     * False when scoring is null, as for unscored items; otherwise it follows the scoring's
     * summative flag.
     */
    public boolean isSummativeItem()
    {
    	boolean bSummativeItem = false;
    	
    	if(this.scoring != null){
    		if(this.scoring.isSummativeScoring()){
    			bSummativeItem = true;
    		}
    	}
    	return bSummativeItem;
    }

}
