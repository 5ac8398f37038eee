/*
 * Keeps one candidate's test state together with the bookkeeping built around it: registered
 * component ids, composite weight, delivery dates, attributes, item tables, item parameters and
 * clone links. The constructor creates a TestState for the candidate and package, gives it start
 * and end items, and registers the package id as component number 1. Each component id gets an
 * increasing sequence number the first time it is added, and that number later orders item-table
 * ids and debug output. Copies made by clone record the source wrapper as parent, and addCloneList
 * uses that link to pass clone entries up the parent chain through a map of wrappers keyed by
 * object id.
 */
package org.synorel.ibt.delivery.server.controller.common;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.CommitAll;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.ItemTokenKey;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.rule.InxclusionIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestStateWrapper implements Serializable {

    private static final Logger Log = LoggerFactory.getLogger(TestStateWrapper.class);
    private static final long serialVersionUID = 1384185435647658170L;

    private int objectId;
    private TestStateExtension testState;
    private PackageData packageData;
    private double compositeWeight;
    private Timestamp startDate;
    private Timestamp endDate;
    private InxclusionIF inxclusion;

    private int compIdCount;
    private int parentId;
    /**
     * Maps a list of component ids to the object ids of clones; keys match by list contents, and
     * getCloneList searches every key list for one component id.
     */
    private HashMap<ArrayList<String>,ArrayList<Integer>> cloneList = new HashMap<ArrayList<String>,ArrayList<Integer>>();
    private HashMap<String,ArrayList<CacheCompData>> cacheList = new HashMap<String,ArrayList<CacheCompData>>();
    private ArrayList<String> attributeList = new ArrayList<String>();
    /**
     * Component id to sequence number taken from compIdCount; an id that is already present keeps
     * its first number.
     */
    private HashMap<String,Integer> compIdList = new HashMap<String,Integer>();
    private HashMap<String,ArrayList<ItemTableData>> itemTableList = new HashMap<String,ArrayList<ItemTableData>>();
    private HashMap<String,ItemParameters> itemParamList = new HashMap<String,ItemParameters>();

    public TestStateWrapper(int objectId,String candidateId, String pkgId) {
    this.objectId = objectId;
        this.testState = new TestStateExtension(new TestState(candidateId, pkgId));
    initializeTestState(this.testState,null);
    // compIdCount starts at 0, so the package id always gets sequence number 1.
    compIdList.put(pkgId, ++compIdCount);
    }
    
    public TestStateWrapper clone(int id) throws CloneNotSupportedException {

    try {
        // The reflective copy is given the new id and this wrapper's id as parent, so addCloneList
        // on the copy also reaches this wrapper; any failure is rethrown as
        // CloneNotSupportedException carrying only the message.
        TestStateWrapper object = (TestStateWrapper) ReflectionUtil.clone(this);
        object.setObjectId(id);
        object.setParentId(objectId);
        object.getTestStateExtension().getTestState().initialize();
        return object;
    } catch (Exception e) {
        throw new CloneNotSupportedException("Could not clone:" + e.getMessage());
    }
    }

    public int getObjectId() {
    return objectId;
    }

    public void setObjectId(int objectId) {
    this.objectId = objectId;
    }

    public HashMap<String,ArrayList<CacheCompData>> getCacheList() {
    return cacheList;
    }

    public TestStateExtension getTestStateExtension() {
    return testState;
    }

    /**
     * Returns null rather than an empty array when no attribute has been added.
     */
    public String[] getAttributeList() {
    String[] attribute = null;
    if( attributeList.size() > 0 ) {
        attribute = new String[attributeList.size()];
        attributeList.toArray(attribute);
    }
    return attribute;
    }

    public void addAttribute(String compId,String[] attribute) {
    // A null or empty array adds nothing; duplicates are not filtered, and each entry takes the
    // form accessionName:attribute, with the accession name derived from compId.
    if ( attribute != null && attribute.length > 0 ) {
        for( String att : attribute) {
        attributeList.add(ServerUtility.getAccessionName(compId)+":"+att);
        }
    }
    }

    public PackageData getPackageData() {
    return packageData;
    }

    public void setPackageData(PackageData packageData) {
    this.packageData = packageData;
    }

    public double getCompositeWeight() {
    return compositeWeight;
    }

    /**
     * Weights combine by multiplication, with 0 meaning unset: setCompositeWeight(50) stores 0.5,
     * and a later setCompositeWeight(0.8) gives 0.4; a weight of exactly 1 is not divided. If the
     * product ever reaches 0, the next call replaces it instead of multiplying.
     */
    public void setCompositeWeight(double weight) {
    // weights above 1 are taken as percentages
    if (weight > 1) weight = weight/100;
                if( compositeWeight == 0 ){
                compositeWeight = weight;
                }
                else {
                compositeWeight = compositeWeight * weight;
        }
    }
    
    public Timestamp getEndDate() {
        return endDate;
    }

    public void setEndDate(Timestamp endDate) {
        this.endDate = endDate;
    }

    public Timestamp getStartDate() {
        return startDate;
    }

    public void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }
    
    public InxclusionIF getInxclusion() {
        return inxclusion;
    }

    public void setInxclusion(InxclusionIF inxclusion) {
        this.inxclusion = inxclusion;
    }

    public HashMap<String,ItemParameters> getItemParamList() {
        return itemParamList;
    }

    /**
     * Returns null when the section has no list; otherwise returns a new array holding the list's
     * entries in insertion order.
     */
    public ItemTableData[] getItemTableList(String sectionId ) {
    
    if( this.itemTableList.get(sectionId) == null ){
        return null;
    }
    ArrayList<ItemTableData> dataList = this.itemTableList.get(sectionId);
    ItemTableData[] itemTableList = new ItemTableData[dataList.size()];
    dataList.toArray(itemTableList);
    return itemTableList;
    }

    /**
     * An entry is added only if no entry in the section's list is equal to it, so each section
     * keeps distinct tables in insertion order.
     */
    public void addItemTable(String sectionId, ItemTableData itemTableData) {
    
    if( itemTableList.get(sectionId) == null ) {
        itemTableList.put(sectionId, new ArrayList<ItemTableData>());
    }
    ArrayList<ItemTableData> dataList = itemTableList.get(sectionId);
    boolean isFound = false;
    for( ItemTableData data : dataList ) {
        if( data.equals(itemTableData) ) {
        isFound = true;
        break;
        }
    }
    if( isFound == false ) {
        dataList.add(itemTableData);
    }
    }

    /**
     * True only when every id is registered; an empty list returns true.
     */
    public boolean isTestState(ArrayList<String> idList) {
    
    for( String id : idList ) {
        if( compIdList.get(id) == null ) {
        return false;
        }
    }
    return true;
    }

    public void addCompId(String id) {

    if( compIdList.get(id) == null ) {
        compIdList.put(id, ++compIdCount);
    }
    }

    /**
     * Keeps the given components whose ids are registered, in input order, and returns null rather
     * than an empty array when none match.
     */
    public CompDataBase[] getCompData(CompDataBase[] compList) {

    ArrayList<CompDataBase> list = new ArrayList<CompDataBase>();
    for( CompDataBase data : compList ) {
        if( compIdList.get(data.getCompId()) != null  ) {
        list.add(data);
        }
    }
    CompDataBase[] resultList = null;
    if( list.size() > 0 ){
        resultList = new CompDataBase[list.size()];
        list.toArray(resultList);
    }
    return resultList;
    }

    /**
     * Only component type 107 is kept; the TreeMap orders the accession names by sequence number,
     * e.g. ids numbered 5 and 2 come out as the second one first.
     */
    public List<String> getItemTableId() {

    List<String> idList = new ArrayList<String>();
    if( compIdList.size() == 0 ){
        return idList;
    }
    TreeMap<Integer,String> idMap = new TreeMap<Integer,String>();
    for (String key : compIdList.keySet()) {
        // component type 107 marks an item table
        if (ServerUtility.getCompType(key) == 107 ) {
            idMap.put(compIdList.get(key),ServerUtility.getAccessionName(key));
        }
    } 
    idList.addAll(idMap.values());
    return idList;
    }

    /**
     * Unions the clone ids of every key list that contains compId; the HashSet removes duplicates,
     * so the returned order is not defined. No match gives an empty list.
     */
    public List<Integer> getCloneList(String compId ) {

    Set<Integer> set = new HashSet<Integer>();
    for (ArrayList<String> keyList : cloneList.keySet()) {
        for( String key : keyList )  {
            if( key.equals(compId) ) {
                set.addAll(cloneList.get(keyList));
                break;
            }
        }
    }
    if( set.size() > 0 ) {
        return new ArrayList<Integer>(set);
    }
    return new ArrayList<Integer>();
    }
    
    /**
     * A new key stores a copy of value, while an existing key appends to its list, duplicates
     * included. A parentId of 0 marks the root; otherwise the parent must be present in tsoList,
     * and the same entry is added there and so on up the chain.
     */
    public void addCloneList(HashMap<Integer,TestStateWrapper> tsoList, ArrayList<String> key, ArrayList<Integer> value) {

    if( cloneList.get(key) == null ) {
        cloneList.put(key, new ArrayList<Integer>(value));
    }
    else {
        cloneList.get(key).addAll(value);
    }
    if( parentId != 0 ) {
        tsoList.get(parentId).addCloneList(tsoList,key,value);
    }
    }

    public void setParentId(int id) {

    this.parentId = id;
    }

    /**
     * The start item gets a server callback logging event 23, and the end item gets CommitAll
     * followed by a callback logging event 24. examinee_name is set only when regData is given,
     * while examinee_id is always set from the candidate id.
     */
    public static void initializeTestState(TestState testState, RegData regData ) {

            testState.setStartItem(new Item());
            testState.setEndItem(new Item());

            Item startItem = testState.getStartItem();
            startItem.setComponentId("Start Item");  
            startItem.addInstruction( new ServerCallback(new LogEvent(23,
                                                                  testState.getTestPackageCode())));

        Item endItem = testState.getEndItem();
            endItem.setComponentId("End Item");  
            endItem.addInstruction( new CommitAll());
            endItem.addInstruction( new ServerCallback(new LogEvent(24,
                                                                testState.getTestPackageCode())));
            
        if( regData != null ) {   
           testState.setItemTokenValue(new ItemTokenKey("examinee_name"), 
                                regData.getTestTakerName().getFirstName()+" "+regData.getTestTakerName().getLastName());
        }
        testState.setItemTokenValue(new ItemTokenKey("examinee_id"), testState.getCandidateId());
    }

    public static void initializeTestState(TestStateExtension testState, RegData regData ) {
        initializeTestState(testState.getTestState(), regData);
    }

    /**
     * Logs components ordered by sequence number and returns true in every case.
     */
    public boolean printCompIdList() {
        
        TreeMap<Integer,String> sortedList = new TreeMap<Integer,String>();
        for (String key : compIdList.keySet()) {
            sortedList.put(compIdList.get(key), key);
        }

        Log.debug("Component list ({}):", sortedList.size());

        for( String value : sortedList.values()) {
            Log.debug("  {}", value);
        }

        return true;
    }

    /**
     * Logs each section id with the component ids of its item tables; sections follow HashMap
     * iteration order, and the method returns true in every case.
     */
    public boolean logItemTableData() {
        
        Log.debug("Item Table Data:");
        for (String sectionId : itemTableList.keySet()) {
            Log.debug("  {}", sectionId);
            ArrayList<ItemTableData> dataList = itemTableList.get(sectionId);
            for (ItemTableData data : dataList) {
                Log.debug("    {}", data.getCompId());
            }
        }

        return true;
    }
}
